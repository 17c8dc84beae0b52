/*
 * Keeps a field's current FieldData and the value it replaced, and parcels both. pushValue shifts
 * current into previous, so hasChanged compares the last two pushed values. setCurrent and its
 * aliases set, setValue and setData overwrite current without touching previous. clear and reset
 * drop only current, leaving previous in place.
 */
package app.form.field;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.itemsdata.FieldData;

public final class FieldValueHolder implements Parcelable {

    private FieldData previous;
    private FieldData current;

    public FieldValueHolder() {

    }

    /**
     * Reads current first and then previous, the order writeToParcel writes them. On API 33 and
     * above the typed readParcelable overload is used.
     */
    public FieldValueHolder(Parcel in) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            current = in.readParcelable(FieldData.class.getClassLoader(), FieldData.class);
            previous = in.readParcelable(FieldData.class.getClassLoader(), FieldData.class);
        } else {
            current = in.readParcelable(FieldData.class.getClassLoader());
            previous = in.readParcelable(FieldData.class.getClassLoader());
        }
    }

    public FieldData getCurrent() {
        return current;
    }

    public FieldData get() {
        return current;
    }

    public FieldData getValue() {
        return current;
    }

    public FieldData getData() {
        return current;
    }

    public void set(FieldData current) {
        setCurrent(current);
    }

    public void setValue(FieldData current) {
        setCurrent(current);
    }

    public void setData(FieldData current) {
        setCurrent(current);
    }

    public void reset() {
        clear();
    }

    public FieldData getPrevious() {
        return previous;
    }

    /**
     * Both null means unchanged. A null current with a non-null previous counts as changed.
     * Otherwise FieldData.equals decides, so pushing an equal value twice makes this false.
     */
    public boolean hasChanged() {
        if (current == null && previous == null)
            return false;
        if (current == null)
            return true;
        return !current.equals(previous);
    }

    /**
     * The only method that updates previous. The value it replaces becomes the comparison base for
     * hasChanged.
     */
    public void pushValue(FieldData value) {
        previous = current;
        current = value;
    }

    public boolean isFilled() {
        if (current == null)
            return false;
        return current.isFilled();
    }

    /**
     * Because previous survives, after clear isEmpty can still be false and hasChanged returns
     * true whenever a previous value exists.
     */
    public void clear() {
        current = null;
    }

    public boolean isEmpty() {
        return current == null && previous == null;
    }

    public static final Creator<FieldValueHolder> CREATOR = new Creator<FieldValueHolder>() {
        @Override
        public FieldValueHolder createFromParcel(Parcel in) {
            return new FieldValueHolder(in);
        }

        @Override
        public FieldValueHolder[] newArray(int size) {
            return new FieldValueHolder[size];
        }
    };

    public void setCurrent(FieldData current) {
        this.current = current;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: current, then previous.
        dest.writeParcelable(current, flags);
        dest.writeParcelable(previous, flags);
    }
}
