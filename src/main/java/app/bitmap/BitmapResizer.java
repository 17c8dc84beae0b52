package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextPaint;

import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.exif.ExifWriter;
import debug.DebugFlags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers that decode, scale and re-encode bitmaps while keeping the aspect ratio.
 */
public class BitmapResizer {

	private static final String TAG = "a";

	private static TextPaint paint = new TextPaint();

	static {
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(255, 255, 255));
	}

	/**
	 * Scales so the longer side equals dstSize, truncating the other side; e.g. 4000x3000 with
	 * dstSize 1000 gives ratio 0.25 and a 1000x750 rect at the origin. A dstSize larger than the
	 * source enlarges it.
	 */
	public static Rect computeScaledRect(int srcWidth, int srcHeight, int dstSize) {
		int maxSize = srcWidth > srcHeight ? srcWidth : srcHeight;
		double ratio = (double) dstSize / (double) maxSize;

		int dstWidth = (int) (srcWidth * ratio);
		int dstHeight = (int) (srcHeight * ratio);

		return new Rect(0, 0, dstWidth, dstHeight);
	}

	/**
	 * Returns null when the stream cannot be opened or decoded; the error is logged and the stream
	 * is closed in every case.
	 */
	public static Bitmap decodeUri(Context context, Uri imageUri, BitmapFactory.Options option) {

		InputStream inStream = null;
		Bitmap bitmap = null;
		try {
			inStream = context.getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(inStream, null, option);
		} catch (Exception e) {
			CrashLogger.getInstance().logError("BitmapFactory", "Unable to decode stream: ", 0, e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		return bitmap;
	}

	/**
	 * Permet de redimensionner une image a partir d'une uri et l'écrirte
	 * directement dans le flux de sortie.<br/>
	 * <br/>
	 *
	 * @param context
	 *            le contexte appelant
	 * @param uriInput
	 *            l'uri de l'image à redimensionner
	 * @param uriOutput
	 *            l'uri où la version redimensionnée sera écrite
	 * @param maxSize
	 *            la taille max de l'image rédimensionée
	 * @param compressionLevel
	 *            le niveau de compression (0 à 100) de l'image de
	 *            sortie.
	 * @return true si l'image redimensionnée a été écrite, false sinon
	 * @throws IllegalArgumentException
	 *             si l'uriInput est null, si le maxSize ou le compressionLevel
	 *             est < 0, ou si l'uri d'entrée n'est pas une image
	 */
	// null pour resize dans le fichier picture d'entree.
	@SuppressWarnings("resource")
	public static boolean resizeToStream(Context context, Uri uriInput, Uri uriOutput, int maxSize, int compressionLevel) {

		if (uriInput == null) {
			throw new IllegalArgumentException("uriInput is mandatory");
		}

		// A null output uri means the resized image overwrites the input uri.
		if (uriOutput == null) {
			uriOutput = uriInput;
		}

		if (maxSize < 0) {
			throw new IllegalArgumentException("maxSize must be positive value");
		}

		if (compressionLevel < 0) {
			throw new IllegalArgumentException("compressionLevel must be positive value");
		}

		// Levels above 100 are clamped rather than rejected, unlike negative levels.
		if (compressionLevel > 100) {
			if (DebugFlags.DEBUG) {
				CrashLogger.getInstance().logNotice(TAG, "Compression level > 100% - on passe à 100%");
			}
			compressionLevel = 100;
		}

		boolean bSucceed = true;

		String type = context.getContentResolver().getType(uriInput);

		// A null mime type is accepted; only a known non-image type is rejected.
		if (type != null && !type.startsWith("image")) {
			throw new IllegalArgumentException("inputUri is not an image, mimetype: " + type);
		}

		InputStream inStream = null;
		try {

			// lecture du stream
			// use content resolver
			if (DebugFlags.DEBUG) {
				CrashLogger.getInstance().logNotice(TAG, "using content resolver to open input stream");
			}
			inStream = context.getContentResolver().openInputStream(uriInput);

			if (inStream == null) {
				CrashLogger.getInstance().logDebug(TAG, String.format("resizePicture input stream KO for %1$s", uriInput.toString()));
				bSucceed = false;
				return bSucceed;
			} else {
				if (DebugFlags.DEBUG) {
					CrashLogger.getInstance().logNotice(TAG, "input stream ok");
				}

				// recuperation de l'objet bitmap associe
				Bitmap bitmap = BitmapFactory.decodeStream(inStream);
				// image < 20Ko : pas de compression, rien n'est écrit
				if (bitmap != null && bitmap.getByteCount() < (20 * 1024)) {
					// The threshold applies to the decoded pixel memory, not the file size; e.g.
					// 100x50 at 4 bytes per pixel is 20000 bytes, under 20480, so false is
					// returned and nothing is written.
					LoggerRegistry.getLogger().logNotice("BaseAttachmentManager", "Pas de compression de l'image < 20ko ");
					return false;
				}

				// écriture de l'exif dans le bitmap
				ExifWriter exifwriter = new ExifWriter();

				// recuperation des metadata
				// repositionnement au 0 du stream.
				inStream.close();
				// uriInput a bien été reinitialisé quand on arrive
				inStream = context.getContentResolver().openInputStream(uriInput);

				// The first decode consumed the stream, so metadata is read from a freshly opened
				// stream starting at its beginning.
				exifwriter.readStream(inStream, 63);
				inStream.close();

				Bitmap srcBitmap = bitmap;
				// A failed decode is only detected here, after the metadata read, and returns
				// false.
				if (srcBitmap != null) {
					if (DebugFlags.DEBUG) {
						CrashLogger.getInstance()
								.logNotice(TAG, String.format("Decoding stream finished W*H : %d * %d", srcBitmap.getWidth(), srcBitmap.getHeight()));
					}
				} else {
					CrashLogger.getInstance().logDebug(TAG, "input stream KO");
					bSucceed = false;
					return bSucceed;
				}

				// redimensionnement
				Rect src = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
				// The whole source rect is drawn into this scaled rect, so the output keeps the
				// source proportions.
				Rect dst = computeScaledRect(srcBitmap.getWidth(), srcBitmap.getHeight(), maxSize);

				if (DebugFlags.DEBUG) {
					CrashLogger.getInstance().logNotice(TAG, String.format("src : %s dst : %s", src.toShortString(), dst.toShortString()));
				}

				Bitmap dstBitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
				final int size = dstBitmap.getByteCount();
				final Canvas canvas = new Canvas(dstBitmap);

				// Bitmap filtering smooths the result when the drawing scales down or up.
				final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(srcBitmap, src, dst, paint);

				if (DebugFlags.DEBUG) {
					CrashLogger.getInstance().logNotice(TAG,
							String.format("Decoding new resize stream finished W*H : %d * %d", dstBitmap.getWidth(), dstBitmap.getHeight()));
				}
				// ecriture du flux de sortie.

				// ecriture des metadata
				exifwriter.setTag(ExifWriter.IMAGE_HEIGHT, dstBitmap.getHeight());
				// Dimension tags are set to the resized size so the written metadata matches the
				// new pixels.
				exifwriter.setTag(ExifWriter.IMAGE_WIDTH, dstBitmap.getWidth());

				OutputStream outStream = context.getContentResolver().openOutputStream(uriOutput);
				try {
					exifwriter.writeBitmap(dstBitmap, outStream, compressionLevel);
				} finally {
					outStream.close();
				}

			}
		} catch (Exception e) {
			// Any failure, including while writing the output, makes the method return false.
			CrashLogger.getInstance().logThrowable(TAG, "resizePicture error", e);
			bSucceed = false;
		} finally {
			// The finally block also runs on the early returns above.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// on ignore silencieusement cette exception
				}
			}
		}
		return bSucceed;
	}

	/**
	 * Permet de scaler un bitmap, en gardant ses proportions, pour que son
	 * plus grand côté fasse maxSize.<br/>
	 * <br/>
	 *
	 * @param srcBitmap
	 *            le bitmap source a resize
	 * @param maxSize
	 *            la taille du bitmap destination
	 * @return le resultat du scaling
	 * @throws IllegalArgumentException
	 *             si le srcBitmap est null ou si le maxSize est < 0
	 */
	public static Bitmap scaleBitmap(Bitmap srcBitmap, int maxSize) {
		if (srcBitmap == null) {
			throw new IllegalArgumentException("srcBitmap is mandatory");
		}

		if (maxSize < 0) {
			throw new IllegalArgumentException("maxSize must be positive value");
		}

		// Returns the same instance only when both sides are strictly smaller than maxSize; a side
		// equal to maxSize still goes through a redraw.
		if (srcBitmap.getHeight() < maxSize && srcBitmap.getWidth() < maxSize) {
			return srcBitmap;
		}

		Bitmap dstBitmap = null;
		try {
			Rect src = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
			Rect dst = computeScaledRect(srcBitmap.getWidth(), srcBitmap.getHeight(), maxSize);

			dstBitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);

			final Canvas canvas = new Canvas(dstBitmap);
			final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

			canvas.drawBitmap(srcBitmap, src, dst, paint);
		} catch (Exception e) {
			// On failure the error is logged and null is returned instead of throwing.
			CrashLogger.getInstance().logThrowable(TAG, "error", e);
		}

		return dstBitmap;
	}
}
