/*
 * Builds transfer requests, starts the transfer service with them and sends replies back to the
 * requesting client. The createDefaultRequest, createRequest, buildRequest chain fills defaults
 * and checks paths. startTransfer and startTransfers check every request, then start the service
 * named by transferServiceClass inside this app's package, with the list under "transfer_request".
 * Replies pass through sendErrorResponse, sendRequestResponse, sendResponse and deliverResponse,
 * ending as a TransferResponse under "transfer_response" sent to the component named by the
 * request's ServiceMessage.
 */
package app.transfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.net.UnknownServiceException;
import java.util.ArrayList;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.net2.ServiceMessage;
import app.net2.ServiceStatus;
import debug.DebugFlags;

public final class TransferLauncher {

    private static final String logTag = CrashLogger.classTag(TransferLauncher.class);

    /**
     * Public and mutable: startTransfers reads it on every call, so reassigning it redirects later
     * launches.
     */
    public static String transferServiceClass = "com.c2s.quickconnectapp.services.QuickConnectTransferService";

    /**
     * Same as buildRequest with deletable fixed to false.
     */
    public static TransferRequest createRequest(String correlationId,
                                                String localPath,
                                                String remoteUri,
                                                String serviceAppName,
                                                String serviceClass,
                                                int mode,
                                                long ttl,
                                                String tag,
                                                String requestTag,
                                                int priority) {
        return buildRequest(correlationId,
                localPath,
                remoteUri,
                serviceAppName,
                serviceClass,
                mode,
                ttl,
                false,
                tag,
                requestTag,
                priority);
    }

    public static TransferRequest buildRequest(String correlationId,
                                               String localPath,
                                               String remoteUri,
                                               String serviceAppName,
                                               String serviceClass,
                                               int mode,
                                               long ttl,
                                               boolean deletable,
                                               String tag,
                                               String requestTag,
                                               int priority) {

        // Both checks throw before any object is built; TextUtils.isEmpty treats null and ""
        // alike.
        if(TextUtils.isEmpty(localPath)) {
            throw new IllegalArgumentException("local must be valid path");
        }

        if(TextUtils.isEmpty(remoteUri)) {
            throw new IllegalArgumentException("remote must be valid URL");
        }

        TransferRequest result = new TransferRequest();
        // The correlation id is stored as the message; sendRequestResponse and the
        // TransferResponse(TransferRequest) constructor read it back through getMessage as the
        // reply's correlation id.
        result.setMessage(correlationId);
        result.setRequestTag(requestTag);
        result.setSettings(new TransferSettings(localPath, remoteUri, mode,
                ttl, deletable, tag, priority));
        // deliverResponse later addresses the reply with this delegate's getTitle as package and
        // getBody as class.
        result.setDetail(new ServiceMessage(serviceAppName, serviceClass));
        return result;
    }

    public static TransferRequest createDefaultRequest(String correlationId,
                                                       String localPath,
                                                       String remoteUri,
                                                       String serviceAppName,
                                                       String serviceClass,
                                                       int mode,
                                                       String tag,
                                                       String requestTag,
                                                       int priority) {
        // 0x93a80 is 604800, the seconds in seven days; multiplied by 0x3e8 (1000) it gives
        // 604800000, the week in milliseconds.
        return createRequest(correlationId,
                localPath,
                remoteUri,
                serviceAppName,
                serviceClass,
                mode,
                0x93a80L * 0x3e8L,  // TTL 1 semaine
                tag,
                requestTag,
                priority);
    }

    public static void sendResponse(Context context,
                                    String correlationId,
                                    ServiceMessage delegate,
                                    ServiceStatus status,
                                    String text,
                                    int errorCode,
                                    String localPath,
                                    int priority) {

        TransferResponse response = new TransferResponse();
        response.setCorrelationId(correlationId);
        response.setCode(status);
        response.setPriority(priority);
        response.setLocalPath(localPath);
        // Null or empty text skips setMessageAndErrorCode, so errorCode is dropped too;
        // sendErrorResponse passes "" and 0 and so never sets a message.
        if(!TextUtils.isEmpty(text)) {
            response.setMessageAndErrorCode(text, errorCode);
        }

        deliverResponse(context, delegate, response);
    }

    /**
     * Replies with only a status and local path, reusing the request's correlation id, delegate
     * and priority.
     */
    public static void sendErrorResponse(Context context, TransferRequest request,
                                         ServiceStatus status, String localPath) {
        sendRequestResponse(context, request, status, "", 0, localPath);
    }

    public static void sendRequestResponse(Context context, TransferRequest request, ServiceStatus status, String text,
                                        int errorCode, String localPath) {
        if(request == null) {
            throw new IllegalArgumentException("Transfer request is mandatory");
        }

        // Priority comes from the request's settings, so the request must carry settings.
        sendResponse(context, request.getMessage(), request.getDetail(),
                status, text, errorCode, localPath, request.getSettings().getPriority());
    }

    public static void startTransfers(Context context, ArrayList<TransferRequest> requests)
            throws UnknownServiceException {

        if(requests == null) {
            throw new IllegalArgumentException("Requests list can not be null");
        }

        if(DebugFlags.verbose) {
            // The batch size is logged only when DebugFlags.verbose is set.
            LoggerRegistry.getLogger().logNotice(logTag, "Transfer : "
                    + requests.size() + " requests");
        }

        // Every request is checked before anything starts, so one request without settings or with
        // an empty local path throws IllegalArgumentException and no service is launched; an empty
        // list passes and still starts the service.
        for(TransferRequest request : requests) {
            if(request.getSettings() == null) {
                LoggerRegistry.getLogger().logInfo(logTag, "request with no settings");
                throw new IllegalArgumentException("Bad settings request");
            }

            if(TextUtils.isEmpty(request.getSettings().getLocalPath())) {
                LoggerRegistry.getLogger().logInfo(logTag, "request with local path empty");
                throw new IllegalArgumentException("localPath is empty");
            }

        }

        // The target package comes from the application instance, not from the context argument,
        // so the service class must live in this app.
        String packageName = BaseApplication.getInstance().getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, transferServiceClass);
        // Each TransferRequest reaches the service through its writeToParcel and CREATOR.
        intent.putParcelableArrayListExtra("transfer_request", requests);

        // From Android O on, startForegroundService is used, otherwise startService; both return
        // null when no matching service exists, which becomes UnknownServiceException.
        ComponentName compName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.startForegroundService(intent) : context.startService(intent);

        if(null == compName) {
            throw new UnknownServiceException("Service "
                    + transferServiceClass
                    + " non installé dans "
                    + packageName);
        }
    }

    private static void deliverResponse(Context context, ServiceMessage delegate,
                                        TransferResponse response) {
        // A null context or delegate throws IllegalArgumentException before any intent is built.
        if(context == null) {
            throw new IllegalArgumentException("Context est obligatoire");
        }

        if(delegate == null) {
            throw new IllegalArgumentException("Delegate est obligatoire");
        }

        String packageName = delegate.getTitle();
        String className = delegate.getBody();
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.putExtra("transfer_response", response);
        // The reply service reads "transfer_response" in onStartCommand and always calls
        // startForeground, so it is started like startTransfers. A client that cannot be reached
        // is only logged, never thrown.
        ComponentName compName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.startForegroundService(intent) : context.startService(intent);
        if(null == compName) {
            LoggerRegistry.getLogger().logInfo(logTag,
                    "Impossible de répondre à l'application cliente");
        }
    }

    public static void startTransfer(Context context, TransferRequest request) throws UnknownServiceException {
        if(request == null) {
            throw new IllegalArgumentException("Request can not be null");
        }
        // Wraps the single request in a one-element list so it takes the same checks and launch as
        // a batch.
        ArrayList<TransferRequest> requests = new ArrayList<>(1);
        requests.add(request);
        startTransfers(context, requests);
    }

}
