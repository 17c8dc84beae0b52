/*
 * Dagger factory for the main Retrofit.Builder: get() takes a Gson from gsonProvider and passes it
 * to provideRetrofit. That method returns ApiModule.createRetrofit's builder or throws
 * NullPointerException if it is null.
 */
package app.di2;

import com.google.gson.Gson;

import retrofit2.Retrofit.Builder;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RetrofitFactory implements dagger.internal.Factory<Builder> {
  private final ApiModule module;

  private final javax.inject.Provider<Gson> gsonProvider;

  public RetrofitFactory(ApiModule module, javax.inject.Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Builder get() {
    // Each call yields a new, unbuilt builder with a freshly configured OkHttp client, because
    // createRetrofit rebuilds both every time.
    return provideRetrofit(module, gsonProvider.get());
  }

  public static RetrofitFactory create(ApiModule module, javax.inject.Provider<Gson> gsonProvider) {
    return new RetrofitFactory(module, gsonProvider);
  }

  public static Builder provideRetrofit(ApiModule instance, Gson gson) {
    return dagger.internal.Preconditions.checkNotNull(instance.createRetrofit(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
