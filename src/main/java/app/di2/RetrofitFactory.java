package app.di2;

import com.google.gson.Gson;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RetrofitFactory implements e9.a_2<Builder> {
  private final ApiModule module;

  private final e9.a_2<Gson> gsonProvider;

  public RetrofitFactory(ApiModule module, e9.a_2<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Builder get() {
    return provideRetrofit(module, gsonProvider.get());
  }

  public static RetrofitFactory create(ApiModule module, e9.a_2<Gson> gsonProvider) {
    return new RetrofitFactory(module, gsonProvider);
  }

  // The builder returned is new per call, so services that modify it do not affect each other.
  public static Builder provideRetrofit(ApiModule instance, Gson gson) {
    return m8.b_2.c(instance.createRetrofit(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
