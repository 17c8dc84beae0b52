/*
 * Edits a star rating for a RatingField. The valueSelected flag tells an unset field apart from a
 * rating the user chose, even a low one. The constructor applies the descriptor's maximum, step
 * and any non-zero default, wires the shared widgets and applies read-only state. Only when
 * editable does it attach the rating and focus listeners that push changes to the updater.
 * getOperatorResult, getValue and getFillState all depend on valueSelected, and the flag is saved
 * and restored with the view state.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;

import app.form.field.BaseField;
import app.form.field.FillState;
import app.form.field.RatingField;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.SliderBarDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

public class RatingView extends BaseFieldView implements View.OnFocusChangeListener {

    private RatingBar ratingBar;
    /**
     * True only after a default, a user change or setRatingValue with a value. Zero stars alone do
     * not count as a selection.
     */
    private boolean valueSelected;

    public RatingView(Context context, BaseField item) {
        super(context, item);
        SliderBarDesc sliderBarDesc = (SliderBarDesc) item.getDescriptor();
        LayoutInflater.from(context).inflate(LayoutRes.n0, this);
        ratingBar = (RatingBar) findViewById(ResourceIds.L3);
        ratingBar.setMax(sliderBarDesc.maxStars);
        ratingBar.setStepSize(sliderBarDesc.stepSize);
        // An empty default or exactly "0" leaves the field unset. "3.5" sets 3.5 stars and marks
        // it selected, while a non-numeric default makes Float.valueOf throw.
        if (!TextUtils.isEmpty(sliderBarDesc.defaultValue) && sliderBarDesc.defaultValue.compareTo("0") != 0)
        {
            ratingBar.setRating(Float.valueOf(sliderBarDesc.defaultValue));
            valueSelected = true;
        }
        applyDefaultLayout();
        initLabel(ResourceIds.H3);
        initHelpIcon(ResourceIds.I3);
        initRequiredIndicator(ResourceIds.K3);
        initImportanceIcon(ResourceIds.J3);

        setReadOnly(isEffectivelyReadOnly());
    }

    private void addRatingChangeListener() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The listener also fires for changes made from code, so it sets valueSelected as
                // well. reset and setRatingValue(null) clear the flag only after calling
                // setRating.
                field.clearFocus();
                valueSelected = true;
                ((RatingField) field).getUpdater().update(false);
            }
        });

    }

    @Override
    public OperatorResult getOperatorResult() {
        if (valueSelected) {
            // EvalResultType 2 differs from the 0 used by the integer field. The float rating is
            // passed as a double, so 2.5 stars gives 2.5.
            double value = Float.valueOf(ratingBar.getRating());
            OperatorResult res = new OperatorResult();
            res.EvalResult = value;
            res.EvalResultType = 2;
            return res;
        }else
            return null;
    }

    public Float getValue() {
        if (valueSelected)
            return ratingBar.getRating();
        else return null;
    }

    @Override
    public void reset(){
        ratingBar.setRating(0);
        // Must follow setRating(0), because the change listener may already have set the flag back
        // to true.
        valueSelected = false;
    }

    @Override
    public FillState getFillState() {

        return valueSelected ?  FillState.Filled : FillState.Empty;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the bar loses focus, the updater runs with the field's hasChanged result.
        if (v == ratingBar && !hasFocus) {
            field.getUpdater().update(field.hasChanged());
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // A parcel that is not a Bundle is ignored, including the superclass state.
        if (parcelable instanceof Bundle)
        {
            Bundle bundle = (Bundle) parcelable;
            valueSelected = bundle.getBoolean("USER_HAS_SELECTED_VALUE", false);
            super.onRestoreInstanceState(bundle.getParcelable("superState"));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is wrapped together with the flag under fixed keys, and
        // onRestoreInstanceState unwraps it with the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("USER_HAS_SELECTED_VALUE", valueSelected);
        return bundle;
    }

    @Override
    public void validate() {
        ratingBar.requestFocus();

        Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.a);
        animation.setAnimationListener(new Animation.AnimationListener() {
            private int repeatCount = 5;

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (repeatCount-- > 0)
                    return;
                ratingBar.clearAnimation();
            }
        });
        ratingBar.startAnimation(animation);
    }

    public void setRatingValue(Float value) {
        // Null shows zero stars and clears valueSelected.
        if (value != null)
        {
            ratingBar.setRating(value);
            valueSelected = true;
        }else {
            ratingBar.setRating(0);
            // Clearing the flag after setRating keeps a null value shown as unset, even if the
            // listener fired.
            valueSelected = false;
        }
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        if (isReadOnly){
            ratingBar.setEnabled(false);

        }else {
            ratingBar.setEnabled(true);
            // Listeners are attached only in editable mode, so a read-only bar never triggers
            // updates.
            ratingBar.setOnFocusChangeListener(this);
            addRatingChangeListener();
        }

    }


}
