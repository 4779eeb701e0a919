/*
 * Logs each URL the WebView is about to navigate to, then returns false so the WebView loads it
 * normally.
 */
package com.ixnonor.crafts.fragment.newHome

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class UrlLoggingWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Log.d("RussianVideoPlayer", "URL: ${request.url}")
        return false
    }
}
