/*
 * Dagger factory for TemplateRepository: get() calls provideThrottle, which returns
 * ApiModule.createThrottle's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.TemplateRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ThrottleFactory implements dagger.internal.Factory<TemplateRepository> {
  private final ApiModule module;

  public ThrottleFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public TemplateRepository get() {
    return provideThrottle(module);
  }

  public static ThrottleFactory create(ApiModule module) {
    return new ThrottleFactory(module);
  }

  public static TemplateRepository provideThrottle(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createThrottle(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
