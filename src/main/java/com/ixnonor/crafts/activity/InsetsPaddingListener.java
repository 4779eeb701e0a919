/*
 * Turns system-bar insets into padding: the attached view gets the top inset and a bottom pad, and
 * the activity's bottom navigation gets the real bottom inset. Each view keeps its other padding.
 */
package com.ixnonor.crafts.activity;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    final MainActivity mainActivity;
    /**
     * Bottom padding in pixels for the attached view when above zero; zero or less means the bar's
     * own bottom inset is used.
     */
    final int minBottom;
    InsetsPaddingListener(MainActivity mainActivity, int minBottom){
        this.mainActivity = mainActivity;
        this.minBottom = minBottom;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets insets1 =
                insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Pad the view for the system bars; a positive minBottom replaces the bottom inset.
        int bottomPad = insets1.bottom;
        if(minBottom > 0)
            bottomPad = minBottom;
        v.setPadding(v.getPaddingLeft(),
                insets1.top
                , v.getPaddingRight(),
                bottomPad);

        // The navigation always takes the actual bottom inset, even when minBottom overrides the
        // view's pad; for example, minBottom 40 with a 48-pixel bar gives the view 40 and the
        // navigation 48.
        mainActivity.bottomNav.setPadding(mainActivity.bottomNav.getPaddingLeft(),
                mainActivity.bottomNav.getPaddingTop()
                , mainActivity.bottomNav.getPaddingRight(),
                insets1.bottom);
        // The insets are passed on unchanged.
        return insets;
    }
}
