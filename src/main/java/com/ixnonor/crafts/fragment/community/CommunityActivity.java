/*
 * Hosts CommunityFragment full screen. Edge-to-edge drawing is turned on, the fragment container
 * is padded by the system-bar insets, and then the fragment is added to that container.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import jump.rope.training.R;

import androidx.core.graphics.Insets;

public class CommunityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_community);

        FrameLayout container = findViewById(R.id.fragment_container_community);

        // Only the top and bottom padding take the system-bar insets, so content stays clear of
        // the status and navigation bars. The left and right padding keep their layout values, and
        // the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(container, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);
                return insets;
            }
        });
        // Asks for an inset pass right away, so the listener above runs even if insets were
        // already sent.
        ViewCompat.requestApplyInsets(container);

        // replace() swaps out whatever the container holds, so only this fragment instance is
        // shown.
        CommunityFragment fragment = new CommunityFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_community, fragment)
                .commit();
    }
}
