/*
 * Dagger factory for FormValueRepository: get() calls provideDownloader, which returns
 * ApiModule.createDownloader's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.FormValueRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DownloaderFactory implements dagger.internal.Factory<FormValueRepository> {
  private final ApiModule module;

  public DownloaderFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public FormValueRepository get() {
    return provideDownloader(module);
  }

  public static DownloaderFactory create(ApiModule module) {
    return new DownloaderFactory(module);
  }

  public static FormValueRepository provideDownloader(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createDownloader(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
