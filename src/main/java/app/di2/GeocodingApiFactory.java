/*
 * Dagger factory for GeocodingAddressAPI: get() takes a Retrofit builder from the injected
 * provider and passes it, with the module, to provideGeocodingApi. That method calls
 * ApiModule.createGeocodingApi and throws NullPointerException with the given message on a null
 * result.
 */
package app.di2;

import com.c2s.quickconnectapp.api.geocoding.GeocodingAddressAPI;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GeocodingApiFactory implements dagger.internal.Factory<GeocodingAddressAPI> {
  private final ApiModule module;

  private final javax.inject.Provider<Builder> retrofitProvider;

  public GeocodingApiFactory(ApiModule module, javax.inject.Provider<Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GeocodingAddressAPI get() {
    // The provider is asked again on every get(), and createGeocodingApi adds its call adapter to
    // that builder before building.
    return provideGeocodingApi(module, retrofitProvider.get());
  }

  public static GeocodingApiFactory create(ApiModule module,
      javax.inject.Provider<Builder> retrofitProvider) {
    return new GeocodingApiFactory(module, retrofitProvider);
  }

  public static GeocodingAddressAPI provideGeocodingApi(ApiModule instance, Builder retrofit) {
    return dagger.internal.Preconditions.checkNotNull(instance.createGeocodingApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
