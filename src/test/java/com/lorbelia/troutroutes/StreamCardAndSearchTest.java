/*
 * Drives the stream info card and the search box of a started MainActivity through Robolectric,
 * checking both what the user sees and what lands in the signed-in user's Firebase node. setUp
 * first points the geocoding URL at the server that StandInServers.start() returns, then signs in
 * and starts the activity. The helpers move the camera and tap a stream, type a query and wait for
 * results, and read a database reference by polling until its snapshot arrives. The tests chain
 * these to open cards, toggle favourites, save notes, share, add photos and reach the rating
 * prompt.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbelia.troutroutes.auth.User;
import com.lorbelia.troutroutes.stubs.StandInServers;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StreamCardAndSearchTest {
    // A point on Trout Run (1001) and one on Lower Coldwater (1002, two parts)
    private static final LatLng TROUT_RUN = new LatLng(43.279, -91.782);
    /**
     * The two points lie on different streams, so tapping one after the other changes the card's
     * stream. Several tests use this to check that per-stream state is reset.
     */
    private static final LatLng LOWER_COLDWATER = new LatLng(43.445, -91.625);

    /**
     * Kept from setUp so userNode can build the path users/<uid> for this test's account.
     */
    private User user;
    private MainActivity activity;
    private MapboxMap map;

    @Before
    public void setUp() {
        // Set before the activity starts, so place searches send their geocoding requests to the
        // server started here.
        GlobalVariables.mapboxGeocodingUrl = StandInServers.start().baseUrl();
        user = TestSupport.signIn(TestSupport.newEmail());
        activity = TestSupport.startMain();
        map = TestSupport.map(activity);
    }

    private View card() {
        return activity.findViewById(R.id.streamInfoCard);
    }

    private String text(int id) {
        // The lookup is made inside the card, not the whole activity, so an id that is also used
        // elsewhere resolves to the card's own view.
        return ((TextView) card().findViewById(id)).getText().toString();
    }

    private void tapStream(LatLng point) {
        // Moving the camera first puts the point on screen at zoom 13 so the click can land on a
        // drawn stream. The helper then idles 50 ms before the caller asserts.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 13.0));
        map.performClick(point);
        Idle.forMillis(50);
    }

    private RecyclerView search(String query) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(query);
        RecyclerView results = activity.findViewById(R.id.search_results);
        // Setting the text alone starts the search. The helper waits up to 5000 ms for a visible,
        // non-empty list, and fails the test instead of returning an empty one.
        assertTrue(Idle.until(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0, 5000));
        return results;
    }

    private DatabaseReference userNode() {
        return FirebaseDatabase.getInstance(GlobalVariables.userContent).getReference().child("users").child(user.getUID());
    }

    private DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the lambda store the snapshot, because lambdas capture only
        // effectively final locals. The wait's result is ignored, so a read that has not succeeded
        // within 2000 ms returns null.
        DataSnapshot[] snap = {null};
        ref.get().addOnSuccessListener(s -> snap[0] = s);
        Idle.until(() -> snap[0] != null, 2000);
        return snap[0];
    }

    @Test
    public void streamSearchListsItFirstAndTapOpensItsCard() {
        RecyclerView results = search("trout run");
        View first = results.getChildAt(0);
        // The stream match is expected at row 0, ahead of any geocoded place rows.
        assertEquals("Trout Run", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        first.performClick();
        Idle.forMillis(50);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, card().getVisibility());
        assertEquals("Trout Run", text(R.id.primary_label));
    }

    @Test
    public void placeSearchListsGeocodedPlaceAndTapMovesCamera() {
        RecyclerView results = search("Lanesboro");
        View place = null;
        // The place row is found by its description text, not its position, because stream rows
        // may share the list. If several rows match, the last one is used.
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if ("Lanesboro, Minnesota, United States".equals(((TextView) row.findViewById(R.id.item_des)).getText().toString()))
                place = row;
        }
        assertNotNull(place);
        place.performClick();
        LatLng target = map.getCameraPosition().target;
        // A tolerance of 1e-4 degrees, about 11 m of latitude, allows for rounding in the served
        // coordinates.
        assertEquals(43.7208, target.getLatitude(), 1e-4);
        assertEquals(-91.9771, target.getLongitude(), 1e-4);
    }

    @Test
    public void streamClickOpensCardWithLabelsAndElsewhereOpensNone() {
        // This tap comes before any card has been opened, so GONE here shows that a tap away from
        // streams opens nothing.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.35, -91.70), 13.0));
        map.performClick(new LatLng(43.35, -91.70));
        assertEquals(View.GONE, card().getVisibility());

        tapStream(LOWER_COLDWATER);
        assertEquals(View.VISIBLE, card().getVisibility());
        assertEquals("Coldwater Creek", text(R.id.primary_label));
        assertEquals("Winneshiek County, IA", text(R.id.secondary_label));
        assertEquals("Lower Coldwater", text(R.id.section_label));
        // the Content tab's panel is drawn above the open card
        activity.findViewById(R.id.imgcontent).performClick();
        ViewGroup main = activity.findViewById(R.id.content_main);
        // A ViewGroup draws its children in index order by default, so a higher index for
        // mycontent than for stream_card_container means the panel draws over the card.
        assertTrue(main.indexOfChild(activity.findViewById(R.id.mycontent)) > main.indexOfChild(activity.findViewById(R.id.stream_card_container)));
    }

    @Test
    public void heartStoresAndRemovesFavourite() {
        tapStream(TROUT_RUN);
        View heart = card().findViewById(R.id.stream_favorite_button);
        assertFalse(heart instanceof MaterialButton); // shows the heart the code sets, untinted
        heart.performClick();
        Idle.forMillis(50);
        // The favourite is checked in two places: the app's own state through MainApplication and
        // the pushed children under favorites in Firebase.
        assertTrue(MainApplication.getInstance().isStreamFavorited("1001"));
        DataSnapshot favorites = read(userNode().child("favorites"));
        assertEquals(1, favorites.getChildrenCount());
        // Each favourite is a pushed child with a stream_gid field. String.valueOf lets the value
        // come back as either a number or a string.
        assertEquals("1001", String.valueOf(favorites.getChildren().iterator().next().child("stream_gid").getValue()));

        heart.performClick();
        Idle.forMillis(50);
        assertFalse(MainApplication.getInstance().isStreamFavorited("1001"));
        assertEquals(0, read(userNode().child("favorites")).getChildrenCount());
    }

    @Test
    public void savedNoteShowsAgainAndCancelKeepsIt() {
        tapStream(LOWER_COLDWATER);
        EditText note = card().findViewById(R.id.editNotesStream2);
        note.setText("Hatch at dusk");
        // Save asks for confirmation first, and the positive button of the latest dialog gives it.
        card().findViewById(R.id.streamInfobtnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.forMillis(50);
        // the hidden card leaves no section highlighted
        assertEquals(View.GONE, card().getVisibility());
        assertFalse(map.getStyle().getLayer("trout-section-highlighter").getFilter().toString().contains("10021"));
        // The note is stored under streams/1002, keyed by the reach id even though a section was
        // tapped.
        assertEquals("Hatch at dusk", read(userNode().child("streams").child("1002").child("note")).getValue());

        tapStream(LOWER_COLDWATER);
        // The card reuses the same EditText when it reopens, so the reference taken earlier reads
        // the restored note.
        assertEquals("Hatch at dusk", note.getText().toString());
        note.setText("Nothing biting");
        card().findViewById(R.id.streamInfobtnCancel).performClick();
        // Cancel puts back the saved text instead of keeping the edit.
        assertEquals("Hatch at dusk", note.getText().toString());

        tapStream(TROUT_RUN); // no note stored: an empty box, and Cancel drops a draft
        assertEquals("", note.getText().toString());
        note.setText("Draft");
        card().findViewById(R.id.streamInfobtnCancel).performClick();
        assertEquals("", note.getText().toString());
    }

    @Test
    public void shareHandsShortLinkToChooser() {
        tapStream(TROUT_RUN);
        card().findViewById(R.id.stream_share_button).performClick();
        Idle.forMillis(50);
        // getNextStartedActivity returns the next intent the activity started, and takes it off
        // Robolectric's queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The regex only requires the text to end with a link on links.mapshare.example followed
        // by word characters, so any message may come before it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(".*https://links\\.mapshare\\.example/\\w+$"));
    }

    @Test
    public void basicUserAddPhotoShowsUpgradePopup() {
        tapStream(TROUT_RUN);
        card().findViewById(R.id.add_photo).performClick();
        Idle.forMillis(50);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UpgradePopup"));
        // Null means the tap started no activity, such as a picker; it only added the popup.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void proPhotoOnTheCardGoesWhenAnotherStreamShows() {
        // A Pro account replaces the one setUp signed in, and a new activity and map are started
        // after that sign-in.
        String email = TestSupport.newEmail();
        TestSupport.makePro(email);
        TestSupport.signIn(email);
        activity = TestSupport.startMain();
        map = TestSupport.map(activity);
        tapStream(TROUT_RUN);
        card().findViewById(R.id.add_photo).performClick();
        Uri image = Uri.parse("content://photos/1");
        // The URI is registered with the shadow content resolver, so opening it yields these three
        // bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // The picker intent is answered with RESULT_OK and the image URI, as the system would
        // after the user picks an image.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
        ViewGroup strip = card().findViewById(R.id.photos_list);
        assertTrue(Idle.until(() -> strip.getChildCount() == 1, 5000));
        tapStream(LOWER_COLDWATER);
        // strip is the view found before the second tap, so a count of 0 means that same view was
        // emptied when the other stream was shown.
        assertEquals(0, strip.getChildCount());
    }

    @Test
    public void rateDialogAfterEnoughViewsAndRateNowOpensStore() {
        // A datetime two days in the past (2 × 86,400,000 ms) is stored in app_rater before any
        // stream is tapped. The taps then show that the prompt appears on the tenth view and not
        // before.
        activity.getSharedPreferences("app_rater", 0).edit()
                .putLong("datetime", System.currentTimeMillis() - 2 * 86400000L).commit();
        for (int i = 0; i < 9; i++)
            tapStream(TROUT_RUN);
        // After nine taps no dialog of any kind exists yet.
        assertNull(ShadowDialog.getLatestDialog());
        tapStream(TROUT_RUN);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.forMillis(50);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        tapStream(TROUT_RUN); // no second prompt after Rate Now
        // Reference equality shows that the eleventh tap created no newer dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }
}
