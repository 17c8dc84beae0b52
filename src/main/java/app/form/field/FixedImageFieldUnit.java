/*
 * Form field that displays one image taken from its description. The constructor attaches a
 * FixedImageView at once unless deferredInit is set. attachView then calls applyFixedImage, which
 * keeps the description's fixedImage in the attachment field and loads it into the view, using the
 * local file before the encoded thumbnail. getFieldData exports the description's image only when
 * it has a non-empty distant URI, and getDisplayValues returns no values.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.FixedImageView;
import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.data.AttachmentItemDataList;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.FixedImageDesc;
import com.c2s.formlib.model.itemsdata.AttachmentItemListFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;

import bitmap.BitmapLoader;
import thumbnail.ThumbnailCodec;

public class FixedImageFieldUnit extends BaseField {

    public final static Parcelable.Creator<FixedImageFieldUnit> CREATOR = new Parcelable.Creator<FixedImageFieldUnit>() {

        @Override
        public FixedImageFieldUnit createFromParcel(Parcel pc) {
            return new FixedImageFieldUnit(pc);
        }

        @Override
        public FixedImageFieldUnit[] newArray(int size) {
            return new FixedImageFieldUnit[size];
        }
    };

    /**
     * Null after both construction and parcel restoring; applyFixedImage fills it from the
     * description the first time it runs, and this class adds nothing of it to the parcel.
     */
    private AttachmentItemData attachment;

    public FixedImageFieldUnit(Parcel pc) {
        super(pc);
    }

    public FixedImageFieldUnit(FieldDesc fieldDesc, FormManager formManager, ContainerField fieldSettings, boolean deferredInit) {
        super(fieldDesc, formManager, fieldSettings);
        // With deferredInit true the view stays unbuilt until attachView is called later.
        if (!deferredInit) {
            attachView();
        }
    }

    private void applyFixedImage() {
        FixedImageDesc fieldDesc = (FixedImageDesc) getFieldDesc();
        FixedImageView viewPager = (FixedImageView) this.view;
        if (fieldDesc != null) {
            // Only the first call copies from the description; later calls reuse the stored
            // attachment.
            if (this.attachment == null) {
                this.attachment = fieldDesc.fixedImage;
            }

            if (this.attachment != null) {
                // When both are set the local URI wins; with neither, the view gets no image.
                if (this.attachment.LocalUri != null)
                    viewPager.setImage(BitmapLoader.loadBitmap(this.formManager.getActivity(), this.attachment.LocalUri));
                else if (this.attachment.Thumbnail != null)
                    viewPager.setScaledImage(ThumbnailCodec.decode(this.attachment.Thumbnail));
            }
        }

    }

    @Override
    public void attachView() {
        this.view = new FixedImageView(this.formManager.getActivity(), this);
        applyFixedImage();
        super.attachView();
    }

    @Override
    public FieldData getFieldData() {
        FixedImageDesc fieldDesc = (FixedImageDesc) getFieldDesc();
        AttachmentItemDataList attachments = null;
        // A null image, a null distant URI or an empty URI text give a null attachment list.
        if ((fieldDesc.fixedImage != null) && (fieldDesc.fixedImage.DistantUri != null) && (!TextUtils.isEmpty(fieldDesc.fixedImage.DistantUri.toString()))) {
            attachments = new AttachmentItemDataList();
            attachments.add(fieldDesc.fixedImage);
        }
        return new AttachmentItemListFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), attachments);
    }

    @Override
    public String[] getDisplayValues() {
        // Currently not implemented
        return EMPTY_VALUES;
    }


}
