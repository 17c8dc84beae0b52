/*
 * Dagger factory for ServerRepository: get() calls provideCacheStore, which returns
 * ApiModule.createCacheStore's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.ServerRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CacheStoreFactory implements dagger.internal.Factory<ServerRepository> {
  private final ApiModule module;

  public CacheStoreFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public ServerRepository get() {
    return provideCacheStore(module);
  }

  public static CacheStoreFactory create(ApiModule module) {
    return new CacheStoreFactory(module);
  }

  public static ServerRepository provideCacheStore(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createCacheStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
