/*
 * Dagger factory for ApiService: get() calls the static provideAuthApi, which returns
 * ApiModule.createAuthApi's service or throws NullPointerException with the given message if it is
 * null.
 */
package app.di2;

import app.net.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthApiFactory implements dagger.internal.Factory<ApiService> {
  private final ApiModule module;

  public AuthApiFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public ApiService get() {
    return provideAuthApi(module);
  }

  public static AuthApiFactory create(ApiModule module) {
    return new AuthApiFactory(module);
  }

  public static ApiService provideAuthApi(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createAuthApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
