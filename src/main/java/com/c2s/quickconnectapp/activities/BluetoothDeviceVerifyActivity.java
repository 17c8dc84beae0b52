package com.c2s.quickconnectapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.BaseApplication;
import app.preferences.PreferenceStore;
import notify.ErrorNotifier;

import java.util.ArrayList;
import java.util.List;

import app.AppStrings;
import app.resources3.DrawableRes;
import res.IdRes;
import app.resources3.LayoutRes;

/**
 * Bluetooth device verification activity: checks the entered text against the expected test code
 */

public class BluetoothDeviceVerifyActivity extends Activity {
    private TextView titleText;
    private EditText inputField;
    private ConstraintLayout resultContainer;
    private ImageView successIcon;
    private ImageView failureIcon;
    private TextView resultText;
    private ConstraintLayout languageContainer;
    private Spinner languageSpinner;
    private ImageView flagImage;

    private String bluetoothName;
    private String bluetoothAlias;
    private String bluetoothAddress;

    /**
     * Used as the source label when the success is reported.
     */
    private String tag = this.getClass().getSimpleName();

    /** Method to separate the intent creation from the activity start
     *
     * @param context Current context of the caller
     * @param bluetoothName Bluetooth name to use
     * @param bluetoothAlias Bluetooth alias to use
     * @param bluetoothAddress Bluetooth address to use
     */
    public static void start(Context context, String bluetoothName, String bluetoothAlias, String bluetoothAddress) {
        // These extra keys must match the ones read back in onCreate.
        Intent intent = new Intent(context, BluetoothDeviceVerifyActivity.class);
        intent.putExtra("key_bluetooth_name", bluetoothName);
        intent.putExtra("key_bluetooth_alias", bluetoothAlias);
        intent.putExtra("key_bluetooth_address", bluetoothAddress);
        context.startActivity(intent);
    }

    /**
     * Last selected language position
     */
    private int selectedLanguagePosition = -1;

    /**
     * Verifies the input on a key-down editor action
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        /**
         * Verify the input when a key-down editor action is received
         * @param v API method parameter
         * @param actionId API method parameter
         * @param event API method parameter
         * @return <code>true</code> if the listener has consumed the event, <code>false</code> otherwise
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean actionHandled = false;
            // Only a non-null key-down event triggers verification, so an IME action without a
            // KeyEvent is not handled. The field is disabled while verifying (see verifyInput).
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                inputField.setEnabled(false);
                verifyInput();
                actionHandled = true;
            }
            return actionHandled;
        }
    };

    /**
     * Populate languages dropdown
     */
    private void populateLanguages() {
        //Fill spinner with items
        List<String> languagesList = new ArrayList<>();
        languagesList.add(getString(AppStrings.language_option_1));
        languagesList.add(getString(AppStrings.language_option_2));
        languagesList.add(getString(AppStrings.language_option_3));
        languagesList.add(getString(AppStrings.language_option_4));
        languagesList.add(getString(AppStrings.language_option_5));


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languagesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        languageSpinner.setAdapter(adapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item was selected
                selectedLanguagePosition = position;

                // Update the flag image view based on the selected language
                switch (position) {
                    case 0:
                        flagImage.setImageResource(DrawableRes.language_flag_1);
                        break;
                    case 1:
                        flagImage.setImageResource(DrawableRes.language_flag_2);
                        break;
                    case 2:
                        flagImage.setImageResource(DrawableRes.language_flag_3);
                        break;
                    case 3:
                        flagImage.setImageResource(DrawableRes.language_flag_4);
                        break;
                    case 4:
                        flagImage.setImageResource(DrawableRes.language_flag_5);
                        break;
                }

                // Enable and clear the input field
                inputField.setEnabled(true);
                inputField.setText("");
                inputField.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // Re-set previously selected position
        if (selectedLanguagePosition != -1) {
            languageSpinner.setSelection(selectedLanguagePosition);
        } else {
            languageSpinner.setSelection(0);
        }
    }

    /**
     * (Activity method) Called when the activity is initially loaded. This is where we load the UI and set up the views
     * @param savedInstanceState Instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bluetooth_device_verify);

        // Initialize views
        titleText = findViewById(IdRes.verify_title);
        inputField = findViewById(IdRes.verify_input);
        resultContainer = findViewById(IdRes.result_container);
        successIcon = findViewById(IdRes.result_success_icon);
        failureIcon = findViewById(IdRes.result_failure_icon);
        resultText = findViewById(IdRes.result_text);
        languageSpinner = findViewById(IdRes.language_spinner);
        languageContainer = findViewById(IdRes.language_container);
        flagImage = findViewById(IdRes.language_flag);

        // Retrieve expected bluetooth name, alias and address
        bluetoothName = getIntent().getStringExtra("key_bluetooth_name");
        bluetoothAlias = getIntent().getStringExtra("key_bluetooth_alias");
        bluetoothAddress = getIntent().getStringExtra("key_bluetooth_address");


        String title;

        // Check if the alias is empty or null, or if it is a single space
        if (TextUtils.isEmpty(bluetoothAlias) || bluetoothAlias.compareTo(" ") == 0) {
            // Use bluetooth name if the alias is unusable
            title = bluetoothName;
        } else {
            // Use alias if available
            title = bluetoothAlias;
        }

        // Set the format of the title
        title = String.format(getString(AppStrings.verify_device_title), title);
        titleText.setText(title);

        inputField.requestFocus();
        inputField.setOnEditorActionListener(editorActionListener);

        // Populate the languages dropdown
        if (bluetoothName.startsWith("inateck BCST-52")) {
            populateLanguages();
        }

        // Restore instance state
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            boolean resultShowing = savedInstanceState.getBoolean("key_result_showing");
            boolean resultIsSuccess = savedInstanceState.getBoolean("key_result_ok");
            String text = savedInstanceState.getString("key_txt_verif");

            if(resultShowing) {
                resultContainer.setVisibility(View.VISIBLE);
                successIcon.setVisibility(resultIsSuccess? View.VISIBLE : View.GONE);
                failureIcon.setVisibility(!resultIsSuccess? View.VISIBLE : View.GONE);
                resultText.setText(text);
            }

            boolean showLanguageContainer = savedInstanceState.getBoolean("key_show_language");
            int selectedLanguage = savedInstanceState.getInt("key_selected_language");

            if (showLanguageContainer) {
                // Keep the language spinner visible if it was previously visible
                languageContainer.setVisibility(View.VISIBLE);
                // Selecting the saved position again triggers the listener, which updates the flag
                // and clears the input.
                languageSpinner.setSelection(selectedLanguage);
            }
        }
    }

    /**
     * (Activity method) Saves current instance variables on rotation to avoid losing data
     * @param outState Instance state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The result counts as showing if either icon is visible. The container's own visibility
        // is not saved.
        outState.putBoolean("key_result_showing", successIcon.getVisibility() == View.VISIBLE || failureIcon.getVisibility() == View.VISIBLE);
        outState.putBoolean("key_result_ok", successIcon.getVisibility() == View.VISIBLE);
        outState.putString("key_txt_verif", this.resultText.getText() != null? this.resultText.getText().toString() : "");

        // Store whether the language container is visible
        boolean showLanguageContainer = (languageContainer.getVisibility() == View.VISIBLE);
        outState.putBoolean("key_show_language", showLanguageContainer);

        // Store the selected language position in the spinner
        int selectedLanguagePosition = (languageSpinner != null) ? languageSpinner.getSelectedItemPosition() : -1;
        outState.putInt("key_selected_language", selectedLanguagePosition);
    }

    /**
     * Verify if input matches expected value
     */
    private void verifyInput() {
        resultContainer.setVisibility(View.VISIBLE);
        // Carriage returns are stripped, such as a trailing one sent by an input device.
        String input = inputField.getText() != null ? inputField.getText().toString().replace("\r", "") : ""; // Removal of carriage return
        String expected = "ABC-abc-*/1234";
        // Check if user input contains expected value
        if (input.contains(expected)) { // Success
            successIcon.setVisibility(View.VISIBLE);
            failureIcon.setVisibility(View.GONE);
            String successMessage = BaseApplication.getInstance().getString(AppStrings.verify_success);
            resultText.setText(successMessage);
            // The flag is persisted before the activity finishes.
            PreferenceStore.setBluetoothDeviceVerification(BaseApplication.getInstance(), true);
            ErrorNotifier.report(BaseApplication.getInstance(), tag, successMessage);
            // The activity closes right away on success, so the success text is barely seen.
            finish();
        } else { // Failure
            failureIcon.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            resultText.setText(getString(AppStrings.verify_failed));
            // After a failure the reader with a language choice also shows the language
            // selection; any reader may try again at once.
            if (bluetoothName.startsWith("inateck BCST-52")) {
                languageContainer.setVisibility(View.VISIBLE);
            }
            inputField.setEnabled(true);
            inputField.setText("");
        }
    }
}
