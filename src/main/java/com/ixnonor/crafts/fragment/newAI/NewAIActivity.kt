/*
 * Hosts CalorieAiFragment on a full screen. It copies the launching intent's openTo,
 * assistantMessage and openPageUrl extras into the fragment's arguments. It adds the fragment to
 * its container only on a fresh start. Because edge-to-edge drawing is on, it pads that container
 * by the system bar insets.
 */
package com.ixnonor.crafts.fragment.newAI

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ai.calorie.web.CalorieAiFragment
import jump.rope.training.R

class NewAIActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_new_aiactivity)


        val openTo = intent.getStringExtra("openTo")
        // A missing message becomes an empty string, so the fragment always gets an
        // assistantMessage key; openTo may still be stored as null.
        val assistantMessage = intent.getStringExtra("assistantMessage") ?: ""
        val openPageUrl = intent.getStringExtra("openPageUrl")


        // On recreation this new fragment is built but never committed; the fragment manager
        // restores the earlier one along with its saved arguments.
        val fragment = CalorieAiFragment()
        val bundle = Bundle().apply {
            putString("openTo", openTo)
            putString("assistantMessage", assistantMessage)
            // A null or empty URL leaves the key out entirely, rather than storing null or "".
            if (!openPageUrl.isNullOrEmpty()) putString("openPageUrl", openPageUrl)
        }
        fragment.arguments = bundle

        // Only perform the transaction if this is a fresh instance
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.ai_fragment_container, fragment)
                .commit()
        }


        // Each inset pass resets the padding to the current bar sizes, so content stays clear of
        // the status and navigation bars. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.ai_fragment_container)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

    }

}
