/*
 * createView wraps a service number in a HostBinder. The host then calls attachTo with its
 * activity, bindListener with the listener, and optionally selectItem for the request code.
 * showAlert finally dispatches on the number. The scanner answers through the activity result. The
 * other services report through answer, which posts onSuccess or onError to the main thread. The
 * binder keeps the activity, listener and request code between these calls, so attachTo must come
 * before showAlert for anything to happen.
 */
package app.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.c2s.formlib.data.GeolocationAddressResult;
import com.c2s.quickconnectapp.activities.ScannerActivity;
import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.fragments.SingleScannerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import json.JsonMapperProvider;

/**
 * Services that the form views ask of their host activity through ViewFactory.createView:
 * 0 scanner (bar code, RFID; the code comes back as the activity result "scan_value" under the
 * request code given by selectItem), 1 confirmation of a row deletion, 2 download of the image of
 * a drawing (the local Uri goes to onSuccess), 3 address search (the JSON list of
 * GeolocationAddressResult goes to onSuccess), 4 opening of a web address. A host activity
 * implements ViewFactory by returning new HostViewFactory().createView(id).
 */
public class HostViewFactory implements ViewFactory {

    /**
     * This is the most addresses the geocoding call is asked for per search.
     */
    private static final int GEOCODING_LIMIT = 10;

    @Override
    public ActivityBinder createView(int itemId) {
        return new HostBinder(itemId);
    }

    static class HostBinder implements ActivityBinder {
        private final int service;
        private Activity activity;
        private MessageListener listener;
        /**
         * This is the activity request code for the scanner and also names the download's cache
         * file. It stays 0 if selectItem is never called.
         */
        private int requestCode;

        HostBinder(int service) {
            this.service = service;
        }

        @Override
        public void attachTo(Activity act) {
            activity = act;
        }

        @Override
        public void bindListener(MessageListener listener) {
            this.listener = listener;
        }

        @Override
        public void selectItem(int position) {
            requestCode = position;
        }

        @Override
        public void showAlert(String title, String text) {
            // Without an attached activity the request is dropped and the listener hears nothing.
            // The same happens for a service number outside 0 to 4.
            if (activity == null) {
                return;
            }
            switch (service) {
                case 0:
                    scan(title, text);
                    break;
                case 1:
                    confirm(title);
                    break;
                case 2:
                    download(text);
                    break;
                case 3:
                    geocode(text);
                    break;
                case 4:
                    openUrl(text);
                    break;
            }
        }

        /**
         * key: svc_qrcode, svc_rfid or svc_delim_rfid: (each may end in _in_dialog); the
         * delimiter of an RFID code follows the key, after the field's id and "\u00a4" in a dialog.
         */
        private void scan(String key, String value) {
            // Any key containing "rfid" selects the RFID mode, and every other key selects the bar
            // code mode.
            boolean rfid = key != null && key.contains("rfid");
            String delimiter = null;
            if (key != null && key.startsWith("svc_delim_rfid") && value != null) {
                delimiter = value.substring(value.indexOf('\u00a4') + 1);
            }
            int mode = rfid ? SingleScannerFragment.MODE_RFID : SingleScannerFragment.MODE_BARCODE;
            Intent intent = ScannerActivity.createIntentWithCode(activity, mode, false, delimiter);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * The question is the string resource named by the key (the key itself when there is
         * none).
         */
        private void confirm(String key) {
            // getIdentifier returns 0 when no string resource has that name, and the raw key is
            // then shown instead.
            int resId = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
            new AlertDialog.Builder(activity)
                    .setMessage(resId != 0 ? activity.getString(resId) : key)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On OK the listener receives the key itself as the success message.
                            if (listener != null) listener.onSuccess(key);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) listener.onCancel();
                        }
                    })
                    .show();
        }

        private void download(final String url) {
            if (TextUtils.isEmpty(url)) {
                // An empty or null address fails at once, without starting a thread.
                answer(false, "no address");
                return;
            }
            // Android refuses network reads on the main thread, so the copy runs on its own
            // thread, and answer brings the result back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // There is one cache file per request code: a later download with the same
                    // code overwrites the earlier image.
                    File file = new File(activity.getCacheDir(), "draw_img_" + requestCode);
                    Uri source = Uri.parse(url);
                    // content and file Uris are read through the ContentResolver, and any other
                    // scheme is opened as a java.net.URL.
                    try (InputStream in = "content".equals(source.getScheme()) || "file".equals(source.getScheme())
                            ? activity.getContentResolver().openInputStream(source) : new URL(url).openStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        answer(true, Uri.fromFile(file).toString());
                    } catch (Exception e) {
                        // Any failure, such as a malformed address or an I/O error, ends as
                        // onError with the exception message.
                        answer(false, e.getMessage());
                    }
                }
            }).start();
        }

        private void geocode(String query) {
            if (TextUtils.isEmpty(query)) {
                // An empty query returns with no answer at all, so the listener is never called.
                return;
            }
            QuickConnectWebAPIController.getInstance().geocodingAddress(query, GEOCODING_LIMIT,
                    new QuickConnectWebAPIController.OnGeocodingAddress() {
                        @Override
                        public void onResultGeocoding(List<GeolocationAddressResult> result) {
                            try {
                                // The result list is serialized to a JSON array string, and a
                                // serialization failure becomes onError.
                                answer(true, JsonMapperProvider.getMapper().writeValueAsString(result));
                            } catch (Exception e) {
                                answer(false, e.getMessage());
                            }
                        }

                        @Override
                        public void onResultGeocodingError(ErrorInformation errorInformation) {
                            // A null error object gives onError(null).
                            answer(false, errorInformation != null ? errorInformation.getDetailMessage() : null);
                        }
                    });
        }

        private void openUrl(String url) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException | NullPointerException e) {
                // If no app can show the address, onError receives the exception message.
                answer(false, e.getMessage());
            }
        }

        /**
         * The listener hears the answer on the main thread.
         */
        private void answer(final boolean success, final String message) {
            // With no bound listener the result is discarded.
            if (listener == null) {
                return;
            }
            // Results from the download thread and the geocoding callback are posted to the main
            // thread, so listeners may update views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        listener.onSuccess(message);
                    } else {
                        listener.onError(message);
                    }
                }
            });
        }
    }
}
