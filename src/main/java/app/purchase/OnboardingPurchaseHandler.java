/*
 * Handles URLs from the onboarding flow. handleUrl splits the URL on slashes, reads an action from
 * segment 3 and JSON data from segment 4, then starts purchases, stores onboarding answers or
 * restarts at the splash screen. Purchases go through handleIap, which maps the JSON "iap" value
 * to a product ID read from preferences (with a built-in default) and a plan tag, and passes both
 * to BillingPremiumChecker.startBillingConnection. When a conflicting subscription flag is set, an
 * alert appears first, and its OK button starts the same purchase through one of the confirm
 * methods. All state lives in one SharedPreferences file named after the package.
 */
package app.purchase;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.BillingPremiumChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class OnboardingPurchaseHandler {


    /**
     * Starts a billing connection for a product ID and plan tag. Every purchase started in this
     * class goes through it.
     */
    BillingPremiumChecker purchaseLauncher;
    /**
     * App-wide preference file named after the package. It holds product IDs, subscription flags
     * and onboarding answers, and stays null if opening it throws in the constructor.
     */
    SharedPreferences prefs;

    /**
     * Used for the alerts, analytics, preference lookups in events, billing calls and starting
     * SplashScreen.
     */
    Context context;

    /**
     * Only used to finish the current screen after a changePref restart.
     */
    Activity activity;

    public OnboardingPurchaseHandler(BillingPremiumChecker purchaseLauncher, Context ctx, Activity activity) {
        this.purchaseLauncher = purchaseLauncher;
        this.context = ctx;
        this.activity= activity;

        Log.d("alerterror", "getpersondata mcontext: " + ctx);

            try {
                prefs = ctx.getSharedPreferences(ctx.getPackageName(), MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }


    }


    // Starts the purchase named by the "iap" field of the given JSON text
    private void handleIap(String url) {

        JSONObject jsonObject1;

        try {
            jsonObject1 = new JSONObject(url);
            // The value "6month" buys the six-month product unless monthlySubscribed is set. With
            // that flag set, an alert is shown, and its OK button starts the same purchase through
            // confirmSixMonth.
            if (jsonObject1.get("iap").toString().trim().equals("6month")) {
                Log.d("urlidValuesss", "" + jsonObject1.get("iap"));
                    if(!prefs.getBoolean("monthlySubscribed",false)) {
                        try {
                            purchaseLauncher.startBillingConnection(context, prefs.getString("six_month_premiumId", "6month_premium_ios4"), "6month");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    else{
                        // The alert is not cancelable, so OK is the only way to close it, and OK
                        // dismisses the alert and starts the purchase.
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("You already have another subscription");
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                (dialog1, which) -> confirmSixMonth(dialog1, which));
                        alertDialog.show();
                    }


                // Logged on both branches, whether billing started or the alert was shown.
                try{
                    Bundle params1 = new Bundle();
                    params1.putString("language", context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingSixMonthClicked", params1);
                }catch(Exception e){
                    e.printStackTrace();
                }


            }else if (jsonObject1.get("iap").toString().trim().equals("6monthintro")) {
                Log.d("urlidValuesss", "" + jsonObject1.get("iap"));
                if(!prefs.getBoolean("monthlySubscribed",false)) {
                    try {
                        purchaseLauncher.startBillingConnection(context, prefs.getString("six_month_premiumId_intro", "6month_premium_yearly_annual_india"), "6month");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                else{
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("You already have another subscription");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            (dialog1, which) -> confirmSixMonthIntro(dialog1, which));
                    alertDialog.show();
                }

                try{
                    Bundle params1 = new Bundle();
                    params1.putString("language", context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("sixmonthIntroClicked", params1);
                }catch(Exception e){
                    e.printStackTrace();
                }


            }else if (jsonObject1.get("iap").toString().trim().equals("monthly")) {
                Log.d("urlidValuesss", "" + jsonObject1.get("iap"));
                if(!prefs.getBoolean("sixMonthSubscribed",false)) {
                    try {
                        Log.d("alerterror", "get iap type mcontext: " + context);
                        purchaseLauncher.startBillingConnection(context, prefs.getString("monthly_premiumId", "monthly_premium_ios4"), "monthly");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                else{
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("You already have another subscription");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            (dialog1, which) -> confirmMonthly(dialog1, which));
                    alertDialog.show();
                }

                try{
                    Bundle params1 = new Bundle();
                    params1.putString("language", context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(context).logEvent("onboardingMonthlyClicked", params1);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
                else if(jsonObject1.get("iap").toString().trim().equals("lifetime")){
                    Log.d("urlidValuesss", "" + jsonObject1.get("iap"));
                    purchaseLauncher.startBillingConnection(context,prefs.getString("lifeTime_premiumId","rstream_premium__iap_ios4"),"lifetime");

                    try{
                        Bundle params1 = new Bundle();
                        params1.putString("language", context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("onboardingLifetimeClicked", params1);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

        } catch (JSONException e) {
            Log.d("urlidValues", "exception " + e.getMessage());

            e.printStackTrace();
        }
    }

    /**
     * Runs from the alert's OK button. It dismisses the alert, then starts the six-month purchase
     * with the same preference key and default product ID as handleIap.
     */
    private void confirmSixMonth(DialogInterface dialog, int id) {
        dialog.dismiss();
        purchaseLauncher.startBillingConnection(context,prefs.getString("six_month_premiumId","6month_premium_ios4"),"6month");
    }
    /**
     * Same as confirmSixMonth but with the intro product key; the plan tag stays "6month".
     */
    private void confirmSixMonthIntro(DialogInterface dialog, int id) {
        dialog.dismiss();
        purchaseLauncher.startBillingConnection(context,prefs.getString("six_month_premiumId_intro","6month_premium_yearly_annual_india"),"6month");
    }

    /**
     * Unlike the other confirm methods, this one catches and prints exceptions from dismissing or
     * starting billing.
     */
    private void confirmMonthly(DialogInterface dialog, int id) {
        try {
            dialog.dismiss();
            purchaseLauncher.startBillingConnection(context, prefs.getString("monthly_premiumId", "monthly_premium_ios4"), "monthly");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Used by the introductory action in handleUrl. It dismisses the alert, then starts the intro
     * six-month purchase.
     */
    private void confirmSixMonthIntroAlt(DialogInterface dialog, int id) {
        dialog.dismiss();
        purchaseLauncher.startBillingConnection(context,prefs.getString("six_month_premiumId_intro","6month_premium_yearly_annual_india"),"6month");
    }


    // Segment 3 of the URL names the action, segment 4 carries its JSON data
    public void handleUrl(String url) {
        String[] urlid;
        // A URL made of a scheme, two slashes, a host, an action and data splits into five parts:
        // the scheme with its colon, an empty string, the host, the action and the data. So index
        // 3 is the action and index 4 the data. Only the text up to the next slash reaches index
        // 4.
        urlid = url.split("/");
        // Shorter results are padded with nulls up to five entries, so reading indexes 3 and 4
        // stays in bounds, which is why those reads are null-checked below. For example, two parts
        // become two strings plus three nulls. split also drops trailing empty strings, so a URL
        // ending in "onboarding/" has null data.
        if (urlid.length < 5) urlid = Arrays.copyOf(urlid, 5);
        Log.d("urlidValuesurl", "" + url);


        try {
            // Runs only while the flag is unset or true, and the flag is cleared first, so later
            // calls skip this block. Users with none of the four purchase flags get
            // newAssistantParameter, and everyone else gets assistantNewPremium.
            if (prefs.getBoolean("makeOldUserPurchaseCheck", true)) {
                prefs.edit().putBoolean("makeOldUserPurchaseCheck", false).apply();
                if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp",false)) {
                    prefs.edit().putBoolean("newAssistantParameter", true).apply();
                } else {
                    prefs.edit().putBoolean("assistantNewPremium", true).apply();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // onboarding starts a purchase from its data, and the next block also stores its gender
        // and food.
        if (urlid[3]!=null && urlid[3].trim().equals("onboarding")) {
            if (urlid[4]!=null && !urlid[4].trim().equals("")) {
                Log.d("urlidValues", "here " + urlid[3] + " , " + urlid[4]);
                handleIap(urlid[4]);
            }
        }

            // This block also runs for changePref and for any URL containing "skip" anywhere. Both
            // keys are read before either is written, so if one is missing, neither is saved.
            if ((urlid[3]!=null && (urlid[3].trim().equals("onboarding") || urlid[3].trim().equals("changePref"))) || url.contains("skip")) {
                if (urlid[4]!=null && !urlid[4].trim().equals("")) {
                    Log.d("urlidValues", "here " + urlid[3] + " , " + urlid[4]);
                    JSONObject jsonObject1;
                    try {
                        jsonObject1 = new JSONObject(urlid[4]);
                        String gender = jsonObject1.getString("gender");
                        String food = jsonObject1.getString("food");


                        // Stored under the short keys g and f.
                        prefs.edit().putString("g", gender).apply();
                        prefs.edit().putString("f", food).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        // introductory needs no data segment. It buys the intro six-month product unless
        // monthlySubscribed is set, in which case the alert's OK button buys it instead.
        if(urlid[3]!=null && urlid[3].trim().equals("introductory")){
            try{
                if(!prefs.getBoolean("monthlySubscribed",false)) {
                    try {
                        purchaseLauncher.startBillingConnection(context, prefs.getString("six_month_premiumId_intro", "6month_premium_yearly_annual_india"), "6month");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                else{
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("You already have another subscription");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            (dialog1, which) -> confirmSixMonthIntroAlt(dialog1, which));
                    alertDialog.show();
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }


       if (urlid[3]!=null && urlid[3].trim().equals("changePref")) {
           if (urlid[4]!=null && !urlid[4].trim().equals("")) {
               Log.d("urlidValues", "here " + urlid[3] + " , " + urlid[4]);

               try{

                   // premiumapp becomes true if any one of the four purchase flags is set and
                   // false otherwise. It is written before SplashScreen is started.
                   if(!prefs.getBoolean("purchased",false)&&!prefs.getBoolean("monthlySubscribed",false)&&!prefs.getBoolean("sixMonthSubscribed",false)&&!prefs.getBoolean("ConsumablePremiumFullApp",false)){
                       prefs.edit().putBoolean("premiumapp",false).apply();
                   }else{
                       prefs.edit().putBoolean("premiumapp",true).apply();

                   }
               }catch (Exception e){
                   e.printStackTrace();
               }

               // Restarts at SplashScreen with the raw JSON as personData. CLEAR_TOP with NEW_TASK
               // clears activities above an existing SplashScreen in the task, and the current
               // activity is finished. The g and f values were already saved by the earlier block.
               Intent intent = new Intent(context, SplashScreen.class);
               intent.putExtra("personData", urlid[4]);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(intent);
               activity.finish();
           }
       }

        // premium reuses handleIap with the same JSON shape as onboarding, but stores no
        // onboarding answers.
        if (urlid[3]!=null && urlid[3].trim().equals("premium")) {
            if (urlid[4]!=null && !urlid[4].trim().equals("")) {
                Log.d("urlidValues", "here " + urlid[3] + " , " + urlid[4]);
                handleIap(urlid[4]);
            }
        }


            // Logs each segment, including any null padding.
            for (int i = 0; i < urlid.length; i++) {
                Log.d("urlidValue", "[" + i + "] " + urlid[i]);
            }



    }


}
