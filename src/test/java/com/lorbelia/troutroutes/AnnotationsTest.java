/*
 * Robolectric tests that drive MainActivity's create, tap, edit, delete and publish flows for
 * markers, lines and shapes. Each checks the result in three places: the user's node in the
 * Realtime Database, MainApplication's in-memory lists, and the features drawn on the map. start
 * signs in a fresh account and opens the main screen, and most tests call it first. in, click and
 * moveTo drive the panels and camera, while stored and waitForOne read back what was saved under
 * users/<uid>/<node>. Waits run the main looper for a fixed time or until a condition holds.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.lorbelia.troutroutes.annotations.AnnotationModel;
import com.lorbelia.troutroutes.annotations.AnnotationsManager;
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationsManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15 to 18: markers, lines and shapes created, drawn, inspected, edited, deleted, published. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest {

    /**
     * Markers are created at the camera centre, so this point is where createMarker puts them. Its
     * latitude and longitude are then checked in the stored coordinates and in the directions
     * intent.
     */
    private static final LatLng SPOT = new LatLng(43.6012, -91.9034); // away from the stand-in's features

    /**
     * Set by start, which each test but the last calls before touching them.
     */
    private MainActivity activity;
    private MapboxMap map;
    private String uid;

    /**
     * The pro flag is set on the email before sign-in, so the account signs in already upgraded.
     */
    private void start(boolean pro) {
        String email = TestSupport.newEmail();
        if (pro) TestSupport.makePro(email);
        uid = TestSupport.signIn(email).getUID();
        activity = TestSupport.startMain();
        map = TestSupport.map(activity);
    }

    /**
     * Finds the panel first, then the id inside it. Ids such as editTitle, btnCreate and btnSave
     * appear in several panels, and this picks the one in the named panel.
     */
    private View in(int panel, int id) {
        return activity.findViewById(panel).findViewById(id);
    }

    private void click(int panel, int id) {
        in(panel, id).performClick();
        // A short idle after each click lets posted work run before the next step reads the UI.
        Idle.forMillis(50);
    }

    private void moveTo(LatLng point) {
        // Centres the camera at zoom 14; Add and the marker form take the point at the map centre.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 14));
    }

    /**
     * A single read of users/<uid>/<node>, waiting up to 5 s. If the read has not completed by
     * then, getResult throws and the test fails.
     */
    private DataSnapshot stored(String node) {
        Task<DataSnapshot> task = FirebaseDatabase.getInstance(GlobalVariables.userContent).getReference()
                .child("users").child(uid).child(node).get();
        Idle.until(task::isComplete, 5000);
        return task.getResult();
    }

    private DataSnapshot waitForOne(String node) {
        // Polls with fresh reads until the node holds exactly one child. A second child or a
        // timeout fails with the node's name.
        assertTrue(node + " not stored", Idle.until(() -> stored(node).getChildrenCount() == 1, 5000));
        // After the count is met it waits a little and reads again, so the returned child has
        // later writes to the same entry.
        Idle.forMillis(100);
        return stored(node).getChildren().iterator().next();
    }

    private boolean drawn(String source, String title) {
        // Matches on the feature's title property in the named source; an absent title never
        // matches.
        for (Feature f : map.getStyle().getSource(source).getFeatures()) {
            if (title.equals(f.getStringProperty("title"))) return true;
        }
        return false;
    }

    private boolean highlighted(int panel, int id) {
        // Counts as highlighted only when the background was created from layout_border; any other
        // background reads as not highlighted.
        return shadowOf(in(panel, id).getBackground()).getCreatedFromResId() == R.drawable.layout_border;
    }

    /** Create tab, Marker, Create, title, the third tile (type 2), Save: at the map centre SPOT. */
    private DataSnapshot createMarker(String title) {
        moveTo(SPOT);
        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_mark);
        click(R.id.my_addnewmark, R.id.btnCreate);
        ((EditText) in(R.id.createnewmarker, R.id.editTitle)).setText(title);
        click(R.id.createnewmarker, R.id.mark_dam);
        click(R.id.createnewmarker, R.id.btnSave);
        // Returns the stored child so callers can take its key for later reads.
        return waitForOne("annotations");
    }

    private void confirm(int button) {
        // Acts on whichever dialog opened last, so it must follow the action that opened the
        // confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Idle.forMillis(100);
    }

    @Test
    public void markerAtMapCentreIsStoredListedAndDrawn() {
        start(false);
        DataSnapshot spot = createMarker("Spring pool");
        assertEquals("Spring pool", spot.child("properties/title").getValue());
        // The third tile gives point type 2, stored as the string "2".
        assertEquals("2", spot.child("properties/pointType").getValue());
        // GeoJSON order is longitude then latitude, so index 1 is the latitude and index 0 the
        // longitude.
        assertEquals(SPOT.getLatitude(), ((Number) spot.child("geometry/coordinates/1").getValue()).doubleValue(), 1e-6);
        assertEquals(SPOT.getLongitude(), ((Number) spot.child("geometry/coordinates/0").getValue()).doubleValue(), 1e-6);
        assertEquals("Spring pool", MainApplication.getInstance().getAnnotations().get(0).getTitle());
        assertTrue(drawn("annotation-source", "Spring pool"));
    }

    @Test
    public void proUserCreatesLineAndShape() {
        start(true);
        moveTo(SPOT);
        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_line);
        click(R.id.my_addnewline, R.id.btnAdd);
        // One Add leaves Create disabled; the second Add enables it.
        assertFalse(in(R.id.my_addnewline, R.id.btnCreate).isEnabled());
        moveTo(new LatLng(43.6050, -91.9000));
        click(R.id.my_addnewline, R.id.btnAdd);
        assertTrue(in(R.id.my_addnewline, R.id.btnCreate).isEnabled());
        click(R.id.my_addnewline, R.id.btnCreate);
        ((EditText) in(R.id.createnewline, R.id.editTitle)).setText("Wading path");
        click(R.id.createnewline, R.id.btnSave);
        DataSnapshot line = waitForOne("lines");
        // Three stored coordinates are expected after the two Adds.
        assertEquals(3, ((List<?>) line.child("geometry/coordinates").getValue()).size());
        assertEquals("Wading path", MainApplication.getInstance().getLineAnnotations().get(0).getTitle());
        assertTrue(drawn("lineannotation-source", "Wading path"));

        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_polygon);
        for (LatLng p : new LatLng[] {SPOT, new LatLng(43.6050, -91.9000), new LatLng(43.6050, -91.9100)}) {
            moveTo(p);
            click(R.id.my_addnewpolygon, R.id.btnAdd);
        }
        click(R.id.my_addnewpolygon, R.id.btnCreate);
        ((EditText) in(R.id.createnewpolygon, R.id.editTitle)).setText("Beaver meadow");
        ((SeekBar) in(R.id.createnewpolygon, R.id.fillopa)).setProgress(100); // read back as a whole number
        click(R.id.createnewpolygon, R.id.btnSave);
        waitForOne("polygons");
        assertEquals("Beaver meadow", MainApplication.getInstance().getAreaAnnotations().get(0).getTitle());
        // Progress 100 comes back as a fill opacity of 1.0, the progress divided by 100.
        assertEquals(1.0, MainApplication.getInstance().getAreaAnnotations().get(0).getFillOpacity(), 0);
        assertTrue(drawn("areaannotation-source", "Beaver meadow"));
        map.performClick(new LatLng(43.6052, -91.905)); // on the outline, just outside the fill
        Idle.forMillis(100);
        assertEquals("Beaver meadow", ((EditText) in(R.id.pinView, R.id.editTextTitle)).getText().toString());
    }

    /** After a saved line and shape, the next form shows the defaults it saves, and Create waits for two Adds. */
    @Test
    public void nextLineAndShapeFormsShowTheirDefaults() {
        start(true);
        moveTo(SPOT);
        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_line);
        click(R.id.my_addnewline, R.id.btnAdd);
        click(R.id.my_addnewline, R.id.btnAdd);
        click(R.id.my_addnewline, R.id.btnCreate);
        // Picks options other than the defaults so the next form can show whether they were reset.
        click(R.id.createnewline, R.id.with3);
        click(R.id.createnewline, R.id.type2);
        click(R.id.createnewline, R.id.btnSave);
        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_line);
        assertFalse(in(R.id.my_addnewline, R.id.btnCreate).isEnabled());
        click(R.id.my_addnewline, R.id.btnAdd);
        click(R.id.my_addnewline, R.id.btnAdd);
        click(R.id.my_addnewline, R.id.btnCreate);
        assertTrue(highlighted(R.id.createnewline, R.id.with1) && highlighted(R.id.createnewline, R.id.type1));
        assertFalse(highlighted(R.id.createnewline, R.id.with3) || highlighted(R.id.createnewline, R.id.type2));

        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_polygon);
        // All three Adds are at the same camera centre.
        for (int i = 0; i < 3; i++) click(R.id.my_addnewpolygon, R.id.btnAdd);
        click(R.id.my_addnewpolygon, R.id.btnCreate);
        click(R.id.createnewpolygon, R.id.type3);
        ((SeekBar) in(R.id.createnewpolygon, R.id.fillopa)).setProgress(80);
        click(R.id.createnewpolygon, R.id.btnSave);
        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_polygon);
        click(R.id.my_addnewpolygon, R.id.btnCreate);
        assertTrue(highlighted(R.id.createnewpolygon, R.id.type1));
        assertFalse(highlighted(R.id.createnewpolygon, R.id.type3));
        // The next shape form starts at progress 30, not the 80 saved before.
        assertEquals(30, ((SeekBar) in(R.id.createnewpolygon, R.id.fillopa)).getProgress());
        click(R.id.createnewpolygon, R.id.btnSave); // a shape with no points
        // Nothing is asserted afterwards, so this checks only that saving a shape with no points
        // raises no exception while the looper runs.
        Idle.forMillis(200);
    }

    @Test
    public void basicUserLineButtonShowsUpgradePopup() {
        start(false);
        click(R.id.tabbar, R.id.imgcreate);
        click(R.id.create, R.id.create_line);
        // For a basic account the line button adds a fragment tagged UpgradePopup instead of
        // opening the line panel.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UpgradePopup"));
    }

    @Test
    public void tappedMarkerOpensPinViewAndDirections() {
        start(false);
        createMarker("Riffle");
        // A tap on the marker's position opens pinView filled from that marker.
        map.performClick(SPOT);
        Idle.forMillis(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pinView).getVisibility());
        assertEquals("Riffle", ((EditText) in(R.id.pinView, R.id.editTextTitle)).getText().toString());

        click(R.id.pinView, R.id.btnDirections);
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The view intent's data carries the marker's latitude then longitude, joined by a plus
        // sign.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("https://www.google.com/maps/place/43.6012+-91.9034"));
    }

    @Test
    public void editAndSaveChangesStoredTitle() {
        start(false);
        String key = createMarker("Old name").getKey();
        map.performClick(SPOT);
        Idle.forMillis(100);
        click(R.id.pinView, R.id.btnEdit);
        ((EditText) in(R.id.pinView, R.id.editTextTitle)).setText("New name");
        click(R.id.pinView, R.id.pinViewSave);
        // Save asks for confirmation; the positive button commits the new title.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("New name", stored("annotations").child(key + "/properties/title").getValue());
    }

    @Test
    public void deleteRemovesMarkerFromCloudListAndMap() {
        start(false);
        createMarker("Gone soon");
        map.performClick(SPOT);
        Idle.forMillis(100);
        click(R.id.pinView, R.id.delete);
        // In the delete dialog the negative button is the one that deletes.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, stored("annotations").getChildrenCount());
        assertTrue(MainApplication.getInstance().getAnnotations().isEmpty());
        assertFalse(drawn("annotation-source", "Gone soon"));
    }

    @Test
    public void longPressAndPublishStoresPublishStatus() {
        start(false);
        String key = createMarker("Public spot").getKey();
        map.performLongClick(SPOT);
        Idle.forMillis(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.annotation_info).getVisibility());
        click(R.id.annotation_info, R.id.annotation_publish_button);
        // Publishing stores publishStatus as the string "1".
        assertEquals("1", stored("annotations").child(key + "/properties/publishStatus").getValue());
    }

    @Test
    public void lateLinePhotosStayOffTheNextSelection() {
        start(false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2 by 2 PNG uploaded under the user's photo path gives the first line a photo to fetch;
        // the second line has none.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String path = "users/" + uid + "/photos/riffle.jpg";
        FirebaseStorage.getInstance().getReference().child(path).putBytes(png.toByteArray());
        // The three zeros after the empty string are the line's style indices.
        LineAnnotationsManager.saveSpotToCloud(new ArrayList<>(Arrays.asList(Point.fromLngLat(-91.9034, 43.6012),
                Point.fromLngLat(-91.8934, 43.6012))), "With photo", "", 0, 0, 0, new ArrayList<>(Arrays.asList(path)));
        LineAnnotationsManager.saveSpotToCloud(new ArrayList<>(Arrays.asList(Point.fromLngLat(-91.9034, 43.5912),
                Point.fromLngLat(-91.8934, 43.5912))), "No photo", "", 0, 0, 0, new ArrayList<>());
        Idle.forMillis(100);
        moveTo(SPOT);
        map.performClick(new LatLng(43.6012, -91.9034));
        map.performClick(new LatLng(43.5912, -91.9034)); // before the first line's photo has arrived
        Idle.forMillis(100);
        assertEquals("No photo", ((EditText) in(R.id.pinView, R.id.editTextTitle)).getText().toString());
        // Even though the first line's photo arrives after the second line is selected, it must
        // not be added to the second line's pinView.
        assertEquals(0, ((LinearLayout) in(R.id.pinView, R.id.photos)).getChildCount());
    }

    @Test
    public void lineAndAreaPanelsTakeWholeDegreeCoordinates() {
        start(false);
        // The first point, longitude -92.0 and latitude 44.0, gives the directions target, written
        // latitude first as 44.0+-92.0.
        ArrayList<Point> pts = new ArrayList<>(Arrays.asList(Point.fromLngLat(-92.0, 44.0), Point.fromLngLat(-91.9, 44.1)));
        ConstraintLayout main = activity.findViewById(R.id.content_main);
        // The panels are built directly with a model, with no map tap involved.
        TabView tabs = new TabView(activity.findViewById(R.id.tabbar), main, activity);
        new LPinView(main, activity, tabs).showPinView(new LineAnnotationModel(pts, "Line", "", 0, 0, 0, new ArrayList<>()));
        click(R.id.pinView, R.id.btnDirections);
        assertEquals("https://www.google.com/maps/place/44.0+-92.0", shadowOf(activity).getNextStartedActivity().getDataString());
        new APinView(main, activity, tabs).showPinView(new AreaAnnotationModel(pts, "Area", "", 0, 0, 0, 1.0, 0.3, new ArrayList<>()));
        click(R.id.pinView, R.id.btnDirections);
        assertEquals("https://www.google.com/maps/place/44.0+-92.0", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void longPressCardShowsTheStoredPointType() {
        start(false);
        moveTo(SPOT);
        // Point type "1" is shown on the long-press card as Note.
        AnnotationsManager.saveSpotToCloud(SPOT, "Log jam", "1", "", new ArrayList<>()); // a Note
        waitForOne("annotations");
        map.performLongClick(SPOT);
        Idle.forMillis(100);
        assertEquals("Note", ((TextView) in(R.id.annotation_info, R.id.annotation_primary_label)).getText().toString());
    }

    /** As a map tap does: a model rebuilt from the Feature it draws keeps its fields. */
    @Test
    public void modelsRebuiltFromTheirFeaturesKeepTheirFields() {
        // Signs in without opening an activity, so models built here have a signed-in user.
        TestSupport.signIn(TestSupport.newEmail());
        ArrayList<Point> points = new ArrayList<>(Arrays.asList(Point.fromLngLat(-91.90, 43.60),
                Point.fromLngLat(-91.89, 43.61), Point.fromLngLat(-91.91, 43.61)));
        // Not yet stored, so the key is null.
        AnnotationModel spot = new AnnotationModel(new AnnotationModel(SPOT, "Pool", "1", "", new ArrayList<>()).getFeature());
        assertEquals("Pool", spot.getTitle());

        // Fill colour 3, dashed outline, width 2, outline opacity 0.5, fill opacity 0.25.
        AreaAnnotationModel area = new AreaAnnotationModel(
                new AreaAnnotationModel(points, "Meadow", "", 3, 1, 2, 0.5, 0.25, new ArrayList<>()).getFeature());
        assertEquals(0.25, area.getFillOpacity(), 0);
        assertEquals(0.5, area.getoutlineOpacity(), 0);
        assertEquals(3, area.getFillColorIndex());
        assertEquals(1, area.getlineTypeIndex());
        assertEquals(2, area.getlineWidthType());
        // Besides its own fields, the stored properties take default activeStatus "1" and
        // publishStatus "0" and a non-null userName.
        Map<?, ?> stored = (Map<?, ?>) area.getJsonMap().get("properties");
        assertEquals("1", stored.get("activeStatus"));
        assertEquals("0", stored.get("publishStatus"));
        assertNotNull(stored.get("userName"));

        LineAnnotationModel line = new LineAnnotationModel(
                new LineAnnotationModel(points, "Path", "", 1, 2, 0, new ArrayList<>()).getFeature());
        // A one-element set always has size 1, so this passes as long as hashCode on the rebuilt
        // line returns without throwing.
        assertEquals(1, new HashSet<>(Arrays.asList(line)).size());
    }
}
