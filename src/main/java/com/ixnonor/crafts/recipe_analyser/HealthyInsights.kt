package com.ixnonor.crafts.recipe_analyser

import analytics.AppConfig
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.premium.OnboardingWebViewClient

/**
 * The recipe detail page for the "recipe_code" extra, built like the app's other recipe detail
 * links. "ItemPremium" false opens it unlocked ("&datanew=1") and counts one more viewed recipe
 * in "recipeViewedCount", the count the recipe lists compare with "recipeViewCountLimit". The page's
 * premium and back links go through OnboardingWebViewClient, as on the onboarding's recipe pages.
 */
class HealthyInsights : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)

        val prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        val code = intent.getStringExtra("recipe_code") ?: ""
        var url = "file:///android_asset/onboarding/recipeDetail.html?" +
                AppConfig(this, null, null).buildParams(this) + "&code=" + code
        if (!intent.getBooleanExtra("ItemPremium", true)) {
            url += "&datanew=1"
            prefs.edit().putInt("recipeViewedCount", prefs.getInt("recipeViewedCount", 0) + 1).apply()
        }
        webView.webViewClient = OnboardingWebViewClient(this, this, prefs, "")
        webView.loadUrl(url)
    }
}
