/*
 * Keeps a signed-in user's favorite streams in step between the Firebase Realtime Database, under
 * users/<uid>/favorites, and the list held by MainApplication. Loading attaches a standing
 * listener that rebuilds the whole list on every change. Saving pushes a new child and stamps its
 * generated key onto the model. Removing deletes the child named by that key. Loading and saving
 * need both an app user and a Firebase user, while removing checks only the Firebase user.
 */
package com.lorbelia.troutroutes.favorites;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbelia.troutroutes.FeatureModel;
import com.lorbelia.troutroutes.GlobalVariables;
import com.lorbelia.troutroutes.MainApplication;
import com.lorbelia.troutroutes.SavedStreamFeatureModel;

import java.util.ArrayList;

public class FavoriteStreamsManager {
    private static final String TAG = "FavoriteStreamsManager";

    /**
     * Database URL shared by every method, so reads and writes all go to the same instance.
     */
    private static final String DB_URL = GlobalVariables.userContent;

    public static void loadFavoritesFromCloud() {
        FirebaseDatabase database = FirebaseDatabase.getInstance(DB_URL);
        DatabaseReference ref = database.getReference();
        // Read from the database
        if (MainApplication.getMyUser() == null) {
            return;
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String uid = user.getUid();

            // The listener stays attached after the first read. MainApplication therefore gets a
            // freshly built list each time favorites change, including after this class's own
            // saves and removals.
            ref.child("users").child(uid).child("favorites").addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever data at this location is updated.
                    ArrayList<FeatureModel> favorites = new ArrayList<>();
                    // Children arrive in key order, which for push keys follows the order in which
                    // they were created.
                    for (DataSnapshot dataChild : dataSnapshot.getChildren()) {
                        FeatureModel f = new FeatureModel(dataChild);
                        favorites.add(f);
                    }
                    MainApplication.getInstance().refreshFavoriteStreams(favorites);
                }

                // A cancelled read leaves MainApplication's current favorites as they were.
                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                }
            });

        }
    }

    public static void saveFavoriteStream(FeatureModel fm) {
        if (MainApplication.getMyUser() == null) {
            return;
        } else {
            String email = MainApplication.getMyUser().getEmail();
            // A user whose email is null or the string "0" gets neither a cloud write nor a local
            // add.
            if ("0".equals(email) || email == null) {
                return;
            }

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                String uid = user.getUid();
                SavedStreamFeatureModel sf = new SavedStreamFeatureModel(fm.getmGeoBoundMaxX(),
                        fm.getmGeoBoundMaxY(),
                        fm.getmGeoBoundMinX(),
                        fm.getmGeoBoundMinY(),
                        fm.getPrimaryLabel(),
                        fm.getSecondaryLabel(),
                        fm.getKey(),
                        fm.getStreamGID());

                sf.setEmail(email);
                FirebaseDatabase database = FirebaseDatabase.getInstance(DB_URL);

                DatabaseReference ref = database.getReference();
                // push() generates a unique, time-ordered key on the client, so the key is known
                // at once without waiting for the write.
                DatabaseReference childRef = ref.child("users").child(uid).child("favorites").push();
                String key = childRef.getKey();
                // The write is not awaited, and the local list below is updated whether or not it
                // succeeds.
                childRef.setValue(sf.getJsonMap());
                sf.setKey(key);
                // Storing the key on the caller's model is what lets removeFavoriteStream later
                // find this exact child.
                fm.setKey(key);
                MainApplication.getInstance().addFavoriteStream(fm);
            }
        }
    }

    public static void removeFavoriteStream(FeatureModel fm) {

        if (fm.getKey() == null) {
            //this means the favorite isn't saved to the cloud
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String uid = user.getUid();
            FirebaseDatabase database = FirebaseDatabase.getInstance(DB_URL);
            DatabaseReference ref = database.getReference();
            // The cloud delete and the local removal happen together, without waiting for the
            // database to confirm.
            ref.child("users").child(uid).child("favorites").child(fm.getKey()).removeValue();

            MainApplication.getInstance().removeFavoriteStream(fm);
        }
    }
}
