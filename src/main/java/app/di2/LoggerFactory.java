/*
 * Dagger factory for FavoriteRepository: get() calls provideLogger, which returns
 * ApiModule.createLogger's result (a new instance per call) or throws NullPointerException if that
 * result is null.
 */
package app.di2;

import app.repository.FavoriteRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LoggerFactory implements dagger.internal.Factory<FavoriteRepository> {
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
    return dagger.internal.Preconditions.checkNotNull(instance.createLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
