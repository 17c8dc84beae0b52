/*
 * Form field that shows one attachment fixed by its description rather than entered by the user.
 * attachView builds a FixedAttachmentView and, when the description has a fixedAttachment, adds it
 * to the view and refreshes the view before the base attachView runs. getFieldData reports that
 * same attachment, read from the description and not from the view, only when it has a non-empty
 * distant URI. Parcel restoring and building both go straight to AttachmentField.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.FixedAttachmentView;
import com.c2s.formlib.data.AttachmentItemDataList;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.FixedAttachmentDesc;
import com.c2s.formlib.model.itemsdata.AttachmentItemListFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;

public class FixedAttachmentFieldUnit extends AttachmentField {

    public final static Parcelable.Creator<FixedAttachmentFieldUnit> CREATOR = new Parcelable.Creator<FixedAttachmentFieldUnit>() {

        @Override
        public FixedAttachmentFieldUnit createFromParcel(Parcel pc) {
            return new FixedAttachmentFieldUnit(pc);
        }

        @Override
        public FixedAttachmentFieldUnit[] newArray(int size) {
            return new FixedAttachmentFieldUnit[size];
        }
    };


    public FixedAttachmentFieldUnit(Parcel pc) {
        super(pc);
    }

    /**
     * deferredInit is passed to AttachmentField unchanged, so whether the view is attached at
     * build time is decided there.
     */
    public FixedAttachmentFieldUnit(FieldDesc fieldDesc, FormManager formManager, ContainerField fieldSettings, boolean deferredInit) {
        super(fieldDesc, formManager, fieldSettings, deferredInit);
    }

    @Override
    public void attachView() {
        // The view is created first because the cast below reads this.view.
        this.view = new FixedAttachmentView(this.formManager.getActivity(), this);
        FixedAttachmentDesc fieldDesc = (FixedAttachmentDesc) getFieldDesc();
        if (fieldDesc.fixedAttachment != null) {
            FixedAttachmentView viewPager = (FixedAttachmentView) this.view;
            addAttachment(viewPager.getContext(), fieldDesc.fixedAttachment);
            viewPager.refresh();
        }
        super.attachView();
    }

    @Override
    public FieldData getFieldData() {
        FixedAttachmentDesc fieldDesc = (FixedAttachmentDesc) getFieldDesc();
        AttachmentItemDataList attachments = null;
        // The attachment is exported only with a distant URI whose text is not empty. A null
        // attachment, a null URI or an empty URI text all give a null list, still wrapped in an
        // AttachmentItemListFieldData.
        if ((fieldDesc.fixedAttachment != null) && (fieldDesc.fixedAttachment.DistantUri != null) && (!TextUtils.isEmpty(fieldDesc.fixedAttachment.DistantUri.toString()))) {
            attachments = new AttachmentItemDataList();
            attachments.add(fieldDesc.fixedAttachment);
        }
        return new AttachmentItemListFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), attachments);
    }

}
