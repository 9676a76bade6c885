/* Stand-in for the Firebase Realtime Database DatabaseError. The in-memory database has no access
   rules, so nothing cancels a read; the class exists for the listeners' onCancelled. */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
