/*
 * Shows a local asset page, or a signed-in web page, in a WebView and handles the page's camera,
 * microphone and file-picker requests. onViewCreated picks the starting url from the showCommunity
 * preference. When the host intent carries openAIPage, it builds the url from the signed-in
 * Firebase user instead, and shows a PromoDialog when nobody is signed in. checkConnectionAndLoad
 * then calls loadWebContent, which appends query parameters to url, sets up and loads the WebView,
 * and installs its chrome and page clients. The url field is shared: loadWebContent appends to it,
 * and isLoadedOrigin checks permission origins against it.
 */
package com.ixnonor.crafts.fragment.community;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;

import analytics.AppConfig;

import app.purchase.HotNewPremiumDialog;

import app.webview2.WebLinkClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jump.rope.training.R;

import community.CommunityWebViewClient;
import community.PromoDialog;

import user.UserIdHelper;

public class CommunityFragment extends Fragment {
    WebView webView;
    AppConfig urlHelper;
    /**
     * Created only for a signed-out openAIPage launch, and dismissed once a user id is known in
     * onViewCreated or onLoginResult.
     */
    PromoDialog promoDialog = null;
    /**
     * Every starting url ends in "?", so the query string from loadWebContent is appended straight
     * after it.
     */
    String url = "file:///android_asset/onboarding/home.html?";
    /** The signed-in AI page; "userId=" follows straight after the "?". */
    private static final String COMMUNITY_PAGE = "https://community-app.example/?";

    /**
     * The preferences file named after the package. onViewCreated reads it, and loadWebContent
     * reads it and updates the open counter in it.
     */
    SharedPreferences prefs = null;
    /**
     * Copied from the host intent in onViewCreated. In loadWebContent it selects WebLinkClient and
     * skips the premium dialog, the counter and the analytics.
     */
    boolean openAIPage = false;
    private ActivityResultLauncher<Intent> loginResultLauncher;
    /**
     * Holds the WebView's chooser callback from onShowFileChooser until onActivityResult answers
     * it under request code 13.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * The "file:"-prefixed path of the latest temp photo file, which buildCameraIntent sets.
     */
    private String cameraImagePath;
    /**
     * Holds the web permission request that waits on Android's runtime permission dialog.
     */
    private PermissionRequest pendingPermissionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the package-named preferences file, which is the same file loadWebContent reads the
        // language setting from.
        prefs = getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_PRIVATE);
        webView = view.findViewById(R.id.community_webView);
        // When showCommunity is true, the home page under onboarding assets is used. Otherwise the
        // category index page is used.
        if (prefs.getBoolean("showCommunity", false)) {
            url = "file:///android_asset/onboarding/home.html?";
        } else {
            url = "file:///android_asset/milanCategory/index.html?";
        }
        // Becomes true once the signed-in branch has started loading, so the fallback load at the
        // end does not run a second time.
        boolean loaded = false;
        // The assignment inside the condition saves the intent extra in openAIPage. The field
        // stays false when there is no activity.
        if (getActivity() != null && (openAIPage = getActivity().getIntent().getBooleanExtra("openAIPage", false))) {
            url = COMMUNITY_PAGE;
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser != null) {
                String firebaseUid = currentUser.getUid();
                UserIdHelper util = UserIdHelper.helper;
                // The id comes from the Firebase uid and the package name. It goes directly after
                // the "?" of the community page.
                String finalUserId = util.buildUserId(firebaseUid,requireActivity().getPackageName());
                url += "userId=" + finalUserId;
                if (promoDialog != null) {
                    promoDialog.dismiss();
                }
                // Clears any touch listener and makes the WebView clickable again, so the page
                // takes taps once a user is known.
                webView.setOnTouchListener(null);
                webView.setClickable(true);
                // checkConnectionAndLoad checks the network again. Either path shows the
                // no-connection dialog when offline.
                if (isNetworkAvailable(requireContext())) {
                    checkConnectionAndLoad(requireContext(), view);
                } else {
                    buildNoConnectionDialog(requireContext(), view).show();
                }
                loaded = true;
            } else {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int dW = displayMetrics.widthPixels;
                // Gives the dialog the display width in pixels and a reference to this fragment.
                // loaded stays false here, so the community page is still loaded below, without a
                // userId, while the dialog is shown.
                promoDialog = new PromoDialog(requireContext(), requireActivity(), dW,this);
                promoDialog.create();
                promoDialog.show();
            }

            // Registered only on the openAIPage path. openLogin launches it, and onLoginResult
            // reloads the page with the user id after a successful sign-in.
            loginResultLauncher = registerForActivityResult(
                    new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    result -> onLoginResult(view, result));
        }
        // Runs for normal launches and for signed-out openAIPage launches.
        if (!loaded) {
            checkConnectionAndLoad(getContext(), view);
        }
    }

    /**
     * Returns false only when the lookup succeeds and there is no active network or it is not
     * connected. If the lookup throws, the method reports true, so loading goes ahead.
     */
    public boolean isNetworkAvailable(Context context) {

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Either loads the page or shows the no-connection dialog. Exceptions are printed, not passed
     * on.
     */
    public void checkConnectionAndLoad(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                loadWebContent(view);
            } else {
                AlertDialog dialog = buildNoConnectionDialog(context, view);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled. Retry checks the network again and either loads or
     * shows a fresh dialog built the same way. Cancel closes it and sends back to the activity.
     * Returns null if building throws.
     */
    private AlertDialog buildNoConnectionDialog(Context context, View view) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), (dialog, which) -> {
                        try {
                            if (isNetworkAvailable(context)) {
                                loadWebContent(view);
                            } else {
                                AlertDialog retryDialog = buildNoConnectionDialog(context, view);
                                retryDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        try {
                            dialog.dismiss();
                            try {
                                getActivity().onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void loadWebContent(View view) {
        try {
            // Takes the AppConfig from the hosting MainActivity. In any other host, such as
            // CommunityActivity, the cast throws, and the catch creates a new AppConfig. If that
            // also fails, nothing is loaded.
            urlHelper = ((MainActivity) getActivity()).analytics;
            if (urlHelper == null) {
                urlHelper = new AppConfig(getActivity(), null, null);
            }
        } catch (Exception e) {
            try {
                urlHelper = new AppConfig(getActivity(), null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        try {
            // The query string is added onto url. isLoadedOrigin later parses that same full
            // string.
            url += urlHelper.buildQueryString(getActivity());
            try {
                // The "&android&dark" flags are added only when the current configuration is in
                // night mode.
                int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    url += "&android&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // JavaScript, DOM storage and databases are for the web pages. File and content access
            // let the asset pages and picked content load.
            WebSettings settings = webView.getSettings();
            try {
                settings.setDomStorageEnabled(true);
                settings.setJavaScriptEnabled(true);
                settings.setMediaPlaybackRequiresUserGesture(false);

                settings.setAllowFileAccess(true);
                settings.setAllowContentAccess(true);

                settings.setDatabaseEnabled(true);
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Serves a cached copy when one exists, even a stale one, and uses the network
                // only when nothing is cached.
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Exception e) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.e("communityurl", "url: " + url);
            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    Log.d("permissionCheck", "onPermissionRequest called ");
                    // Any request whose origin does not match the scheme and authority of the
                    // loaded url is denied at once.
                    if (!isLoadedOrigin(request.getOrigin())) {
                        request.deny();
                        return;
                    }
                    String[] requestedResources = request.getResources();
                    boolean needsCamera = false;
                    boolean needsAudio = false;

                    // Only video and audio capture set flags. Other resource types set none, but
                    // they are still part of the full resource list that is granted below.
                    for (String resource : requestedResources) {
                        Log.d("permissionCheck", "resource: " + resource);
                        if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                            needsCamera = true;
                        } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                            Log.d("permissionCheck", "needsAudio");
                            needsAudio = true;
                        }
                    }

                    List<String> permissionsToRequest = new ArrayList<>();

                    // A runtime permission is added to the list only when its resource was asked
                    // for and Android has not yet granted it.
                    if (needsCamera && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(Manifest.permission.CAMERA);
                    }

                    if (needsAudio && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
                    }

                    // When nothing is left to ask for, every requested resource is granted at once
                    // on the UI thread.
                    if (permissionsToRequest.isEmpty()) {
                        Log.d("permissionCheck", "permission already granted");
                        getActivity().runOnUiThread(() -> {
                            request.grant(request.getResources());
                        });
                        return;
                    }

                    // Only one request is held. A new one denies and replaces an earlier request
                    // that is still waiting. onRequestPermissionsResult answers it under request code 102.
                    if (pendingPermissionRequest != null) {
                        pendingPermissionRequest.deny();
                    }
                    pendingPermissionRequest = request;

                    // Ask Android for permission
                    requestPermissions(
                            permissionsToRequest.toArray(new String[0]),
                            102
                    );
                }

                @Override
                public boolean onShowFileChooser(
                        WebView webView,
                        ValueCallback<Uri[]> filePathCallback,
                        FileChooserParams fileChooserParams
                ) {
                    Log.d("permissionCheck", "granted");
                    Log.d("permissionCheck", "imagePathCallback : " + CommunityFragment.this.filePathCallback);
                    // Any earlier chooser callback still waiting is answered with null, which
                    // WebView takes as a cancel, before the new one is stored.
                    if (CommunityFragment.this.filePathCallback != null) {
                        CommunityFragment.this.filePathCallback.onReceiveValue(null);
                    }
                    CommunityFragment.this.filePathCallback = filePathCallback;
                    // The camera intent is offered beside the picker. onActivityResult uses cameraImagePath when
                    // a result comes back without data.
                    Intent takePictureIntent = buildCameraIntent();
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("image/*");
                    // The chooser wraps a GET_CONTENT picker for images, with the camera intent as
                    // an extra choice when buildCameraIntent returned one.
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT,contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "get image");
                    if (takePictureIntent != null) {
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
                    }
                    try {
                        // Returning true means this fragment now owns the callback and onActivityResult must
                        // answer it under request code 13.
                        startActivityForResult(chooserIntent, 13);
                        return true;
                    }
                    catch(ActivityNotFoundException e) {
                        // Returning false hands the callback back unanswered, so the field is
                        // cleared to keep onActivityResult from answering it too.
                        CommunityFragment.this.filePathCallback = null;
                        cameraImagePath = null;
                        Toast.makeText(getActivity(), "File cannot open", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            });

            // The openAIPage path returns here, after only the page client is set.
            if (openAIPage) {
                WebLinkClient webLinkClient = new WebLinkClient(getActivity(), getActivity(), prefs);
                webView.setWebViewClient(webLinkClient);
                return;
            }
            // The dialog is shown when the count before the increment is divisible by 3. For
            // example, stored counts 0, 3 and 6 mean the 1st, 4th and 7th opens. The counter goes
            // up on every open, whether or not the user has paid.
            int hotAndNewOpenCount = prefs.getInt("hotAndNewOpenCount", 0);
            // The user counts as premium when any one of the four purchase or subscription flags
            // is true.
            if (!(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false) || prefs.getBoolean("ConsumablePremiumFullApp", false))) {
                if (hotAndNewOpenCount % 3 == 0) {
                    try {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int dW = displayMetrics.widthPixels;
                        HotNewPremiumDialog dialog = new HotNewPremiumDialog(getContext(), getActivity(), dW);
                        dialog.create();
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            hotAndNewOpenCount++;
            prefs.edit().putInt("hotAndNewOpenCount", hotAndNewOpenCount).apply();
            boolean showCommunity = prefs.getBoolean("showCommunity", false);
            // Both branches log an event with the saved language, which defaults to "en". They
            // then install the page client that fits the page chosen in onViewCreated.
            if (showCommunity) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("communityfragmentopened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    CommunityWebViewClient communityWebViewClient = new CommunityWebViewClient(getActivity(), getActivity(), prefs);
                    webView.setWebViewClient(communityWebViewClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("MilanCategoryPageOpened", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    WebLinkClient webLinkClient = new WebLinkClient(getActivity(), getActivity(), prefs);
                    webView.setWebViewClient(webLinkClient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares scheme and authority without regard to case. A part that is missing on either side
     * counts as empty. For example, an https origin checked against a file: asset url fails on the
     * scheme and is denied.
     */
    private boolean isLoadedOrigin(Uri origin) {
        if (origin == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        String originScheme = origin.getScheme() == null ? "" : origin.getScheme();
        String pageScheme = page.getScheme() == null ? "" : page.getScheme();
        String originAuthority = origin.getAuthority() == null ? "" : origin.getAuthority();
        String pageAuthority = page.getAuthority() == null ? "" : page.getAuthority();
        return originScheme.equalsIgnoreCase(pageScheme) && originAuthority.equalsIgnoreCase(pageAuthority);
    }

    /**
     * Acts only on RESULT_OK with a signed-in user. url is replaced, not appended to, with the
     * community page plus userId, and then checkConnectionAndLoad appends the query string again.
     */
    private void onLoginResult(View view, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getExtras() != null) {
                Log.e("sajfkhldf", String.valueOf(data.getExtras().getString("status")));
            }
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                String firebaseUid = firebaseUser.getUid();
                UserIdHelper util = UserIdHelper.helper;
                String finalUserId = util.buildUserId(firebaseUid,requireActivity().getPackageName());
                url = COMMUNITY_PAGE + "userId=" + finalUserId;

                if (promoDialog != null) {
                    promoDialog.dismiss();
                }
                webView.setOnTouchListener(null);
                webView.setClickable(true);
                if (isNetworkAvailable(requireContext())) {
                    checkConnectionAndLoad(requireContext(), view);
                } else {
                    buildNoConnectionDialog(requireContext(), view).show();
                }
            }
        }
    }

    /**
     * loginResultLauncher is only set when openAIPage was true in onViewCreated, so this must not be called
     * on other paths.
     */
    public void openLogin() {
        Intent intent = new Intent(requireContext(), NewLoginActivity.class);
        intent.putExtra("dataAction", "signIn");
        intent.putExtra("fromWhichPage", "foodLogger");
        loginResultLauncher.launch(intent);
    }

    /**
     * Returns null when the photo file cannot be created. When no camera app resolves, the plain
     * capture intent comes back without EXTRA_OUTPUT, and cameraImagePath stays as it was.
     */
    private Intent buildCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                takePictureIntent.putExtra("CameraImagePath", cameraImagePath);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The "file:" prefix lets onActivityResult turn the path back into a Uri with Uri.parse.
                cameraImagePath = "file:" + photoFile.getAbsolutePath();
                // With EXTRA_OUTPUT set, the camera writes the image to this file, and its result
                // carries no data. That is the case onActivityResult reads cameraImagePath for.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        return takePictureIntent;
    }

    private File createImageFile() throws IOException {
        // The timestamp names the file. createTempFile adds random characters, so two photos taken
        // in the same second do not clash.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The app-specific Pictures directory under external storage.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or a result with no usable data, leaves results null. The callback then gets
        // null, which WebView treats as a cancel. The field is cleared afterwards, so a callback
        // is never answered twice.
        if (requestCode == 13) {
            if (filePathCallback == null) return;
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    //capture image
                    if (cameraImagePath != null) {
                        results = new Uri[]{Uri.parse(cameraImagePath)};
                    }
                } else {
                    //choose file
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // granted stays true only if no entry in grantResults is refused. An empty grantResults
        // array also leaves it true.
        if (requestCode == 102) {

            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            // Null when no web request is waiting, for example when one was already answered. The
            // request is answered once and then the field is cleared.
            if (pendingPermissionRequest != null) {
                if (granted) {
                    pendingPermissionRequest.grant(
                            pendingPermissionRequest.getResources()
                    );
                } else {
                    pendingPermissionRequest.deny();
                    Toast.makeText(
                            getActivity(),
                            "Camera/Microphone permission denied",
                            Toast.LENGTH_SHORT
                    ).show();
                }
                pendingPermissionRequest = null;
            }
        }


    }


}
