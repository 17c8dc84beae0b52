/*
 * Dagger factory for HistoryRepository: get() calls provideProxyConfig, which returns
 * ApiModule.createProxyConfig's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.HistoryRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProxyConfigFactory implements dagger.internal.Factory<HistoryRepository> {
  private final ApiModule module;

  public ProxyConfigFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public HistoryRepository get() {
    return provideProxyConfig(module);
  }

  public static ProxyConfigFactory create(ApiModule module) {
    return new ProxyConfigFactory(module);
  }

  public static HistoryRepository provideProxyConfig(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createProxyConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
