/*
 * Builds the settings screen: onCreateView inflates the layout and reads the app's private
 * SharedPreferences to work out premium status, login, notification, theme and language state. It
 * then shows or hides cards to match that state and attaches click listeners to them. Most
 * listeners open another screen, write a preference, or log a Firebase Analytics event tagged with
 * the stored language. Login and logout run through loginLauncher, and its result updates the
 * login card's label. The listeners depend on fields set earlier during view creation (prefs, the
 * status TextViews, fromAIPage), so those assignments must stay ahead of any code that can be
 * clicked.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;
import com.ixnonor.crafts.newOnboarding.PaywallActivityNew;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import analytics.BillingUtils;

import analytics.PremiumLauncher;

import jump.rope.training.R;

/**
 * Settings screen hosted as a Fragment; all of its view wiring happens in onCreateView, and the
 * other methods are helpers for the hidden version-tap dialog and for fonts.
 */
public class SettingsFragment extends Fragment {

    /**
     * Label on the theme card showing Auto, Dark or Light; it is kept as a field so the theme
     * click listener can rewrite it after each toggle.
     */
    TextView darkThemeStatusText;
    ImageView removeAdsArrow;
    /**
     * Label on the notification card; it is kept as a field because the notification listener
     * flips it between the on and off strings.
     */
    TextView notificationStatusText;
    /**
     * Preferences file named after the package, opened once in onCreateView; every listener and
     * the debug dialog read and write through it.
     */
    SharedPreferences prefs;
    ScrollView scrollView;
    /**
     * True when any of the four purchase or subscription flags is set; it is computed once per
     * view creation and drives the premium label, the hidden arrow and the disabled remove-ads
     * card.
     */
    boolean isPremium = false;
    /**
     * Stored "notification" flag as read at view creation, defaulting to true; the click listener
     * reads the preference directly afterwards instead of this field.
     */
    boolean notificationsEnabled = true;
    View rootView;
    Boolean trueValue = Boolean.TRUE;
    /**
     * Set from the "FromAIPage" argument; it only changes the fromWhichPage extra sent when
     * signing out.
     */
    boolean fromAIPage = false;


    /**
     * Launches the login screen and receives its result; it is registered during onCreateView, and
     * the login card's listener calls launch on it.
     */
    private ActivityResultLauncher<Intent> loginLauncher;


    /**
     * Inputs arrive through the arguments Bundle rather than constructor parameters, because the
     * framework recreates fragments through this no-argument constructor.
     */
    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Handles version number taps for debug info
     */
    private void handleVersionTap(long[] lastTapTime, int[] tapCount, View v) {
        // Tap state lives in one-element arrays owned by the caller's lambda, so the counter
        // survives between clicks without extra fields.
        long currentTime = System.currentTimeMillis();
        
        // A gap longer than two seconds starts a new sequence. On the very first tap lastTapTime
        // is 0, so the gap is huge and the count resets before it is incremented to 1.
        if (currentTime - lastTapTime[0] > 2000) {
            tapCount[0] = 0;
        }
        
        tapCount[0]++;
        lastTapTime[0] = currentTime;
        
        // Ten taps, each at most 2000 ms after the previous one, open the dialog. For example,
        // taps 1.5 s apart reach 10 after 13.5 s. The count resets to 0, so another ten taps are
        // needed to open it again.
        if (tapCount[0] >= 10) {
            tapCount[0] = 0;
            showNotificationInfo();
        }
    }

    /**
     * Copies notification info to clipboard
     */
    private void copyNotificationInfo(String text, AlertDialog dialog, View v) {
        // Places the text on the system clipboard as plain text with a label, confirms with a
        // toast, and then closes the dialog that supplied the text.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("Notification Info", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(requireContext(), "Copied to clipboard!", Toast.LENGTH_SHORT).show();
        // Dismissal is done here because the dialog's Copy button has its default listener
        // replaced, and the default listener would otherwise close the dialog itself.
        dialog.dismiss();
    }

    private void showNotificationInfo() {
        // When either key is missing, the fixed fallback strings are shown in place of the stored
        // values, so the dialog always has text to display.
        String lastCheckedDateStr = prefs.getString("lastCheckedDate", "000");
        String data = prefs.getString("notificationListData", "haha");
        
        String msg = "Last checked Date: " + lastCheckedDateStr + "\n\n"
                + "Notification Data:\n\n" + data;
        
        // Selectable, scrollable monospace text
        TextView textView = new TextView(requireContext());
        textView.setText(msg);
        textView.setPadding(50, 40, 50, 40);
        textView.setTextSize(15);
        textView.setTypeface(android.graphics.Typeface.MONOSPACE);
        // Scrolling on the TextView together with the enclosing ScrollView keeps long stored data
        // readable, and selectable text lets parts be copied by hand as well.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTextIsSelectable(true);
        
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(textView);
        
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Notification Info")
                .setView(scrollView)
                .setPositiveButton("Copy", null)  // We'll handle copy in listener
                .create();
        
        // AlertDialog creates its buttons only when it is shown, so show() must run before
        // getButton; called earlier, getButton would return null.
        dialog.show();
        
        // Copy the text, then dismiss the dialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            copyNotificationInfo(msg, dialog, v);
        });
    }

    /**
     * Builds a new Typeface from the bundled asset on every call; each text label in onCreateView
     * calls this separately. A missing asset throws, and the surrounding try blocks catch that.
     */
    public Typeface loadRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

            // Preferences are keyed by the package name and opened in private mode. Every later
            // read in this method and in the listeners uses this same file.
            prefs = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            // Any one of the four purchase flags makes the user premium, for example a six-month
            // subscription alone is enough. The same four keys are checked again at click time in
            // the theme listener.
            isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)|| prefs.getBoolean("ConsumablePremiumFullApp", false);
            if(getArguments()!=null){
                fromAIPage = getArguments().getBoolean("FromAIPage", false);
            }
            notificationsEnabled = prefs.getBoolean("notification", true);

            // Current Firebase user at view creation; it only chooses the initial login label, and
            // the login click reads the user again.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            CardView tellFriends = rootView.findViewById(R.id.tellFriendRelative);
            CardView privacypolicy = rootView.findViewById(R.id.privacyPolicy);
            CardView termsofuse = rootView.findViewById(R.id.TermsOfUse);
            CardView rateapp = rootView.findViewById(R.id.RateApp);
            CardView moreafpps = rootView.findViewById(R.id.moreappsRelative);
            CardView removeAds = rootView.findViewById(R.id.RemoveAds);
            CardView manageSubscriptionCard = rootView.findViewById(R.id.ManageSubscription);
            CardView notification = rootView.findViewById(R.id.autoMay);
            CardView changePreferenceCard = rootView.findViewById(R.id.changePrefs);
            CardView favsCard = rootView.findViewById(R.id.favs);
            CardView changelanguagecardview = rootView.findViewById(R.id.changelanguage);
            CardView newCategoryCardView = rootView.findViewById(R.id.newCategory);
            CardView darkTheme = rootView.findViewById(R.id.darkTheme);
            CardView loginCard = rootView.findViewById(R.id.cardLogin);
            CardView needHelpcard = rootView.findViewById(R.id.NeedHelpRelative);
            removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
            scrollView = rootView.findViewById(R.id.scrollView);
            try {
                // For one specific package name, the more-apps and share cards are hidden; every
                // other package keeps them as laid out.
                if (getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")) {
                    moreafpps.setVisibility(View.GONE);
                    tellFriends.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The login card is shown only for a fixed set of package names, or when the
                // showSOTAAssistant preference is true; otherwise it is removed from layout with
                // GONE.
                if (getActivity().getPackageName().equals("men.hairstyle.haircut")
                        || getActivity().getPackageName().equals("com.ixnonor.hairstyles")
                        || getActivity().getPackageName().equals("com.ixnonor.haircare")
                        || getActivity().getPackageName().equals("beauty.skin.care.app")
                        || getActivity().getPackageName().equals("makeup.app.artist.tips.tutorial")
                        || getActivity().getPackageName().equals("korean.skin.care.face.routine")
                        || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")
                        || getActivity().getPackageName().equals("com.ixnonor.beautycare")
                        || getActivity().getPackageName().equals("men.grooming.tips.skincare")
                        || getActivity().getPackageName().equals("face.yoga.glowing.skin")
                        || getActivity().getPackageName().equals("short.hairstyles.steps")
                        || getActivity().getPackageName().equals("african.braids.hairstyle")
                        || getActivity().getPackageName().equals("book.summaries.read.novel")
                        || getActivity().getPackageName().equals("summaries.self.help.books")
                        || getActivity().getPackageName().equals("learn.ukulele.beginners")
                        || getActivity().getPackageName().equals("learning.guitar.chords") || getActivity().getPackageName().equals("com.ixnonor.piano")
                        || prefs.getBoolean("showSOTAAssistant", false)) {
                    loginCard.setVisibility(View.VISIBLE);
                } else {
                    loginCard.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                needHelpcard.setVisibility(View.GONE);
                needHelpcard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any package name containing the substring "kids" hides the request-category card;
            // all others show it.
            if (getActivity().getPackageName().contains("kids")) {
                newCategoryCardView.setVisibility(View.GONE);
            } else {
                newCategoryCardView.setVisibility(View.VISIBLE);
            }
            try {
                // Reads versionName of this app's own package for the label; a lookup failure is
                // caught below and leaves the label as laid out.
                PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                String versionNumber = "Version " + pinfo.versionName;
                TextView versionTextView = rootView.findViewById(R.id.version);
                versionTextView.setText(versionNumber);
                versionTextView.setTypeface(loadRobotoTypeface(getContext()));
                Log.d("versionnum", "no: " + versionNumber);
                
                // Debug feature: Tap 10 times on version to see notification info
                final int[] tapCount = {0};
                final long[] lastTapTime = {0};
                // The lambda captures the two arrays created just above, so each view creation
                // starts a fresh tap count.
                versionTextView.setOnClickListener(v -> {
                    handleVersionTap(lastTapTime, tapCount, v);
                });
            } catch (Exception e) {
                Log.d("versionnum", "error: " + e.getMessage());
                e.printStackTrace();
            }


            // Statements in this block run in order, and the first exception skips everything
            // after it. loginLauncher registration and the initial login label sit near the end of
            // the block.
            try {

                TextView privacyPolicyText = rootView.findViewById(R.id.privacyPolicyText1);
                privacyPolicyText.setTypeface(loadRobotoTypeface(getContext()));

                TextView changeLanguageText = rootView.findViewById(R.id.changelanguageText);
                changeLanguageText.setTypeface(loadRobotoTypeface(getContext()));


                TextView termsOfuseText = rootView.findViewById(R.id.TermsOfUseText1);
                termsOfuseText.setTypeface(loadRobotoTypeface(getContext()));

                TextView tellFriendText = rootView.findViewById(R.id.text1);
                tellFriendText.setTypeface(loadRobotoTypeface(getContext()));

                TextView newTopicText = rootView.findViewById(R.id.newCategoryText);
                newTopicText.setTypeface(loadRobotoTypeface(getContext()));

                TextView loginUserTextView=rootView.findViewById(R.id.cardLoginText);
                loginUserTextView.setTypeface(loadRobotoTypeface(getContext()));

                darkThemeStatusText = rootView.findViewById(R.id.darkThemearrow);
                darkThemeStatusText.setTypeface(loadRobotoTypeface(getContext()));

                TextView rateAppText = rootView.findViewById(R.id.text4);
                rateAppText.setTypeface(loadRobotoTypeface(getContext()));

                TextView removeAdsText = rootView.findViewById(R.id.RemoveAdsText);
                removeAdsText.setTypeface(loadRobotoTypeface(getContext()));
                // Premium users see the premium label in place of the remove-ads text; the card
                // itself is disabled further down.
                if (isPremium) {
                    removeAdsText.setText(getString(R.string.premium_user));
                }


                notificationStatusText = rootView.findViewById(R.id.autoMayarrow);
                notificationStatusText.setTypeface(loadRobotoTypeface(getContext()));
                // The initial label follows the stored flag, but the permission check that follows
                // can override it.
                if (notificationsEnabled) {
                    notificationStatusText.setText(getString(R.string.notify_on));
                } else {
                    notificationStatusText.setText(getString(R.string.notify_off));
                }
                try {
                    // When the POST_NOTIFICATIONS permission is not granted, the label is forced
                    // to off and the stored flag is written as false, so the preference matches
                    // what the system will allow.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        notificationStatusText.setText(getContext().getResources().getString(R.string.off));
                        prefs.edit().putBoolean("notification", false).apply();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                TextView enableNotificationText = rootView.findViewById(R.id.autoMayText);
                enableNotificationText.setTypeface(loadRobotoTypeface(getContext()));

                TextView favoritestext=rootView.findViewById(R.id.favsText);
                favoritestext.setTypeface(loadRobotoTypeface(getContext()));


                TextView selectTopicsText = rootView.findViewById(R.id.changePrefsText);
                selectTopicsText.setTypeface(loadRobotoTypeface(getContext()));



                // The Activity Result API allows registration before the fragment reaches STARTED,
                // which is why it happens here during view creation rather than inside the click
                // listener.
                loginLauncher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // Only RESULT_OK with a "status" extra changes the label:
                            // signInSuccess switches it to log out, and signOutSuccess switches it
                            // to login/sign-up. A cancelled result, missing extras or any other
                            // status leaves the label as it is.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                String action = null;
                                if (data != null) {
                                    Bundle extras = data.getExtras();
                                    action = extras != null ? extras.getString("status") : null;
                                }
                                Log.e("sajfkhldf", String.valueOf(action));
                                if ("signInSuccess".equals(action)) {
                                    loginUserTextView.setText(R.string.log_out);
                                } else if ("signOutSuccess".equals(action)) {
                                    loginUserTextView.setText(R.string.login_signup);
                                }
                            }
                        }
                );
                // With no signed-in user, the stored userEmailId is also cleared, so an email from
                // an earlier session is not kept.
                if (user != null) {
                    loginUserTextView.setText(getString(R.string.log_out));
                } else {
                    loginUserTextView.setText(getString(R.string.login_signup));
                    prefs.edit().putString("userEmailId","").apply();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            loginCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read again at click time, so the chosen action follows the real
                    // sign-in state even if the label has gone stale.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user == null) {
                        // Signed out: the login screen opens straight into sign-in, tagged as
                        // coming from settings, and its result returns through loginLauncher.
                        Intent signupIntent = new Intent(getContext(), NewLoginActivity.class);
                        signupIntent.putExtra("dataAction", "signIn");
                        signupIntent.putExtra("fromWhichPage", "fromSettings");
                        loginLauncher.launch(signupIntent);
                    } else {
                        // Signed in: logging out needs confirmation first. Only the Yes button
                        // launches the sign-out flow, and No just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setTitle(getString(R.string.confirm_logout));
                        builder.setMessage(getString(R.string.are_you_sure_you_want_to_logout));
                        builder.setPositiveButton(requireContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent signupIntent = new Intent(getContext(), NewLoginActivity.class);
                                signupIntent.putExtra("dataAction", "signOut");
                                // The fromWhichPage extra reports the AI page as the origin only
                                // when the fragment was opened with FromAIPage set.
                                if (fromAIPage) {
                                    signupIntent.putExtra("fromWhichPage", "fromAIPage");
                                } else {
                                    signupIntent.putExtra("fromWhichPage", "fromSettings");
                                }
                                loginLauncher.launch(signupIntent);
                            }
                        });
                        builder.setNegativeButton(requireContext().getResources().getString(R.string.no), null);
                        builder.show();
                    }
                }
            });
            // Premium users lose the remove-ads arrow and the card is disabled, so its click
            // listener does not fire. The manage-subscription card appears only when
            // ShowCustomerCenter is also true; for non-premium users its visibility stays as laid
            // out.
            if (isPremium) {
                removeAdsArrow.setVisibility(View.GONE);
                removeAds.setEnabled(false);

                boolean showCustomerCenter = prefs.getBoolean("ShowCustomerCenter", false);
                if (showCustomerCenter) {
                    manageSubscriptionCard.setVisibility(View.VISIBLE);
                } else {
                    manageSubscriptionCard.setVisibility(View.GONE);
                }
            }
            manageSubscriptionCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the paywall screen with OpenCustomerCenter set, so it shows
                    // subscription management rather than a purchase offer.
                    Intent intent = new Intent(getContext(), PaywallActivityNew.class);
                    intent.putExtra("OpenCustomerCenter", true);
                    getContext().startActivity(intent);
                }
            });
            try {
                // themeOfApp stores AppCompatDelegate night-mode values: -1 follow system (Auto),
                // 1 light, 2 dark. Any other stored value matches no branch and leaves the label
                // as laid out.
                if (prefs.getInt("themeOfApp", -1) == -1) {
                    darkThemeStatusText.setText("Auto");
                } else if (prefs.getInt("themeOfApp", -1) == 2) {
                    darkThemeStatusText.setText("Dark");
                } else if (prefs.getInt("themeOfApp", -1) == 1) {
                    darkThemeStatusText.setText("Light");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        try {
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-premium users only get a dialog offering premium, and the theme stays
                    // unchanged. The purchase flags are read fresh on every click instead of using
                    // isPremium.
                    if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) && !prefs.getBoolean("ConsumablePremiumFullApp", false)) {
                        try {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.discovered_premium));
                            // The button dismisses the dialog first and then opens the premium
                            // screen; an exception while opening it is caught so the click does
                            // not crash.
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog, which) -> {
                                dialog.dismiss();
                                try {
                                    PremiumLauncher.open(getContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Each click steps through the cycle Auto -> Dark -> Light -> Auto.
                            // The value is saved before setDefaultNightMode is applied, so it
                            // persists even if the mode change recreates the activity.
                            if (prefs.getInt("themeOfApp", -1) == -1) {
                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                darkThemeStatusText.setText("Dark");
                            } else if (prefs.getInt("themeOfApp", -1) == 2) {

                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_NO).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                darkThemeStatusText.setText("Light");
                            } else if (prefs.getInt("themeOfApp", -1) == 1) {
                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                darkThemeStatusText.setText("Auto");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            // Logged under its own tag so a failure while attaching the theme listener can be told
            // apart from the other blocks.
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }
            removeAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // premiumFromSettings is written as false before the premium screen opens.
                    prefs.edit().putBoolean("premiumFromSettings", false).apply();
                    try {
                        PremiumLauncher.open(getContext());
                        Log.d("clickedcard", "ads");
                        try {
                            Bundle params = new Bundle();
                            // The analytics event carries the stored "languageset" value,
                            // defaulting to "en". A failure while logging is caught separately, so
                            // it cannot undo the navigation that already happened.
                            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            newCategoryCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the request-category screen first and logs the analytics event
                        // afterwards; if starting the activity throws, the event is skipped.
                        Intent intent = new Intent(getActivity(), SignupActivity.class);
                        startActivity(intent);
                        try {
                            Bundle params = new Bundle();
                            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning notifications on writes true and updates the label. On API 33 and
                    // above, if the permission is still missing, NotifyPermissionAsked is also
                    // reset to false.
                    if (!prefs.getBoolean("notification", true)) {
                        notificationStatusText.setText(getString(R.string.notify_on));
                        prefs.edit().putBoolean("notification", true).apply();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                try {
                                    prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));

                    } else if (prefs.getBoolean("notification", true)) {
                        notificationStatusText.setText(getString(R.string.notify_off));
                        prefs.edit().putBoolean("notification", false).apply();
                        Log.d("notificatonis", "t " + prefs.getBoolean("notification", true));
                    }
                    Log.d("clickedcard", "notification");

                }
            });

            changePreferenceCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The old onboarding screen opens when either BillingUtils check returns
                        // true; otherwise the new onboarding screen opens on its preference page.
                        // The two screens expect different extras.
                        if (BillingUtils.isLegacyOnboardingApp(requireContext()) || BillingUtils.isLegacyOnboardingUser(requireContext())) {
                            Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                            intent.putExtra("changePrefs", "changePrefs");
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent(requireActivity(), NewOnboardingActivity.class);
                            intent.putExtra("openPage", "changePref");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            try {
                // This visibility is overwritten just below by the multiplelanguages check, which
                // decides the final state.
                changelanguagecardview.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("premiumidVals", "5 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));
            // The language card appears only when the multiplelanguages preference is true; the
            // default false hides it.
            if (prefs.getBoolean("multiplelanguages", false)) {
                changelanguagecardview.setVisibility(View.VISIBLE);
            } else {
                changelanguagecardview.setVisibility(View.GONE);
            }
            changelanguagecardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getContext(), LanguageActivity.class);
                        startActivity(intent);
                        try {
                            Bundle params = new Bundle();
                            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // PrivacyAndTerms decides which page to show from the extra key: "privacy" here,
            // "termsofuse" in the next listener.
            privacypolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent=new Intent(getContext(), PrivacyAndTerms.class);
                        intent.putExtra("privacy", "privacy");
                        startActivity(intent);
                        Log.d("clickedcard", "pirvacy policy");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            termsofuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent=new Intent(getContext(), PrivacyAndTerms.class);
                        intent.putExtra("termsofuse", "termsofuse");
                        startActivity(intent);
                        Log.d("clickedcard", "terms of use");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            favsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Started through the hosting activity; any failure is caught and printed,
                        // and the click does nothing else.
                        Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            tellFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("clickedcard", "tell friends");
                        // Shares a plain-text store link built from this app's package name, so
                        // the link always points at the installed app. The chooser lets the user
                        // pick the target app.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        startActivity(Intent.createChooser(shareIntent, "Enjoy this awesome app"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            rateapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Log.d("clickedcard", "rate app");
                        Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            moreafpps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the publisher's developer page on the store as an https URL; if no
                        // activity can handle it, the exception is caught and only the log line
                        // below runs.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Rstream+Labs"));
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("clickedcard", "more apps");
                }
            });

            try {
                // Each card gets its own ripple drawable from getDrawable, so press feedback is
                // drawn over the card content. The first failure skips the rest of the cards in
                // this block.
                privacypolicy.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                termsofuse.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                tellFriends.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                newCategoryCardView.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                moreafpps.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                rateapp.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                removeAds.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                favsCard.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                darkTheme.setForeground(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ripple,
                        null));
                // The notification card has its own inner catch for a missing resource, so a
                // failure there is reported separately from the other cards.
                try {
                    notification.setForeground(ResourcesCompat.getDrawable(
                            getResources(),
                            R.drawable.ripple,
                            null));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned with every listener already attached; if a try block failed earlier, its
            // views keep their layout defaults.
            return rootView;

        }
    }
