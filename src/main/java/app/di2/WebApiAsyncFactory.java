/*
 * Dagger factory for the interface built by createWebApiAsync: get() takes a Retrofit builder from
 * the injected provider and passes it, with the module, to provideWebApiAsync. That method throws
 * NullPointerException with the given message if the module returns null.
 */
package app.di2;

import com.c2s.quickconnectapp.api.QuickConnectWebAPIAsync;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WebApiAsyncFactory implements dagger.internal.Factory<QuickConnectWebAPIAsync> {
  private final ApiModule module;

  private final javax.inject.Provider<Builder> retrofitProvider;

  public WebApiAsyncFactory(ApiModule module, javax.inject.Provider<Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QuickConnectWebAPIAsync get() {
    // The provider is asked again on every get(); createWebApiAsync adds no call adapter, so the
    // builder is built unchanged.
    return provideWebApiAsync(module, retrofitProvider.get());
  }

  public static WebApiAsyncFactory create(ApiModule module,
      javax.inject.Provider<Builder> retrofitProvider) {
    return new WebApiAsyncFactory(module, retrofitProvider);
  }

  public static QuickConnectWebAPIAsync provideWebApiAsync(ApiModule instance,
      Builder retrofit) {
    return dagger.internal.Preconditions.checkNotNull(instance.createWebApiAsync(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
