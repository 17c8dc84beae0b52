/*
 * Form field view that shows a computed value, using a vertical or horizontal layout chosen by the
 * compute description. setComputedValue writes the string form of the result, or clears the text
 * when given null. On editable fields a watcher marks the field changed on every text change, and
 * getFillState reports Filled for any non-empty text.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.form.field.BaseField;
import app.form.field.ComputeField;
import app.form.field.FillState;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import com.c2s.formlib.model.items.ComputeDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

public class ComputedTextView extends BaseFieldView {

    private TextView valueView;

    public ComputedTextView(Context context, BaseField field) {
        super(context, field);

        ComputeDesc desc = (ComputeDesc) field.getDesc();
        boolean isVertical = desc.isVertical;

        LayoutInflater.from(context).inflate(isVertical ? LayoutRes.computedVerticalLayout : LayoutRes.computedHorizontalLayout, this);

        valueView = (TextView) findViewById(ResourceIds.valueView);

        // The watcher is attached only when the field is not effectively read-only, so computed
        // updates on read-only fields never mark the field changed.
        if (!isEffectivelyReadOnly()) {
            addChangeListener();
        }

        applyDefaultLayout();

        initLabel(ResourceIds.computedLabelView);
        initHelpIcon(ResourceIds.computedHelpIcon);
        initImportanceIcon(ResourceIds.computedImportanceIcon);

        makeBold(valueView);

        // This container is always horizontal; isVertical only decides which layout is inflated
        // inside it.
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void addChangeListener() {
        valueView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((ComputeField) field).getUpdater().markChanged(true);
            }
        });
    }

    @Override
    public FillState getFillState() {
        if (valueView.getText().toString().length() > 0)
            return FillState.Filled;
        else
            return FillState.Empty;
    }

    /**
     * Null clears the text; any other result is shown through its toString.
     */
    public void setComputedValue(OperatorResult value) {
        if (value == null)
            valueView.setText("");
        else if (value instanceof OperatorResult)  {
            valueView.setText(value.toString());
        }
    }
}
