// Stands in for Firebase Analytics; events go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String ITEM_NAME = "item_name";
    }

    public static final class Event {
        public static final String APP_OPEN = "app_open";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Nothing is validated or uploaded here, unlike the real Firebase call.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
