/*
 * Hosts a SparklesFragment, passing it a fromSparklesActivity argument set to true, and fetches
 * Firebase Remote Config while a stored flag allows it. The fetched AiPageUrl and
 * ShowRevenuecatPaywall values are copied into the app's SharedPreferences.
 */
package com.ixnonor.crafts.sparkles

import android.content.Context
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import jump.rope.training.R

class SparklesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_sparkles)
        // Pad the root view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<android.view.View>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        val sparklesFragment = SparklesFragment()
        val bundle = Bundle().apply {
            putBoolean("fromSparklesActivity", true)
        }
        sparklesFragment.arguments = bundle

        // replace swaps out whatever fragment is already in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_sparkles, sparklesFragment)
            .commit()

        val sharedPreferences = getSharedPreferences(this.packageName, Context.MODE_PRIVATE)
        // The flag defaults to true, so the fetch runs when the flag has never been saved. It is
        // then set to false, and later launches skip the fetch unless other code sets it back to
        // true.
        if(sharedPreferences.getBoolean("AIPageDataTaken", true)) {
            getSharedPreferences(this.packageName, Context.MODE_PRIVATE).edit().putBoolean("AIPageDataTaken", false).apply()
            fetchRemoteConfig()
        }
    }

    private fun fetchRemoteConfig() {
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
            remoteConfig.setConfigSettingsAsync(configSettings)
            // The listener is tied to this activity, so it is removed when the activity stops, and
            // a fetch that finishes later is not saved.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    try {
                        // saving ai page url
                        getSharedPreferences(this.packageName, Context.MODE_PRIVATE).edit().putString("AiPageUrl", remoteConfig.getString("AiPageUrl")).apply()
                    }
                    catch (e : Exception)
                    {
                        e.printStackTrace()
                    }
                    // Each value is saved in its own try block, so a failure while storing the URL
                    // does not prevent the paywall flag from being saved.
                    try {
                        getSharedPreferences(this.packageName, Context.MODE_PRIVATE).edit().putBoolean("ShowRevenuecatPaywall", remoteConfig.getBoolean("ShowRevenuecatPaywall")).apply()
                    }
                    catch (e : Exception)
                    {
                        e.printStackTrace()
                    }
                }
            }
        }
        catch (e : Exception)
        {
            e.printStackTrace()
        }
    }
}
