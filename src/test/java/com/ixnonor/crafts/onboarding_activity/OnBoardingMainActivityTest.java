/*
 * Robolectric tests for OnBoardingMainActivity, which picks a page from its intent extras, loads
 * it in webView with OnboardingWebClient, and acts on the links the page follows. Before each
 * test, LocalCatalog is reset and preferences record that premium ids were fetched today and the
 * notification prompt was already asked. The static helpers open, idle and route build the
 * activity, advance the main looper 1.1 seconds, and pass a URL to the activity's webClient before
 * popping the next started activity. pageFor only creates the activity, to read which page it
 * loads. Assertions cover started intents and extras, preferences, dialogs, evaluated JavaScript
 * and one notification.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.android.billingclient.api.LocalCatalog;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.camera.GeminiWebActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.purchase.PremiumDialog;

/** The web onboarding and premium pages on Play Billing's stand-in, as the app's cards, links and pages open them. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingMainActivityTest {
    /**
     * For the fromRemyAssistant card, the loaded page starts with this URL followed by a query.
     */
    static final String ASSISTANT = "https://assistant.example/today/bots/ketoOrNot/genesisAI.php";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void setUp() {
        LocalCatalog.reset();
        // The date is formatted in the default locale, so the month abbreviation follows whatever
        // locale the test runs in.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // premium ids already fetched today (no server answer overwrites the store's ids); no permission prompt
        prefs.edit().putString("premiumidJson", "{}").putString("PremiumIdSeed", today).putBoolean("NotifyPermissionAsked", true).apply();
    }

    /**
     * A null key adds no extra. The looper is advanced after setup so delayed work has already run
     * when the activity is returned.
     */
    static OnBoardingMainActivity open(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnBoardingMainActivity.class);
        if (key != null) intent.putExtra(key, value);
        OnBoardingMainActivity a = Robolectric.buildActivity(OnBoardingMainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Advances the main looper clock by 1.1 seconds, running everything posted with a shorter
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static Intent route(OnBoardingMainActivity a, String url) {
        // This uses the String overload of shouldOverrideUrlLoading on the activity's own
        // webClient field, not the client reached through the WebView's shadow.
        a.webClient.shouldOverrideUrlLoading(a.webView, url);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String pageFor(String key, String value) {
        // Only create runs, so the page chosen during creation is read without starting or
        // resuming. The check also confirms that the WebView's client is an OnboardingWebClient.
        ActivityController<OnBoardingMainActivity> c = Robolectric.buildActivity(OnBoardingMainActivity.class,
                new Intent(app, OnBoardingMainActivity.class).putExtra(key, value)).create();
        assertTrue(shadowOf(c.get().webView).getWebViewClient() instanceof OnboardingWebClient);
        return shadowOf(c.get().webView).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchAsksTheLanguageThenShowsTheQuizOrGoesOn() {
        // On a first launch without extras, the activity starts LanguageActivity with
        // fromOnBoarding set and finishes.
        OnBoardingMainActivity a = open(null, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromOnBoarding", false));
        assertTrue(a.isFinishing());

        // A second create loads the weight.html quiz with the onboarding pageType and starts
        // nothing.
        a = Robolectric.buildActivity(OnBoardingMainActivity.class).create().get();  // back from the language step
        assertTrue(shadowOf(a.webView).getLastLoadedUrl(), shadowOf(a.webView).getLastLoadedUrl()
                .startsWith("file:///android_asset/onboarding/weight.html?") && a.onboardingUrl.contains("pageType=onboarding"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once appOpened is set, a link extra is passed on to SplashScreen unchanged, and
        // premiumapp is written as false.
        prefs.edit().putBoolean("appOpened", true).apply();
        open("link", "https://links.example/openurl2/x");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("https://links.example/openurl2/x", next.getStringExtra("link"));
        assertFalse(prefs.getBoolean("premiumapp", true));
    }

    @Test
    public void eachCardOpensItsPageWithTheBridgeClient() {  // also a user who has not passed the language step
        // Each fromCardView value selects a page. The default card loads weight.html at the
        // premium slide6 anchor, and the assistant cards load remote pages with a query. The
        // notification and leo cards load their own assets, while changePrefs and myplan end in
        // their own pageType and anchor.
        assertTrue(pageFor("fromCardView", "fromCardView").matches("file:///android_asset/onboarding/weight.html\\?.*pageType=premium#slide6"));
        assertTrue(pageFor("fromCardView", "fromRemyAssistant").startsWith(ASSISTANT + "?"));
        assertTrue(pageFor("fromCardView", "fromDrawingAIAssistant").startsWith("https://drawing.example/gen/learndrawing/frontend/index.html?"));
        assertTrue(pageFor("fromCardView", "fromOneTimeNotification").startsWith("file:///android_asset/onboarding/newPremium.html?"));
        assertTrue(pageFor("fromCardView", "fromCardNotifyPremium").startsWith("file:///android_asset/onboarding/premium_notification.html?"));
        assertTrue(pageFor("fromCardView", "fromCardLeo").startsWith("file:///android_asset/onboarding/premiumleo.html?"));
        assertTrue(pageFor("changePrefs", "changePrefs").endsWith("pageType=change#change"));
        assertTrue(pageFor("fromCardView", "myplan").endsWith("pageType=plan#plan"));
        // For a value with an openurl2/ prefix, the page is the URL after the prefix, loaded
        // without a query.
        assertEquals("https://web.example/page", pageFor("fromCardView", "http://links.example/openurl2/https://web.example/page"));
    }

    @Test
    public void pricesFromThePlayStoreGoIntoThePage() {
        // Opening the default card stores each price: the subscriptions as display price and
        // micros in the asserted format, the six-month trial as P3D, and lifetime as price and
        // currency. Before the page finishes, the last load is already a javascript: call to
        // setIAPValues.
        OnBoardingMainActivity a = open("fromCardView", "fromCardView");
        assertEquals("$9.99b;b9990000", prefs.getString("monthly", ""));
        assertEquals("$29.99b;b29990000", prefs.getString("6month", ""));
        assertEquals("P3D", prefs.getString("6month_trial", ""));
        assertEquals("$49.99||USD", prefs.getString("lifetime", ""));
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().startsWith("javascript:setIAPValues("));

        // Finishing premiumUrl marks premiumPageShown and sends the trial period. The refresh link
        // then sends the same call again.
        a.webClient.onPageFinished(a.webView, a.premiumUrl);
        idle();
        assertTrue(a.webClient.premiumPageShown);
        assertEquals("setIAPValues('6month_trial','P3D')", shadowOf(a.webView).getLastEvaluatedJavascript());
        route(a, "http://appbridge.example/refresh");
        assertEquals("setIAPValues('6month_trial','P3D')", shadowOf(a.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void bridgeLinksOpenTheirScreens() {
        OnBoardingMainActivity a = open("fromCardView", "fromCardView");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        assertEquals(Intent.ACTION_CHOOSER, route(a, "http://appbridge.example/sharetheapp").getAction());
        assertEquals("privacy", route(a, "http://appbridge.example/privacy").getStringExtra("privacy"));
        assertEquals("termsofuse", route(a, "http://appbridge.example/terms").getStringExtra("termsofuse"));
        assertEquals(SettingsActivity.class.getName(), route(a, "http://appbridge.example/settingsPage").getComponent().getClassName());
        // The path after open-live-camera is percent-encoded JSON, and its ImageName becomes the
        // userElement extra.
        Intent camera = route(a, "https://apps.appbridge.example/open-live-camera/%7B%22ImageName%22%3A%22rope%22%7D");
        assertEquals(GeminiWebActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("rope", camera.getStringExtra("userElement"));
        // An openurl2/ link on the second bridge host opens an article: botArticles is true, and
        // the rest of the path becomes botArticleUrl.
        Intent article = route(a, "http://kitchenbridge.example/openurl2/https://web.example/a");
        assertTrue(article.getBooleanExtra("botArticles", false));
        assertEquals("https://web.example/a", article.getStringExtra("botArticleUrl"));
        Intent voice = route(a, "http://kitchenbridge.example/activateVoiceSearch");
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        java.util.ArrayList<String> said = new java.util.ArrayList<>(Collections.singletonList("how long to skip?"));
        // The recognized phrase comes back as a speech result and is passed to the page's
        // askQuestion. Idling lets that posted call run.
        shadowOf(a).receiveResult(voice, android.app.Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, said));
        idle();
        assertEquals("javascript:askQuestion(\"how long to skip?\")", shadowOf(a.webView).getLastEvaluatedJavascript());
        // The premium link opens PaywallActivityNew on its offer page.
        Intent paywall = route(a, "http://appbridge.example/premium");
        assertEquals(PaywallActivityNew.class.getName(), paywall.getComponent().getClassName());
        assertTrue(paywall.getBooleanExtra("OfferPageOpen", false));

        // premiumpop shows a PremiumDialog and sets cancelPressedPremium.
        route(a, "http://appbridge.example/premiumpop");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertTrue(prefs.getBoolean("cancelPressedPremium", false));

        // changePref goes back to SplashScreen with the decoded JSON in personData, and gender is
        // stored under g.
        Intent restart = route(a, "http://appbridge.example/changePref/%7B%22gender%22%3A%22female%22%2C%22food%22%3A%22veg%22%7D");
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals("{\"gender\":\"female\",\"food\":\"veg\"}", restart.getStringExtra("personData"));
        assertEquals("female", prefs.getString("g", ""));

        // skip sets appOpened, writes premiumapp as false, and starts SplashScreen.
        Intent skip = route(a, "http://appbridge.example/skip");
        assertEquals(SplashScreen.class.getName(), skip.getComponent().getClassName());
        assertTrue(prefs.getBoolean("appOpened", false));
        assertFalse(prefs.getBoolean("premiumapp", true));

        // A new activity is opened, because the previous one has already moved on to SplashScreen.
        // frompremiumBack only finishes it.
        a = open("fromCardView", "fromCardView");
        route(a, "http://appbridge.example/frompremiumBack");
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnTheQuizPremiumPageSkipsOrOffersThePremiumDialog() {
        // With notLangLoaded false, open(null, null) stays on the quiz page used below.
        prefs.edit().putBoolean("notLangLoaded", false).apply();
        OnBoardingMainActivity a = open(null, null);
        // This reports the quiz as finished at its slide6 anchor. Back then loads handleSkip with
        // back and sets appOpened.
        a.webClient.onPageFinished(a.webView, a.onboardingUrl + "#slide6");
        a.onBackPressed();
        idle();
        assertEquals("javascript:handleSkip('back')", shadowOf(a.webView).getLastLoadedUrl());
        assertTrue(prefs.getBoolean("appOpened", false));

        prefs.edit().putBoolean("appOpened", false).putString("languageset", "de").apply();  // a trial offer in another language
        a = open(null, null);
        a.webClient.onPageFinished(a.webView, a.onboardingUrl + "#slide6");
        // At the same step, back now shows PremiumDialog instead of skipping, and the activity
        // stays open.
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        assertFalse(a.isFinishing());
    }

    @Test
    public void leavingTheQuizPremiumPageRemindsOfFreeAccess() {
        prefs.edit().putBoolean("notLangLoaded", false).apply();
        // Notification permission is granted so the activity can post; the notification with id 1
        // is read after pausing.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<OnBoardingMainActivity> c = Robolectric.buildActivity(OnBoardingMainActivity.class).setup();
        c.get().webClient.onPageFinished(c.get().webView, c.get().onboardingUrl + "#slide6");
        // Pausing at slide6 posts notification 1, whose PendingIntent carries enterFreeOnboarding
        // set to true.
        c.pause();
        android.app.Notification n = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(1);
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("enterFreeOnboarding", false));
    }

    @Test
    public void anotherSubscriptionIsWarnedAbout() {
        // With a monthly subscription already recorded, the six-month purchase link shows an alert
        // with the asserted title and sets no six-month flag.
        prefs.edit().putBoolean("monthlySubscribed", true).apply();
        OnBoardingMainActivity a = open("fromCardView", "fromCardView");
        route(a, "http://appbridge.example/premium/%7B%22iap%22%3A%226month%22%7D");
        assertEquals("You already have another subscription", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs.getBoolean("sixMonthSubscribed", false));
    }
}
