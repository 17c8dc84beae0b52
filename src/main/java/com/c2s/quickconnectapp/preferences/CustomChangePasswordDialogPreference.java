/*
 * Preference that opens a change-password dialog, checks the three entered passwords locally and
 * sends a valid change through the shared web API controller. onClick refuses to open the dialog
 * while offline. onBindDialogView wires the layout's own Cancel and Save buttons, and
 * onPrepareDialogBuilder removes the builder's default buttons so those are the only ones. The
 * controller reports back through onChangePasswordSuccess, which closes the dialog, or
 * onChangePasswordError, which leaves it open and shows the error.
 */
package com.c2s.quickconnectapp.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.c2s.quickconnectapp.activities.QuickConnectBaseActivity;
import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.ResetPasswordResponse;

import notify.ErrorNotifier;
import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;
import network.ConnectivityUtils;

public class CustomChangePasswordDialogPreference extends DialogPreference implements QuickConnectWebAPIController.OnChangePasswordListener {

    /**
     * Passes this preference as the listener, so the result arrives later through
     * onChangePasswordSuccess or onChangePasswordError rather than as a return value.
     */
    public void changePassword(String oldPassword, String newPassword) {

        QuickConnectWebAPIController apiController = QuickConnectWebAPIController.getInstance();
        apiController.changePassword(this, oldPassword, newPassword);
    }

    public CustomChangePasswordDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(LayoutRes.changePasswordDialog);
    }

    public void hideKeyboard(View view) {
        // Uses the given view's window token, so the view must be attached to the dialog window
        // for the keyboard to close.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBindDialogView(View view) {
        final EditText currentPassword = (EditText) view.findViewById(IdRes.currentPassword);
        final EditText newPassword = (EditText) view.findViewById(IdRes.newPassword);
        final EditText confirmPassword = (EditText) view.findViewById(IdRes.confirmPassword);
        final TextView sameError = (TextView) view.findViewById(IdRes.errorText);

        Button cancel = (Button) view.findViewById(IdRes.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        final Button save = (Button) view.findViewById(IdRes.saveButton);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentPass = currentPassword.getText().toString();
                String newPass = newPassword.getText().toString();
                String confirmPass = confirmPassword.getText().toString();
                // Clears the previous error before validating, so only the message for this click
                // remains.
                sameError.setText("");

                sameError.setVisibility(View.GONE);
                if (!currentPass.isEmpty() && !newPass.isEmpty() && !confirmPass.isEmpty())
                {
                    // Checks run in order, so a repeated current password is reported before a
                    // confirmation mismatch. Current "a", new "a", confirm "b" shows the
                    // same-password error; current "a", new "b", confirm "c" shows the mismatch.
                    if(!currentPass.equals(newPass) && newPass.equals(confirmPass))
                    {
                        changePassword(currentPass, newPass);
                    }
                    else if(currentPass.equals(newPass))
                    {
                        sameError.setVisibility(View.VISIBLE);
                        sameError.setText(AppStrings.errorSamePassword);
                    }
                    else if(!newPass.equals(confirmPass))
                    {
                        sameError.setVisibility(View.VISIBLE);
                        sameError.setText(AppStrings.errorPasswordMismatch);
                    }
                }
                else if(currentPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty())
                {
                    sameError.setVisibility(View.VISIBLE);
                    sameError.setText(AppStrings.errorEmptyFields);
                }
                // Runs after every Save click, whether or not a request was sent.
                hideKeyboard(save);

            }
        });

        super.onBindDialogView(view);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setTitle(AppStrings.changePasswordTitle);
        // With null buttons on the builder, the only buttons left are the layout's Cancel and
        // Save.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onChangePasswordSuccess(ResetPasswordResponse data) {
        Toast.makeText(getContext(), "Mot de passe modifié.", Toast.LENGTH_SHORT).show();
        // The dialog closes only on success; on error it stays open with the entered values.
        getDialog().dismiss();
    }

    @Override
    public void onChangePasswordError(ErrorInformation data) {
        Context context = getContext();
        // Inside a QuickConnectBaseActivity the activity resolves the message; elsewhere a toast
        // shows the detail message, and nothing is shown when data or its detail is null or empty.
        if (context instanceof QuickConnectBaseActivity) {
            ((QuickConnectBaseActivity) context).resolveErrorMessage(data, null);
        } else {
            if (data != null) {
                if (!TextUtils.isEmpty(data.getDetailMessage())) {
                    String message = data.getDetailMessage();
                    // An HTTP 500 whose detail contains "pinning" is shown as the
                    // certificate-pinning string resource instead of the raw detail.
                    if (data.getHttpCode() == 500 && data.getDetailMessage().contains("pinning")) {
                        message = getContext().getResources().getString(AppStrings.errorCertificatePinning);
                    }
                    Toast.makeText(getContext(), "Message d'erreur: " + message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onClick() {
        // While offline an error is notified and super.onClick, which would show the dialog, is
        // skipped.
        if (!ConnectivityUtils.isOnline()) {
            ErrorNotifier.notifyError(getContext(), "CustomChangPasswordDialog", AppStrings.errorNoConnection);
            return;
        }
        super.onClick();
    }
}
