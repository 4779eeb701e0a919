// Stand-in for Google Analytics' screen-view hit builder (not served here).
package tracking;

import java.util.HashMap;
import java.util.Map;

public final class ParamBuilder {
    private final Map<String, String> params = new HashMap<>();

    public ParamBuilder() {
        params.put("&t", "screenview");
    }

    public ParamBuilder setDimension(int index, String value) {
        params.put("&cd" + index, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
