/*
 * Robolectric tests of MainActivity's start-up work. They cover which tabs the bottom bar or
 * drawer keeps, where links and notification extras lead, paywalls, Play Billing purchases, update
 * checks, dialogs, notification channels, scheduled work and the daily server fetches.
 * StandInServer starts once for the class. fresh() resets the static ad, premium and catalog state
 * before each test, so one test's flags do not reach the next. Tests seed prefs, start the
 * activity through launch(), which lets the server's answers arrive, then read started intents,
 * shown dialogs and stored prefs.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.LocalCatalog;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixnonor.crafts.Screens;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityIntro;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import analytics.AppConfig;
import app.streak.RewardAchieveDialog;
import jump.rope.training.R;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void fresh() {
        app = RuntimeEnvironment.getApplication();
        // The tests seed and read the prefs file named after the package, opened with mode 0
        // (MODE_PRIVATE).
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // These are static fields, so they are set back by hand before every test.
        AppConfig.premium = false;
        MainActivity.adsEnabled = true;
        MainActivity.adsDisabled = false;
        // LocalCatalog is reset before each test; the billing tests then add only the products and
        // purchases they need.
        LocalCatalog.reset();
    }

    /** Starts MainActivity as a notification or link would and lets the stand-in server's answers arrive. */
    private MainActivity launch(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume before settle() waits for
        // the network.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() throws InterruptedException {
        // Each round advances the main looper 200 ms, sleeps 150 ms, then compares
        // StandInServer.answered() with the previous round. The loop stops after three rounds in a
        // row with no new answer, or after 40 rounds. Because seen starts at -1, the first round
        // never counts as quiet: with the count steady at 5, rounds 2, 3 and 4 are quiet and the
        // loop ends after four rounds.
        for (int i = 0, quiet = 0, seen = -1; quiet < 3 && i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(150);
            // quiet is worked out against the previous count before seen takes the new one.
            quiet = StandInServer.answered() == seen ? quiet + 1 : 0;
            seen = StandInServer.answered();
        }
        // Runs whatever is still due on the main looper after the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (at most 30 s: the machine is shared) until the app stored these keys from the server's answers. */
    private void await(String... keys) throws InterruptedException {
        // Runs at most 150 rounds of 100 ms looper time plus a 100 ms sleep. On timeout it returns
        // without failing, leaving the check to the caller's assertions; unlike settle() it does
        // no final idle.
        for (int i = 0; i < 150 && !Arrays.stream(keys).allMatch(prefs::contains); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static Intent link(String link) {
        // The "link" extra is how these tests hand MainActivity a notification or push link.
        return new Intent().putExtra("link", link);
    }

    /** The next started activity of that class (earlier ones, e.g. an upsell, are passed over). */
    private Intent started(Class<?> cls) {
        // getNextStartedActivity removes each intent it returns, so passed-over intents are gone
        // and later calls see only newer starts. Null means none was found, and callers that
        // dereference it fail with a NullPointerException.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static AlertDialog alert(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", so a dialog without a title is
            // skipped instead of throwing.
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void homeShellKeepsTheTabsTheRulesAllowAndEachOpensItsDestination() throws Exception {
        // apply() writes to disk later, but the values are visible at once to readers of the same
        // prefs.
        prefs.edit().putBoolean("showNewAndHot", true).putString("courseLangs", "en,de").apply();
        MainActivity a = launch(new Intent());
        Menu menu = a.bottomNav.getMenu();
        // jump.rope.training is on the list without search/articles; no grouping data was stored
        assertNull(menu.findItem(R.id.articleRead));
        assertNull(menu.findItem(R.id.searchFragment2));
        assertNull(menu.findItem(R.id.groupingFragment));
        assertNotNull(menu.findItem(R.id.communityFragment));
        // After each selection the main looper is idled, so the navigation has happened before the
        // destination is read.
        for (int id : new int[]{R.id.dietListFragment, R.id.communityFragment, R.id.settingsFragment2, R.id.newTrackHomeFragment}) {
            a.bottomNav.setSelectedItemId(id);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(id, a.navigator.getCurrentDestination().getId());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGetTheDrawerInsteadOfTheBottomBar() throws Exception {
        MainActivity a = launch(new Intent());
        NavigationView drawer = MainActivity.getNavigationView(a);
        assertEquals(View.GONE, a.bottomNav.getVisibility());
        // performIdentifierAction picks the menu item as a tap would; flag 0 asks for no extra
        // behaviour.
        drawer.getMenu().performIdentifierAction(R.id.settingsFragment2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.settingsFragment2, a.navigator.getCurrentDestination().getId());
    }

    @Test
    public void withoutHotAndNewOrCourseLanguageThoseTabsAreRemoved() throws Exception {
        prefs.edit().putBoolean("purchased", true).apply(); // a buyer always gets the package's own bar
        Menu menu = launch(new Intent()).bottomNav.getMenu();
        // No showNewAndHot or courseLangs was stored here, so the community and courses tabs must
        // be absent.
        assertNull(menu.findItem(R.id.communityFragment));
        assertNull(menu.findItem(R.id.dietListFragment));
        assertNotNull(menu.findItem(R.id.settingsFragment2));
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        launch(link("http://app.example/articles"));
        Intent i = started(SecondMainActivity.class);
        assertTrue(i.getBooleanExtra("articlefragment", false));
        // The bare articles link carries an empty id.
        assertEquals("", i.getStringExtra("id"));

        launch(link("http://app.example/article/a42"));
        assertEquals("a42", started(SecondMainActivity.class).getStringExtra("id"));

        launch(link("http://app.example/hotAndNew"));
        // Each launch's started intent is taken before the next launch, so the intents of
        // different links do not mix.
        assertNotNull(started(CommunityActivity.class));

        launch(link("http://deeplink.example/tags/jump%20rope"));
        i = started(SecondMainActivity.class);
        assertTrue(i.getBooleanExtra("videofragment", false));
        // The path's "%20" arrives decoded as a space.
        assertEquals("jump rope", i.getStringExtra("code"));
        assertTrue(i.getBooleanExtra("tag", false));

        launch(new Intent().putExtra("openNewAssistant", true)); // the assistant reminder's tap
        assertEquals("NewAssistant", started(NewAIActivity.class).getStringExtra("openTo"));

        launch(link("http://deeplink.example/video/v1"));
        i = started(SecondMainActivity.class);
        assertTrue(i.getBooleanExtra("playerfragment", false));
        assertEquals("v1", i.getStringExtra("code"));
    }

    // showAds is on: the ads start after 3 s, the interstitial never fills, so the category opens without an ad.
    @Test
    public void categoryLinkOpensTheCategoryWhenNoAdLoads() throws Exception {
        prefs.edit().putBoolean("showAds", true).apply();
        launch(link("http://deeplink.example/category/Warm-up"));
        // Moves the looper 4 s ahead, past the 3 s ad start, then settles so the category opens
        // after the ad gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
        Intent i = started(SecondMainActivity.class);
        assertTrue(i.getBooleanExtra("videofragment", false));
        assertEquals("Warm-up", i.getStringExtra("code"));
        // The default true means the assert passes only if tag was stored as false.
        assertFalse(i.getBooleanExtra("tag", true));
    }

    @Test
    public void linksOpenTheirTabs() throws Exception {
        prefs.edit().putString("courseLangs", "en").apply();
        // courseLangs is stored for these launches; each builds a new MainActivity and reads its
        // current destination.
        assertEquals(R.id.dietListFragment, launch(link("http://app.example/courses/beginner")).navigator.getCurrentDestination().getId());
        assertEquals(R.id.articleRead, launch(link("http://app.example/PageArticle")).navigator.getCurrentDestination().getId());
        assertEquals(R.id.newTrackHomeFragment, launch(link("http://app.example/homePage")).navigator.getCurrentDestination().getId());
        // The fromCourseSelect extra also lands on the courses tab.
        assertEquals(R.id.dietListFragment, launch(new Intent().putExtra("fromCourseSelect", true)).navigator.getCurrentDestination().getId());
    }

    @Test
    public void appLinksAndPremiumLinks() throws Exception {
        // App links arrive as an ACTION_VIEW intent whose data is the URI, not as the "link"
        // extra.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://applinks.example/privacyPage")));
        assertEquals("privacy", started(PrivacyAndTerms.class).getStringExtra("privacy"));

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://applinks.example/promoOneTime")));
        assertTrue(started(MainActivity.class).getBooleanExtra("fromPromoOneTime", false));

        MainActivity a = launch(new Intent());
        // handleDeepLink is called directly on the running activity with the app's own scheme and
        // an empty second argument.
        a.handleDeepLink("nailartrstream://app/buypremium", "", a);
        assertNotNull(started(PaywallActivityNew.class));
        // The buy-premium path records its source under PremiumBuyFrom.
        assertEquals("BuyPremiumIntentMainActivity", prefs.getString("PremiumBuyFrom", ""));
    }

    // Referral, openurl and openurl2 links reopen home on the in-app web page of their url.
    @Test
    public void webPageLinksOpenTheirPageInTheApp() throws Exception {
        Screens.online();
        MainActivity a = launch(new Intent());
        for (String kind : new String[]{"referralurl", "openurl", "openurl2"}) {
            // Referral links use their own host; openurl and openurl2 use the app's scheme.
            String host = kind.equals("referralurl") ? "http://thecookbk.com/" : "nailartrstream://app/";
            // The target URL is appended raw after the kind segment.
            a.handleDeepLink(host + kind + "/https://cookbook.example/" + kind + ".html", "", a);
            // The link restarts MainActivity; launching that intent builds the second instance,
            // which shows the page.
            MainActivity page = launch(started(MainActivity.class));
            assertEquals(R.id.webviewMainactivityFragment, page.navigator.getCurrentDestination().getId());
            // The loaded URL carries an added query, so only the part up to "?" is compared.
            assertTrue(shadowOf((WebView) page.findViewById(R.id.webView_main)).getLastLoadedUrl().startsWith("https://cookbook.example/" + kind + ".html?"));
        }
    }

    // A push message's openurl2 link opens its url on the in-app web page.
    @Test
    public void pushOpenUrl2LinkOpensItsPageInTheApp() throws Exception {
        Screens.online();
        launch(link("http://openurl.example/openurl2/https://cookbook.example/tips.html"));
        MainActivity page = launch(started(MainActivity.class));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView_main)).getLastLoadedUrl().startsWith("https://cookbook.example/tips.html?"));
    }

    // A tap on the premium reminder (fromCardNotifyPremium) opens the open-app paywall of the region.
    @Test
    public void premiumNotificationTapOpensTheOpenAppPaywall() throws Exception {
        // Marks the welcome paywall as already shown, so it does not take the first start.
        prefs.edit().putBoolean("WelcomePaywallShown", true).apply();
        launch(new Intent().putExtra("fromCardView", "fromCardNotifyPremium"));
        // The first started activity is read directly; either class passes, since the region
        // decides which one opens.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue(i.getComponent().getClassName().endsWith("PaywallRegularActivity")
                || i.getComponent().getClassName().endsWith("OnBoardingMainActivity"));
        assertNotNull(i.getStringExtra("fromCardView"));
        assertTrue(prefs.getString("PremiumBuyFrom", "").startsWith("PremiumBuyFrom"));
    }

    // With the introductory offer on, the intro paywall opens on the first opens of a non-buyer.
    @Test
    public void introPaywallOnTheFirstOpens() throws Exception {
        prefs.edit().putBoolean("introductoryshow", true).apply();
        launch(new Intent());
        assertNotNull(started(PaywallActivityIntro.class));
        // Opening the intro paywall turns ads off.
        assertFalse(MainActivity.adsEnabled);
    }

    @Test
    public void revenueCatUsersGetTheWelcomePaywallOnce() throws Exception {
        prefs.edit().putBoolean("ShowRevenuecatPaywall", true).apply();
        launch(new Intent());
        assertEquals("welcome_paywall", started(PaywallActivityNew.class).getStringExtra("placementId"));
        // The flag is set when the welcome paywall opens, which keeps it from opening again.
        assertTrue(prefs.getBoolean("WelcomePaywallShown", false));
    }

    // The price comes from Play Billing (first start); the link then shows the 7-day full-app dialog.
    @Test
    public void fullAppConsumableDialogShowsWithTheStorePrice() throws Exception {
        prefs.edit().putString("lifeTime_premiumId", "premium_lifetime").apply();
        // The price is in micros: 9990000 / 1,000,000 = 9.99 USD, shown as "$9.99".
        LocalCatalog.addInApp("premium_lifetime", "Premium", "All plans", "$9.99", 9990000, "USD");
        launch(new Intent());
        // The first start stores the store's price under monthlyPrice.
        assertEquals("$9.99", prefs.getString("monthlyPrice", ""));
        launch(link("http://app.example/fullAppConsumable"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Tapping the card starts the full-app purchase.
        d.findViewById(R.id.premiumcardview).performClick();
        settle();
        assertTrue(d.isShowing()); // the stand-in store cancels the purchase
        assertFalse(prefs.getBoolean("premiumapp", false));
    }

    @Test
    public void splashPromoStoresTheServerFlags() throws Exception {
        MainActivity a = launch(new Intent());
        // SplashTask is an inner class, so it is built on this activity with a.new.
        a.new SplashTask().execute();
        await("showAds");
        assertTrue(prefs.getBoolean("showAds", false));
        assertTrue(prefs.getBoolean("showAssistant", false));
        assertTrue(prefs.getBoolean("showNewAndHot", false)); // first launch: the "pass=1" answer
        assertFalse(prefs.getBoolean("firstAppLaunch", true));
        assertNotNull(a.activeDialog); // the promo dialog is built (it shows on the newHome tab only)
    }

    // Play Billing reports purchases to MainActivity: each kind gets its dialog; a paid one is acknowledged.
    @Test
    public void purchaseUpdatesAreAcknowledgedAndAnswered() throws Exception {
        MainActivity a = launch(new Intent());
        BillingResult[] ok = new BillingResult[1];
        // A generic array cannot be created with a type argument, so this raw array is an
        // unchecked assignment.
        List<Purchase>[] owned = new List[1];
        // A second BillingClient, separate from the activity's, used only to read back what the
        // store holds.
        BillingClient store = BillingClient.newBuilder(app).setListener((r, l) -> { })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { ok[0] = r; }
            public void onBillingServiceDisconnected() { }
        });
        // settle() gives the connection time to finish and fill ok[0].
        settle();
        Purchase bought = LocalCatalog.addOwnedPurchase("premium_lifetime", "inapp");
        // Built from purchase JSON with an empty signature.
        Purchase article = new Purchase("{\"productIds\":[\"article_unlock\"],\"purchaseToken\":\"t2\"}", "");
        Purchase pending = new Purchase("{\"productIds\":[\"premium_monthly\"],\"purchaseState\":4,\"purchaseToken\":\"t3\"}", "");
        // The three purchases reach MainActivity in one update, carrying the result from the
        // setup.
        a.onPurchasesUpdated(ok[0], Arrays.asList(bought, article, pending));
        settle();
        assertNotNull(alert(a.getString(R.string.welcome_premium)));
        assertNotNull(alert("Sorry, Your purchase is still pending"));
        assertTrue(prefs.getBoolean("premiumapp", false));
        // Queries owned in-app purchases through the second client; the callback fills owned[0].
        store.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (r, l) -> owned[0] = l);
        settle();
        // The paid purchase must come back acknowledged.
        assertTrue(owned[0].get(0).isAcknowledged());
        // Confirming the congratulations dialog opens SplashScreen with the article page link,
        // which has no scheme.
        alert(a.getString(R.string.congrats)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app.example/PageArticle", started(SplashScreen.class).getStringExtra("link"));
    }

    // A purchase the store still holds is restored at start, and the user is welcomed back once.
    @Test
    public void ownedPurchaseIsRestoredAtStart() throws Exception {
        // Added before launch, so the start-up purchase query finds it.
        LocalCatalog.addOwnedPurchase("premium_lifetime", "inapp");
        MainActivity a = launch(new Intent());
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertTrue(AppConfig.premium);
        assertNotNull(alert(a.getString(R.string.welcome_premium_back)));
        assertTrue(prefs.getBoolean("premiumrestart", false)); // once only
    }

    @Test
    public void fullAppConsumableExpiresAfterSevenDays() throws Exception {
        String eightDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        prefs.edit().putString("fullAppConsumablePurchaseDate", eightDaysAgo)
                .putBoolean("ConsumablePremiumFullApp", true).putBoolean("premiumapp", true).apply();
        launch(new Intent());
        // All three flags must be cleared; the default true makes a missing key fail as well.
        assertFalse(prefs.getBoolean("ConsumablePremiumFullApp", true));
        assertFalse(prefs.getBoolean("premiumapp", true));
        assertFalse(prefs.getBoolean("premiumTaken", true));
    }

    // First start: Play Core's real manager checks (no update here). On resume the check runs again; Play Core's
    // fake manager answers "no update" there, so no immediate update flow starts.
    @Test
    public void updateCheckWithoutAnUpdateStartsNoFlow() throws Exception {
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settle();
        assertNotNull(c.get().appUpdateManager);
        assertEquals(0, prefs.getInt("updateVersionCode", 0));
        FakeAppUpdateManager fake = new FakeAppUpdateManager(c.get());
        // The field is replaced after start, so only the resume check uses the fake manager.
        c.get().appUpdateManager = fake;
        c.pause().resume();
        settle();
        assertFalse(fake.isImmediateFlowVisible());
    }

    @Test
    public void streakMilestoneShowsTheReward() throws Exception {
        // streakIncreased with a count of 7 is the milestone case.
        prefs.edit().putBoolean("streakIncreased", true).putInt("VideoStreakCount", 7).apply();
        launch(new Intent());
        boolean shown = false;
        // Scans every dialog shown so far, not just the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) shown |= d instanceof RewardAchieveDialog;
        assertTrue(shown);
        // The flag is cleared once the reward is shown.
        assertFalse(prefs.getBoolean("streakIncreased", true));
    }

    @Test
    public void backOnHomeAsksBeforeExit() throws Exception {
        MainActivity a = launch(new Intent());
        a.onBackPressed();
        // A 10 ms advance runs the posted dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The cast fails the test if the latest dialog is not an AlertDialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.sure_to_exit), shadowOf(d).getMessage().toString());
        // The positive button confirms the exit.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void startCreatesChannelsAndSchedulesReminders() throws Exception {
        launch(new Intent());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("BeautyTips"));
        assertNotNull(nm.getNotificationChannel("Others"));
        WorkManager wm = WorkManager.getInstance(app);
        for (String name : new String[]{"newPremiumNotifyPeriodicWork", "OnboardingNotificationWork", "uniqueStreakNotify"}) {
            // get() blocks on WorkManager's future. The work name is the assertion text so a
            // failure names it, and get(0) throws if nothing was enqueued under that name.
            assertEquals(name, WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork(name).get().get(0).getState());
        }
        // This work is found by tag, not by unique name.
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosByTag("premiumNotifyEvening").get().get(0).getState());
    }

    @Test
    public void dailyFetchesStoreWhatTheServerSent() throws Exception {
        launch(new Intent());
        // Waits for all four keys, which come from separate server answers.
        await("acdValue", "notificationListData", "courseVisibility", "appLanguages");
        assertEquals("standin-rope-coach", prefs.getString("acdValue", ""));
        assertTrue(prefs.getString("notificationListData", "").contains("Time to jump"));
        assertFalse(prefs.getString("appInstalledDate", "").isEmpty());
        assertTrue(prefs.getString("courseVisibility", "").contains("Jump Rope for Beginners"));
        // The quotes around de match it as a JSON string value, not as part of a longer word.
        assertTrue(prefs.getString("appLanguages", "").contains("\"de\""));
        assertTrue(prefs.getBoolean("multiplelanguages", false));
    }
}
