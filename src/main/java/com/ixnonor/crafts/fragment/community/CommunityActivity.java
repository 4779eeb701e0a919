package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.s_2;
import androidx.appcompat.app.AppCompatActivity;

import e4.b1_2;
import e4.d2_2;
import e4.i0_2;

import jump.rope.training.R;

import v3.d_2;

public class CommunityActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_2.a(this);
        setContentView(R.layout.activity_community);

        FrameLayout container = findViewById(R.id.fragment_container_community);

        b1_2.B0(container, new i0_2() {
            @Override
            public d2_2 a(View v, d2_2 insets) {
                d_2 systemBars = insets.f(d2_2.n_2.h());
                // Only the top and bottom padding come from the insets (their b and d values).
                // Left and right keep whatever the layout set.
                v.setPadding(v.getPaddingLeft(), systemBars.b, v.getPaddingRight(), systemBars.d);
                return insets;
            }
        });
        // Asks for insets to be dispatched again, so the listener above runs with the current
        // values.
        b1_2.j0(container);

        CommunityFragment fragment = new CommunityFragment();
        getSupportFragmentManager()
                .o()
                .o(R.id.fragment_container_community, fragment)
                .h();
    }
}
