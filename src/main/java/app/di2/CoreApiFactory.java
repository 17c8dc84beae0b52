package app.di2;

import app.crashlog.BlobUploader;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoreApiFactory implements e9.a_2<BlobUploader> {
  private final ApiModule module;

  private final e9.a_2<Builder> retrofitProvider;

  public CoreApiFactory(ApiModule module, e9.a_2<Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BlobUploader get() {
    return provideCoreApi(module, retrofitProvider.get());
  }

  public static CoreApiFactory create(ApiModule module, e9.a_2<Builder> retrofitProvider) {
    return new CoreApiFactory(module, retrofitProvider);
  }

  // createCoreApi changes the builder passed in, so pass one not shared.
  public static BlobUploader provideCoreApi(ApiModule instance, Builder retrofit) {
    return m8.b_2.c(instance.createCoreApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
