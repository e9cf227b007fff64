/*
 * Keeps one lazily created instance that passes each activity lifecycle event to two sets of
 * plugins listed in the app's manifest metadata. onCreate must come first, because it loads them:
 * metadata keys whose string value is "TactilePlayerPlugin" become Plugin instances, and keys
 * valued "UnityPlayerActivityProxy" are kept only as Class objects. Every lifecycle method then
 * calls the matching Plugin method on each instance, then reflectively invokes a public static
 * method of the same name on each proxy class, dropping any failure. Within each set the call
 * order follows HashMap iteration, not manifest order.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PluginManager
{
	/**
	 * The unsynchronized check-then-create only yields a single instance if every caller is on one
	 * thread, such as the activity's main thread.
	 */
	public static PluginManager instance()
	{
		if(_instance == null)
			_instance = new PluginManager();
		return _instance;
	}

    public void onCreate(Bundle savedInstanceState)
    {
    	android.util.Log.d(TAG, "onCreate");
    	
    	// Plugins exist only after this call, so lifecycle events arriving earlier reach nobody
    	// and getPlugin returns null. A second onCreate keeps the existing instances and adds only
    	// names not yet loaded.
    	LoadPlugins();

    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onCreate(savedInstanceState);
        }
        
        // A proxy class with no public static onCreate(Bundle) is skipped without a trace, because
        // InvokePrime31Callback discards the lookup failure.
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onCreate",new Class[] { Bundle.class },new Object[] { savedInstanceState });
        }        
    }

    /**
     * Declared protected, unlike the others, yet TactilePlayerActivity can still call it because
     * both classes share this package.
     */
    protected void onNewIntent(Intent intent)
    {
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onNewIntent(intent);
        }
    
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onNewIntent",new Class[] { Intent.class },new Object[] { intent });
        } 
    }
    
    /**
     * Every plugin receives every result, so each one must check requestCode itself to pick out
     * the requests it started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	android.util.Log.d(TAG, "onActivityResult");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onActivityResult(requestCode,resultCode,data);
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	// The ints are boxed into the Object array, and Integer.TYPE makes getMethod look for
        	// a method taking primitive ints; invoke unboxes them again.
        	InvokePrime31Callback(e.getValue(),"onActivityResult",new Class[] { Integer.TYPE, Integer.TYPE,Intent.class },new Object[] { requestCode, resultCode, data });
        }        
    }

    public void onStart()
    {
    	android.util.Log.d(TAG, "onStart");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onStart();
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	// Empty type and argument arrays match only a static method with no parameters.
        	InvokePrime31Callback(e.getValue(),"onStart",new Class[] {  },new Object[] {  });
        }    
    }

    public void onStop()
    {
    	android.util.Log.d(TAG, "onStop");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onStop();
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onStop",new Class[] {  },new Object[] {  });
        }        
    }

    public void onDestroy()
    {
    	android.util.Log.d(TAG, "onDestroy");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onDestroy();
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onDestroy",new Class[] {  },new Object[] {  });
        }          
    }

    public void onRestart()
    {
    	android.util.Log.d(TAG, "onRestart");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onRestart();
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onRestart",new Class[] {  },new Object[] {  });
        }    
    }

    public void onPause()
    {
    	android.util.Log.d(TAG, "onPause");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onPause();
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onPause",new Class[] {  },new Object[] {  });
        }         
    }

    public void onResume()
    {
    	android.util.Log.d(TAG, "onResume");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onResume();
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onResume",new Class[] {  },new Object[] {  });
        }     
    }

    public void onBackPressed()
    {
    	android.util.Log.d(TAG, "onBackPressed");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onBackPressed();
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onBackPressed",new Class[] {  },new Object[] {  });
        }         
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	android.util.Log.d(TAG, "onSaveInstanceState");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onSaveInstanceState(savedInstanceState);
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onSaveInstanceState",new Class[] { Bundle.class },new Object[] { savedInstanceState });
        }     
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	android.util.Log.d(TAG, "onRestoreInstanceState");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onRestoreInstanceState(savedInstanceState);
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onRestoreInstanceState",new Class[] { Bundle.class },new Object[] { savedInstanceState });
        }     
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
    	android.util.Log.d(TAG, "onConfigurationChanged");
    	
    	Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Plugin> e = iterator.next();
        	e.getValue().onConfigurationChanged(newConfig);
        }
        
        Iterator<Entry<String, Class<?>>> prime31iterator = prime31Plugins.entrySet().iterator();
        while (prime31iterator.hasNext())
        {
            Map.Entry<String, Class<?>> e = prime31iterator.next();
        	InvokePrime31Callback(e.getValue(),"onConfigurationChanged",new Class[] { Configuration.class },new Object[] { newConfig });
        }     
    }

    /**
     * The name is the fully qualified class name used as the manifest metadata key; it returns
     * null for unknown names, for classes that failed to load and before onCreate.
     */
    public Plugin getPlugin(String name)
    {
    	return plugins.get(name);
    }

    private Activity getActivity()
    {
        return UnityPlayer.currentActivity;
    }

    @SuppressWarnings("unchecked")
	private void InvokePrime31Callback(Class<?> klass, String methodName, Class[] methodInterface, Object[] arguments)
	{
	    try
	    {
	    	// getMethod finds only public methods, inherited ones included, and a null receiver
	    	// works only for static methods. An instance method throws NullPointerException, and
	    	// an exception thrown inside the callback arrives wrapped in
	    	// InvocationTargetException; both are caught here, so one failing proxy never stops
	    	// the loop over the others.
	    	klass.getMethod(methodName, methodInterface ).invoke(null, arguments);
	    }
	    catch( Exception e )
	    {
	    }
	}

    /*
	 * Find all the metadata annotations
	 * for defined plugins in the AndroidManifest.xml
	 */
    private List<String> getPluginClasses(String metaDataValue){
    	// Collects metadata keys, not values: the key is the class name and the value only tags
    	// which kind of plugin it is.
    	List<String> pluginClasses = new ArrayList<String>();
    	
    	// Find all the plugins defined in AndroidManifest.xml
    	try {
    		// Get the application meta data
    		ApplicationInfo ai = this.getActivity().getPackageManager().getApplicationInfo(this.getActivity().getPackageName(), PackageManager.GET_META_DATA);
    		
    		// Find all the metadata entries with the given value
    		Bundle bundle = ai.metaData;
    		// ai.metaData is null when the manifest declares no meta-data for the application, and
    		// keySet() then throws into the outer catch, giving an empty list.
    		for (String key : bundle.keySet()) {
    		    // A per-key try lets a bad entry be skipped without ending the scan of the
    		    // remaining keys.
    		    try {
                    Object bundleValue = bundle.get(key);
                    
                    // Values stored as integers, booleans or resource references are skipped, so
                    // only string values can name a plugin kind.
                    if (bundleValue instanceof String) {
                        String value = (String)bundleValue;
    	    		    
	    		    // The match ignores case, so a value of "tactileplayerplugin" still selects
	    		    // the key.
	    		    if (value.equalsIgnoreCase(metaDataValue)) {
						// <dk.jaltator.PluginClassName><TactilePlayerPlugin>
						pluginClasses.add(key);
	    		    }
                    }
                } catch (Exception e) {
                }
    		}
    	} catch (Exception e) {
    		Log.e(TAG, "Failed to get plugin classes for meta data value: " + metaDataValue);
    	}
    	
    	// An empty list on any failure, which LoadPlugins treats the same as a manifest with no
    	// plugins.
    	return pluginClasses;
    }

    private void LoadPlugins()
    {
    	List<String> pluginNames = getPluginClasses("TactilePlayerPlugin");
        for (String pluginName : pluginNames)
        {
        	try
        	{
            	// Keys from one Bundle are unique, so this only triggers when loading runs again,
            	// and the instance loaded first is kept.
            	if (plugins.containsKey(pluginName))
            	{
            		android.util.Log.w(TAG,"Tactile Player Plugin named " + pluginName + " included twice - skipping");
            		continue;
            	}

            	android.util.Log.d(TAG,"Loading Tactile Player Plugin class: " + pluginName);

            	Class<?> klass = Class.forName(pluginName);
            	if( klass != null )
            	{
            		// getConstructor needs a public no-argument constructor, and newInstance fails
            		// for abstract classes; these exceptions are logged by the catch below.
            		Constructor<?> ctor = klass.getConstructor();
            		if( ctor != null )
            		{
            			Object o = ctor.newInstance();
            			// The object has already been constructed at this point, so its
            			// constructor side effects happen even when it is rejected for not
            			// extending Plugin.
            			if( o instanceof Plugin )
            			{
        	            	plugins.put(pluginName, (Plugin)o);
            				android.util.Log.i(TAG, "Loaded Tactile Player Plugin: " + pluginName + ".");
            			}
            			else
            			{
            				android.util.Log.e(TAG, "Failed to load Tactile Player Plugin: " + pluginName + ". Class instance did not inherit from dk.jaltator.player.Plugin!");
            			}
            		}
            		else
            		{
        				android.util.Log.e(TAG, "Failed to load Tactile Player Plugin: " + pluginName + ". Class instance did not have a default constructor!");
            		}
            	}
            	else
            	{
    				android.util.Log.e(TAG, "Failed to load Tactile Player Plugin: " + pluginName + ". Could get class for plugin name!");
            	}
        	} 
        	catch (Exception e)
        	{
        		android.util.Log.e(TAG, "Failed to load plugin: " + pluginName + ". Exception: " + e);
        	}
        }
        
        // Proxy classes are never instantiated, since their callbacks are static; Class.forName
        // does initialize them, which runs their static initializers.
        List<String> prime31PluginClasses = getPluginClasses("UnityPlayerActivityProxy");
        for (String pluginClass : prime31PluginClasses)
        {
        	// Same guard as above: a repeat load keeps the class that is already registered.
        	if (prime31Plugins.containsKey(pluginClass))
        	{
        		android.util.Log.w(TAG,"Prime31 Activiy Proxy Plugin named " + pluginClass + " included twice - skipping");
        		continue;
        	}
        		
			try
			{
				Class<?> klass = Class.forName(pluginClass);
				prime31Plugins.put(pluginClass,klass);
				android.util.Log.i(TAG, "Loaded Prime31 Activiy Proxy Plugin: " + pluginClass + ".");
			}
			catch (ClassNotFoundException e)
			{
				android.util.Log.e(TAG, "Failed to load Prime31 Activiy Proxy Plugin: " + pluginClass + ". Could get class for plugin name!");
			}
        }
    }

    /**
     * Both maps are keyed by fully qualified class name and filled only by LoadPlugins; the
     * lifecycle loops read them in insertion-independent HashMap order.
     */
    private HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();
    private HashMap<String, Class<?>> prime31Plugins = new HashMap<String, Class<?>>();
    /**
     * Static, so the loaded plugins outlive any single activity and are reused by whichever
     * activity calls instance() next.
     */
    private static PluginManager _instance = null;
	private static final String TAG = "dk.jaltator.player.PluginManager";	
}
