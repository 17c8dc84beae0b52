/*
 * Runs queued file downloads and uploads in a foreground service on one background thread. Each
 * start intent adds its TransferRequest list to a shared queue under the instance lock, refreshes
 * the ongoing notification with the queue size, and sends a message carrying the start id to a
 * handler on a HandlerThread. That handler drains the queue through nextRequest and handleRequest,
 * which picks downloadFile or uploadFile from the request mode over one Retrofit client. Once the
 * queue is empty it calls stopSelf with the start id. Results reach only the overridable
 * shouldProcess and shouldRespond hooks.
 */
package app.net2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.core.BaseApplication;
import app.core.DrawableResIds;
import app.core.ResourceIds;
import app.crashlog.CrashLogger;
import debug.DebugFlags;
import com.c2s.quickconnectapp.api.AcceptLanguageHeaderInterceptor;
import interceptors.PostAuthInterceptor;
import interceptors.PreAuthInterceptor;
import json.JsonMapperProvider;
import app.transfer.TransferDefaults;
import app.transfer.TransferRequest;
import app.transfer.TransferResponse;
import app.transfer.TransferSettings;
import com.c2s.quickconnectapp.activities.MainActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.Retrofit;

public class TransferService extends Service  {

    private final String logTag = CrashLogger.classTag(TransferService.class);

    /**
     * Built once per service instance during construction, before onCreate. It must stay declared
     * above uploadApi, because field initializers run in textual order and uploadApi reads it.
     */
    private final Retrofit retrofit = buildRetrofit();
    private final DownloadApi uploadApi = retrofit.create(
            DownloadApi.class);

    /**
     * Shared between the main thread, which appends in onStartCommand, and the handler thread,
     * which removes, so it is touched only through the synchronized methods.
     */
    private ArrayList<TransferRequest> pendingRequests = new ArrayList<>();
    /**
     * Queue size right after the latest enqueue, shown in the notification text.
     */
    private int pendingCount = 0;
    private int processedCount = 0;

    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;

    public TransferService() {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "CTOR");
        }
    }

    /**
     * On API 26 and later, registers a low-importance silent channel whose id must equal the one
     * given to NotificationCompat.Builder in onStartCommand. Older versions have no channels, so
     * nothing is done there.
     */
    private void createNotificationChannel2()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);

            NotificationChannel channel = new NotificationChannel("QuickConnectTransferService", "QuickConnect transfert service",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs the request synchronously on the handler thread and streams the body to the local
     * content Uri. A 304 leaves transferResponse untouched, and I/O errors propagate to
     * handleRequest after the finally block closes the streams.
     */
    private void downloadFile(Context appContext, String fileName, String urlDistant, String options,
                              TransferResponse transferResponse) throws IOException
    {
        Response<ResponseBody> response = uploadApi.downloadIfChanged(urlDistant, options).execute();

        Uri localUri = Uri.parse(fileName);
        Uri remoteUri = Uri.parse(urlDistant);
        if (response.isSuccessful())
        {
            InputStream is = null;
            OutputStream os = null;
            try {
                transferResponse.setRemoteUri(response.headers().get("Content-Type"));
                transferResponse.setLocalName(response.headers().get("ETag"));
                transferResponse.setRemoteName(response.headers().get("Content-Disposition"));

                ResponseBody resp = response.body();
                if (resp != null)
                {
                    // Copies in 4 KB chunks until read returns -1; for example, a 10,000-byte body
                    // is written as 4096, 4096 and 1808 bytes.
                    byte[] buffer = new byte[4096];
                    int read;
                    CrashLogger.getInstance().logVerbose(logTag, "Downloading file into " + localUri.toString());
                    is = resp.byteStream();
                    os = appContext.getContentResolver().openOutputStream(localUri);
                    do {
                        read = is.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        os.write(buffer, 0, read);
                    } while (true);
                    os.flush();
                    CrashLogger.getInstance().logVerbose(logTag, "Downloaded file into " + localUri.toString());
                }
                else
                {
                    transferResponse.getLocalName();
                }
            } finally {
                // These closes run even when the copy throws. An exception from close itself also
                // goes up to handleRequest.
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
        }
        else
        {
            // 304 : document inchangé, rien à signaler
            int code = response.code();
            // Only non-304 failures change the response, recording the HTTP message and code and
            // marking it Failed.
            if (code != 304)
            {
                transferResponse.setMessageAndErrorCode(response.message(), code);
                transferResponse.setCode(ServiceStatus.Failed);
            }
        }
    }

    /**
     * Sends the local content under the part name "fileContent" and its own file name, with its
     * MIME type taken from the content resolver.
     */
    private void uploadFile(String fileName, String urlDistant, TransferResponse transferResponse) throws IOException
    {
        // The last path segment becomes the uploaded file name; for example, a Uri ending in
        // /docs/report.pdf gives report.pdf.
        Uri localUri = Uri.parse(fileName);
        String profileName = localUri.getLastPathSegment();

        // A null type from the resolver yields a part with no media type instead of failing.
        String contentType = getContentResolver().getType(localUri);
        MultipartBody.Part part =
                MultipartBody.Part.createFormData(
                        "fileContent",
                        profileName,
                        UriRequestBody.create(contentType != null ? MediaType.parse(contentType) : null, localUri));


        // Synchronous call, so the handler thread blocks for as long as the client's timeouts
        // allow.
        Response<ResponseBody> response = uploadApi.uploadFile(urlDistant, part).execute();
        if (!response.isSuccessful())
        {
            int code = response.code();
            transferResponse.setMessageAndErrorCode(response.message(), code);
            transferResponse.setCode(ServiceStatus.Failed);
        }
        else
        {
            String newSize = response.headers().get("X-C2S-STORAGE-NEW-SIZE");
            int tailleCloud = 0;
            // An absent or empty header keeps 0. A header that is not a plain integer makes
            // parseInt throw NumberFormatException, which handleRequest's generic catch turns into
            // a Failed response with code 1.
            if (!TextUtils.isEmpty(newSize))
            {
                tailleCloud = Integer.parseInt(newSize);
            }

            Log.v("DEBUGSRE", "doc uploaded: " + localUri + "( " + tailleCloud + " Mo )");

            transferResponse.setErrorCode(tailleCloud);
        }
    }

    /**
     * Enrichir une liste de requêtes
     * @param intent Intent à traiter
     * @return nombre de requêtes en attente
     */
    public synchronized int enqueueRequests(Intent intent)
    {
        // A missing extra adds nothing, so the returned size then counts only requests left from
        // earlier starts.
        ArrayList<TransferRequest> requests = intent.getParcelableArrayListExtra("transfer_request");
        if (requests != null)
        {
            pendingRequests.addAll(requests);
        }
        return pendingRequests.size();
    }

    /**
     * Une requête (résultat) va être envoyée
     */
    protected boolean shouldRespond(TransferRequest request, TransferResponse response)
    {
        // The default ignores its arguments. Within this class, results go nowhere but this hook,
        // and both callers ignore the returned value.
        return true;
    }

    /**
     * Une requête va être traitée.
     */
    protected boolean shouldProcess(TransferRequest request, TransferResponse transferResponse)
    {
        // Returning false skips the transfer and also the shouldRespond call for that request.
        return true;
    }

    /**
     * Obtenir la prochaine requête à traiter.
     * @return la prochaine requête, ou null si la file est vide
     */
    public synchronized TransferRequest nextRequest()
    {
        // Removes from the head, so requests run in arrival order.
        if (pendingRequests.size() > 0)
        {
            return pendingRequests.remove(0);
        }
        return null;
    }

    Retrofit buildRetrofit() {
        String sessionId = BaseApplication.getOrCreateSessionId();

        final int logLevel = CrashLogger.logThreshold;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // HTTP lines are logged at BASIC only when CrashLogger's threshold equals VERBOSE; any
        // other threshold turns HTTP logging off.
        logging.setLevel(
                logLevel == CrashLogger.VERBOSE.intValue() ?
                        HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Large files can take minutes, so connecting gets 60 s and each read or write gets 180 s
        // without progress.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(180, TimeUnit.SECONDS);
        builder.writeTimeout(180, TimeUnit.SECONDS);
        // Application interceptors run in the order added, so the logger at the end sees the
        // request after the language and auth interceptors have changed it.
        builder.addInterceptor(new AcceptLanguageHeaderInterceptor());
        builder.addInterceptor(new PreAuthInterceptor());
        builder.addInterceptor(new PostAuthInterceptor());
        builder.addInterceptor(logging);

        ObjectMapper mapper = JsonMapperProvider.getMapper();
        Retrofit.Builder retroBuilder = (new Retrofit.Builder())
                .addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create(mapper))
                .baseUrl(sessionId)
                .client(builder.build());

        Retrofit retrofit = retroBuilder.build();

        return retrofit;
    }

    /**
     * Traiter une requête
     */
    protected void handleRequest(TransferRequest request)
    {
        // A null request only logs when debugging is on, and no response is produced.
        if (request == null)
        {
            if (DebugFlags.enabled)
            {
                CrashLogger.getInstance().logNotice(logTag,
                    "Aucune requête entrante");
            }
            return;
        }

        TransferSettings settings = request.getSettings();
        int mode = settings.getMode();
        String urlDistant = settings.getRemoteUri();
        String fileName = settings.getLocalPath();
        String options = settings.getTag();

        if (DebugFlags.enabled)
        {
            CrashLogger.getInstance().logNotice(logTag, "onHandleWork: traitement urlDistant=" + urlDistant);

        }
        TransferResponse transferResponse = new TransferResponse(request);

        if (shouldProcess(request, transferResponse))
        {
            try
            {
                // A mode matching neither constant skips both transfers, yet the untouched
                // response still reaches shouldRespond.
                if (mode == TransferDefaults.pendingCount) {
                    downloadFile(this, fileName, urlDistant, options, transferResponse);
                }
                else if (mode == TransferDefaults.maxConcurrent) {
                    uploadFile(fileName, urlDistant, transferResponse);
                }
            } catch (IOException e) {
                // Both catches record the exception message with error code 1 and mark the
                // response Failed, so a failed transfer does not stop the handler loop from taking
                // the next request.
                transferResponse.setMessageAndErrorCode(e.getMessage(), 1);
                transferResponse.setCode(ServiceStatus.Failed);
            }
            catch (Exception e) {
                transferResponse.setMessageAndErrorCode(e.getMessage(), 1);
                transferResponse.setCode(ServiceStatus.Failed);
            }

            if (DebugFlags.enabled)
            {
                CrashLogger.getInstance().logNotice(logTag, "onHandleWork: sendResponse pour urlDistant=" + urlDistant);
            }

            shouldRespond(request, transferResponse);
        }
        else
        {
            if (DebugFlags.enabled)
            {
                CrashLogger.getInstance().logNotice(logTag,
                   "onHandleWork: traitement annulé par trigger pour urlDistant=" + urlDistant);
            }
        }

    }

    /**
     * Processeur de requêtes.
     */
    private Looper looper;
    /**
     * Created in onCreate so that onStartCommand can post to it. Every message runs on the single
     * HandlerThread, so transfers never overlap.
     */
    private RequestHandler handler;

    private final class RequestHandler extends Handler
    {
        public RequestHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message message)
        {
            boolean done = false;

            // Drains the whole queue in one message, including requests added by later starts
            // while it runs.
            do {
                TransferRequest request = nextRequest();
                if (request != null)
                {
                    handleRequest(request);
                }
                else
                {
                    // stopSelf(int) stops the service only if arg1 is the most recent start id. If
                    // another onStartCommand came after this message was sent, the service stays
                    // up and that start's own message drains the queue again.
                    stopSelf(message.arg1);
                    break;
                }
            } while (!done);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        if (DebugFlags.enabled)
        {
            CrashLogger.getInstance().logNotice(logTag, "onBind");
        }
        // Started-only service: returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        if (DebugFlags.enabled)
        {
            CrashLogger.getInstance().logNotice(logTag, "onCreate");
        }

        // One background thread per service instance; its looper is kept so that onDestroy can end
        // it.
        HandlerThread thread = new HandlerThread("TransferServiceThread");
        thread.start();
        looper = thread.getLooper();
        handler = new RequestHandler(looper);
    }

    @Override
    public void onDestroy() {
        if (DebugFlags.enabled)
        {
            CrashLogger.getInstance().logVerbose(logTag, "onDestroy");
        }

        if (looper != null)
        {
            // quitSafely lets messages that are already due finish, drops later ones and ends the
            // thread.
            looper.quitSafely();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugFlags.enabled) {
            CrashLogger.getInstance().logNotice(logTag, "onStartCommand");
        }
        // The channel must exist before startForeground posts a notification on it.
        createNotificationChannel2();

        // Enqueued before the notification is built, so the count includes this intent's requests;
        // for example, 1 left plus 2 new shows the text followed by (3).
        pendingCount = enqueueRequests(intent);

        // A reply sent by TransferLauncher.deliverResponse is handled on the request thread, like
        // the result of a transfer.
        final TransferResponse reply = intent.getParcelableExtra("transfer_response");
        if (reply != null)
        {
            // Posted before this start's drain message, so on the handler thread it runs ahead of
            // it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shouldRespond(null, reply);
                }
            });
        }

        Intent broadcastIntent = new Intent(this, MainActivity.class);
        String notifTitle = this.getString(ResourceIds.notificationTitle);
        String contentText = String.format("%1$s (%2$d)",
                this.getString(ResourceIds.notificationText), pendingCount);

        // Android 12 and later require an explicit mutability flag on a PendingIntent; older
        // versions get 0.
        int code = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?
                PendingIntent.FLAG_IMMUTABLE :
                0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, broadcastIntent, code);

        notificationBuilder = new NotificationCompat.Builder(this,
                "QuickConnectTransferService")
                .setContentTitle(notifTitle)
                .setSmallIcon(DrawableResIds.drawableResId)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setSound(null);
        notification = notificationBuilder.build();

        // Every start uses the same non-zero id 1, so a repeat start replaces the one notification
        // with an updated count.
        startForeground(1, notification);

        // Se programmer.
        Message msg = handler.obtainMessage();
        // Carries the start id that handleMessage later hands to stopSelf.
        msg.arg1 = startId;
        handler.sendMessage(msg);

        // If the process is killed, the system does not restart the service, and the in-memory
        // queue is lost.
        return START_NOT_STICKY;
    }
}
