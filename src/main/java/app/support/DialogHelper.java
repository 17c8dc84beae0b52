/*
 * Shows one modal dialog at a time from static state shared by every call: the current Dialog, its
 * numeric type, an optional message and the DialogCallbacks taken from the showing Context. Each
 * show method first calls reset to dismiss and clear any earlier dialog. It then sets the type,
 * builds the dialog through one of the create or build methods, and shows it. Clicks and cancels
 * go through shared listeners to the callbacks, whose boolean reply decides whether state is
 * reset. saveState and restoreState carry the type and message across a Bundle so the same dialog
 * can be rebuilt.
 */
package app.support;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;
import app.resources3.StyleRes;

/**
 * DialogHelper
 * Helper class to manage dialogs (with 2 or 3 buttons, custom buttons layout,
 * progress dialog, retry dialog, ..).
 * <p>
 * A call to one of the "showXXX" static methods will display the dialog of
 * your choice. <br>
 * A context that implements the "DialogCallbacks" interface is notified of
 * the dialog clicks and dismissals.
 */
public class DialogHelper {
    /**
     * Identifies the showing dialog: 1 alert, 2 progress, 3 confirm with extra button, 4
     * three-button layout, 5 info, 6 error, 7 retry, 8 message, 9 warning, 10 two-button layout,
     * 11 custom, and 0 after reset. The value is passed to every callback and saved in the Bundle.
     */
    private static int dialogType;
    // Key used to benefit from automatic state save / restore
    static String dialogTypeKey = "KEY_DIALOG_TYPE";
    /**
     * Bundle key for message, which saveState writes next to the type stored under dialogTypeKey.
     */
    static String additionalMessageKey = "KEY_ADDITIONAL_MESSAGE";
    private static String message;
    /**
     * Set only when the Context passed to a build method implements DialogCallbacks. Otherwise it
     * is null, and the three DialogInterface listeners then reset state themselves.
     */
    private static DialogCallbacks callbacks;
    /**
     * buttonClickListener also reads this field and hands it to onButtonClick, since a View click
     * carries no DialogInterface.
     */
    private static Dialog dialog;

    // CORE
    private static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        // Runs when the dialog is cancelled. The callback's return value decides whether reset
        // clears the shared state, so returning false keeps type, message and callbacks in place.
        public void onCancel(DialogInterface dialog) {
            boolean prereset = true;
            if (callbacks != null) {
                prereset = callbacks.onDialogDismissed(dialog, dialogType);
            }
            if (prereset) {
                reset();
            }
        }
    };

    private static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int which) {
            // Handles the negative button the same way as a cancel, reporting it as a dismissal
            // rather than a selection.
            boolean prereset = true;
            if (callbacks != null) {
                prereset = callbacks.onDialogDismissed(dialog, dialogType);
            }
            if (prereset) {
                reset();
            }
        }
    };

    private static DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int which) {
            // Handles the positive and neutral buttons. which tells them apart as
            // DialogInterface.BUTTON_POSITIVE or BUTTON_NEUTRAL and is passed on as rp.
            boolean prereset = true;
            if (callbacks != null) {
                prereset = callbacks.onItemSelected(dialog, dialogType, which);
            }
            if (prereset) {
                reset();
            }
        }
    };

    private static View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // Unlike the other listeners this one never resets, so a custom-layout dialog keeps
            // its state until the callback or another show call ends it.
            if (callbacks != null) {
                callbacks.onButtonClick(dialog, dialogType, v.getId());
            }
        }
    };

    // METHODS
    public static void showWarningDialog(Context context) {
        // Dismisses any dialog already showing and clears callbacks before buildDialog takes them
        // again from context.
        reset();
        String title = context.getResources().getString(AppStrings.warning_title);
        String text = context.getResources().getString(AppStrings.warning_message);
        String val = context.getResources().getString(AppStrings.button_positive);
        String dism = context.getResources().getString(AppStrings.button_negative);
        // An empty alt makes buildDialog leave out the neutral button, which gives a two-button
        // dialog.
        String alt = "";
        dialogType = 9;
        dialog = buildDialog(context, title, text, val, dism, alt);
        dialog.show();
    }

    public static void showConfirmWithExtraDialog(Context context) {
        reset();
        String title = context.getResources().getString(AppStrings.confirm_title);
        String text = context.getResources().getString(AppStrings.confirm_message);
        String val = context.getResources().getString(AppStrings.button_positive);
        String dism = context.getResources().getString(AppStrings.button_negative);
        // The alternate label becomes the neutral button, whose clicks reach onItemSelected just
        // like the positive one.
        String alt = context.getResources().getString(AppStrings.button_alternate);
        dialogType = 3;
        dialog = buildDialog(context, title, text, val, dism, alt);
        dialog.show();
    }

    public static void showErrorDialog(Context context) {
        reset();
        String title = context.getResources().getString(AppStrings.error_title);
        String text = context.getResources().getString(AppStrings.error_message);
        String val = context.getResources().getString(AppStrings.error_positive);
        String dism = context.getResources().getString(AppStrings.error_negative);
        String alt = "";
        dialogType = 6;
        dialog = buildDialog(context, title, text, val, dism, alt);
        dialog.show();
    }

    public static void showMessageDialog(Context context, String message) {
        reset();
        String def = context.getResources().getString(AppStrings.message_default);
        // The raw argument, possibly null or empty, is kept for saveState. In that case the dialog
        // shows the default text instead.
        DialogHelper.message = message;
        String msg = def;
        if (!TextUtils.isEmpty(message)) {
            msg = DialogHelper.message;
        }
        String titleVrai = context.getResources().getString(AppStrings.message_title);
        String val = context.getResources().getString(AppStrings.message_positive);
        String dism = context.getResources().getString(AppStrings.message_negative);
        String alt = "";
        dialogType = 8;
        dialog = buildDialog(context, titleVrai, msg, val, dism, alt);
        dialog.show();
    }

    public static void showInfoDialog(Context context) {
        reset();
        String title = context.getResources().getString(AppStrings.info_title);
        String text = context.getResources().getString(AppStrings.info_message);
        String val = context.getResources().getString(AppStrings.button_positive);
        String dism = context.getResources().getString(AppStrings.button_negative);
        String alt = "";
        dialogType = 5;
        dialog = buildDialog(context, title, text, val, dism, alt);
        dialog.show();
    }

    public static void showRetryDialog(Context context) {
        reset();
        String title = context.getResources().getString(AppStrings.retry_title);
        String text = context.getResources().getString(AppStrings.retry_message);
        String val = context.getResources().getString(AppStrings.button_positive);
        String dism = context.getResources().getString(AppStrings.button_negative);
        String alt = "";
        dialogType = 7;
        dialog = buildDialog(context, title, text, val, dism, alt);
        dialog.show();
    }

    public static void showButtonsDialog(Context context) {
        reset();
        dialogType = 4;
        // Makes buttons 1, 2 and 3 of the shared buttons layout visible. showTwoButtonsDialog uses
        // the same layout and leaves button 2 out of the list.
        int [] buttonsId = new int[3];
        buttonsId[0] = IdRes.dialog_button_1;
        buttonsId[1] = IdRes.dialog_button_2;
        buttonsId[2] = IdRes.dialog_button_3;
        dialog = createCustomDialog(context, LayoutRes.dialog_buttons, buttonsId);
        dialog.show();
    }

    public static void showTwoButtonsDialog(Context context) {
        reset();
        dialogType = 10;
        int [] buttonsId = new int[2];
        buttonsId[0] = IdRes.dialog_button_1;
        buttonsId[1] = IdRes.dialog_button_3;
        dialog = createCustomDialog(context, LayoutRes.dialog_buttons, buttonsId);
        dialog.show();
    }

    public static void showProgressDialog(Context context) {
        reset();
        // A progress dialog gets no button listener, no cancel listener and no callbacks, since
        // createProgressDialog bypasses buildDialog.
        dialogType = 2;
        String message = context.getString(AppStrings.progress_message);
        dialog = createProgressDialog(context, message);
        dialog.show();
    }

    public static void showAlertDialog(Context context) {
        reset();
        String title = context.getResources().getString(AppStrings.alert_title);
        String message = context.getResources().getString(AppStrings.alert_message);
        dialogType = 1;
        // createDialog uses alert_positive for the positive button and the alternate label for the
        // negative one, with no neutral button.
        dialog = createDialog(context, title, message);
        dialog.show();
    }

    private static Dialog createCustomDialog(final Context context, int layout, int [] buttonsId) {
        // A plain Context leaves callbacks null, because the reset that precedes every show call
        // has already cleared them.
        if (context instanceof DialogCallbacks) {
            callbacks = (DialogCallbacks) context;
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context, StyleRes.dialog_theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(layout, null);
        builderSingle.setView(v);
        // Not cancelable, so the back key and outside touches leave the dialog up. cancelListener
        // covers an explicit cancel.
        builderSingle.setCancelable(false);
        builderSingle.setOnCancelListener(cancelListener);
        // Show only the popup buttons given in the parameter
        for (int i = 0; i < buttonsId.length; i++) {
            Button btn = (Button) v.findViewById(buttonsId[i]);
            // An id missing from the inflated layout is skipped. Listed buttons are made visible,
            // and the others keep the visibility the layout gives them.
            if (btn != null) {
                btn.setOnClickListener(buttonClickListener);
                btn.setVisibility(View.VISIBLE);
            }
        }
        // Stores the dialog in the shared field as well as returning it, so buttonClickListener
        // can pass it to onButtonClick.
        dialog = builderSingle.create();
        return dialog;
    }

    /**
     * Neither touches the shared fields nor attaches listeners, so a dialog made by calling this
     * directly is not tracked by reset or saveState.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog d = new ProgressDialog(context);
        d.setMessage(message);
        return d;
    }

    public static void showCustomDialog(Context context, String message) {
        reset();
        dialogType = 11;
        // Stores the message so that saveState saves it together with type 11.
        DialogHelper.message = message;
        int [] buttonsId = new int[2];
        buttonsId[0] = IdRes.custom_dialog_button_1;
        buttonsId[1] = IdRes.custom_dialog_button_2;
        dialog = createCustomDialog(context, LayoutRes.dialog_custom, buttonsId);
        dialog.show();
    }

    /**
     * Create a dialog to be displayed with given title and message parameters
     */
    private static Dialog createDialog(Context context, String title, String message) {
        // The negative button reuses the alternate label, and the empty third label keeps
        // buildDialog from adding a neutral button.
        String validate = context.getResources().getString(AppStrings.alert_positive);
        String dismiss = context.getResources().getString(AppStrings.button_alternate);
        String cancel = "";
        dialog = buildDialog(context, title, message, validate, dismiss, cancel);
        return dialog;
    }

    private static Dialog buildDialog(Context context, String title, String message, String val,
                                      String dism, String alt) {
        if (context instanceof DialogCallbacks) {
            callbacks = (DialogCallbacks) context;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.dialog_theme);
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(val, actionListener)
                .setNegativeButton(dism, dismissListener);
        // The neutral button is added only for a non-empty alt. A click on it goes to
        // actionListener as a selection.
        if (!alt.isEmpty()) {
            builder.setNeutralButton(alt, actionListener);
        }
        builder.setOnCancelListener(cancelListener);
        dialog = builder.create();
        return dialog;
    }

    /**
     * Clears all four shared fields after dismissing. dismiss does not fire cancelListener, so
     * calling reset from a listener does not loop back into the callbacks.
     */
    public static void reset() {
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }
        dialog = null;
        callbacks = null;
        message = null;
        dialogType = 0;
    }

    public static void dismissCurrentDialog() {
        // Dismisses without clearing the fields, so a later saveState still records this dialog's
        // type because the field is still non-null.
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }

    public static void restoreState(Bundle savedInstanceState, Context context) {
        // A Bundle without the key yields 0, which matches no case, so nothing is shown. Each show
        // method resets and sets the type again itself.
        dialogType = savedInstanceState.getInt(dialogTypeKey);
        message = savedInstanceState.getString(additionalMessageKey);

        switch (dialogType) {
            case 1:
                showAlertDialog(context);
                break;
            case 2:
                showProgressDialog(context);
                break;
            case 3:
                showConfirmWithExtraDialog(context);
                break;
            case 4:
                showButtonsDialog(context);
                break;
            case 5:
                showInfoDialog(context);
                break;
            case 6:
                showErrorDialog(context);
                break;
            case 7:
                showRetryDialog(context);
                break;
            case 8:
                // message is read as the argument before the reset inside showMessageDialog clears
                // the field, so the saved text reaches the new dialog.
                showMessageDialog(context, message);
                break;
            case 10:
                showTwoButtonsDialog(context);
                break;
        }
    }

    public static void saveState(Bundle outState, Context context) {
        // Type and message are written only while a dialog is held. After reset the Bundle gets
        // neither key, and restoreState shows nothing.
        if (dialog != null) {
            outState.putInt(dialogTypeKey, dialogType);
            outState.putString(additionalMessageKey, message);
        }
        // Drops the callbacks when they are this context, so the shared state keeps no reference
        // to it. A later show call takes callbacks from the context it is given.
        if (context instanceof DialogCallbacks && context == callbacks) {
            callbacks = null;
        }
    }

    /**
     * Implemented by the Context that shows a dialog. The two boolean methods return true to let
     * DialogHelper reset its shared state afterwards.
     */
    public interface DialogCallbacks {

        boolean onItemSelected(DialogInterface dialog, int dialogType, int rp);

        boolean onDialogDismissed(DialogInterface dialog, int dialogType);

        /**
         * Receives the id of the clicked custom-layout button, such as one of the dialog_button
         * ids. No reset follows this call.
         */
        void onButtonClick(DialogInterface _dialog, int dialogType, int viewId);
    }
}
