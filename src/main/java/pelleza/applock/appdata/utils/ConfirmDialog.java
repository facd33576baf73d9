/*
 * Subclasses supply onConfirm. Constructing one sets the title, message, icon and both buttons and
 * shows the dialog at once, so it is built on the UI thread with a context that can host a dialog.
 */
package pelleza.applock.appdata.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A question that shows itself when built: the positive button calls onConfirm(), the negative one closes it. */
public abstract class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context, String title, String message, int iconRes, String positive, String negative) {
        super(context);
        setTitle(title);
        setMessage(message);
        setIcon(iconRes);
        setButton(BUTTON_POSITIVE, positive, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog buttons dismiss the dialog after the click, so onConfirm need not
                // close it.
                onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, negative, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        // Because show runs inside this constructor, the dialog appears before any subclass
        // constructor body has run.
        show();
    }

    public abstract void onConfirm();
}
