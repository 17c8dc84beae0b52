/*
 * Dagger factory for PreferenceRepository: get() calls provideFormatter, which returns
 * ApiModule.createFormatter's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.PreferenceRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FormatterFactory implements dagger.internal.Factory<PreferenceRepository> {
  private final ApiModule module;

  public FormatterFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public PreferenceRepository get() {
    return provideFormatter(module);
  }

  public static FormatterFactory create(ApiModule module) {
    return new FormatterFactory(module);
  }

  public static PreferenceRepository provideFormatter(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createFormatter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
