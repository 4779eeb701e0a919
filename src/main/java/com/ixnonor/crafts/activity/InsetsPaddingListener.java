package com.ixnonor.crafts.activity;

import android.view.View;

import e4.d2_2;
import e4.i0_2;

import v3.d_2;

class InsetsPaddingListener implements i0_2 {
    final MainActivity mainActivity;
    final int minBottom;
    /**
     * A minBottom of zero or less means the real bottom inset is used.
     */
    InsetsPaddingListener(MainActivity mainActivity, int minBottom){
        this.mainActivity = mainActivity;
        this.minBottom = minBottom;
    }

    @Override
    public d2_2 a(View v, d2_2 insets) {
        d_2 insets1 =
                insets.f(d2_2.n_2.h());
        // Pad the view for the system bars; a positive minBottom replaces the bottom inset.
        int bottomPad = insets1.d;
        if(minBottom > 0)
            bottomPad = minBottom;
        v.setPadding(v.getPaddingLeft(),
                insets1.b
                , v.getPaddingRight(),
                bottomPad);

        // The bottom navigation always gets the real bottom inset, even when minBottom overrides
        // it on the view. Its top and side padding are kept.
        mainActivity.bottomNav.setPadding(mainActivity.bottomNav.getPaddingLeft(),
                mainActivity.bottomNav.getPaddingTop()
                , mainActivity.bottomNav.getPaddingRight(),
                insets1.d);
        // The insets are passed on unchanged.
        return insets;
    }
}
