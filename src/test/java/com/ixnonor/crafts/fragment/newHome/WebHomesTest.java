/*
 * Drives the web-based home pages by passing link URLs to their WebViewClients and reading the
 * launch that follows. The page helper checks that the client claims the link and advances the
 * main looper. It then drops queued launches until it reaches one for SecondMainActivity, so each
 * assertion reads that screen's extras. One test covers MainActivity's newHome and babyLed tabs;
 * the other covers the grouping tab leading to OtherAppsActivity, and the AerobicActivity page.
 */
package com.ixnonor.crafts.fragment.newHome;

import static com.ixnonor.crafts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jump.rope.training.R;
import standin.server.StandInServer;

/** The web home tabs (new home, baby-led), the groupings tab with its app page, and the aerobics page. */
@RunWith(RobolectricTestRunner.class)
public class WebHomesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Returns the first queued SecondMainActivity launch after the link, or null if the queue runs
     * out first.
     */
    private Intent page(WebView web, String link) {
        // A true return means the client handled the link itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null && !i.getComponent().getClassName().equals(SecondMainActivity.class.getName())) ;
        return i;
    }

    @Test
    public void newHomeAndBabyLedPagesOpenTheLinkedCategoryAndPlayer() throws Exception {
        MainActivity a = home(prefs);
        WebView web = open(a, R.id.newHome).findViewById(R.id.newHome_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/newhome.html?"));
        // A videoCategory link gives a videofragment launch with the category as "code".
        Intent i = page(web, "http://links.example/videoCategory/Warm-up");
        assertTrue(i.getBooleanExtra("videofragment", false));
        assertEquals("Warm-up", i.getStringExtra("code"));

        // The baby-led tab uses the same newHome_webView id.
        web = open(a, R.id.babyLed).findViewById(R.id.newHome_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("babyled/index.html"));
        // The %20 in the path arrives decoded, so "category" is "First foods".
        i = page(web, "http://links.example/videoPlayerCategory/First%20foods");
        assertTrue(i.getBooleanExtra("playercategoryfragment", false));
        assertEquals("First foods", i.getStringExtra("category"));
    }

    @Test
    public void groupingsTabOpensTheAppPageAndAerobicsPageKeepsACategory() throws Exception {
        MainActivity a = home(prefs);
        // The grouping tab is opened before the wait and opened again after it, so the list is
        // read once "groupingDatas" exists.
        open(a, R.id.groupingFragment);
        await(prefs, "groupingDatas");
        tap(layout(open(a, R.id.groupingFragment).findViewById(R.id.groupingRecyclerView)), "Aerobics at Home");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherAppsActivity.class.getName(), i.getComponent().getClassName());
        // The app page is built from the intent that the tap started.
        OtherAppsActivity other = Robolectric.buildActivity(OtherAppsActivity.class, i).setup().get();
        // The loaded URL names the grouped app in its appname query parameter.
        assertTrue(shadowOf((WebView) other.findViewById(R.id.newHome_webView)).getLastLoadedUrl().contains("&appname=aerobics.workout.weightloss"));
        // Links inside the app page lead to SecondMainActivity the same way, with Tabata%20Rope
        // decoded to "Tabata Rope".
        assertEquals("Tabata Rope", page(other.findViewById(R.id.newHome_webView), "http://links.example/videoCategory/Tabata%20Rope").getStringExtra("code"));

        AerobicActivity aerobic = Robolectric.buildActivity(AerobicActivity.class).setup().get();
        await(prefs, "randomAerobicCategory");
        // The stored random category must be one of the three names in the pattern.
        assertTrue(prefs.getString("randomAerobicCategory", "").matches("Low Impact Cardio|Step Aerobics|Dance Cardio"));
        assertTrue(shadowOf((WebView) aerobic.findViewById(R.id.newHome_webView)).getLastLoadedUrl().contains("&appname=aerobics.workout.weightloss"));
        assertEquals("Step Aerobics", page(aerobic.findViewById(R.id.newHome_webView), "http://links.example/videoCategory/Step%20Aerobics").getStringExtra("code"));
    }
}
