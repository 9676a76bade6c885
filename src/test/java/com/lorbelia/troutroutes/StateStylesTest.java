/*
 * Checks, under Robolectric, how StateStyles sets the visibility, filters and line opacity of
 * named map layers on the style of a freshly started MainActivity. Each test signs in a new
 * account, starts the activity and then fetches its MapboxMap, in that order, because the map and
 * its loaded style come only from the started activity. The three private helpers read a layer
 * back from the current style by id. So every assertion checks what the style holds after a
 * StateStyles call or a map tap, not the arguments that were passed in.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map styling of StateStyles and StreamFeatures on the map of a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StateStylesTest {

    private MainActivity activity;
    private MapboxMap map;

    @Before
    public void start() {
        // A fresh email gives each test its own account, so no test signs in with an account
        // another test created.
        TestSupport.signIn(TestSupport.newEmail());
        activity = TestSupport.startMain();
        map = TestSupport.map(activity);
    }

    private String visibility(String layerId) {
        return map.getStyle().getLayer(layerId).getVisibility().getValue();
    }

    /**
     * String.valueOf turns the filter expression into its JSON text so it can be compared as a
     * string; a layer with no filter gives the text "null".
     */
    private String filter(String layerId) {
        return String.valueOf(map.getStyle().getLayer(layerId).getFilter());
    }

    /**
     * The cast limits this helper to line layers. The opacity value comes back as text, which is
     * JSON when the opacity is an expression, as the last test relies on.
     */
    private String opacity(String layerId) {
        return String.valueOf(((LineLayer) map.getStyle().getLayer(layerId)).getLineOpacity().getValue());
    }

    /**
     * There are no assertions here: the test passes as long as init_style throws nothing while
     * each of these three layers is missing in turn.
     */
    @Test
    public void initStyleGoesWithoutTrailheadsAndStopsAtAMissingRequiredLayer() {
        for (String id : new String[] {GlobalVariables.access_trailhead_local_string,
                GlobalVariables.pal_section_local2, GlobalVariables.easement_section}) {
            // The layer object is held before removal so the same instance can be added back,
            // leaving the style complete for the next id.
            Layer layer = map.getStyle().getLayer(id);
            map.getStyle().removeLayer(id);
            StateStyles.init_style(map);
            map.getStyle().addLayer(layer);
        }
    }

    @Test
    public void setStreamFiltersSwitchesLayersAndFiltersStreamClasses() {
        // classes 0 and 2, popular only; bridges..dams off, fly shops off, gages and counties on
        StateStyles.setStreamFilters(map, new ArrayList<>(Arrays.asList(1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1)));
        assertEquals("none", visibility(GlobalVariables.access_access_local_string));
        assertEquals("none", visibility(GlobalVariables.access_trout_park_local_string));
        assertEquals("visible", visibility(GlobalVariables.gage_station));
        assertEquals("visible", visibility(GlobalVariables.county_outline));
        assertEquals("visible", visibility(GlobalVariables.county_label));
        // The expected JSON shows how the list becomes a filter. The enabled classes appear as
        // StreamClass 0 and 2, and each disabled class becomes a StreamClass -1 term. The unset
        // flags become != -1 terms beside is_popular == 1.
        String expected = "[\"all\",[\"any\",[\"==\",\"StreamClass\",0],[\"==\",\"StreamClass\",-1],"
                + "[\"==\",\"StreamClass\",2],[\"==\",\"StreamClass\",-1]],[\"all\",[\"==\",\"is_popular\",1],"
                + "[\"!=\",\"has_easement\",-1],[\"!=\",\"is_tailwater\",-1]]]";
        // The same filter string is expected on all four stream-line layers, so setStreamFilters
        // has to update them together.
        for (String id : new String[] {GlobalVariables.trout_section_local, GlobalVariables.pal_section_local,
                GlobalVariables.pal_section_local2, GlobalVariables.easement_section})
            assertEquals(id, expected, filter(id));

        // The second list reverses the choices: the access layers show again, while gages and
        // counties, now 0, are hidden. This shows the call switches layers both ways, not only on.
        StateStyles.setStreamFilters(map, new ArrayList<>(Arrays.asList(1, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0)));
        assertEquals("visible", visibility(GlobalVariables.access_access_local_string));
        assertEquals("visible", visibility(GlobalVariables.access_trout_park_local_string));
        assertEquals("none", visibility(GlobalVariables.gage_station));
        assertEquals("none", visibility(GlobalVariables.county_outline));
        assertEquals("none", visibility(GlobalVariables.county_label));
    }

    @Test
    public void toggleBasicHidesParcelsAndGages() {
        // Public access is switched on first, so the assertions show that toggle_basic turns
        // access off and hides the parcel, gage and easement layers even after that view was
        // active.
        StateStyles.toggle_public_access(BaselayerOptions.ROADS, map, "1001", 0L, true);
        StateStyles.toggle_basic(BaselayerOptions.ROADS, map, "1001", 0L, true);
        assertFalse(StateStyles.isAccessOn);
        assertEquals("visible", visibility(GlobalVariables.trout_section_local));
        assertEquals("none", visibility(GlobalVariables.pal_section_local));
        assertEquals("none", visibility(GlobalVariables.pal_polygon_local));
        assertEquals("none", visibility(GlobalVariables.pal_outline_local));
        assertEquals("none", visibility(GlobalVariables.gage_station));
        assertEquals("none", visibility(GlobalVariables.easement_section));
        assertEquals("visible", visibility(GlobalVariables.access_bridge_points_local));
        assertEquals("visible", visibility(GlobalVariables.county_outline));
    }

    @Test
    public void toggleStreamGuideShowsGagesAndFiltersTheReach() {
        // The reach id is passed as the String "1002" and appears quoted in the expected
        // bridge-points filter, so stream_gid2 is matched as text there.
        StateStyles.toggle_stream_guide(BaselayerOptions.ROADS, map, "1002", 0L, false);
        assertFalse(StateStyles.isAccessOn);
        assertEquals("visible", visibility(GlobalVariables.pal_section_local));
        assertEquals("none", visibility(GlobalVariables.pal_section_local2));
        assertEquals("none", visibility(GlobalVariables.easement_section));
        assertEquals("visible", visibility(GlobalVariables.pal_polygon_local));
        assertEquals("visible", visibility(GlobalVariables.gage_station));
        assertEquals("visible", visibility(GlobalVariables.access_trail_lines_local));
        assertEquals("[\"==\",\"pal_type\",1]", filter(GlobalVariables.easement_section));
        assertEquals("[\"all\",[\"==\",\"stream_gid2\",\"1002\"],[\"<\",\"access_type\",5]]",
                filter(GlobalVariables.access_bridge_points_local));
    }

    @Test
    public void togglePublicAccessShowsEasementsAndFiltersTheSection() {
        // With section 10021L, the public-access view filters trail lines to that section and to
        // is_trail 2. The section_gid value appears unquoted, as a number from the long argument.
        StateStyles.toggle_public_access(BaselayerOptions.ROADS, map, "1002", 10021L, true);
        // isAccessOn is a static field on StateStyles, read directly rather than through any
        // layer.
        assertTrue(StateStyles.isAccessOn);
        assertEquals("visible", visibility(GlobalVariables.easement_section));
        assertEquals("none", visibility(GlobalVariables.pal_section_local2));
        assertEquals("visible", visibility(GlobalVariables.pal_outline_local));
        assertEquals("none", visibility(GlobalVariables.gage_station));
        assertEquals("[\"all\",[\"==\",\"section_gid\",10021],[\"==\",\"is_trail\",2]]",
                filter(GlobalVariables.access_trail_lines_local));
    }

    @Test
    public void tappingAStreamPutsItsReachOrSectionOnTheHighlighter() {
        // Trout Run has one part: its reach is highlighted.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.2685, -91.795), 13));
        // The camera is first moved to the tapped point at zoom 13 so that point is in view. The
        // assertion requires that a click listener handled the tap.
        assertTrue(map.performClick(new LatLng(43.2685, -91.795)));
        // A one-part stream is highlighted by reach, so the highlighter matches stream_gid2
        // against the string "1001".
        assertEquals("[\"==\",\"stream_gid2\",\"1001\"]", filter(GlobalVariables.trout_section_highlighter_local));
        // Lower Coldwater is one of two sections: the card snaps to it and its section is highlighted.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.4425, -91.6325), 13));
        assertTrue(map.performClick(new LatLng(43.4425, -91.6325)));
        // For a stream split into sections, the highlighter switches to a section filter, with
        // section_gid as the number 10021.
        assertEquals("[\"==\",\"section_gid\",10021]", filter(GlobalVariables.trout_section_highlighter_local));
        // The reach id appears in this layer's opacity, so its opacity expression depends on which
        // reach the card shows.
        assertTrue(opacity(GlobalVariables.pal_section_local2).contains("\"1002\""));
        // hiding the card returns to the general view, where lines fade in by class with zoom
        activity.findViewById(R.id.offline_button).performClick();
        // startsWith checks only the head of the expression, so the stops and classes inside the
        // interpolation are not pinned by this test.
        assertTrue(opacity(GlobalVariables.trout_section_local).startsWith("[\"interpolate\""));
        assertTrue(opacity(GlobalVariables.easement_section).startsWith("[\"interpolate\""));
    }
}
