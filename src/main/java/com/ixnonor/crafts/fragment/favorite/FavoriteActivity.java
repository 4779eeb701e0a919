/*
 * Hosts the favorites screen: lays the window out edge to edge, pads the fragment container by the
 * system bar insets and puts a new Favorite fragment in it.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jump.rope.training.R;

public class FavoriteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_favorite);

        FrameLayout root = findViewById(R.id.fragment_container_favs);
        // Top and bottom padding follow the status and navigation bars, left and right keep their
        // layout values, and the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    view.getPaddingLeft(),
                    systemInsets.top,
                    view.getPaddingRight(),
                    systemInsets.bottom
            );
            return insets;
        });

        Favorite fragment = new Favorite();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_favs, fragment).commit();
    }

}
