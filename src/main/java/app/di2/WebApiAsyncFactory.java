package app.di2;

import com.c2s.quickconnectapp.api.QuickConnectWebAPIAsync;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WebApiAsyncFactory implements e9.a_2<QuickConnectWebAPIAsync> {
  private final ApiModule module;

  private final e9.a_2<Builder> retrofitProvider;

  public WebApiAsyncFactory(ApiModule module, e9.a_2<Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QuickConnectWebAPIAsync get() {
    return provideWebApiAsync(module, retrofitProvider.get());
  }

  public static WebApiAsyncFactory create(ApiModule module,
      e9.a_2<Builder> retrofitProvider) {
    return new WebApiAsyncFactory(module, retrofitProvider);
  }

  // Static entry point for callers that already hold a builder.
  public static QuickConnectWebAPIAsync provideWebApiAsync(ApiModule instance,
      Builder retrofit) {
    return m8.b_2.c(instance.createWebApiAsync(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
