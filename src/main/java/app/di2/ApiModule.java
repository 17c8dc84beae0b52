/*
 * Creates the objects that the Dagger factories in this package hand out, building a new one on
 * every call. createRetrofit and createGeocodingRetrofit each put an OkHttp client (timeouts,
 * interceptors, logging set by debug mode) into an unbuilt Retrofit builder that converts JSON
 * with the ObjectMapper from JsonMapperProvider. The service methods take such a builder, and some
 * first add the Rx error-handling call adapter; each then builds it and creates an interface.
 * createAuthApi and the repository methods need no builder. The only state is the Context from the
 * constructor, which createRetrofit uses to load the certificate pinner.
 */
package app.di2;

import android.content.Context;
import android.text.TextUtils;

import com.c2s.quickconnectapp.api.AcceptLanguageHeaderInterceptor;
import com.c2s.quickconnectapp.api.QuickConnectWebAPI;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIAsync;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.RxErrorHandlingCallAdapterFactory;
import com.c2s.quickconnectapp.api.SendAuthorizationAzureInterceptor;
import com.c2s.quickconnectapp.api.geocoding.GeocodingAddressAPI;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.crashlog.BlobUploader;
import app.crashlog.CrashLogger;
import interceptors.PostAuthInterceptor;
import interceptors.PreAuthInterceptor;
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
import settings.ServerSettings;
import app.support.ClientCertLoader;

import okhttp3.Response;
import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import json.JsonMapperProvider;
import debug.DebugFlags;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A Dagger module
 */
public class ApiModule {

    /**
     * Read only in createRetrofit, which hands it to ClientCertLoader to load the pinning
     * configuration.
     */
    private Context context;

    public ApiModule(Context context) {
        this.context = context;
    }

	/**
	 * Adds the Rx error-handling call adapter factory to the caller's builder, so that builder
	 * itself is changed, then builds a new Retrofit for the interface; createGeocodingApi and
	 * createCoreApi follow the same steps.
	 */
	QuickConnectWebAPI createWebApi(final Retrofit.Builder retrofit) {
		retrofit.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create());
		return retrofit.build().create(QuickConnectWebAPI.class);
	}

	/**
	 * Adds no call adapter, so this interface can use only the adapters already on the builder
	 * plus Retrofit's built-in ones.
	 */
	QuickConnectWebAPIAsync createWebApiAsync(final Retrofit.Builder retrofit) {
		return retrofit.build().create(QuickConnectWebAPIAsync.class);
	}

	GeocodingAddressAPI createGeocodingApi(final Retrofit.Builder retrofit) {
		retrofit.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create());
		return retrofit.build().create(GeocodingAddressAPI.class);
	}

	Gson createGson() {
		return new GsonBuilder().create();
	}

	BlobUploader createCoreApi(final Retrofit.Builder retrofit) {
		retrofit.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create());
		return retrofit.build().create(BlobUploader.class);
	}
	
    /**
     * This and each repository method below call a no-argument constructor on every call; nothing
     * is cached here.
     */
    ServerRepository createCacheStore() {
		return new ServerRepository();
	}
	
	SessionRepository createTileCache() {
		return new SessionRepository();
	}
	
    FormValueRepository createDownloader() {
		return new FormValueRepository();
	}
	
    HistoryRepository createProxyConfig() {
		return new HistoryRepository();
	}
	
    FormCacheRepository createPrefs() {
		return new FormCacheRepository();
	}
	
	FavoriteRepository createLogger() {
		return new FavoriteRepository();
	}
	
    TemplateRepository createThrottle() {
		return new TemplateRepository();
	}
	
    ContactRepository createRouter() {
		return new ContactRepository();
	}
	
	TranslationRepository createParser() {
		return new TranslationRepository();
	}
	
    PreferenceRepository createFormatter() {
		return new PreferenceRepository();
	}
	
    DocumentRepository createValidator() {
		return new DocumentRepository();
	}
	
    AccountRepository createSanitizer() {
		return new AccountRepository();
	}
	
    LogRepository createClock() {
		return new LogRepository();
	}
	
    Retrofit.Builder createRetrofit(final Gson gson) {
		// TextUtils.isEmpty treats null and an empty string alike, so both get the default. A
		// configured URL must end in '/', because Retrofit's baseUrl rejects one that doesn't.
		String baseUrl = ServerSettings.getBaseUrl();
		// Falls back to the default server when none is configured
		if(TextUtils.isEmpty(baseUrl)) {
			baseUrl = "https://api.backend.example/";
		}

		// Starts at ERROR and becomes VERBOSE only in debug mode; it serves just to pick the HTTP
		// log level below.
		int logLevel = CrashLogger.ERROR;
        if(DebugFlags.getInstance().isDebugEnabled()) {
			logLevel = CrashLogger.VERBOSE;
		}
		
		// Logging interceptor.
		final okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
		// With debug on, VERBOSE selects BASIC, which logs each request and response line without
		// headers or bodies; with debug off, ERROR selects NONE, which logs nothing.
		loggingInterceptor.setLevel(logLevel == CrashLogger.VERBOSE ? okhttp3.logging.HttpLoggingInterceptor.Level.BASIC : okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

		final CertificatePinner pinConfig = ClientCertLoader.loadCertificate(context);

		final OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
		// Without a configured certificate, the client is built without pinning.
		if (pinConfig != null)
			builderClient.certificatePinner(pinConfig);

		// A connection may take up to 60 s, and each read or write may wait up to 180 s, before
		// the call fails with a timeout.
		builderClient.connectTimeout(60, TimeUnit.SECONDS);
		builderClient.readTimeout(180, TimeUnit.SECONDS);
		builderClient.writeTimeout(180, TimeUnit.SECONDS);
		// Application interceptors run in the order added, so each one sees the request as changed
		// by those before it. The logger, added last, logs the request after every earlier change.
		builderClient.addInterceptor(new AcceptLanguageHeaderInterceptor());
		builderClient.addInterceptor(new PreAuthInterceptor());
		builderClient.addInterceptor(new SendAuthorizationAzureInterceptor());
		builderClient.addInterceptor(new PostAuthInterceptor());
		builderClient.addInterceptor(loggingInterceptor);

		final ObjectMapper mapper = JsonMapperProvider.getObjectMapper();
		final Retrofit.Builder builder = new Retrofit.Builder()//
			.addConverterFactory(JacksonConverterFactory.create(mapper))//
			.baseUrl(baseUrl)//
			.client(builderClient.build());

		return builder;
	}
	
	Retrofit.Builder createGeocodingRetrofit(final Gson gson) {

		// Used as is, with no default: a null value makes baseUrl throw, and the path must end in
		// '/' as for the main URL.
		final String baseUrl = ServerSettings.getGeocodingUrl();

		int logLevel = CrashLogger.ERROR;
		if(DebugFlags.getInstance().isDebugEnabled()) {
			logLevel = CrashLogger.VERBOSE;
		}

		// Logging interceptor.
		final okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
		// With debug on, this logs full headers and bodies (BODY), more than the main client's
		// BASIC level; otherwise it logs nothing.
		loggingInterceptor.setLevel(logLevel == CrashLogger.VERBOSE ? okhttp3.logging.HttpLoggingInterceptor.Level.BODY : okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

		final OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
		builderClient.connectTimeout(60, TimeUnit.SECONDS);
		builderClient.readTimeout(180, TimeUnit.SECONDS);
		builderClient.writeTimeout(180, TimeUnit.SECONDS);
		builderClient.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				final Request.Builder builder = chain.request().newBuilder();

				// header() replaces any User-Agent already on the request instead of adding a
				// second one.
				builder.header("User-Agent", "org.osmdroid.library");

				return chain.proceed(builder.build());
			}
		});
		builderClient.addInterceptor(loggingInterceptor);

		final ObjectMapper mapper = JsonMapperProvider.getObjectMapper();
		final Retrofit.Builder builder = new Retrofit.Builder()//
			.addConverterFactory(JacksonConverterFactory.create(mapper))//
			.baseUrl(baseUrl)//
			.client(builderClient.build());

		return builder;
	}

	/**
	 * Builds its own Retrofit with the fixed default URL and Retrofit's default OkHttp client, so
	 * the interceptors, timeouts and pinning set up above do not apply here.
	 */
	ApiService createAuthApi() {
		final ObjectMapper mapper = JsonMapperProvider.getObjectMapper();
		Retrofit.Builder builder = new Retrofit.Builder()
				.baseUrl("https://api.backend.example/")
				.addConverterFactory(JacksonConverterFactory.create(mapper))
				.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create());
		return builder.build().create(ApiService.class);
	}

}
