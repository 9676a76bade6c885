/* Stand-in for the Firebase Realtime Database DatabaseReference: a path in the in-memory tree of
   its FirebaseDatabase. Writes complete at once; listeners hear of them on the main looper. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, 0);
    }

    public DatabaseReference child(String childPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.split(childPath));
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Strings, booleans, numbers, maps and lists; null removes the value. */
    public Task<Void> setValue(Object value) {
        db.write(path, FirebaseDatabase.normalise(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(snapshot());
    }
}
