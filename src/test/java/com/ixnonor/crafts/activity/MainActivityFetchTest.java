package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** MainActivity's first fetches (coach key, course visibility, notification schedule, languages) store what the server sent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFetchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void firstStartStoresWhatTheServerSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 300 && !(prefs.contains("acdValue") && prefs.contains("courseVisibility")
                && prefs.contains("notificationListData") && prefs.contains("appLanguages")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("standin-rope-coach", prefs.getString("acdValue", ""));
        assertEquals("course.jumprope.beginner", new JSONArray(prefs.getString("courseVisibility", "[]")).getJSONObject(0).getString("package_name"));
        assertEquals("Time to jump", new JSONObject(prefs.getString("notificationListData", "{}")).getJSONArray("notifications")
                .getJSONObject(0).getString("notification_title"));
        assertTrue(prefs.contains("appInstalledDate"));
        assertEquals(4, new JSONObject(prefs.getString("appLanguages", "{}")).getJSONArray("languages").length());
        assertTrue(prefs.getBoolean("multiplelanguages", false));
    }
}
