/*
 * Lets the user pick the app's display language from a list the server returns, then restarts the
 * app's entry flow in that language. onCreate shows a loading state and calls handleLanguageAction
 * with "loadingLang", which checks connectivity, refreshes the stored premium configuration at
 * most once per calendar day, and calls loadLanguageList. The list either shows radio buttons
 * through setupLanguageOptions or, with one language or none, stores "en" and leaves at once.
 * Tapping the card saves the checked code to both preference stores, swaps the messaging topic,
 * applies the locale and calls handleLanguageAction with "doneClick", which ends in openHomeUrl.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.revenuecat.purchases.Purchases;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import cz.msebera.android.httpclient.Header;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import analytics.AppConfig;
import analytics.PremiumLauncher;

import jump.rope.training.R;

import localization.LocaleWrapper;

import androidx.preference.PreferenceManager;

import androidx.core.graphics.Insets;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network callbacks and dialog handlers all read the fields below, so onCreate must assign
 * them before handleLanguageAction sends the first request.
 */
public class LanguageActivity extends AppCompatActivity {

    //View for information variables
    CardView cardView;
    /**
     * The group's checked-change listener in onCreate is the only place that writes selectedLang.
     */
    RadioGroup languageGroup;
    /**
     * Visible while the list loads, and hidden once more than one language comes back.
     */
    TextView langText;
    /**
     * Language code that is saved when the card is tapped. setupLanguageOptions checks the saved
     * language's button, which fires the group listener, so this field follows the stored choice
     * and not only taps by the user.
     */
    String selectedLang="en";
    /**
     * Its text changes to the "changing language" string while the done request runs.
     */
    TextView categoryName;
    /**
     * Shown during the first load and during the done request, and hidden when the list appears or
     * the done request fails.
     */
    ProgressWheel progressWheel;
    /**
     * Hidden while the done request runs, and shown again only by openHomeUrl's failure handler.
     */
    ScrollView scrollView;


    /**
     * Private store named after the package. attachBaseContext reads "languageset" from the
     * default shared preferences instead, so the card click writes the code to both stores.
     */
    SharedPreferences prefs;

    //App Config helper
    AppConfig helper;

    /**
     * Parsed from the cached "appLanguages" body by setupLanguageOptions. It stays null until that
     * parse succeeds.
     */
    JSONArray languages;


    /**
     * Read from the "fromOnBoarding" intent extra. When true, the exits go to PremiumLauncher
     * instead of SplashScreen or MainActivity, and Cancel also records "notLangLoaded".
     */
    boolean fromOnboarding = false;

    //on Build Dialog

    private AlertDialog buildNoConnectionDialog(final Context context, final String functionType) {
        // Builds a dialog the user cannot dismiss. Retry repeats the steps of handleLanguageAction
        // for the same functionType, "loadingLang" or "doneClick". Cancel closes the screen. If
        // building throws, the method returns null, so the caller's show() throws inside the
        // caller's own try and no dialog appears.
        try {


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {

                                // Still offline, so a new dialog is built and shown. Retry can
                                // repeat this any number of times until a connection exists or the
                                // user cancels.
                                if (!isNetworkAvailable(context)) {
                                    buildNoConnectionDialog(context,functionType).show();
                                } else {

                                    // An empty "premiumidJson" means no premium configuration has
                                    // been saved yet, so the fetch runs whatever the seed date is.
                                    if(prefs.getString("premiumidJson", "").equals(""))
                                    {
                                        fetchPremiumIds();
                                    }else {
                                        try{
                                            // The seed is today's date formatted with the default
                                            // locale. It differs from the stored value on the
                                            // first check of a new day, so fetchPremiumIds runs at
                                            // most once a day. A change of default locale can also
                                            // change the month text and trigger a fetch.
                                            Date todayDate = Calendar.getInstance().getTime();
                                            SimpleDateFormat dateFormatterOne = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                            String currentDate = dateFormatterOne.format(todayDate);
                                            if(!prefs.getString("PremiumIdSeed", "").equals(currentDate)){
                                                // The seed is written before the request is sent, so
                                                // a fetch that fails is not retried on the same day
                                                // through this path.
                                                prefs.edit().putString("PremiumIdSeed", currentDate).apply();
                                                fetchPremiumIds();
                                            }

                                        }catch (Exception e)
                                        {e.printStackTrace();}
                                    }

                                    // Re-enables the card, which the click handler disabled before
                                    // the first attempt.
                                    cardView.setEnabled(true);
                                    // The same two actions that handleLanguageAction handles. Any
                                    // other string only re-enables the card and refreshes premium
                                    // IDs.
                                    if (functionType.equals("loadingLang")) {

                                        loadLanguageList();
                                    } else if (functionType.equals("doneClick")) {
                                        try {

                                            categoryName.setText(getString(R.string.changing_language));
                                            progressWheel.setVisibility(View.VISIBLE);
                                            scrollView.setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                        try {
                                            // The home URL is the homeurl resource, then
                                            // "?versionCode=" and the version code, then whatever
                                            // helper.buildParams adds.
                                            openHomeUrl(getString(R.string.homeurl) + "?versionCode=" + AppConfig.versionCode + helper.buildParams(LanguageActivity.this), false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Only the onboarding flow records that the language step was left
                                // without loading a language.
                                if(fromOnboarding)
                                {

                                    // The cast assumes that context is an Activity. If it is not,
                                    // the cast throws, the catch swallows it, and nothing is
                                    // closed.
                                    prefs.edit().putBoolean("notLangLoaded", true).apply();
                                }

                                ((Activity) context).finish();
                            }
                            catch (Exception e){e.printStackTrace();}

                        }
                    });



            // Returned without being shown, so each caller decides when to call show().
            final AlertDialog alert = alertDialog.create();
            return alert;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }


    /**
     * Returns the first entry of the configuration's locale list, or null if reading it throws.
     * setAppLocale treats null as "do nothing".
     */
    private Locale getLocale(Configuration config) {
        try {

            return config.getLocales().get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Switches the default Locale and the resource configuration only when the current first
     * locale differs from the target and its language is "en". For example, from en to de the
     * change is applied, but from fr to de nothing changes here. Screens created later pick up the
     * language in attachBaseContext from the saved "languageset".
     */
    public void setAppLocale(Context context, Locale locale) {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale currentLocale = getLocale(configuration);

            if (currentLocale != null && !currentLocale.equals(locale)) {
                // new Locale("en").getLanguage() is "en", so this compares the current language
                // code with "en".
                if (currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                    Locale.setDefault(locale);
                    // Changes a copy, so the live Configuration object is not edited before
                    // updateConfiguration swaps it in.
                    Configuration newConfiguration = new Configuration(configuration);
                    newConfiguration.setLocale(locale);
                    resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the four package names listed here, the screen leaves at once with no request. For any
     * other package, it GETs adUrl, stores the body as the "main" data through adManager, and then
     * leaves. Leaving opens PremiumLauncher during onboarding, or SplashScreen otherwise, and then
     * finishes this activity.
     */
    void openHomeUrl(final String adUrl, final Boolean adStatus) {
        try {
            // The same four package names are checked in loadLanguageList. A change to this list
            // needs the same change there.
            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") ||
                    getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                try {
                    if (fromOnboarding) {
                        PremiumLauncher.open(this);
                    } else {
                        Intent i = new Intent(LanguageActivity.this, SplashScreen.class);
                        // CLEAR_TOP together with NEW_TASK starts SplashScreen at the root of the
                        // task, and the "target" extra is "none".
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("target", "none");
                        startActivity(i);
                    }
                    // Runs in both branches, so this screen never stays behind the next one.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                helper.getAsyncClient().get(LanguageActivity.this, adUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String strResponse = new String(responseBody);

                            // Parsing first means a body that is not a JSON array throws and is
                            // not saved. Navigation still follows, because it sits in its own try.
                            JSONArray jsonArray = new JSONArray(strResponse);
                            helper.adManager.saveJson(strResponse, "main");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whatever the parse result was, so a successful HTTP status always
                        // moves on even with unusable data.
                        try {
                            if(fromOnboarding)
                            {
                                PremiumLauncher.open(LanguageActivity.this);
                            }
                            else {
                                Intent i = new Intent(LanguageActivity.this, SplashScreen.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("target","none");
                                startActivity(i);
                            }
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // On failure no dialog appears. The list comes back and the card is enabled
                    // again, so the user can tap it to retry.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            progressWheel.setVisibility(View.INVISIBLE);
                            scrollView.setVisibility(View.VISIBLE);
                            cardView.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the list of supported languages, saves the raw body as "appLanguages", and either
     * shows the picker or skips it. The four listed packages use the grid endpoint, which also
     * returns assistant flags. All other packages use the language_url resource followed by the
     * package name.
     */
    void loadLanguageList() {
        try{
            // These packages read the list from the grid endpoint, with the account parameter
            // appended after the built parameters.
            if(getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") ||
                    getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                String url = "https://app-backend.example/RIA/grid.php?page=isLang&type=isLang" + helper.buildParams(this);
                String url1 =url+ "&account=demoaccount";
                Log.d("thepremiumval", "5 url is: " + url1);

                helper.getAsyncClient().get(LanguageActivity.this, url1, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {

                            String strResponse = new String(responseBody);
                            // This endpoint can name the array "coursesSupported". A plain text
                            // replace renames every occurrence to "languages", so the parse below
                            // and setupLanguageOptions both read a "languages" key.
                            if (strResponse.contains("coursesSupported"))
                                strResponse = strResponse.replace("coursesSupported", "languages");

                            //language json
                            prefs.edit().putString("appLanguages", strResponse).apply();

                            // If the "languages" key is missing, getJSONArray throws into the
                            // outer catch. The screen then stays on the progress wheel with the
                            // card hidden.
                            JSONObject object = new JSONObject(strResponse);
                            JSONArray jsonArray = object.getJSONArray("languages");


                            try {
                                // Only the exact string "true" stores true, and any other value
                                // stores false. If the key is absent, the previously stored flag
                                // is left as it was.
                                if (object.has("showSOTAAssistant")) {
                                    String showSOTAAssistant = object.getString("showSOTAAssistant");
                                    if (showSOTAAssistant.equals("true")) {
                                        prefs.edit().putBoolean("showSOTAAssistant", true).apply();
                                    } else {
                                        prefs.edit().putBoolean("showSOTAAssistant", false).apply();
                                    }
                                }

                                if (object.has("urlSOTAAssistant")) {
                                    prefs.edit().putString("urlSOTAAssistant", object.getString("urlSOTAAssistant")).apply();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Two or more codes show the picker. One code or none stores "en" and
                            // skips the picker. For example, ["en","de"] has length 2 and shows
                            // both buttons, while ["en"] has length 1 and leaves with English.
                            if (jsonArray.length() > 1) {

                                //multiple languages
                                langText.setVisibility(View.GONE);
                                cardView.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.INVISIBLE);

                                setupLanguageOptions();
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            } else {

                                prefs.edit().putBoolean("multiplelanguages", false).apply();
                                prefs.edit().putString("languageset", "en").apply();
                                // apply() updates the in-memory preferences at once, so this read
                                // already returns the "en" just written.
                                helper.language = prefs.getString("languageset", "en");


                                // During onboarding the screen finishes and opens PremiumLauncher.
                                // Otherwise it goes straight to MainActivity, not SplashScreen as
                                // openHomeUrl does.
                                if (fromOnboarding) {

                                    finish();

                                    PremiumLauncher.open(LanguageActivity.this);
                                } else {
                                    Intent i = new Intent(LanguageActivity.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("target","none");
                                    finish();
                                    // finish() is called before startActivity. The new activity
                                    // still starts, because the intent is sent from this context
                                    // before it is destroyed.
                                    startActivity(i);
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Any HTTP or network failure shows the retry dialog, and Retry calls this
                    // method again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            buildNoConnectionDialog(LanguageActivity.this, "loadingLang").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }else {
            // The language_url resource, then the package name, then the query string from
            // helper.buildQueryString. This response is not renamed and carries no assistant
            // flags.
            String mUrl = getString(R.string.language_url) + getPackageName()+helper.buildQueryString(this);
                Log.d("premiumidVals", "5 url is: " + mUrl);


                helper.getAsyncClient().get(LanguageActivity.this, mUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {

                            String strResponse = new String(responseBody);


                            //language json
                            prefs.edit().putString("appLanguages", strResponse).apply();

                            JSONObject object = new JSONObject(strResponse);
                            JSONArray jsonArray = object.getJSONArray("languages");


                            // Same rule as the other branch: more than one code shows the picker,
                            // and otherwise English is forced and the screen leaves.
                            if (jsonArray.length() > 1) {

                                //multiple languages
                                langText.setVisibility(View.GONE);
                                cardView.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.INVISIBLE);
                                setupLanguageOptions();
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            } else {
                                prefs.edit().putBoolean("multiplelanguages", false).apply();
                                prefs.edit().putString("languageset", "en").apply();
                                helper.language = prefs.getString("languageset", "en");
                                if (fromOnboarding) {
                                    finish();

                                    PremiumLauncher.open(LanguageActivity.this);
                                } else {

                                    Intent i = new Intent(LanguageActivity.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("target","none");
                                    finish();
                                    startActivity(i);
                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            // Same retry dialog as the other branch. The user stays on the loading
                            // view until they retry or cancel.
                            buildNoConnectionDialog(LanguageActivity.this, "loadingLang").show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }catch (Exception e){e.printStackTrace();}


    }

    /**
     * Requests the grid configuration and copies its fields into prefs: assistant flags,
     * onboarding URLs, the referral and premium URLs, and product IDs for the regular,
     * introductory, remove-ads, article and seven-day purchases. handleLanguageAction calls it
     * right before loadLanguageList, and both requests run at once. For the four grid packages,
     * both also write the assistant keys, so the response that arrives last decides them.
     */
    void fetchPremiumIds()
    {
        try {

            // Unlike loadLanguageList, this URL puts versionCode ahead of the built parameters
            // before the account parameter is appended.
            String mUrl = "https://app-backend.example/RIA/grid.php?page=isLang&type=isLang&versionCode=" + AppConfig.versionCode + helper.buildParams(this);
            String positiveExp = "&account=demoaccount";
            String mUrlFinal = mUrl+positiveExp;
            Log.d("premiumidUrl",mUrlFinal);

            helper.getAsyncClient().get(LanguageActivity.this, mUrlFinal, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {

                        String strResponse = new String(responseBody);
                        JSONObject root = null;
                        Log.d("thepremiumval", "success val: " + strResponse);
                        // A body that is not a JSON object throws into the outermost catch, and
                        // nothing from it is stored.
                        root = new JSONObject(strResponse);
                try {
                    if (root.has("showSOTAAssistant")) {
                        String showSOTAAssistant = root.getString("showSOTAAssistant");
                        if (showSOTAAssistant.equals("true")) {
                            prefs.edit().putBoolean("showSOTAAssistant", true).apply();
                        } else {
                            prefs.edit().putBoolean("showSOTAAssistant", false).apply();
                        }
                    }

                    if (root.has("urlSOTAAssistant")) {
                        prefs.edit().putString("urlSOTAAssistant", root.getString("urlSOTAAssistant")).apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                        // Stored under a different key from the response field,
                        // "newOnboardingURL".
                        if (root.has("onboardingURL")) {
                            prefs.edit().putString("newOnboardingURL", root.getString("onboardingURL")).apply();
                        }

                        try {
                            if ((root.has("playerReferralUrl"))) {
                                prefs.edit().putString("playerReferralUrl", root.getString("playerReferralUrl")).apply();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (root.has("luckyPremiumURL")) {
                            prefs.edit().putString("luckyPremiumURL", root.getString("luckyPremiumURL")).apply();
                        }

                        // "premiumIds" is required. If it is missing, this throws and skips
                        // everything after it, including saving "premiumidJson". Keys stored above
                        // are kept, and the empty "premiumidJson" makes the next
                        // handleLanguageAction fetch again.
                        JSONObject premiumId = root.getJSONObject("premiumIds");

                        try {
                            if (!(strResponse.equals(""))) {
                                // Once the whole body is saved, later calls only refetch when the
                                // daily seed changes.
                                prefs.edit().putString("premiumidJson", strResponse).apply();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        try {
                            // The string "true" sets "onboardingskip" and any other value clears
                            // it. A missing key throws into this local catch and leaves the old
                            // value.
                            String onboarding = root.getString("onboarding");
                            if (onboarding.equals("true")) {
                                prefs.edit().putBoolean("onboardingskip", true).apply();
                            } else {
                                prefs.edit().putBoolean("onboardingskip", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The response key is read exactly as spelled, and its value decides
                            // "introductoryshow".
                            String introductoryshow = root.getString("indtroductory");
                            if (introductoryshow.equals("true")) {
                                prefs.edit().putBoolean("introductoryshow", true).apply();
                            } else {
                                prefs.edit().putBoolean("introductoryshow", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Trial IDs are stored only when their key exists, so older values
                            // stay when the server leaves them out.
                            if (premiumId.has("monthlyTrial")) {
                                prefs.edit().putString("monthlyTrialId", premiumId.getString("monthlyTrial")).apply();
                            }

                            if (premiumId.has("annualTrial")) {
                                prefs.edit().putString("annualTrialId", premiumId.getString("annualTrial")).apply();
                            }


                            //regular section
                            try {
                                // The regular IDs are read without a has() check. A missing key
                                // throws into its own catch and leaves the stored value unchanged.
                                prefs.edit().putString("six_month_premiumId", premiumId.getString("sixMonth")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("monthly_premiumId", premiumId.getString("monthly")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("lifeTime_premiumId", premiumId.getString("lifetime")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            //introductory section

                            JSONObject upgradeObject = root.getJSONObject("premiumIdsIntroductory");


                            try {
                                prefs.edit().putString("six_month_premiumId_intro", upgradeObject.getString("sixMonth")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("monthly_premiumId_intro", upgradeObject.getString("monthly")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("lifeTime_premiumId_intro", upgradeObject.getString("lifetime")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //remove ads
                            try {
                                // Optional IDs are written only when present, so they never
                                // overwrite a stored value with nothing.
                                if (premiumId.has("RemoveAds")) {
                                    prefs.edit().putString("remove_ads_premiumId", premiumId.getString("RemoveAds")).apply();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //articles ones
                            try {
                                if (premiumId.has("article")) {
                                    prefs.edit().putString("articles_premiumId", premiumId.getString("article")).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }



                            //-----------full app consumable--------
                            try {
                                if (premiumId.has("fullAppSevenDay")) {
                                    // The "fullAppSevenDay" field is stored under the key
                                    // "fullAppConsumable_premiumId".
                                    prefs.edit().putString("fullAppConsumable_premiumId", premiumId.getString("fullAppSevenDay")).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }



                            //------------------bot name--------------------
                            try {
                                if (root.has("botName")) {
                                    prefs.edit().putString("botName", root.getString("botName")).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // The array is stored as its JSON text under "courseLangs".
                                if (root.has("coursesSupported")){
                                    Log.d("apiCallCheck1","coursesSupported: "+root.getJSONArray("coursesSupported").toString());
                                prefs.edit().putString("courseLangs",root.getJSONArray("coursesSupported").toString()).apply();
                                }
                            }catch (JSONException ex){ex.printStackTrace();}

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored. When the daily check triggered this call, the seed has
                // already been updated, so the next attempt comes on the next day unless
                // "premiumidJson" is still empty.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reports whether the active network exists and is connected. getActiveNetworkInfo returns
     * null when there is no default network, and that reads as offline. If the check itself
     * throws, it returns true, so the request goes ahead and its own failure handler takes over.
     */
    public boolean isNetworkAvailable(final Context context) {
        try{
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();

        }catch (Exception e)
        {e.printStackTrace();}  return true;
    }

    /**
     * The shared entry point for the first load, "loadingLang", and the card tap, "doneClick". The
     * Retry button in buildNoConnectionDialog repeats the same steps.
     */
    public void handleLanguageAction(final Context context, final String functionType) {

        try {
            if (!isNetworkAvailable(context)) {

                // Re-enables the card that the click disabled, so it is usable once the offline
                // dialog is dismissed.
                cardView.setEnabled(true);

                buildNoConnectionDialog(context,functionType).show();
            } else {

                // Same premium refresh rule as the dialog's Retry: fetch when nothing is stored,
                // or once per calendar day by the seed.
                if(prefs.getString("premiumidJson", "").equals(""))
                {
                    Log.d("apiCallCheck1","premium id call");
                    fetchPremiumIds();
                }else {
                    try{
                        Date todayDate = Calendar.getInstance().getTime();
                        SimpleDateFormat dateFormatterOne = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                        String currentDate = dateFormatterOne.format(todayDate);
                        if(!prefs.getString("PremiumIdSeed", "").equals(currentDate)){
                            prefs.edit().putString("PremiumIdSeed", currentDate).apply();
                            fetchPremiumIds();
                        }

                    }catch (Exception e)
                    {e.printStackTrace();}
                }

                // The premium request above is still in flight. The language request or home
                // request below starts without waiting for it, and no ordering between the two
                // responses is enforced.
                if (functionType.equals("loadingLang")) {

                    loadLanguageList();
                } else if (functionType.equals("doneClick")) {
                    try {

                        // Switches the screen to a busy state before the request. openHomeUrl's
                        // failure handler undoes only the wheel and the list visibility, not this
                        // title.
                        categoryName.setText(getString(R.string.changing_language));
                        progressWheel.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        openHomeUrl(getString(R.string.homeurl) + "?versionCode=" + AppConfig.versionCode + helper.buildParams(LanguageActivity.this), false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //Setup languages
    public void setupLanguageOptions() {


        // Reads the body that loadLanguageList saved just before calling here, so the list shown
        // is the one from the latest response.
        String strResponse = prefs.getString("appLanguages", "");

        // With an empty body, languages keeps its previous value. On the first run that is null,
        // so the loop below throws into its own catch and no button is made visible.
        if (!(strResponse.equals(""))) {
            try {
                //json reading


                JSONObject fetchedLang = new JSONObject(strResponse);
                languages = fetchedLang.getJSONArray("languages");
                Log.d("thepremiumval","lang: "+languages);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        try {

            // Every button ID must exist in the layout. A missing ID gives null, and the first
            // call on it throws into the outer catch, which skips everything after it.
            RadioButton english = findViewById(R.id.english);
            RadioButton german = findViewById(R.id.german);
            RadioButton polish = findViewById(R.id.polish);
            RadioButton spanish = findViewById(R.id.spanish);
            RadioButton dutch = findViewById(R.id.dutch);
            RadioButton italian = findViewById(R.id.italian);
            RadioButton russian = findViewById(R.id.russian);
            RadioButton japanese = findViewById(R.id.japanese);

            RadioButton portuguese = findViewById(R.id.portuguese);

            RadioButton french = findViewById(R.id.french);

            RadioButton arabic = findViewById(R.id.arabic);
            RadioButton korean = findViewById(R.id.korean);
            RadioButton indonesia = findViewById(R.id.indonesia);
            RadioButton chinese = findViewById(R.id.chinese);
            RadioButton romanian = findViewById(R.id.romanian);
            RadioButton vietnamese = findViewById(R.id.vietnamese);
            RadioButton turkish = findViewById(R.id.turkish);
            RadioButton thai = findViewById(R.id.thai);
            RadioButton hungarian = findViewById(R.id.hungarian);
            RadioButton czech = findViewById(R.id.czech);
            RadioButton danish = findViewById(R.id.danish);
            RadioButton persian = findViewById(R.id.persian);
            RadioButton hebrew = findViewById(R.id.hebrew);
            RadioButton hindi = findViewById(R.id.hindi);
            RadioButton croatian = findViewById(R.id.croatian);
            RadioButton greek = findViewById(R.id.greek);
            RadioButton finnish = findViewById(R.id.finnish);
            RadioButton swedish = findViewById(R.id.swedish);
            RadioButton bulgarian = findViewById(R.id.bulgarian);


            // a failure while showing the options still lets the saved choice be checked
            try {
                // This loop only makes buttons visible and never hides one. Only codes returned by
                // the server are turned on here.
                for (int i = 0; i < languages.length(); i++) {
                    String getLang = languages.getString(i);


                    // Codes must match exactly, for example "zh-CN" for Chinese and "iw" for
                    // Hebrew. Any unknown code is ignored.
                    switch (getLang) {
                        case "en":
                            english.setVisibility(View.VISIBLE);
                            break;
                        case "de":
                            german.setVisibility(View.VISIBLE);
                            break;
                        case "pl":
                            polish.setVisibility(View.VISIBLE);
                            break;
                        case "es":
                            spanish.setVisibility(View.VISIBLE);
                            break;
                        case "nl":
                            dutch.setVisibility(View.VISIBLE);
                            break;
                        case "it":
                            italian.setVisibility(View.VISIBLE);
                            break;
                        case "ru":
                            russian.setVisibility(View.VISIBLE);
                            break;
                        case "ja":
                            japanese.setVisibility(View.VISIBLE);
                            break;
                        case "pt":
                            portuguese.setVisibility(View.VISIBLE);
                            break;
                        case "fr":
                            french.setVisibility(View.VISIBLE);
                            break;
                        case "ko":
                            korean.setVisibility(View.VISIBLE);
                            break;
                        case "id":
                            indonesia.setVisibility(View.VISIBLE);
                            break;
                        case "zh-CN":
                            chinese.setVisibility(View.VISIBLE);
                            break;
                        case "ro":
                            romanian.setVisibility(View.VISIBLE);
                            break;
                        case "vi":
                            vietnamese.setVisibility(View.VISIBLE);
                            break;
                        case "tr":
                            turkish.setVisibility(View.VISIBLE);
                            break;
                        case "th":
                            thai.setVisibility(View.VISIBLE);
                            break;
                        case "hu":
                            hungarian.setVisibility(View.VISIBLE);
                            break;
                        case "ar":
                            arabic.setVisibility(View.VISIBLE);
                            break;
                        case "cs":
                            czech.setVisibility(View.VISIBLE);
                            break;
                        case "da":
                            danish.setVisibility(View.VISIBLE);
                            break;
                        case "fa":
                            persian.setVisibility(View.VISIBLE);
                            break;
                        case "iw":
                            hebrew.setVisibility(View.VISIBLE);
                            break;
                        case "hi":
                            hindi.setVisibility(View.VISIBLE);
                            break;
                        case "hr":
                            croatian.setVisibility(View.VISIBLE);
                            break;
                        case "el":
                            greek.setVisibility(View.VISIBLE);
                            break;
                        case "fi":
                            finnish.setVisibility(View.VISIBLE);
                            break;
                        case "sv":
                            swedish.setVisibility(View.VISIBLE);
                            break;
                        case "bg":
                            bulgarian.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty saved code checks English. A saved code that matches no branch leaves
            // nothing checked, and selectedLang keeps its last value. Checking a button fires the
            // group listener, which copies the code into selectedLang.
            if (prefs.getString("languageset", "").equals("")) {
                english.setChecked(true);
            } else {
                String lang = prefs.getString("languageset", "");
                // The saved code can point to a button that the server list did not make visible.
                // That button is checked anyway.
                if (lang.equals("en")) {
                    english.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("de")) {
                    german.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("pl")) {
                    polish.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("nl")) {
                    dutch.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("it")) {
                    italian.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ru")) {
                    russian.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ja")) {
                    japanese.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ko")) {
                    korean.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("es")) {
                    spanish.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("id")) {
                    indonesia.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("zh-CN")) {
                    chinese.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("pt")) {
                    portuguese.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("fr")) {
                    french.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ro")) {
                    romanian.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("ar")) {
                    arabic.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("vi")) {
                    vietnamese.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("tr")) {
                    turkish.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("th")) {
                    thai.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("hu")) {
                    hungarian.setChecked(true);
                } else if (prefs.getString("languageset", "").equals("cs")) {
                    czech.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("iw")) {
                    hebrew.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("fa")) {
                    persian.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("da")) {
                    danish.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("hi")) {
                    hindi.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("hr")) {
                    croatian.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("el")) {
                    greek.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("fi")) {
                    finnish.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("sv")) {
                    swedish.setChecked(true);
                }else if (prefs.getString("languageset", "").equals("bg")) {
                    bulgarian.setChecked(true);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs before onCreate, when prefs is not yet assigned. So the code is read from the default
     * shared preferences, which the card click fills, and "en" is used when nothing is stored.
     */
    @Override
    protected void attachBaseContext(Context base) {

        try {

            String localeCode = PreferenceManager.getDefaultSharedPreferences(base).getString("languageset", "en");
            // Parses the stored code as a BCP 47 tag, so "zh-CN" gives language zh with region CN.
            Locale locale = Locale.forLanguageTag(localeCode);

            // The wrapped context gives this activity resources in the stored language from the
            // moment it is created.
            super.attachBaseContext(LocaleWrapper.wrap(base, locale));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Edge-to-edge draws under the system bars, so the insets listener below has to add room
        // at the bottom.
        EdgeToEdge.enable(this);
        setContentView(R.layout.new_custom);

        RelativeLayout layout = findViewById(R.id.languageLayout);

        ViewCompat.setOnApplyWindowInsetsListener(layout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int topInset = systemBars.top;
                // Only the bottom padding comes from the system bar insets. Left, top and right
                // keep their current padding.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), systemBars.bottom);
                return insets;
            }
        });
        // Asks for an insets pass, so the listener runs even if the insets were already sent.
        ViewCompat.requestApplyInsets(layout);


        // Must be assigned before handleLanguageAction, because every step of the load reads
        // prefs.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        try {
            fromOnboarding = getIntent().getBooleanExtra("fromOnBoarding", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The helper supplies the HTTP client, URL parameters and the current language field that
        // this screen updates.
        helper = new AppConfig(this, null, null);


        progressWheel = findViewById(R.id.progress_wheel);
        // Initial loading state: the wheel and the loading text are shown, and the card stays
        // hidden until the list arrives.
        progressWheel.setVisibility(View.VISIBLE);

        cardView = findViewById(R.id.card_view);
        cardView.setVisibility(View.INVISIBLE);

        langText = findViewById(R.id.lang_txt);
        languageGroup = findViewById(R.id.language);
        langText.setVisibility(View.VISIBLE);

        //view for progressbar variables connections

        categoryName = findViewById(R.id.category_name);
        scrollView = findViewById(R.id.scrollView1);

        // The response handlers are created on the main thread, so their callbacks run after
        // onCreate returns. That means the checked-change listener below is attached before
        // setupLanguageOptions checks any button.
        handleLanguageAction(this, "loadingLang");

        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkID) {
                try {
                    // Maps each radio button ID to the code saved in "languageset". Any other ID,
                    // such as -1 when the group is cleared, falls back to "en".
                    switch (checkID) {
                        case R.id.polish:
                            selectedLang = "pl";
                            break;
                        case R.id.german:
                            selectedLang = "de";
                            break;
                        case R.id.spanish:
                            selectedLang = "es";
                            break;
                        case R.id.dutch:
                            selectedLang = "nl";
                            break;
                        case R.id.italian:
                            selectedLang = "it";
                            break;
                        case R.id.english:
                            selectedLang = "en";
                            break;
                        case R.id.russian:
                            selectedLang = "ru";
                            break;
                        case R.id.japanese:
                            selectedLang = "ja";
                            break;
                        case R.id.portuguese:
                            selectedLang = "pt";
                            break;
                        case R.id.french:
                            selectedLang = "fr";
                            break;
                        case R.id.korean:
                            selectedLang = "ko";
                            break;
                        case R.id.indonesia:
                            selectedLang = "id";
                            break;
                        case R.id.chinese:
                            selectedLang = "zh-CN";
                            break;
                        case R.id.romanian:
                            selectedLang = "ro";
                            break;
                        case R.id.arabic:
                            selectedLang = "ar";
                            break;
                        case R.id.vietnamese:
                            selectedLang = "vi";
                            break;
                        case R.id.turkish:
                            selectedLang = "tr";
                            break;
                        case R.id.thai:
                            selectedLang = "th";
                            break;
                        case R.id.hungarian:
                            selectedLang = "hu";
                            break;
                        case R.id.czech:
                            selectedLang = "cs";
                            break;
                        case R.id.danish:
                            selectedLang = "da";
                            break;
                        case R.id.persian:
                            selectedLang = "fa";
                            break;
                        case R.id.hebrew:
                            selectedLang = "iw";
                            break;
                        case R.id.hindi:
                            selectedLang = "hi";
                            break;
                        case R.id.croatian:
                            selectedLang = "hr";
                            break;
                        case R.id.greek:
                            selectedLang = "el";
                            break;
                        case R.id.finnish:
                            selectedLang = "fi";
                            break;
                        case R.id.swedish:
                            selectedLang = "sv";
                            break;
                        case R.id.bulgarian:
                            selectedLang = "bg";
                            break;
                        default:
                            selectedLang = "en";
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The card acts as the confirm button.
        cardView.setOnClickListener(view -> {
            try {

                // Disabled until openHomeUrl fails or the offline dialog appears, so repeated taps
                // cannot start overlapping requests.
                cardView.setEnabled(false);
                try {
                    // These cached content entries are removed before the language changes, so
                    // nothing cached under the old language is kept.
                    prefs.edit().remove("lastNumberOfDays").apply();
                    prefs.edit().remove("ketoGuestStories").apply();
                    prefs.edit().remove("OtherCategories").apply();
                    prefs.edit().remove("groupingDatas").apply();
                    prefs.edit().remove("jsonval").apply();
                    prefs.edit().remove("courseVisibility").apply();
                    prefs.edit().remove("festivalDatas").apply();
                    prefs.edit().remove("festivalCardShow").apply();
                    prefs.edit().remove("dietListJson").apply();
                    prefs.edit().remove("shortsCategoryData").apply();

                }catch (Exception e){e.printStackTrace();}


                try {

                    // The selected code becomes the saved language, and helper.language is set
                    // from it at once.
                    prefs.edit().putString("languageset", selectedLang).apply();

                    helper.language = prefs.getString("languageset", "en");

                    try {
                        // Unsubscribes from the last saved topic. When none is saved, the default
                        // is the new topic itself, so the first switch unsubscribes from and then
                        // subscribes to the same name. For example, package p with de gives the
                        // topic "p_de".
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(prefs.getString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")));
                        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                        // Remembers the topic, so the next language change unsubscribes from it.
                        prefs.edit().putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Reads the code back from the same private store and copies it into the
                        // default preferences that attachBaseContext reads.
                        final String langPreference = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("languageset", langPreference).apply();

                        Locale locale = Locale.forLanguageTag(langPreference);
                        // Takes effect only when the current language is English, as described at
                        // setAppLocale.
                        setAppLocale(this, locale);


                        // The paywall locale of the purchases SDK is overridden only when the
                        // "ShowRevenuecatPaywall" flag is stored as true.
                        if (prefs.getBoolean("ShowRevenuecatPaywall", false)) {
                            Purchases.getSharedInstance().overridePreferredUILocale(locale.toLanguageTag());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }catch (Exception e){e.printStackTrace();}

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Sits outside the try above, so it runs even when one of the saving steps threw. It
            // shows the offline dialog or starts the home request.
            handleLanguageAction(this, "doneClick");
        });
    }

}
