package dialogs;

import android.app.Dialog;
import android.content.Context;

public final class AppDialog extends Dialog {

    /**
     * Passes Dialog the caller's Context; callable only from within package dialogs.
     */
    protected AppDialog(Context context) {
        super(context);
    }

}
