package com.ixnonor.crafts.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ixnonor.crafts.fragment.CategoryFragment;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import java.util.Arrays;
import java.util.List;
import jump.rope.training.R;
import navigation.FragmentNavigator;
import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.PurchaseObserver;
import update.AppUpdateManager;
import app.streak.RewardAchieveDialog;
import analytics.AppConfig;

public class MainActivity extends AppCompatActivity implements PurchaseObserver {

    BottomNavigationView bottomNav;
    private NavigationView navigationView;
    public FragmentNavigator navigator;
    public AppConfig analytics = null;
    SharedPreferences prefs;
    boolean destroyed = false;
    String pendingTarget = "";
    public Dialog activeDialog;
    boolean isPhone = true;
    private BillingClient billingClient = null;
    private boolean billingConnected = false;
    AppUpdateManager appUpdateManager = null;


    @Override
    protected void onDestroy() {
        try {
            destroyed = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            analytics.adManager.release();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            CategoryFragment.firstPage = 1;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            billingConnected = true;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (activeDialog != null) {
                if (activeDialog.isShowing()) {
                    activeDialog.dismiss();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        try {
            if(!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")){

                if(getSharedPreferences(getPackageName(), 0).getBoolean("streakIncreased",false)){
                    getSharedPreferences(getPackageName(), 0).edit().putBoolean("streakIncreased",false).apply();
                    int streakCount =  getSharedPreferences(getPackageName(), 0).getInt("VideoStreakCount",0);
                    List<Integer> list = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
                    if (list.contains(streakCount)) {
                        // Show the popup and get the position of streakCount in the list
                        int position = list.indexOf(streakCount);
                        List<String> streakNames = Arrays.asList(
                                "Radiant Beginnings",
                                "Joyful Success Duet",
                                "Triumphant Harmony",
                                "Ascending Bliss",
                                "Lucky Streak Symphony",
                                "Perfect Ten Euphoria",
                                "Marvelous Month Milestone",
                                "Fortune Flourish Fiesta",
                                "Endurance Odyssey of Joy",
                                "Quarter Quest Jubilation",
                                "Century of Cheerful Dedication",
                                "Half-Year Heroic Highs",
                                "Tenacious Trail of Happiness",
                                "Triple Century Jubilance",
                                "Yearlong Victory Voyage"
                        );

                        Dialog rewardAchieved = new RewardAchieveDialog(MainActivity.this,
                                MainActivity.this,
                                streakNames.get(position),
                                streakCount,
                                (position + 1) + ".png");

                        rewardAchieved.create();
                        rewardAchieved.show();
                    }
                }
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            isPhone = MainActivity.this.getResources().getBoolean(R.bool.is_phone);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (navigationView.getMenu().findItem(R.id.onBoardingMainActivity) != null) {
                if (bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity || navigationView.getMenu().findItem(R.id.onBoardingMainActivity).isChecked()) {
                    bottomNav.setSelectedItemId(R.id.newHome);
                    navigationView.getMenu().findItem(R.id.newHome).setChecked(true);
                    navigator.navigate(R.id.newHome, null);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            billingConnected = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();

        try {
            if (appUpdateManager != null) {
                appUpdateManager
                        .getAppUpdateInfo()
                        .addOnSuccessListener(
                                appUpdateInfo -> MainActivity.this.checkForAppUpdate(appUpdateInfo));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Grant entitlement to the user.

                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged()) {
                    AcknowledgeParams acknowledgePurchaseParams =
                            AcknowledgeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.a(acknowledgePurchaseParams, purchaseListener);
                }

                String prodId = purchase.c().get(0);


                // premium
                if (prodId != null && prodId.contains("premium") && !prodId.contains("article") && !prodId.contains("assistant")) {

                    try {
                        if (!AppConfig.premium) {
                            AppConfig.premium = true;
                            new AlertDialog.Builder(MainActivity.this)
                                    .setCancelable(false)
                                    .setTitle(R.string.welcome_premium)
                                    .setMessage(R.string.welcome_premium_message)
                                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // premium
                                                AppConfig.premium = true;
                                                prefs.edit().putBoolean("premiumapp", true).apply();


                                                Intent i = new Intent(MainActivity.this, com.ixnonor.crafts.activity.MainActivity.class);

                                                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK;

                                                i.addFlags(flags);

                                                i.putExtra("target", "none");

                                                finish();

                                                startActivity(i);
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }).create().show();
                        }

                        AppConfig.premium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();

                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                else if (prodId != null && prodId.contains("article")) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.congrats)
                            .setMessage(getString(R.string.all_articles_unlocked))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent i = new Intent(MainActivity.this, SplashScreen.class);

                                        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK;

                                        i.addFlags(flags);

                                        i.putExtra("target", "none");
                                        i.putExtra("link", "app.example/PageArticle");

                                        finish();

                                        startActivity(i);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            }).create().show();
                }

                else if (prodId != null && prodId.contains("unlockappfull")) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle(R.string.welcome_premium)
                            .setMessage(getString(R.string.welcome_premium_message))
                            .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent i = new Intent(MainActivity.this, OnBoardingMainActivity.class);

                                        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_NEW_TASK;

                                        i.addFlags(flags);

                                        i.putExtra("target", "none");

                                        finish();

                                        startActivity(i);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).create().show();
                }
                if (prodId != null && !prodId.isEmpty() && !prodId.contains("article")) {
                    try {
                        // premium
                        AppConfig.premium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();

                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        AppConfig.trackEvent("Premium purchased", AppConfig.simCountry, "PREMIUM", false);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    AcknowledgeListener purchaseListener = new AcknowledgeListener() {
        @Override
        public void onAcknowledgeResult(BillingResult billingResult) {
        }
    };


    public boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
