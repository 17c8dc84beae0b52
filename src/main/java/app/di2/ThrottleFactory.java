package app.di2;

import app.repository.TemplateRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ThrottleFactory implements e9.a_2<TemplateRepository> {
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
    return m8.b_2.c(instance.createThrottle(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
