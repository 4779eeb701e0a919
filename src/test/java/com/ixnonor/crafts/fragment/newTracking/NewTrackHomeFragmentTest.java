package com.ixnonor.crafts.fragment.newTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import analytics.AppConfig;
import app.home2.PremiumPopupDialog;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewTrackHomeFragmentTest {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** Starts the app's home (this tab is the default) and waits until the app stored these keys. */
    static MainActivity home(SharedPreferences prefs, String... keys) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        await(prefs, keys);
        return a;
    }

    static void await(SharedPreferences prefs, String... keys) throws InterruptedException {
        for (int i = 0; i < 150 && !Arrays.stream(keys).allMatch(prefs::contains); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondVisitShowsStoriesAndSubCategoriesWhichOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        AppConfig.premium = false;
        home(prefs, "ketoHomeStories", "OtherCategories", "shortsCategoryData", "festivalDatas");
        RecyclerView list = home(prefs).findViewById(jump.rope.training.R.id.trackingRecyclerView);
        list.measure(1080, 20000);
        list.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idle();

        tap(list, "Warm-up");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(StoriesActivityNew.class.getName(), i.getComponent().getClassName());
        assertEquals("Warm-up", i.getStringExtra("dietData"));

        tap(list, app.getString(jump.rope.training.R.string.explore) + "  \u2192"); // the first card: HIIT Intervals
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherCategoriesActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("hiit.jumprope.intervals", i.getStringExtra("package_name"));

        // the partner page's categories: locked for an unpaid user once onboarding kept the premium card
        prefs.edit().putBoolean("removePremiumCard", false).apply();
        OtherCategoriesActivity other = Robolectric.buildActivity(OtherCategoriesActivity.class, i).setup().get();
        await(prefs, "hiit.jumprope.intervals_en_cat");
        RecyclerView cats = other.findViewById(jump.rope.training.R.id.subCatDataListRV);
        cats.measure(1080, 20000);
        cats.layout(0, 0, 1080, 20000);
        tap(cats, "Tabata Rope");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PremiumPopupDialog && popup.isShowing());
        tap(popup.getWindow().getDecorView(), app.getString(android.R.string.ok));
        assertEquals(PaywallActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(list, "Go Premium");
        assertEquals(PaywallActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
