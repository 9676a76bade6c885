/*
 * Robolectric tests that drive MainActivity to check the content panel's five list pages and the
 * offline map download, focus, delete and cancel flows. Tests seed favorites and saved markers,
 * lines and areas through the managers, then open the content panel and read rows back through
 * each page's adapter with page and rows. The download tests go through startDownload, which aims
 * the camera, opens the create panel, names the region in the dialog and pumps the main looper
 * until the progress bar shows. Results are then checked both in the app's SQLite list (dbNames)
 * and in the Mapbox offline region metadata (regions).
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorbelia.troutroutes.annotations.AnnotationsManager;
import com.lorbelia.troutroutes.annotations.AreaAnnotationsManager;
import com.lorbelia.troutroutes.annotations.LineAnnotationsManager;
import com.lorbelia.troutroutes.annotations.OfflineMapItem;
import com.lorbelia.troutroutes.contentfragments.AreaFragment;
import com.lorbelia.troutroutes.contentfragments.FavoriteStreamListViewFragment;
import com.lorbelia.troutroutes.contentfragments.LineFragment;
import com.lorbelia.troutroutes.contentfragments.MarkerFragment;
import com.lorbelia.troutroutes.contentfragments.OfflineMapFragment;
import com.lorbelia.troutroutes.favorites.FavoriteStreamsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.style.layers.Property;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Content tab (job 14) and offline maps (job 19), driven from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContentAndOfflineTest {

    @Test
    public void contentTabListsTheUsersThingsAndAMarkerTapFocusesIt() {
        // A fresh account keeps rows saved by other tests out of the exact-list assertions below.
        TestSupport.signIn(TestSupport.newEmail());
        // The same three points serve the line and the first area; an ArrayList is built because
        // the save methods take one.
        ArrayList<Point> pts = new ArrayList<>(Arrays.asList(Point.fromLngLat(-91.7, 43.3), Point.fromLngLat(-91.6, 43.4),
                Point.fromLngLat(-91.6, 43.3)));
        FavoriteStreamsManager.saveFavoriteStream(new FeatureModel(Feature.fromJson("{\"type\":\"Feature\",\"geometry\":"
                + "{\"type\":\"LineString\",\"coordinates\":[[-91.8,43.26],[-91.77,43.29]]},\"properties\":"
                + "{\"GeoName\":\"Trout Run\",\"stream_gid2\":\"1001\"}}")));
        AnnotationsManager.saveSpotToCloud(new LatLng(43.31, -91.72), "Spring hole", "1", "deep pool", new ArrayList<>());
        LineAnnotationsManager.saveSpotToCloud(pts, "Wading path", "", 0, 0, 0, new ArrayList<>());
        AreaAnnotationsManager.saveSpotToCloud(pts, "Beaver pond", "", 0, 0, 0, 0.5, 0.5, new ArrayList<>());
        // An area with no points is saved to check that it still gets a row and that tapping it
        // leaves the camera where it was.
        AreaAnnotationsManager.saveSpotToCloud(new ArrayList<>(), "No points", "", 0, 0, 0, 0.5, 0.5, new ArrayList<>());
        MainActivity activity = TestSupport.startMain();

        activity.findViewById(R.id.imgcontent).performClick();
        Idle.forMillis(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mycontent).getVisibility());
        // Tab indexes follow PAGES: 0 offline maps, 1 favorites, 2 markers, 3 lines, 4 areas.
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tl)).getTabCount());
        assertEquals(Arrays.asList("Trout Run"), rows(page(activity, 1), R.id.favorite_primary));
        assertEquals(Arrays.asList("Wading path"), rows(page(activity, 3), R.id.annotation_title));
        assertEquals(Arrays.asList("Beaver pond", "No points"), rows(page(activity, 4), R.id.annotation_title));
        ListView markers = page(activity, 2);
        assertEquals(Arrays.asList("Spring hole"), rows(markers, R.id.annotation_title));

        // Building row 0 with a null convertView gives a fresh row whose click listener should
        // center the camera on the marker's saved coordinate.
        markers.getAdapter().getView(0, null, markers).performClick();
        Idle.forMillis(50);
        LatLng target = TestSupport.map(activity).getCameraPosition().target;
        assertEquals(43.31, target.getLatitude(), 1e-6);
        assertEquals(-91.72, target.getLongitude(), 1e-6);

        ListView shapes = page(activity, 4);
        shapes.getAdapter().getView(1, null, shapes).performClick(); // no points: the camera stays
        Idle.forMillis(50);
        // The latitude is still the marker's 43.31, so tapping the empty area did not move the
        // camera.
        assertEquals(43.31, TestSupport.map(activity).getCameraPosition().target.getLatitude(), 1e-6);
    }

    @Test
    public void proUserDownloadsListsFocusesAndDeletesAnOfflineMap() {
        // Only a Pro account reaches the download; a basic one gets the upgrade popup instead, as
        // the next test checks.
        String email = TestSupport.newEmail();
        TestSupport.makePro(email);
        TestSupport.signIn(email);
        MainActivity activity = TestSupport.startMain();
        MapboxMap map = TestSupport.map(activity);
        // the Pro switches (parking among them) are on from the first style load
        assertEquals(Property.VISIBLE, map.getStyle().getLayer(GlobalVariables.access_park_local_string).getVisibility().getValue());
        activity.findViewById(R.id.imgcontent).performClick();
        Idle.forMillis(50);
        ListView offline = page(activity, 0);

        String name = "Yellow River " + email;
        startDownload(activity, map, name);
        // The download must survive this move: the requested name is still expected in the
        // database below.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.0, -93.0), 8.0)); // a new estimate mid-download
        // Polls for up to 3000 ms until the finished download is written to SQLite.
        assertTrue(Idle.until(() -> dbNames().contains(name), 3000));
        // The create panel hides once the download completes.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.createoffline).getVisibility());
        // The name is searched with surrounding quotes, as it appears as a quoted string inside
        // the region metadata.
        assertTrue(regions().contains("\"" + name + "\""));
        List<String> listed = rows(offline, R.id.offline_name);
        assertTrue(listed.contains(name));

        // The row's tap goes back to the middle of the downloaded area.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.0, -93.0), 8.0));
        // Other offline maps may share the list, so the row is found by its name rather than by
        // position.
        View row = offline.getAdapter().getView(listed.indexOf(name), null, offline);
        row.performClick(); // focus: LatLng(xmin, ymin), which CreateNewOfflineView stores as (lat, lng)
        LatLng target = map.getCameraPosition().target;
        // The expected center is the camera target used in startDownload, with a 0.05 tolerance.
        assertEquals(43.3, target.getLatitude(), 0.05);
        assertEquals(-91.7, target.getLongitude(), 0.05);

        // Deleting from the row must remove the map from all three places checked below: the list,
        // SQLite and the Mapbox regions.
        row.findViewById(R.id.offline_delete).performClick();
        Idle.forMillis(100);
        assertFalse(rows(offline, R.id.offline_name).contains(name));
        assertFalse(dbNames().contains(name));
        assertFalse(regions().contains("\"" + name + "\""));
    }

    @Test
    public void basicUsersNewOfflineMapShowsTheUpgradePopup() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.imgcontent).performClick();
        Idle.forMillis(50);
        ((View) page(activity, 0).getParent()).findViewById(R.id.btnNewOfflineMap).performClick();
        Idle.forMillis(100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UpgradePopup"));
        // Not equal to VISIBLE accepts either INVISIBLE or GONE.
        assertTrue(activity.findViewById(R.id.createoffline).getVisibility() != View.VISIBLE);
    }

    @Test
    public void cancelStopsADownloadAndClosesThePanel() {
        String email = TestSupport.newEmail();
        TestSupport.makePro(email);
        TestSupport.signIn(email);
        MainActivity activity = TestSupport.startMain();
        MapboxMap map = TestSupport.map(activity);
        String name = "Cancelled " + email;
        startDownload(activity, map, name);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.4, -91.8), 11.0)); // a new estimate mid-download
        View panel = activity.findViewById(R.id.createoffline);
        ProgressBar progress = panel.findViewById(R.id.progress_bar);
        // Runs at most 50 main-looper tasks until progress leaves 0, so the cancel hits a running
        // download; the bound keeps the test from hanging.
        for (int i = 0; i < 50 && progress.getProgress() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Progress strictly between 0 and 100 proves the cancel below happens mid-download.
        assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);

        panel.findViewById(R.id.btnCancel).performClick();
        Idle.forMillis(100);
        assertTrue(panel.getVisibility() != View.VISIBLE);
        assertFalse(dbNames().contains(name));
        // Regions made for size estimates carry "New Region" in their metadata.
        assertFalse(regions().contains("New Region")); // the estimates' regions are gone
    }

    /** Opens the Create panel's offline map button and starts the download of the area around Decorah with the name. */
    private static void startDownload(MainActivity activity, MapboxMap map, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the panel follows the camera from 3 s on
        // Zoom 11 over this point sets the area that is downloaded and later focused by the row
        // tap.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.3, -91.7), 11.0));
        activity.findViewById(R.id.imgcreate).performClick();
        activity.findViewById(R.id.create_offlinemap).performClick();
        Idle.forMillis(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.createoffline).getVisibility());
        activity.findViewById(R.id.createoffline).findViewById(R.id.btnDownload).performClick();
        Idle.forMillis(50);
        // The latest dialog is the name prompt opened by the Download button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom); // holds the name field
        ((EditText) custom.getChildAt(0)).setText(name);
        // Confirming the name starts the download; the loop below waits at most 50 tasks for the
        // progress bar to appear.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProgressBar progress = activity.findViewById(R.id.createoffline).findViewById(R.id.progress_bar);
        for (int i = 0; i < 50 && progress.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // until the download has started
        }
    }

    /**
     * Index i holds the fragment class of tab i; page uses it to find the selected page among the
     * attached fragments.
     */
    private static final Class<?>[] PAGES = {OfflineMapFragment.class, FavoriteStreamListViewFragment.class,
            MarkerFragment.class, LineFragment.class, AreaFragment.class};

    /** Selects the content page by its tab and returns its list. */
    private static ListView page(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tl)).getTabAt(index).select();
        Idle.forMillis(50);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The offline page keeps its list under offline_list, every other page under
            // content_list.
            if (PAGES[index].isInstance(f)) return f.getView().findViewById(index == 0 ? R.id.offline_list : R.id.content_list);
        }
        // Thrown when no attached fragment matches the tab's class after selecting it.
        throw new AssertionError("page " + index + " not made");
    }

    /**
     * Builds every row afresh with a null convertView and reads the text of the view with textId,
     * in adapter order.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> dbNames() {
        List<String> names = new ArrayList<>();
        // A new handler reads the offline maps the app stored in its SQLite database.
        for (OfflineMapItem item : new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication()).getAllitems()) {
            names.add(item.getName());
        }
        return names;
    }

    /** The metadata of every offline region, joined. */
    private static String regions() {
        StringBuilder all = new StringBuilder();
        // listOfflineRegions answers through a callback, so the short idle below lets onList run
        // before the string is returned; an error leaves it empty.
        OfflineManager.getInstance(RuntimeEnvironment.getApplication()).listOfflineRegions(
                new OfflineManager.ListOfflineRegionsCallback() {
                    @Override
                    public void onList(OfflineRegion[] regions) {
                        for (OfflineRegion region : regions) {
                            // Metadata bytes are decoded as UTF-8 and appended with no separator.
                            all.append(new String(region.getMetadata(), StandardCharsets.UTF_8));
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        Idle.forMillis(20);
        return all.toString();
    }
}
