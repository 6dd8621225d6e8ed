/*
 * Shows a one-off AlertDialog whose buttons run the given callbacks. The dialog closes itself
 * after either button.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {

    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /** A cancel text of "gone" leaves that button out; cancelable: back or an outside touch closes it. */
    public void showDialog(Activity activity, String title, String message, String cancelText, String confirmText,
                           boolean cancelable, Runnable onConfirm, Runnable onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, (dialog, which) -> onConfirm.run());
        // The match is exact and case-sensitive. Closing by back or by an outside touch runs
        // neither callback, since no cancel listener is set.
        if (!"gone".equals(cancelText)) {
            builder.setNegativeButton(cancelText, (dialog, which) -> onCancel.run());
        }
        builder.show();
    }
}
