/*
 * A float rating form field shown through a RatingView, following the same view-first pattern as
 * the other fields. While a RatingView is attached, its value takes precedence over the
 * FloatFieldData stored in valueHolder. setValueFromReference converts, stores and pushes a value
 * without any range limit, and loadFieldData writes only to the view. getReferencedValue gives
 * text fields a formatted string and numeric or slider fields the raw Float. getDisplayValues
 * shows a single line with one decimal place, and parceling is inherited from BaseField.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.RatingView;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.SliderBarDesc;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FloatFieldData;

import melvonia.EventGate;
import app.reference.ReferenceType;
import util.FloatConverter;

import java.util.List;
import java.util.Locale;

public class RatingField extends BaseField implements View.OnFocusChangeListener {

    public RatingField (Parcel in) {
        super(in);
    }

    public RatingField(FieldDesc fieldDesc, FormManager formManager, ContainerField settings, boolean disableView) {
        super(fieldDesc, formManager, settings);
        this.updater = new EventGate(getFormContext(), this);
        if (!disableView)
            this.attachView();
    }

    @Override
    public FieldData toFieldData(Object value) {
        FloatFieldData ret = null;
        FieldDesc pd = getFieldDesc();
        if (pd != null) {
            // A String is parsed, and a parse failure still gives a FloatFieldData with a null
            // Value; a Float is wrapped as is, and any other input, including null, gives null.
            if (value instanceof String) {
                String txt = (String) value;
                Float f = FloatConverter.parseFloat(txt, null);
                return new FloatFieldData(pd.id, pd.label, pd.getFieldType(), f);
            } else if (value instanceof Float)
                ret = new FloatFieldData(pd.id, pd.label, pd.getFieldType(), (Float) value);
        }
        return ret;
    }

    @Override
    public void attachView() {
        view = new RatingView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public Object getCurrentValue() {
        RatingView v = (attached && view instanceof RatingView) ? (RatingView) view : null;
        if (v != null)
            return v.getValue();

        FloatFieldData itemData = (valueHolder.getData() instanceof FloatFieldData) ? (FloatFieldData) valueHolder.getData() : null;
        if (itemData != null)
            return itemData.Value;
        return null;
    }

    @Override
    public void setValueFromReference(Object refValue) {
        // The value is not limited to any range; when conversion yields null, toFieldData returns
        // null, so the stored data becomes null and the view is cleared.
        Float newValue = FloatConverter.toFloat(refValue);
        valueHolder.setData(toFieldData(newValue));
        RatingView v = null;
        if (attached && view instanceof RatingView)
            v = (RatingView) view;
        if (v != null)
            v.setRatingValue(newValue);
    }

    @Override
    public Object getReferencedValue(BaseField conditionField, ReferenceType referenceType, List<String> refPath) {
        // Without a condition field the type is Unknown, which matches no case, so the method
        // returns null.
        ItemType tp = (conditionField != null) ? conditionField.getFieldDesc().getFieldType() : ItemType.Unknown;
        Object theReference = getCurrentValue();
        Float value = (theReference instanceof Float) ? (Float) theReference : null;
        if (value != null) {
            switch (tp) {
                case Text:
                case Label:
                case Separator:
                case ReadOnlyValue:
                    return FloatConverter.formatFloat(value, "");
                case Numeric:
                case Slider:
                    return value;
            }
        }
        return null;
    }

    @Override
    public FieldData getFieldData() {
        // Casts without type checks, so the descriptor must be a SliderBarDesc; the view is used
        // whenever it is non-null, even if not attached, and stored data is returned only when no
        // view exists.
        SliderBarDesc pd = (SliderBarDesc) getFieldDesc();
        RatingView v = (RatingView) view;
        if (pd != null && v != null)
            return new FloatFieldData(pd.id, pd.label, pd.getFieldType(), v.getValue());
        return valueHolder.getData();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public String[] getDisplayValues() {
        if (!attached)
            return EMPTY_VALUES;
        Float f = ((RatingView) view).getValue();
        if (f == null)
            return EMPTY_VALUES;
        // Locale.US keeps "." as the decimal separator on every device locale, so 4.0f with label
        // "Note" displays as "Note : 4.0".
        String valueText = String.format(Locale.US, "%.1f", f);
        if (valueText.length() == 0)
            return EMPTY_VALUES;
        StringBuilder sb = new StringBuilder();
        if (fieldDesc.label != null && fieldDesc.label.length() > 0) {
            sb.append(fieldDesc.label).append(" : ");
        }
        sb.append(valueText);
        String[] ret = new String[1];
        ret[0] = sb.toString();
        return ret;
    }

    @Override
    public void loadFieldData(FieldData fieldData) {
        // Only the view is updated and valueHolder is left as it was; data that is not
        // FloatFieldData clears the rating to null.
        RatingView v = (attached && view instanceof RatingView) ? (RatingView) view : null;
        if (v != null) {
            if (fieldData instanceof FloatFieldData) {
                v.setRatingValue(((FloatFieldData) fieldData).Value);
            } else {
                v.setRatingValue(null);
            }
        }
    }

    /**
     * Rebuilds a field through the Parcel constructor, which restores only what BaseField wrote.
     */
    public static final Parcelable.Creator<RatingField> CREATOR = new Parcelable.Creator<RatingField>() {
        @Override
        public RatingField createFromParcel(Parcel in) {
            return new RatingField(in);
        }

        @Override
        public RatingField[] newArray(int size) {
            return new RatingField[size];
        }
    };
}
