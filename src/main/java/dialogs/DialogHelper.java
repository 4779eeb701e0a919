package dialogs;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the dialogs kept in {@link #shown}; the screens of this app keep their own dialog
 * references, so this list holds only what a caller put in it.
 */
public final class DialogHelper {
    static final List<Dialog> shown = new ArrayList<>();

    public static void dismissAll() {
        for (Dialog dialog : new ArrayList<>(shown)) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        shown.clear();
    }
}
