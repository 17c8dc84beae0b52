/*
 * Dagger factory for LogRepository: get() calls provideClock, which returns
 * ApiModule.createClock's new instance or throws NullPointerException with the given message if it
 * is null.
 */
package app.di2;

import app.repository.LogRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ClockFactory implements dagger.internal.Factory<LogRepository> {
  private final ApiModule module;

  public ClockFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public LogRepository get() {
    return provideClock(module);
  }

  public static ClockFactory create(ApiModule module) {
    return new ClockFactory(module);
  }

  public static LogRepository provideClock(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createClock(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
