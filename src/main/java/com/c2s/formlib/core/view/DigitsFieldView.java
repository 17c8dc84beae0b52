/*
 * Edits a signed whole number for an IntegerFieldItem. The constructor inflates a vertical or
 * horizontal layout, wires the shared label, help, required and importance widgets, and then
 * applies read-only state. Only the editable branch of setReadOnly attaches the text watcher, and
 * the watcher pushes each edit to the field's updater. getOperatorResult, getFillState and reset
 * read or clear the same EditText, and validate draws the user's eye to it with a shake animation.
 */
package com.c2s.formlib.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import app.form.field.BaseField;
import app.form.field.FillState;
import app.form.field.IntegerFieldItem;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.DigitsDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

public class DigitsFieldView extends BaseFieldView  {

    private EditText editText;

    @SuppressLint("ClickableViewAccessibility")
    public DigitsFieldView(Context context, BaseField item) {
        super(context, item);
        DigitsDesc desc = (DigitsDesc) item.getDescriptor();
        // The descriptor's isVertical flag picks between the two layouts. Both must contain the
        // ids looked up below, or findViewById returns null.
        LayoutInflater.from(context).inflate(desc.isVertical  ? LayoutRes.D :  LayoutRes.E, this);
        editText = (EditText) findViewById(ResourceIds.h1);
        applyDefaultLayout();
        initLabel(ResourceIds.d1);
        initHelpIcon(ResourceIds.e1);
        initRequiredIndicator(ResourceIds.g1);
        initImportanceIcon(ResourceIds.f1);
        makeBold(editText);

        editText.setLines(1);
        // The number class with the signed flag allows digits and a leading minus sign but no
        // decimal point, which matches the Integer.parseInt call in getOperatorResult.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setSingleLine(true);
        // Must run after editText is bound, because the editable branch adds the TextWatcher to
        // it.
        setReadOnly(isEffectivelyReadOnly());

    }

    /**
     * After every text change the field's updater runs with true, so dependent computations see
     * each keystroke.
     */
    private void addTextWatcher(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((IntegerFieldItem) field).getUpdater().update(true);
            }
        });
    }

    /**
     * Empty text gives null. Text that does not parse also gives null, such as "-" alone or
     * "99999999999", which is outside int range. For "42" the result has EvalResult 42 and
     * EvalResultType 0.
     */
    @Override
    public OperatorResult getOperatorResult() {
        String str = editText.getText().toString();
        if (TextUtils.isEmpty(str))
            return null;
        OperatorResult res = null;
        try {
            res = new OperatorResult();
            res.EvalResult = Integer.parseInt(str);
            res.EvalResultType = 0;
        } catch (Exception e) {
            return null;
        }
        return res;
    }

    public String getText()
    {
        return editText.getText().toString();
    }

    @Override
    public void reset(){
        editText.setText("");
    }

    @Override
    public FillState getFillState() {
        // Any character counts as filled, even one that would not parse as a number.
        if (editText.getText().length() > 0)
            return FillState.Filled;
        else
            return FillState.Empty;
    }


    /**
     * Moves focus to the input and plays the shake animation to point out this field.
     */
    @Override
    public void validate() {
        editText.requestFocus();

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
                // Post-decrement lets the first five repeat callbacks pass (5 down to 1). On the
                // sixth the counter reads 0, so the animation is cleared.
                if (repeatCount-- > 0)
                    return;
                editText.clearAnimation();
            }
        });
        editText.startAnimation(animation);
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        if (isReadOnly){
            editText.setEnabled(false);
        }else {
            editText.setEnabled(true);
            addTextWatcher();
        }

    }

    public void setText(String text) {
        editText.setText(text);
    }
}
