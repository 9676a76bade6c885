/*
 * Robolectric tests for the entry screen, the splash, sign up and sign in, and the terms screen.
 * Each test builds activities directly, clicks their buttons and reads the next started activity
 * through next, which checks the activity's shadow and then the application's. The @Before method
 * signs out of Firebase and clears MainApplication's user so a test does not begin signed in by an
 * earlier one. New accounts come from TestSupport.newEmail so sign-ups do not clash.
 */
package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbelia.troutroutes.auth.AuthActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 4: the entry screen, the first-launch splash, sign up / sign in and the terms. */
@RunWith(RobolectricTestRunner.class)
public class EntryAndAuthTest {
    /**
     * Compared with the class name of each started intent's component.
     */
    private static final String AUTH = AuthActivity.class.getName();

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        MainApplication.setMyUser(null);
    }

    /** The class name of the next activity started from the activity or the app, or null. */
    private static String next(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so a later call yields the next
        // start or null; splashTapAdvancesOnce relies on this.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static AuthActivity submit(String email, String password, int button) {
        // setup runs the activity through create, start and resume before the fields are filled;
        // callers wait for the result themselves.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.authEmail)).setText(email);
        ((EditText) auth.findViewById(R.id.authPassword)).setText(password);
        auth.findViewById(button).performClick();
        return auth;
    }

    @Test
    public void signedOutSignUpOpensAuth() {
        VeryFirstActivity entry = Robolectric.buildActivity(VeryFirstActivity.class).setup().get();
        entry.findViewById(R.id.btnSignup).performClick();
        assertEquals(AUTH, next(entry));
    }

    @Test
    public void splashAdvancesAfterThreeSecondsOnlyOnFirstLaunch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts at 2900 ms but the auth screen has started by 3100 ms, bracketing the
        // three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AUTH, next(splash));
        assertTrue(splash.isFinishing());

        // On the second launch the splash image is absent and auth starts at once, so the first
        // launch is remembered between the two builds.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(again.findViewById(R.id.splash_image));
        assertEquals(AUTH, next(again));
    }

    @Test
    public void splashTapAdvancesOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_image).performClick();
        assertEquals(AUTH, next(splash));
        // Idling past the delay starts nothing more, so the tap and the timer do not both advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(next(splash));
    }

    @Test
    public void newAccountOpensTermsThenMain() {
        String email = TestSupport.newEmail();
        AuthActivity auth = submit(email, "secret1", R.id.btnCreateAccount);
        // The one-element array lets the lambda keep the intent it found.
        String[] started = {null};
        Idle.until(() -> (started[0] = next(auth)) != null, 5000);
        assertEquals(TosActivity.class.getName(), started[0]);
        assertEquals(email, MainApplication.getMyUser().getEmail());
        assertEquals("basic", MainApplication.getMyUser().getType());
        // Sign-up must also write a creation date under users/UID in the profile database.
        assertNotNull(FirebaseDatabase.getInstance(GlobalVariables.userProfileDB).getReference().child("users")
                .child(MainApplication.getMyUser().getUID()).child("user_dateaccountcreated").get().getResult().getValue());

        TosActivity tos = Robolectric.buildActivity(TosActivity.class).setup().get();
        tos.findViewById(R.id.agree_button).performClick();
        assertEquals(MainActivity.class.getName(), next(tos));
        // Agreeing stores tos_confirmed in the TroutRoutes preferences.
        assertTrue(tos.getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE).getBoolean("tos_confirmed", false));
    }

    @Test
    public void emptyPasswordStaysWithMessage() {
        AuthActivity auth = submit(TestSupport.newEmail(), "", R.id.btnSignIn);
        Idle.forMillis(200);
        assertFalse(((TextView) auth.findViewById(R.id.authMessage)).getText().toString().isEmpty());
        assertNull(next(auth));
    }

    @Test
    public void wrongPasswordStaysWithMessage() {
        String email = TestSupport.newEmail();
        // Creating and then signing out leaves an existing account whose password differs from the
        // one submitted.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        AuthActivity auth = submit(email, "wrong-one", R.id.btnSignIn);
        TextView message = auth.findViewById(R.id.authMessage);
        // Waits up to 2000 ms for the error message to appear.
        assertTrue(Idle.until(() -> message.getText().length() > 0, 2000));
        assertNull(next(auth));
        // A failed sign-in must leave no current Firebase user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signedInUserReachesMain() {
        String email = TestSupport.newEmail();
        // Creating the account leaves it signed in, so the entry screen should forward straight to
        // MainActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        VeryFirstActivity entry = Robolectric.buildActivity(VeryFirstActivity.class).setup().get();
        String[] started = {null};
        Idle.until(() -> (started[0] = next(entry)) != null, 5000);
        assertEquals(MainActivity.class.getName(), started[0]);
        assertEquals(email, MainApplication.getMyUser().getEmail());
    }
}
