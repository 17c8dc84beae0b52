package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.DrawMode;
import com.c2s.formlib.model.items.FieldDesc;

/**
 * Drawing field fixed to signature mode. Data handling, views and parcelling all come from
 * DrawFieldItem.
 */
public class SignatureField extends DrawFieldItem {

    /**
     * This constructor does not assign drawMode.
     */
    public SignatureField (Parcel in) {
        super(in);
    }

    public SignatureField(FieldDesc fieldDesc, FormManager formManager, ContainerField settings, boolean disableView) {
        super(fieldDesc, formManager, settings, disableView);
        // This assignment runs after the DrawFieldItem constructor returns. Anything that
        // constructor does, including any view setup, happens before the mode is Signature.
        drawMode = DrawMode.Signature;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation. The marshaling mode depends on the writeTo() implementation method.
     * @return always 0.
     */
    @Override
    public int describeContents() {
        return 0;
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

    public static final Parcelable.Creator<SignatureField> CREATOR = new Parcelable.Creator<SignatureField>() {
        @Override
        public SignatureField createFromParcel(Parcel in) {
            return new SignatureField(in);
        }

        @Override
        public SignatureField[] newArray(int size) {
            return new SignatureField[size];
        }
    };
}
