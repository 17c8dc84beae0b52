package app.di2;

import com.c2s.quickconnectapp.api.QuickConnectWebAPI;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WebApiFactory implements e9.a_2<QuickConnectWebAPI> {
  private final ApiModule module;

  private final e9.a_2<Builder> retrofitProvider;

  public WebApiFactory(ApiModule module, e9.a_2<Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QuickConnectWebAPI get() {
    return provideWebApi(module, retrofitProvider.get());
  }

  public static WebApiFactory create(ApiModule module,
      e9.a_2<Builder> retrofitProvider) {
    return new WebApiFactory(module, retrofitProvider);
  }

  // createWebApi changes the builder passed in, so pass one that is not used elsewhere.
  public static QuickConnectWebAPI provideWebApi(ApiModule instance, Builder retrofit) {
    return m8.b_2.c(instance.createWebApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
