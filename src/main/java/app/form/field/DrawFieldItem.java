package app.form.field;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import app.bitmap.BitmapResizer;
import app.callbacks.ActivityBinder;
import app.callbacks.ViewFactory;
import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import thumbnail.ThumbnailCodec;
import app.filepicker.FilePickUtils;
import bitmap.BitmapLoader;
import notify.ErrorNotifier;
import app.resources3.StringRes;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.activity.DrawActivityForm;
import com.c2s.formlib.core.view.AlternateDrawFieldView;
import com.c2s.formlib.core.view.DrawFieldView;
import com.c2s.formlib.core.view.DrawMode;
import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.model.items.DrawDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.services.IHostFormService;

public class DrawFieldItem extends AttachmentField {

	public static final Parcelable.Creator<DrawFieldItem> CREATOR = new Parcelable.Creator<DrawFieldItem>() {
		@Override
		public DrawFieldItem createFromParcel(Parcel source) {
			return new DrawFieldItem(source);
		}

		@Override
		public DrawFieldItem[] newArray(int size) {
			return new DrawFieldItem[size];
		}
	};

	/** Mode d'utilisation du champ de dessin */
	protected DrawMode drawMode = DrawMode.Draw;
	/** Emplacement choisi pour le fichier image resultat */
	private Uri drawUri;

	private AttachmentItemData attachment;

	public DrawFieldItem(Parcel parcel) {
		super(parcel);
		// The read order must mirror writeToParcel: mode, then output uri, then attachment.
		drawMode = DrawMode.fromValue(parcel.readInt());
		Object uri_JavaParcel = parcel.readValue(Uri.class.getClassLoader());
		if (uri_JavaParcel != null)
			drawUri = (Uri) uri_JavaParcel;
		Object attachment_JavaObject = drawMode == DrawMode.Draw ? parcel.readValue(AttachmentItemData.class.getClassLoader()) : null;
		if (attachment_JavaObject != null)
			attachment = (AttachmentItemData) attachment_JavaObject;
	}

	/**
	 * Constructeur des définitions du champ.
	 * 
	 * @param desc
	 *            la définition
	 * @param manager
	 *            le gestionnaire du formulaire
	 * @param parent
	 *            le container parent
	 * @param bufferView
	 *            si la création de la vue est différée
	 */
	public DrawFieldItem(FieldDesc desc, FormManager manager, ContainerField parent, boolean bufferView) {
		super(desc, manager, parent, bufferView);
	}

	/**
	 * Permet de définir l'image par défaut à afficher sur le champ avant même
	 * d'appeler l'activité de dessin.
	 */
	private void applyDefaultImage() {

		// Récupère les définitions du champ
		DrawDesc dDesc = (DrawDesc) getDesc();
		if (dDesc != null) {

			// An attachment that is already set takes priority over the default image from the
			// definition.
			if(attachment == null){
				attachment = dDesc.defaultImage;
			}

			if (attachment != null) {
				// Si il y a une image par défaut on la met
				setThumbnail(attachment);

			}
		}
	}
	

	/**
	 * Assigne une miniature générée à partir d'un attachment passé en paramètre
	 * à la vue du champ
	 * 
	 * @param attachment
	 *            l'attachment
	 */
	private void setThumbnail(AttachmentItemData attachment) {
		try {
			Bitmap thumb;
			// A missing thumbnail is built once from the local file and cached as text on the
			// attachment. Later calls only decode it.
			if (TextUtils.isEmpty(attachment.Thumbnail)) {
				Bitmap bmp = BitmapLoader.load(formManager.getActivity(), attachment.LocalUri);
				// reduction de la bitmap a une taille de 128
				thumb = BitmapResizer.scaleBitmap(bmp, 128);
				// Pour ne pas recréer à chaque fois le thumbnails: On stocke
				// sa représentation texte dans l'attachment
				attachment.Thumbnail = ThumbnailCodec.encode(thumb);
			} else {
				thumb = ThumbnailCodec.decode(attachment.Thumbnail);
			}
			DrawFieldView drawView = (DrawFieldView) view;
			drawView.setThumbDefault(thumb);
		} catch (Exception e) {
			// Any failure while loading or decoding is only logged. The view keeps whatever
			// thumbnail it already had.
			CrashLogger.getInstance().logThrowable(logTag, "setDrawDefaultImgThumbnail exception : ", e);
		}

	}

	@Override
	public void onActivityResult(Intent data, int requestCode, int resultCode) {

		super.onActivityResult(data, requestCode, resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// Le chemin d'accès à l'image dessinée
			String sDrawnFullPath = data.getStringExtra("draw_uri");
			if (!TextUtils.isEmpty(sDrawnFullPath)) {
				// Intente de le parser en Uri
				Uri drawUri = Uri.parse(sDrawnFullPath);
				if (drawUri != null) {

					// Ajout de l'image au champ
					addAttachmentFromUri(getHost().getActivity(), drawUri, null);

				} else {
					LoggerRegistry.getLogger().logInfo(logTag, "Code retour activité OK, Path OK mais Uri.parse return null");
				}
			} else {
				LoggerRegistry.getLogger().logInfo(logTag, "Code retour activité OK mais PATH vide ou null");
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Si une erreur est décrite dans la data de l'intent
			// on l'affiche
			if (data != null) {
				String errorMsg = data.getStringExtra("draw_error_msg");
				if (!TextUtils.isEmpty(errorMsg)) {
					Toast.makeText(formManager.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
				}
			}

			// On cancel, the output file prepared at launch is deleted and the reference is
			// cleared.
			if (drawUri != null) {
				FilePickUtils.deleteUri(drawUri);
				drawUri = null;
			}
		}

		// Mettre a jour la vue
		if (view != null)
			view.refresh();
	}

	@Override
	public void attachView() {
		// Alternate views get no default image.
		if (this instanceof SignatureField) {
			view = new AlternateDrawFieldView(formManager.getActivity(), this);
		} else {
			view = new DrawFieldView(formManager.getActivity(), this);
			applyDefaultImage();
		}

		// Attache le champ maintenant que la vue est créé
		super.attachView();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Appelé en cas d'échec : affiche un message d'erreur.
	 */
	@Override
	public void onServiceError() {
		super.onServiceError();
		showErrorToast();
	}

	/**
	 * Reçoit le chemin local de l'image et lance l'activité de dessin.
	 * 
	 * @param imagePath
	 *            le chemin de l'image téléchargée
	 */
	@Override
	public void onServiceResult(String imagePath) {
		super.onServiceResult(imagePath);

		// Test de la validité du chemin
		if (imagePath != null && !imagePath.isEmpty() && attachment != null) {
			attachment.setLocalUri(imagePath);
			launchDrawActivity();
		} else {
			showErrorToast();
		}
	}

	public void showErrorToast() {
		CharSequence text = formManager.getActivity().getResources().getString(StringRes.actionFailed);
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(formManager.getActivity(), text, duration);
		toast.show();
	}

	/**
	 * Télécharge un document depuis son URI distant.
	 * 
	 * @param attachment
	 *            document à télécharger
	 */
	public void downloadAttachment(AttachmentItemData attachment) {
		ActivityBinder viewBinder;
		String url = attachment.DistantUri.toString();

		// Seule une activité hôte compatible peut lancer le téléchargement
		Activity activity = formManager.getActivity();
		if (activity instanceof ViewFactory) {
			registerResultListener();
			viewBinder = ((ViewFactory) activity).createView(2);
			viewBinder.attachTo(activity);
			viewBinder.bindListener(this);
			// hashCode() identifies this field's request, as it does for startActivityForResult
			// below.
			viewBinder.selectItem(hashCode());
			viewBinder.showAlert("svc_draw_img", url);
		} else {
			CrashLogger.getInstance().logInfo(logTag, "Activity Host n'autorise pas le téléchargement de document");
		}
	}

	public void launchDrawActivity() {
		// The listener is registered even when the host does not implement IHostFormService and no
		// activity is started.
		registerResultListener();
		if(formManager.getActivity() instanceof IHostFormService) {
			IHostFormService fwkHost = (IHostFormService) formManager.getActivity();

			drawUri = createOutputUri(fwkHost);

			// A null output location shows an error and starts no activity.
			if (drawUri != null) {
				Intent intent = new Intent(formManager.getActivity(), DrawActivityForm.class);
				intent.putExtra("draw_mode", drawMode.getValue());
				intent.putExtra("draw_uri", drawUri.toString());

				if (drawMode == DrawMode.Draw) {
					DrawDesc dDesc = (DrawDesc) getDesc();
					if (dDesc != null) {
						if(attachment != null){
							intent.putExtra("img_local_path_value", attachment.getLocalUriAsString());
						}
						intent.putExtra("allow_pick_img_value", dDesc.allowPhoto);
						// Picking an image and taking a picture are both governed by the same
						// allowPhoto flag.
						intent.putExtra("allow_take_picture_value", dDesc.allowPhoto);
					}
				}

				// The request code is hashCode(), which routes the result back to this field.
				formManager.getActivity().startActivityForResult(intent, hashCode());

			} else {
				ErrorNotifier.showError(BaseApplication.getInstance(), logTag, StringRes.fileCreationFailed);
			}
		}
	}

	/**
	 * Télécharge l'image par défaut si elle existe, sinon lance le dessin.
	 */
	public void startDraw() {
		// Verifie si c'est la visionneuse du document ou bien le lancement du dessin
		if (drawMode == DrawMode.Draw) {
			DrawDesc dDesc = (DrawDesc) getDesc();
			if (dDesc == null)
				return;

			// The default image is adopted only when no attachment exists. A later startDraw
			// reuses the same one.
			if(attachment == null){
				attachment = dDesc.defaultImage;
			}
			// Si l'attachement est renseigné on télécharge le document
			if (attachment != null) {
				downloadAttachment(attachment);
			} else {
				launchDrawActivity();
			}
		} else {
			// Modes other than Draw skip the download and open the activity directly.
			launchDrawActivity();
		}

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(drawMode.getValue());
		dest.writeValue(drawUri);

		if (drawMode == DrawMode.Draw) {
			dest.writeValue(attachment);
		}
	}

}
