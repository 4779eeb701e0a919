/*
 * Shows a web page in a full-screen WebView built in code. The page is either a URL passed in the
 * arguments or the stored assistant URL with query parameters added. The view is created fresh in
 * each onCreateView and destroyed in onDestroyView.
 */
package ai.calorie.web;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * The AI assistant page hosted by NewAIActivity: the "openPageUrl" argument when given, otherwise
 * the assistant URL from the language config (prefs "urlSOTAAssistant") with "openTo" and
 * "assistantMessage" as query parameters.
 */
public class CalorieAiFragment extends Fragment {
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, which leads to the stored URL.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String url = args.getString("openPageUrl");
        if (url == null || url.isEmpty()) {
            url = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE)
                    .getString("urlSOTAAssistant", "");
            // With no stored URL the fragment stays on a blank page.
            if (url.isEmpty()) {
                return;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (args.getString("openTo") != null) {
                builder.appendQueryParameter("openTo", args.getString("openTo"));
            }
            // The message parameter is always added, empty when absent: with openTo "chat" and no
            // message the query gains openTo=chat&assistantMessage=.
            builder.appendQueryParameter("assistantMessage", args.getString("assistantMessage", ""));
            url = builder.build().toString();
        }
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Destroying releases the WebView's resources once the view goes; a later onCreateView
            // builds a new one.
            webView.destroy();
        }
        super.onDestroyView();
    }
}
