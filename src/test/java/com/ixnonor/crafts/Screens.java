package com.ixnonor.crafts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixnonor.crafts.activity.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jump.rope.training.R;

/** Shared steps of the screen job tests: start the app, wait for the stand-in server's answers, find and tap by text. */
public final class Screens {
    /** Starts the app's home as the launcher does and waits until the app stored these keys. */
    public static MainActivity home(SharedPreferences prefs, String... keys) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        await(prefs, keys);
        return a;
    }

    /** Navigates the home's graph and returns the shown destination's view. */
    public static View open(MainActivity a, int destination) {
        a.navigator.navigate(destination);
        return shown(a);
    }

    /** Picks the item in the drawer a tablet shows (sw600dp), as its user does, and returns the shown destination's view. */
    public static View drawer(MainActivity a, int item) {
        ViewGroup drawers = a.findViewById(R.id.drawer_layout); // a closed drawer is INVISIBLE, the unused ones GONE
        for (int i = 0; i < drawers.getChildCount(); i++) {
            View v = drawers.getChildAt(i);
            if (v instanceof NavigationView && v.getVisibility() != View.GONE) ((NavigationView) v).getMenu().performIdentifierAction(item, 0);
        }
        return shown(a);
    }

    /** The view of the home graph's shown destination, once the main looper is idle. */
    public static View shown(MainActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof NavHostFragment) return f.getChildFragmentManager().getPrimaryNavigationFragment().getView();
        }
        return null;
    }

    /** Waits (at most 15 s) until these keys are stored. */
    public static void await(SharedPreferences prefs, String... keys) throws InterruptedException {
        for (int i = 0; i < 150 && !Arrays.stream(keys).allMatch(prefs::contains); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 30 s: the stand-in server answers on other threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** A page link as the WebView hands it to the screen's WebViewClient. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** A page's camera/microphone request as the WebView hands it over; each answer is added to answers. */
    public static PermissionRequest permissionRequest(String origin, List<String> answers, String... resources) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return resources; }
            public void grant(String[] r) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        };
    }

    /** Puts the device online with internet, as a phone would be (Robolectric starts without it). */
    public static void online() {
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Lays a list out tall enough to bind all its rows. */
    public static <T extends View> T layout(T v) {
        v.measure(1080, 20000);
        v.layout(0, 0, 1080, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    public static View find(View v, String text) {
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
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
