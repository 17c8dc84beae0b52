/*
 * An attachment field that shows an AddAttachmentView and opens a chooser accepting any file type.
 * Results coming back from the chooser are passed to addSelectedUris.
 */
package app.form.field;

import android.content.Intent;
import android.os.Parcel;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.AddAttachmentView;
import com.c2s.formlib.model.items.FieldDesc;
import melvonia.Dependency;

public class FilePickerItem extends AttachmentField {

    //region CONSTRUCTEURS
    public FilePickerItem(FieldDesc item, FormManager formMgr, ContainerField parent, boolean isTemplate) {
        super(item, formMgr, parent, isTemplate);
    }

    private FilePickerItem(Parcel in) {
        super(in);
    }

    public static final Creator<FilePickerItem> CREATOR = new Creator<FilePickerItem>() {
        @Override
        public FilePickerItem createFromParcel(Parcel in) {
            return new FilePickerItem(in);
        }

        @Override
        public FilePickerItem[] newArray(int size) {
            return new FilePickerItem[size];
        }
    };
    //endregion

    //region FORMFIELDITEM
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void attachView() {
        // The view is created first, and then the base class finishes the attach step.
        view = new AddAttachmentView(formManager.getActivity(), this);
        super.attachView();
    }


    @Override
    public void onActivityResult(Intent data, int requestCode, int resultCode) {
        super.onActivityResult(data, requestCode, resultCode);

        // The base class still sees every result, but when no Intent comes back there is nothing
        // to add.
        if (data == null) { return; }

        addSelectedUris(data);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
    //endregion

    //region ATTACHMENTFIELD
    public void openFilePicker() {
        openChooser("*/*");
    }

    @Override
    public void setEventHandler(Dependency handler) {
        // Handlers are ignored until a view is attached. Once one is set, the view is refreshed so
        // it reflects the handler.
        if (attached == false) { return; }

        super.setEventHandler(handler);

        if (view != null) { view.refresh(); }
    }
    //endregion
}
