/*
 * Dagger factory for FormCacheRepository: get() calls providePrefs, which returns
 * ApiModule.createPrefs's result (a new instance per call) or throws NullPointerException if that
 * result is null.
 */
package app.di2;

import app.repository.FormCacheRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PrefsFactory implements dagger.internal.Factory<FormCacheRepository> {
  private final ApiModule module;

  public PrefsFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public FormCacheRepository get() {
    return providePrefs(module);
  }

  public static PrefsFactory create(ApiModule module) {
    return new PrefsFactory(module);
  }

  public static FormCacheRepository providePrefs(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createPrefs(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
