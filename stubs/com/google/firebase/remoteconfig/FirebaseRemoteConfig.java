// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here; no config server
// can be reached). The console's values are kept in stubs/standin/data/remote-config.json (a flat JSON object,
// key -> value); fetchAndActivate reads that file and activates its values, as the SDK does with the fetched
// template. A key that is not active reads the default the app or a test set with setDefaultsAsync, else the
// SDK's static default (false, 0, "").
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final String[] TRUE = {"1", "true", "t", "yes", "y", "on"};

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) this.defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return Tasks.forResult(null);
    }

    /** Fetches the console's values (the file, found beside the stand-in server's data) and activates them: true when they changed the active ones. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        try {
            JSONObject console = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data",
                    "stubs/standin/data"), "remote-config.json")), StandardCharsets.UTF_8));
            for (Iterator<String> keys = console.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, String.valueOf(console.get(key)));
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        if (fetched.equals(active)) return Tasks.forResult(false);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(true);
    }

    private String value(String key) {
        String v = active.get(key);
        return v != null ? v : defaults.get(key);
    }

    public synchronized String getString(String key) {
        String v = value(key);
        return v != null ? v : DEFAULT_VALUE_FOR_STRING;
    }

    public synchronized boolean getBoolean(String key) {
        String v = value(key);
        if (v == null) return DEFAULT_VALUE_FOR_BOOLEAN;
        for (String t : TRUE) if (t.equalsIgnoreCase(v)) return true;
        return false;
    }

    public synchronized long getLong(String key) {
        String v = value(key);
        if (v == null) return DEFAULT_VALUE_FOR_LONG;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }
}
