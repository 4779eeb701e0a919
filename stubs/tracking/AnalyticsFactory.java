// Stand-in for Google Analytics' factory (GoogleAnalytics, not served here).
package tracking;

import android.content.Context;

public final class AnalyticsFactory {
    private static AnalyticsFactory instance;

    public static synchronized AnalyticsFactory getInstance(Context context) {
        if (instance == null) instance = new AnalyticsFactory();
        return instance;
    }

    /**
     * Unlike Google Analytics, no configuration is read from this resource.
     */
    public AnalyticsTracker newTracker(int configResId) {
        return new AnalyticsTracker(configResId);
    }
}
