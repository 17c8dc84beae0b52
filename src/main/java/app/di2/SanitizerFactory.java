/*
 * Dagger factory for AccountRepository: get() calls provideSanitizer, which returns
 * ApiModule.createSanitizer's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.AccountRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SanitizerFactory implements dagger.internal.Factory<AccountRepository> {
  private final ApiModule module;

  public SanitizerFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public AccountRepository get() {
    return provideSanitizer(module);
  }

  public static SanitizerFactory create(ApiModule module) {
    return new SanitizerFactory(module);
  }

  public static AccountRepository provideSanitizer(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createSanitizer(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
