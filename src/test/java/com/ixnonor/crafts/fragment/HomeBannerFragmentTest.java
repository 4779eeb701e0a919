/*
 * Robolectric tests for the banner home picked from the drawer on a sw600dp configuration, the
 * search screen opened after it, and the assistant tab of NewAIActivity. The first two tests start
 * from home(prefs), open R.id.homeBannerFragment through drawer, and wait for the "randomCategory"
 * preference before any assertion reads the ad manager, the favourites or selectedLanguages. Row
 * clicks are checked through the next launch recorded by Robolectric's shadow application, which
 * must be a SecondMainActivity intent with the videofragment flag set. The app and prefs fields
 * are instance fields, and JUnit builds a fresh test instance for each test.
 */
package com.ixnonor.crafts.fragment;

import static com.ixnonor.crafts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.others.VideoDetails;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import analytics.WebViewHandler;
import jump.rope.training.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeBannerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file named after the package, in private mode 0; the tests seed and read the
     * app's stored values here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class; JUnit requires @BeforeClass methods to be
        // static.
        StandInServer.start();
    }

    // The banner home is a destination of the home's graph, picked from the drawer (tablets).
    @Test
    @Config(qualifiers = "sw600dp")
    public void bannersShowAndOpenTheirCategoryAndStoredFavouritesAreMerged() throws Exception {
        MainActivity a = home(prefs);
        VideoDetails fav = new VideoDetails();
        fav.setVideoId("v9");
        fav.setChannelName("Basic bounce");
        ArrayList<VideoDetails> favs = new ArrayList<>();
        favs.add(fav);
        // The favourite with id v9 is saved before the drawer opens, so the later check on
        // "favslist" shows the stored favourite is still there after the banner home has run.
        new WebViewHandler(a, a, "", new WebView(a), null, true, null).saveFavourites(favs); // as the player stores them

        View page = drawer(a, R.id.homeBannerFragment);
        // Every assertion below runs only after this key exists.
        await(prefs, "randomCategory");
        assertTrue(a.analytics.adManager.contains("BASIC BOUNCE"));
        assertTrue(prefs.getString("favslist", "").contains("v9"));
        assertTrue(a.selectedLanguages.contains("Fat Burn"));

        RecyclerView banners = layout(page.findViewById(R.id.recyclerView));
        // findViewHolderForAdapterPosition returns null when position 0 has no bound holder, which
        // would throw here, so the list is passed through layout() first.
        banners.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Advancing the paused main looper by 100 ms runs work the click queued, including delayed
        // work due within that time, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextStartedActivity removes and returns the oldest recorded launch, or null when none
        // is queued.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("videofragment", false));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void searchAfterTheBannerHomeFindsItsCategories() throws Exception {
        MainActivity a = home(prefs);
        drawer(a, R.id.homeBannerFragment);
        await(prefs, "randomCategory");
        // Search is opened only after "randomCategory" is stored.
        View search = open(a, R.id.searchFragment2);
        EditText box = search.findViewById(R.id.search_box);
        RecyclerView rows = search.findViewById(R.id.recyclerView);
        box.setText("fat");
        // Typing "fat" narrows the rows to exactly one, the "Fat Burn" row tapped next.
        assertEquals(1, rows.getAdapter().getItemCount());
        tap(layout(rows), "Fat Burn");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("videofragment", false));
        // The category name travels as the "code" extra of the videofragment launch.
        assertEquals("Fat Burn", i.getStringExtra("code"));

        box.setText("");
        // Clearing the box brings back the full list, one row per entry of selectedLanguages.
        assertEquals(a.selectedLanguages.size(), rows.getAdapter().getItemCount());
        assertNotNull(find(layout(rows), "Double Unders"));
    }

    @Test
    public void assistantTabOpensTheConfiguredAssistantPage() {
        // The assistant page's address is read from "urlSOTAAssistant", so it must be stored
        // before the activity is built.
        prefs.edit().putString("urlSOTAAssistant", "https://web.example/assistant/index.html").apply(); // from the app's config feed
        NewAIActivity ai = Robolectric.buildActivity(NewAIActivity.class,
                new Intent().putExtra("openTo", "NewAssistant").putExtra("assistantMessage", "hi")).setup().get();
        WebView page = (WebView) ai.getSupportFragmentManager().findFragmentById(R.id.ai_fragment_container).getView();
        // The extras openTo and assistantMessage are appended as query parameters in that order
        // after "?".
        assertEquals("https://web.example/assistant/index.html?openTo=NewAssistant&assistantMessage=hi", shadowOf(page).getLastLoadedUrl());
    }
}
