/*
 * Holds a form field's list of file attachments, keeps it in step with an ImageFlowFieldView when
 * one exists, and converts it to and from AttachmentItemListFieldData. Files picked by the user
 * come in through addSelectedUris, which checks each one against a size limit, the form-wide and
 * field-wide limits and the names already attached, then passes it to addAttachmentFromUri. Stored
 * values come back through loadData or loadFieldData, which clear the list and the view and
 * rebuild both through addAttachment. Each item reports to onFileNameChanged, which removes it,
 * deletes its local file and notifies the updater.
 */
package app.form.field;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.ImageFlowFieldView;
import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.data.AttachmentItemDataList;
import com.c2s.formlib.model.items.AttachmentDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.itemsdata.AttachmentItemListFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.services.IHostFormService;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.filepicker.FileInfo;
import app.filepicker.FilePickUtils;
import app.resources3.StringRes;
import melvonia.EventGate;
import util.StringHelper;
import json.JsonMapperProvider;
import bitmap.BitmapLoader;
import debug.DebugFlags;
import notify.ErrorNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sets itself as the listener of each AttachmentItem it creates, so item events come back to
 * onFileNameChanged.
 */
public abstract class AttachmentField extends BaseField implements AttachmentItem.OnFileNameListener {
    /**
     * Only the add, load and remove methods here update both this list and the view, so changing
     * it directly leaves the view out of step.
     */
    protected List<AttachmentItem> attachments;

    /**
     * Bytes per megabyte (1024 × 1024), used to turn FileInfo.size into whole megabytes for the
     * size limit.
     */
    private static int ONE_MEGABYTE = 1048576;

    /**
     * Set only when the constructor receives an AttachmentDesc; otherwise it stays null.
     */
    private AttachmentDesc attachmentDesc;

    public AttachmentField(FieldDesc fieldDesc, FormManager formManager, ContainerField fieldSettings, boolean readOnly) {
        super(fieldDesc, formManager, fieldSettings);
        if (fieldDesc instanceof AttachmentDesc) {
            attachmentDesc = (AttachmentDesc) fieldDesc;
        }
        attachments = new ArrayList<>();
        // Created before attachView so it is in place for onFileNameChanged, which reports each
        // removal through it.
        updater = new EventGate(getFormContext(), this);
        // Read-only fields get no view; with view null, the add and load methods skip all view
        // updates and only fill the list.
        if (!readOnly) {
            attachView();
        }

    }

    /**
     * Rebuilds a field from a Parcel written by writeToParcel: base state first, then the
     * attachment list, in the same order it was written.
     */
    public AttachmentField(Parcel in) {
        super(in);
        attachments = new ArrayList<>();
        attachments = new ArrayList<>();
        // The AttachmentItem class loader lets readList recreate the items.
        in.readList(attachments, AttachmentItem.class.getClassLoader());
    }

    /**
     * test si le nom du fichier est identique a celui de l'uri
     */
    private boolean isSameFileName(String fileName, Uri uri) {
        // A null uri becomes an empty string rather than throwing, so it never matches a non-empty
        // name.
        String test = (uri != null) ? uri.toString() : "";
        if (test.contains("/")) {
            //Ne conserve que la partie après le dernier "/"
            test = test.substring(test.lastIndexOf("/") + 1);
        }
        // Stripping the timestamp lets a local copy whose name carries one be matched against the
        // picked file's display name.
        test = FilePickUtils.removeTimestampFromName(test);

        return StringHelper.equalsIgnoreEmpty(test, fileName);
    }

    /**
     * Accepts JSON text or an AttachmentItemDataList. JSON starting with '[' is read as a list and
     * anything else as a single item wrapped in a one-element list; a parse failure is logged and
     * yields an empty list, not null. Empty text, a null description or any other input type
     * returns null.
     */
    @Override
    public FieldData toFieldData(Object data) {
        AttachmentItemDataList itemsList = null;

        FieldDesc desc = getFieldDesc();
        if (desc == null) {
            return null;
        }

        String jsonData = null;
        if (data instanceof String) {
            jsonData = (String) data;
        }

        if (jsonData != null) {
            if (jsonData.isEmpty()) {
                return null;
            }

            // Générer l'objet Java à partir de la JSON
            ObjectMapper objectMapper = JsonMapperProvider.getMapper();
            // Only the first character decides the shape, so text with whitespace before '[' goes
            // down the single-item branch.
            if (jsonData.startsWith("[")) {
                // Data en entrée est une liste
                try {
                    itemsList = objectMapper.readValue(jsonData, AttachmentItemDataList.class);
                } catch (IOException e) {
                    CrashLogger.getInstance().logInfo(logTag, "Erreur de déserialisation : " + e.getMessage());

                    // Retourner une liste vide en cas d'erreur
                    itemsList = new AttachmentItemDataList();
                }
            } else {
                // Data en entrée est une donnée simple
                try {
                    AttachmentItemData item = objectMapper.readValue(jsonData, AttachmentItemData.class);

                    itemsList = new AttachmentItemDataList();
                    itemsList.add(item);
                } catch (IOException e) {
                    CrashLogger.getInstance().logInfo(logTag, "Erreur de déserialisation : " + e.getMessage());

                    // Retourner une liste vide en cas d'erreur
                    itemsList = new AttachmentItemDataList();
                }
            }

            return new AttachmentItemListFieldData(desc.id, desc.label, desc.getFieldType(), itemsList);
        }

        // Cast en liste d'attachments possible ?
        if (data instanceof AttachmentItemDataList) {
            itemsList = (AttachmentItemDataList) data;
        }

        if (itemsList != null) {
            return new AttachmentItemListFieldData(desc.id, desc.label, desc.getFieldType(), itemsList);
        }

        // Cast non possible, retourner null
        return null;
    }

    @Override
    public void attachView() {
        super.attachView();
    }

    /**
     * Referenced values are ignored here, so this field is not filled from other fields' values.
     */
    @Override
    public void setValueFromReference(Object value) {
    }

    /**
     * Finds the first item whose data Id matches, then removes it from the view, from the list and
     * from local storage, and passes hasChanged() to the updater. An unknown Id only logs.
     */
    @Override
    public void onFileNameChanged(String itemId) {
        AttachmentItem item = null;
        for (int i = 0; i < attachments.size(); i++) {
            if (TextUtils.equals(attachments.get(i).getData().Id, itemId)) {
                item = attachments.get(i);
                break;
            }
        }
        if (item != null) {
            // remove the attachment, its view and its local file
            ImageFlowFieldView view = (ImageFlowFieldView) this.view;
            view.removeItem(item.getView());
            attachments.remove(item);
            // The local file is deleted through releaseFile, which subclasses may override.
            releaseFile(item.getLocalUri());
            updater.notifyOrDefer(hasChanged());
        } else {
            LoggerRegistry.getLogger().logInfo("AttachmentManager", "Trying deleting an non existing attachment !");
        }
    }

    /**
     * Counts attachments only while the field is enabled in the hierarchy; a disabled field
     * reports 0 whatever its list holds.
     */
    @Override
    public int getDepth() {
        return isEnabledInHierarchy() && attachments != null ? attachments.size() : 0;
    }

    /**
     * Opens docUri read-only just to confirm it can be read; try-with-resources closes the
     * descriptor at once. With a null attachmentItem, a new item with a random UUID is created,
     * given docUri as its local uri and appended; a supplied item is reused and not appended here.
     * Returns true even when no descriptor is obtained (that case is only logged), and false only
     * when something throws.
     */
    protected boolean addAttachmentFromUri(Context context, Uri docUri, AttachmentItem attachmentItem) {
        try (ParcelFileDescriptor pfd = formManager.getActivity().getContentResolver().openFileDescriptor(docUri, "r")) {
            if (pfd != null) {
                AttachmentItem attachitem = (attachmentItem != null) ? attachmentItem : new AttachmentItem(UUID.randomUUID().toString(),docUri,formManager.getActivity());
                attachitem.setListener(this);
                if (attachmentItem == null) {
                    attachitem.setLocalUri(docUri);
                    attachments.add(attachitem);
                }
                ImageFlowFieldView view = (ImageFlowFieldView) this.view;
                if (view != null) {
                    view.addItem(attachitem.createView(view.getContext()));
                    // Only this add path calls refresh; addAttachment adds views without it.
                    view.refresh();
                }
            } else {
                CrashLogger.getInstance().logInfo(logTag, String.format("createAndInsertAttachment en erreur pas de ParcelFileDescriptor sur %1$s", docUri.toString()));
            }
            return true;
        } catch (Exception ex) {
            CrashLogger.getInstance().logInfo(logTag, String.format("createAndInsertAttachment en erreur sur %1$s %2$s", docUri.toString(), ex.getMessage()));
            return false;
        }
    }

    /**
     * Wraps stored data in a new AttachmentItem, appends it and adds its view, built with the
     * given context, when a view exists. Any exception is swallowed: the result is false only when
     * the data has no DistantUri, and true otherwise.
     */
    public boolean addAttachment(Context context, AttachmentItemData attachment) {
        try {
            AttachmentItem attachitem = new AttachmentItem(attachment, formManager.getActivity());
            attachitem.setListener(this);
            attachments.add(attachitem);
            ImageFlowFieldView view = (ImageFlowFieldView) this.view;
            if (view != null) {
                view.addItem(attachitem.createView(context));
            }
        } catch (Exception ex) {
            if (attachment.DistantUri == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<AttachmentItem> getAttachments() {
        return attachments;
    }

    /**
     * Casts fieldDesc directly, so the description must be an AttachmentDesc. With a maximum of 3
     * and 3 items this is true, and a maximum of 0 makes it true even for an empty list.
     */
    public final boolean isMaxAttachmentsReached() {
        AttachmentDesc desc = (AttachmentDesc) fieldDesc;
        return (attachments.size() >= desc.getMaximumAttachments());
    }

    protected void releaseFile(Uri fileUri) {
        FilePickUtils.deleteUri(fileUri);
    }

    @Override
    public void loadData() {
        // After the base class loads valueHolder, a stored AttachmentItemListFieldData replaces
        // the list and view contents entirely; an empty value or another type leaves them
        // untouched.
        super.loadData();
        if (!valueHolder.isEmpty() && valueHolder.getValue() instanceof AttachmentItemListFieldData) {
            AttachmentItemListFieldData fieldValue = (AttachmentItemListFieldData) valueHolder.getValue();
            ArrayList<AttachmentItemData> data = fieldValue.Value;
            attachments.clear();
            // context stays null when there is no view; addAttachment only uses it to build a
            // view, which it skips in that case.
            Context context = null;
            ImageFlowFieldView view = (ImageFlowFieldView) this.view;
            if (view != null) {
                view.clearItems();
                context = view.getContext();
            }
            if (data != null) {
                for (AttachmentItemData current_data : data) {
                    addAttachment(context, current_data);
                }
            }
        }
    }

    /**
     * Gathers the picker result's main uri and its ClipData uris, then handles each in turn: a
     * file over the size limit shows an error and is skipped; a form-wide or field-wide limit
     * shows a toast and stops the whole loop; a name already attached shows a toast and is
     * skipped; otherwise the host-resolved uri is added through addAttachmentFromUri.
     */
    protected void addSelectedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();

        Uri mainUri = data.getData();
        if (mainUri != null) {
            uris.add(mainUri);
        }

        ClipData clipData = data.getClipData();
        if (clipData != null) {
            if (clipData.getItemCount() > 0) {
                for (int i = 0; i < clipData.getItemCount(); ++i) {
                    Uri clipUri = clipData.getItemAt(i).getUri();
                    // Skips uris already collected, so a selection reported both as main data and
                    // in ClipData is added once.
                    if (!uris.contains(clipUri)) {
                        uris.add(clipUri);
                    }
                }
            }
        }

        for (Uri uri : uris) {
            String fileName = "";
            FileInfo fileInfo = FilePickUtils.getFileInfo(BaseApplication.getInstance(), uri);
            if (fileInfo != null) {
                fileName = fileInfo.name;
            }
            // Integer division rounds the size down: with a 5 MB limit, 5,800,000 bytes gives 5
            // and passes, while 6,291,456 bytes gives 6 and is rejected. A limit of 0 or less, or
            // missing file info, disables the check.
            int maxMegaBytes = ((AttachmentDesc) fieldDesc).getMaximumSize();
            if (maxMegaBytes > 0) {
                if (fileInfo != null) {
                    int fileSize = fileInfo.size;
                    if (fileSize / ONE_MEGABYTE > maxMegaBytes) {
                        String errorMsg = BaseApplication.getInstance().getResources().getString(StringRes.fileTooLarge);
                        ErrorNotifier.showError(formManager.getActivity(), logTag, errorMsg);

                        continue;
                    }
                }
            }

            String toastMessage = "";
            Boolean showToast = false;

            // Limits are checked again before each uri, so a multiple selection stops at the first
            // uri past a limit and the uris added before it stay.
            if (getFormManager().isMaxAttachmentReachedForForm()) {
                //si nombre total atteint dans le formulaire
                int nbMaxAttachment = getFormManager().getNbMaxAttachmentForForm();
                toastMessage = String.format(BaseApplication.getInstance().getResources().getString(StringRes.maxAttachmentsForForm), nbMaxAttachment);
                showToast = true;

            } else if (isMaxAttachmentsReached()) {

                toastMessage = BaseApplication.getInstance().getResources().getString(StringRes.maxAttachmentsReached);
                showToast = true;
            } else {
                // The uri is resolved through the host activity, which must implement
                // IHostFormService; a null result skips the file without a message.
                Uri docUri = BaseField.getUriFromHost((IHostFormService) formManager.getActivity(), uri);
                boolean sameNamedFileExist = false;
                // Compares the picked file's display name with the name taken from each existing
                // item's local uri.
                for (AttachmentItem fileItem : this.attachments) {
                    if (this.isSameFileName(fileName, fileItem.getLocalUri())) {
                        sameNamedFileExist = true;
                        //Message si fichier existe deja
                        String itemFileExists = formManager.getActivity().getResources().getString(StringRes.fileAlreadyAttached);
                        Toast.makeText(formManager.getActivity(), itemFileExists, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                if (!sameNamedFileExist && docUri != null) {
                    if (DebugFlags.enabled)
                        LoggerRegistry.getLogger().logVerbose("Attachment", "selected doc uri " + docUri);
                    Context context = formManager.getActivity().getApplicationContext();
                    String mimeType = context.getContentResolver().getType(docUri);
                    // Image files are passed to BitmapLoader with the description's PhotoSize
                    // before the item is added.
                    if (mimeType != null && mimeType.startsWith("image"))
                        BitmapLoader.load(context, docUri, ((AttachmentDesc) fieldDesc).PhotoSize);


                    addAttachmentFromUri(context, docUri, null);
                }
            }

            // Returning here stops processing the remaining uris once a limit has been hit.
            if (showToast == true) {
                Toast.makeText(formManager.getActivity(), toastMessage, Toast.LENGTH_LONG).show();
                return;
            }

        }
    }

    /**
     * Always returns a value object, holding an empty list when there are no attachments; each
     * entry is the item's current data.
     */
    @Override
    public FieldData getFieldData() {
        AttachmentItemDataList itemsList = new AttachmentItemDataList();

        FieldDesc desc = getFieldDesc();
        if (attachments.size() > 0) {
            for (AttachmentItem item : attachments) {
                itemsList.add(item.getData());
            }
            return new AttachmentItemListFieldData(desc.id, desc.label, desc.getFieldType(), itemsList);
        } else {
            return new AttachmentItemListFieldData(desc.id, desc.label, desc.getFieldType(), itemsList);
        }
    }

    /**
     * The singular text covers 0 and 1 items and the plural text covers 2 or more; each is
     * formatted with the count.
     */
    @Override
    public String[] getDisplayValues() {
        String[] values = new String[1];
        Activity act = formManager.getActivity();

        if (attachments.size() <= 1) {
            values[0] = String.format(act.getString(StringRes.attachmentCountSingular), attachments.size());
        } else {
            values[0] = String.format(act.getString(StringRes.attachmentCountPlural), attachments.size());
        }

        return values;
    }

    /**
     * A disabled field is NA. A field without a view counts as Filled when its description has a
     * default value; otherwise any attachment makes it Filled.
     */
    @Override
    public FillState getFillState() {
        if (!isEnabledInHierarchy()) {
            return FillState.NA;
        } else if (!this.attached && !TextUtils.isEmpty(this.fieldDesc.defaultValue)) {
            return FillState.Filled;
        } else if (this.attachments != null && this.attachments.size() > 0) {
            return FillState.Filled;
        } else {
            return FillState.Empty;
        }
    }

    /**
     * Writes the list after the base state; the Parcel constructor reads it back in that order, so
     * the two must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(attachments);
    }

    @Override
    public void release() {
        // Each item's view is cleared before the base release runs.
        if (attachments != null) {
            for (AttachmentItem item : attachments) item.clearView();
        }
        super.release();
    }

    /**
     * Unlike loadData, this acts only when the field is attached, and then replaces the list and
     * view contents with the given items; null or other data types are ignored.
     */
    @Override
    public void loadFieldData(FieldData data) {
        if (attached && data != null && data instanceof AttachmentItemListFieldData) {
            ArrayList<AttachmentItemData> attachmentsToLoad = ((AttachmentItemListFieldData) data).Value;
            attachments.clear();
            Context context = null;
            ImageFlowFieldView view = (ImageFlowFieldView) this.view;
            if (view != null) {
                view.clearItems();
                context = view.getContext();
            }
            if (attachmentsToLoad != null) {
                for (AttachmentItemData current_data : attachmentsToLoad) {
                    addAttachment(context, current_data);
                }
            }
        }
    }
}
