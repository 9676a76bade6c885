/*
 * Checks the profile screen, reached from the main screen, and the upgrade path of a basic user.
 * openProfile follows the profile button's intent into a built ProfileActivity. takePhoto grants
 * the camera permission, picks the first chooser entry and returns a 20 × 20 bitmap as the camera
 * result. The tests then read back the user's database record, stored files, photo URL or image
 * view after short Idle waits, and the last test checks that a basic user stays basic after going
 * through the upgrade screen.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lorbelia.troutroutes.auth.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: the profile (opened from the main screen) and the upgrade path of a basic user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndUpgradeTest {

    /** Starts the main screen for a fresh user and opens the profile from its button. */
    private static ProfileActivity openProfile(MainActivity main) {
        main.findViewById(R.id.btnProfile).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
    }

    /** Picks "Take Photo" on the profile and hands back a camera picture; returns that picture. */
    private static Bitmap takePhoto(ProfileActivity profile) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(R.id.imgPhoto).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser list is taken as Take Photo; the camera intent it starts is the
        // one answered below.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Answers with RESULT_OK and the bitmap in the data extra, the form a camera thumbnail
        // result takes.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return photo;
    }

    @Test
    public void editedNameIsSaved() {
        User user = TestSupport.signIn(TestSupport.newEmail());
        ProfileActivity profile = openProfile(TestSupport.startMain());
        assertEquals(user.getEmail(), ((TextView) profile.findViewById(R.id.editEmail)).getText().toString());
        // A new account shows as Basic.
        assertEquals("Basic", ((TextView) profile.findViewById(R.id.editType)).getText().toString());
        // The name field takes the full name; "Brook Trout" must be saved as user_firstname
        // "Brook" and user_lastname "Trout".
        profile.findViewById(R.id.txtEdit).performClick();
        ((EditText) profile.findViewById(R.id.editName)).setText("Brook Trout");
        profile.findViewById(R.id.txtSave).performClick();
        Idle.forMillis(100);
        // getResult is called without waiting on the task, relying on the 100 ms idle above.
        Object saved = FirebaseDatabase.getInstance(GlobalVariables.userProfileDB).getReference()
                .child("users").child(user.getUID()).get().getResult().getValue();
        assertEquals("Brook", ((Map<?, ?>) saved).get("user_firstname"));
        assertEquals("Trout", ((Map<?, ?>) saved).get("user_lastname"));
    }

    @Test
    public void logoutReturnsToEntrySignedOut() {
        TestSupport.signIn(TestSupport.newEmail());
        MainActivity main = TestSupport.startMain();
        ProfileActivity profile = openProfile(main);
        profile.findViewById(R.id.layoutLogout).performClick();
        Idle.forMillis(200);
        // Logout must clear both the Firebase user and the app's cached user, finish the main
        // screen and start VeryFirstActivity, whose built screen must contain the sign-up button.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(MainApplication.getMyUser());
        assertTrue(main.isFinishing());
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(VeryFirstActivity.class.getName(), entry.getComponent().getClassName());
        VeryFirstActivity first = Robolectric.buildActivity(VeryFirstActivity.class, entry).setup().get();
        assertNotNull(first.findViewById(R.id.btnSignup));
    }

    @Test
    public void cameraPhotoIsUploadedAndShown() {
        User user = TestSupport.signIn(TestSupport.newEmail());
        ProfileActivity profile = openProfile(TestSupport.startMain());
        Bitmap photo = takePhoto(profile);
        // Waits up to 2 s for the upload to set the photo URL; the assert below fails if it never
        // does.
        Idle.until(() -> user.getFireUser().getPhotoUrl() != null, 2000);

        assertNotNull(user.getFireUser().getPhotoUrl());
        // Exactly one file must sit under users/<uid>/profileImg.
        assertEquals(1, FirebaseStorage.getInstance().getReference()
                .child("users/" + user.getUID() + "/profileImg").listAll().getResult().getItems().size());
        // The image view must show the very Bitmap object that takePhoto returned.
        assertEquals(photo, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap());
    }

    @Test
    public void photoWhoseFileIsGoneBeforeItsUrlIsToldNotSaved() {
        User user = TestSupport.signIn(TestSupport.newEmail());
        ProfileActivity profile = openProfile(TestSupport.startMain());
        takePhoto(profile);
        // Deletes the uploaded files straight after the photo is taken; the app must then leave
        // photoUrl unset and show the toast checked below.
        for (StorageReference file : FirebaseStorage.getInstance().getReference()
                .child("users/" + user.getUID() + "/profileImg").listAll().getResult().getItems()) {
            file.delete();
        }
        Idle.forMillis(200);
        assertNull(user.getFireUser().getPhotoUrl());
        assertEquals("The photo could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoWithNoUserLoadedUploadsNothing() {
        // With no user loaded and no intent, taking a photo must leave the image view without a
        // drawable.
        MainApplication.setMyUser(null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        takePhoto(profile);
        Idle.forMillis(200);
        assertNull(((ImageView) profile.findViewById(R.id.imgPhoto)).getDrawable());
    }

    @Test
    public void basicUpgradeOpensUpgradeAndStaysBasic() {
        User user = TestSupport.signIn(TestSupport.newEmail());
        MainActivity main = TestSupport.startMain();
        // A basic user clicks map1; the popup fetched by the tag UpgradePopup must exist, or
        // getView throws.
        main.findViewById(R.id.map1).performClick();
        Idle.forMillis(100);
        assertEquals(OverlayOptions.BASIC, MainApplication.getInstance().getMapTypeIndex()); // Guide refused
        DialogFragment popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("UpgradePopup");
        popup.getView().findViewById(R.id.btnUpgrade).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());

        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        Idle.forMillis(300);
        // After btn_take the user must stay basic both by isPro and by type, and no further
        // activity may start.
        upgrade.findViewById(R.id.btn_take).performClick();
        Idle.forMillis(300);
        assertFalse(user.isPro());
        assertEquals("basic", user.getType());
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }
}
