/*
 * chooseAndFinish drives LanguageActivity: it waits for the Done card, checks the options,
 * optionally clicks a language, presses Done and returns the first activity started. The first
 * test calls it twice. Done saves the choice and clears the cached feed keys before SplashScreen,
 * and when started from onboarding it goes to PaywallActivityNew instead. Another test checks that
 * zh-CN yields the simplified Chinese locale. The last test follows the first start from
 * RCOldOnboardingActivity through LanguageActivity to MainActivity's launch of the assistant page.
 */
package com.ixnonor.crafts.fragment.lanugage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.ixnonor.crafts.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.ixnonor.crafts.RouterActivityTest;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.rc_old_oboarding.RCOldOnboardingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import jump.rope.training.R;
import standin.server.StandInServer;

/** The languages the server offers, the saved one checked; Done saves the choice, clears the cached feeds and moves on. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * A button of 0 means no click, so the checked option stays; any other id is clicked before
     * Done.
     */
    private Intent chooseAndFinish(boolean fromOnboarding, int button) throws InterruptedException {
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class,
                new Intent(app, LanguageActivity.class).putExtra("fromOnBoarding", fromOnboarding)).setup().get();
        View done = a.findViewById(R.id.card_view);
        // The option checks below run only once the Done card is visible.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.spanish).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.polish).getVisibility());
        // German is checked because both callers in this class store "languageset" as de first.
        assertTrue(((RadioButton) a.findViewById(R.id.german)).isChecked());
        if (button != 0) a.findViewById(button).performClick();
        done.performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because a lambda can
        // capture only effectively final locals.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void doneSavesTheLanguageClearsTheFeedsAndMovesOn() throws Exception {
        // OtherCategories and festivalDatas are filled so their removal on Done can be checked.
        prefs.edit().putString("languageset", "de").putString("OtherCategories", "[1]").putString("festivalDatas", "[2]").apply();
        Intent next = chooseAndFinish(false, R.id.spanish);
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("es", prefs.getString("languageset", ""));
        assertFalse(prefs.contains("OtherCategories") || prefs.contains("festivalDatas"));

        prefs.edit().putString("languageset", "de").apply();  // from the onboarding, the paywall comes next
        // Passing 0 leaves German checked, so the stored value stays de.
        next = chooseAndFinish(true, 0);
        assertEquals(PaywallActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("de", prefs.getString("languageset", ""));
    }

    @Test
    public void chineseIsAppliedWithItsRegion() {
        // This writes to the default preferences file, not the package-named file the other tests
        // use.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("languageset", "zh-CN").apply();
        // Only create() runs, so the locale must already be in the configuration at that point.
        LanguageActivity a = Robolectric.buildActivity(LanguageActivity.class).create().get();
        // zh-CN must map to language zh with region CN, which is Locale.SIMPLIFIED_CHINESE.
        assertEquals(Locale.SIMPLIFIED_CHINESE, a.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void afterTheOnboardingTheAssistantPageThatMainActivityOpensLoads() throws Exception {
        RouterActivityTest.awaitRevenueCat();
        Robolectric.buildActivity(RCOldOnboardingActivity.class).setup();  // the first start asks the language
        // The onboarding's launch is read only after "premiumidJson" is stored.
        waitFor(() -> prefs.contains("premiumidJson"));
        // The language screen is built from the intent the onboarding started, so it gets the
        // onboarding's extras.
        Robolectric.buildActivity(LanguageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> prefs.contains("urlSOTAAssistant"));  // the app's config answer names the assistant page

        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("showCalorieTracker", true)).setup();  // the tracker's tap
        Intent ai;
        while (!NewAIActivity.class.getName().equals((ai = shadowOf(app).getNextStartedActivity()).getComponent().getClassName())) ;
        assertTrue(ai.getBooleanExtra("openAIPage", false));
        NewAIActivity page = Robolectric.buildActivity(NewAIActivity.class, ai).setup().get();
        WebView web = (WebView) page.getSupportFragmentManager().findFragmentById(R.id.ai_fragment_container).getView();
        // The assistant page from the config answer loads with a query string appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://web.example/gen/learndrawing/frontend/index.html?"));
    }
}
