/*
 * Opens a full-screen container that draws behind the system bars and places LessonExploreFragment
 * in it. The top and bottom are padded by the bars' insets so the fragment's content stays clear
 * of them.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.diet.LessonExploreFragment;

/**
 * A plan's detail screen, opened from the plan cards (extras appName, dietName, youOrAll,
 * dietData): hosts LessonExploreFragment, which reads "dietData" from this intent.
 */
public class DietExploreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        FrameLayout container = new FrameLayout(this);
        // The fragment transaction needs the container's id, so the layout built in code is given
        // a generated one.
        container.setId(View.generateViewId());
        setContentView(container);
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);
            return insets;
        });
        // After a configuration change the fragment manager restores the fragment itself; adding
        // it again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), new LessonExploreFragment())
                    .commit();
        }
    }
}
