/*
 * Dagger factory for the interface built by createWebApi: get() takes a Retrofit builder from the
 * injected provider and passes it, with the module, to provideWebApi. That method throws
 * NullPointerException with the given message if the module returns null.
 */
package app.di2;

import com.c2s.quickconnectapp.api.QuickConnectWebAPI;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WebApiFactory implements dagger.internal.Factory<QuickConnectWebAPI> {
  private final ApiModule module;

  private final javax.inject.Provider<Builder> retrofitProvider;

  public WebApiFactory(ApiModule module, javax.inject.Provider<Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QuickConnectWebAPI get() {
    // The provider is asked again on every get(), and createWebApi adds the Rx error-handling
    // adapter to that builder before building.
    return provideWebApi(module, retrofitProvider.get());
  }

  public static WebApiFactory create(ApiModule module,
      javax.inject.Provider<Builder> retrofitProvider) {
    return new WebApiFactory(module, retrofitProvider);
  }

  public static QuickConnectWebAPI provideWebApi(ApiModule instance, Builder retrofit) {
    return dagger.internal.Preconditions.checkNotNull(instance.createWebApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
