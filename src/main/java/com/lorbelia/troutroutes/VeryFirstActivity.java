/*
 * Routes app launch by sign-in state. With no signed-in Firebase user it shows the splash layout,
 * whose signup button opens AuthActivity. With a signed-in user it builds a User, stores it on
 * MainApplication, and starts MainActivity only once that User reports its initialisation
 * complete.
 */
package com.lorbelia.troutroutes;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lorbelia.troutroutes.auth.AuthActivity;
import com.lorbelia.troutroutes.auth.User;

public class VeryFirstActivity extends AppCompatActivity{

    private FirebaseAuth mAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend outside the screen bounds. It is set here
        // and again before the splash layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // So, we get the auth
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }
    @Override
    public void onStart() {
        super.onStart();


    }
    void goToAuthActivity() {
        Intent startIntent = new Intent(this, AuthActivity.class);
        startActivity(startIntent);
    }
    private void updateUI(FirebaseUser fbUser) {
        // Signed out: the splash stays on screen and the activity waits for the signup button.
        if(fbUser == null) {
            // They arent logged in
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setContentView(R.layout.activity_splash);

            findViewById(R.id.btnSignup).setOnClickListener(v -> {
                goToAuthActivity();
            });
            return;
        }
        // If they are logged in
        MainApplication.setMyUser(new User(fbUser, new User.UserListener() {
            @Override
            public void onUserInitComplete() {
                // Start the next activity
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        }));
    }
}
