/*
 * Shows a fixed image that comes from the field descriptor, and opens it when the image is tapped.
 * The constructor takes a MessageListener from the context when the context implements it,
 * inflates the layout and wires the shared widgets. setImage and setScaledImage fill the
 * ImageView. onClick sends the image to the listener, using a local copy if one resolves and the
 * remote URI otherwise. If the image or its remote URI is missing, it reports an error through
 * ErrorNotifier.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.callback2.MessageListener;
import app.core.BaseApplication;
import notify.ErrorNotifier;
import app.filepicker.FilePickUtils;
import app.form.field.BaseField;
import app.form.field.FixedImageFieldUnit;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.model.items.FixedImageDesc;

public class FixedImageView extends BaseFieldView implements View.OnClickListener {
    private ImageView imageView;
    private ProgressBar progressBar;
    private MessageListener listener;

    public FixedImageView(Context context, BaseField item) {
        super(context, item);

        // With a context that is not a MessageListener, taps on a remote image do nothing (see
        // onClick).
        if (context instanceof MessageListener) {
            this.listener = (MessageListener) context;
        }
        LayoutInflater.from(context).inflate(LayoutRes.J, this);
        imageView = (ImageView) findViewById(ResourceIds.t1);
        progressBar = (ProgressBar) findViewById(ResourceIds.r1);
        imageView.setOnClickListener(this);

        applyDefaultLayout();

        initLabel(ResourceIds.o1);
        initHelpIcon(ResourceIds.p1);
        initRequiredIndicator(ResourceIds.s1);
        initImportanceIcon(ResourceIds.q1);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setScaledImage(Bitmap bitmap) {
        // Only an image whose longer side is over 130 px gets a 256 dp square view. For example,
        // 200x100 is enlarged, which is 512 px at density 2. A 120x90 image keeps its current
        // layout size.
        if (bitmap != null && Math.max(bitmap.getHeight(), bitmap.getWidth()) > 130) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int dimensionInPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, getResources().getDisplayMetrics()));
            params.width = dimensionInPx;
            params.height = dimensionInPx;

            imageView.setLayoutParams(params);
        }
        imageView.setImageBitmap(bitmap);


    }


    @Override
    public void onClick(View v) {
        // A remote URI is required even when a local copy exists. An image with only a LocalUri
        // falls through to the error branch.
        if (v.getId() == ResourceIds.t1) {
            AttachmentItemData fixedImage = ((FixedImageDesc) ((FixedImageFieldUnit) field).getDescriptor()).fixedImage;

            Context contextToDisplayError = null;
            String classNameToDisplyError = null;
            String errorMsg = null;
            if (fixedImage != null) {


                if (fixedImage.DistantUri != null) {
                    if (listener == null) {
                        return;
                    }
                    MessageListener.Payload payload = new MessageListener.Payload();
                    payload.setMessage(fixedImage.Id); // The file id
                    payload.setTitle(fixedImage.FileName);

                    // The local copy is used only if its URI still resolves to file info. In that
                    // case the listener gets the id and the local URI instead of a payload.
                    if (fixedImage.LocalUri != null && FilePickUtils.getFileInfo(BaseApplication.getInstance(), fixedImage.LocalUri) != null) {
                        listener.onMessage(fixedImage.Id, fixedImage.LocalUri.toString());
                        return;
                    }
                    // The payload carries the id as message, the file name as title and the remote
                    // URI as source.
                    payload.setSource(fixedImage.DistantUri.toString());
                    listener.onPayload(payload);

                    return;
                } else {
                    // Two different messages cover two cases: an image with no remote URI, and no
                    // image descriptor at all.
                    contextToDisplayError = getContext();
                    classNameToDisplyError = this.className;
                    errorMsg = getContext().getString(StringRes.F);
                }
            } else {
                contextToDisplayError = getContext();
                classNameToDisplyError = this.className;
                errorMsg = getContext().getString(StringRes.G);
            }

            ErrorNotifier.show(contextToDisplayError, classNameToDisplyError, errorMsg);
        }
    }


}
