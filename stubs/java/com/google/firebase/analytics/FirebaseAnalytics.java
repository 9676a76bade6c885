/* Stand-in for Firebase Analytics: keeps the user properties it is given and sends nothing. */
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
