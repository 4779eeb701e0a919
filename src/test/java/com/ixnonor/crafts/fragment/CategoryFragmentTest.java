/*
 * Covers the home activity's tile screen at tablet width, set by the sw600dp qualifier. Home tiles
 * come from the JSON in the bannerId string resource and are reached through the drawer. A
 * category's step tiles come from the server when the fragment is navigated to with code and name
 * arguments. Tile taps and deep links start their item asynchronously, so tests idle the main
 * looper for 100 ms before reading the started intent. settle() from SecondMainActivityTest is
 * called after navigating to a server-backed category. The activity's deepLink field is cleared
 * once it has been used.
 */
package com.ixnonor.crafts.fragment;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jump.rope.training.R;
import standin.server.StandInServer;

import static com.ixnonor.crafts.Screens.*;
import static com.ixnonor.crafts.activity.SecondMainActivityTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tile screen in the home activity: home tiles from the bundled bannerId JSON (drawer), a category's step tiles from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class CategoryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @BeforeClass
    public static void server() throws Exception { StandInServer.start(); }

    @Test
    public void drawerOpensTheHomeTilesAndATileOpensItsItem() throws Exception {
        MainActivity a = home(prefs);
        RecyclerView list = layout(drawer(a, R.id.categoryFragment).findViewById(R.id.recyclerView));
        // The expected count is read from the same resource the screen uses, so editing the tile
        // JSON does not break the test.
        int banners = new JSONObject(a.getString(R.string.bannerId)).getJSONArray("tiles").length();
        assertEquals(banners, list.getAdapter().getItemCount());
        tap(list, "10 min"); // a tile shows its time
        // Idling for 100 ms lets the delayed or posted start of the tile's item run before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("double_unders", i.getStringExtra("code"));
    }

    @Test
    public void deepLinkOpensTheMatchingTilesItem() throws Exception {
        MainActivity a = home(prefs);
        // Set before the drawer shows the tile screen, so the screen finds the matching tile on
        // load and starts it without a tap.
        a.deepLink = "alternate_foot";
        drawer(a, R.id.categoryFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("videofragment", false));
        assertEquals("alternate_foot", i.getStringExtra("code"));
        assertEquals("Alternate Foot Step", i.getStringExtra("name"));
        assertEquals("", a.deepLink); // opened once
    }

    @Test
    public void categoryStepsFromServerAndStepTextDialog() throws Exception {
        MainActivity a = home(prefs);
        Bundle args = new Bundle();
        args.putString("code", "basic-bounce");
        args.putString("name", "Basic bounce");
        a.navigator.navigate(R.id.categoryFragment, args);
        settle();
        RecyclerView list = layout(shown(a).findViewById(R.id.recyclerView));
        // Four items for basic-bounce as the server returns them; the count depends on the
        // server's data.
        assertEquals(4, list.getAdapter().getItemCount());
        // Tapping the text of the second row opens a dialog whose message is that step's text.
        list.getChildAt(1).findViewById(R.id.authorText).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Hold the handles"));
    }

    @Test
    public void categoryWithoutStepsDoesNotLeaveTheLoaderUp() throws Exception {
        MainActivity a = home(prefs);
        Bundle args = new Bundle();
        args.putString("code", "Speed"); // the server has videos for it but no step tiles
        args.putString("name", "Speed");
        a.navigator.navigate(R.id.categoryFragment, args);
        settle();
        // With no step tiles, the progress view must still be hidden once loading ends.
        assertEquals(View.GONE, shown(a).findViewById(R.id.progressView).getVisibility());
    }
}
