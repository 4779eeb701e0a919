package ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.others.VideoDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's local store, despite its name: the favourite videos, keyed by their upper-cased
 * channel name and kept in the order they were added, and the cached JSON feeds, keyed by name
 * ("main" is the home feed). Both live in their own preferences file, so every instance sees
 * what another one saved.
 */
public class AdManager {
    private static final String FAVORITES = "favorites";
    private final SharedPreferences store;
    private final Gson gson = new Gson();
    private LinkedHashMap<String, VideoDetails> favorites = new LinkedHashMap<>();

    public AdManager(Context context) {
        store = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".store", Context.MODE_PRIVATE);
    }

    /** Loads the saved favourites. */
    public void initialize() {
        LinkedHashMap<String, VideoDetails> saved = gson.fromJson(store.getString(FAVORITES, "{}"),
                new TypeToken<LinkedHashMap<String, VideoDetails>>() {}.getType());
        favorites = saved != null ? saved : new LinkedHashMap<>();
    }

    public boolean contains(String key) {
        return favorites.containsKey(key);
    }

    public void add(String key, VideoDetails video) {
        favorites.put(key, video);
        saveFavorites();
    }

    public void remove(String key, VideoDetails video) {
        favorites.remove(key);
        saveFavorites();
    }

    public ArrayList<VideoDetails> getFavorites() {
        return new ArrayList<>(favorites.values());
    }

    public void saveJson(String json, String key) {
        store.edit().putString("json_" + key, json).apply();
    }

    /** The cached home feed, or "" when none was saved. */
    public String getJson() {
        return store.getString("json_main", "");
    }

    /** Drops the in-memory copy; what was saved stays. */
    public void release() {
        favorites = new LinkedHashMap<>();
    }

    private void saveFavorites() {
        store.edit().putString(FAVORITES, gson.toJson(favorites)).apply();
    }
}
