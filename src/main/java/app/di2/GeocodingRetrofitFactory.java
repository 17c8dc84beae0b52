/*
 * Dagger factory for the geocoding Retrofit.Builder: get() takes a Gson from gsonProvider and
 * passes it to provideGeocodingRetrofit. That method returns ApiModule.createGeocodingRetrofit's
 * builder or throws NullPointerException if it is null.
 */
package app.di2;

import com.google.gson.Gson;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GeocodingRetrofitFactory implements dagger.internal.Factory<Builder> {
  private final ApiModule module;

  private final javax.inject.Provider<Gson> gsonProvider;

  public GeocodingRetrofitFactory(ApiModule module, javax.inject.Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Builder get() {
    // Each call yields a new, unbuilt builder with its own OkHttp client, because
    // createGeocodingRetrofit creates both every time.
    return provideGeocodingRetrofit(module, gsonProvider.get());
  }

  public static GeocodingRetrofitFactory create(ApiModule module,
      javax.inject.Provider<Gson> gsonProvider) {
    return new GeocodingRetrofitFactory(module, gsonProvider);
  }

  public static Builder provideGeocodingRetrofit(ApiModule instance, Gson gson) {
    return dagger.internal.Preconditions.checkNotNull(instance.createGeocodingRetrofit(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
