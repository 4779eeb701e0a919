/*
 * Shows a home screen whose main content is a WebView that loads a bundled HTML page, with a query
 * string from AppConfig appended. It also shows a floating assistant image and a voice search
 * button. onViewCreated reads the app's private SharedPreferences into prefs, sets up the
 * assistant image and the voice button, and then calls showHome. showHome runs setUpHome only when
 * a network is available; otherwise it shows a retry dialog that keeps coming back until the
 * network returns or the user cancels. setUpHome also asks the server for a category list and
 * stores one random entry under "randomCategory".
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import cz.msebera.android.httpclient.Header;

import analytics.AppConfig;

import app.webview2.WebLinkClient;

import java.util.Random;

import jump.rope.training.R;

import org.json.JSONArray;

public class BabyLed extends Fragment {
    /**
     * Taken from MainActivity's analytics field when that is set, otherwise a new AppConfig is
     * built; it supplies the query strings and the async HTTP client used by setUpHome and
     * fetchRandomCategory.
     */
    AppConfig apiClient;
    public FloatingActionButton voiceFab;
    ImageView assistantImage;
    private static final String HOME_BASE_URL = "file:///android_asset/babyled/index.html";
    /**
     * Rebuilt from HOME_BASE_URL in every setUpHome call, so repeated setups never stack query
     * strings.
     */
    String homeUrl = HOME_BASE_URL;
    WebLinkClient webClient;
    WebView webView;
    /**
     * Stays null until onViewCreated assigns it; the scroll listener and WebLinkClient read it
     * later.
     */
    SharedPreferences prefs = null;

    /**
     * Builds a no-connection dialog for the assistant that can't be dismissed by tapping outside.
     * Retry checks the network again and either opens OnBoardingMainActivity or builds and shows a
     * fresh copy of this dialog, so the user loops until online or taps Cancel. Returns null if
     * building fails.
     */
    private AlertDialog buildAssistantOfflineDialog(final Context context) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(jump.rope.training.R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int n) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                    // Same extra that openAssistant sends, so both paths start the
                                    // activity the same way.
                                    intent.putExtra("fromCardView", "fromRemyAssistant");
                                    startActivity(intent);
                                } else {
                                    buildAssistantOfflineDialog(context).show();
                                }


                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    })

                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int n) {
                            try {
                                dialogInterface.dismiss();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Retry runs setUpHome on the same view once the network is back, or else shows a new copy of
     * this dialog. Cancel dismisses it and moves MainActivity to the newTrackHomeFragment
     * destination.
     */
    private AlertDialog buildHomeOfflineDialog(final Context context, final View view) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(jump.rope.training.R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int n) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    setUpHome(view);
                                } else {
                                    buildHomeOfflineDialog(context, view).show();
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int n) {
                            try {
                                dialogInterface.dismiss();
                                // Both calls need the host to be MainActivity; a
                                // ClassCastException or a null host is caught here, so only the
                                // navigation is skipped and the dialog is still dismissed. The
                                // bottom navigation item is selected so the bar matches the screen
                                // shown.
                                try {
                                    ((MainActivity) getActivity()).navigator.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);

                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Wires the WebView's scroll listener, builds the page URL and settings, loads the page,
     * starts the category request and logs an analytics event. It runs once per successful
     * showHome call or Retry tap.
     */
    private void setUpHome(View view) {
        try {
            webView = (WebView) view.findViewById(R.id.newHome_webView);
            try {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Scrolling down hides the assistant with an animation. Scrolling up shows
                        // it only if the "showAssistant" preference is true. Equal values change
                        // nothing.
                        if (scrollY > oldScrollY) {
                            try {
                                // The visibility check means repeated downward scroll events don't
                                // restart the animation once the image is gone.
                                if (assistantImage.getVisibility() == View.VISIBLE) {
                                    Animation animation = AnimationUtils.loadAnimation(getContext(), jump.rope.training.R.anim.push_down_out);
                                    assistantImage.startAnimation(animation);
                                    try {
                                        assistantImage.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (scrollY < oldScrollY) {
                                    try {
                                        // With the preference unset, the default false keeps the
                                        // image hidden on upward scrolls.
                                        if (prefs.getBoolean("showAssistant", false)) {
                                            assistantImage.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                // A host that isn't MainActivity throws here, and the catch builds a fresh
                // AppConfig instead, just as when the activity's field is null.
                this.apiClient = ((MainActivity) getActivity()).analytics;
                if (this.apiClient == null) {
                    this.apiClient = new AppConfig(getActivity(), null, null);
                }
            } catch (Exception e) {
                this.apiClient = new AppConfig(getActivity(), null, null);
            }
            // Starts from the base page URL each time, so the query string is added to it
            // alone.
            this.homeUrl = HOME_BASE_URL + this.apiClient.buildQueryString(getActivity());
            try {
                // night mode is active
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    // Appended to whatever buildQueryString returned, giving base page + query
                    // string + "&dark" in night mode.
                    this.homeUrl += "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // prefs is passed in here, so onViewCreated must already have set it.
            this.webClient = new WebLinkClient(getActivity(), getActivity(), prefs);
            WebSettings settings = this.webView.getSettings();
            try {
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // resumeEnabled forces one network-first load. The flag is cleared right away, so
                // the next setUpHome goes back to LOAD_CACHE_ELSE_NETWORK. A host that isn't
                // MainActivity also ends up with the cache mode, through the catch.
                if (((MainActivity) getActivity()).resumeEnabled) {
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).resumeEnabled = false;
                } else {
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopenb", "url: " + this.homeUrl);
            settings.setAllowContentAccess(true);
            this.webView.loadUrl(this.homeUrl);
            this.webView.setWebViewClient(this.webClient);
            // Request URL is the homeurl string resource plus versionCode and AppConfig's params;
            // the response is handled asynchronously in fetchRandomCategory.
            fetchRandomCategory(getString(R.string.homeurl) + "?versionCode=" + AppConfig.versionCode
                    + this.apiClient.buildParams(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged on every setUpHome call, including retries from the offline dialog. It carries
        // the stored "languageset" value, or "en" when that is unset.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language",
                    getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
    }

    // Stores one randomly picked category from the server's list.
    void fetchRandomCategory(String str) {
        try {
            // The request is asynchronous, and onFailure ignores errors, so a failed request
            // leaves any earlier randomCategory in place.
            this.apiClient.getAsyncClient().get(getContext(), str, new AsyncHttpResponseHandler() {
                public void onFailure(int i, Header[] headerArr, byte[] bArr, Throwable th) {
                }

                public void onSuccess(int i, Header[] headerArr, byte[] bArr) {
                    try {
                        // getActivity() returns null if the fragment has detached before the
                        // response arrives; the outer catch then drops the result.
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String str = new String(bArr);
                        JSONArray jSONArray = new JSONArray(str);
                        try {
                            int length = jSONArray.length();
                            Random random = new Random();
                            // nextInt(length) picks an index from 0 to length-1; a 3-element array
                            // gives 0, 1 or 2, and that object's "category" string is stored.
                            String string = jSONArray.getJSONObject(random.nextInt(length)).getString("category");
                            sharedPreferences.edit().putString("randomCategory", string).apply();
                        } catch (Exception e) {
                            // Falls back to the first entry when the random pick fails, for
                            // example on a missing "category" key. With an empty array both
                            // nextInt and getJSONObject(0) throw, and the outer catch leaves the
                            // preference unchanged.
                            sharedPreferences.edit().putString("randomCategory", jSONArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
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

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The window flag and the blue status bar apply to the whole host activity, not only to
        // this fragment.
        Window window = getActivity().getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(Color.BLUE);
        // Must be set before showHome runs, because setUpHome's WebLinkClient and the scroll
        // listener read prefs.
        this.prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        assistantImage = view.findViewById(R.id.assistantImageView);
        try {
            // Initial visibility follows "showAssistant" and defaults to hidden; the scroll
            // listener applies the same preference later.
            if (prefs.getBoolean("showAssistant", false)) {
                assistantImage.setVisibility(View.VISIBLE);
            } else {
                assistantImage.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    openAssistant(getActivity());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        try {
            voiceFab = view.findViewById(R.id.main_fab_voice);
            // Hidden when the package name contains "kids" or equals one specific package name;
            // shown in every other build.
            if (getActivity().getPackageName().contains("kids") || getActivity().getPackageName().equals("baby.led.weaning.cookbook")) {
                voiceFab.hide();
            } else {
                voiceFab.show();
            }
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        // Opens SecondMainActivity with the "searchFragment" flag set to true.
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, after prefs and assistantImage have been assigned.
        showHome(getContext(), view);
    }

    /**
     * Reports whether the active network is connected; no active network gives false. Any
     * exception, for example a null context, is treated as connected and returns true.
     */
    public boolean isNetworkAvailable(final Context context) {
        try {
            NetworkInfo activeNetworkInfo =
                    ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return true;
        }
    }

    /**
     * Opens OnBoardingMainActivity when online, otherwise shows the assistant offline dialog,
     * whose Retry repeats this same check.
     */
    public void openAssistant(final Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                buildAssistantOfflineDialog(context).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Gate for setUpHome: when online the WebView is set up at once; when offline the home dialog
     * appears and can retry setUpHome on the same view.
     */
    public void showHome(final Context context, final View view) {
        try {
            if (isNetworkAvailable(context)) {
                setUpHome(view);
            } else {
                buildHomeOfflineDialog(context, view).show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Inflates the layout that holds the WebView, the assistant image and the voice FAB that
     * onViewCreated and setUpHome look up.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(jump.rope.training.R.layout.fragment_new_home, viewGroup, false);
    }
}
