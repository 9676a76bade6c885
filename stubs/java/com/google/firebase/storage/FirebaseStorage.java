/* Stand-in for Firebase Cloud Storage: files kept in memory as bytes by path. */
package com.google.firebase.storage;

import java.util.TreeMap;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final TreeMap<String, byte[]> files = new TreeMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
