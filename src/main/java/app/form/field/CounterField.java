/*
 * An integer form field shown through a CounterView that clamps values taken in from references,
 * filters and loaded data to the min and max of its CounterDesc. While a CounterView is attached
 * it holds the live value, and getCurrentValue and getFieldData read it first. When no view is
 * attached they fall back to the IntFieldData kept in valueHolder. setValueFromReference stores a
 * clamped value and pushes it to any attached view, whereas loadFieldData writes only to the view.
 * getReferencedValue reshapes the current integer to suit the type of the field that asks for it,
 * and parceling is left entirely to BaseField.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.CounterView;
import com.c2s.formlib.model.items.CounterDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.IntFieldData;

import melvonia.EventGate;
import app.reference.ReferenceType;
import util.IntegerConverter;
import util.NumberConverter;

import java.util.List;

public class CounterField extends BaseField implements View.OnFocusChangeListener {

    public CounterField (Parcel in) {
        super(in);
    }

    public CounterField(FieldDesc fieldDesc, FormManager formManager, ContainerField settings, boolean disableView) {
        super(fieldDesc, formManager, settings);
        this.updater = new EventGate(getFormContext(), this);
        if (!disableView)
            this.attachView();
    }

    /**
     * Limits value to the inclusive range desc.min to desc.max; for example, with min 0 and max
     * 10, an input of 15 gives 10 and -3 gives 0. A null value, or a null descriptor, is returned
     * unchanged, so null passes straight through.
     */
    private Integer clampToRange(Integer value) {
        Integer result = value;
        CounterDesc desc = (CounterDesc) fieldDesc;
        if (desc != null && value != null) {
            if (value < desc.min)
                result = desc.min;
            else if (value > desc.max)
                result = desc.max;
        }
        return result;
    }

    @Override
    public FieldData toFieldData(Object value) {
        IntFieldData ret = null;
        FieldDesc pd = getFieldDesc();
        if (pd != null) {
            // An unconvertible value becomes a null Value inside a real IntFieldData, so the
            // result is null only when there is no field descriptor.
            Integer intValue = IntegerConverter.toInteger(value, null);
            ret = new IntFieldData(pd.id, pd.label, pd.getFieldType(), intValue);
        }
        return ret;
    }

    @Override
    public boolean acceptAction(FilterResult holder) {
        // Only an Integer input is accepted; any other type, such as a String or Long, leaves the
        // holder untouched and returns false.
        Object res = holder.input;
        if (res instanceof Integer) {
            // Because res is a non-null Integer here, the clamp never yields null, so every
            // Integer is accepted in its clamped form: 42 with max 10 is stored as 10.
            Integer testValue = clampToRange((Integer) res);
            if (testValue != null) {
                holder.result = testValue;
                holder.applied = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachView() {
        // The view is assigned before super.attachView() runs so that the base class sees this
        // CounterView.
        view = new CounterView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public Object getCurrentValue() {
        // The attached view's value takes precedence, and the stored IntFieldData is consulted
        // only when no CounterView is attached.
        CounterView v = (attached && view instanceof CounterView) ? (CounterView) view : null;
        if (v != null)
            return v.getValue();
        IntFieldData itemData = (valueHolder.getData() instanceof IntFieldData) ? (IntFieldData) valueHolder.getData() : null;
        if (itemData != null)
            return itemData.Value;
        return null;
    }

    @Override
    public void setValueFromReference(Object refValue) {
        // A value that cannot be converted yields null, which the clamp passes through; for
        // example, an Integer 12 with max 10 is stored and shown as 10.
        Integer newValue = clampToRange(IntegerConverter.toInteger(refValue, null));
        valueHolder.setData(toFieldData(newValue));
        CounterView v = null;
        if (attached && view instanceof CounterView)
            v = (CounterView) view;
        if (v != null)
            v.setValue(newValue);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation. The marshaling mode depends on the writeTo() implementation method.
     * @return always 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getReferencedValue(BaseField conditionField, ReferenceType referenceType, List<String> refPath) {
        // Without a condition field the type is Unknown, which matches no case, so the method
        // returns null.
        ItemType tp = (conditionField != null) ? conditionField.getFieldDesc().getFieldType() : ItemType.Unknown;
        Object theReference = getCurrentValue();
        Integer value = (theReference instanceof Integer) ? (Integer) theReference : null;
        if (value != null) {
            switch (tp) {
                case Text:
                case Label:
                case Separator:
                case ReadOnlyValue:
                    return IntegerConverter.integerToString(value, "");
                case Numeric:
                    Double d = NumberConverter.toDouble(value);
                    return d;
                case Slider:
                    d = NumberConverter.toDouble(value);
                    if (d != null) {
                        // For a slider the count is forced into 0 to 5, so 7 becomes 5.0 and -2
                        // becomes 0.0.
                        if (d > 5.)
                            d = new Double(5.);
                        else if (d < 0.)
                            d = new Double(0.);
                        return d;
                    }
                    return null;
                case Digits:
                case Counter:
                    return value;
                case CheckBox:
                    // For a checkbox any positive count maps to 1, and zero or a negative count
                    // maps to 0.
                    int n = (value > 0) ? 1 : 0;
                    return n;
            }
        }
        return null;
    }

    @Override
    public FieldData getFieldData() {
        FieldDesc pd = getFieldDesc();
        if (pd != null) {
            // The same view-first rule as getCurrentValue applies: a fresh IntFieldData is built
            // from the view, otherwise the stored data, which may be null, is returned.
            CounterView v = (attached && view instanceof CounterView) ? (CounterView) view : null;
            if (v != null)
                return new IntFieldData(pd.id, pd.label, pd.getFieldType(), v.getValue());
        }
        return valueHolder.getData();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public String[] getDisplayValues() {
        if (!attached)
            return EMPTY_VALUES;
        // The view is cast without a type check, so an attached view is assumed to be a
        // CounterView; a null value becomes empty text and therefore EMPTY_VALUES.
        String valueText = IntegerConverter.integerToString(((CounterView) view).getValue(), "");
        if (valueText.length() == 0)
            return EMPTY_VALUES;
        // The label is prefixed only when non-empty; for example, label "Qty" with value 3 gives
        // "Qty : 3".
        StringBuilder sb = new StringBuilder();
        if (fieldDesc.label != null && fieldDesc.label.length() > 0) {
            sb.append(fieldDesc.label).append(" : ");
        }
        sb.append(valueText);
        String[] ret = new String[1];
        ret[0] = sb.toString();
        return ret;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void loadFieldData(FieldData fieldData) {
        // Only the view is updated and valueHolder is left as it was, so without an attached
        // CounterView this call has no effect; data that is not IntFieldData clears the view to
        // null.
        CounterView v = (attached && view instanceof CounterView) ? (CounterView) view : null;
        if (v != null) {
            if (fieldData instanceof IntFieldData)
                v.setValue(clampToRange(((IntFieldData)fieldData).Value));
            else
                v.setValue(clampToRange(null));
        }
    }

    /**
     * Rebuilds a field through the Parcel constructor, which restores only what BaseField wrote.
     */
    public static final Parcelable.Creator<CounterField> CREATOR = new Parcelable.Creator<CounterField>() {
        @Override
        public CounterField createFromParcel(Parcel in) {
            return new CounterField(in);
        }

        @Override
        public CounterField[] newArray(int size) {
            return new CounterField[size];
        }
    };
}
