package com.lorbelia.troutroutes;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.lorbelia.troutroutes.auth.User;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs in stand-in accounts and starts the main screen for the tests. */
public final class TestSupport {
    private static final AtomicInteger sCounter = new AtomicInteger();

    private TestSupport() {}

    public static String newEmail() {
        return "angler" + System.nanoTime() + "-" + sCounter.incrementAndGet() + "@example.com";
    }

    /** Writes a guide entry (no purchase date) for the email: the test's own way of making a Pro user. */
    public static void makePro(String email) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("Email", email);
        FirebaseDatabase.getInstance(GlobalVariables.userProfileDB).getReference()
                .child("ProAccounts").push().setValue(entry);
    }

    /** Creates and signs in an account, then builds the app's User and waits until it has initialised. */
    public static User signIn(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        Idle.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null
                && email.equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getEmail()), 5000);
        FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser();
        boolean[] done = {false};
        User user = new User(fbUser, () -> done[0] = true);
        MainApplication.setMyUser(user);
        if (!Idle.until(() -> done[0], 10000))
            throw new AssertionError("user did not initialise");
        return user;
    }

    /** Starts MainActivity (welcome dialog already seen) and waits until its style has loaded. */
    public static MainActivity startMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TroutRoutes", Context.MODE_PRIVATE)
                .edit().putBoolean("whats_new_seen_72", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        MapboxMap map = map(activity);
        if (!Idle.until(() -> map.getStyle() != null && map.getStyle().isFullyLoaded(), 5000))
            throw new AssertionError("style did not load");
        Idle.forMillis(100);
        return activity;
    }

    public static MapboxMap map(MainActivity activity) {
        MapboxMap[] map = {null};
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        Idle.until(() -> map[0] != null, 5000);
        return map[0];
    }
}
