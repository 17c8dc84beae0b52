/*
 * Displays one attachment as a thumbnail, a file name, a delete button and an info button, backed
 * by an AttachmentItem presenter that supplies the data and the listener. A tap on the delete
 * button reports the attachment id to the presenter's listener. A tap on the thumbnail opens the
 * file through the hosting context when that context is a MessageListener, and a tap on the info
 * button builds a dialog of metadata rows. Long presses on the item or its thumbnail are passed to
 * the parent view.
 */
package com.c2s.formlib.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import app.core.BaseApplication;
import app.callback2.MessageListener;
import app.form.field.AttachmentItem;
import app.filepicker.FilePickUtils;
import app.resources3.AnimRes;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.model.items.MetadataDesc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Represents the UI for the Attachment field item
 */
public class AttachmentItemView extends LinearLayout
        implements View.OnClickListener, View.OnLongClickListener {

    private AttachmentItem presenter;
    private TextView fileNameView;
    private ImageView thumbnailView;
    private ImageView deleteButton;
    private ImageView infoButton;
    /**
     * Maps each shown metadata entry to the input widget built for it in the dialog.
     */
    private HashMap<MetadataDesc, View> attachmentViews = new HashMap<>();

    public AttachmentItemView(Context context, AttachmentItem presenter) {
        super(context);
        this.presenter = presenter;

        // Inflate the view and bind all the components (TextView and ImageView)
        LayoutInflater.from(context).inflate(LayoutRes.attachmentItem, this);
        thumbnailView = (ImageView) findViewById(ResourceIds.attachmentThumbnail);
        thumbnailView.setOnClickListener(this);
        thumbnailView.setOnLongClickListener(this);

        fileNameView = (TextView) findViewById(ResourceIds.attachmentFileName);
        deleteButton = (ImageView) findViewById(ResourceIds.attachmentDelete);
        deleteButton.setOnClickListener(this);
        // Hidden until showLoading runs.
        deleteButton.setVisibility(GONE);
        infoButton = (ImageView) findViewById(ResourceIds.attachmentInfo);
        infoButton.setOnClickListener(this);
        // The item itself also forwards long presses to its parent, as the thumbnail does.
        setOnLongClickListener(this);
    }

    /**
     * Builds one horizontal row, with the label at 25% width and the input widget at 75% width,
     * and adds it to parent followed by a separator. backgroundColor tints the row translucent
     * blue for striping.
     */
    private void addMetadataRow(MetadataDesc metadata, ViewGroup parent, boolean backgroundColor) {
        // Entries with this id are never shown.
        if (metadata.getId().equals("DocTtlInDay")) { return; }

        final LinearLayout row = new LinearLayout(getContext());
        if (backgroundColor) { row.setBackgroundColor(Color.argb(50, 0, 100, 255)); }
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100));

        final TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        textParams.weight = 0.25f;
        textParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        textView.setLayoutParams(textParams);
        textView.setTextSize(30f);
        String label = metadata.getId();
        // The label falls back to the metadata id when no label text is set.
        if (!TextUtils.isEmpty(metadata.getLabel())) { label= metadata.getLabel(); }
        textView.setText(label);
        row.addView(textView);

        View widget = null;
        switch (metadata.getType()) {
            case text:
                final EditText editText = new EditText(getContext());
                // A text value must be a String or null for this cast.
                editText.setText((String)metadata.getObjectValue());
                widget = editText;
                break;
            case date:
                final DatePicker datePicker = new DatePicker(getContext());
                datePicker.setCalendarViewShown(false);
                final Calendar c = Calendar.getInstance();
                Date date = (Date)metadata.getObjectValue();
                // A missing date falls back to the epoch instant, shown in the device's time zone.
                if (date==null) { date = new Date(0); }
                c.setTime(date);
                datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null );
                widget = datePicker;
                break;
            case number:
                final NumberPicker numberPicker = new NumberPicker(getContext());
                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(Integer.MAX_VALUE);
                // The object value must be an Integer, because it is cast here. A null value
                // leaves the picker at its minimum.
                Integer value = (Integer)metadata.getObjectValue();
                if (value != null) { numberPicker.setValue(value); }
                widget = numberPicker;
                break;
        }

        // Types without a case here produce no widget, so the whole row, label included, is
        // dropped.
        if (widget == null) { return; }

        widget.setMinimumWidth(220);
        // Read-only metadata is shown but disabled.
        widget.setEnabled(!metadata.isReadOnly());
        LinearLayout.LayoutParams widgetParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        widgetParams.weight = 0.75f;
        widgetParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        widgetParams.setMargins(50,0,0,0);
        widget.setLayoutParams(widgetParams);
        row.addView(widget);

        parent.addView(row);

        final ImageView separator = new ImageView(getContext());
        separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        separator.setBackground(ResourcesCompat.getDrawable(this.getContext().getResources(), DrawableRes.metadataSeparator, null));
        parent.addView(separator);

        attachmentViews.put(metadata, widget);
    }

    private void showMetadataDialog() {
        // A null list shows a short toast instead of a dialog. An empty list still opens a dialog
        // with no rows.
        List<MetadataDesc> metas = presenter.getData().Metas;
        if (metas==null) {
            int key = StringRes.noMetadata;
            Toast.makeText(getContext(), getContext().getResources().getString(key), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this.getContext());

        //set content
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View layout = inflater.inflate(LayoutRes.metadataDialog, null);
        dialog.setTitle(getContext().getString(StringRes.metadataTitle));
        dialog.setContentView(layout);

        //add metadatas
        final ViewGroup metaLayout = (ViewGroup) layout.findViewById(ResourceIds.metadataContainer);

        // The counter i is shared by both groups, so striping continues across them. It also
        // advances for rows that addMetadataRow drops. Example: three ordinary entries use i 0, 1
        // and 2, which tints the second, and the first technical entry gets 3 and is tinted.
        int i = 0;
        List<MetadataDesc> technicalMetas = new ArrayList<>();
        for (MetadataDesc metadata : metas) {
            // Entries whose id is in TECHNICAL_METAS go into a collapsible section placed after
            // the ordinary rows.
            if (MetadataDesc.TECHNICAL_METAS.contains(metadata.getId())) {
                technicalMetas.add(metadata);
            } else {
                addMetadataRow(metadata, metaLayout, i++%2 == 1);
            }
        }

        //add technical metadatas
        if (technicalMetas.size() > 0) {
            final LinearLayout technicalLayout = new LinearLayout(getContext());
            technicalLayout.setOrientation(VERTICAL);
            final ToggleButton toggleButton = new ToggleButton(getContext());
            toggleButton.setBackgroundResource(DrawableRes.toggleBackground);
            toggleButton.setTextOn("Cacher les méta données techniques");
            toggleButton.setTextOff("Afficher les méta données techniques");
            toggleButton.setPadding(25,0,25,0);
            toggleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, DrawableRes.expandArrow,0);
            // Checking the toggle expands the technical rows and swaps in the collapse arrow;
            // unchecking hides them again.
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    technicalLayout.setVisibility(isChecked ? VISIBLE : GONE);
                    toggleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, isChecked ? DrawableRes.collapseArrow : DrawableRes.expandArrow,0);
                }
            });
            metaLayout.addView(toggleButton);
            metaLayout.addView(technicalLayout);
            for (MetadataDesc metadata : technicalMetas) {
                addMetadataRow(metadata, technicalLayout, i++%2 == 1);
            }
            // setChecked(false) does not fire the listener while the toggle is already unchecked,
            // so the section is also hidden directly.
            toggleButton.setChecked(false);
            technicalLayout.setVisibility(GONE);
        }

        // After the dialog is shown, its window is widened to full width and sized to its content
        // height.
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void hideLoading() {
        // Ends the loading state by hiding the delete button again and stopping the thumbnail
        // shake.
        deleteButton.setVisibility(GONE);
        thumbnailView.clearAnimation();
    }

    /**
     * Shows the deleteButton and animates the thumbnailView while loading
     */
    public void showLoading() {
        deleteButton.setVisibility(VISIBLE);

        Animation shake = AnimationUtils.loadAnimation(getContext(), AnimRes.shake);
        thumbnailView.startAnimation(shake);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.attachmentDelete) {
            // The delete tap passes the attachment id to onFileNameChanged, and only does so when
            // the presenter has a listener.
            if (presenter.getListener() != null) {
                presenter.getListener().onFileNameChanged(presenter.getData().Id);
            }
        } else if (v.getId() == ResourceIds.attachmentInfo) {
            showMetadataDialog();
        } else if (v.getId() == ResourceIds.attachmentThumbnail) {
            AttachmentItemData data = presenter.getData();

            MessageListener.Payload payload = new MessageListener.Payload();
            payload.setMessage(data.Id);
            payload.setTitle(data.FileName);

            MessageListener listener = null;
            // The thumbnail opens the file only when the hosting context is a MessageListener;
            // otherwise the tap does nothing.
            if (getContext() instanceof MessageListener) {
                listener = (MessageListener) getContext();
            }

            if (listener != null) {
                // The local URI is used only while FilePickUtils can still resolve file info for
                // it. Otherwise the distant URI goes into a payload carrying the id as message and
                // the file name as title. With neither URI, nothing is sent.
                if (data.LocalUri != null && FilePickUtils.getFileInfo(BaseApplication.getInstance(), data.LocalUri) != null) {
                    listener.onMessage(data.Id, data.LocalUri.toString());
                } else if (data.DistantUri != null) {
                    payload.setSource(data.DistantUri.toString());
                    listener.onPayload(payload);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Forwards the long press to the parent view. A detached view returns false, which reports
        // the event as not consumed.
        View parent = (View) getParent();
        if (parent != null) {
            return parent.performLongClick();
        }
        return false;
    }

    public void setFileNameText(String fileName) {
        fileNameView.setText(fileName);
    }

    public void setThumbnailPic(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    public void setThumbnailPic(Drawable drawable) {
        thumbnailView.setImageDrawable(drawable);
    }
}
