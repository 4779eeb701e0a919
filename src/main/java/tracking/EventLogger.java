/*
 * EventLogger is created once per process, on first use, and keeps only the application context,
 * so passing an Activity does not keep that Activity alive. Later getInstance calls ignore their
 * argument and return the first instance.
 */
package tracking;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a named app event without parameters to Firebase Analytics.
 */
public class EventLogger {
    private static EventLogger instance;
    private final Context context;

    private EventLogger(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EventLogger getInstance(Context context) {
        if (instance == null) instance = new EventLogger(context);
        return instance;
    }

    public void logEvent(String name) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
    }
}
