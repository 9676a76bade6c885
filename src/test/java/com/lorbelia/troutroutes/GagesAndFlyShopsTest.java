/*
 * Drives the main map screen under Robolectric to check stream gage taps, the gage chart screen
 * and the fly shop layer. setUp points the USGS base URL at the servers StandInServers.start()
 * runs, signs in a new Pro user, and keeps the started MainActivity and its MapboxMap in fields
 * that every test uses. Gage tests tap a map point and then poll with Idle.until, because readings
 * arrive on network threads. latest() queries the same server for today's readings, so the
 * expected text follows whatever data it serves. One test feeds a StreamGageModel directly, and
 * the chart test follows the started intent into StreamGageActivity.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.android.volley.NetworkDispatcher;
import com.lorbelia.troutroutes.streamgage.StreamGageActivity;
import com.lorbelia.troutroutes.streamgage.StreamGageModel;
import com.lorbelia.troutroutes.streamgage.USGSManager;
import com.lorbelia.troutroutes.stubs.StandInServers;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GagesAndFlyShopsTest {
    /**
     * The site number the gage at 43.42, -91.51 must show, also used as the site in latest()'s
     * query.
     */
    private static final String SITE = "05388250";
    private MainActivity activity;
    private MapboxMap map;

    @Before
    public void setUp() {
        // Set before MainActivity starts, so the app's gage requests and latest() go to the same
        // local server.
        GlobalVariables.usgsWaterServicesUrl = StandInServers.start().baseUrl();
        String email = TestSupport.newEmail();
        TestSupport.makePro(email); // the gage switch is on for Pro users only
        TestSupport.signIn(email);
        activity = TestSupport.startMain();
        map = TestSupport.map(activity);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Zooms onto the point (gages show from zoom 7.5) and taps it. */
    private void tap(double lat, double lng) {
        // Zoom 10 is above the 7.5 level the javadoc gives for gages, so the gage layer can be
        // hit; the assert fails the test at once if the tap is not taken.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
        assertTrue(map.performClick(new LatLng(lat, lng)));
    }

    /** The last stored reading of the code for today, as the server answers it. */
    private String latest(String code) throws Exception {
        // Start and end date are both today in the JVM's default time zone, which limits the
        // answer to that one day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        URL url = new URL(GlobalVariables.usgsWaterServicesUrl + "nwis/iv/?format=json&site=" + SITE
                + "&startDT=" + today + "&endDT=" + today + "&parameterCd=" + code);
        try (InputStream in = url.openStream()) {
            // Walks value.timeSeries[0].values[0].value to reach the list of readings; a missing
            // key throws JSONException and fails the calling test.
            JSONArray values = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("value").getJSONArray("timeSeries").getJSONObject(0)
                    .getJSONArray("values").getJSONObject(0).getJSONArray("value");
            // Takes the last reading in the list and formats it through float, so for example a
            // value of 412.0 becomes "412.0", to which the caller appends the unit.
            return Float.toString((float) values.getJSONObject(values.length() - 1).getDouble("value"));
        }
    }

    @Test
    public void tappedGageShowsItsLatestReadings() throws Exception {
        tap(43.42, -91.51);
        assertEquals("UPPER IOWA RIVER NEAR DORCHESTER, IA", text(R.id.streamgage_primary_label).getText().toString());
        assertEquals(SITE, text(R.id.streamgage_secondary_label).getText().toString());
        String discharge = latest("00060") + " cfs";
        String level = latest("00065") + " ft";
        // Discharge and level load asynchronously and may arrive separately, so both texts are
        // polled together for up to 10 seconds instead of being read once.
        assertTrue(Idle.until(() -> discharge.equals(text(R.id.streamgage_discharge_value).getText().toString())
                && level.equals(text(R.id.streamgage_waterlevel_value).getText().toString()), 10000));
    }

    @Test
    public void gageTapsShareOneRequestQueue() throws Exception {
        tap(43.42, -91.51);
        // Counts the live Volley NetworkDispatcher threads after the first tap; starting another
        // RequestQueue would add threads, so an equal count after two more taps shows that the
        // taps share one queue.
        long before = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        tap(43.42, -91.51);
        tap(43.42, -91.51);
        // Gives any threads a later tap might start half a second to appear before they are
        // counted again.
        Idle.forMillis(500);
        assertEquals(before, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void negativeLatestReadingIsIceOrNoData() throws Exception {
        StreamGageModel model = new StreamGageModel(SITE, "UPPER IOWA RIVER");
        // Both readings are negative, so the latest reading and the earlier one take the same
        // path.
        JSONArray pairs = new JSONArray("[{\"value\":\"-999999\",\"dateTime\":\"2026-12-01T10:00:00.000-06:00\"},"
                + "{\"value\":\"-999999\",\"dateTime\":\"2026-12-01T10:15:00.000-06:00\"}]");
        model.loadValues(USGSManager.DISCHARGE_TYPECODE, pairs);
        model.loadValues(USGSManager.WATER_LEVEL_TYPECODE, pairs);
        // A negative latest discharge becomes the text "Ice detected", while the same water-level
        // input yields null.
        assertEquals("Ice detected", model.getLatestDischargeLevel());
        assertEquals(null, model.getLatestWaterLevel());
        // The earlier negative reading is charted at y = 0, not at its negative value.
        assertEquals(0f, model.getDischargeEntries().get(0).getY(), 0f); // earlier readings chart as 0
    }

    @Test
    public void unknownSiteReportsTheFailure() {
        // Copies the existing gage features before adding one whose site number the server has no
        // data for, because setGeoJson replaces the source's whole collection.
        GeoJsonSource gages = map.getStyle().getSource("gages");
        List<Feature> features = new ArrayList<>(gages.getFeatures());
        Feature unknown = Feature.fromGeometry(Point.fromLngLat(-91.6, 43.6));
        unknown.addStringProperty("site_no", "00000001");
        unknown.addStringProperty("station_nm", "NOWHERE CREEK");
        features.add(unknown);
        gages.setGeoJson(FeatureCollection.fromFeatures(features));

        tap(43.6, -91.6);
        // The failure shows as a toast only after the request fails, so the test polls for it;
        // both value fields must then read "No data".
        assertTrue(Idle.until(() -> "Stream gage data is not available".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("No data", text(R.id.streamgage_discharge_value).getText().toString());
        assertEquals("No data", text(R.id.streamgage_waterlevel_value).getText().toString());
    }

    @Test
    public void dischargeOpensChartAndWeekAndDayNarrowIt() {
        tap(43.42, -91.51);
        // Clicks discharge only after its text ends in " cfs", so the readings have arrived before
        // the chart screen is opened.
        assertTrue(Idle.until(() -> text(R.id.streamgage_discharge_value).getText().toString().endsWith(" cfs"), 10000));
        activity.findViewById(R.id.streamgage_discharge).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamGageActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric records the started intent but does not launch it, so the chart screen is
        // built from that intent here.
        StreamGageActivity chartScreen = Robolectric.buildActivity(StreamGageActivity.class, intent).setup().get();
        LineChart chart = chartScreen.findViewById(R.id.line_chart);
        // The cutoffs are in epoch seconds, like the chart's x values; the week and day cutoffs
        // lie 200 s before exactly 7 days or 1 day back, so points near the start of the range
        // still pass.
        long now = System.currentTimeMillis() / 1000;
        int month = points(chart, now - 31 * 86400L);
        chartScreen.findViewById(R.id.week_button).performClick();
        int week = points(chart, now - 7 * 86400L - 200);
        chartScreen.findViewById(R.id.day_button).performClick();
        int day = points(chart, now - 86400L - 200);
        // Needs at least one point per hour: 28 × 24 = 672 for the month, 7 × 24 = 168 for the
        // week and 24 for the day. Each narrower range must hold strictly fewer points than the
        // wider one, and the message prints all three counts on failure.
        assertTrue("month " + month + " week " + week + " day " + day,
                month >= 28 * 24 && week >= 7 * 24 && week < month && day >= 24 && day < week);
    }

    /** The points of the chart's series; each must lie after the cutoff (epoch seconds). */
    private static int points(LineChart chart, long cutoff) {
        // Only the first data set is read; each x is cast to long before it is compared with the
        // cutoff.
        List<Entry> values = chart.getData().getDataSetByIndex(0).getValues();
        for (Entry e : values) {
            assertTrue((long) e.getX() > cutoff);
        }
        return values.size();
    }

    @Test
    public void flyShopsOfListedRegionsShowAndTheSwitchHidesThem() {
        // The fly shop source must exist once the style is loaded; each feature's icon-type
        // property carries the shop name collected below.
        GeoJsonSource shops = map.getStyle().getSource("flyshop-source");
        assertNotNull(shops);
        List<String> names = new ArrayList<>();
        for (Feature f : shops.getFeatures()) {
            names.add(f.getStringProperty("icon-type"));
            // Any shop feature with state_gid 8 fails the test.
            assertFalse(f.getNumberProperty("state_gid").intValue() == 8);
        }
        assertTrue(names.contains("Upper River Fly Shop") && names.contains("Bluff Country Outfitters"));
        // The fly shop layer starts visible; one click on its switch must set the layer to none.
        assertEquals(Property.VISIBLE, map.getStyle().getLayer(GlobalVariables.flyshop).getVisibility().getValue());

        activity.findViewById(R.id.flyshopsfilterimg).performClick();
        assertEquals(Property.NONE, map.getStyle().getLayer(GlobalVariables.flyshop).getVisibility().getValue());
    }
}
