package com.ixnonor.crafts.fragment;

import static com.ixnonor.crafts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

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

import java.time.Duration;
import java.util.ArrayList;

import analytics.WebViewHandler;
import jump.rope.training.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeBannerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    // Nothing in the tree hosts this fragment: it is placed in the home activity it casts its host to.
    @Test
    public void bannersShowAndOpenTheirCategoryAndStoredFavouritesAreMerged() throws Exception {
        MainActivity a = home(prefs);
        VideoDetails fav = new VideoDetails();
        fav.setVideoId("v9");
        fav.setChannelName("Basic bounce");
        ArrayList<VideoDetails> favs = new ArrayList<>();
        favs.add(fav);
        new WebViewHandler(a, a, "", new WebView(a), null, true, null).saveFavourites(favs); // as the player stores them

        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeBannerFragment()).commitNow();
        await(prefs, "randomCategory");
        assertTrue(a.analytics.adManager.contains("BASIC BOUNCE"));
        assertTrue(prefs.getString("favslist", "").contains("v9"));
        assertTrue(a.selectedLanguages.contains("Fat Burn"));

        RecyclerView banners = layout(a.findViewById(R.id.recyclerView));
        banners.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("videofragment", false));
    }

    @Test
    public void assistantTabOpensTheConfiguredAssistantPage() {
        prefs.edit().putString("urlSOTAAssistant", "https://web.example/assistant/index.html").apply(); // from the app's config feed
        NewAIActivity ai = Robolectric.buildActivity(NewAIActivity.class,
                new Intent().putExtra("openTo", "NewAssistant").putExtra("assistantMessage", "hi")).setup().get();
        WebView page = (WebView) ai.getSupportFragmentManager().findFragmentById(R.id.ai_fragment_container).getView();
        assertEquals("https://web.example/assistant/index.html?openTo=NewAssistant&assistantMessage=hi", shadowOf(page).getLastLoadedUrl());
    }
}
