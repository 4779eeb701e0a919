// Stand-in for Google Analytics' event hit builder (not served here).
package tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * Gathers event hit fields into a map preset with hit type event; build returns a copy.
 */
public final class EventBuilder {
    private final Map<String, String> params = new HashMap<>();

    public EventBuilder() {
        params.put("&t", "event");
    }

    public EventBuilder setContentId(String id) {
        params.put("&ec", id);
        return this;
    }

    public EventBuilder setContentName(String name) {
        params.put("&ea", name);
        return this;
    }

    public EventBuilder setContentType(String type) {
        params.put("&el", type);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
