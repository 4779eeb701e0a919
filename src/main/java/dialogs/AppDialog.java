package dialogs;

import android.app.Dialog;

public final class AppDialog extends Dialog {

    /**
     * Passes Dialog a null Context; callable only from within package dialogs.
     */
    protected AppDialog() {
        super(null);
    }

}
