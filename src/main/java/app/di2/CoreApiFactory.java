/*
 * Dagger factory for BlobUploader: get() takes a Retrofit builder from the injected provider and
 * passes it, with the module, to provideCoreApi. That method calls ApiModule.createCoreApi and
 * throws NullPointerException on a null result.
 */
package app.di2;

import app.crashlog.BlobUploader;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreApiFactory implements dagger.internal.Factory<BlobUploader> {
  private final ApiModule module;

  private final javax.inject.Provider<Builder> retrofitProvider;

  public CoreApiFactory(ApiModule module, javax.inject.Provider<Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BlobUploader get() {
    // The provider is asked again on each get(), so every BlobUploader is built from whatever
    // builder that call returns.
    return provideCoreApi(module, retrofitProvider.get());
  }

  public static CoreApiFactory create(ApiModule module, javax.inject.Provider<Builder> retrofitProvider) {
    return new CoreApiFactory(module, retrofitProvider);
  }

  public static BlobUploader provideCoreApi(ApiModule instance, Builder retrofit) {
    return dagger.internal.Preconditions.checkNotNull(instance.createCoreApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
