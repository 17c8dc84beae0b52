/*
 * Attachment field that adds photos taken with the camera or images chosen from a picker.
 * takePhoto asks the host activity, as an IHostFormService, for a target Uri and records it in
 * photoUri, cameraFilePath and photoFile. It then launches the capture intent with request code
 * hashCode() + 1. onActivityResult sends that code to processCameraResult, which resizes the image
 * and adds it as an attachment, while code hashCode() adds picked Uris. The three capture fields
 * are parcelled so a pending capture is still known after the field is restored from a parcel.
 */
package app.form.field;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.PhotoDesc;
import com.c2s.formlib.model.services.IHostFormService;
import bitmap.BitmapLoader;
import debug.DebugFlags;
import notify.ErrorNotifier;
import app.resources3.StringRes;
import app.filepicker.FilePickUtils;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;

import java.io.File;

/**
 * Recupération des actions imagerie
 *
 */
public class PhotoField extends AttachmentField {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base state, the order is path string, Uri, then File. The Parcel constructor
        // reads them back in that order.
        super.writeToParcel(dest, flags);
        dest.writeString(cameraFilePath);
        dest.writeValue(photoUri);
        dest.writeValue(photoFile);
    }

    public static final Creator<PhotoField> CREATOR = new Creator<PhotoField>() {
        @Override
        public PhotoField createFromParcel(Parcel in) {
            return new PhotoField(in);
        }

        @Override
        public PhotoField[] newArray(int size) {
            return new PhotoField[size];
        }
    };

    private PhotoDesc photoDesc;
    private String cameraFilePath;
    private File photoFile;
    private Uri photoUri;

    public PhotoField(Parcel in) {
        super(in);
        cameraFilePath = in.readString();
        Object uri_obj = in.readValue(Uri.class.getClassLoader());
        if (uri_obj != null)
            photoUri = (Uri) uri_obj;
        Object file_obj = in.readValue(File.class.getClassLoader());
        if (file_obj != null)
            photoFile = (File) file_obj;
        // The description is recovered from the base class's fieldDesc, which BaseField restores
        // from the parcel.
        photoDesc = (PhotoDesc) fieldDesc;
    }

    public PhotoField(FieldDesc desc, FormManager manager, ContainerField container, boolean lazyInitialization) {
        super(desc, manager, container, lazyInitialization);
        if (desc instanceof PhotoDesc)
            photoDesc = (PhotoDesc) desc;
        // An empty path means no camera capture is pending.
        cameraFilePath = "";
    }

    private void processCameraResult(Intent data) {
        // With neither an intent nor a stored path, there is nothing to process.
        if (data == null && TextUtils.isEmpty(cameraFilePath)) {
            LoggerRegistry.getLogger().logDebug("PhotoManager", "Tentative de processCameraResult avec mCameraCurrentFilePath vide");
            return;
        }

        if (data != null && TextUtils.isEmpty(cameraFilePath)) {
            // Ancien retour pris en compte
            LoggerRegistry.getLogger().logDebug("PhotoManager", "Tentative de récupération du file path dans l'intent");
            // Falls back to the FILE_PATH_NAME extra that takePhoto puts in the capture intent.
            cameraFilePath = data.getStringExtra("FILE_PATH_NAME");
        }

        if (TextUtils.isEmpty(cameraFilePath)) {
            LoggerRegistry.getLogger().logDebug("PhotoManager", "Tentative de processCameraResult avec mCameraCurrentFilePath vide");
            return;
        }

        // Control de non présence Uri photo
        for (AttachmentItem item : this.attachments) {
            if (item.getUri().equals(photoUri)) {
                Resources res = formManager.getActivity().getResources();
                String msg = res.getString(StringRes.photoAlreadyAdded);
                Toast.makeText(formManager.getActivity(), msg, Toast.LENGTH_LONG).show();
                return;
            }
        }

        Context context = formManager.getActivity().getApplicationContext();
        CrashLogger.getInstance().logVerbose(logTag, String.format("takenPhoto in %1$s", photoUri));
        // The image at photoUri is resized to the description's PhotoSize before it is attached.
        BitmapLoader.resize(context, photoUri, photoDesc.PhotoSize);
        this.addAttachmentFromUri(context, photoUri, null);
    }

    /**
     * Capture du retour camera
     *
     * @param data        intent
     * @param requestCode
     * @param resultCode
     */
    @Override
    public void onActivityResult(Intent data, int requestCode, int resultCode) {

        super.onActivityResult(data, requestCode, resultCode);

        boolean removeUri = true;
        // Request codes derive from this instance's hashCode, so each field recognises only its
        // own results. The plain hashCode is the picker, and hashCode() + 1 is the camera. A
        // picker result without data is ignored.
        if (this.hashCode() == requestCode) {
            if (data == null)
                return;
            addSelectedUris(data);
        } else if (this.hashCode() + 1 == requestCode) {
            // Retour appareil photo
            if (resultCode == Activity.RESULT_OK) {
                processCameraResult(data);
                removeUri = false;
            } else if (resultCode == Activity.RESULT_CANCELED) {

            } else {
                CrashLogger.getInstance().logInfo(logTag, String.format("resultCode non géré %1$d", resultCode));
            }
            if (removeUri) {
                if (this.photoUri != null) {
                    FilePickUtils.deleteUri(this.photoUri);
                    photoUri = null;
                }
            }
            // The path is reset after every camera result, so processCameraResult finds no pending
            // capture afterwards.
            cameraFilePath = "";
        } else {
            CrashLogger.getInstance().logInfo(logTag, "Code request non géré");
        }
        // The view is refreshed after any result, including unrecognised request codes.
        if (this.view != null) {
            this.view.refresh();
        }
    }

    @Override
    public void attachView() {
        view = new com.c2s.formlib.core.view.AttachmentField(formManager.getActivity(), this);
        super.attachView();
    }

    // Action motuelle Galerie

    public void pickImage() {
        // Opens the chooser restricted to image MIME types.
        this.openChooser("image/*");
    }

    // Action Basique appareil photo

    public void takePhoto() {

        // Without the CAMERA permission, an error is shown and nothing is launched. The permission
        // is not requested here.
        if (ContextCompat.checkSelfPermission(formManager.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ErrorNotifier.showError(formManager.getActivity(), logTag, StringRes.cameraPermissionDenied);
            return;
        }

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // La valeur de retour sera hashcode + 1 : a spécifier comme RequestCode
            int takePhotoCode = this.hashCode() + 1;

            // Nothing happens silently if the activity is not an IHostFormService or it returns no
            // Uri.
            if (formManager.getActivity() instanceof IHostFormService) {
                IHostFormService plugins = (IHostFormService) formManager.getActivity();
                Uri photoUri = getFileUriFromHost(plugins);
                if (photoUri != null) {
                    cameraFilePath = photoUri.getPath();
                    photoFile = new File(cameraFilePath);
                    // If no app handles the capture intent, nothing is launched. cameraFilePath
                    // and photoFile keep the values set just above.
                    if (intent.resolveActivity(formManager.getActivity().getPackageManager()) != null) {
                        this.registerResult(1);

                        this.photoUri = photoUri;
                        if (DebugFlags.DEBUG)
                            Log.v("PhotoManager", "takingPhoto in " + this.photoUri);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);

                        // The path also travels in the intent so processCameraResult can recover
                        // it from the returned data.
                        intent.putExtra("FILE_PATH_NAME", cameraFilePath);
                        formManager.getActivity().startActivityForResult(intent, takePhotoCode);
                    }
                }
            }
        } catch (ActivityNotFoundException e) {
            // Thrown if starting the activity fails despite the resolveActivity check.
            Toast.makeText(formManager.getActivity(), "Installez une application de gestion des fichiers, svp.", Toast.LENGTH_SHORT).show();
        }

    }
}
