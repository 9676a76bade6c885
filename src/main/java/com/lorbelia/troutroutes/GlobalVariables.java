/*
 * Gathers the values used across the screens: database and web-service base addresses,
 * subscription product ids, the layer ids used by the map style and by the user's own content,
 * colour expressions, and four region arrays read by the same index. Most members are static. The
 * instance methods are reached through the lazily created singleton returned by getInstance. The
 * region lookups walk the arrays in parallel and fall back to index 0 when nothing matches. Two
 * helpers send an app-internal broadcast or show the upgrade popup.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import static com.mapbox.mapboxsdk.style.expressions.Expression.rgb;

/**
 * App-wide constants: database URLs, billing ids, map layer ids and colours, and the regions.
 * The static fields are set when the class loads, so StateStyles and StreamFeatures can copy them.
 */
public class GlobalVariables {

    private static final String TAG = "GlobalVariables";

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static GlobalVariables sInstance;

    // database urls
    public static final String userProfileDB = "https://user-profiles.firebaseio.com/";
    public static final String userContent = "https://user-content.firebaseio.com/";
    public static final String eCommerce = "https://ecommerce.firebaseio.com/";
    public static final String geoCodeDB = "https://geocode.firebaseio.com/";
    public static final String flyShopDB = "https://flyshops.firebaseio.com/";

    // billing: the Play license key is not part of the sources
    public static final String billingKey = "";
    /**
     * Product ids for the yearly and the monthly plan, kept as two separate entries.
     */
    public static final String subscriptionKey = "pro_yearly";
    public static final String subscriptionKey2 = "pro_monthly";

    // web services, pointed elsewhere by the start and the tests
    public static String usgsWaterServicesUrl = "https://waterservices.usgs.gov/";
    public static String mapboxGeocodingUrl = "https://api.mapbox.com/";

    // layer ids of the style
    public static String trout_section_local = "trout-section";
    public static String trout_section_highlighter_local = "trout-section-highlighter";
    /**
     * This id, pal_section_local2, easement_section and trout_section_local are the layers that
     * onMapTap queries for streams; each must match a layer id in the loaded style, or
     * queryRenderedFeatures finds nothing for it.
     */
    public static String pal_section_local = "pal-section";
    public static String pal_section_local2 = "pal-section-2";
    public static String easement_section = "easement-section";
    public static String pal_polygon_local = "pal-polygon";
    public static String pal_outline_local = "pal-outline";
    public static String access_bridge_points_local = "access-bridge";
    public static String access_trailhead_local_string = "access-trailhead";
    public static String access_park_local_string = "access-parking";
    public static String access_boat_local_string = "access-boat";
    public static String access_camp_local_string = "access-camp";
    public static String access_access_local_string = "access-access";
    public static String access_trout_park_local_string = "access-trout-park";
    public static String access_dam_local_string = "access-dam";
    public static String access_trail_lines_local = "access-trail-lines";
    public static String background_lines_local = "background-lines";
    /**
     * Gages are queried first on a tap, so a gage drawn over a stream opens the gage card rather
     * than the stream card.
     */
    public static String gage_station = "gage-station";
    public static String supported_state = "supported-state";
    public static String county_outline = "county-outline";
    public static String county_label = "county-label";
    public static String flyshop = "flyshop-layer";

    // layer ids of the user's own content
    public static String marker_layer = "annotation-layer";
    /**
     * The three line ids and the three outline ids are each queried as a group on a tap, so a new
     * dash style needs an id here and in those queries.
     */
    public static String line_layer_solid = "line-annotation-solid";
    public static String line_layer_dash = "line-annotation-dash";
    public static String line_layer_dot = "line-annotation-dot";
    public static String outline_layer_solid = "area-outline-solid";
    public static String outline_layer_dash = "area-outline-dash";
    public static String outline_layer_dot = "area-outline-dot";
    /**
     * Queried together with the outline layers, so tapping either the fill or the edge of an area
     * opens it.
     */
    public static String area_fill_layer = "area-fill";
    public static String temp_line_layer = "line-layer-id";
    public static String temp_fill_layer = "fill-layer-polygon-id";
    public static String temp_outline_layer = "outline-layer-id";

    // colours
    public static Expression color_grey_pal_sections = rgb(150, 150, 150);
    public static Expression color_grey_pal_sections_satellite = rgb(220, 220, 220);
    public static Expression color_purple_trail_roads = rgb(128, 60, 160);
    public static Expression color_purple_trail_satellite = rgb(210, 160, 240);
    public static Expression color_orange_trail = rgb(240, 130, 30);
    /**
     * Dash pattern in units of line width: 2 on, 2 off.
     */
    public static Float[] trail_dash = new Float[]{2f, 2f};

    // regions, index-aligned
    public static Integer[] locationsGIDs = new Integer[]{0, 19, 27, 55};
    /**
     * All four region arrays are read by the same index, so an entry added to one must be added to
     * every array at the same position; index 0 is the "none" placeholder that each lookup falls
     * back to.
     */
    public static String[] locationskeys = new String[]{"none", "iowa", "minnesota", "wisconsin"};
    public static String[] locationslabels = new String[]{"Choose a region", "Iowa", "Minnesota", "Wisconsin"};
    /**
     * WhatsNewView's onMoveMap uses the value it passes as an index into this array, so that value
     * must be 0 to 3, not a region gid such as 19.
     */
    public static LatLng[] locationsCenters = new LatLng[]{new LatLng(43.43926, -91.58224),
            new LatLng(43.30, -91.79), new LatLng(43.85, -91.95), new LatLng(43.60, -90.90)};

    /**
     * Creates the instance on first use; the region lookups and showUpgradeContainer are instance
     * methods reached through it.
     */
    public static GlobalVariables getInstance() {
        if (sInstance == null)
            sInstance = new GlobalVariables();
        return sInstance;
    }

    public String getLocationFromGID(int gid) {
        // Linear scan of the gid array; for example, 27 returns "Minnesota", and an unknown gid
        // such as 5 returns the placeholder label.
        for (int i = 0; i < locationsGIDs.length; i++) {
            if (locationsGIDs[i] == gid)
                return locationslabels[i];
        }
        return locationslabels[0];
    }

    public String getValuefromKey(String key) {
        for (int i = 0; i < locationskeys.length; i++) {
            // Matches are exact and case-sensitive; a null key matches nothing and yields the
            // placeholder label, because equals is called on the stored key.
            if (locationskeys[i].equals(key))
                return locationslabels[i];
        }
        return locationslabels[0];
    }

    /**
     * Sends a broadcast inside the app; the message is the intent's action.
     */
    public static void broadcastMessage(Context context, String message, Bundle extras) {
        // The message becomes the action, so receivers filter on the same string; MainActivity
        // listens for "Logout" and "RefreshMap".
        Intent intent = new Intent(message);
        // Limits delivery to receivers in this app's package, which matches MainActivity's
        // not-exported registration.
        intent.setPackage(context.getPackageName());
        // Null extras are skipped; a given bundle's entries are added to the intent.
        if (extras != null)
            intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    /**
     * Shows the upgrade popup for a Pro feature; its Upgrade button opens UpgradeActivity.
     */
    public void showUpgradeContainer(final Context context, FragmentManager fragmentManager,
                                     UpgradePopup.UpgradeFeatures feature) {
        UpgradePopup.showDialog(feature, new UpgradePopup.UpgradePopupListener() {
            @Override
            public void onUpgradeButtonPressed() {
                // Starts the activity from the context passed in; MainActivity passes itself.
                context.startActivity(new Intent(context, UpgradeActivity.class));
            }

            // Continue needs no action here.
            @Override
            public void onContinueButtonPressed() {
            }
        }).show(fragmentManager, "UpgradePopup");
    }
}
