/*
 * Hosts the streak rewards screen. It draws edge to edge and pads the fragment container by the
 * system bar insets so content stays clear of them. On first creation it places a
 * StreakRewardsFragment in that container.
 */
package com.ixnonor.crafts.fragment.streak

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import jump.rope.training.R
import app.streak.StreakRewardsFragment

class StreakActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.activity_streak)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<FrameLayout>(R.id.fragment_container_streak)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another one here would stack a duplicate.
        if (savedInstanceState == null) {
            val streakFragment = StreakRewardsFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container_streak, streakFragment)
                .commit()
        }
    }
}
