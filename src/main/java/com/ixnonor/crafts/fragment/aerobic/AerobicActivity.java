package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.s_2;

import e4.b1_2;
import e4.d2_2;

import jump.rope.training.R;

public class AerobicActivity extends androidx.appcompat.app.d_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_2.a(this);
        setContentView(R.layout.activity_aerobic);
        FrameLayout rootLayout =findViewById(R.id.fragment_container);
        // The listener copies the two inset values into top and bottom padding, keeps the existing
        // left and right padding, and returns the insets unchanged.
        b1_2.B0(rootLayout, (v, insets) -> {
            v3.d_2 systemBars = insets.f(d2_2.n_2.h());
            v.setPadding(v.getPaddingLeft(),systemBars.b,v.getPaddingRight(),systemBars.d);
            return insets;
        });
        // Load Aerobic Fragment
        AerobicsFragment aerobicsFragment = new AerobicsFragment();
        r().o()
                .o(R.id.fragment_container, aerobicsFragment).h();
    }
}
