/*
 * Starts LanguageActivity and polls until the French option is visible and "monthly_premiumId" is
 * stored. It then checks which language options are shown and which product id and course
 * languages were saved.
 */
package com.ixnonor.crafts.fragment.lanugage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jump.rope.training.R;
import standin.server.StandInServer;

/** The language picker lists the languages the server sent for this app (en, de, es, fr), and stores its product ids. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityListTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void listsTheServersLanguagesAndStoresItsProductIds() throws Exception {
        Activity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Polls up to 300 times with 100 ms sleeps, roughly 30 seconds, and idles the main looper
        // each time so queued results reach the views; the loop stops early once both conditions
        // hold.
        for (int i = 0; i < 300 && (activity.findViewById(R.id.french).getVisibility() != View.VISIBLE || !prefs.contains("monthly_premiumId")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        String shown = "";
        // Builds one character per option in this order, "+" if visible and "-" otherwise, so
        // "++++--" means the first four are shown and polish and italian are hidden.
        for (int id : new int[]{R.id.english, R.id.german, R.id.spanish, R.id.french, R.id.polish, R.id.italian}) {
            shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        assertEquals("++++--", shown);
        assertEquals("jumprope_monthly", prefs.getString("monthly_premiumId", ""));
        // courseLangs holds three of the four shown languages, as a JSON array.
        assertEquals("[\"en\",\"de\",\"es\"]", prefs.getString("courseLangs", ""));
    }
}
