package app.form.field;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.TodoListView;
import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.data.TodoListEditedData;
import com.c2s.formlib.data.TodoListTaskData;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.PhotoSizeEnum;
import com.c2s.formlib.model.items.TodoListDesc;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.TodoListFieldData;
import com.c2s.formlib.model.services.IHostFormService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import bitmap.BitmapLoader;
import debug.DebugFlags;
import notify.ErrorNotifier;
import melvonia.EventGate;
import app.filepicker.FilePickUtils;
import app.bitmap.BitmapResizer;
import app.crashlog.CrashLogger;
import app.reference.ReferenceType;
import app.resources3.StringRes;
import thumbnail.ThumbnailCodec;

public class TodoListFieldUnit extends BaseField {

    public final static Parcelable.Creator<TodoListFieldUnit> CREATOR = new Parcelable.Creator<TodoListFieldUnit>() {

        @Override
        public TodoListFieldUnit createFromParcel(Parcel source) {
            return new TodoListFieldUnit(source);
        }

        @Override
        public TodoListFieldUnit[] newArray(int size) {
            return new TodoListFieldUnit[size];
        }
    };
    /**
     * Path of the file the camera writes to; set by launchCamera, emptied after every camera
     * result, and only a non-empty value lets handleCapturedPhoto act.
     */
    private String photoPath;
    /**
     * URI of that file; deleted and set to null when the capture is cancelled.
     */
    private Uri photoUri;

    /**
     * Base state is restored, then photoPath and photoUri.
     */
    public TodoListFieldUnit(Parcel source) {
        // Reads follow writeToParcel's order: base state, photoPath, then photoUri.
        super(source);
        this.photoPath = source.readString();
        this.photoUri = source.readParcelable(Uri.class.getClassLoader());
    }

    public TodoListFieldUnit(FieldDesc fieldDesc, FormManager formManager, ContainerField settings, boolean attachViewLater) {
        super(fieldDesc, formManager, settings);
        this.updater = new EventGate(getFormContext(), this);
        // With attachViewLater true the view stays unbuilt until attachView is called.
        if (!attachViewLater) {
            attachView();
        }
    }

    private void handleCapturedPhoto(Intent data) {
        /**
         * Traite la photo capturée par l'appareil photo et l'ajoute à la
         * liste.
         */
        if (!TextUtils.isEmpty(this.photoPath)) {
            // An empty photoPath means there is no pending capture, so the result is ignored.
            final Context context = this.formManager.getActivity().getApplicationContext();

            // Le fichier est redimensionné au format moyen.

            CrashLogger.getInstance().logVerbose(this.logTag, String.format("takenPhoto in %1$s", this.photoUri));
            // saveResized is called with the Medium size before the attachment is built from the
            // same URI.
            BitmapLoader.saveResized(context, photoUri, PhotoSizeEnum.Medium);

            // buildAttachment may return null, and the view receives it as is.
            AttachmentItemData attachment = buildAttachment(photoUri);
            ((TodoListView) this.view).onAttachmentSelected(attachment);
        }
    }

    @Override
    public FieldData toFieldData(Object value) {
        // Any value converts to null.
        getFieldDesc();
        return null;
    }

    @Override
    public void onActivityResult(Intent data, int requestCode, int resultCode) {
        super.onActivityResult(data, requestCode, resultCode);
        boolean cancelled = false;

        // Request codes come from hashCode(), so results with other codes reach only the base
        // class.
        if (hashCode() == requestCode) {
            if (data == null) {
                /*
                 * Chooser n'a pas été bien terminé
                 */
                return;
            }
            // A picker result with null data returns before anything is built.
            handlePickedFile(data);

        } else if (hashCode() + 1 == requestCode) {
            /**
             * Le photoPath a été utilisé pour stocker le chemin d'accès. Ce
             * photoPath doit être vidé pour éviter qu'au prochain appel
             * le même chemin ne soit resélectionné.
             */
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK adds the photo; RESULT_CANCELED deletes the file, and any other
                // code neither adds nor deletes it.
                handleCapturedPhoto(data);
            } else {
                cancelled = (resultCode == Activity.RESULT_CANCELED);
            }

            if (cancelled && this.photoUri != null) {
                FilePickUtils.deleteUri(photoUri);
                photoUri = null;
            }

            // Emptied on every camera result so a later result cannot reuse the same path.
            this.photoPath = "";
        }
    }

    @Override
    public void attachView() {
        this.view = new TodoListView(this.formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public void setValueFromReference(Object value) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null if the uri cannot be opened or any step throws. The thumbnail is scaled with
     * 128. Type is the text after the last dot, so "a.b.JPG" gives "jpg". A name with no dot
     * gives the whole name, since lastIndexOf returns -1.
     */
    protected AttachmentItemData buildAttachment(Uri uri) {
        boolean success = false;
        AttachmentItemData result = null;

        TodoListView view = (TodoListView) this.view;
        ParcelFileDescriptor pfd = null;
        try {
            ContentResolver cresolver = this.formManager.getActivity().getContentResolver();

            // Opened read-only; a null descriptor leaves success false and returns null.
            pfd = cresolver.openFileDescriptor(uri, "r");
            if (pfd != null) {

                AttachmentItemData attachment = new AttachmentItemData();
                attachment.Id = UUID.randomUUID().toString();

                attachment.LocalUri = uri;

                // The bitmap is loaded from the URI, scaled with 128 and encoded as the thumbnail.
                attachment.Thumbnail = ThumbnailCodec.encode(BitmapResizer.scaleBitmap(BitmapLoader.loadBitmap(this.formManager.getActivity(), attachment.LocalUri), 128));
                // A null last path segment makes the substring below throw, which ends in the
                // catch and a null result.
                attachment.FileName = attachment.LocalUri.getLastPathSegment();
                attachment.CreationDate = new Date();

                // GET THE TYPE OF THE ATTACHMENT: It is the extension
                attachment.Type = attachment.FileName.substring(attachment.FileName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());

                // The descriptor only proves the URI can be opened and is closed before returning.
                pfd.close();

                result = attachment;

                success = true;
            }
        } catch (Exception ex) {
            // Any exception closes the descriptor quietly, and null is returned.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
        }

        return success ? result : null;
    }

    public List<AttachmentItemData> getAttachments() {
        final List<AttachmentItemData> attachmentList = new ArrayList<>();

        // Tasks without an attachment are skipped; with no tasks the result is an empty list, not
        // null.
        final ArrayList<TodoListTaskData> aList = getTodoListData();
        if (aList != null) {

            for (TodoListTaskData atd : aList) {
                if (atd.attachment != null) {
                    attachmentList.add(atd.attachment);
                }
            }
        }

        return attachmentList;
    }

    public TodoListData getTodoListData() {
        final TodoListData aList = new TodoListData();
        final TodoListView view = (TodoListView) this.view;
        // Done tasks come before tasks still to do; no tasks at all gives null rather than an
        // empty list.
        final List<TodoListTaskData> taskList1 = view.getmTaskDone();
        if (taskList1 != null && taskList1.size() > 0) {
            aList.addAll(taskList1);
        }

        final List<TodoListTaskData> taskList2 = view.getmTaskTodo();
        if (taskList2 != null && taskList2.size() > 0) {
            aList.addAll(taskList2);
        }

        return aList.size() > 0 ? aList : null;
    }

    protected void handlePickedFile(Intent data) {
        final Uri selectedFileUri = data.getData();

        // The picked URI goes through the host's getUriFromHost first; the activity must implement
        // IHostFormService or the cast throws.
        final AttachmentItemData attachment = buildAttachment(BaseField.getUriFromHost((IHostFormService) this.formManager.getActivity(), selectedFileUri));

        TodoListView view = (TodoListView) this.view;
        view.onAttachmentSelected(attachment);
    }

    public void launchCamera() {
        // Without camera permission an error is shown and nothing is launched; the permission is
        // not requested here.
        final boolean cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(this.formManager.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!cameraPermission) {
            ErrorNotifier.notifyError(this.formManager.getActivity(), this.logTag, StringRes.cameraPermissionDenied);
            return;
        }

        final Intent capturePhotoIntent;
        try {
            capturePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // hashCode()+1 is the code onActivityResult treats as a camera capture.
            int requestCode = this.hashCode() + 1;
            final Uri fileUri;
            // The output file comes from the host only when the activity implements
            // IHostFormService; otherwise it is null and nothing is launched.
            if (this.formManager.getActivity() instanceof IHostFormService) {
                fileUri = getFileUriFromHost((IHostFormService) this.formManager.getActivity());
            } else {
                fileUri = null;
            }

            if (fileUri != null) {
                this.photoPath = fileUri.getPath();

                // With no app to resolve the intent, photoPath stays set but photoUri is not, and
                // nothing starts.
                if (capturePhotoIntent.resolveActivity(this.formManager.getActivity().getPackageManager()) != null) {
                    this.registerResult(1);
                    this.photoUri = fileUri;
                    if (DebugFlags.enabled) {
                        Log.v("TodoList", "takingPhoto in " + photoUri);
                    }
                    // The output URI is passed as EXTRA_OUTPUT and the path under an extra of its
                    // own.
                    capturePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    capturePhotoIntent.putExtra("FILE_PATH_NAME", photoPath);
                    this.formManager.getActivity().startActivityForResult(capturePhotoIntent, requestCode);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            // A missing activity is reported with a short toast.
            String errorMessage = "Installez une application de gestion des fichiers, svp.";
            Toast.makeText(this.formManager.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Object getReferencedValue(BaseField field, ReferenceType mode, List<String> hint) {
        // There are no data to reference
        return null;
    }

    @Override
    public FieldData getFieldData() {
        FieldData fd;

        FieldDesc fieldDesc = getFieldDesc();
        // Attached fields read the edited list from the view; otherwise the stored holder value is
        // returned.
        if (fieldDesc != null && this.attached) {
            TodoListEditedData ted = ((TodoListView) this.view).getTodoListEditedData();
            fd = new TodoListFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), ted);
        } else {
            fd = this.valueHolder.getValue();
        }
        return fd;
    }

    @Override
    public String[] getDisplayValues() {
        StringBuilder sbuilder = new StringBuilder();

        TodoListDesc desc = (TodoListDesc) this.fieldDesc;
        TodoListData value = getTodoListData();

        if (!TextUtils.isEmpty(desc.label)) {
            // The label is added only when the fill state is Filled; otherwise one empty string is
            // returned, and a null task list leaves just the label and " : ".
            if (getFillState() == FillState.Filled) {
                sbuilder = new StringBuilder(desc.label);

                sbuilder.append(" : ");

                if (value != null && value.size() > 0) {
                    sbuilder.append(value.toLabel());
                }
            }
        }

        return new String[]{sbuilder.toString()};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state in the order the parcel constructor reads them.
        dest.writeString(photoPath);
        dest.writeParcelable(photoUri, flags);
    }

    @Override
    public void loadFieldData(FieldData fd) {
        if (!attached)
            return;

        TodoListView todolistView = (TodoListView) this.view;
        final String todolistId = ((TodoListDesc) this.getFieldDesc()).todoListId;

        todolistView.loadTodoList(todolistId);
    }
}
