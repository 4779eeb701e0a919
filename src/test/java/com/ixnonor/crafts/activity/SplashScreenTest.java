/*
 * Starts SplashScreen under Robolectric, waits for its worker thread, and checks the MainActivity
 * intent it starts, once for a default user and once with premium, language and course entries
 * preset in shared preferences. startSplash joins workerThread before reading the application's
 * started-activity queue, so the intent the worker starts is already there when read.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import jump.rope.training.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        standin.server.StandInServer.start();
    }

    @After
    public void locale() {
        Locale.setDefault(Locale.US);
    }

    private static Intent startSplash(SplashScreen splash) throws InterruptedException {
        // join blocks until the worker ends, so the activity it starts is queued before
        // getNextStartedActivity reads it; that call returns null if nothing was started.
        splash.workerThread.join();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The start command started at SplashScreen shows it, then MainActivity with its bottom navigation.
    @Test
    public void splashThenMainWithBottomNavigation() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textView3).getVisibility());
        // A default user sees the label, but without the PREMIUM text.
        assertNotEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        Intent next = startSplash(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash's own intent is replayed to build MainActivity, so its extras reach
        // MainActivity as on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.bottomNav.getVisibility());
        assertEquals(R.id.newTrackHomeFragment, main.bottomNav.getSelectedItemId());
    }

    // A premium user (the flag the purchase code writes) with a saved language and a course open, arriving from a link.
    @Test
    public void premiumLookLanguageCourseClearedAndLinkPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // apply() updates the in-memory preferences at once, so the splash built next sees them;
        // the dietListJson_ key carries the course id c1 as its suffix.
        prefs.edit().putBoolean("premiumapp", true).putString("languageset", "de")
                .putString("currentCourseId", "c1").putString("dietListJson_c1", "[]").apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                new Intent().putExtra("link", "http://app.example/homePage")).setup().get();
        assertEquals("PREMIUM", ((TextView) splash.findViewById(R.id.textView3)).getText().toString());
        assertEquals(Color.parseColor("#D6B47D"),
                ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals(R.style.Base_Theme_JuneDesignPremium, (int) shadowOf(splash).callGetThemeResId());
        assertEquals("de", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Checked before the worker is joined, so the course entries are removed during setup, not
        // by the worker.
        assertFalse(prefs.contains("currentCourseId"));
        assertFalse(prefs.contains("dietListJson_c1"));
        Intent next = startSplash(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The link extra is copied unchanged onto the MainActivity intent.
        assertEquals("http://app.example/homePage", next.getStringExtra("link"));
    }
}
