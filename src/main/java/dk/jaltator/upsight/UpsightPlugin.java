/*
 * Wraps the PlayHaven SDK for a host player. init configures the SDK and sends an open request,
 * preloadPlacement creates and caches a Placement per name, showPlacement starts a full-screen
 * activity for a cached placement, and onActivityResult maps the result back to a placement name
 * and reports it through UnitySendMessage. The placements map is the shared state, so
 * showPlacement fails at once for any name that was never preloaded. lastPlacementName ties a
 * launch to its result when the returned intent carries no placement.
 */
package dk.jaltator.upsight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.compat.UnityCompat;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import dk.jaltator.player.Plugin;

import java.util.HashMap;

public class UpsightPlugin extends Plugin {
    @SuppressWarnings("unused")
    public static final String TAG = UpsightPlugin.class.getCanonicalName();
    /**
     * Matched in onActivityResult to tell this plugin's full-screen results apart from other
     * activity results.
     */
    public static final int REQUEST_CODE = 938468934;

    /**
     * Keyed by placement tag. Entries are added only by preloadPlacement and never removed, so
     * each name maps to one reused Placement.
     */
    private HashMap<String, Placement> placements = new HashMap<String, Placement>();
    /**
     * Set just before a launch and read in onActivityResult when the result intent has no
     * placement extra.
     */
    private String lastPlacementName;

    public void init(String token, String secret, boolean isTesting) {
        try {
            PlayHaven.setVendorCompat(getActivity(), new UnityCompat(""));
            PlayHaven.configure(getActivity(), token, secret, null);
            if (isTesting) {
                PlayHaven.setLogLevel("VERBOSE");
            }

            // A PlayHavenException from configuration or from this request is logged, and init
            // returns without rethrowing.
            OpenRequest request = new OpenRequest();
            request.send(getActivity());
        } catch (PlayHavenException e) {
            Log.e(TAG, "Exception on Init");
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Sends a new open request each time the activity resumes.
        OpenRequest request = new OpenRequest();
        request.send(getActivity());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {

            String placementName;
            Placement placement = data.getParcelableExtra("placement");
            if (placement != null) {
                placementName = placement.getPlacementTag();
            } else {
                // Falls back to the name of the placement shown last.
                placementName = lastPlacementName;
            }

            // The cached placement is reset after being shown. Names not in the map, including a
            // null fallback name, are only logged.
            if (placements.containsKey(placementName)) {
                Placement p = placements.get(placementName);
                p.reset();
                Log.d(TAG, "onActivityResult - reset, placementName=" + placementName);
            } else {
                Log.d(TAG, "onActivityResult - placementName=" + placementName);
            }

            // Any result code other than RESULT_OK, such as RESULT_CANCELED, is reported as
            // didFail.
            if (resultCode== Activity.RESULT_OK) {
                //Signal success
                UnitySendMessage("UpsightAndroidManager", "didDismissContent", placementName);
            } else {
                //Some sort of failure
                UnitySendMessage("UpsightAndroidManager", "didFail", placementName);
            }


        }
    }

    /**
     * Returns false for names that were never preloaded instead of creating a placement.
     */
    public boolean isPreloading(String placementName) {
        boolean state = false;
        if (placements.containsKey(placementName)) {
            Placement p = placements.get(placementName);
            state = p.isLoading();
        }
        return state;
    }

    public boolean isDisplayable(String placementName) {
        boolean state = false;
        if (placements.containsKey(placementName)) {
            Placement p = placements.get(placementName);
            state = p.isDisplayable();
        }
        return state;
    }

    public void preloadPlacement(String placementName) {
        Log.d(TAG, "preloadPlacement - placementName=" + placementName);

        // Only the first call for a name creates the placement and its listener. Later calls reuse
        // it and preload again.
        if (!placements.containsKey(placementName)) {
            Log.d(TAG, "Creating new placement");
            Placement p = new Placement(placementName);
            UpsightPluginListener listener = new UpsightPluginListener();
            p.setListener(listener);
            placements.put(placementName, p);
        }
        Placement p = placements.get(placementName);
        Log.d(TAG, "Placement state - isEmpty=" + p.isEmpty() + ", isLoading=" + p.isLoading() + ", isLoaded=" + p.isLoaded());
        p.preload(getActivity());
    }

    public void showPlacement(String placementName) {
        Log.d(TAG, "showPlacement - placementName=" + placementName);
        if (placements.containsKey(placementName)) {
            Placement placement = placements.get(placementName);
            Intent i = FullScreen.createIntent(getActivity(), placement, 0);
            // Recorded before the activity starts, so the result can still be named if the intent
            // lacks a placement.
            lastPlacementName = placementName;
            getActivity().startActivityForResult(i, REQUEST_CODE);
        } else {
            Log.e(TAG, "Requested upsight placement has not been loaded: " + placementName);
            // Unknown names are reported with the same didFail message that a failed display uses.
            UnitySendMessage("UpsightAndroidManager", "didFail", placementName);
        }
    }

    /**
     * Only logs SDK callbacks. Results reach the host through onActivityResult, not through this
     * listener.
     */
    class UpsightPluginListener implements PlacementListener {

        @Override
        public void contentLoaded(Placement placement) {
            Log.d(TAG, "contentLoaded - placementName=" + placement.getPlacementTag() + " model=" + placement.getModel());
        }

        @Override
        public void contentFailed(Placement placement, PlayHavenException error) {
            Log.d(TAG, "contentFailed - placementName=" + placement.getPlacementTag() + " model=" + placement.getModel() + ", exception=" + error.toString());
        }

        @Override
        public void contentDismissed(Placement placement, PlayHavenView.DismissType type, Bundle closeData) {
            Log.d(TAG, "contentDismissed - placementName=" + placement.getPlacementTag() + " model=" + placement.getModel() + ", dismissType=" + type.toString());
        }
    }
}
