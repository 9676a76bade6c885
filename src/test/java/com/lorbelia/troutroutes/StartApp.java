/*
 * Runs the app headless as one test and follows the chain of activities it starts. It points the
 * USGS and geocoding URLs at local servers and optionally creates an account, then builds up to
 * eight activities in turn. For each one it prints the visible texts and saves a PNG of the window
 * and of any dialog still showing. It then lets the app's clock run until a different activity is
 * started. The loop stops when no new activity appears, when an equal intent is started again, or
 * after eight screens.
 */
package com.lorbelia.troutroutes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.lorbelia.troutroutes.stubs.StandInServers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric: `mvn test -Dtest=StartApp`. Boots the manifest's launcher
 * (or -Dstart.activity=com.lorbelia.troutroutes.SplashActivity), with the stand-in servers on
 * loopback; -Dstart.user=email:password signs that account up first. Follows each activity the
 * app starts, printing its visible texts and saving target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers servers = StandInServers.start();
        GlobalVariables.usgsWaterServicesUrl = servers.baseUrl();
        GlobalVariables.mapboxGeocodingUrl = servers.baseUrl();
        Application app = RuntimeEnvironment.getApplication();

        String user = System.getProperty("start.user");
        if (user != null) {
            // Split at the first colon only, so the password may contain colons; a value without
            // any colon throws when account[1] is read.
            String[] account = user.split(":", 2);
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(account[0], account[1]);
            // Sign-up completes asynchronously and this wait is not asserted, so a failed sign-up
            // simply goes on signed out.
            Idle.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null, 5000);
        }
        String name = System.getProperty("start.activity");
        // Without start.activity the manifest's launch intent is used; with it, the named class in
        // this app's package.
        Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);

        for (int n = 1; intent != null && n <= 8; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            // Half a second of idling lets startup work settle before texts and the screen are
            // captured.
            Idle.forMillis(500);
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("START " + n + ": " + cls.getSimpleName() + " " + texts);
            save(activity.getWindow().getDecorView(), new File("target/screens/" + n + "-" + cls.getSimpleName() + ".png"));
            // Only the latest dialog is looked at, and only if it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.clear();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("START " + n + ": " + cls.getSimpleName() + " dialog " + texts);
                save(dialog.getWindow().getDecorView(), new File("target/screens/" + n + "-" + cls.getSimpleName() + "-dialog.png"));
            }

            // Each round advances the main looper 50 ms and sleeps 10 ms of real time, so 200
            // rounds give 10 s of app time. It stops early at an intent that differs from the
            // current one under filterEquals, which ignores extras.
            Intent[] next = new Intent[1];
            // Lets up to 10 s of the app's clock pass (the splash advances after 3 s).
            for (int i = 0; i < 200 && (next[0] == null || next[0].filterEquals(intent)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                next[0] = nextStarted(app, activity);
            }
            // A missing intent or a repeat of the current one ends the outer loop.
            intent = next[0] == null || next[0].filterEquals(intent) ? null : next[0];
        }
    }

    private static Intent nextStarted(Application app, Activity activity) {
        // Checks the activity first, then the application, so a start made through either context
        // is found; an intent without a component is treated as none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null)
            intent = shadowOf(app).getNextStartedActivity();
        return intent != null && intent.getComponent() != null ? intent : null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and their children are skipped, and empty texts are not added.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void save(View root, File file) throws Exception {
        // createBitmap would throw on a zero width or height, so an unlaid-out view saves nothing.
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens the first time a screen is saved.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
