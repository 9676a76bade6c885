/*
 * Signs a user in, or creates an account, with email and password through FirebaseAuth, then moves
 * on to the next screen. The flow runs onCreate, then a button tap to submit, then the Firebase
 * completion callback, then onSignedIn, and finally goToNextActivity once the User reports its
 * initialisation. A shared-preferences flag decides whether the terms screen or the main screen
 * comes next. The activity finishes itself, so Back does not return to sign-in.
 */
package com.lorbelia.troutroutes.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lorbelia.troutroutes.MainActivity;
import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.R;
import com.lorbelia.troutroutes.TermsView;
import com.lorbelia.troutroutes.TosActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Email and password sign-in and sign-up. On success the User is built; once it has initialised,
 * the terms screen opens until they have been accepted, else the main screen.
 */
public class AuthActivity extends AppCompatActivity {

    private static final String TAG = "AuthActivity";

    /**
     * Set once in onCreate; submit uses it for both account creation and sign-in.
     */
    private FirebaseAuth mAuth;
    private EditText mEmail;
    private EditText mPassword;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        mAuth = FirebaseAuth.getInstance();
        mEmail = findViewById(R.id.authEmail);
        mPassword = findViewById(R.id.authPassword);
        mMessage = findViewById(R.id.authMessage);

        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(false);
            }
        });
        findViewById(R.id.btnCreateAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(true);
            }
        });
        findViewById(R.id.txtTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built for its effect on this activity; the object is not kept.
                new TermsView(AuthActivity.this);
            }
        });
    }

    /**
     * newAccount picks the Firebase call. The email is trimmed but the password is not, so an
     * email of only spaces counts as empty while a password's spaces are kept as typed.
     */
    private void submit(final boolean newAccount) {
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            mMessage.setText(R.string.auth_empty_fields);
            return;
        }
        // Clears the previous error before a new attempt, so a stale message never stays beside a
        // later success.
        mMessage.setText("");

        Task<AuthResult> task = newAccount
                ? mAuth.createUserWithEmailAndPassword(email, password)
                : mAuth.signInWithEmailAndPassword(email, password);
        // Runs when Firebase finishes. On failure the exception's own text is shown and nothing
        // else happens; on success the signed-in FirebaseUser and the newAccount flag go on to
        // onSignedIn.
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> result) {
                if (!result.isSuccessful()) {
                    Log.w(TAG, "Authentication failed", result.getException());
                    mMessage.setText(result.getException().getMessage());
                    return;
                }
                onSignedIn(result.getResult().getUser(), newAccount);
            }
        });
    }

    /**
     * The User is set on MainApplication right away: its database callbacks are posted, and its
     * purchase check reads MainApplication.getMyUser().
     */
    private void onSignedIn(FirebaseUser fbUser, boolean newAccount) {
        // Navigation waits for this callback rather than leaving at once, so the next screen finds
        // the User initialised.
        User user = new User(fbUser, new User.UserListener() {
            @Override
            public void onUserInitComplete() {
                goToNextActivity();
            }
        });
        MainApplication.setMyUser(user);

        if (newAccount) {
            // Written before the User's profile read runs, so that read finds them. setBasic
            // also records the last-used date.
            user.setRegDate(new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
            user.setBasic();
        }
    }

    private void goToNextActivity() {
        // The User's callback can arrive after the activity has begun finishing; in that case
        // nothing is opened.
        if (isFinishing()) {
            return;
        }
        // Defaults to false, so with no stored flag the terms screen opens first.
        boolean tosConfirmed = getSharedPreferences("TroutRoutes", MODE_PRIVATE)
                .getBoolean("tos_confirmed", false);
        Intent intent = new Intent(this, tosConfirmed ? MainActivity.class : TosActivity.class);
        startActivity(intent);
        // Removes the sign-in screen from the back stack.
        finish();
    }
}
