/*
 * Edits a postal address through six text inputs (street number, street, complement, zip code,
 * city, country), each with a clear button, plus a search button that asks the field to look up
 * coordinates. Values come in from the field description's default, from setAddressData or from
 * bound text, and go out as one separator-joined string through getOperatorResult. A shared text
 * watcher marks the field dirty on user edits, while the updating flag stops programmatic fills
 * from doing so. setReadOnly switches the inputs between editable and read-only, saving and
 * restoring their input types in savedInputTypes.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import app.form.field.AddressField;
import app.form.field.BaseField;
import app.form.field.FillState;
import helper.ClearButtonHelper;
import app.resources3.AnimRes;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.data.AddressData;
import com.c2s.formlib.model.items.AddressDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

public class AddressFormView extends BaseFieldView
        implements View.OnClickListener, FieldActionListener {
    private ImageView searchButton;
    private EditText streetNumberField;
    private ImageView clearStreetNumberButton;

    private EditText streetField;
    private ImageView clearStreetButton;

    private EditText complementField;
    private ImageView clearComplementButton;

    private EditText cityField;
    private ImageView clearCityButton;

    private EditText zipCodeField;
    private ImageView clearZipCodeButton;

    private EditText countryField;
    private ImageView clearCountryButton;

    /**
     * Written to the saved state under SHOW_BUTTON. Restoring a true value makes the search button
     * visible.
     */
    private boolean showButton = false;

    // Input types of the fields made read-only, restored when they become editable again
    private final Map<EditText, Integer> savedInputTypes = new HashMap<>();

    // Set while the fields are filled programmatically, so their text changes don't mark the field dirty
    private boolean updating = false;

    public AddressFormView(Context context, BaseField field) {
        super(context, field);
        LayoutInflater.from(context).inflate(LayoutRes.addressField, this);
        applyDefaultLayout();

        this.initLabel(ResourceIds.addressLabel);
        this.initRequiredIndicator(ResourceIds.addressRequired);
        this.initHelpIcon(ResourceIds.addressHelp);
        this.initImportanceIcon(ResourceIds.addressImportance);
        searchButton = findViewById(ResourceIds.addressSearch);

        streetNumberField = findViewById(ResourceIds.streetNumber);
        clearStreetNumberButton = findViewById(ResourceIds.streetNumberClear);
        streetField = findViewById(ResourceIds.street);
        clearStreetButton = findViewById(ResourceIds.streetClear);
        complementField = findViewById(ResourceIds.complement);
        clearComplementButton = findViewById(ResourceIds.complementClear);
        cityField = findViewById(ResourceIds.city);
        clearCityButton = findViewById(ResourceIds.cityClear);
        zipCodeField = findViewById(ResourceIds.zipCode);
        clearZipCodeButton = findViewById(ResourceIds.zipCodeClear);
        countryField = findViewById(ResourceIds.country);
        clearCountryButton = findViewById(ResourceIds.countryClear);

        clearStreetButton.setOnClickListener(this);
        clearStreetNumberButton.setOnClickListener(this);
        clearComplementButton.setOnClickListener(this);
        clearCityButton.setOnClickListener(this);
        clearZipCodeButton.setOnClickListener(this);
        clearCountryButton.setOnClickListener(this);

        // Zip codes are capped at 12 characters.
        zipCodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

        AddressDesc addressDesc = (AddressDesc) this.field.getFieldDesc();

        // apply the default value, if any
        if (!TextUtils.isEmpty(addressDesc.defaultValue)) {
            final AddressData value = AddressData.parse(addressDesc.defaultValue);
            if (value != null) {
                setStreetNumber(value.streetNumber);
                setStreet(value.street);
                setComplAddress(value.complement);
                setZipCode(value.zipCode);
                setCity(value.city);
                setCountry(value.country);
            }
        }

        // Runs last so the inputs already hold their default text before the read-only or editable
        // state is applied; the editable state also brings the text watchers.
        setReadOnly(isEffectivelyReadOnly());
    }

    /**
     * Attaches one shared watcher to every bound input, so any finished text change outside a
     * programmatic fill sets the field's dirty flag. Called from the editable branch of
     * setReadOnly.
     */
    private void addTextWatchers() {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mark dirty only if not updating fields programmatically
                if (!updating) {
                    field.getUpdater().setDirty(true);
                }
            }
        };

        if (cityField != null) {
            cityField.addTextChangedListener(textWatcher);
        }

        if (zipCodeField != null) {
            zipCodeField.addTextChangedListener(textWatcher);
        }

        if (countryField != null) {
            countryField.addTextChangedListener(textWatcher);
        }

        if (streetField != null) {
            streetField.addTextChangedListener(textWatcher);
        }

        if (streetNumberField != null) {
            streetNumberField.addTextChangedListener(textWatcher);
        }

        if (complementField != null) {
            complementField.addTextChangedListener(textWatcher);
        }
    }

    private void setEditTextNotEnabled(EditText editText) {
        // Only a real input type is saved. Making an input read-only a second time therefore keeps
        // its original type instead of overwriting it with TYPE_NULL.
        if (editText.getInputType() != InputType.TYPE_NULL) {
            savedInputTypes.put(editText, editText.getInputType());
        }
        editText.setFocusable(false);
        // Removing focusability together with TYPE_NULL blocks typing and the keyboard, while the
        // text stays on screen.
        editText.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Gives back focus and the saved input type to a field made read-only by setEditTextNotEnabled.
     */
    private void setEditTextEnabled(EditText editText) {
        // Removing the entry means an input is restored at most once per read-only period. An
        // input that was never made read-only has no entry and is left untouched.
        Integer inputType = savedInputTypes.remove(editText);
        if (inputType != null) {
            editText.setInputType(inputType);
            editText.setFocusableInTouchMode(true);
        }
    }

    /**
     * Fills the address fields with the given address data, or clears them when it is null
     *
     * @param addressData address to show
     */
    public void setAddressData(AddressData addressData) {
        // Suppresses the watcher's dirty marking during the six setText calls. Afterwards, dirty
        // is recomputed once from field.hasChanged().
        updating = true;
        if (addressData != null) {
            setStreetNumber(addressData.streetNumber);
            setStreet(addressData.street);
            setComplAddress(addressData.complement);
            setZipCode(addressData.zipCode);
            setCity(addressData.city);
            setCountry(addressData.country);
        } else {
            setStreetNumber("");
            setStreet("");
            setComplAddress("");
            setZipCode("");
            setCity("");
            setCountry("");
        }
        updating = false;
        field.getUpdater().setDirty(field.hasChanged());
    }

    @Override
    public void onTextBound(String boundedTextValue, EditText editText) {
        // This is not wrapped in the updating flag, so once watchers are attached, bound text
        // marks the field dirty.
        editText.setText(boundedTextValue);
    }

    public String getCity() {
        // Each getter returns an empty string when its input is absent from the layout, so callers
        // never receive null.
        return cityField != null ? cityField.getText().toString() : "";
    }

    public String getComplAddress() {
        return complementField != null ? complementField.getText().toString() : "";
    }

    public String getCountry() {
        return countryField != null ? countryField.getText().toString() : "";
    }

    @Override
    public OperatorResult getOperatorResult() {
        // Stays null unless at least one part is non-empty.
        String addressValue = null;

        // Non-empty parts are appended in the order street number, street, complement, zip code,
        // city, country, each followed by the ¤ separator. Empty parts are skipped entirely, so no
        // double separators appear.
        StringBuilder sb = new StringBuilder();

        String streetNumber = getStreetNumber();
        if (!TextUtils.isEmpty(streetNumber))
            sb.append(streetNumber).append("¤");

        String street = getStreet();
        if (!TextUtils.isEmpty(street))
            sb.append(street).append("¤");


        String complAddress = getComplAddress();
        if (!TextUtils.isEmpty(complAddress))
            sb.append(complAddress).append("¤");

        String zipCode = getZipCode();
        if (!TextUtils.isEmpty(zipCode))
            sb.append(zipCode).append("¤");

        String city = getCity();
        if (!TextUtils.isEmpty(city))
            sb.append(city).append("¤");

        String country = getCountry();
        if (!TextUtils.isEmpty(country))
            sb.append(country).append("¤");

        // Any non-empty part adds at least two characters, so this holds exactly when something
        // was appended, and the trailing separator is then cut. Example: street number 12 and city
        // Lyon build 12¤Lyon¤, which is returned as 12¤Lyon.
        if (sb.toString().length() > 1) {
            addressValue = sb.toString().substring(0, sb.length() - 1);
        }

        OperatorResult result;
        // An all-empty address yields a null result rather than an empty string. Otherwise the
        // joined text is returned with result type code 7.
        if (addressValue != null) {
            result = new OperatorResult();
            result.EvalResult = addressValue;
            result.EvalResultType = 7;
        } else {
            result = null;
        }
        return result;
    }

    public String getStreet() {
        return streetField != null ? streetField.getText().toString() : "";
    }

    public String getStreetNumber() {
        return streetNumberField != null ? streetNumberField.getText().toString() : "";
    }

    public String getZipCode() {
        return zipCodeField != null ? zipCodeField.getText().toString() : "";
    }


    /**
     * The primary and secondary icons reset to the default drawable; the tertiary icon switches to
     * the alternate drawable.
     */
    @Override
    public void onPrimaryIconClick(ImageView currentIconView) {
        currentIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.iconDefault));
    }

    @Override
    public void reset() {
        if (streetNumberField != null)
            streetNumberField.setText("");
        if (streetField != null)
            streetField.setText("");
        if (complementField != null)
            complementField.setText("");
        if (zipCodeField != null)
            zipCodeField.setText("");

        if (cityField != null)
            cityField.setText("");
        if (countryField != null)
            countryField.setText("");
    }

    @Override
    public void onSecondaryIconClick(ImageView currentIconView) {
        currentIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.iconDefault));
    }

    @Override
    public void onTertiaryIconClick(ImageView currentIconView) {
        currentIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.iconAlternate));
    }

    @Override
    public FillState getFillState() {
        // A hidden address counts as not applicable rather than empty.
        if (getVisibility() != VISIBLE) {
            return FillState.NA;
        }
        // filled once both the zip code and the city are set
        boolean hasZipCode = zipCodeField.getText() != null && zipCodeField.getText().toString().length() > 0;
        boolean hasCity = cityField.getText() != null && cityField.getText().toString().length() > 0;
        // Only these two inputs count, so a full street with no city still reports Empty.
        if (hasCity && hasZipCode) {
            return FillState.Filled;
        }
        return FillState.Empty;
    }

    @Override
    public void onClick(View v) {
        // Each clear button id selects its input and button pair for ClearButtonHelper. The search
        // id triggers the coordinate lookup instead, and any other id is ignored.
        int id = v.getId();
        EditText view = null;
        ImageView cancelView = null;

        if (id == ResourceIds.streetNumberClear) {
            view = streetNumberField;
            cancelView = clearStreetNumberButton;
        } else if (id == ResourceIds.streetClear) {
            view = streetField;
            cancelView = clearStreetButton;
        } else if (id == ResourceIds.complementClear) {
            view = complementField;
            cancelView = clearComplementButton;
        } else if (id == ResourceIds.cityClear) {
            view = cityField;
            cancelView = clearCityButton;
        } else if (id == ResourceIds.zipCodeClear) {
            view = zipCodeField;
            cancelView = clearZipCodeButton;
        } else if (id == ResourceIds.countryClear) {
            view = countryField;
            cancelView = clearCountryButton;
        } else if (id == ResourceIds.addressSearch) {
            ((AddressField) field).lookupCoordinates();
            return;
        } else {
            return;
        }

        ClearButtonHelper.bind(this, view, cancelView);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        // Only a Bundle built by onSaveInstanceState carries the flag and the wrapped parent
        // state. Any other Parcelable goes straight to the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // A true flag shows the search button, while false leaves its current visibility as it
            // is.
            if (bundle.getBoolean("SHOW_BUTTON", false)) {
                searchButton.setVisibility(VISIBLE);
            }
            superState = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(superState);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();

        // The parent state is nested under superState so that onRestoreInstanceState can unwrap it
        // before calling the parent.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("SHOW_BUTTON", showButton);

        return bundle;
    }

    @Override
    public void validate() {
        // Shakes the whole view to flag the field. The view's animation is cleared on the sixth
        // repeat, once animationCount has gone 5, 4, 3, 2, 1 and then tested 0, provided the shake
        // resource repeats that often.
        Animation shake = AnimationUtils.loadAnimation(getContext(), AnimRes.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            private int animationCount = 5;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationCount-- <= 0) {
                    clearAnimation();
                }
            }
        });
        startAnimation(shake);
    }

    public void setCity(String value) {
        if (cityField != null)
            cityField.setText(value);
    }

    public void setComplAddress(String value) {
        if (complementField != null)
            complementField.setText(value);
    }

    public void setCountry(String value) {
        if (countryField != null)
            countryField.setText(value);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Read-only mode saves each input's type, blocks input and hides all six clear buttons.
        if (readOnly) {
            this.setEditTextNotEnabled(streetField);
            this.setEditTextNotEnabled(streetNumberField);
            this.setEditTextNotEnabled(complementField);
            this.setEditTextNotEnabled(cityField);
            this.setEditTextNotEnabled(zipCodeField);
            this.setEditTextNotEnabled(countryField);

            this.clearStreetButton.setVisibility(View.GONE);
            this.clearStreetNumberButton.setVisibility(View.GONE);
            this.clearComplementButton.setVisibility(View.GONE);
            this.clearCityButton.setVisibility(View.GONE);
            this.clearZipCodeButton.setVisibility(View.GONE);
            this.clearCountryButton.setVisibility(View.GONE);
        } else {
            // savedInputTypes is non-empty only after a read-only pass, so clear buttons reappear
            // only when leaving read-only mode. This check must come before setEditTextEnabled,
            // which empties the map.
            if (!savedInputTypes.isEmpty()) {
                this.clearStreetButton.setVisibility(View.VISIBLE);
                this.clearStreetNumberButton.setVisibility(View.VISIBLE);
                this.clearComplementButton.setVisibility(View.VISIBLE);
                this.clearCityButton.setVisibility(View.VISIBLE);
                this.clearZipCodeButton.setVisibility(View.VISIBLE);
                this.clearCountryButton.setVisibility(View.VISIBLE);
            }
            this.setEditTextEnabled(streetField);
            this.setEditTextEnabled(streetNumberField);
            this.setEditTextEnabled(complementField);
            this.setEditTextEnabled(cityField);
            this.setEditTextEnabled(zipCodeField);
            this.setEditTextEnabled(countryField);
            // Watchers and the search listener are attached only on this editable path, so a view
            // that has never been editable has neither.
            addTextWatchers();
            this.searchButton.setOnClickListener(this);
        }
    }

    public void setStreet(String value) {
        if (streetField != null)
            streetField.setText(value);
    }

    public void setStreetNumber(String value) {
        if (streetNumberField != null)
            streetNumberField.setText(value);
    }

    /**
     * Sets the search button's visibility directly to the given View constant, such as VISIBLE or
     * GONE.
     */
    public void setVisibilityButtonReverse(int value) {
        searchButton.setVisibility(value);
    }

    public void setZipCode(String value) {
        if (zipCodeField != null)
            zipCodeField.setText(value);
    }

}
