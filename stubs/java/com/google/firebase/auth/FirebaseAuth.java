/* Stand-in for Firebase Authentication: email/password accounts kept in memory, one signed-in
   user at a time. Results come back as real play-services Tasks, whose listeners run on the
   main looper. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by lower-case email
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.US);
        if (accounts.containsKey(key)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), key, password);
        accounts.put(key, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.trim().toLowerCase(Locale.US));
        if (user == null) {
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }

    /** Moves an account to a new email; false when another account has it. */
    boolean changeEmail(FirebaseUser user, String newEmail) {
        String key = newEmail.trim().toLowerCase(Locale.US);
        FirebaseUser other = accounts.get(key);
        if (other != null && other != user) return false;
        accounts.remove(user.email);
        accounts.put(key, user);
        user.email = key;
        return true;
    }
}
