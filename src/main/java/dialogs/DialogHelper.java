package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the dialogs the app builds in code, and closes the dialogs kept in {@link #shown}; the screens of this app keep their own dialog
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

    /**
     * The content of the dialogs the app builds in code: the message, then Cancel, which closes
     * the dialog, and OK, which runs onOk. A minWidth of 0 leaves the width to the window.
     */
    public static void setMessageContent(Dialog dialog, String text, int minWidth, View.OnClickListener onOk) {
        Context context = dialog.getContext();
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setMinimumWidth(minWidth);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(onOk);
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);
        dialog.setContentView(layout);
    }
}
