/*
 * A choice field with no behaviour of its own: both constructors pass straight to ChoiceField, so
 * parcelling, views and values all come from that superclass. The parcel constructor is private
 * and is reached only through CREATOR, which Android uses to rebuild instances from a Parcel.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.model.items.FieldDesc;

public class LocationField extends ChoiceField {

    public static final Parcelable.Creator<LocationField> CREATOR =
            new Parcelable.Creator<LocationField>() {
                @Override
                public LocationField createFromParcel(Parcel source) {
                    return new LocationField(source);
                }

                @Override
                public LocationField[] newArray(int size) {
                    return new LocationField[size];
                }
            };

    /**
     * Construction a partir d'un parcelable.
     *
     * @param src Parcelable.
     */
    private LocationField(Parcel src) {
        super(src);
    }

    public LocationField(FieldDesc fieldDesc2, FormManager formManager, ContainerField container, boolean lazyview) {
        super(fieldDesc2, formManager, container, lazyview);

    }
}
