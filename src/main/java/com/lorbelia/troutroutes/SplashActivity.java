package com.lorbelia.troutroutes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbelia.troutroutes.auth.AuthActivity;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Kept in a field so the same instance can be removed from the handler when the image is
     * tapped.
     */
    private Runnable delayedGoToAuthActivity = new Runnable() {
        @Override
        public void run() {
            // Back, or a recreation, may have ended this splash before the 3 seconds ran out.
            if (!isFinishing() && !isDestroyed()) {
                goToAuthActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences globalPrefs = getSharedPreferences("TroutRoutes", MODE_PRIVATE);
        // The splash shows only on first launch. The flag is saved before the splash appears, so
        // leaving during it still skips the splash next time.
        boolean didLaunchBefore = globalPrefs.getBoolean("did_launch_before", false);
        if (didLaunchBefore) {
            // This path never sets a content view; goToAuthActivity finishes at once.
            goToAuthActivity();
        } else {
            SharedPreferences.Editor edit = globalPrefs.edit();
            edit.putBoolean("did_launch_before", true);
            edit.apply();

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setContentView(R.layout.activity_splash);

            // automatically advance to auth activity after displaying the splash image for some
            // hardcoded milliseconds
            final Handler handler = new Handler();
            // 3000 ms, so the splash advances after 3 seconds.
            handler.postDelayed(delayedGoToAuthActivity, 3000);

            // go to auth activity when image is tapped
            findViewById(R.id.splash_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAuthActivity();
                    // Removing the pending runnable stops a second AuthActivity from starting when
                    // the 3 seconds run out.
                    handler.removeCallbacks(delayedGoToAuthActivity);
                }
            });
        }

    }

    void goToAuthActivity() {
        // Starts AuthActivity and finishes the splash, so Back does not return to it.
        Intent myIntent = new Intent(SplashActivity.this, AuthActivity.class);
        startActivity(myIntent);
        finish();
    }

}
