/*
 * Checks the order of SearchManager.doSearch results, both with the geocoding server from
 * StandInServers and when geocoding is unreachable or refuses, then checks that MainApplication's
 * saved state returns in a new instance. search() gathers primary labels from the callback and
 * polls until it fires. The last test writes favourites, annotations, map type, base layer and
 * camera through the running application, then attaches a new MainApplication to the same base
 * context and runs onCreate to read them back.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.lorbelia.troutroutes.annotations.AnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;
import com.lorbelia.troutroutes.search.SearchManager;
import com.lorbelia.troutroutes.stubs.StandInServers;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SearchManager's merged search, favourite streams in the cloud and MainApplication's stored state. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFavoritesTest {

    @Before
    public void setUp() {
        // Every test starts with geocoding pointed at the local server; the failure test later
        // repoints it.
        GlobalVariables.mapboxGeocodingUrl = StandInServers.start().baseUrl();
    }

    private static List<String> search(String term) {
        List<String> labels = new ArrayList<>();
        // A one-element array lets the callback lambda mark completion; the poll fails the test
        // after 10 s.
        boolean[] done = {false};
        SearchManager.doSearch(term, results -> {
            for (FeatureModel fm : results) labels.add(fm.getPrimaryLabel());
            done[0] = true;
        });
        assertTrue("search did not complete", Idle.until(() -> done[0], 10000));
        return labels;
    }

    @Test
    public void searchPutsDatabaseStreamNamesFirstThenOtherDatabaseResultsThenPlaces() {
        // Database names from "Decorah" on: the hatchery (type 2) and two streams; geocoding: the town.
        assertEquals(Arrays.asList("Trout Run", "Waterloo Creek", "Decorah Fish Hatchery", "Decorah"), search("decorah"));
    }

    @Test
    public void searchCompletesWithDatabaseResultsWhenGeocodingFails() throws Exception {
        // An address from which no geocoding answer comes back; the result must be the database
        // entries alone, in the same order. "Decorah" and "decorah" give the same database names.
        GlobalVariables.mapboxGeocodingUrl = "http://127.0.0.1:9/";
        assertEquals(Arrays.asList("Trout Run", "Waterloo Creek", "Decorah Fish Hatchery"), search("Decorah"));
        // a service that answers with an error status (here 429, too many requests)
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose a free port, which is read back from getAddress; a length
        // of -1 sends no body.
        refusing.createContext("/", ex -> { ex.sendResponseHeaders(429, -1); ex.close(); });
        refusing.start();
        GlobalVariables.mapboxGeocodingUrl = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        assertEquals(Arrays.asList("Trout Run", "Waterloo Creek", "Decorah Fish Hatchery"), search("Decorah"));
    }

    private static FeatureModel tappedStream() {
        // A two-point stream with stream_gid2 1001; equality below compares by that id, and its
        // largest longitude, max(-91.80, -91.76) = -91.76, is the bound read back.
        return new FeatureModel(Feature.fromJson("{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\","
                + "\"coordinates\":[[-91.80,43.26],[-91.76,43.30]]},\"properties\":{\"GeoName\":\"Trout Run\","
                + "\"Description\":\"Winneshiek County, IA\",\"stream_gid2\":\"1001\"}}"));
    }

    @Test
    public void newAppInstanceRestoresFavouritesAnnotationsMapTypeBaseLayerAndCamera() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.addFavoriteStream(tappedStream());
        app.addAnnotation(new AnnotationModel(new LatLng(43.3, -91.8), "Bridge pool", "parking", "deep run", new ArrayList<>()));
        app.addLineAnnotation(new LineAnnotationModel(new ArrayList<>(Arrays.asList(Point.fromLngLat(-91.8, 43.3),
                Point.fromLngLat(-91.7, 43.4))), "Trail", "", 1, 0, 2, new ArrayList<>()));
        app.setMapTypeIndex(OverlayOptions.ACCESS);
        app.setBaseLayerIndex(BaselayerOptions.SATELLITE);
        app.saveCurrentCameraPosition(new CameraPosition.Builder().target(new LatLng(43.7, -91.9))
                .zoom(12.5).bearing(30).tilt(20).build());

        // The app's next start: a fresh instance reading the same preferences.
        MainApplication fresh = new MainApplication();
        // attachBaseContext is protected, so reflection gives the new instance the same base
        // context, and with it the same stored preferences, before onCreate loads them.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, app.getBaseContext());
        fresh.onCreate();

        assertEquals(1, fresh.getFavoriteStreams().size());
        FeatureModel favourite = fresh.getFavoriteStreams().get(0);
        assertEquals("Trout Run", favourite.getPrimaryLabel());
        assertEquals(tappedStream(), favourite); // equal by stream GID
        assertTrue(fresh.isStreamFavorited("1001"));
        assertEquals(-91.76, favourite.getmGeoBoundMaxX(), 1e-9);
        assertEquals("Bridge pool", fresh.getAnnotations().get(0).getTitle());
        assertEquals(43.3, fresh.getAnnotations().get(0).getLat(), 1e-9);
        assertEquals("Trail", fresh.getLineAnnotations().get(0).getTitle());
        assertEquals(OverlayOptions.ACCESS, fresh.getMapTypeIndex());
        // The base layer is compared by its numeric type, while the map type is compared as the
        // OverlayOptions value.
        assertEquals(BaselayerOptions.SATELLITE.getNumericType(), fresh.getBaseLayerIndex());
        CameraPosition camera = fresh.getCurrentCameraPosition();
        // Latitude and longitude are compared within 1e-4, more loosely than zoom, bearing and
        // tilt.
        assertEquals(43.7, camera.target.getLatitude(), 1e-4);
        assertEquals(-91.9, camera.target.getLongitude(), 1e-4);
        assertEquals(12.5, camera.zoom, 1e-6);
        assertEquals(30, camera.bearing, 1e-6);
        assertEquals(20, camera.tilt, 1e-6);
    }
}
