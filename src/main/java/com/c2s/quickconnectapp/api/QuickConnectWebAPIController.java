/*
 * Client-side controller for the app's server API: it signs users in and out, synchronizes local
 * data with the server, registers for push notifications, and runs searches, geocoding and
 * actions, mostly turning failures into an ErrorInformation through getInformationsFromError. A
 * full synchronization pass holds the static mLockSynchro flag. It first uploads pending edited
 * forms and consents, after asking the storage API for attachment URIs, then pulls repository
 * pages into the injected repositories until the server reports no more data. Progress and errors
 * of the current pass live in mTrackingInfo, which the RxJava callbacks write and the sync methods
 * read back after subscribe returns. A sync requested while another runs sets mWantOtherSync, so
 * the running one loops once more. Blocking methods use Retrofit Call.execute and answer on the
 * calling thread, while several Rx calls observe on the main thread or post their listeners to the
 * main looper.
 */
package com.c2s.quickconnectapp.api;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.repository.AccountRepository;
import app.repository.ContactRepository;
import app.repository.DocumentRepository;
import app.repository.FavoriteRepository;
import app.repository.FormCacheRepository;
import app.repository.FormValueRepository;
import app.repository.HistoryRepository;
import app.repository.LogRepository;
import app.repository.PreferenceRepository;
import app.repository.ServerRepository;
import app.repository.SessionRepository;
import app.repository.TemplateRepository;
import app.repository.TranslationRepository;

import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.data.GeolocationAddressResult;
import com.c2s.formlib.data.ResultSet;
import com.c2s.quickconnectapp.api.action.SendActionRequest;
import com.c2s.quickconnectapp.api.action.SendActionResponse;
import com.c2s.quickconnectapp.api.dto.DistantSettingsDTO;
import com.c2s.quickconnectapp.api.dto.DocumentIndexDTO;
import com.c2s.quickconnectapp.api.dto.OrganizationalUnitInfo;
import com.c2s.quickconnectapp.api.dto.StorageInfoDTO;
import com.c2s.quickconnectapp.api.dto.UserViewerDTO;
import com.c2s.quickconnectapp.api.geocoding.GeocodingAddressAPI;
import com.c2s.quickconnectapp.api.geocoding.GeocodingAddressResult;
import com.c2s.quickconnectapp.api.geocoding.ReverseGeocodingRequest;
import com.c2s.quickconnectapp.api.geocoding.ReverseGeocodingResponse;
import com.c2s.quickconnectapp.api.notificationhub.RegisterNotificationHubRequest;
import com.c2s.quickconnectapp.api.notificationhub.RegisterNotificationHubResponse;
import com.c2s.quickconnectapp.api.notificationhub.UnregisterNotificationHubRequest;
import com.c2s.quickconnectapp.api.olddeclaration.SearchOldDeclarationRequest;
import com.c2s.quickconnectapp.api.olddeclaration.SearchOldDeclarationResponse;
import com.c2s.quickconnectapp.api.searchfields.ADUser;
import com.c2s.quickconnectapp.api.searchfields.GetSearchFieldValuesRequest;
import com.c2s.quickconnectapp.api.searchfields.GetSearchFieldValuesResponse;
import com.c2s.quickconnectapp.api.todolist.DownloadTodoListRequest;
import com.c2s.quickconnectapp.api.todolist.DownloadTodoListResponse;
import com.c2s.quickconnectapp.api.validatecache.GetValidateCacheValuesRequest;
import com.c2s.quickconnectapp.api.validatecache.GetValidateCacheValuesResponse;
import com.c2s.quickconnectapp.services.QuickConnectTransferService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import app.core.BaseApplication;
import app.crashlog.BlobUploader;
import app.crashlog.CrashLogger;
import app.crashlog.OperationResult;
import app.crashlog.Stopwatch;
import app.formdata.DocumentTransfer;
import app.formdata.EditedForm;
import app.formdata.EquipmentRecord;
import app.formdata.FormAcceptance;
import app.formdata.FormDefinition;
import app.formdata.FormEditRecord;
import app.preferences.PreferenceStore;
import app.preferences.UserParameter;
import app.support.DownloadCache;
import app.transfer.TransferDefaults;
import app.transfer.TransferLauncher;
import app.transfer.TransferRequest;

import json.JsonMapperProvider;
import json.SettingsParser;
import app.AppComponent;
import app.di.AppInjector;
import app.AppStrings;
import debug.DebugFlags;
import response.BaseResponse;
import items.ConnectionItem;
import app.summary.TransferStateCount;
import network.ConnectivityUtils;
import settings.ServerSettings;

import util.DateUtils;
import util.ErrorUtils;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Obtained through getInstance. The lock flags and the log thread below are static, so a rebuilt
 * controller still sees a sync, registration or log upload that an earlier instance started.
 */
public class QuickConnectWebAPIController {
    /**
     * Action codes passed to getInformationsFromError. They choose which DTO class a JSON error
     * body is read into and enable the dispatcher 404 case, so the values must stay distinct; they
     * are 0 to 15 with no repeats.
     */
    static final int ACTION_CHANGE_PASSWORD = 4;
    static final int ACTION_CHECK_DISPATCHER = 5;
    static final int ACTION_DOWNDLOAD_TODOLIST = 12;
    static final int ACTION_FORGOT_PASSWORD = 15;
    static final int ACTION_LOGIN = 0;
    static final int ACTION_LOGOUT = 2;
    static final int ACTION_REGISTER_NOTIFICATION = 10;
    static final int ACTION_REVERSE_GEOCODING = 8;
    static final int ACTION_SEARCH_AD = 6;
    static final int ACTION_SEARCH_EQP_FROM_SCAN = 13;
    static final int ACTION_SEARCH_FAMILY = 7;
    static final int ACTION_SEARCH_OLD_DECLARATION = 9;
    static final int ACTION_SEND_ACTION = 14;
    static final int ACTION_STORE_ARRAY_INDEXES = 3;
    static final int ACTION_SYNCHRONIZE = 1;
    static final int ACTION_UNREGISTER_NOTIFICATION = 11;
    /**
     * Form library version sent with SynchronizeDeclarationRequest and
     * SynchronizeRepositoryRequest, and as libVersion in push registration.
     */
    static final int FORMLIB_VERSION = 12;
    /**
     * Log tag used with the CrashLogger calls in this class.
     */
    static final String mTag = CrashLogger.classTag(QuickConnectWebAPIController.class);
    /**
     * Each server path here is used by appending it to the session id. For example, session id
     * "s1" with PATH_API_SIGN_IN gives "s1/api/account/signin" as the Retrofit sub-path.
     */
    public static String PATH_API_SIGN_IN = "/api/account/signin";
    public static String PATH_API_SIGN_OUT = "/api/account/signout";
    public static String PATH_API_SYNCHRONIZE = "/api/mobile/synchronize";
    public static String PATH_API_SYNCHRONIZE_EQUIPMENT = "/api/mobile/synchronizeequipment";
    public static String PATH_API_SYNCHRONIZE_DECLARATION = "/api/mobile/synchronizedeclaration";
    public static String PATH_API_SYNCHRONIZE_REPOSITORY = "/api/mobile/synchronizerepository";
    public static String PATH_API_CHANGE_USER_PASSWORD = "/api/user/changeuserpassword";
    public static String PATH_API_FORGET_PASSWORD = "/api/user/forgetpassword";
    public static String PATH_API_SEARCH_FIELDS = "/api/entities/datasource/getsearchfieldvalues";
    public static String PATH_STORE_INDEX = "/api/storage/StoreArrayIndexes";
    /**
     * Reverse geocoding in this class does not use this constant; it takes its base URL from
     * ServerSettings.getGeocodingUrl().
     */
    public static String URL_GEOCODING_ADDRESS = "https://nominatim.openstreetmap.org/";
    public static String PATH_API_REVERSE_GEOCODING = "/api/mobile/reversegeocoding";
    public static String PATH_API_SEARCH_OLD_DECLARATION = "/api/mobile/searchdeclarationformobile";
    public static String URL_GRAPH = "https://graph.microsoft.com/v1.0/";
    /**
     * Concatenated once when the class initializes, so assigning URL_GRAPH later does not change
     * this value.
     */
    public static String URL_GRAPH_GET_USERS = QuickConnectWebAPIController.URL_GRAPH + "users";
    public static String URL_API_VALIDATE_CACHE = "/api/entities/datasource/validatecache";
    public static String PATH_API_SEARCH_AD = "/api/AADQuery/searchuser";
    public static String PATH_API_REGISTER_NOTIFICATION = "/api/mobile/pushnotificationregister";
    public static String PATH_API_UNREGISTER_NOTIFICATION = "/api/mobile/pushnotificationunregister";
    public static String PATH_API_DOWNLOAD_TODOLIST = "/api/mobile/downloadtodolist";
    /**
     * Format string whose %1$s placeholder takes one argument when the disclaimer address is
     * built.
     */
    public static String PATH_API_DISCLAIMER_RGPD = "https://legal.provider.example/documents/ConfidentialityRules-%1$s.html";
    public static String PATH_API_SEARCH_EQP_FROM_SCAN = "/api/entities/datasource/getsearchequipment";
    public static String PATH_API_SEND_ACTION = "/api/mobile/action";

    /**
     * Outcome of a full synchronization; the boolean repeats whether the sync was manual. The UI
     * listener receives these calls posted to the main looper, while the async listener receives
     * them on the syncing thread.
     */
    public interface OnSynchronizeListener {
        void onSynchronizeSuccess(SynchronizeRepositoryResponse result, boolean manualSync);

        void onSynchronizeError(ErrorInformation errorInformation, boolean manualSync);
    }

    public interface OnSynchronizeRepositoryListener {
        void onSynchronizeRepositorySuccess(SynchronizeRepositoryResponse result, boolean manualSync);

        void onSynchronizeRepositoryError(ErrorInformation errorInformation, boolean manualSync);
    }

    /**
     * Outcome of SynchronizeEquipmentAsync, called on whichever thread delivers the Rx callback;
     * it is not posted to the main looper.
     */
    public interface OnSynchronizeEquipmentListener {
        void onSynchronizeEquipmentSuccess(SynchronizeEquipmentResponse result);

        void onSynchronizeEquipmentError(ErrorInformation errorInformation);
    }

    /**
     * Called on the thread that ran reverseGeocodingFromCoordinatesAsync, because that method
     * blocks on the request.
     */
    public interface OnReverseGeocodingListener {
        void onReverseGeocodingSuccess(ReverseGeocodingResponse result);

        void onReverseGeocodingError(ErrorInformation errorInformation);
    }

    /**
     * geocodingAddress delivers both methods on the main thread, because its observable observes
     * on AndroidSchedulers.mainThread().
     */
    public interface OnGeocodingAddress {
        void onResultGeocoding(List<GeolocationAddressResult> result);

        void onResultGeocodingError(ErrorInformation errorInformation);
    }

    /**
     * hasMoreData is false when the server leaves IsThereMoreItems null.
     */
    public interface OnSearchFromAzureADListener {
        void onSearchFromAzureADSuccess(List<ADUser> result, boolean hasMoreData);

        void onSearchFromAzureADError(ErrorInformation errorInformation);
    }

    public interface OnSearchFromFamilyListener {
        void onSearchFromFamilySuccess(GetSearchFieldValuesResponse result);

        void onSearchFromFamilyError(ErrorInformation errorInformation);
    }

    public interface OnSendActionListener {
        void onSendActionSuccess(SendActionResponse result);

        void onSendActionError(ErrorInformation errorInformation);
    }

    public interface OnSearchEqpFromScanListener {
        void onSearchEqpFromScanSuccess(EquipmentRecord result);

        void onSearchEqpFromScanError(ErrorInformation errorInformation);
    }

    public interface OnValidateCacheListener {
        void onValidateCacheSuccess(GetValidateCacheValuesResponse result);

        void onValidateCacheError(ErrorInformation errorInformation);
    }

    /**
     * changePassword delivers server results on the main thread, but offline and missing-session
     * errors arrive at once on the caller's thread.
     */
    public interface OnChangePasswordListener {
        void onChangePasswordSuccess(ResetPasswordResponse result);

        void onChangePasswordError(ErrorInformation errorInformation);
    }

    /**
     * Static monitor for getInstance, so threads calling it concurrently cannot each build and
     * publish a different controller.
     */
    private final static Object synchronizerObject = new Object();
    /**
     * Held while a full or equipment sync runs. It is taken with compareAndSet(false, true) and
     * cleared at the end of synchronizeRepositoryAsync, by either failure handler, and after an
     * equipment reply.
     */
    static AtomicBoolean mLockSynchro=new AtomicBoolean();
    /**
     * Guards push registration. registerNotification sets it, and registerNotificationAsync or
     * unregisterNotification clear it once their request finishes; SynchronizeAsync only starts a
     * registration while it is clear.
     */
    static AtomicBoolean mLockRegister=new AtomicBoolean();
    /**
     * Set when a sync is requested while mLockSynchro is held. SynchronizeAsync consumes it after
     * a pass and runs one more pass, so several requests made during one pass collapse into a
     * single extra pass.
     */
    static AtomicBoolean mWantOtherSync=new AtomicBoolean();
    /**
     * Thread uploading log files. Non-null and alive means an upload is in progress; the thread
     * resets it to null when it finishes.
     */
    static Thread mTransferLogs;
    /**
     * Tracking for the current pass, replaced at the start of each full or equipment pass. The Rx
     * callbacks write Status, ErrorCode, HasMoreData and counts into it, and the sync methods read
     * them after subscribe returns.
     */
    private SynchonizeTrackingInfo mTrackingInfo;

    /**
     * Shared controller, rebuilt by getInstance when the application's injector changes.
     */
    private static QuickConnectWebAPIController sInstance;
    /** The graph of the application this controller serves; a new application gets a new controller. */
    private AppInjector mInjector;
    /**
     * Filled by mInjector.injectWebApiController in the constructor. The code below keeps pending
     * EditedForm entries in mVelsaTroEditedDataRepository, DocumentTransfer records in
     * mQCAttachmentRepository, and FormAcceptance consents in mQCConsentRGPDRepository.
     */
    HistoryRepository mEquipmentRepository;
    GeocodingAddressAPI mGeocodingApi;
    FormValueRepository mQCConsentRGPDRepository;
    FavoriteRepository mVelsaTroEditedDataRepository;
    TemplateRepository mVelsaTroHistoricalEditedDataRepository;
    DocumentRepository mSharedListRepository;
    FormCacheRepository mQCFieldCacheRepository;
    PreferenceRepository mInboxRepository;
    TranslationRepository mInternationalizationRepository;
    ContactRepository mVelsaTroRepository;
    SessionRepository mQCAttachmentRepository;
    AccountRepository mTodoListRepository;
    LogRepository mTodoListTasksRepository;
    ServerRepository mQCActionRepository;

    /**
     * Captures the current injector and lets it fill the repository and geocoding fields;
     * getInstance compares this captured injector with the current one to decide whether to
     * rebuild.
     */
    private QuickConnectWebAPIController() {
        mInjector = AppComponent.getInjector();
        mInjector.injectWebApiController(this);
    }

    /**
     * Failure handling for the declarations of a pass. Each form is set to transfer state 3, which
     * checkBeforeLogoutAsync counts as failed, and written back through updateAll. The pass is
     * then marked KO and its HTTP code recorded. A non-zero code makes SynchronizeAsync skip the
     * repository pull after a failed upload; a null or empty list only updates tracking.
     */
    private void OnErrorSynchronizeAsync(ErrorInformation errorInformation, List<EditedForm> editedDataList) {
        if (editedDataList != null && editedDataList.size() > 0) {

            for (EditedForm its : editedDataList) {
                its.transferState = 3;
            }
            mVelsaTroEditedDataRepository.updateAll(editedDataList);
        }
        mTrackingInfo.Status = "KO";
        if (errorInformation != null) {
            mTrackingInfo.ErrorCode = errorInformation.getHttpCode();
        }
    }

    /**
     * Applies one page of the repository reply. HasMoreData is taken first from infos.hasMoreData,
     * and a reply without infos ends the loop. Settings, organizational unit, user parameters,
     * features, identity, token and sync markers are saved next. Then each data family is cleared
     * when synchronizationMode is 1, updated with the new items, and given its deletion list.
     */
    private void OnNextSynchronizeRepositoryAsync(SynchronizeRepositoryResponse response) {
        mTrackingInfo.HasMoreData = response.infos != null && response.infos.hasMoreData;
        if (response.settings != null)
            applyDistantSettings(response.settings);

        if (response.infos != null) {
            // The change flags are written onto the response itself, so listeners receiving it can
            // tell whether the logo or the features changed.
            response.hasLogoUOChanged = applyOrganizationalUnitInformation(response.infos.OUInfos);
            applyParamUser(response.infos.userParameterValue, response.infos.userParameterToDelete);
            response.hasFeaturesChanged = BaseApplication.saveFeatures(response.infos.subscribedFeatures);

            if (response.infos.UserInfos != null) {
                UserViewerDTO us = response.infos.UserInfos;
                PreferenceStore.setUserIdentity(BaseApplication.getInstance(), us.FirstName, us.LastName, us.Job, us.Phone, us.EMail);
            }

            // appInformation is serialized to JSON and stored through saveToken, as login does
            // with its own reply.
            BaseApplication.saveToken(JsonMapperProvider.serialize(response.appInformation));

            BaseApplication.saveSetting(response.infos.distantSyncNumber);

            BaseApplication.saveUserId(response.infos.lastSyncDate);

            // synchronization mode 1: full reload, local data is cleared first
            if (response.infos.synchronizationMode == 1) {
                // Clearing happens before the new forms are written; clearing after updateAll
                // would wipe the page just received.
                mVelsaTroRepository.clearAll();
            }

            if (response.infos.forms != null && response.infos.forms.size() > 0) {
                // FormDownloadedCount holds only this page's size; a later page with forms
                // overwrites it.
                mVelsaTroRepository.updateAll(response.infos.forms);
                mTrackingInfo.FormDownloadedCount = response.infos.forms.size();
            }

            if (response.infos.formsToDelete != null && response.infos.formsToDelete.size() > 0) {
                // Deleted form names go to insertNames, and the same ids are removed from the
                // field cache and consent repositories. For example, formsToDelete with 2 entries
                // sets FormDeletedCount to 2.
                mVelsaTroRepository.insertNames(response.infos.formsToDelete);
                mTrackingInfo.FormDeletedCount = response.infos.formsToDelete.size();
                mQCFieldCacheRepository.deleteByIds(response.infos.formsToDelete);
                mQCConsentRGPDRepository.deleteByKeys(response.infos.formsToDelete);
            }

            if (response.infos.synchronizationMode == 1) {
                mInboxRepository.clearAll();
            }

            if (response.infos.inboxItems != null && response.infos.inboxItems.size() > 0) {
                mInboxRepository.updateAll(response.infos.inboxItems);
                mTrackingInfo.InboxDownloadedCount = response.infos.inboxItems.size();
            }

            if (response.infos.inboxItemsToDelete != null && response.infos.inboxItemsToDelete.size() > 0) {
                mInboxRepository.insertAll(response.infos.inboxItemsToDelete);
                mTrackingInfo.InboxDeletedCount = response.infos.inboxItemsToDelete.size();
            }

            if (response.infos.synchronizationMode == 1) {
                mTodoListRepository.clearAll();
                mTodoListTasksRepository.clearAll();
            }

            if (response.infos.synchronizationMode == 1) {
                mSharedListRepository.clearAll();
            }

            if (response.infos.sharedList != null && response.infos.sharedList.size() > 0) {
                mSharedListRepository.updateAll(response.infos.sharedList);
                mTrackingInfo.SharedListDownloadedCount = response.infos.sharedList.size();
            }

            if (response.infos.sharedListToDelete != null && response.infos.sharedListToDelete.size() > 0) {
                mSharedListRepository.insertAll(response.infos.sharedListToDelete);
                // Shared-list deletions also remove the same codes from translations and set both
                // deleted counts. A non-empty I18nDatasToDelete below then overwrites
                // I18nDatasDeletedCount: 2 shared-list deletions and 5 translation deletions end
                // with I18nDatasDeletedCount = 5.
                mInternationalizationRepository.deleteByCodes(response.infos.sharedListToDelete);
                mTrackingInfo.SharedListDeletedCount = response.infos.sharedListToDelete.size();
                mTrackingInfo.I18nDatasDeletedCount = response.infos.sharedListToDelete.size();
            }

            // Translations are cleared after the shared-list deletions touched them and before the
            // new I18nDatas are written, so in mode 1 only this page's translations remain.
            if (response.infos.synchronizationMode == 1) {
                mInternationalizationRepository.clearAll();
            }

            if (response.infos.I18nDatas != null && response.infos.I18nDatas.size() > 0) {
                mInternationalizationRepository.updateAll(response.infos.I18nDatas);
                mTrackingInfo.I18nDatasDownloadedCount = response.infos.I18nDatas.size();
            }

            if (response.infos.I18nDatasToDelete != null && response.infos.I18nDatasToDelete.size() > 0) {
                mInternationalizationRepository.insertCodes(response.infos.I18nDatasToDelete);
                mTrackingInfo.I18nDatasDeletedCount = response.infos.I18nDatasToDelete.size();
            }

            if (response.infos.synchronizationMode == 1) {
                mQCActionRepository.clearAll();
            }

            if (response.infos.actions != null && response.infos.actions.size() > 0) {
                mQCActionRepository.updateAll(response.infos.actions);
                mTrackingInfo.ActionDownloadedCount = response.infos.actions.size();
            }

            if (response.infos.actionToDelete != null && response.infos.actionToDelete.size() > 0) {
                // Actions are removed by name with deleteByNames, while other families pass their
                // deletion lists to insert methods.
                mQCActionRepository.deleteByNames(response.infos.actionToDelete);
                mTrackingInfo.ActionDeletedCount = response.infos.actionToDelete.size();
            }
        }
        // The log upload starts only on the last page of a pull.
        if (!mTrackingInfo.HasMoreData) {
            processTransferLogFiles();
        }
    }

    /**
     * Turns the raw nodes of one equipment into an EquipmentRecord, attaches its documents, copies
     * its schema and equipment ids onto the response for the listener, stamps it, and stores it.
     * Past declarations read from historicalData go to the historical repository. A record that
     * fails to build is only logged, and the caller still passes the response to its listener.
     */
    private void OnNextSynchronizeEquipmentAsync(SynchronizeEquipmentResponse response) {
        if (response != null && response.data != null) {
            EquipmentRecord qe;
            qe = EquipmentRecord.fromNodes(response.data, response.binding, response.propertyOrder, response.bindingTypes, response.defaultLanguage);
            Calendar calendar = Calendar.getInstance();
            if (qe != null) {
                response.equipment = qe;
                qe.documents = response.documents;
                response.schemaId = qe.entitySchemaId;
                response.instanceId = qe.equipmentId;
                // createDate is the local time of download, not a value from the server.
                qe.createDate = calendar.getTime();
                mEquipmentRepository.update(qe);

                if (response.historicalData != null) {
                    // Only the datas node of historicalData is read; a null or empty list is
                    // logged as having no past declaration.
                    List<FormEditRecord> datas = FormEditRecord.listFromJson(response.historicalData.path("datas"));
                    if (datas != null && datas.size() > 0) {
                        mVelsaTroHistoricalEditedDataRepository.saveAll(datas);
                    } else {
                        CrashLogger.getInstance().logVerbose(mTag, String.format("Pas d'ancienne déclaration pour l'équipement %1$s", qe.equipmentCode));
                    }
                }
            } else {
                CrashLogger.getInstance().logInfo(mTag, "Erreur de l'analyse de l'équipement ");
            }
        }
    }

    /**
     * Runs full sync passes on the calling thread. If no push registration is stored and none is
     * running, one is started first. Each pass gets a fresh mTrackingInfo, uploads local edits,
     * and pulls the repository only while ErrorCode is still 0. Returns the success of the last
     * pass, true when another sync already held the lock and this request was queued through
     * mWantOtherSync, or false when an exception escaped and was reported as a failure.
     */
    private boolean SynchronizeAsync(OnSynchronizeListener synchronizeListener, boolean isManualSync, OnSynchronizeListener synchronizeListenerAsync) {
        boolean isQueued = false;
        try {
            AppComponent application = AppComponent.appComponent();
            // not yet registered for push notifications
            if (TextUtils.isEmpty(PreferenceStore.getRegistrationId(application)) && !mLockRegister.get()) {
                // registerPushNotification goes through registerNotification, which takes the lock
                // itself; registerNotificationAsync clears it.
                application.registerPushNotification();
            }
            // Only the thread that wins compareAndSet runs passes; any other falls through to the
            // queued branch below.
            if (mLockSynchro.compareAndSet(false, true)) {
                boolean isSuccess = true;
                while (true) {
                    if (DebugFlags.enabled) {
                        CrashLogger.getInstance().logVerbose(mTag, "Start");
                    }
                    // A new object per pass, so counts and Status do not carry over from a
                    // previous pass. QRCode stays null here, while SynchronizeEquipmentAsync
                    // stores the scanned code in it.
                    mTrackingInfo = new SynchonizeTrackingInfo();
                    mTrackingInfo.ManualSync = isManualSync;
                    mTrackingInfo.QRCode = null;
                    synchronizeEditedDataAsync(synchronizeListener, isManualSync, synchronizeListenerAsync);
                    // ErrorCode holds the HTTP code recorded by a failed upload. With 0 the pull
                    // still runs, including after a failure reported with code 0.
                    if (mTrackingInfo.ErrorCode == 0) {
                        synchronizeRepositoryAsync(synchronizeListener, isManualSync, synchronizeListenerAsync);
                    }
                    // Failure handling sets Status to KO, so a failure in either step marks this
                    // pass unsuccessful.
                    if (mTrackingInfo.Status == "KO") {
                        isSuccess = false;
                    }
                    if (DebugFlags.enabled) {
                        CrashLogger.getInstance().logVerbose(mTag, "Stop");
                    }
                    // another synchronization was requested while this one was running
                    if (!mWantOtherSync.compareAndSet(true, false)) {
                        return isSuccess;
                    }
                    // the pass released the lock; take it again, or let the sync holding it run
                    if (!mLockSynchro.compareAndSet(false, true)) {
                        return isSuccess;
                    }
                    if (DebugFlags.enabled) {
                        CrashLogger.getInstance().logVerbose(mTag, "Sync again");
                    }
                }
            }
            if (DebugFlags.enabled) {
                CrashLogger.getInstance().logVerbose(mTag, "Already running");
            }
            // Sets the flag without waiting; the running pass checks it when it finishes and
            // loops. If several requests arrive meanwhile, they still produce one extra pass.
            mWantOtherSync.compareAndSet(false, true);
            isQueued = true;
        } catch (Exception exc) {
            // The full stack trace is used only when debug flags are on; otherwise only the
            // exception message, with HTTP code 0.
            String message = DebugFlags.enabled ? ErrorUtils.getStackTraceString(exc) : exc.getMessage();
            setSynchroOnFailedState(new ErrorInformation(0, null, message), synchronizeListener, synchronizeListenerAsync, isManualSync);
        }
        return isQueued;
    }

    /**
     * Runs SynchronizeAsync directly on the calling thread with no async listener, and returns
     * what SynchronizeAsync returns.
     */
    public boolean SynchronizeFromSyncAdapter(OnSynchronizeListener synchronizeListener, boolean isManualSync) {
        return SynchronizeAsync(synchronizeListener, isManualSync, null);
    }

    /**
     * Uploads pending declarations and consents. Edited forms are marked state 2, one of the
     * pending states for checkBeforeLogoutAsync, and their attachments are registered with
     * storage; a storage error fails the pass with those forms marked failed. Consents are marked
     * state 2 and saved back. With neither kind present no request is sent and true is returned.
     * Otherwise one SynchronizeDeclarationRequest carries both lists, and the result is whether
     * ErrorCode is still 0 after subscribe returns.
     */
    private boolean synchronizeEditedDataAsync(OnSynchronizeListener synchronizeListener, boolean isManualSync, OnSynchronizeListener synchronizeListenerAsync) {
        boolean isEditedDataToProcess = false;
        boolean isConsentsDataToProcess = false;

        List<EditedForm> editedDatas = mVelsaTroEditedDataRepository.getAllEntries();

        if (editedDatas != null && !editedDatas.isEmpty()) {
            for (EditedForm its : editedDatas) {
                its.transferState = 2;
                if (DebugFlags.enabled) {
                    CrashLogger.getInstance().logVerbose(mTag, String.format("SynchronizeEditedAsync traitement déclaration %1$s", its.editedFormId));
                }
            }
            mTrackingInfo.EditedDataCount = editedDatas.size();
            // The forms are passed to deleteAll before any network work; on failure
            // OnErrorSynchronizeAsync writes them back through updateAll with state 3.
            mVelsaTroEditedDataRepository.deleteAll(editedDatas);

            // Attachments are handled first, so the declarations sent below already carry the
            // storage URIs that updateDeclarationWithStorageUri writes into these same EditedForm
            // objects.
            ErrorInformation errorInformation = processAttachmentStep1Async(editedDatas);
            if (errorInformation != null) {
                setSynchroOnFailedState(errorInformation, editedDatas, synchronizeListener, synchronizeListenerAsync, isManualSync);
                return false;
            }
            isEditedDataToProcess = true;
        }

        List<FormAcceptance> consentsDatas = mQCConsentRGPDRepository.getAll();

        if (consentsDatas != null && consentsDatas.size() > 0) {
            for (FormAcceptance its : consentsDatas) {
                its.transferState = 2;
                if (DebugFlags.enabled) {
                    CrashLogger.getInstance().logVerbose(mTag, String.format("SynchronizeAsync traitement consentement %1$s", its.formEntryId));
                }
            }

            mTrackingInfo.ConsentsDataCount = consentsDatas.size();
            // Consents are saved with state 2 here; on success OnNextSynchronizeDeclarationAsync
            // saves them again with state 4.
            mQCConsentRGPDRepository.insertAll(consentsDatas);
            isConsentsDataToProcess = true;
        }

        if (!isEditedDataToProcess && !isConsentsDataToProcess) {
            if (DebugFlags.enabled) {
                CrashLogger.getInstance().logVerbose(mTag, "SynchronizeEditedAsync pas de déclaration à transférer");
            }
            // do not send the Sync query
            return true;
        }

        QuickConnectWebAPI apiService = AppComponent.appComponent().quickConnectApi();

        final SynchronizeDeclarationRequest request = new SynchronizeDeclarationRequest(FORMLIB_VERSION, editedDatas, consentsDatas);

        String subPath = BaseApplication.getOrCreateSessionId()+PATH_API_SYNCHRONIZE_DECLARATION;
        final List<EditedForm> finalEditedDataSave = editedDatas;
        final List<FormAcceptance> finalConsentsDataSave = consentsDatas;
        final OnSynchronizeListener finalSynchronizeListenerAsync = synchronizeListenerAsync;
        final OnSynchronizeListener finalSynchronizeListener = synchronizeListener;
        final boolean finalIsManualSync = isManualSync;
        apiService.synchronizeDeclaration(subPath, request).subscribe(new io.reactivex.observers.DisposableObserver<SynchronizeDeclarationResponse>() {
            @Override
            public void onNext(SynchronizeDeclarationResponse value) {
                try {
                    // An exception while applying the reply is handled like a network error, so
                    // the forms are marked failed rather than left in state 2.
                    OnNextSynchronizeDeclarationAsync(value, finalEditedDataSave, finalConsentsDataSave);
                } catch (Exception ex) {
                    ErrorInformation errorInformation = getInformationsFromError(ex, ACTION_SYNCHRONIZE);
                    setSynchroOnFailedState(errorInformation, finalEditedDataSave, finalSynchronizeListener, finalSynchronizeListenerAsync, finalIsManualSync);
                }
            }

            @Override
            public void onError(Throwable e) {
                ErrorInformation errorInformation = getInformationsFromError(e, ACTION_SYNCHRONIZE);
                setSynchroOnFailedState(errorInformation, finalEditedDataSave, finalSynchronizeListener, finalSynchronizeListenerAsync, finalIsManualSync);
            }

            @Override
            public void onComplete() {
                // dumpInfo runs only on completion, so a failed request logs no tracking summary
                // from this observer.
                if(mTrackingInfo!=null){
                    mTrackingInfo.dumpInfo();
                }
            }
        });
        if (DebugFlags.enabled)
            CrashLogger.getInstance().logVerbose(mTag, "Stop");

        // In this class ErrorCode is written only by failure handlers, so this returns false only
        // when a failure with a non-zero code was delivered before subscribe returned.
        return (mTrackingInfo.ErrorCode == 0);
    }

    /**
     * Pulls repository pages until HasMoreData turns false, then reports the first successfully
     * applied page to the listeners and releases mLockSynchro. Each loop turn sends a new request.
     * onNext applies the page and sets HasMoreData from it, while any error clears HasMoreData
     * through setSynchroOnFailedState. Example: replies with hasMoreData true, true, false give
     * three requests, and the listeners receive the first reply.
     */
    private void synchronizeRepositoryAsync(OnSynchronizeListener synchronizeListener, boolean isManualSync, OnSynchronizeListener synchronizeListenerAsync) {
        String sessionId = BaseApplication.getOrCreateSessionId();
        String subPath = sessionId+PATH_API_SYNCHRONIZE_REPOSITORY;
        QuickConnectWebAPI apiService = AppComponent.appComponent().quickConnectApi();

        final OnSynchronizeListener finalSynchronizeListener = synchronizeListener;
        final OnSynchronizeListener finalSynchronizeListenerAsync = synchronizeListenerAsync;
        final boolean finalIsManualSync = isManualSync;
        // Set to true so the loop sends at least one request; only a callback can end the loop.
        mTrackingInfo.HasMoreData = true;

        while (mTrackingInfo.HasMoreData) {
            final SynchronizeRepositoryRequest request = new SynchronizeRepositoryRequest(0, FORMLIB_VERSION);
            apiService.synchronizeRepository(subPath, request).subscribe(new io.reactivex.observers.DisposableObserver<SynchronizeRepositoryResponse>() {
                @Override
                public void onNext(SynchronizeRepositoryResponse value) {
                    try {
                        OnNextSynchronizeRepositoryAsync(value);
                        // Only the first applied page is kept for the success callback; later
                        // pages leave it unchanged.
                        if (mTrackingInfo.ResponseForTrigger == null)
                            mTrackingInfo.ResponseForTrigger = value;
                    } catch (Exception exc) {
                        ErrorInformation errorInformation = getInformationsFromError(exc, ACTION_SYNCHRONIZE);
                        // A null list, because a repository failure has no declarations to mark
                        // failed.
                        setSynchroOnFailedState(errorInformation, null, finalSynchronizeListener, finalSynchronizeListenerAsync, finalIsManualSync);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ErrorInformation errorInformation = getInformationsFromError(e, ACTION_SYNCHRONIZE);
                    setSynchroOnFailedState(errorInformation, null, finalSynchronizeListener, finalSynchronizeListenerAsync, finalIsManualSync);
                }

                @Override
                public void onComplete() {
                    if (mTrackingInfo != null) {
                        mTrackingInfo.dumpInfo();
                    }
                }
            });
        }

        // Listener exceptions are caught here, so a throwing listener cannot skip the lock release
        // below.
        try {
            SynchronizeRepositoryResponse res = mTrackingInfo.ResponseForTrigger;
            if (res != null) {
                if (synchronizeListener != null || synchronizeListenerAsync != null) {
                    // a callback has been specified
                    if (synchronizeListenerAsync != null)
                        synchronizeListenerAsync.onSynchronizeSuccess(res, isManualSync);

                    // The UI listener is posted to the main looper, after the async listener has
                    // already run on this thread.
                    if (synchronizeListener != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finalSynchronizeListener.onSynchronizeSuccess(res, isManualSync);
                            }
                        });
                    }
                }
            }
        } catch (Exception exc) {

        }
        // Releases the lock after a pull. setSynchroOnFailedState releases it on failure, and
        // SynchronizeAsync may take it again for a queued pass.
        mLockSynchro.set(false);
    }

    /**
     * Merges the server's global and user settings into one map and saves it. Both strings are
     * parsed by SettingsParser, and user keys override global ones. Example: global {a=1, b=2} and
     * user {b=3} save {a=1, b=3}. When both strings are empty, null is passed to
     * saveCustomProperties.
     */
    private void applyDistantSettings(DistantSettingsDTO dts) {
        if (dts == null)
            return;
        Map<String, String> globalSettings = null;
        Map<String, String> userSettings = null;
        if (!TextUtils.isEmpty(dts.distantGlobalSettings)) {
            globalSettings = SettingsParser.parse(dts.distantGlobalSettings);
        }

        if (!TextUtils.isEmpty(dts.distantUserSettings)) {
            userSettings = SettingsParser.parse(dts.distantUserSettings);
        }

        // user settings override the global ones
        if (userSettings != null && userSettings.size() > 0) {
            if (globalSettings == null)
                globalSettings = new HashMap<String, String>();
            for (String entry : userSettings.keySet()) {
                globalSettings.put(entry, userSettings.get(entry));
            }
        }
        BaseApplication.saveCustomProperties(globalSettings);
    }

    /**
     * Returns what setCredentials reports for the unit's name and logo, or false when no unit info
     * came; the caller stores it as hasLogoUOChanged.
     */
    private boolean applyOrganizationalUnitInformation(OrganizationalUnitInfo oui) {
        boolean result = false;
        if (oui != null) {
            result = BaseApplication.setCredentials(oui.Name, oui.Logo);

        }
        return result;
    }

    /**
     * Removals run before additions, so a parameter named in both lists ends up added.
     */
    private void applyParamUser(List<UserParameter> params, List<String> delParams) {
        if (delParams != null) {
            for (String itsToDelete : delParams) {
                BaseApplication.removeUserParam(itsToDelete);
            }
        }
        if (params != null && params.size() > 0) {

            BaseApplication.addUserParams(params);

        }
    }

    /**
     * Reports a sync failure and ends the pass. The async listener is called on this thread and
     * the UI listener is posted to the main looper. HasMoreData is cleared so the repository loop
     * stops, and mLockSynchro is released so a later sync can start. mTrackingInfo must already
     * exist when this runs.
     */
    private void setSynchroOnFailedState(ErrorInformation errorInformation, OnSynchronizeListener synchronizeListener, OnSynchronizeListener synchronizeListenerAsync, boolean isManualSync) {
        final OnSynchronizeListener finalSynchronizeListener = synchronizeListener;
        final ErrorInformation finalErrorInformation = errorInformation;
        final boolean finalIsManualSync = isManualSync;
        if (synchronizeListenerAsync != null) {
            synchronizeListenerAsync.onSynchronizeError(finalErrorInformation, finalIsManualSync);
        }

        if (finalSynchronizeListener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finalSynchronizeListener.onSynchronizeError(finalErrorInformation, finalIsManualSync);
                }
            });
        }
        mTrackingInfo.HasMoreData = false;
        mLockSynchro.set(false);
        CrashLogger.getInstance().logInfo(mTag, String.format("setSynchroOnFailedState %1$s", errorInformation == null ? "erreur inconnue!" : errorInformation.getDetailMessage()));
    }

    /**
     * Marks the declarations failed and records KO in tracking before the listeners are told, so
     * the saved state is already updated when they react.
     */
    private void setSynchroOnFailedState(ErrorInformation errorInformation, List<EditedForm> editedDataList, OnSynchronizeListener synchronizeListener, OnSynchronizeListener synchronizeListenerAsync, boolean isManualSync) {
        OnErrorSynchronizeAsync(errorInformation, editedDataList);
        setSynchroOnFailedState(errorInformation, synchronizeListener, synchronizeListenerAsync, isManualSync);
    }

    /**
     * Runs after the server accepted the upload. Declarations are set to state 4 and passed to
     * removeAll, and consents are saved with state 4. Housekeeping then runs in order: expired
     * edited data, scanned equipment older than yesterday, queued attachment uploads, then cached
     * attachment files.
     */
    private void OnNextSynchronizeDeclarationAsync(SynchronizeDeclarationResponse result, List<EditedForm> declarationList, List<FormAcceptance> consentList) {
        if (declarationList != null && declarationList.size() > 0) {

            for (EditedForm its : declarationList) {
                its.transferState = 4;
            }
            mVelsaTroEditedDataRepository.removeAll(declarationList);
        }
        if (consentList != null && consentList.size() > 0) {

            for (FormAcceptance its : consentList) {
                its.transferState = 4;
            }
            mQCConsentRGPDRepository.insertAll(consentList);
        }
        processClearEditedDataRetention();
        processClearScannedEquipmentAsync();
        processAttachmentStep2Async();
        processClearAttachmentAsync();
    }

    /**
     * Finds a DocumentTransfer by transferId, ignoring case, so "ABC" matches "abc"; returns the
     * first match, or null. Used so an attachment already queued in this batch does not get a
     * second record.
     */
    private DocumentTransfer getAttachmentFromId(List<DocumentTransfer> pList, String pAttachmentId) {
        if (pList.isEmpty())
            return null;

        for (DocumentTransfer iter : pList) {
            if (iter.transferId.compareToIgnoreCase(pAttachmentId) == 0)
                return iter;
        }
        return null;
    }

    /**
     * Writes storage URIs back into declarations. Attachments are grouped by declarationId.
     * Declarations come from editedDataList or, when absent there, from the repository, and are
     * skipped when not found. For each declaration with attachments, DistantUri is set in its
     * attachmentData map, which is keyed by correlation id. The map is re-serialized, editedData
     * is rewritten by ResultSet.updateEditedDataWithStorageUri, and all changed declarations are
     * saved together through replaceAll.
     */
    private void updateDeclarationWithStorageUri(List<DocumentTransfer> listAttToSend, List<EditedForm> editedDataList) {
        // updating storageUri in the allocated data object
        HashMap<String, List<DocumentTransfer>> listAttForDeclaration = new HashMap<String, List<DocumentTransfer>>();
        HashMap<String, EditedForm> dico = new HashMap<String, EditedForm>();

        for (EditedForm iterEd : editedDataList) {
            dico.put(iterEd.editedFormId, iterEd);
            CrashLogger.getInstance().logVerbose(mTag, String.format("updateDeclarationWithStorageUri dico.put %1$s", iterEd.editedFormId));
        }

        for (DocumentTransfer iterAtt : listAttToSend) {
            List<DocumentTransfer> listForDeclaration;
            String declarationId = iterAtt.declarationId;
            // Attachments loaded by processAttachmentStep1Async through loadAll can belong to
            // declarations outside editedDataList, so those declarations are loaded from the
            // repository.
            if (dico.get(declarationId) == null) {
                EditedForm temp = mVelsaTroEditedDataRepository.findById(declarationId);
                if (temp == null) {
                    CrashLogger.getInstance().logInfo(mTag, "Déclaration non trouvée pour la mise à jours des StorageUri : " + declarationId);
                    continue;
                }
                dico.put(declarationId, temp);
            }
            listForDeclaration = listAttForDeclaration.get(declarationId);
            if (listForDeclaration == null) {
                listForDeclaration = new ArrayList<DocumentTransfer>();
                listAttForDeclaration.put(declarationId, listForDeclaration);
            }
            listForDeclaration.add(iterAtt);
            CrashLogger.getInstance().logVerbose(mTag, String.format("updateDeclarationWithStorageUri listForDeclaration %1$s pour %2$s", iterAtt.distantUri, declarationId));
        }

        // updating the global dictionary of attachments
        ObjectMapper mapper = JsonMapperProvider.newMapper();
        List<EditedForm> declarationToSave = new ArrayList<EditedForm>();

        for (EditedForm iter : dico.values()) {
            List<DocumentTransfer> listAtt = listAttForDeclaration.get(iter.editedFormId);
            if (listAtt == null) {
                CrashLogger.getInstance().logVerbose(mTag, String.format("updateDeclarationWithStorageUri listAtt null pour %1$s", iter.editedFormId));
                continue;
            }
            HashMap<String, AttachmentItemData> dicoAtt = null;
            // Unreadable JSON leaves dicoAtt null, and the declaration is skipped below.
            try {
                dicoAtt = mapper.readValue(iter.attachmentData, new TypeReference<HashMap<String, AttachmentItemData>>() {
                });
            } catch (IOException e) {

            }
            if (dicoAtt == null) {
                CrashLogger.getInstance().logVerbose(mTag, String.format("updateDeclarationWithStorageUri dico vide %1$s", iter.editedFormId));
                continue;
            }

            boolean toSave = false;
            for (DocumentTransfer iterAtt : listAtt) {
                // Entries are keyed by correlationId; processAttachmentStep1Async sets
                // correlationId equal to the attachment Id for new records.
                AttachmentItemData aid = dicoAtt.get(iterAtt.correlationId);
                if (aid == null) {
                    CrashLogger.getInstance().logInfo(mTag, "Pas d'attachmentItemData trouvé dans la déclaration pour " + iterAtt.correlationId);
                    continue;
                }
                // A null distantUri stores a null DistantUri rather than keeping an older value.
                aid.DistantUri = iterAtt.distantUri != null ? Uri.parse(iterAtt.distantUri) : null;
                toSave = true;
            }
            if (toSave) {
                try {
                    iter.attachmentData = mapper.writeValueAsString(dicoAtt);
                    iter.editedData = ResultSet.updateEditedDataWithStorageUri(iter.editedData, dicoAtt);
                    declarationToSave.add(iter);
                } catch (JsonProcessingException ex) {
                    CrashLogger.getInstance().logDebug(mTag, "Erreur lors de l'enregistrement des storageUri dans la déclaration : " + iter.editedFormId);
                }
            } else {
                CrashLogger.getInstance().logVerbose(mTag, String.format("updateDeclarationWithStorageUri toSave false" + "pour %1$s", iter.editedFormId));
            }
        }
        if (!declarationToSave.isEmpty())
            mVelsaTroEditedDataRepository.replaceAll(declarationToSave);
        else {
            CrashLogger.getInstance().logVerbose(mTag, "updateDeclarationWithStorageUri declarationToSave vide");
        }
    }

    /**
     * Decides whether logout may go to the server, and returns true only with a non-empty UPN, an
     * online device, and no pending or failed declarations or attachments. Otherwise it finishes
     * logout itself. An empty UPN, or offline with nothing pending, clears local data and reports
     * success on this thread. Pending or failed items report an error posted to the main looper,
     * with a dedicated message when offline.
     */
    private boolean checkBeforeLogoutAsync(final OnLogoutListener logoutListener, String userUPN) {
        if (TextUtils.isEmpty(userUPN)) {
            cleanUserAssociatedDatasAsync();

            logoutListener.onLogoutSuccess(new SignOutResponse());
            return false;
        }
        boolean isOnline = ConnectivityUtils.isOnline();

        List<TransferStateCount> editedDataCounts = mVelsaTroEditedDataRepository.getAll();
        List<TransferStateCount> attachmentCounts = mQCAttachmentRepository.getAllSummaries();

        int nPendingDeclaration = 0;
        int nFailedDeclaration = 0;
        int nPendingAttachment = 0;
        int nFailedAttachment = 0;

        // counting up: states 0 to 2 are pending, state 3 is failed
        for (TransferStateCount itE : editedDataCounts) {
            // Only states 0 to 3 are counted; other states, such as 4 set after a successful
            // upload, are ignored.
            switch (itE.transferState) {
                case 0:
                case 1:
                case 2:
                    nPendingDeclaration += itE.totalCount;
                    break;

                case 3:
                    nFailedDeclaration += itE.totalCount;
                    break;
            }
        }

        for (TransferStateCount itA : attachmentCounts) {
            switch (itA.transferState) {
                case 0:
                case 1:
                case 2:
                    nPendingAttachment += itA.totalCount;
                    break;

                case 3:
                    nFailedAttachment += itA.totalCount;
                    break;
            }
        }

        // Example: 1 pending declaration and 3 failed attachments give the prefix, the singular
        // pending-form text, and the failed-attachment plural formatted with 3. An offline device
        // gets the offline message instead.
        if ((nPendingDeclaration + nPendingAttachment) > 0 || (nFailedDeclaration + nFailedAttachment) > 0) {
            // we have some data pending or failed to transfer
            if (!isOnline) {
                ErrorInformation errorInformation = new ErrorInformation(0, null, BaseApplication.getInstance().getString(AppStrings.offlineLogoutBlocked));
                fireLogoutError(logoutListener, errorInformation);
                return false;
            }

            String pendingDataMsg = BaseApplication.getInstance().getString(AppStrings.logoutPendingPrefix);

            if (nPendingDeclaration > 0) {
                pendingDataMsg += nPendingDeclaration == 1 ? BaseApplication.getInstance().getString(AppStrings.pendingFormSingular) : String.format(BaseApplication.getInstance().getString(AppStrings.pendingFormPlural), nPendingDeclaration);
            }
            if (nPendingAttachment > 0) {
                pendingDataMsg += nPendingAttachment == 1 ? BaseApplication.getInstance().getString(AppStrings.pendingAttachmentSingular) : String.format(BaseApplication.getInstance().getString(AppStrings.pendingAttachmentPlural), nPendingAttachment);
            }
            if (nFailedDeclaration > 0) {
                Application application = BaseApplication.getInstance();
                pendingDataMsg += nFailedDeclaration == 1 ? application.getString(AppStrings.failedFormSingular) : String.format(application.getString(AppStrings.failedFormPlural), nFailedDeclaration);
            }
            if (nFailedAttachment > 0) {
                Application application = BaseApplication.getInstance();
                pendingDataMsg += nFailedAttachment == 1 ? application.getString(AppStrings.failedAttachmentSingular) : String.format(application.getString(AppStrings.failedAttachmentPlural), nFailedAttachment);
            }
            ErrorInformation errorInformation = new ErrorInformation(0, null, pendingDataMsg);
            fireLogoutError(logoutListener, errorInformation);
            return false;
        }
        // Offline with nothing pending: logout completes locally, without contacting the server or
        // unregistering notifications.
        if (!isOnline) {
            cleanUserAssociatedDatasAsync();
            logoutListener.onLogoutSuccess(new SignOutResponse());
            return false;
        }
        return true;
    }

    /**
     * Starts uploads for the attachments returned by loadRecent. Each record becomes a
     * TransferRequest built from its ids, URIs, target service and transfer mode. The records are
     * passed to rankSessions, then TransferLauncher.startTransfers launches all requests. Failures
     * are logged, not thrown, so the remaining post-upload steps still run.
     */
    private void processAttachmentStep2Async() {
        List<DocumentTransfer> listOfAttForTransferService = mQCAttachmentRepository.loadRecent();

        if (listOfAttForTransferService != null && listOfAttForTransferService.size() > 0) {
            ArrayList<TransferRequest> transfersPrepared = new ArrayList<>();

            for (DocumentTransfer iterService : listOfAttForTransferService) {
                String transferId = iterService.transferId;
                String localUri = iterService.localUri;
                String distantUri = iterService.distantUri;
                TransferRequest req = TransferLauncher.createDefaultRequest(transferId, localUri, distantUri, iterService.packageName, iterService.className, iterService.transferMode, iterService.eTag, "", 0);
                transfersPrepared.add(req);
                if (DebugFlags.enabled)
                    CrashLogger.getInstance().logVerbose(mTag, String.format(Locale.ROOT, "Demande de upload %1$s vers %2$s transferState=%3$d", localUri, distantUri, iterService.transferState));
            }
            try {
                // rankSessions runs before startTransfers inside the same try, so a ranking
                // failure also prevents the launch.
                mQCAttachmentRepository.rankSessions(listOfAttForTransferService);
                TransferLauncher.startTransfers(BaseApplication.getInstance(), transfersPrepared);
            } catch (Exception exc) {
                CrashLogger.getInstance().logThrowable(mTag, "Erreur lors de startMultiTransfert", exc);
            }
        }
    }

    /**
     * For each active session, deletes the cached local file when transferMode equals
     * TransferDefaults.pendingCount, and passes the session to updateSession whether or not a file
     * was deleted.
     */
    private void processClearAttachmentAsync() {
        List<DocumentTransfer> allAttachments = mQCAttachmentRepository.getActiveSessions();
        if (allAttachments != null && allAttachments.size() > 0) {

            DownloadCache downloadCache = new DownloadCache();
            for (DocumentTransfer iter : allAttachments) {
                if (iter.transferMode == TransferDefaults.pendingCount) {
                    downloadCache.deleteCachedFile(iter.documentId, iter.localUri);
                }
                mQCAttachmentRepository.updateSession(iter);
            }
        }
    }

    /**
     * Deletes scanned equipment older than the start of yesterday, so yesterday's and today's
     * scans remain.
     */
    private void processClearScannedEquipmentAsync() {
        Date dt = DateUtils.startOfYesterday();
        mEquipmentRepository.deleteBefore(dt);
    }

    /**
     * Removes edited data past retention. Each current entry expires at editedAt plus its form's
     * retentionPeriod in days. Expired ids are passed to add and counted in
     * OldEditedDataDeletedCount, which is reset only when entries exist. Example: retention 3 and
     * editedAt Monday 10:00 expire Thursday 10:00.
     */
    private void processClearEditedDataRetention() {
        List<ConnectionItem> editedDataList = mVelsaTroEditedDataRepository.getCurrentEntries();
        Date nowDt = new Date();
        if (editedDataList != null && editedDataList.size() > 0) {
            mTrackingInfo.OldEditedDataDeletedCount = 0;
            for (ConnectionItem iter : editedDataList) {
                FormDefinition velsaTro = this.mVelsaTroRepository.getById(iter.formId);
                // retention period in days, 3 when the form is unknown
                int retentionPeriod = velsaTro != null ? velsaTro.retentionPeriod : 3;

                // Seconds are kept as a long. With int arithmetic, 30 days in milliseconds
                // (2,592,000,000) would overflow past 2,147,483,647.
                long lngRetentionPeriod = retentionPeriod * 24L * 3600;
                Date expiration = new Date(iter.editedAt.getTime() + lngRetentionPeriod * 1000);
                if (expiration.getTime() < nowDt.getTime()) {
                    mVelsaTroEditedDataRepository.add(iter.id);
                    mTrackingInfo.OldEditedDataDeletedCount++;
                }
            }
        }
    }

    /**
     * Uploads log files on one background thread. When mTransferLogs is alive, the call only logs.
     * Otherwise a new thread sends the logs through the BlobUploader, logs success with the
     * elapsed milliseconds, logs a failure event only when resultCode is positive, and sets
     * mTransferLogs back to null at the end.
     */
    private void processTransferLogFiles() {
        if (mTransferLogs != null && mTransferLogs.isAlive()) {
            CrashLogger.getInstance().logTrace(mTag, "[processTransferLogFiles] Thread de transfert dse logs déjà en cours", 0, 9500);
        } else {
            mTransferLogs = new Thread(new Runnable() {
                @Override
                public void run() {
                    // send log file
                    OperationResult res = null;
                    try {
                        final BlobUploader blobUploader = AppComponent.appComponent().blobUploader();
                        long t0 = System.currentTimeMillis();
                        OperationResult result = ((CrashLogger) CrashLogger.getInstance()).sendLogs(blobUploader);
                        int dt = (int) (System.currentTimeMillis() - t0);
                        if (result.isSuccess()) {
                            CrashLogger.getInstance().logTrace(mTag, "[processTransferLogFiles] Transfert de logs effectué avec succès", dt, 9500);
                        } else if (result.resultCode > 0) {
                            String msg = String.format("[processTransferLogFiles] Transfert de logs en erreur. Code retour de l'api transfertLogFile=%s", result);
                            CrashLogger.getInstance().logEvent(mTag, msg, dt, 9500);
                        }
                    } catch (Exception exc) {
                        res = new OperationResult();
                        res.resultCode = 999;
                        res.appendError(exc.getMessage());
                    }
                    mTransferLogs = null;
                }
            });
            mTransferLogs.start();
        }
    }

    /**
     * Asks the storage API, through a blocking Retrofit call, to index the given attachments and
     * return their storage URIs. Each DocumentTransfer becomes a DocumentIndexDTO in request order
     * and is indexed by correlationId so the reply can be matched. A successful reply goes to
     * onNextStoreArrayIndexes. Otherwise the error is logged and returned; the result is null on
     * success.
     */
    private ErrorInformation processAttachmentGetStorageUri(List<DocumentTransfer> listAttToSend, List<EditedForm> editedDataList, List<DocumentTransfer> listAttAlreadyExist) {
        Stopwatch dbgStopw = new Stopwatch();
        dbgStopw.start();

        HashMap<String, DocumentTransfer> dico = new HashMap<String, DocumentTransfer>();
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();
        String subPath = BaseApplication.getOrCreateSessionId() + PATH_STORE_INDEX;
        final StoreArrayIndexesRequest request = new StoreArrayIndexesRequest();
        int nSize = listAttToSend.size();
        mTrackingInfo.AttachmentToIndexCount = nSize;
        request.NewsDocumentsIndex = new DocumentIndexDTO[nSize];
        for (int i = 0; i < nSize; i++) {
            DocumentIndexDTO itsDTO = new DocumentIndexDTO();
            DocumentTransfer iterService = listAttToSend.get(i);
            itsDTO.initBeforeTransfert(iterService);
            // Array slot i matches listAttToSend element i.
            request.NewsDocumentsIndex[i] = itsDTO;
            dico.put(iterService.correlationId, iterService);
        }

        ErrorInformation error = null;
        Response<StoreArrayIndexesResponse> result = null;
        try {
            Call<StoreArrayIndexesResponse> obs = apiAsyncService.storeArrayIndexes(subPath, request);
            result = obs.execute();
        } catch (Exception exc) {
            error = getInformationsFromError(exc, ACTION_SYNCHRONIZE);
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors de l'indexation de document : " + exc.getMessage());
        }

        if (result != null && result.isSuccessful()) {
            onNextStoreArrayIndexes(result.body(), dico, editedDataList, listAttAlreadyExist);
        } else {
            // error is null only when execute returned, so result is non-null here and its HTTP
            // code and reason become the error.
            if (error == null) {
                error = new ErrorInformation(result.code(), null, result.message());
            }
            onErrorStoreArrayIndexes(error);
        }
        return error;
    }

    /**
     * Matches each returned StorageInfo to its request by CorrelationId. Matches with a non-empty
     * Uri get distantUri set and are saved through insertAll; unknown ids and empty URIs are only
     * logged. The already known attachments are then added, and all of them are written into the
     * declarations. A reply without StoragesInfos changes nothing and is logged.
     */
    private void onNextStoreArrayIndexes(StoreArrayIndexesResponse response, HashMap<String, DocumentTransfer> dico, List<EditedForm> editedDataList, List<DocumentTransfer> listAttAlreadyExist) {
        if (response.StoragesInfos != null) {
            List<DocumentTransfer> listToInsert = new ArrayList<DocumentTransfer>();
            for (StorageInfoDTO iter : response.StoragesInfos) {
                DocumentTransfer iterService = dico.get(iter.CorrelationId);
                if (iterService == null) {
                    String msg = String.format("Mauvais CorrelationId depuis DocStorage : %1$s", iter.CorrelationId);
                    CrashLogger.getInstance().logEvent(mTag, msg, 0, 540);
                } else {
                    if (!TextUtils.isEmpty(iter.Uri)) {
                        // Added before distantUri is set, but the list holds the same object, so
                        // the saved record carries the URI.
                        listToInsert.add(iterService);
                        iterService.distantUri = iter.Uri;
                    } else {
                        String msg = String.format("StorageUri vide DocStorage - CorrelationId %1$s", iter.CorrelationId);
                        CrashLogger.getInstance().logEvent(mTag, msg, 0, 540);
                    }
                }
            }
            // Only attachments that received a URI are saved here.
            mQCAttachmentRepository.insertAll(listToInsert);

            // Known attachments join after saving, so they update declarations without being
            // inserted again.
            listToInsert.addAll(listAttAlreadyExist);
            updateDeclarationWithStorageUri(listToInsert, editedDataList);

        } else {
            String errMessage = "Réponse de DocStorage OK alors qu'aucune StorageUri retournée";
            CrashLogger.getInstance().logEvent(mTag, errMessage, 0, 540);
        }
    }

    private void onErrorStoreArrayIndexes(ErrorInformation errRes) {
        String errMessage = String.format(Locale.ROOT, "Réponse de DocStorage KO : %1$d - %2$s", errRes.getHttpCode(), errRes.getDetailMessage());
        CrashLogger.getInstance().logEvent(mTag, errMessage, 0, 540);
    }

    /**
     * First attachment step of an upload. For each attachment in a declaration's attachmentData
     * that still lacks DistantUri, it reuses the stored record or one created earlier in this
     * batch, or creates a new record; reused records go to listAttAlreadyExist. New records are
     * saved, then whatever loadAll returns is sent to processAttachmentGetStorageUri. Returns the
     * storage error, or null.
     */
    private ErrorInformation processAttachmentStep1Async(List<EditedForm> editedDataList) {
        List<DocumentTransfer> listAttAlreadyExist = new ArrayList<DocumentTransfer>();
        List<DocumentTransfer> listAttToSend = new ArrayList<DocumentTransfer>();

        if (editedDataList != null && editedDataList.size() > 0) {
            ObjectMapper mapper = JsonMapperProvider.newMapper();
            for (EditedForm itsEDD : editedDataList) {
                if (!TextUtils.isEmpty(itsEDD.attachmentData)) {
                    HashMap<String, AttachmentItemData> dico = null;
                    try {
                        dico = mapper.readValue(itsEDD.attachmentData, new TypeReference<HashMap<String, AttachmentItemData>>() {
                        });
                    } catch (IOException e) {
                        CrashLogger.getInstance().logThrowable(mTag, "Erreur de déserialisation des AttachmentItemData pour la déclaration " + itsEDD.editedFormId, e);
                    }

                    if (dico != null) {
                        String packageName = BaseApplication.getInstance().getPackageName();
                        Calendar dt = Calendar.getInstance();
                        dt.setTime(new Date());
                        // Expiration is five days from now, computed once per declaration and
                        // shared by its new records.
                        int daysToExpire = 5;
                        dt.add(Calendar.DATE, daysToExpire);
                        Date expiration = dt.getTime();

                        for (AttachmentItemData iter : dico.values()) {
                            // still not sent?
                            if (iter.DistantUri == null) {
                                DocumentTransfer iterInDb = mQCAttachmentRepository.findById(iter.Id);
                                if (iterInDb == null) {
                                    // Two declarations naming the same attachment Id share one
                                    // record instead of creating two.
                                    iterInDb = getAttachmentFromId(listAttToSend, iter.Id);
                                }
                                if (iterInDb == null) {
                                    iterInDb = new DocumentTransfer();
                                    iterInDb.transferId = iter.Id;
                                    iterInDb.declarationId = itsEDD.editedFormId;
                                    // correlationId equals the attachment Id, so the storage reply
                                    // and the attachmentData map can both be matched back. New
                                    // records start with transfer state 1, mode 1, tryCount 4 and
                                    // retryable set.
                                    iterInDb.correlationId = iterInDb.transferId;
                                    iterInDb.transferState = 1;
                                    iterInDb.localUri = iter.LocalUri.toString();
                                    iterInDb.distantUri = iter.DistantUri != null ? iter.DistantUri.toString() : null;
                                    iterInDb.packageName = packageName;
                                    iterInDb.className = QuickConnectTransferService.class.getCanonicalName();
                                    iterInDb.transferMode = 1;
                                    iterInDb.expirationDate = expiration;
                                    iterInDb.tryCount = 4;
                                    iterInDb.retryable = true;
                                    iterInDb.metadataList = iter.Metas;
                                    iterInDb.docContentType = iter.Type;
                                    iterInDb.docCreateDate = iter.CreationDate;
                                    iterInDb.docName = iter.FileName;
                                    iterInDb.docTitle = iter.Title;
                                    iterInDb.purgeDate = iter.PurgeDate;
                                    listAttToSend.add(iterInDb);
                                    if (DebugFlags.enabled)
                                        CrashLogger.getInstance().logVerbose(mTag, String.format("processAttachmentStep1Async new QCAttachment for %1$s", iterInDb.localUri));
                                } else {
                                    // document already declared and likely sent
                                    listAttAlreadyExist.add(iterInDb);
                                    CrashLogger.getInstance().logVerbose(mTag, String.format("distantUri déjà présent %1$s pour %2$s pour %3$s", iterInDb.distantUri == null ? "null" : iterInDb.distantUri.toString(), iter.FileName, itsEDD.editedFormId));
                                }
                            } else {
                                CrashLogger.getInstance().logVerbose(mTag, String.format("distantUri %1$s pour %2$s pour %3$s", iter.getDistantUriAsString(), iter.FileName, itsEDD.editedFormId));
                            }
                        }
                    } else {
                        CrashLogger.getInstance().logVerbose(mTag, String.format("ed dico attachment null pour %1$s", itsEDD.editedFormId));
                    }
                } else {
                    CrashLogger.getInstance().logNotice(mTag, String.format("ed pas d'attachment pour %1$s", itsEDD.editedFormId));
                }
            }
            // Only new records are saved, and AttachmentToTransfertCount records how many.
            if (!listAttToSend.isEmpty()) {
                mQCAttachmentRepository.insertAll(listAttToSend);
                mTrackingInfo.AttachmentToTransfertCount = listAttToSend.size();
            }
        }

        // here the goal is to trigger the synchronous call to the storage API
        ErrorInformation errorInformation = null;
        // The storage call is made whenever loadAll returns records, even if this batch created
        // none.
        List<DocumentTransfer> toCall = mQCAttachmentRepository.loadAll();
        if (toCall != null && !toCall.isEmpty()) {
            errorInformation = processAttachmentGetStorageUri(toCall, editedDataList, listAttAlreadyExist);
        } else if (editedDataList != null && !listAttAlreadyExist.isEmpty()) {
            // With no stored records, the known attachments alone are written into the
            // declarations, without a storage call.
            CrashLogger.getInstance().logVerbose(mTag, String.format(Locale.ROOT, "attAlreadyExist non vide %1$d", listAttAlreadyExist.size()));
            updateDeclarationWithStorageUri(listAttAlreadyExist, editedDataList);
        } else {
            CrashLogger.getInstance().logVerbose(mTag, "attAlreadyExist vide");
        }
        return errorInformation;

    }

    /**
     * Converts any failure into ErrorInformation(code, parsed body, message), defaulting to 500
     * and an empty message. An HTTP RetrofitException uses the response code and, for JSON bodies,
     * reads the body into the DTO chosen by action; actions not listed leave it null. Other bodies
     * give the exception message, or the not-found string for a dispatcher 404. An unknown host
     * gets a dedicated string. A plain HttpException gives its code and "Code:" text, so 403 gives
     * "Code:403"; any other throwable keeps 500 with its message.
     */
    public static ErrorInformation getInformationsFromError(Throwable error, int action) {
        BaseResponse errResponse = null;
        String message = "";
        int code = 500;

        if (error instanceof RetrofitException) {
            RetrofitException err = (RetrofitException) error;
            if (err.getKind() == RetrofitException.Kind.HTTP) {
                Response<?> response = err.getResponse();
                code = response.code();
                try {
                    String contentType = err.getResponse().headers().get("Content-Type");
                    if (!TextUtils.isEmpty(contentType) && contentType.contains("json")) {
                        // here we have to cast the response to the corresponding action DTO
                        switch (action) {
                            case ACTION_LOGIN:
                                errResponse = err.getErrorBodyAs(SignInResponse.class);
                                break;
                            case ACTION_SYNCHRONIZE:
                                errResponse = err.getErrorBodyAs(SynchronizeResponse.class);
                                break;
                            case ACTION_LOGOUT:
                                errResponse = err.getErrorBodyAs(SignOutResponse.class);
                                break;
                            case ACTION_CHANGE_PASSWORD:
                                errResponse = err.getErrorBodyAs(ResetPasswordResponse.class);
                                break;
                            case ACTION_FORGOT_PASSWORD:
                                errResponse = err.getErrorBodyAs(ForgotPasswordResponse.class);
                                break;
                            case ACTION_CHECK_DISPATCHER:
                            case ACTION_REVERSE_GEOCODING:
                            case ACTION_SEARCH_OLD_DECLARATION:
                            case ACTION_SEND_ACTION:
                            case ACTION_SEARCH_EQP_FROM_SCAN:
                                errResponse = err.getErrorBodyAs(BaseResponse.class);
                                break;
                        }
                    } else {
                        if (action == ACTION_CHECK_DISPATCHER && code == 404) {
                            message = BaseApplication.getInstance().getString(AppStrings.notFound);
                        } else {
                            message = err.getMessage();
                        }
                    }
                } catch (JsonSyntaxException | IOException e) {
                    // A body that cannot be read or parsed keeps the HTTP code, and the message
                    // becomes "Ex:" plus the parse message.
                    message = String.format(Locale.getDefault(), "Ex:%1$s", e.getMessage());
                }
            } else {
                if (err.getKind() == RetrofitException.Kind.NETWORK && err.getCause() instanceof UnknownHostException) {
                    message = BaseApplication.getInstance().getString(AppStrings.unknownHost);
                } else
                    message = err.getMessage();
            }


        } else {
            // no RetrofitException
            if (error instanceof HttpException) {
                HttpException err = (HttpException) error;
                code = err.code();
                message = "Code:" + code;
            } else if (error != null) {
                message = error.getMessage();
            }
        }

        return new ErrorInformation(code, errResponse, message);
    }

    /**
     * Returns the shared controller, building a new one when none exists or when AppComponent's
     * injector is no longer the one captured, so the repositories come from the current
     * application graph.
     */
    public static QuickConnectWebAPIController getInstance() {
        // will be called from the Sync adapter or from regular code, so synchronization is mandatory
        synchronized (synchronizerObject)
        {
            if (sInstance == null || sInstance.mInjector != AppComponent.getInjector())
            {
                sInstance = new QuickConnectWebAPIController();
            }
        }

        return sInstance;
    }

    /**
     * Fills a failed BaseResponse from a non-2xx Retrofit response: status becomes 1. errorCode
     * and message come from the JSON error body, read into the same class as resp, or from the
     * HTTP code and reason phrase when the body is not JSON or cannot be read. Example: a non-JSON
     * 404 gives errorCode "404".
     */
    public static void initBaseResponseFromKoHttpResponse(BaseResponse resp, Response<?> raw) {
        resp.status = 1; // Request KO

        String contentType = raw.headers().get("Content-Type");
        if (!TextUtils.isEmpty(contentType) && contentType.contains("json")) {
            final ResponseBody errorBody = raw.errorBody();
            BaseResponse errorResponse = null;
            try {
                // string() consumes the OkHttp body, which can be read only once.
                String s = errorBody.string();
                errorResponse = JsonMapperProvider.sharedMapper().readValue(s, resp.getClass());
            } catch (IOException e) {
                CrashLogger.getInstance().logInfo(mTag, "Erreur de deserialisation du message d'erreur ");
            }
            if (errorResponse != null) {
                resp.errorCode = errorResponse.errorCode;
                resp.message = errorResponse.message;
            } else {
                resp.errorCode = String.valueOf(raw.code());
                resp.message = raw.message();
            }
        } else {
            resp.errorCode = String.valueOf(raw.code());
            resp.message = raw.message();
        }
    }

    /**
     * Lets other code check whether a full or equipment sync holds the lock.
     */
    public static boolean isSynchroLocked() {
        return mLockSynchro.get();
    }

    /**
     * Signs in. Offline fails at once on the caller's thread; otherwise the request runs on the IO
     * scheduler and callbacks arrive on the main thread. When isLoggedIn is set, the user
     * configuration, token, features and non-empty user parameters are saved before
     * onLoginSuccess. A reply without isLoggedIn is reported as an error with code 200 that
     * carries the reply, so the caller can read the server's answer.
     */
    public void login(final QuickConnectWebAPIControllerInterfaces.OnLoginListener loginListener, String userUPN, String pwd) {
        if (!ConnectivityUtils.isOnline()) {
            ErrorInformation errorInformation = new ErrorInformation(0, null, BaseApplication.getInstance().getString(AppStrings.noNetwork));
            loginListener.onLoginError(errorInformation);
            return;
        }

        String sessionId = BaseApplication.getOrCreateSessionId();
        String subPath = sessionId+PATH_API_SIGN_IN;
        QuickConnectWebAPI apiService = AppComponent.appComponent().quickConnectApi();
        final SignInRequest request = new SignInRequest();
        request.setUserUPN(userUPN);
        request.setPassword(pwd);

        apiService.login(subPath, request).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<SignInResponse>(){
            @Override
            public void onNext(SignInResponse value)
            {
                // A null reply counts as not logged in and becomes the error's response object.
                boolean res = (value != null && value.isLoggedIn);
                if (res) {
                    BaseApplication.saveAppConfig(value.userUPN, value.authenticationMethod, value.firstName, value.lastName, value.job, value.organizationalUnitName, value.phone, value.email);
                    BaseApplication.saveToken(JsonMapperProvider.serialize(value.appInformation));
                    value.hasFeaturesChanged = BaseApplication.saveFeatures(value.subscribedFeatures);
                    if (value.userParameterValue != null && value.userParameterValue.size() > 0) {
                        BaseApplication.addUserParams(value.userParameterValue);
                    }
                    loginListener.onLoginSuccess(value);
                } else {
                    ErrorInformation errorInformation = new ErrorInformation(200, value, "");
                    loginListener.onLoginError(errorInformation);
                }
            }
            @Override
            public void onError(Throwable e)
            {
                ErrorInformation errorInformation = getInformationsFromError(e, ACTION_LOGIN);
                loginListener.onLoginError(errorInformation);
            }
            @Override
            public void onComplete()
            {

            }
        });
    }

    /**
     * Runs logoutAsync on a new single-thread executor. shutdown lets the submitted task finish
     * and then ends the thread.
     */
    public void logout(final OnLogoutListener logoutListener) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The stored UPN comes from getAppKey; an empty one makes checkBeforeLogoutAsync
                // clear data and report success.
                String userUPN = BaseApplication.getAppKey();
                logoutAsync(logoutListener, userUPN);
            }
        });
        executor.shutdown();
    }

    /**
     * Sends the stored registration id and mobile token to unregister from push notifications,
     * blocking the thread. The tokens are cleared only when status is 0, so they stay stored after
     * a failed unregistration.
     */
    private void unregisteredNotificationAsync(String userUPN) {
        // Unregister from cloud notifications
        BaseApplication application = BaseApplication.getInstance();
        String hannelId = PreferenceStore.getRegistrationId(application);
        String tokenFcm = PreferenceStore.getTokenFcm(application);

        UnregisterNotificationHubRequest request = new UnregisterNotificationHubRequest();
        request.userUPN = userUPN;
        request.registrationId = hannelId;
        request.mobileToken = tokenFcm;

        RegisterNotificationHubResponse result = unregisterNotification(request);
        if (result != null && result.status == 0) {
            PreferenceStore.clearTokens(BaseApplication.getInstance());
        }
    }

    /**
     * Resets the application with reset(true), then clears each repository named below.
     */
    private void cleanUserAssociatedDatasAsync() {
        BaseApplication.getInstance().reset(true);
        mVelsaTroRepository.clearAll();
        mSharedListRepository.clearAll();

        mQCActionRepository.clearAll();
        mVelsaTroEditedDataRepository.clearAll();
        mEquipmentRepository.clearAll();
        mInboxRepository.clearAll();
        mTodoListRepository.clearAll();
        mTodoListTasksRepository.clearAll();
        mVelsaTroHistoricalEditedDataRepository.clearAll();
        mQCAttachmentRepository.clearAll();
        mInternationalizationRepository.clearAll();
    }

    /**
     * Posts the error to the main looper; a null listener is ignored.
     */
    private void fireLogoutError(final OnLogoutListener logoutListener, final ErrorInformation infos) {
        if (logoutListener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logoutListener.onLogoutError(infos);
                }
            });
        }
    }

    /**
     * Finishes logout on the executor thread once checkBeforeLogoutAsync allows it. An empty
     * session clears data locally. Otherwise notifications are unregistered, blocking, before the
     * sign-out call. Local data is cleared whether the server accepts or rejects the sign-out.
     * Success is reported on the thread receiving the Rx callback, while errors are posted to the
     * main looper.
     */
    private void logoutAsync(final OnLogoutListener logoutListener, String userUPN) {
        if (!checkBeforeLogoutAsync(logoutListener, userUPN)) {
            return;
        }

        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            cleanUserAssociatedDatasAsync();
            logoutListener.onLogoutSuccess(new SignOutResponse());
            return;
        }
        String subPath = sessionId + PATH_API_SIGN_OUT;
        QuickConnectWebAPI apiService = AppComponent.appComponent().quickConnectApi();
        unregisteredNotificationAsync(userUPN);
        final SignOutRequest request = new SignOutRequest();
        request.setUserUPN(userUPN);
        final OnLogoutListener finalLogoutListner = logoutListener;
        apiService.logout(subPath, request).subscribe(new io.reactivex.observers.DisposableObserver<SignOutResponse>() {
            @Override
            public void onNext(SignOutResponse value) {
                // Local data is cleared before the listener runs, so the listener sees the
                // signed-out state.
                cleanUserAssociatedDatasAsync();
                finalLogoutListner.onLogoutSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                ErrorInformation errorInformation = getInformationsFromError(e, ACTION_LOGOUT);
                cleanUserAssociatedDatasAsync();
                fireLogoutError(logoutListener, errorInformation);
                return;
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Blocking user search through the server, asking for five attributes. Listener calls run on
     * the calling thread. Returns the response body on success, or null after passing the error to
     * the listener. A missing session reports 401 without sending a request.
     */
    public SearchUserResponse searchFromAzureADAsync(String searchQuery, OnSearchFromAzureADListener listener) {
        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ErrorInformation errorInformation = new ErrorInformation(401, null, BaseApplication.getInstance().getString(AppStrings.sessionExpired));
            listener.onSearchFromAzureADError(errorInformation);
            return null;
        }
        String subPath = sessionId + PATH_API_SEARCH_AD;
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();
        SearchUserResponse result = null;
        // Attribute names requested for each user returned.
        String[] arrAttr = new String[] { "displayname", "mail", "surname", "givenName", "userPrincipalName"};
        List<String> attrList = Arrays.asList(arrAttr);
        final SearchUserRequest request = new SearchUserRequest(searchQuery, attrList);
        Response<SearchUserResponse> raw = null;
        ErrorInformation error = null;
        try {
            Call<SearchUserResponse> obs = apiAsyncService.getSearchUsers(subPath, request);
            raw = obs.execute();
        } catch (Exception exc) {
            error = getInformationsFromError(exc, ACTION_SEARCH_AD);
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors de recheche dans AzureAD : " + exc.getMessage());
        }

        if (raw != null && raw.isSuccessful()) {
            result = raw.body();
            // IsThereMoreItems is a nullable Boolean; null counts as no more data.
            listener.onSearchFromAzureADSuccess(result.Users, result.IsThereMoreItems != null && result.IsThereMoreItems);
        } else {
            if (error == null) {
                error = new ErrorInformation(raw.code(), null, raw.message());
            }
            listener.onSearchFromAzureADError(error);
        }
        return result;
    }

    /**
     * Builds, but does not execute, the old-declaration search; the caller runs the returned Call.
     * formName and declarationId are set only when non-empty, and start only when positive.
     * Offline or without a session, the listener gets the error and null is returned.
     */
    public Call<SearchOldDeclarationResponse> getCallOldDeclaration(final QuickConnectWebAPIControllerInterfaces.OnSearchOldDeclarationListener listener, String formName, String declarationId, int start) {
        ErrorInformation error = null;
        if (!ConnectivityUtils.isOnline()) {
            error = new ErrorInformation(0, null, BaseApplication.getInstance().getString(AppStrings.noNetwork));
        } else {
            String sessionId = BaseApplication.getOrCreateSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                error = new ErrorInformation(401, null, BaseApplication.getInstance().getString(AppStrings.sessionExpired));
            } else {
                String subPath = sessionId + PATH_API_SEARCH_OLD_DECLARATION;
                QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();
                final SearchOldDeclarationRequest request = new SearchOldDeclarationRequest();
                if (!TextUtils.isEmpty(formName)) {
                    request.formName = formName;
                }

                if (!TextUtils.isEmpty(declarationId)) {
                    request.declarationId = declarationId;
                }
                if (start > 0) {
                    request.start = start;
                }
                return apiAsyncService.searchOldDeclarations(subPath, request);
            }
        }
        listener.onError(error);
        return null;
    }

    /**
     * Sends a password reset request with a device description such as "Android [version: 34]" and
     * the app version. Callbacks arrive on the main thread, and success passes back the UPN given.
     * Offline or a missing session fails at once on the caller's thread.
     */
    public void forgotPassword(final QuickConnectWebAPIControllerInterfaces.OnForgotPasswordListener forgotPasswordListener, final String forThisUPN, int method, String pin, String pwd) {
        if (!ConnectivityUtils.isOnline()) {
            ErrorInformation errorInformation = new ErrorInformation(0, null, BaseApplication.getInstance().getString(AppStrings.noNetwork));
            forgotPasswordListener.onForgotPasswordError(errorInformation);
            return;
        }
        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ErrorInformation errorInformation = new ErrorInformation(401, null, BaseApplication.getInstance().getString(AppStrings.sessionExpired));
            forgotPasswordListener.onForgotPasswordError(errorInformation);
            return;
        }
        String subPath = sessionId + PATH_API_FORGET_PASSWORD;
        QuickConnectWebAPI apiService = AppComponent.appComponent().quickConnectApi();
        final ForgotPasswordRequest request = new ForgotPasswordRequest();
        request.userUPN = forThisUPN;
        request.typeDevice = "Android [version: "+Build.VERSION.SDK_INT+"]";
        request.appVersion = BaseApplication.getVersionCode();
        request.method = method;
        request.resetCode = pin;
        request.newPassword = pwd;
        final QuickConnectWebAPIControllerInterfaces.OnForgotPasswordListener finalForgotPasswordListener = forgotPasswordListener;
        apiService.forgotPassword(subPath, request).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<ForgotPasswordResponse>(){
            @Override
            public void onNext(ForgotPasswordResponse value)
            {
                finalForgotPasswordListener.onForgotPasswordSuccess(value,forThisUPN);
            }
            @Override
            public void onError(Throwable e)
            {
                ErrorInformation errorInformation = getInformationsFromError(e, ACTION_FORGOT_PASSWORD);
                finalForgotPasswordListener.onForgotPasswordError(errorInformation);
            }
            @Override
            public void onComplete()
            {
            }
        });
    }

    /**
     * Changes the signed-in user's password, taking the UPN from getAppKey. Threading and early
     * errors are the same as in forgotPassword.
     */
    public void changePassword(final OnChangePasswordListener changePasswordListener, String pwd, String newPwd) {
        if (!ConnectivityUtils.isOnline()) {
            ErrorInformation errorInformation = new ErrorInformation(0, null, BaseApplication.getInstance().getString(AppStrings.noNetwork));
            changePasswordListener.onChangePasswordError(errorInformation);
            return;
        }

        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ErrorInformation errorInformation = new ErrorInformation(401, null, BaseApplication.getInstance().getString(AppStrings.sessionExpired));
            changePasswordListener.onChangePasswordError(errorInformation);
            return;
        }
        String subPath = sessionId + PATH_API_CHANGE_USER_PASSWORD;
        QuickConnectWebAPI apiService = AppComponent.appComponent().quickConnectApi();
        String userUPN = BaseApplication.getAppKey();
        final ResetPasswordRequest request = new ResetPasswordRequest();
        request.userUPN = userUPN;
        request.currentPassword = pwd;
        request.newPassword = newPwd;
        final OnChangePasswordListener finalForgotPasswordListener = changePasswordListener;
        apiService.changePassword(subPath, request).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<ResetPasswordResponse>(){
            @Override
            public void onNext(ResetPasswordResponse value)
            {

                finalForgotPasswordListener.onChangePasswordSuccess(value);

            }
            @Override
            public void onError(Throwable e)
            {
                ErrorInformation errorInformation = getInformationsFromError(e, ACTION_CHANGE_PASSWORD);
                finalForgotPasswordListener.onChangePasswordError(errorInformation);
            }
            @Override
            public void onComplete()
            {
            }
        });
    }

    /**
     * Manual sync: offline fails at once with manualSync true. Otherwise SynchronizeAsync runs on
     * a new single-thread executor so the caller is not blocked, and the listener receives results
     * posted to the main thread.
     */
    public void Synchronize(OnSynchronizeListener  synchronizeListener) {
        if(!ConnectivityUtils.isOnline()){
            ErrorInformation errorInformation=new ErrorInformation(0,null, BaseApplication.getInstance().getString(AppStrings.noNetwork));
            synchronizeListener.onSynchronizeError(errorInformation, true);
            return;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SynchronizeAsync(synchronizeListener, true, null);
            }
        });
        executor.shutdown();
    }

    /**
     * Uses flags 7 and ignores the boolean result.
     */
    public void SynchronizeEquipmentAsync(String equipmentCode, String formCode, String familyCode, OnSynchronizeEquipmentListener onSyncEqupmentListener) {
        SynchronizeEquipmentAsync(equipmentCode, formCode, familyCode, 7, onSyncEqupmentListener);
    }

    /**
     * Downloads one equipment by code while holding mLockSynchro, so it cannot overlap a full
     * sync. If the lock is held, it returns true with no request and no listener call. Otherwise a
     * new tracking object stores the code as QRCode, and mustBeOfSchema and mustHaveQCTag are set
     * from formCode and familyCode. A reply is stored by OnNextSynchronizeEquipmentAsync before
     * the listener is called and the lock released.
     */
    public boolean SynchronizeEquipmentAsync(String equipmentCode, String formCode, String familyCode, int flags, OnSynchronizeEquipmentListener onSyncEqupmentListener) {
        if (mLockSynchro.compareAndSet(false, true)) {
            if (DebugFlags.enabled) {
                CrashLogger.getInstance().logVerbose(mTag, "Start SyncEquipment");
            }

            mTrackingInfo = new SynchonizeTrackingInfo();
            mTrackingInfo.ManualSync = true;
            mTrackingInfo.QRCode = equipmentCode;
            QuickConnectWebAPI apiService = AppComponent.appComponent().quickConnectApi();
            SynchronizeEquipmentRequest request = new SynchronizeEquipmentRequest(equipmentCode, flags);
            request.mustBeOfSchema = formCode;
            request.mustHaveQCTag = familyCode;
            String subPath = BaseApplication.getOrCreateSessionId() + PATH_API_SYNCHRONIZE_EQUIPMENT;
            apiService.synchronizeEquipment(subPath, request).subscribe(new io.reactivex.observers.DisposableObserver<SynchronizeEquipmentResponse>() {
                @Override
                public void onNext(SynchronizeEquipmentResponse value) {
                    try {
                        OnNextSynchronizeEquipmentAsync(value);
                        if (onSyncEqupmentListener != null) {
                            if (onSyncEqupmentListener != null)
                                onSyncEqupmentListener.onSynchronizeEquipmentSuccess(value);
                        }
                        // Released after the listener returns, so a sync started from inside the
                        // listener finds the lock held.
                        mLockSynchro.set(false);
                    } catch (Exception ex) {
                        ErrorInformation errorInformation = getInformationsFromError(ex, ACTION_SYNCHRONIZE);
                        setSynchroEquipmentOnFailedState(errorInformation, onSyncEqupmentListener);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    ErrorInformation errorInformation = getInformationsFromError(e, ACTION_SYNCHRONIZE);
                    setSynchroEquipmentOnFailedState(errorInformation, onSyncEqupmentListener);
                }

                @Override
                public void onComplete() {
                    if (mTrackingInfo != null) {
                        mTrackingInfo.dumpInfo();
                    }
                }
            });
            // Read right after subscribe; it reflects a failure only if the failure callback has
            // already run.
            boolean isSuccess = mTrackingInfo.Status != "KO";
            if (DebugFlags.enabled) {
                CrashLogger.getInstance().logVerbose(mTag, "Stop");

            }
            return isSuccess;
        } else {
            if (DebugFlags.enabled) {
                CrashLogger.getInstance().logVerbose(mTag, "Already running");
            }
            return true;
        }
    }

    /**
     * Records KO and the HTTP code, calls the listener on the current thread, and releases
     * mLockSynchro.
     */
    private void setSynchroEquipmentOnFailedState(ErrorInformation errorInformation, OnSynchronizeEquipmentListener onSyncEqupmentListener) {
        mTrackingInfo.Status = "KO";
        if (errorInformation != null) {
            mTrackingInfo.ErrorCode = errorInformation.getHttpCode();
        }

        if (onSyncEqupmentListener != null) {
            onSyncEqupmentListener.onSynchronizeEquipmentError(errorInformation);
        }
        mLockSynchro.set(false);
        CrashLogger.getInstance().logInfo(mTag, String.format("setSynchroEquipmentOnFailedState %1$s", errorInformation == null ? "erreur inconnue!" : errorInformation.getDetailMessage()));
    }

    /**
     * Blocking unregistration that sends the environment name, or "PROD" when it is empty. A
     * non-2xx reply gives status -1 with the HTTP code as errorCode. An exception gives a status
     * equal to the mapped HTTP code, 500 by default. mLockRegister is cleared in each of these
     * cases.
     */
    public RegisterNotificationHubResponse unregisterNotification(UnregisterNotificationHubRequest request) {
        String subPath = BaseApplication.getOrCreateSessionId() + PATH_API_UNREGISTER_NOTIFICATION;
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();
        String name = DebugFlags.getEnvironment().getName();
        request.qcEnvironment = TextUtils.isEmpty(name) ? "PROD" : name;
        RegisterNotificationHubResponse result = null;
        ErrorInformation error = null;
        try
        {
            Call<RegisterNotificationHubResponse> obs = apiAsyncService.unregisterNotificationHub(subPath,request);
            Response<RegisterNotificationHubResponse> raw = obs.execute();
            if(raw!=null && raw.isSuccessful()){
                result=raw.body();
            }else{
                result=new RegisterNotificationHubResponse();
                result.status=-1;
                result.errorCode=String.valueOf(raw.code());
                result.message=raw.message(); }
        }
        catch (Exception exc) {
            error=getInformationsFromError(exc,ACTION_UNREGISTER_NOTIFICATION);
            result = new RegisterNotificationHubResponse();
            // status takes the HTTP code, so a caller testing for 0 sees a failure, for example
            // 500 for a non-HTTP error.
            result.status = error.getHttpCode();
            result.message = error.getDetailMessage();
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors de la suppression de l'inscription aux notifications: " + exc.getMessage());
        }
        mLockRegister.set(false);
        return result;
    }

    /**
     * Blocking reverse geocoding against ServerSettings.getGeocodingUrl() plus "reverse", asking
     * for jsonv2 with latitude, then longitude. The address fields are copied into a
     * ReverseGeocodingResponse. Any exception, including one from a body without an address, goes
     * to the error callback; every callback runs on the calling thread.
     */
    public void reverseGeocodingFromCoordinatesAsync(Coordinates coordinates, OnReverseGeocodingListener listener) {
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();
        String nominatimAPIUrl = ServerSettings.getGeocodingUrl() + "reverse";
        final ReverseGeocodingRequest request = new ReverseGeocodingRequest();
        request.setLongitude(coordinates.Longitude);
        request.setLatitude(coordinates.Latitude);

        Response<RGNominatimResponse> raw = null;
        try {
            Call<RGNominatimResponse> obs = apiAsyncService.rGNominatim(nominatimAPIUrl, "jsonv2", coordinates.Latitude, coordinates.Longitude);
            raw = obs.execute();
            if (raw != null && raw.isSuccessful()) {
                RGNominatimResponse nominatimResponse = raw.body();
                ReverseGeocodingResponse reverseGeocodingResponse = new ReverseGeocodingResponse();
                reverseGeocodingResponse.country = nominatimResponse.address.country;
                reverseGeocodingResponse.municipality = nominatimResponse.address.getMunicipality();
                reverseGeocodingResponse.postalCode = nominatimResponse.address.postcode;
                reverseGeocodingResponse.streetName = nominatimResponse.address.road;
                reverseGeocodingResponse.streetNumber = nominatimResponse.address.house_number;
                listener.onReverseGeocodingSuccess(reverseGeocodingResponse);
            } else {
                listener.onReverseGeocodingError(new ErrorInformation(raw.code(), null, raw.message()));
            }
        } catch (Exception exc) {
            listener.onReverseGeocodingError(getInformationsFromError(exc, ACTION_REVERSE_GEOCODING));
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors du reverse geocoding: " + exc.getMessage());
        }

    }

    /**
     * Blocking push registration that adds the library and app versions and the environment name
     * ("PROD" when empty). Results follow unregisterNotification: status -1 for a non-2xx reply
     * and the mapped HTTP code on exceptions. Clears mLockRegister at the end, the flag that
     * registerNotification set.
     */
    public RegisterNotificationHubResponse registerNotificationAsync(RegisterNotificationHubRequest request) {
        String subPath = BaseApplication.getOrCreateSessionId() + PATH_API_REGISTER_NOTIFICATION;
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();

        request.libVersion = String.valueOf(FORMLIB_VERSION);
        request.appVersion = String.valueOf(BaseApplication.getVersionCode());
        String name = DebugFlags.getEnvironment().getName();
        request.qcEnvironment = TextUtils.isEmpty(name) ? "PROD" : name;
        RegisterNotificationHubResponse result = null;
        ErrorInformation error = null;

        try {
            Call<RegisterNotificationHubResponse> obs = apiAsyncService.registerNotificationHub(subPath, request);
            Response<RegisterNotificationHubResponse> raw = obs.execute();
            if (raw != null && raw.isSuccessful()) {
                result = raw.body();
            } else {
                result = new RegisterNotificationHubResponse();
                result.status = -1;
                result.errorCode = String.valueOf(raw.code());
                result.message = raw.message();
            }
        } catch (Exception exc) {
            error = getInformationsFromError(exc, ACTION_REGISTER_NOTIFICATION);
            result = new RegisterNotificationHubResponse();
            result.status = error.getHttpCode();
            result.message = error.getDetailMessage();
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors de l'inscription aux notifications: " + exc.getMessage());
        }
        mLockRegister.set(false);
        return result;
    }

    /**
     * Starts a registration on a background executor only if mLockRegister was free; a call made
     * while one is running is dropped, not queued. On status 0 the server's registrationId and the
     * sent mobile token are stored, and a stored registration id stops SynchronizeAsync from
     * starting another registration.
     */
    public void registerNotification(final RegisterNotificationHubRequest request) {
        if (mLockRegister.compareAndSet(false, true)) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RegisterNotificationHubResponse result = registerNotificationAsync(request);
                    if (result != null) {
                        if (DebugFlags.enabled)
                            CrashLogger.getInstance().logNotice(mTag, "Response -status: " + result.status);
                        if (result.status == 0) {
                            PreferenceStore.setRegistrationId(AppComponent.appComponent(), result.registrationId);
                            PreferenceStore.setTokenFcm(AppComponent.appComponent(), request.mobileToken);
                        }
                    }
                }
            });
            executor.shutdown();
        }
    }

    /**
     * Blocking equipment search in the same pattern as searchFromAzureADAsync: 401 without a
     * session, the listener called on the calling thread, and the body returned, or null.
     */
    public GetSearchFieldValuesResponse searchFromFamilyAsync(GetSearchFieldValuesRequest request, OnSearchFromFamilyListener listener) {
        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ErrorInformation errorInformation = new ErrorInformation(401, null, BaseApplication.getInstance().getString(AppStrings.sessionExpired));
            listener.onSearchFromFamilyError(errorInformation);
            return null;
        }
        String subPath = sessionId + PATH_API_SEARCH_FIELDS;
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();

        GetSearchFieldValuesResponse result = null;

        Response<GetSearchFieldValuesResponse> raw = null;
        ErrorInformation error = null;
        try {
            Call<GetSearchFieldValuesResponse> obs = apiAsyncService.getSearchFieldValues(subPath, request);
            raw = obs.execute();
        } catch (Exception exc) {
            error = getInformationsFromError(exc, ACTION_SEARCH_FAMILY);
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors de recheche d'équipements : " + exc.getMessage());
        }

        if (raw != null && raw.isSuccessful()) {
            result = raw.body();
            listener.onSearchFromFamilySuccess(result);
        } else {
            if (error == null) {
                error = new ErrorInformation(raw.code(), null, raw.message());
            }
            listener.onSearchFromFamilyError(error);
        }
        return result;
    }

    /**
     * Blocking cache validation in the same pattern. Errors are mapped with ACTION_SEARCH_FAMILY,
     * which reads no JSON error body into a DTO.
     */
    public GetValidateCacheValuesResponse validateCacheAsync(GetValidateCacheValuesRequest request, OnValidateCacheListener listener) {
        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ErrorInformation errorInformation = new ErrorInformation(401, null, BaseApplication.getInstance().getString(AppStrings.sessionExpired));
            listener.onValidateCacheError(errorInformation);
            return null;
        }
        String subPath = sessionId + URL_API_VALIDATE_CACHE;
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();

        GetValidateCacheValuesResponse result = null;

        Response<GetValidateCacheValuesResponse> raw = null;
        ErrorInformation error = null;
        try {
            Call<GetValidateCacheValuesResponse> obs = apiAsyncService.getValidateCacheValues(subPath, request);
            raw = obs.execute();
        } catch (Exception exc) {
            error = getInformationsFromError(exc, ACTION_SEARCH_FAMILY);
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors de recheche d'équipements : " + exc.getMessage());
        }

        if (raw != null && raw.isSuccessful()) {
            result = raw.body();
            listener.onValidateCacheSuccess(result);
        } else {
            if (error == null) {
                error = new ErrorInformation(raw.code(), null, raw.message());
            }
            listener.onValidateCacheError(error);
        }
        return result;
    }

    /**
     * Forward geocoding through the injected mGeocodingApi, using the default locale string, for
     * example "fr_FR", as the language and limit as the result count. Results without latitude or
     * longitude are dropped, and city is taken from the address state. An empty list still reaches
     * onResultGeocoding on the main thread.
     */
    public void geocodingAddress(String query, int limit, final OnGeocodingAddress listener) {
        String lang = Locale.getDefault().toString();

        try {
            // The query is URL-encoded here; an UnsupportedEncodingException is reported as a 404
            // with the geocoding error string.
            String encodedQuery = URLEncoder.encode(query, "utf-8");
            mGeocodingApi.geocodingAdress("json", lang, 1, limit, encodedQuery).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<List<GeocodingAddressResult>>() {
                @Override
                public void onNext(List<GeocodingAddressResult> value) {
                    List<GeolocationAddressResult> adresses = new ArrayList<GeolocationAddressResult>();
                    if(value!=null && value.size()>0){
                        for (GeocodingAddressResult iter : value) {
                            if (!TextUtils.isEmpty(iter.sLat) && !TextUtils.isEmpty(iter.sLong)) {
                                GeolocationAddressResult itsAddress = new GeolocationAddressResult();
                                itsAddress.latitude = Double.parseDouble(iter.sLat);
                                itsAddress.longitude = Double.parseDouble(iter.sLong);
                                itsAddress.displayName = iter.displayName;
                                if (iter.address != null) {
                                    itsAddress.city = iter.address.state;
                                    itsAddress.country = iter.address.country;
                                }
                                adresses.add(itsAddress);
                            }
                        }
                    }
                    listener.onResultGeocoding(adresses);
                }

                @Override
                public void onError(Throwable e) {
                    ErrorInformation errorInformation = getInformationsFromError(e, ACTION_REVERSE_GEOCODING);
                    listener.onResultGeocodingError(errorInformation);
                }

                @Override
                public void onComplete() {

                }
            });

        } catch (UnsupportedEncodingException e) {
            String refGeocodingError = AppComponent.appComponent().getResources().getString(AppStrings.geocodingError);
            listener.onResultGeocodingError(new ErrorInformation(404, null, refGeocodingError));
        }
    }

    /**
     * Blocking action call. On success the body goes to the listener. On failure the message field
     * of a JSON error body is preferred, then the HTTP reason phrase. An exception during the call
     * leaves raw null, so the error mapped from it is used.
     */
    public void sendActionAsync(SendActionRequest request, OnSendActionListener listener) {
        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            ErrorInformation errorInformation = new ErrorInformation(401, null, BaseApplication.getInstance().getString(AppStrings.sessionExpired));
            listener.onSendActionError(errorInformation);
            return;
        }
        SendActionResponse result = null;
        String subPath = sessionId + PATH_API_SEND_ACTION;
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();
        ErrorInformation error = null;
        Response<SendActionResponse> raw = null;
        try {
            Call<SendActionResponse> obs = apiAsyncService.sendAction(subPath, request);
            raw = obs.execute();
        } catch (Exception exc) {
            error = getInformationsFromError(exc, ACTION_SEND_ACTION);
            CrashLogger.getInstance().logInfo(mTag, "Erreur lors du send action: " + exc.getMessage());
        }

        if (raw != null && raw.isSuccessful()) {
            result = raw.body();
            listener.onSendActionSuccess(result);
        } else {
            // use the server's message from the error body when there is one
            if (raw != null && raw.errorBody() != null) {
                // Cleared so that a body that cannot be parsed falls back to the HTTP reason
                // below.
                error = null;
                try {
                    JSONObject errorResponse = new JSONObject(raw.errorBody().string());
                    String message = errorResponse.getString("message");
                    error = new ErrorInformation(raw.code(), null, message);
                } catch (Exception e) {
                }
            }
            if(error == null){
            error = new ErrorInformation(raw.code(), null, raw.message());
            }
            listener.onSendActionError(error);
        }
    }

    public static DownloadTodoListResponse downloadTodoListAsync(String id, String todoListId, String eTag) {
        String sessionId = BaseApplication.getOrCreateSessionId();
        if (TextUtils.isEmpty(sessionId)) {
            DownloadTodoListResponse result = new DownloadTodoListResponse();
            result.status = 401;
            result.message = BaseApplication.getInstance().getString(AppStrings.sessionExpired);
            return result;
        }
        String subPath = sessionId + PATH_API_DOWNLOAD_TODOLIST;
        QuickConnectWebAPIAsync apiAsyncService = AppComponent.appComponent().quickConnectAsyncApi();

        final DownloadTodoListRequest request = new DownloadTodoListRequest();
        request.todoListId = todoListId;
        request.id = id;
        request.eTag = eTag;

        request.userUPN = BaseApplication.getAppKey();
        DownloadTodoListResponse result = null;
        try {
            Call<DownloadTodoListResponse> obs = apiAsyncService.downloadTodoList(subPath, request);
            Response<DownloadTodoListResponse> raw = obs.execute();
            if (raw != null && raw.isSuccessful()) {
                result = raw.body();
            } else {
                result = new DownloadTodoListResponse();
                initBaseResponseFromKoHttpResponse(result, raw);
            }
        } catch (Exception exc) {
            ErrorInformation error = getInformationsFromError(exc, ACTION_DOWNDLOAD_TODOLIST);
            result = new DownloadTodoListResponse();
            result.status = error.getHttpCode();
            result.message = error.getDetailMessage();
            CrashLogger.getInstance().logWarning(mTag, "Erreur lors du download d'une todolist: " + exc.getMessage());
        }
        return result;
    }

    /**
     * Calls a dispatcher at the given URL with the subscription key and UPN, without a session id.
     * Offline fails at once. Callbacks arrive on the main thread, and a non-JSON 404 is reported
     * with the not-found string.
     */
    public void callDispatcher(final QuickConnectWebAPIControllerInterfaces.OnCallDispatcherListener checkListener,final String dispatcherUrl,final String UserSubscriptionKey,final String userUPN){
        if(!ConnectivityUtils.isOnline()){
            ErrorInformation errorInformation=new ErrorInformation(0,null, BaseApplication.getInstance().getString(AppStrings.noNetwork));
            checkListener.onCallDispatcherError(errorInformation);
            return;
        }
        QuickConnectWebAPI apiService= AppComponent.appComponent().quickConnectApi();
        final CallDispatcherRequest request=new CallDispatcherRequest();
        request.userUPN=userUPN;
        apiService.callDispatcher(UserSubscriptionKey,dispatcherUrl,request).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<CallDispatcherResponse>(){
            @Override
            public void onNext(CallDispatcherResponse value)
            {
                checkListener.onCallDispatcherSuccess(value);
            }
            @Override
            public void onError(Throwable e)
            {
                ErrorInformation errorInformation=getInformationsFromError(e,ACTION_CHECK_DISPATCHER);
                checkListener.onCallDispatcherError(errorInformation);
            }
            @Override
            public void onComplete()
            {
            }
        });
    }

    /**
     * Logout outcome. Success may arrive on a background thread, while errors from fireLogoutError
     * are posted to the main looper.
     */
    public interface OnLogoutListener {
        void onLogoutSuccess(SignOutResponse result);
        void onLogoutError(ErrorInformation errorInformation);
    }

}
