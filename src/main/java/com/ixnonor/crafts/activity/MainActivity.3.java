package com.ixnonor.crafts.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.recipe_analyser.RecipeExploreActivity;
import com.ixnonor.crafts.sparkles.SparkleWebActivity;
import analytics.AppConfig;
import analytics.BillingUtils;
import billing.PurchaseManager;
import listeners.PurchaseObserver;

/**
 * Main screen that hosts the navigation graph and offers the premium upgrade dialog. It implements
 * PurchaseObserver so it can pass itself as the observer to purchase.PurchaseManager.
 */
public class MainActivity extends AppCompatActivity implements PurchaseObserver {
    public NavController navigator;
    BottomNavigationView bottomNav;
    /**
     * The sparkle-tab listeners compare this field, not getPackageName(). While it holds "", every
     * sparkle tap falls through to NewAIActivity.
     */
    String packageKey = "";
    String extraValue = "";
    /**
     * Decides which navigation view stays visible in setUpNavigation. When true, only the bottom
     * bar shows; when false, only the drawer shows.
     */
    boolean isPhone = true;
    private NavigationView navigationView;
    // The result is not used
    private ActivityResultLauncher<String> activityResultLauncher
            = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            result ->
            {
            });
    /**
     * Wires the bottom bar and the drawer to the navigation host, then may replace their item
     * listeners based on the package name. bottomNav and navigationView must already be assigned.
     * Any exception is caught and only printed, so wiring can stop partway.
     */
    public void setUpNavigation() {
        try {
            Log.d("NavigationCheck", "set up navigation");
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(jump.rope.training.R.id.main_content_fragment);
            // If the host fragment is not found, this throws. The outer catch then skips all
            // wiring below.
            NavController navController = navHostFragment.getNavController();
            // The default wiring runs first on purpose. A later setOnItemSelectedListener replaces
            // the item listener installed here, while the destination tracking that highlights the
            // current tab stays in place.
            NavigationUI.setupWithNavController(bottomNav, navController);
            NavigationUI.setupWithNavController(navigationView, navController);

            if(isPhone) {
                navigationView.setVisibility(View.GONE);
            } else {
                bottomNav.setVisibility(View.GONE);

                Log.d("fwefwea", "set up navigation");
            }

            // Only these packages get the custom sparkle routing. Others fall to the onboarding
            // check or to the default wiring.
            if (getPackageName().equals("beauty.skin.care.app")
                    || getPackageName().equals("com.ixnonor.hairstyles")
                    || getPackageName().equals("com.ixnonor.haircare")
                    || getPackageName().equals("korean.skin.care.face.routine")
                    || getPackageName().equals("learn.knitting.Crochet.step")

                    || getPackageName().equals("embroidery.design.app.tutorial")

                    || getPackageName().equals("sing.songs.learn.singing")
                    || getPackageName().equals("jewellery.maker.making.tutorial")
                    || getPackageName().equals("manga.anime.toon")
                    || getPackageName().equals("learn.drums.beginners")
                    || getPackageName().equals("com.ixnonor.beautyvideos")
                    || getPackageName().equals("com.ixnonor.beautycare")
                    || getPackageName().equals("men.grooming.tips.skincare")
                    || getPackageName().equals("face.yoga.glowing.skin")
                    || getPackageName().equals("short.hairstyles.steps")
                    || getPackageName().equals("african.braids.hairstyle")
                    || getPackageName().equals("easy.airfryer.recipes")
                    || getPackageName().equals("men.hairstyle.haircut")

            ) {
                Log.d("NavigationCheck", "set custom navigation");
                // Returning false from this listener leaves the previously selected tab
                // highlighted. Returning true marks the tapped item as selected.
                bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Log.d("NavigationCheck", "clicked item: " + item.getItemId() + " , sparkle id: " + jump.rope.training.R.id.sparklesFragment);
                        // The sparkles item opens a separate activity instead of a graph
                        // destination. The target depends on packageKey.
                        if (item.getItemId() == jump.rope.training.R.id.sparklesFragment) {
                            try {
                                // This branch and the NewAIActivity branch both pass
                                // openAIPage=true. SparkleWebActivity gets no extra.
                                if (packageKey.equals("easy.airfryer.recipes")) {
                                    Intent intent = new Intent(MainActivity.this, RecipeExploreActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                } else if (packageKey.equals("learn.knitting.Crochet.step")
                                        || packageKey.equals("embroidery.design.app.tutorial")
                                        || packageKey.equals("sing.songs.learn.singing")
                                        || packageKey.equals("jewellery.maker.making.tutorial")
                                        || packageKey.equals("manga.anime.toon")
                                        || packageKey.equals("learn.drums.beginners")) {
                                    Intent intent = new Intent(MainActivity.this, SparkleWebActivity.class); //Open the web activity instead of the ai activity
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                }
                                // False keeps the current tab highlighted, because the user has
                                // left for another activity rather than changed destination.
                                return false;
                            } catch (Exception e) {
                                Log.d("NavigationCheck", "Error: " + e.getMessage());
                                // If the launch throws, true is returned, so the sparkles item
                                // shows as selected even though nothing opened.
                                return true;
                            }
                        } else {
                            // Uses the public navigator field, not the local navController. The
                            // field is never assigned in this method, so it must be set before the
                            // first tap.
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }
                    }
                });

                // The drawer mirrors the bottom-bar routing, but its web-activity list omits
                // "learn.drums.beginners". For that package the drawer opens NewAIActivity, while
                // the bottom bar opens SparkleWebActivity. The catch here also logs nothing.
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Log.d("NavigationCheck", "1.clicked item: " + item.getItemId() + " , sparkle id: " + jump.rope.training.R.id.sparklesFragment);
                        if (item.getItemId() == jump.rope.training.R.id.sparklesFragment) {
                            try {
                                if (packageKey.equals("easy.airfryer.recipes")) {
                                    Intent intent = new Intent(MainActivity.this, RecipeExploreActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                } else if (packageKey.equals("learn.knitting.Crochet.step")
                                        || packageKey.equals("embroidery.design.app.tutorial")
                                        || packageKey.equals("sing.songs.learn.singing")
                                        || packageKey.equals("jewellery.maker.making.tutorial")
                                        || packageKey.equals("manga.anime.toon")) {
                                    Intent intent = new Intent(MainActivity.this, SparkleWebActivity.class); //Open the web activity instead of the ai activity
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, NewAIActivity.class);
                                    intent.putExtra("openAIPage", true);
                                    startActivity(intent);
                                }
                                return false;
                            } catch (Exception e) {
                                return true;
                            }
                        } else {
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }

                    }
                });

            } else if ((BillingUtils.isOnboardingTabEnabled(this)) || (BillingUtils.isOnboardingMenuEnabled(this) )) {
                // The onboarding item launches OnBoardingMainActivity with the fromCardView extra.
                // It returns false so the current tab stays highlighted. Every other item
                // navigates through the graph.
                bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        if (item.getItemId() == jump.rope.training.R.id.onBoardingMainActivity) {
                            Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                            intent.putExtra("fromCardView","fromCardView");
                            startActivity(intent);
                            return false;
                        } else {
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }

                    }

                });
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        if (item.getItemId() == jump.rope.training.R.id.onBoardingMainActivity) {
                            Intent intent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
                            intent.putExtra("fromCardView","fromCardView");
                            startActivity(intent);
                            return false;
                        } else {
                            NavigationUI.onNavDestinationSelected(item, navigator);
                            return true;
                        }

                    }
                });
            } else {
                Log.d("NavigationCheck", "set default navigation");
                // Repeats the wiring done above. The bottom bar uses the navigator field here,
                // while the drawer uses the host's controller.
                NavigationUI.setupWithNavController(bottomNav, navigator);
                NavigationUI.setupWithNavController(navigationView, navController);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Asks before quitting. setCancelable(false) means back or an outside tap cannot close the
     * dialog; only the two buttons can.
     */
    public void showExitDialog() {
        try {

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(jump.rope.training.R.string.sure_to_exit)
                    .setPositiveButton(getString(jump.rope.training.R.string.exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If finishAffinity throws, the catch falls back to finishing just
                                // this activity.
                                finishAffinity();   //Finish this activity and the ones below it with the same affinity
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(jump.rope.training.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Shows the full-app purchase dialog. It does nothing when AppConfig.premium is already true.
     * It logs that the dialog was shown even when the price check below keeps it hidden.
     */
    public void showPremiumDialog() {
        Log.e("secondmain","showing premium options");
        if (!AppConfig.premium) {
            try {
                // A one-element array so the anonymous listeners can change it; a plain local
                // captured by them must stay effectively final. It records whether a purchase card
                // was tapped, so that dismissal is not counted as fullAppPopupDismissed.
                final boolean[] noteselectedornot = {false};
                try {
                    Bundle bundle = new Bundle();
                    SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    // Falls back to "en" when no language was stored. The same lookup repeats for
                    // every analytics event below.
                    String deviceLanguage = sharedpreferences.getString("languageset", "en");
                    bundle.putString("language", deviceLanguage);

                    FirebaseAnalytics.getInstance(this).logEvent("premiumDialogMainActivity", bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AppConfig.trackEvent("premium_iap", "premium dialog shown",
                            " Country- " + AppConfig.simCountry, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Dialog dialogi = new Dialog(this);
                dialogi.setCancelable(true);
                try {
                    // Must run before setContentView. Requesting a window feature after content is
                    // set throws, which this catch absorbs.
                    dialogi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogi.setContentView(jump.rope.training.R.layout.flash_dialog_premium);
                CardView premiumcardview = (CardView) dialogi.findViewById(jump.rope.training.R.id.premiumcardview);
                CardView premiumcardView2 = (CardView) dialogi.findViewById(jump.rope.training.R.id.premiumcardImage);
                CardView maincardview = (CardView) dialogi.findViewById(jump.rope.training.R.id.maincardview);

                TextView text2 = (TextView) dialogi.findViewById(jump.rope.training.R.id.textFlash);
                text2.setTypeface(loadRobotoTypeface(MainActivity.this));

                TextView textFlash2 = (TextView) dialogi.findViewById(jump.rope.training.R.id.textFlash2);
                textFlash2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf"));
                // Two localized strings on separate lines, for example the features line followed
                // by the seven-days line.
                textFlash2.setText(getResources().getString(jump.rope.training.R.string.and_all_other_premium_features) + "\n" + getResources().getString(jump.rope.training.R.string.for_seven_days));

                TextView getGoldSevenDays = (TextView) dialogi.findViewById(jump.rope.training.R.id.textView);
                getGoldSevenDays.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                getGoldSevenDays.setText(getResources().getString(jump.rope.training.R.string.get_gold) +" "+getResources().getString(jump.rope.training.R.string.for_seven_days));

                TextView toppriceOFFpercentage = (TextView) dialogi.findViewById(jump.rope.training.R.id.topchiptext);
                toppriceOFFpercentage.setTypeface(loadRobotoTypeface(MainActivity.this));

                TextView textpricemonthly = (TextView) dialogi.findViewById(jump.rope.training.R.id.textPrice);
                Typeface font8 = Typeface.createFromAsset(getAssets(), "Roboto-Black_2.ttf");
                textpricemonthly.setTypeface(font8);

                TextView textPriceOFF = (TextView) dialogi.findViewById(jump.rope.training.R.id.textPriceOFF);
               Typeface font9 = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
                textPriceOFF.setTypeface(font9);
                // OR-ing keeps the view's existing paint flags and only adds strike-through to
                // mark the old price.
                textPriceOFF.setPaintFlags(textPriceOFF.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

               TextView textPriceOFFpercentage = (TextView) dialogi.findViewById(jump.rope.training.R.id.textPriceOFFpercentage);
               Typeface font10 = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
                textPriceOFFpercentage.setTypeface(font10);

                premiumcardview.setOnClickListener(new View.OnClickListener() {
                    // Only a successful purchase closes the dialog. A failed or cancelled one
                    // leaves it open so the user can retry. Either outcome is logged.
                    private void handlePurchaseResult(Dialog dialog, boolean success, String productId) {
                        if (!success) {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseCancelled", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseSuccess", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // runOnUiThread makes the dismiss run on the main thread, whichever
                            // thread delivered the purchase callback.
                            runOnUiThread(() -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            // Set before any purchase attempt, so a later dismissal after a
                            // purchase or a failed attempt never logs fullAppPopupDismissed.
                            noteselectedornot[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseStarted", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            // Two billing paths. The alternate one reports through the callback,
                            // which can close the dialog. The other reports to this activity as
                            // PurchaseObserver, and nothing here closes the dialog on that path.
                            if (BillingUtils.useAlternateBilling(MainActivity.this)) {
                                PurchaseManager purchaseManager =
                                        new PurchaseManager(getSharedPreferences(getPackageName(), MODE_PRIVATE));
                                purchaseManager.purchaseFullAppConsumable(MainActivity.this,
                                        (success, productId) -> {
                                            handlePurchaseResult(dialogi, success, productId);
                                        });
                            } else {
                                // Fully qualified because billing.PurchaseManager is imported
                                // under the same simple name.
                                purchase.PurchaseManager purchaseManager =
                                        new purchase.PurchaseManager(MainActivity.this, MainActivity.this);
                                // The product id comes from preferences. When the key is absent,
                                // the built-in id is used.
                                purchaseManager.launchPurchaseFlow(
                                        getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                                .getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"),
                                        "fullAppConsumable"
                                );
                            }
                        } catch (Exception e) {
                            // Any exception while starting either billing path only shows a short
                            // toast. The dialog stays open.
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });

                // Same purchase behaviour as premiumcardview, so tapping either card starts the
                // identical flow.
                maincardview.setOnClickListener(new View.OnClickListener() {
                    private void handlePurchaseResult(Dialog dialog, boolean success, String productId) {
                        if (!success) {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseCancelled", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseSuccess", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(() -> {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            noteselectedornot[0] = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppConsumableDoneClicked", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Bundle bundle = new Bundle();
                            SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                            String deviceLanguage = sharedpreferences.getString("languageset", "en");
                            bundle.putString("language", deviceLanguage);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("FullAppPurchaseStarted", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /***---------Analytics----------**/
                        try {
                            if (BillingUtils.useAlternateBilling(MainActivity.this)) {
                                PurchaseManager purchaseManager =
                                        new PurchaseManager(getSharedPreferences(getPackageName(), MODE_PRIVATE));
                                purchaseManager.purchaseFullAppConsumable(MainActivity.this,
                                        (success, productId) -> {
                                            handlePurchaseResult(dialogi, success, productId);
                                        });
                            } else {
                                purchase.PurchaseManager purchaseManager =
                                        new purchase.PurchaseManager(MainActivity.this, MainActivity.this);
                                purchaseManager.launchPurchaseFlow(
                                        getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                                .getString("fullAppConsumable_premiumId", "unlockappfull_7_iap_ios4"),
                                        "fullAppConsumable"
                                );
                            }
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });
                // The dialog only appears when a monthly price is known: not null, not empty and
                // not "0". The listeners above are attached either way.
                if (AppConfig.monthlyPrice != null && !AppConfig.monthlyPrice.isEmpty() && !AppConfig.monthlyPrice.equals("0")) {
                    dialogi.show();
                }

                // Attached after show(), which still works because dismissal only happens later.
                // It fires for back, outside taps (the dialog is cancelable) and the success
                // path's dismiss().
                dialogi.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            // Only a dismissal without any card tap counts as the popup being
                            // dismissed.
                            if (!noteselectedornot[0]) {
                                Bundle bundle = new Bundle();
                                SharedPreferences sharedpreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                                String deviceLanguage = sharedpreferences.getString("languageset", "en");
                                bundle.putString("language", deviceLanguage);
                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("fullAppPopupDismissed", bundle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
