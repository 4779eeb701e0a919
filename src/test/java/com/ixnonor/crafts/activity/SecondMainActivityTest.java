/*
 * Drives SecondMainActivity under Robolectric by building it from an intent of extras, waiting for
 * its traffic with StandInServer to settle, then checking which navigation destination it lands on
 * and what its pages load or start. The static helpers work together: open builds and settles the
 * activity, link feeds a web-player URL through the visible WebView's client, page and destination
 * read the current screen from the nested NavHost, and next pops the next activity the application
 * started. Because next consumes Robolectric's started-activity queue in order, a link that starts
 * an activity is followed by one next call before the following link.
 */
package com.ixnonor.crafts.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.home2.ExitShortsDialog;
import jump.rope.training.R;
import standin.server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SecondMainActivity's screens as MainActivity, notifications and web links open them. */
@RunWith(RobolectricTestRunner.class)
public class SecondMainActivityTest {
    /**
     * Started once before all tests; settle judges quiet by this server's answered() count, so it
     * must be running before any open.
     */
    @BeforeClass
    public static void server() throws Exception { StandInServer.start(); }

    /**
     * Builds the activity from name/value pairs: open("category", "Speed") puts the string extra
     * category=Speed, while a value of exactly "true" or "false" becomes a boolean extra, so
     * "tag", "false" stores false rather than text. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException at extras[i + 1].
     */
    public static SecondMainActivity open(String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1].matches("true|false")) intent.putExtra(extras[i], Boolean.parseBoolean(extras[i + 1]));
            else intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, resume and visible; settle then lets posted work and server
        // requests finish before the caller inspects the screen.
        SecondMainActivity a = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        settle();
        return a;
    }

    /** Runs the main looper until the stand-in server has been quiet for 0.6 s. */
    public static void settle() throws Exception {
        // quiet counts consecutive rounds in which answered() did not change; seen starts at -1,
        // so the first round never counts as quiet. Three unchanged rounds of 200 ms end the loop,
        // and i caps it at 50 rounds, about 10 s of sleeping, if answers keep arriving.
        for (int i = 0, quiet = 0, seen = -1; quiet < 3 && i < 50; i++) {
            ShadowLooper.idleMainLooper();
            // idleFor advances the looper clock so posts due within 200 ms run; the real sleep
            // gives background threads time to reach the server.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(200);
            quiet = StandInServer.answered() == seen ? quiet + 1 : 0;
            seen = StandInServer.answered();
        }
        // One last idle runs callbacks posted by the final round of answers.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first in child order: returns the first view of the type whose own visibility is
     * VISIBLE, or null if none; a hidden match is skipped but its children are still searched.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Reads the destination id from the nav controller at main_content_fragment2, the value
     * compared with ids such as R.id.videoSlidingFragment.
     */
    public static int destination(SecondMainActivity a) {
        return Navigation.findNavController(a, R.id.main_content_fragment2).getCurrentDestination().getId();
    }

    /** The page's link, as the web player sends it, through the screen's WebViewClient. */
    public static void link(SecondMainActivity a, String path) throws Exception {
        // The screen's WebView is the first visible one in the window; if none is shown,
        // shadowOf(web) fails.
        WebView web = find(a.getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://webapp.example/" + path);
        settle();
    }

    public static androidx.fragment.app.Fragment page(SecondMainActivity a) {
        // The host fragment's child manager holds the NavHost's pages, and its primary navigation
        // fragment is the page now shown, whose arguments and views the tests read.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static Intent next() {
        // Pops the oldest started intent not yet read, or null when there is none, so each call
        // consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void videoListOpensPlayerAndTagList() throws Exception {
        SecondMainActivity a = open("videofragment", "true", "code", "Double Unders", "name", "Double Unders", "tag", "false");
        assertEquals(R.id.videoSlidingFragment, destination(a));
        RecyclerView list = page(a).getView().findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter().getItemCount() > 1);
        View card = list.getChildAt(0);
        ((ViewGroup) card.findViewById(R.id.flexibox)).getChildAt(0).performClick();
        settle();
        assertEquals("advanced", page(a).getArguments().getString("name"));
        // card was captured before the tag click, so this clicks the first card again, which opens
        // the player page whose HTML holds the favourite toggle and whose history URL has a ycode
        // parameter.
        card.performClick();
        settle();
        assertEquals(R.id.webviewSecondMainactivityFragment, destination(a));
        WebView web = find(a.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("toggleVideoFav"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().historyUrl.contains("ycode="));
    }

    @Test
    public void favouritesFromThePlayerAndTheFreeUsersLimit() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("jump.rope.training", 0).edit().putString("monthlyPrice", "4.99").commit();
        SecondMainActivity a = open("playercategoryfragment", "true", "category", "Jumping");
        // Uri.encode percent-escapes the JSON, quotes and braces included, so it travels as one
        // path segment after toggleVideoFav/.
        link(a, "toggleVideoFav/" + Uri.encode("{\"id\":\"v1\",\"title\":\"Double under\",\"high thumbnail\":\"\"}"));
        String favs = a.getSharedPreferences(a.getPackageName(), 0).getString("favslist", "");
        assertTrue(favs, favs.contains("Double under"));
        // A second favourite is refused: it is not stored, a dialog shows, and PremiumBuyFrom
        // records that the prompt came from favourites.
        link(a, "toggleVideoFav/" + Uri.encode("{\"id\":\"v2\",\"title\":\"Criss cross\",\"high thumbnail\":\"\"}"));
        assertFalse(a.getSharedPreferences(a.getPackageName(), 0).getString("favslist", "").contains("Criss cross"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("PremiumBuyFromFav", a.getSharedPreferences(a.getPackageName(), 0).getString("PremiumBuyFrom", ""));
    }

    @Test
    public void playerLinksOpenTheirScreens() throws Exception {
        SecondMainActivity a = open("playerShortsfragment", "true", "category", "Speed");
        // exitShorts only shows ExitShortsDialog and starts no activity, so no next() call follows
        // it.
        link(a, "exitShorts");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitShortsDialog);
        // The category name is taken from the encoded JSON array and forwarded with
        // playercategoryfragment set to true.
        link(a, "categoryFromSearch/" + Uri.encode("[{\"name\":\"Speed\"}]"));
        Intent i = next();
        assertTrue(i.getBooleanExtra("playercategoryfragment", false));
        assertEquals("Speed", i.getStringExtra("category"));
        link(a, "learnVideos/" + Uri.encode("[{\"id\":\"v9\",\"channelname\":\"Coach\",\"title\":\"Basics\",\"medium thumbnail\":\"\"}]"));
        assertEquals("v9", next().getStringExtra("code"));
        link(a, "viewStory/42");
        assertTrue(next().getStringExtra("articlereader").endsWith("id=42"));
        // Everything after openurlexternally/ is the target; only the ACTION_VIEW action of the
        // started intent is checked.
        link(a, "openurlexternally/https://shop.example/rope");
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        link(a, "premium");
        assertNotNull(next());
        link(a, "/category/Skips/x");
        assertEquals(R.id.videoSlidingFragment, destination(a));
    }

    @Test
    public void openUrl2LinkPlaysTheLinkedPage() throws Exception {
        SecondMainActivity a = open("playercategoryfragment", "true", "category", "Jumping");
        // The url argument is checked with startsWith, so the screen may append to the linked
        // address.
        link(a, "/openurl2/https://lessons.example/rope.html");
        assertEquals(R.id.webviewSecondMainactivityFragment, destination(a));
        assertTrue(page(a).getArguments().getString("url").startsWith("https://lessons.example/rope.html"));
    }

    @Test
    public void pageReadsAloudAndMakesShortLink() throws Exception {
        SecondMainActivity a = open("playercategoryfragment", "true", "category", "Jumping");
        link(a, "speakwithcallback/" + Uri.encode("Keep your elbows in"));
        ShadowTextToSpeech tts = shadowOf(a.tts);
        // The shadow engine does not report initialisation by itself, so the test calls onInit
        // with SUCCESS; the text requested before init is then the last one spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Keep your elbows in", tts.getLastSpokenText());
        // Reporting utterance article_speak as done leads to a speechComplete JavaScript call on
        // the page once the looper settles.
        tts.getUtteranceProgressListener().onDone("article_speak");
        settle();
        WebView web = find(a.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("speechComplete"));
        link(a, "generateshortlink/" + Uri.encode("https://recipes.example/category/Jumping"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("shortLinkCreated"));
    }

    @Test
    public void articleReaderSwipesAndReadsAloud() throws Exception {
        SecondMainActivity a = open("articlefragment", "true", "id", "");
        assertEquals(R.id.articleSlidingFragment, destination(a));
        com.ixnonor.crafts.fragment.ArticleSlidingFragment reader = (com.ixnonor.crafts.fragment.ArticleSlidingFragment) page(a);
        // More than two pages are needed for setCurrentItem(2) to reach a real page.
        assertTrue(reader.viewPager.getAdapter().getCount() > 2);
        reader.viewPager.setCurrentItem(2);
        settle();
        assertTrue(a.getSharedPreferences(a.getPackageName(), 0).getBoolean("scrolled", false));
        // The pager's last child view is used; its listen button starts the reader's own engine,
        // reader.tts.
        View pageView = reader.viewPager.getChildAt(reader.viewPager.getChildCount() - 1);
        pageView.findViewById(R.id.listen_button).performClick();
        assertNotNull(shadowOf(reader.tts).getLastSpokenText());
    }

    @Test
    public void readingTheShownArticleToItsEndHidesItsControls() throws Exception {
        SecondMainActivity a = open("articlefragment", "true", "id", "");
        com.ixnonor.crafts.fragment.ArticleSlidingFragment reader = (com.ixnonor.crafts.fragment.ArticleSlidingFragment) page(a);
        View first = reader.viewPager.getChildAt(0); // the shown article; its neighbour is built after it
        first.findViewById(R.id.listen_button).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ttsControlView).getVisibility());
        settle(); // the engine reads every paragraph
        assertEquals(View.GONE, first.findViewById(R.id.ttsControlView).getVisibility());
    }

    @Test
    public void searchAndBabyLedPages() throws Exception {
        // The boolean extra alone picks the search screen, which loads searchUniversal.html.
        SecondMainActivity search = open("searchFragment", "true");
        assertTrue(shadowOf(find(search.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().contains("player/searchUniversal.html"));
        // Stored before the baby-led screen opens, in the preferences file the activity reads, so
        // loadItems can send Toast fingers to the page.
        search.getSharedPreferences(search.getPackageName(), 0).edit().putString("babyLedDetailsList", "[{\"name\":\"Toast fingers\"}]").commit();
        SecondMainActivity a = open("babyLedDetails", "true");
        WebView web = find(a.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/babyled/babyLedDetails.html?"));
        link(a, "loadItems");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Toast fingers"));
        // The segment after openRecipe/ becomes the recipe_code extra of the started activity.
        link(a, "openRecipe/toast-fingers");
        assertEquals("toast-fingers", next().getStringExtra("recipe_code"));
    }
}
