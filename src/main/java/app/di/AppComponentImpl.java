/*
 * Builds and holds the app's dependency graph. One ApiModule feeds factories for a Gson, two
 * Retrofit builders, five API objects and thirteen repositories. Four inject methods copy those
 * objects into instances that already exist. All providers are created once in initialize, in
 * dependency order. Each wrapped provider returns one shared instance, so every object this
 * component injects gets the same API and repository objects. Instances come only from the nested
 * builder, whose build fails unless a module was set.
 */
package app.di;

import app.AppComponent;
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

import retrofit2.Retrofit;

public final class AppComponentImpl implements AppInjector {
  /**
   * Passed to both Retrofit factories.
   */
  private javax.inject.Provider<Gson> gsonProvider;

  /**
   * Used by the web API, async API and BlobUploader factories; AuthApiFactory takes only the
   * module.
   */
  private javax.inject.Provider<Retrofit.Builder> retrofitProvider;

  /**
   * Made by a separate factory and used only to build the geocoding API.
   */
  private javax.inject.Provider<Retrofit.Builder> retrofitProvider2;

  private javax.inject.Provider<QuickConnectWebAPI> apiProvider;

  private javax.inject.Provider<QuickConnectWebAPIAsync> apiProvider2;

  private javax.inject.Provider<BlobUploader> apiProvider3;

  private javax.inject.Provider<ApiService> apiProvider4;

  private javax.inject.Provider<GeocodingAddressAPI> geocodingRetrofitProvider;

  /**
   * Holds the SessionRepository from TileCacheFactory. It is injected into DownloadCache, the
   * transfer service and the web API controller, so all three share one instance.
   */
  private javax.inject.Provider<SessionRepository> qcAttachmentRepositoryProvider;

  private javax.inject.Provider<FavoriteRepository> velsaTroEditedDataRepositoryProvider;

  private javax.inject.Provider<TemplateRepository> velsaTroHistoricalEditedDataRepositoryProvider;

  private javax.inject.Provider<ContactRepository> velsaTroRepositoryProvider;

  private javax.inject.Provider<HistoryRepository> equipmentRepositoryProvider;

  private javax.inject.Provider<PreferenceRepository> contactRepositoryProvider;

  private javax.inject.Provider<AccountRepository> userRepositoryProvider;

  private javax.inject.Provider<LogRepository> apiLogRepositoryProvider;

  private javax.inject.Provider<DocumentRepository> fieldVisitRepositoryProvider;

  private javax.inject.Provider<TranslationRepository> formStatsRepositoryProvider;

  private javax.inject.Provider<FormCacheRepository> localeRepositoryProvider;

  private javax.inject.Provider<FormValueRepository> jobRepositoryProvider;

  private javax.inject.Provider<ServerRepository> driverRepositoryProvider;

  /**
   * Private, so instances come only from AppComponentBuilder.build.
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
    // Order matters here: each factory receives provider objects created above it. gsonProvider
    // must exist before either Retrofit factory, and each Retrofit provider before the APIs built
    // on it.
    this.gsonProvider = GsonFactory.create(moduleParam);
    this.retrofitProvider = RetrofitFactory.create(moduleParam, gsonProvider);
    // The API and repository providers are wrapped by dagger.internal.DoubleCheck.provider. The Gson and both Retrofit
    // providers are stored as their factories return them.
    this.apiProvider = dagger.internal.DoubleCheck.provider(WebApiFactory.create(moduleParam, retrofitProvider));
    this.apiProvider2 = dagger.internal.DoubleCheck.provider(WebApiAsyncFactory.create(moduleParam, retrofitProvider));
    this.apiProvider3 = dagger.internal.DoubleCheck.provider(CoreApiFactory.create(moduleParam, retrofitProvider));
    this.apiProvider4 = dagger.internal.DoubleCheck.provider(AuthApiFactory.create(moduleParam));
    // Made from the same Gson provider as the first Retrofit provider but by a different factory;
    // only the geocoding API uses it.
    this.retrofitProvider2 = GeocodingRetrofitFactory.create(moduleParam, gsonProvider);
    this.geocodingRetrofitProvider = dagger.internal.DoubleCheck.provider(GeocodingApiFactory.create(moduleParam, retrofitProvider2));
    // The repository factories take only the module, so their order among themselves does not
    // matter.
    this.qcAttachmentRepositoryProvider = dagger.internal.DoubleCheck.provider(TileCacheFactory.create(moduleParam));
    this.velsaTroEditedDataRepositoryProvider = dagger.internal.DoubleCheck.provider(LoggerFactory.create(moduleParam));
    this.velsaTroHistoricalEditedDataRepositoryProvider = dagger.internal.DoubleCheck.provider(ThrottleFactory.create(moduleParam));
    this.velsaTroRepositoryProvider = dagger.internal.DoubleCheck.provider(RouterFactory.create(moduleParam));
    this.equipmentRepositoryProvider = dagger.internal.DoubleCheck.provider(ProxyConfigFactory.create(moduleParam));
    this.contactRepositoryProvider = dagger.internal.DoubleCheck.provider(FormatterFactory.create(moduleParam));
    this.userRepositoryProvider = dagger.internal.DoubleCheck.provider(SanitizerFactory.create(moduleParam));
    this.apiLogRepositoryProvider = dagger.internal.DoubleCheck.provider(ClockFactory.create(moduleParam));
    this.fieldVisitRepositoryProvider = dagger.internal.DoubleCheck.provider(ValidatorFactory.create(moduleParam));
    this.formStatsRepositoryProvider = dagger.internal.DoubleCheck.provider(ParserFactory.create(moduleParam));
    this.localeRepositoryProvider = dagger.internal.DoubleCheck.provider(PrefsFactory.create(moduleParam));
    this.jobRepositoryProvider = dagger.internal.DoubleCheck.provider(DownloaderFactory.create(moduleParam));
    this.driverRepositoryProvider = dagger.internal.DoubleCheck.provider(CacheStoreFactory.create(moduleParam));
  }

  private DownloadCache injectFormViewDependencies(DownloadCache formView) {
    // On a DoubleCheck provider, the first get creates the repository and later calls return that
    // same object.
    DownloadCacheMembersInjector.injectStore(formView, qcAttachmentRepositoryProvider.get());
    return formView;
  }

  private QuickConnectTransferService injectTransferServiceDependencies(
      QuickConnectTransferService quickConnectTransferService) {
    // The same SessionRepository instance that DownloadCache and the controller receive.
    QuickConnectTransferServiceInjector.injectTransferQueue(quickConnectTransferService, qcAttachmentRepositoryProvider.get());
    return quickConnectTransferService;
  }

  private QuickConnectWebAPIController injectWebApiControllerDependencies(
      QuickConnectWebAPIController quickConnectWebAPIController) {
    // Sets fourteen members: the geocoding API and all thirteen repositories. Each get returns its
    // provider's single instance, so the controller shares them with everything else this
    // component injects.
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
        // Injects the four API objects. Each is the same instance on every call and for every
        // target.
        AppComponentMembersInjector.injectWebApi(baseActivity, apiProvider.get());
        AppComponentMembersInjector.injectWebApiAsync(baseActivity, apiProvider2.get());
        AppComponentMembersInjector.injectBlobUploader(baseActivity, apiProvider3.get());
    AppComponentMembersInjector.injectApiService(baseActivity, apiProvider4.get());
  }

  @Override
  public void injectTransferService(QuickConnectTransferService quickConnectTransferService) {
    // The public inject methods only delegate; the helper's returned argument is not used.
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

  public static final class AppComponentBuilder {
    private ApiModule module;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder setModule(ApiModule moduleParam) {
      // A null module is rejected at once with a NullPointerException.
      this.module = dagger.internal.Preconditions.checkNotNull(moduleParam);
      return this;
    }

    public AppInjector build() {
      // Throws IllegalStateException if setModule was never called.
      dagger.internal.Preconditions.checkBuilderRequirement(module, ApiModule.class);
      return new AppComponentImpl(module);
    }
  }
}
