package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.others.VideoDetails;

import e4.b1_2;

import java.net.URLDecoder;
import java.util.Random;
import o8.o_2;

import ob.m_2;

import analytics.AppConfig;
import analytics.UrlPatterns;
import app.billing.PurchaseManager;
import jump.rope.training.R;

public class MainActivity extends AppCompatActivity implements o_2 {

    String defaultValue = "";
    public static int articleClickCount = 2;

    public static boolean adPending = false;
    private static boolean firstAdShown =false;
    private DrawerLayout drawerLayout;
    private androidx.appcompat.app.b_2 drawerToggle;

    private static boolean adLoaded = false;
    private zb.a_2 consentManager;

    Runnable pendingAction;
    BottomNavigationView bottomNav;


    o8.b_2 purchaseListener = new o8.b_2() {
        @Override
        public void a(com.android.billingclient.api.e_2 billingResult) {

        }
    };
    private FirebaseAnalytics analytics2;
    private void loadInterstitialOnUiThread() {
        try {
            loadInterstitialAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onAdsInitialized(vb.b_2 initializationStatus) {
        runOnUiThread(() -> loadInterstitialOnUiThread());
    }

    private void initializeMobileAds() {
        try {
            MobileAds.a(getApplicationContext(), this::onAdsInitialized);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAdsInitialization() {
        try {
            new Thread(this::initializeMobileAds).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustNavigationPadding(View root) {
        int navHeight = bottomNav.getHeight();

        Log.d("navCheck", "height = " + navHeight);

        b1_2.B0(root, (v, insets) -> {
            int navigationInset =  navHeight ;

            Log.d("navCheck", "insets.bottom = " + navigationInset);

            v.setPadding(
                    0,
                    0,
                    0,
                    navigationInset
            );
            return insets;
        });

        b1_2.j0(root);
    }

    private void openPaywall(){
        try {
            Intent i = new Intent(this, PaywallActivityNew.class);
            i.putExtra("OpenNewPaywall", true);
            i.putExtra("placementId", "welcome_paywall");
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 167;
    re.b_2 appUpdateManager = null;
    private void checkForAppUpdate(re.a_2 appUpdateInfo) {
        try {
            if (appUpdateInfo.b() == 3) {
                appUpdateManager.a(appUpdateInfo,
                        1,
                        MainActivity.this,
                        IMMEDIATE_APP_UPDATE_REQ_CODE);
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTryAgainLater(){
        Toast.makeText(this, "Try again later", Toast.LENGTH_SHORT).show();
    }


    public void loadInterstitialAd() {
        try {
            if (!adLoaded) {
                // Create an ad request.

                ob.g_2 adRequest = new ob.g_2.a_2().g();
                zb.a_2.load(MainActivity.this,
                        getResources().getString(R.string.interstitial_ad_id),
                        adRequest,
                        new zb.b_2() {
                            @Override
                            public void onAdLoaded(zb.a_2 interstitialAd) {

                                MainActivity.setConsentManager(MainActivity.this, interstitialAd);
                                MainActivity.setLanguageChecked(true);
                                Log.i("showads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(m_2 loadAdError) {


                                Log.d("showads", loadAdError.toString());
                                MainActivity.setConsentManager(MainActivity.this, null);
                                MainActivity.setLanguageChecked(false);

                            }

                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDeepLink(String deeplink, String url, Context context) {

        try {
            Log.d("shareitems", deeplink + " -url " + url);
            if (deeplink.contains("http://thecookbk.com/")) {
                deeplink=deeplink.replace("http://thecookbk.com/", "nailartrstream.in");
            }
            if (deeplink.contains("nailartrstream://app")) {
                deeplink = deeplink.replace("nailartrstream://app", "nailartrstream.in");
            }
            String title = url;
            try {
                if (deeplink.contains("catdisplayname=")) {
                    title = URLDecoder.decode(deeplink.split("catdisplayname=")[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppConfig.trackEvent("Deeplink", deeplink, AppConfig.simCountry, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!deeplink.contains("nailartrstream.in")) {
                 openUrl(deeplink, context);
                return;
            }
            if (deeplink.contains("nailartrstream.in/referralurl/")) {
                String mSplitString[] = UrlPatterns.referralUrlPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle agruments = new Bundle();
                    agruments.putString("url", mSplitString[1]);
                    try {
                        agruments.putString("title", context.getString(R.string.referFriendsTitle));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mSplitString[1].contains("#noparams")) {
                        agruments.putBoolean("params", false);
                    } else {
                        agruments.putBoolean("params", true);
                    }
                    agruments.putBoolean("referal", true);
                    agruments.putString("title", (title == null || title.isEmpty()) ? AppConfig.currentUrl : title);
                    intent.putExtra("args", agruments);
                    context.startActivity(intent);
                } else {
                    throw new Exception();
                }
            } else if (deeplink.contains("nailartrstream.in/share/")) {
                String mSplitString[] = UrlPatterns.sharePattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    String[] mSplit = mSplitString[1].split("/");
                    if (mSplit != null && mSplit.length > 1) {
                        shareToPlatform(context, mSplit[0], mSplitString[1].replace(mSplit[0] + "/", ""));
                    }
                } else {
                    throw new Exception();
                }
            } else if (deeplink.contains("nailartrstream.in/category/")) {

                String mSplitString[] = UrlPatterns.categoryPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    String[] splits = mSplitString[1].split("/");
                    if (splits != null && splits.length > 1) {
                        String category = splits[0];
                        showInterstitialOrNavigate(category, category, false,true);
                    }
                } else {
                    throw new Exception();
                }
            } else if (deeplink.contains("nailartrstream.in/article/")) {
                String[] mSplitString = UrlPatterns.articlePattern.split(deeplink);

                if (mSplitString != null && mSplitString.length > 1) {
                    String[] splits = mSplitString[1].split("/");
                    if (splits != null && splits.length > 1)
                        openArticlePage(splits[0], false);
                } else {
                    throw new Exception();
                }
            }
            else if (deeplink.contains("nailartrstream.in/articles") ) {

                try {
                    openArticlePage("", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (deeplink.contains("nailartrstream.in/fullAppConsumable")) {
                try {
                    PurchaseManager purchaseManager = new PurchaseManager(getSharedPreferences(getPackageName(), MODE_PRIVATE));

                    purchaseManager.purchaseFullAppConsumable(this, this::postRefresh);

                } catch (Exception e) {
                    showTryAgainLater();
                    e.printStackTrace();
                }

                try {
                    Bundle bundle = new Bundle();
                    SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    String lang = sp.getString("languageset", "en");
                    bundle.putString("language", lang);
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    mFirebaseAnalytics.b("fullAppConsumableDeeplinkSplash", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (deeplink.contains("nailartrstream.in/buypremium") || deeplink.contains("nailartrstream.in/premium")) {
                try {
                    savePremiumSource(AppConfig.premiumProductId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (deeplink.contains("nailartrstream.in/openurl/")) {
                String mSplitString[] = UrlPatterns.openUrlPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle agruments = new Bundle();
                    agruments.putString("url", mSplitString[1]);
                    if (mSplitString[1].contains("#noparams")) {
                        agruments.putBoolean("params", false);
                    } else {
                        agruments.putBoolean("params", true);
                    }
                    agruments.putString("title", (title == null || title.isEmpty()) ? AppConfig.currentUrl : title);
                    intent.putExtra("args", agruments);
                    context.startActivity(intent);
                }
                else {
                    throw new Exception();
                }
            }
            else if (deeplink.contains("nailartrstream.in/openurl2/")) {
                String mSplitString[] = UrlPatterns.openUrl2Pattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {
                    Log.d("shareitems", " mSplitString: " + mSplitString[1]);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("fragment", "webview");
                    Bundle agruments = new Bundle();
                    agruments.putString("url", mSplitString[1]);
                    if (mSplitString[1].contains("#noparams")) {
                        agruments.putBoolean("params", false);
                    } else {
                        agruments.putBoolean("params", true);
                    }
                    agruments.putString("title", (title == null || title.isEmpty()) ? AppConfig.currentUrl : title);
                    intent.putExtra("args", agruments);
                    context.startActivity(intent);
                }
                else {
                    throw new Exception();
                }
            }
            else if (deeplink.contains("nailartrstream.in/openurlexternally/")) {
                String mSplitString[] = UrlPatterns.openUrlExternallyPattern.split(deeplink);
                if (mSplitString != null && mSplitString.length > 1) {

                    openUrl(mSplitString[1], context);
                }
                else {
                    throw new Exception();
                }
            }else if (deeplink.contains("nailartrstream.in/review")) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    try {
                        context.startActivity(myAppLinkToMarket);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if (deeplink.contains("nailartrstream.in/feedback")) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("fragment", "webview");
                Bundle agruments = new Bundle();
                agruments.putBoolean("feedback", true);
                agruments.putString("url", "");
                agruments.putString("title", "Feedback");
                intent.putExtra("args", agruments);
                context.startActivity(intent);
            }  else if (deeplink.contains("nailartrstream.in/goback")) {
                try {
                    ((Activity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  else {
                openUrl(deeplink, context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }








    public void openArticlePage(final String id, final boolean push) {
        try {

            try {
                if (!AppConfig.premium) {
                    if (!push) {
                        if (articleClickCount % 3 == 0) {
                            adPending = false;
                        } else {
                            adPending = true;
                            try {
                                Random rand = new Random();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        adPending = true;

                    }
                }
                articleClickCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new Handler().postDelayed(pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("articlePageClick", "5");

                            Intent intent = new Intent(MainActivity.this, SecondMainActivity.class);
                            intent.putExtra("articlefragment", true);
                            intent.putExtra("id", id);
                            intent.putExtra("push", push);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.d("articlePageClick", "7: " + e.getMessage());
                            e.printStackTrace();

                        }
                    }
                }, 10);


            } catch (Exception e) {
                Log.d("articlePageClick", "6: " + e.getMessage());

                e.printStackTrace();
            }

            try {
                AppConfig.trackEvent("Article page opened", id, "category page", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleVideoSelection(String first, String second, VideoDetails videoDetails) {
    }

    public void showInterstitialOrNavigate(String nonLocalizedCatName, final String catName, boolean show, boolean isfromdeeplink) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        if (consentManager != null) {
            Log.d("showads", "mInterstitialAd not null");
        } else {
            Log.d("showads", "mInterstitialAd is null");
        }
        Log.d("showads", "firstTimeAdsShown: " + !firstAdShown);
        Log.d("showads", "showAds: " + sp.getBoolean("showAds", false));
        if (consentManager != null && !firstAdShown && sp.getBoolean("showAds", false) && !sp.getBoolean("purchased", false) &&
                !sp.getBoolean("monthlySubscribed", false) &&
                !sp.getBoolean("sixMonthSubscribed", false) &&
                !sp.getBoolean("ConsumablePremiumFullApp", false) &&
                !sp.getBoolean("removeAdsPurchased", false)) {
            Log.d("showads","interstetial listeners ");
            consentManager.setFullScreenContentCallback(new FullScreenAdCallback(MainActivity.this, nonLocalizedCatName, catName, show, isfromdeeplink));
            consentManager.show(MainActivity.this);
        } else {
            Log.d("showads", "else case");
            openVideoItem(nonLocalizedCatName, catName, show, isfromdeeplink);
        }
    }


    public Typeface loadRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
}
