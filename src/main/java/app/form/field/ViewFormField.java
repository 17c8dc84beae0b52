/*
 * A container field displayed as a collapsible group. attachView creates a CollapsibleGroupView
 * before the base class attaches it, and parcelling is delegated entirely to ContainerField.
 * Installing an event handler also redraws the group once the field has an attached view.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.CollapsibleGroupView;
import com.c2s.formlib.model.items.FieldDesc;
import melvonia.Dependency;

public class ViewFormField extends ContainerField {

    public ViewFormField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ViewFormField> CREATOR = new Parcelable.Creator<ViewFormField>() {
        @Override
        public ViewFormField createFromParcel(Parcel in) {
            return new ViewFormField(in);
        }

        @Override
        public ViewFormField[] newArray(int size) {
            return new ViewFormField[size];
        }
    };


    public ViewFormField(FieldDesc fieldDesc, FormManager formContext, ContainerField parent, boolean lazy) {
        super(fieldDesc, formContext, parent, lazy);
    }

    @Override
    public void attachView() {
        view = new CollapsibleGroupView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

	@Override
	public void setEventHandler(Dependency dependency) {
		super.setEventHandler(dependency);
		// Fields created lazily that have not attached a view yet skip the refresh.
		if (attached  &&  view != null) 
			view.refresh();		
	}
}
