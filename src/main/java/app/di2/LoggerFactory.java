package app.di2;

import app.repository.FavoriteRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LoggerFactory implements e9.a_2<FavoriteRepository> {
  private final ApiModule module;

  public LoggerFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public FavoriteRepository get() {
    return provideLogger(module);
  }

  public static LoggerFactory create(ApiModule module) {
    return new LoggerFactory(module);
  }

  public static FavoriteRepository provideLogger(ApiModule instance) {
    return m8.b_2.c(instance.createLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
