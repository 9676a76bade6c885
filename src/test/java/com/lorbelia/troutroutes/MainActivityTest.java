/*
 * Checks the main map screen for a newly signed-in user: style and layer visibility, base layer
 * and map type, filter and legend panels, the welcome dialog and the Tips screen. Most tests start
 * the screen through TestSupport.startMain, click views by id and read a layer's visibility from
 * the map style. Steps that wait on a style reload, a broadcast or a database read poll through
 * Idle.until. The two welcome dialog tests build the activity with Robolectric directly and share
 * welcomeWithRegionPicked, which picks region 2 before a dialog button is pressed.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbelia.troutroutes.auth.User;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Property;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main map screen: style and layers, map type, base layer, filters, tabs, welcome dialog, Tips. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Throws if the style or layer is absent, which fails the calling test.
     */
    private static String visibility(MapboxMap map, String layer) {
        return map.getStyle().getLayer(layer).getVisibility().getValue();
    }

    /** Style of the base layer, init_style (parking min zoom), the Basic toggle. */
    private static void assertInitialised(MapboxMap map, int baseLayer) {
        // baseLayer indexes LayerSelectionView.BASE_LAYER_URLS; for example, the first test stores
        // TOPOGRAPHY and expects entry 1.
        assertEquals(LayerSelectionView.BASE_LAYER_URLS[baseLayer], map.getStyle().getUrl());
        // A delta of 0 requires a minimum zoom of exactly 10.0 on the parking layer.
        assertEquals(10.0f, map.getStyle().getLayer(GlobalVariables.access_park_local_string).getMinZoom(), 0);
        assertEquals(Property.NONE, visibility(map, GlobalVariables.pal_section_local));
        assertEquals(Property.NONE, visibility(map, GlobalVariables.gage_station)); // gage switch off
    }

    @Test
    public void opensWithSavedBaseLayerAndInitialisesLayers() {
        // Stored before the screen starts, so the assert checks that startup applies the saved
        // base layer.
        MainApplication.getInstance().setBaseLayerIndex(BaselayerOptions.TOPOGRAPHY);
        TestSupport.signIn(TestSupport.newEmail());
        assertInitialised(TestSupport.map(TestSupport.startMain()), 1);
    }

    @Test
    public void choosingSatelliteReloadsStyleKeepsItAndTheFilters() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = TestSupport.startMain();
        MapboxMap map = TestSupport.map(activity);
        // County layers are switched off before the base layer changes, so the test can check that
        // this filter survives the style reload.
        activity.findViewById(R.id.countyoverlayfilterimg).performClick();
        activity.findViewById(R.id.imgmap).performClick();
        activity.findViewById(R.id.layer_selection).findViewById(R.id.layer2).performClick();
        // The style reloads asynchronously; the poll waits until a style exists and its URL is
        // entry 2.
        assertTrue(Idle.until(() -> map.getStyle() != null
                && LayerSelectionView.BASE_LAYER_URLS[2].equals(map.getStyle().getUrl()), 5000));
        assertInitialised(map, 2);
        assertEquals(Property.NONE, visibility(map, GlobalVariables.county_outline));
        assertEquals(2, MainApplication.getInstance().getBaseLayerIndex());
        // The choice must also reach the TroutRoutes preferences under base_layer; the default of
        // -1 makes a missing key fail.
        assertEquals(2, activity.getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).getInt("base_layer", -1));

        LayerSelectionView built = new LayerSelectionView(activity); // made in code, not inflated
        built.setVisibility(View.GONE);
        assertEquals(View.GONE, built.getVisibility());
    }

    @Test
    public void countySwitchHidesCountyLayers() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = TestSupport.startMain();
        MapboxMap map = TestSupport.map(activity);
        // County outline starts visible; opening the filters tab first brings up the county
        // switch.
        assertEquals(Property.VISIBLE, visibility(map, GlobalVariables.county_outline));
        activity.findViewById(R.id.imgfilter).performClick();
        activity.findViewById(R.id.countyoverlayfilterimg).performClick();
        assertEquals(Property.NONE, visibility(map, GlobalVariables.county_outline));
        assertEquals(Property.NONE, visibility(map, GlobalVariables.county_label));
    }

    @Test
    public void legendAndFiltersTabsShowAndHideTheirPanels() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = TestSupport.startMain();
        // Each pair holds a tab button id and its panel id; the panel starts hidden and each click
        // on the button toggles it.
        for (int[] tab : new int[][] {{R.id.imglegend, R.id.legend}, {R.id.imgfilter, R.id.filters_container}}) {
            View panel = activity.findViewById(tab[1]);
            assertEquals(View.GONE, panel.getVisibility());
            activity.findViewById(tab[0]).performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            activity.findViewById(tab[0]).performClick();
            assertEquals(View.GONE, panel.getVisibility());
        }
    }

    /** A fling from y0 to y1 at the panel's left padding, where no child takes the touch. */
    private static void fling(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 2; i++) {
            // Sends down, move and up events 10 ms apart at x = 5; for 250 to 50 the y values are
            // 250, 150 and 50.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 5, y0 + (y1 - y0) * i / 2, 0));
        }
    }

    @Test
    public void filtersPanelGrowsOnSwipeUpThenShrinksThenHides() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.imgfilter).performClick();
        View panel = activity.findViewById(R.id.filters);
        // A 200 px swipe up adds 500 to the layout height; a 200 px swipe down restores the old
        // height while the panel stays shown, and a second one hides it.
        int height = panel.getLayoutParams().height;
        fling(panel, 250, 50);
        assertEquals(height + 500, panel.getLayoutParams().height);
        fling(panel, 10, 210);
        assertEquals(height, panel.getLayoutParams().height);
        assertTrue(panel.isShown());
        fling(panel, 10, 210);
        assertFalse(panel.isShown());
    }

    private static Dialog welcomeWithRegionPicked(MainActivity activity) {
        // Waits up to 5 s for the style, then takes the latest dialog shown as the welcome dialog.
        assertTrue(Idle.until(() -> TestSupport.map(activity).getStyle() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opens the region spinner and selects entry 2; the 100 ms idle lets the selection
        // callbacks run before a button is pressed.
        dialog.findViewById(R.id.spinInitialView).performClick();
        ((Spinner) dialog.findViewById(R.id.spinChoose)).setSelection(2);
        Idle.forMillis(100);
        return dialog;
    }

    @Test
    public void welcomeTrialAfterRegionPickOpensUpgrade() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Dialog dialog = welcomeWithRegionPicked(activity);
        // Pressing Next after a region pick must close the dialog and start UpgradeActivity.
        dialog.findViewById(R.id.whats_new_next_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeRegionChoiceMovesMapAndStoresRegion() {
        User user = TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        MapboxMap map = TestSupport.map(activity);
        Dialog dialog = welcomeWithRegionPicked(activity);
        dialog.findViewById(R.id.whats_new_continueBasic).performClick();
        Idle.forMillis(100);

        assertFalse(dialog.isShowing());
        LatLng target = map.getCameraPosition().target;
        // The camera target must match region 2's centre within 1e-6 degrees.
        assertEquals(GlobalVariables.locationsCenters[2].getLatitude(), target.getLatitude(), 1e-6);
        assertEquals(GlobalVariables.locationsCenters[2].getLongitude(), target.getLongitude(), 1e-6);
        // A one-element array lets the completion lambda hand back the snapshot; the read
        // completes asynchronously, so the test polls for up to 2 s.
        DataSnapshot[] stored = {null};
        FirebaseDatabase.getInstance(GlobalVariables.userProfileDB).getReference().child("users")
                .child(user.getUID()).child("user_location").get().addOnCompleteListener(t -> stored[0] = t.getResult());
        assertTrue(Idle.until(() -> stored[0] != null, 2000));
        // The stored user_location must be region 2's key.
        assertEquals(GlobalVariables.locationskeys[2], stored[0].getValue());
        // The whats_new_seen_72 flag must be set in the TroutRoutes preferences; a false default
        // makes a missing key fail.
        assertTrue(activity.getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).getBoolean("whats_new_seen_72", false));
    }

    @Test
    public void tipsButtonOpensTips() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.btnTips).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent because Robolectric does not launch it; the tips layout
        // must end up with at least one child.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, intent).setup().get();
        assertTrue(((ViewGroup) tips.findViewById(R.id.tips_layout)).getChildCount() > 0);
    }

    @Test
    public void refreshMapBroadcastReappliesMapType() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = TestSupport.startMain();
        MapboxMap map = TestSupport.map(activity);
        // The map type is changed in MainApplication alone; the RefreshMap broadcast must then
        // apply it, so the pal section layer, hidden at start, turns visible.
        MainApplication.getInstance().setMapTypeIndex(OverlayOptions.GUIDE);
        GlobalVariables.broadcastMessage(activity, "RefreshMap", null);
        assertTrue(Idle.until(() -> Property.VISIBLE.equals(visibility(map, GlobalVariables.pal_section_local)), 2000));
    }
}
