/*
 * Builds an AlertDialog from the given texts and listeners, shows it at once and returns it.
 * ConfirmOnly has a positive button only, and Query has a positive and a negative button.
 */
package eldetia.autoupdateversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs that a touch outside does not close.
 */
public class DialogHelper {
    public static AlertDialog ConfirmOnly(Context context, CharSequence title, CharSequence message,
                                          CharSequence button, DialogInterface.OnClickListener onClick,
                                          DialogInterface.OnKeyListener onKey) {
        // A button whose listener is null still closes the dialog when pressed, as AlertDialog
        // does for any button.
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, onClick).setOnKeyListener(onKey));
    }

    public static AlertDialog Query(Context context, CharSequence title, CharSequence message,
                                    CharSequence yes, DialogInterface.OnClickListener onYes,
                                    CharSequence no, DialogInterface.OnClickListener onNo,
                                    DialogInterface.OnKeyListener onKey) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yes, onYes).setNegativeButton(no, onNo).setOnKeyListener(onKey));
    }

    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // Set after create and before show. A touch outside then never dismisses the dialog,
        // though the back key can still cancel it unless the onKey listener consumes the key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
