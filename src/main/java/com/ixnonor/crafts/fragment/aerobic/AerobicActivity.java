/*
 * Shows the aerobics screen as one fragment inside an edge-to-edge window, padding the fragment
 * container so its content clears the system bars.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jump.rope.training.R;

public class AerobicActivity extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_aerobic);
        FrameLayout rootLayout =findViewById(R.id.fragment_container);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Only top and bottom take the system bar insets. Left and right keep whatever padding
            // the container already has.
            v.setPadding(v.getPaddingLeft(),systemBars.top,v.getPaddingRight(),systemBars.bottom);
            return insets;
        });
        // Load Aerobic Fragment
        AerobicsFragment aerobicsFragment = new AerobicsFragment();
        // Runs on every onCreate, including recreation, so each time a new fragment instance
        // replaces whatever the container held.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, aerobicsFragment).commit();
    }
}
