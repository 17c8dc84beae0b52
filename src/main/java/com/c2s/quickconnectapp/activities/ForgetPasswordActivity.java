/*
 * Collects three text fields for a password reset. It checks that all three are filled and that
 * the second and third match, then sends the request through the shared
 * QuickConnectWebAPIController singleton with this activity as listener. The user identifier
 * arrives as an intent extra set by start. The controller reports back through
 * onForgotPasswordSuccess, which closes the screen and shows a confirmation, or through
 * onForgotPasswordError, which shows a notice.
 */
package com.c2s.quickconnectapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.ForgotPasswordResponse;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIControllerInterfaces;

import app.R;

import notify.ErrorNotifier;

public class ForgetPasswordActivity extends QuickConnectBaseActivity implements QuickConnectWebAPIControllerInterfaces.OnForgotPasswordListener {
    private String userUpn;

    private EditText emailField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private TextView errorText;
    /**
     * Forwards the three values in the order received, with the fixed 99 placed between the first
     * and second.
     */
    private void requestPasswordReset(String email, String phone, String login) {
        QuickConnectWebAPIController.getInstance().forgotPassword(this, email,99, phone, login);
    }

    public static void start(Context context, String userUpn) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra("KEY_BUNDLE_USERUPN", userUpn);
        // If this activity is already in the task, CLEAR_TOP closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);


        emailField = findViewById(R.id.emailField);
        newPasswordField = findViewById(R.id.newPasswordField);
        confirmPasswordField = findViewById(R.id.confirmPasswordField);
        errorText = findViewById(R.id.errorText);

        Intent intent = getIntent();

        userUpn = intent.getStringExtra("KEY_BUNDLE_USERUPN");
    }

    @Override
    public void onForgotPasswordError(ErrorInformation errorInformation) {
        // Nothing is shown when the error or its detail message is missing. An HTTP 500 whose
        // detail mentions pinning is replaced by the pinningError string, and any other message is
        // shown as received.
        if (errorInformation != null && !TextUtils.isEmpty(errorInformation.getDetailMessage())) {
            String errorMsg = errorInformation.getDetailMessage();

            // Error code 500 with a pinning message
            if(errorInformation.getHttpCode() == 500 )
            {
                if(errorInformation.getDetailMessage().contains("pinning"))
                    errorMsg = getString(R.string.pinningError);
            }

            ErrorNotifier.showError(this, logTag, errorMsg);
        }
    }

    @Override
    public void onForgotPasswordSuccess(ForgotPasswordResponse response, String userId)
    {
        finish();
        String info = getString(R.string.passwordResetSuccess);
        ErrorNotifier.showInfo(this, logTag,  info);
    }


    public void submitForm(View view) {
        String email = emailField.getText().toString();
        String phone = newPasswordField.getText().toString();
        String login = confirmPasswordField.getText().toString();

        errorText.setText("");
        errorText.setVisibility(View.GONE);

        // All three fields must be non-empty, and the second and third must then be equal; the
        // request sends the user UPN from the intent, then the first field, then the second field,
        // in that order.
        if (email.isEmpty() || phone.isEmpty() || login.isEmpty()) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.fillAllFields);
            return;
        }
        if (phone.equals(login)) requestPasswordReset(userUpn, email, phone);
        else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.passwordMismatch);
        }
    }

    public void cancelForm(View view) {
        finish();
    }


}
