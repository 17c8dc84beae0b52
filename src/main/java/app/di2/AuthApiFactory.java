package app.di2;

import app.net.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AuthApiFactory implements e9.a_2<ApiService> {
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
    return m8.b_2.c(instance.createAuthApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
