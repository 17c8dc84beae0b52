/*
 * Dagger-style members injector that fills fourteen dependency fields of a
 * QuickConnectWebAPIController after the controller has been constructed. The create factory and
 * the constructor take one javax.inject Provider per dependency and keep them. injectMembers then
 * asks each provider for an instance and hands it to the matching static inject method, which
 * assigns the controller field directly. Field names and types are paired as declared, so the
 * provider named for equipment yields a HistoryRepository and the one named for the inbox yields a
 * PreferenceRepository. The static inject methods can also be called on their own to set a single
 * field.
 */
package com.c2s.quickconnectapp.api;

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

import com.c2s.quickconnectapp.api.geocoding.GeocodingAddressAPI;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The only state is the fourteen final providers, so one injector can inject any number of
 * controllers, and each call asks the providers again.
 */
public final class QuickConnectWebAPIController_MembersInjector implements MembersInjector<QuickConnectWebAPIController> {
    /**
     * Providers are stored instead of instances, so no repository or geocoding object is resolved
     * until injectMembers runs.
     */
    private final Provider<GeocodingAddressAPI> mGeocodingApiProvider;
    private final Provider<HistoryRepository> mEquipmentRepositoryProvider;
    private final Provider<PreferenceRepository> mInboxRepositoryProvider;
    private final Provider<TranslationRepository> mInternationalizationRepositoryProvider;
    private final Provider<ServerRepository> mQCActionRepositoryProvider;
    private final Provider<SessionRepository> mQCAttachmentRepositoryProvider;
    private final Provider<FormValueRepository> mQCConsentRGPDRepositoryProvider;
    private final Provider<FormCacheRepository> mQCFieldCacheRepositoryProvider;
    private final Provider<FavoriteRepository> mVelsaTroEditedDataRepositoryProvider;
    private final Provider<TemplateRepository> mVelsaTroHistoricalEditedDataRepositoryProvider;
    private final Provider<ContactRepository> mVelsaTroRepositoryProvider;
    private final Provider<DocumentRepository> mSharedListRepositoryProvider;
    private final Provider<AccountRepository> mTodoListRepositoryProvider;
    private final Provider<LogRepository> mTodoListTasksRepositoryProvider;

    /**
     * Parameters follow the order in which injectMembers assigns the fields, not the order the
     * fields are declared in. Every parameter has a distinct Provider type, so passing two
     * arguments in swapped positions fails to compile rather than wiring the wrong repository.
     */
    public QuickConnectWebAPIController_MembersInjector(Provider<GeocodingAddressAPI> mGeocodingApiProvider, Provider<SessionRepository> mQCAttachmentRepositoryProvider, Provider<FavoriteRepository> mVelsaTroEditedDataRepositoryProvider, Provider<TemplateRepository> mVelsaTroHistoricalEditedDataRepositoryProvider, Provider<ContactRepository> mVelsaTroRepositoryProvider, Provider<HistoryRepository> mEquipmentRepositoryProvider, Provider<PreferenceRepository> mInboxRepositoryProvider, Provider<AccountRepository> mTodoListRepositoryProvider, Provider<LogRepository> mTodoListTasksRepositoryProvider, Provider<DocumentRepository> mSharedListRepositoryProvider, Provider<TranslationRepository> mInternationalizationRepositoryProvider, Provider<FormCacheRepository> mQCFieldCacheRepositoryProvider, Provider<FormValueRepository> mQCConsentRGPDRepositoryProvider, Provider<ServerRepository> mQCActionRepositoryProvider) {
        this.mGeocodingApiProvider = mGeocodingApiProvider;
        this.mQCAttachmentRepositoryProvider = mQCAttachmentRepositoryProvider;
        this.mVelsaTroEditedDataRepositoryProvider = mVelsaTroEditedDataRepositoryProvider;
        this.mVelsaTroHistoricalEditedDataRepositoryProvider = mVelsaTroHistoricalEditedDataRepositoryProvider;
        this.mVelsaTroRepositoryProvider = mVelsaTroRepositoryProvider;
        this.mEquipmentRepositoryProvider = mEquipmentRepositoryProvider;
        this.mInboxRepositoryProvider = mInboxRepositoryProvider;
        this.mTodoListRepositoryProvider = mTodoListRepositoryProvider;
        this.mTodoListTasksRepositoryProvider = mTodoListTasksRepositoryProvider;
        this.mSharedListRepositoryProvider = mSharedListRepositoryProvider;
        this.mInternationalizationRepositoryProvider = mInternationalizationRepositoryProvider;
        this.mQCFieldCacheRepositoryProvider = mQCFieldCacheRepositoryProvider;
        this.mQCConsentRGPDRepositoryProvider = mQCConsentRGPDRepositoryProvider;
        this.mQCActionRepositoryProvider = mQCActionRepositoryProvider;
    }

    /**
     * Passes its arguments to the constructor in the same order and adds no checks. A null
     * provider is stored as given and only fails, with a NullPointerException, when injectMembers
     * calls get on it.
     */
    public static MembersInjector<QuickConnectWebAPIController> create(Provider<GeocodingAddressAPI> geocodingApiProvider, Provider<SessionRepository> qcAttachmentRepositoryProvider, Provider<FavoriteRepository> velsaTroEditedDataRepositoryProvider, Provider<TemplateRepository> velsaTroHistoricalEditedDataRepositoryProvider, Provider<ContactRepository> velsaTroRepositoryProvider, Provider<HistoryRepository> equipmentRepositoryProvider, Provider<PreferenceRepository> inboxRepositoryProvider, Provider<AccountRepository> todoListRepositoryProvider, Provider<LogRepository> todoListTasksRepositoryProvider, Provider<DocumentRepository> sharedListRepositoryProvider, Provider<TranslationRepository> internationalizationRepositoryProvider, Provider<FormCacheRepository> qcFieldCacheRepositoryProvider, Provider<FormValueRepository> qcConsentRGPDRepositoryProvider, Provider<ServerRepository> qcActionRepositoryProvider) {
        return new QuickConnectWebAPIController_MembersInjector(geocodingApiProvider, qcAttachmentRepositoryProvider, velsaTroEditedDataRepositoryProvider, velsaTroHistoricalEditedDataRepositoryProvider, velsaTroRepositoryProvider, equipmentRepositoryProvider, inboxRepositoryProvider, todoListRepositoryProvider, todoListTasksRepositoryProvider, sharedListRepositoryProvider, internationalizationRepositoryProvider, qcFieldCacheRepositoryProvider, qcConsentRGPDRepositoryProvider, qcActionRepositoryProvider);
    }

    /**
     * Assigns the field directly, which requires the controller field to be visible from this
     * package. The value is stored as given, including null.
     */
    public static void injectMEquipmentRepository(QuickConnectWebAPIController quickConnectWebAPIController, HistoryRepository historyRepository) {
        quickConnectWebAPIController.mEquipmentRepository = historyRepository;
    }

    public static void injectMGeocodingApi(QuickConnectWebAPIController quickConnectWebAPIController, GeocodingAddressAPI geocodingAddressAPI) {
        quickConnectWebAPIController.mGeocodingApi = geocodingAddressAPI;
    }

    public static void injectMInboxRepository(QuickConnectWebAPIController quickConnectWebAPIController, PreferenceRepository preferenceRepository) {
        quickConnectWebAPIController.mInboxRepository = preferenceRepository;
    }

    public static void injectMInternationalizationRepository(QuickConnectWebAPIController quickConnectWebAPIController, TranslationRepository translationRepository) {
        quickConnectWebAPIController.mInternationalizationRepository = translationRepository;
    }

    public static void injectMQCActionRepository(QuickConnectWebAPIController quickConnectWebAPIController, ServerRepository serverRepository) {
        quickConnectWebAPIController.mQCActionRepository = serverRepository;
    }

    public static void injectMQCAttachmentRepository(QuickConnectWebAPIController quickConnectWebAPIController, SessionRepository sessionRepository) {
        quickConnectWebAPIController.mQCAttachmentRepository = sessionRepository;
    }

    public static void injectMQCConsentRGPDRepository(QuickConnectWebAPIController quickConnectWebAPIController, FormValueRepository formValueRepository) {
        quickConnectWebAPIController.mQCConsentRGPDRepository = formValueRepository;
    }

    public static void injectMQCFieldCacheRepository(QuickConnectWebAPIController quickConnectWebAPIController, FormCacheRepository formCacheRepository) {
        quickConnectWebAPIController.mQCFieldCacheRepository = formCacheRepository;
    }

    /**
     * Sets mVelsaTroEditedDataRepository even though the method is named for edited form data.
     * Searching by the field name finds every writer of that field.
     */
    public static void injectMQCFormEditedDataRepository(QuickConnectWebAPIController quickConnectWebAPIController, FavoriteRepository favoriteRepository) {
        quickConnectWebAPIController.mVelsaTroEditedDataRepository = favoriteRepository;
    }

    /**
     * Sets mVelsaTroHistoricalEditedDataRepository from a TemplateRepository, following the same
     * method-versus-field naming split as the method above.
     */
    public static void injectMQCFormHistoricalEditedDataRepository(QuickConnectWebAPIController quickConnectWebAPIController, TemplateRepository templateRepository) {
        quickConnectWebAPIController.mVelsaTroHistoricalEditedDataRepository = templateRepository;
    }

    /**
     * Sets mVelsaTroRepository from a ContactRepository.
     */
    public static void injectMQCFormRepository(QuickConnectWebAPIController quickConnectWebAPIController, ContactRepository contactRepository) {
        quickConnectWebAPIController.mVelsaTroRepository = contactRepository;
    }

    public static void injectMSharedListRepository(QuickConnectWebAPIController quickConnectWebAPIController, DocumentRepository documentRepository) {
        quickConnectWebAPIController.mSharedListRepository = documentRepository;
    }

    public static void injectMTodoListRepository(QuickConnectWebAPIController quickConnectWebAPIController, AccountRepository accountRepository) {
        quickConnectWebAPIController.mTodoListRepository = accountRepository;
    }

    public static void injectMTodoListTasksRepository(QuickConnectWebAPIController quickConnectWebAPIController, LogRepository logRepository) {
        quickConnectWebAPIController.mTodoListTasksRepository = logRepository;
    }

    /**
     * Each provider's get is called exactly once per call, in the constructor's argument order,
     * and the results are assigned one at a time. If a get throws, the fields assigned before it
     * keep their new values and the remaining fields keep whatever they held before.
     */
    public void injectMembers(QuickConnectWebAPIController quickConnectWebAPIController) {
        injectMGeocodingApi(quickConnectWebAPIController, this.mGeocodingApiProvider.get());
        injectMQCAttachmentRepository(quickConnectWebAPIController, this.mQCAttachmentRepositoryProvider.get());
        injectMQCFormEditedDataRepository(quickConnectWebAPIController, this.mVelsaTroEditedDataRepositoryProvider.get());
        injectMQCFormHistoricalEditedDataRepository(quickConnectWebAPIController, this.mVelsaTroHistoricalEditedDataRepositoryProvider.get());
        injectMQCFormRepository(quickConnectWebAPIController, this.mVelsaTroRepositoryProvider.get());
        injectMEquipmentRepository(quickConnectWebAPIController, this.mEquipmentRepositoryProvider.get());
        injectMInboxRepository(quickConnectWebAPIController, this.mInboxRepositoryProvider.get());
        injectMTodoListRepository(quickConnectWebAPIController, this.mTodoListRepositoryProvider.get());
        injectMTodoListTasksRepository(quickConnectWebAPIController, this.mTodoListTasksRepositoryProvider.get());
        injectMSharedListRepository(quickConnectWebAPIController, this.mSharedListRepositoryProvider.get());
        injectMInternationalizationRepository(quickConnectWebAPIController, this.mInternationalizationRepositoryProvider.get());
        injectMQCFieldCacheRepository(quickConnectWebAPIController, this.mQCFieldCacheRepositoryProvider.get());
        injectMQCConsentRGPDRepository(quickConnectWebAPIController, this.mQCConsentRGPDRepositoryProvider.get());
        injectMQCActionRepository(quickConnectWebAPIController, this.mQCActionRepositoryProvider.get());
    }
}
