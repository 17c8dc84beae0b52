package app.di2;

import com.google.gson.Gson;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GeocodingRetrofitFactory implements e9.a_2<Builder> {
  private final ApiModule module;

  private final e9.a_2<Gson> gsonProvider;

  public GeocodingRetrofitFactory(ApiModule module, e9.a_2<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Builder get() {
    return provideGeocodingRetrofit(module, gsonProvider.get());
  }

  public static GeocodingRetrofitFactory create(ApiModule module,
      e9.a_2<Gson> gsonProvider) {
    return new GeocodingRetrofitFactory(module, gsonProvider);
  }

  // The builder returned is new per call, so the call adapter added by createGeocodingApi stays
  // local to it.
  public static Builder provideGeocodingRetrofit(ApiModule instance, Gson gson) {
    return m8.b_2.c(instance.createGeocodingRetrofit(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
