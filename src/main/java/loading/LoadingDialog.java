/*
 * Wraps AlertDialog.setView so callers pass a LoadingView as the dialog's body.
 */
package loading;

import android.app.AlertDialog;
import android.content.Context;

/** A dialog that shows a LoadingView. */
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public void setLoadingView(LoadingView loadingView) {
        setView(loadingView);
    }
}
