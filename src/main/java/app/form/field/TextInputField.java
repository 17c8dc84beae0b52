/*
 * A container field whose view is a RepeatableRowView, created in attachView before the base
 * attach runs. The overrides of onCancel, onError and writeToParcel only delegate to the
 * superclass, so cancellation, errors and parcelling behave as in ContainerField. onSuccess first
 * tells the row view that a response arrived and only then runs the base success handling, so the
 * view is updated before anything the superclass does with the response.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.RepeatableRowView;
import com.c2s.formlib.model.items.FieldDesc;

public class TextInputField extends ContainerField {

    public static final Parcelable.Creator<TextInputField> CREATOR =
            new Parcelable.Creator<TextInputField>() {
                @Override
                public TextInputField createFromParcel(Parcel source) {
                    return new TextInputField(source);
                }

                @Override
                public TextInputField[] newArray(int size) {
                    return new TextInputField[size];
                }
            };

    /**
     * Construction a partir d'un parcelable.
     * @param src Parcelable.
     */
    public TextInputField(Parcel src) {
        super(src);
    }

    public TextInputField(FieldDesc fieldDesc, FormManager formManager, ContainerField container, boolean lazyView) {
        super(fieldDesc, formManager, container, lazyView);
    }

    @Override
    public void attachView() {
        view = new RepeatableRowView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onSuccess(String reponse) {
        // The cast expects attachView to have run; with a null view, onResponseReceived throws a
        // NullPointerException.
        RepeatableRowView rowView = (RepeatableRowView) view;
        rowView.onResponseReceived();

        super.onSuccess(reponse);
    }

    @Override
    public void onError(String reponse) {
        super.onError(reponse);
    }

    @Override
    public void writeToParcel(Parcel dest, int inFlag) {
        super.writeToParcel(dest, inFlag);
    }
}
