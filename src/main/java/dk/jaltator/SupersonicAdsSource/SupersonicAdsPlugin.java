/*
 * Bridges the Supersonic Ads SDK to a Unity game. Public methods called from the Unity side post
 * each SDK call onto the activity's UI thread through runOnUiThread. The SDK's BrandConnect events
 * come back through the listener methods, which pack their arguments into JSON and send them to a
 * Unity object named SuperSonicAndroidManager. One lazily created instance is shared through
 * instance(), and initializeBrandConnect is the call that hands this object to the SDK as its
 * listener. The lifecycle overrides forward resume, pause, restart and stop to the SDK agent, each
 * on the UI thread.
 */
package dk.jaltator.SupersonicAdsSource;

import android.util.Log;

import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import dk.jaltator.player.Plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupersonicAdsPlugin extends Plugin implements OnBrandConnectStateChangedListener {
    public static String TAG = "dk.jaltator.SupersonicAdsSource.SupersonicAdsPlugin";
    /**
     * Shared instance, created on the first instance() call and reused after that.
     */
    private static SupersonicAdsPlugin _instance;

    public static SupersonicAdsPlugin instance() {
        if (_instance == null) {
            _instance = new SupersonicAdsPlugin();
        }
        return _instance;
    }

    /**
     * Turns a flat JSON object into a string map. It returns null for null or empty input, and an
     * empty map for unparsable input. A key whose value can't be read as a string is logged and
     * dropped, and the other keys are still kept.
     */
    private Map<String, String> fromJSON(String userInfoJSON) {
        if (userInfoJSON == null || userInfoJSON.length() == 0) {
            return null;
        }
        Map<String, String> userInfo = new HashMap<>();
        JSONObject jObject;
        try {
            jObject = new JSONObject(userInfoJSON);
        } catch (JSONException e) {
            Log.i("SSA SDK Unity", "failed to parse userInfoJSON: " + e.getMessage());
            // An empty map rather than null is returned here, so callers can still add their own
            // keys to a malformed input's result.
            return userInfo;
        }
        Iterator<String> iter = jObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                String value = jObject.getString(key);
                userInfo.put(key, value);
            } catch (JSONException e) {
                Log.i("SSA SDK Unity", "failed to extract userInfo paramter for key: " + key + ", error: " + e.getMessage());
            }
        }
        return userInfo;
    }

    public void initializeBrandConnect(final String applicationKey, final String applicationUserId, boolean shouldGetLocation, final String additionalParamsJson) {
        // The work runs later on the UI thread, so this method returns before the SDK is called,
        // and any error inside is raised on that thread, not to the caller.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> additionalParams;
                // This check keeps empty input from reaching fromJSON, whose null result for empty
                // input would break the put below; malformed JSON comes back as an empty map. For
                // example, {"age":"30"} yields age=30 plus SDKPluginType=Unity.
                if (additionalParamsJson != null && additionalParamsJson.length() > 0) {
                    additionalParams = fromJSON(additionalParamsJson);
                } else {
                    additionalParams = new HashMap<>();
                }
                // Added after parsing, so it replaces any SDKPluginType key the caller's JSON
                // supplied.
                additionalParams.put("SDKPluginType", "Unity");
                // Passing this object as the listener is what routes the SDK's events to the
                // callback methods below.
                SupersonicAdsPublisherAgent.getInstance(getActivity()).initializeBrandConnect(getActivity(), applicationKey, applicationUserId, SupersonicAdsPlugin.this, additionalParams);
            }
        });
    }

    public void showBrandConnect() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SupersonicAdsPublisherAgent.getInstance(getActivity()).showBrandConnect(getActivity());
            }
        });
    }

    @Override
    protected void onResume() {
        // The parent's resume handling runs first, then the SDK is told on the UI thread.
        super.onResume();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SupersonicAdsPublisherAgent.getInstance(getActivity()).applictionResumed();
            }
        });
    }

    @Override
    protected void onPause() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SupersonicAdsPublisherAgent.getInstance(getActivity()).applictionPaused();
            }
        });
    }

    @Override
    protected void onRestart() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SupersonicAdsPublisherAgent.getInstance(getActivity()).applicationRestarted(getActivity());
            }
        });
    }

    @Override
    public void onStop() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SupersonicAdsPublisherAgent.getInstance(getActivity()).applictionStopped(getActivity());
            }
        });
    }

    public void release() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SupersonicAdsPublisherAgent.getInstance(getActivity()).release();
            }
        });
    }

    public void showOfferWall(final String applicationKey, final String applicationUserId, boolean shouldGetLocation, final String additionalParamsJson) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> additionalParams;
                // Same parameter handling as initializeBrandConnect, but no listener is passed to
                // the SDK here.
                if (additionalParamsJson != null && additionalParamsJson.length() > 0) {
                    additionalParams = fromJSON(additionalParamsJson);
                } else {
                    additionalParams = new HashMap<>();
                }
                additionalParams.put("SDKPluginType", "Unity");
                SupersonicAdsPublisherAgent.getInstance(getActivity()).showOfferWall(getActivity(), applicationKey, applicationUserId, additionalParams);
            }
        });
    }

    @Override
    public void noMoreOffers() {
        // The event carries no data, so an empty string is sent as the message.
        UnitySendMessage("SuperSonicAndroidManager", "noMoreOffers", "");
    }

    @Override
    public void onAdFinished(String campaignName, int receivedCredits) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("campaignName", campaignName);
        // The int is boxed and stays a JSON number, so campaign "promo" with 5 credits sends JSON
        // such as {"campaignName":"promo","receivedCredits":5}, with key order set by the map.
        fields.put("receivedCredits", receivedCredits);
        UnitySendMessage("SuperSonicAndroidManager", "onAdFinished", new JSONObject(fields).toString());
    }

    @Override
    public void onInitFail(String description) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("description", description);
        UnitySendMessage("SuperSonicAndroidManager", "onInitFail", new JSONObject(fields).toString());
    }

    @Override
    public void onInitSuccess(BrandConnectParameters params) {
        Map<String, Object> fields = new HashMap<>();
        // The three counts are read from the SDK's result and sent to Unity under these key names
        // in a single JSON message.
        fields.put("availableAds", params.getAvailableAds());
        fields.put("firstAdCredit", params.getFirstAdCredit());
        fields.put("totalCredits", params.getTotalCredits());
        UnitySendMessage("SuperSonicAndroidManager", "onInitSuccess", new JSONObject(fields).toString());
    }
}
