/*
 * These Robolectric tests run AppConfig against the SharedPreferences named after the package. One
 * checks which preferences reach the query string; the other checks which purchase flags set the
 * static AppConfig.premium.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);

    @Test
    public void queryStringCarriesPrefsAndFreeUser() {
        prefs.edit().putString("languageset", "de").putInt("total_appload", 7).putBoolean("premiumapp", true).apply();
        String query = new AppConfig(context, null, null).buildQueryString(context);
        // Even with premiumapp set to true, the query must start with is-premium-active=0 and
        // assistantPremium=0, and the assertion below expects AppConfig to have reset premiumapp
        // to false.
        assertTrue(query, query.startsWith("?is-premium-active=0&assistantPremium=0&appname=jump.rope.training"));
        assertTrue(query, query.contains("&lang=de&") && query.contains("&loadcount=7&"));
        assertFalse(prefs.getBoolean("premiumapp", true));
    }

    @Test
    public void anyOnePurchaseFlagMakesPremium() {
        for (String flag : new String[]{"purchased", "monthlySubscribed", "sixMonthSubscribed", "ConsumablePremiumFullApp"}) {
            // clear() runs before each flag, so exactly one purchase flag is true per round.
            // Because AppConfig.premium is static, it is read right after each new constructor
            // call.
            prefs.edit().clear().putBoolean(flag, true).apply();
            AppConfig config = new AppConfig(context, null, null);
            assertTrue(flag, AppConfig.premium);
            assertTrue(config.buildParams(context).startsWith("&data=1&datanew=1&is-premium-active=1"));
        }
        // assistantNewPremium on its own leaves premium false but sets assistantPremium to 1, and
        // that pair must come before appname.
        prefs.edit().clear().putBoolean("assistantNewPremium", true).apply();
        String query = new AppConfig(context, null, null).buildQueryString(context);
        assertFalse(AppConfig.premium);
        assertEquals("?is-premium-active=0&assistantPremium=1&", query.substring(0, query.indexOf("appname")));
    }
}
