/*
 * Finishes each file transfer handled by the TransferService base class. shouldRespond finds the
 * queued transfer by the response's correlation id and updates its state, error, tokens and local
 * URI according to status and mode. It then deletes that transfer's session from the queue and
 * broadcasts the outcome locally. The queue repository is injected in the constructor through the
 * application component, so it is set before any response is handled. Responses without a body or
 * correlation id are only logged and never broadcast.
 */
package com.c2s.quickconnectapp.services;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import javax.inject.Inject;

import app.AppComponent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.BaseApplication;
import debug.DebugFlags;
import app.formdata.DocumentTransfer;
import app.filepicker.FileInfo;
import app.filepicker.FilePickUtils;
import app.crashlog.CrashLogger;
import app.repository.SessionRepository;
import app.transfer.TransferDefaults;
import app.transfer.TransferRequest;
import app.transfer.TransferResponse;
import app.net2.ServiceStatus;
import app.net2.TransferService;

/*
 * Service de transfert des fichiers : met à jour la pièce jointe concernée
 * et diffuse le résultat du transfert.
 */
public class QuickConnectTransferService extends TransferService {

	/**
	 * Simple class name used as the log tag.
	 */
	private final String logTag2 = this.getClass().getSimpleName();

    /**
     * Met à jour la pièce jointe à la fin d'un transfert puis diffuse le résultat.
     *
     * @param request
     * @param response
     */
	@Override
	protected boolean shouldRespond(TransferRequest request, TransferResponse response)
	{

		// Every path returns true; the early returns skip both the queue update and the broadcast.
		if (response == null)
		{
			CrashLogger.getInstance().logInfo(logTag2, "Pas de TransfertServiceResponse lors du afterHandleWorkItem!");
			return true;
		}

		if (TextUtils.isEmpty(response.getCorrelationId()))
		{
			CrashLogger.getInstance().logInfo(logTag2,"Pas de CorrelationId lors du afterHandleWorkItem!");
			return true;
		}

		ServiceStatus responseStatus = response.getCode();
		boolean isSuccess = (responseStatus == ServiceStatus.Success);

		if (DebugFlags.verboseLogging)
		{
			CrashLogger.getInstance().logVerbose(logTag2, "afterHandleWorkItem " + response.toString());
		}

		// Récupère l'Id de la Queue retourné par le WorkItem lors de l'opération
		String queueId = response.getCorrelationId();
		// The correlation id is the queue id; an unknown id still leads to a broadcast, but
		// without local URI or content type.
		DocumentTransfer transfer = transferQueue.findById(queueId);

		if (transfer == null)
		{
			CrashLogger.getInstance().logInfo(logTag2, "afterHandleWorkItem : Impossible de trouver le QCAttachment d'ID " + queueId);
		}
		else {

			boolean fileChanged = false;

			if (isSuccess)
			{
				// In this mode the local file size is compared with the size the response carries
				// in getErrorCode2. Local 1000 against response 998 marks the transfer with state
				// 3, code -1 and "Invalid size"; when file info cannot be read, the server size
				// stands in for the local one and the check passes.
				if (response.getMode() == TransferDefaults.maxConcurrent)
				{
					fileChanged = false;
					Uri uri = Uri.parse(transfer.localUri);
					FileInfo fileInfo = FilePickUtils.getFileInfo(BaseApplication.getInstance(), uri);
					int serverSize = response.getErrorCode2();

					int cellSize = fileInfo != null ? fileInfo.size : serverSize;
					if (cellSize != serverSize)
					{
						fileChanged = true;
						transfer.transferState = 3;
						transfer.errorCode = -1;
						transfer.errorMessage = "Invalid size";
					}
				}

				if (!fileChanged)
				{
					// Set state
					transfer.transferState = 4;
					// Clears any earlier error on success.
					transfer.recordError(0, "");

					// Get tokens
					String eTag = response.getLocalName();

					if (!TextUtils.isEmpty(eTag)) {
						transfer.eTag = eTag;
					}
					String remoteUri = response.getRemoteUri();
					if (!TextUtils.isEmpty(remoteUri)) {
						transfer.docContentType = remoteUri;
					}
					String remoteName = response.getRemoteName();

					// In pendingCount mode the local URI is re-resolved from the remote name and
					// content type, and replaced only when the result differs.
					if (response.getMode() == TransferDefaults.pendingCount)
					{
						Uri cellUri = FilePickUtils.resolveUriFromHeaders(BaseApplication.getInstance(), Uri.parse(transfer.localUri), remoteName, transfer.docContentType);
						if (cellUri != null && !cellUri.toString().equals(transfer.localUri))
						{
							transfer.localUri = cellUri.toString();
							CrashLogger.getInstance().logWarning(logTag2, "afterHandleWorkItem réaffectation localUri " + transfer.localUri);
						}
					}

				}
			}
			else if (responseStatus == ServiceStatus.Failed)
			{
				// Set state
				transfer.transferState = 3;
				// The server's error code and message are recorded only in pendingCount mode,
				// otherwise the previous error stays; statuses other than Success and Failed
				// change neither state nor error.
				if (response.getMode() == TransferDefaults.pendingCount) {
					transfer.recordError(response.getErrorCode(), response.getMessage());
				}
			}

			// Runs for every found transfer whatever its outcome, including a size mismatch.
			transferQueue.deleteSession(transfer);

		}
		// Envoie un broadcast  pour indiquer la fin du transfert
		Intent broadcast = new Intent("com.c2s.quickconnect.service.TRANSFER_CALLBACK_ACTION");
		if(transfer != null) {
			broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_CALLBACK_LOCAL_URI", transfer.localUri);
			broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_CALLBACK_CONTENT_TYPE", transfer.docContentType);
		}
		else CrashLogger.getInstance().logInfo(logTag2,"afterHandleWorkItem : attachment is null "+ queueId);

		// These extras are sent in every broadcast, while the local URI and content type above are
		// added only when the transfer was found.
		broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_ATTACHMENT_ID", queueId);
		broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_MODE", response.getMode());
		broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_HANDLE_TYPE", response.getPriority());
		broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_CODE", responseStatus.getCode());
		broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_MESSAGE", response.getMessage());
		broadcast.putExtra("com.c2s.quickconnect.service.TRANSFER_DOCUMENTID", response.getTag());


		LocalBroadcastManager.getInstance(QuickConnectTransferService.this).sendBroadcast(broadcast);
		return true;
	}

	// File d'attente des transferts
	@Inject
	SessionRepository transferQueue;

	public QuickConnectTransferService()
	{
        	// Injection at construction sets transferQueue before the base class can call
        	// shouldRespond.
        	AppComponent.getComponent().injectTransferService(this);
    	}

}
