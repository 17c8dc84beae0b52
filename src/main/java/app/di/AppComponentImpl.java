package app.di;

import app.base.AppComponent;
import app.base.AppComponentMembersInjector;
import app.crashlog.BlobUploader;
import app.di2.AuthApiFactory;
import app.di2.ApiModule;
import app.di2.CacheStoreFactory;
import app.di2.ClockFactory;
import app.di2.CoreApiFactory;
import app.di2.DownloaderFactory;
import app.di2.FormatterFactory;
import app.di2.GeocodingApiFactory;
import app.di2.GeocodingRetrofitFactory;
import app.di2.GsonFactory;
import app.di2.LoggerFactory;
import app.di2.ParserFactory;
import app.di2.PrefsFactory;
import app.di2.ProxyConfigFactory;
import app.di2.RetrofitFactory;
import app.di2.RouterFactory;
import app.di2.SanitizerFactory;
import app.di2.ThrottleFactory;
import app.di2.TileCacheFactory;
import app.di2.ValidatorFactory;
import app.di2.WebApiAsyncFactory;
import app.di2.WebApiFactory;
import app.net.ApiService;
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
import app.support.DownloadCache;
import app.support.DownloadCacheMembersInjector;

import com.c2s.quickconnectapp.api.QuickConnectWebAPI;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIAsync;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.geocoding.GeocodingAddressAPI;
import com.c2s.quickconnectapp.services.QuickConnectTransferService;
import com.c2s.quickconnectapp.services.QuickConnectTransferServiceInjector;
import com.google.gson.Gson;

import retrofit2.n_2;

/**
 * Every provider is created once, in initialize. The inject methods then pass the values those
 * providers give at call time.
 */
public final class AppComponentImpl implements AppInjector {
  private e9.a_2<Gson> gsonProvider;

  private e9.a_2<n_2.b_2> retrofitProvider;

  private e9.a_2<n_2.b_2> retrofitProvider2;

  private e9.a_2<QuickConnectWebAPI> apiProvider;

  private e9.a_2<QuickConnectWebAPIAsync> apiProvider2;

  private e9.a_2<BlobUploader> apiProvider3;

  private e9.a_2<ApiService> apiProvider4;

  private e9.a_2<GeocodingAddressAPI> geocodingRetrofitProvider;

  private e9.a_2<SessionRepository> qcAttachmentRepositoryProvider;

  private e9.a_2<FavoriteRepository> velsaTroEditedDataRepositoryProvider;

  private e9.a_2<TemplateRepository> velsaTroHistoricalEditedDataRepositoryProvider;

  private e9.a_2<ContactRepository> velsaTroRepositoryProvider;

  private e9.a_2<HistoryRepository> equipmentRepositoryProvider;

  private e9.a_2<PreferenceRepository> contactRepositoryProvider;

  private e9.a_2<AccountRepository> userRepositoryProvider;

  private e9.a_2<LogRepository> apiLogRepositoryProvider;

  private e9.a_2<DocumentRepository> fieldVisitRepositoryProvider;

  private e9.a_2<TranslationRepository> formStatsRepositoryProvider;

  private e9.a_2<FormCacheRepository> localeRepositoryProvider;

  private e9.a_2<FormValueRepository> jobRepositoryProvider;

  private e9.a_2<ServerRepository> driverRepositoryProvider;

  /**
   * The constructor is private, so instances only come from the builder.
   */
  private AppComponentImpl(
      ApiModule moduleParam
      ) {

    initialize(moduleParam);

  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApiModule moduleParam
      ) {
    // Order matters. Gson comes first because both Retrofit providers take its provider, and each
    // Retrofit provider must exist before the API factories that read it.
    this.gsonProvider = GsonFactory.create(moduleParam);
    this.retrofitProvider = RetrofitFactory.create(moduleParam, gsonProvider);
    // The API and repository providers are wrapped by m8.a_2.a. The Gson and both Retrofit
    // providers are stored as their factories return them.
    this.apiProvider = m8.a_2.a(WebApiFactory.create(moduleParam, retrofitProvider));
    this.apiProvider2 = m8.a_2.a(WebApiAsyncFactory.create(moduleParam, retrofitProvider));
    this.apiProvider3 = m8.a_2.a(CoreApiFactory.create(moduleParam, retrofitProvider));
    this.apiProvider4 = m8.a_2.a(AuthApiFactory.create(moduleParam));
    // This second Retrofit provider feeds only the geocoding API. The other three APIs share the
    // first one.
    this.retrofitProvider2 = GeocodingRetrofitFactory.create(moduleParam, gsonProvider);
    this.geocodingRetrofitProvider = m8.a_2.a(GeocodingApiFactory.create(moduleParam, retrofitProvider2));
    // Each repository provider is built from the module alone, with no dependency on the network
    // providers.
    this.qcAttachmentRepositoryProvider = m8.a_2.a(TileCacheFactory.create(moduleParam));
    this.velsaTroEditedDataRepositoryProvider = m8.a_2.a(LoggerFactory.create(moduleParam));
    this.velsaTroHistoricalEditedDataRepositoryProvider = m8.a_2.a(ThrottleFactory.create(moduleParam));
    this.velsaTroRepositoryProvider = m8.a_2.a(RouterFactory.create(moduleParam));
    this.equipmentRepositoryProvider = m8.a_2.a(ProxyConfigFactory.create(moduleParam));
    this.contactRepositoryProvider = m8.a_2.a(FormatterFactory.create(moduleParam));
    this.userRepositoryProvider = m8.a_2.a(SanitizerFactory.create(moduleParam));
    this.apiLogRepositoryProvider = m8.a_2.a(ClockFactory.create(moduleParam));
    this.fieldVisitRepositoryProvider = m8.a_2.a(ValidatorFactory.create(moduleParam));
    this.formStatsRepositoryProvider = m8.a_2.a(ParserFactory.create(moduleParam));
    this.localeRepositoryProvider = m8.a_2.a(PrefsFactory.create(moduleParam));
    this.jobRepositoryProvider = m8.a_2.a(DownloaderFactory.create(moduleParam));
    this.driverRepositoryProvider = m8.a_2.a(CacheStoreFactory.create(moduleParam));
  }

  /**
   * The download cache only gets its store, and it comes from the same provider the transfer
   * service and the controller use.
   */
  private DownloadCache injectFormViewDependencies(DownloadCache formView) {
    DownloadCacheMembersInjector.injectStore(formView, qcAttachmentRepositoryProvider.get());
    return formView;
  }

  private QuickConnectTransferService injectTransferServiceDependencies(
      QuickConnectTransferService quickConnectTransferService) {
    QuickConnectTransferServiceInjector.injectTransferQueue(quickConnectTransferService, qcAttachmentRepositoryProvider.get());
    return quickConnectTransferService;
  }

  private QuickConnectWebAPIController injectWebApiControllerDependencies(
      QuickConnectWebAPIController quickConnectWebAPIController) {
    // The controller gets the geocoding API plus thirteen repositories. Each value is read from
    // its provider at the moment of injection.
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMGeocodingApi(quickConnectWebAPIController, geocodingRetrofitProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMQCAttachmentRepository(quickConnectWebAPIController, qcAttachmentRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMQCFormEditedDataRepository(quickConnectWebAPIController, velsaTroEditedDataRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMQCFormHistoricalEditedDataRepository(quickConnectWebAPIController, velsaTroHistoricalEditedDataRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMQCFormRepository(quickConnectWebAPIController, velsaTroRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMEquipmentRepository(quickConnectWebAPIController, equipmentRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMInboxRepository(quickConnectWebAPIController, contactRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMTodoListRepository(quickConnectWebAPIController, userRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMTodoListTasksRepository(quickConnectWebAPIController, apiLogRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMSharedListRepository(quickConnectWebAPIController, fieldVisitRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMInternationalizationRepository(quickConnectWebAPIController, formStatsRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMQCFieldCacheRepository(quickConnectWebAPIController, localeRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMQCConsentRGPDRepository(quickConnectWebAPIController, jobRepositoryProvider.get());
    com.c2s.quickconnectapp.api.QuickConnectWebAPIController_MembersInjector.injectMQCActionRepository(quickConnectWebAPIController, driverRepositoryProvider.get());
    return quickConnectWebAPIController;
  }

  @Override
  public void injectBaseActivity(AppComponent baseActivity) {
        // The base component gets the four API clients: the synchronous, asynchronous, blob
        // uploader and auth service.
        AppComponentMembersInjector.injectWebApi(baseActivity, apiProvider.get());
        AppComponentMembersInjector.injectWebApiAsync(baseActivity, apiProvider2.get());
        AppComponentMembersInjector.injectBlobUploader(baseActivity, apiProvider3.get());
    AppComponentMembersInjector.injectApiService(baseActivity, apiProvider4.get());
  }

  @Override
  public void injectTransferService(QuickConnectTransferService quickConnectTransferService) {
    injectTransferServiceDependencies(quickConnectTransferService);
   }

  @Override
  public void injectWebApiController(QuickConnectWebAPIController quickConnectWebAPIController) {
    injectWebApiControllerDependencies(quickConnectWebAPIController);
   }

  @Override
  public void injectFormView(DownloadCache formView) {
    injectFormViewDependencies(formView);
   }

  /**
   * setModule must be called before build. The module stored by setModule is the only one build
   * passes to the component.
   */
  public static final class AppComponentBuilder {
    private ApiModule module;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder setModule(ApiModule moduleParam) {
      this.module = m8.b_2.b(moduleParam);
      return this;
    }

    public AppInjector build() {
      m8.b_2.a(module, ApiModule.class);
      return new AppComponentImpl(module);
    }
  }
}
