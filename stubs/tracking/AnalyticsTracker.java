// Stand-in for Google Analytics' Tracker (not served here): it keeps the hits it gets, in memory.
package tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnalyticsTracker {
    public final int configResId;
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String page;
    private String screenName;

    AnalyticsTracker(int configResId) {
        this.configResId = configResId;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        hit.put("&dp", page);
        hit.put("&cd", screenName);
        hits.add(hit);
    }
}
