/*
 * Dagger factory for SessionRepository: get() calls provideTileCache, which returns
 * ApiModule.createTileCache's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.SessionRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TileCacheFactory implements dagger.internal.Factory<SessionRepository> {
  private final ApiModule module;

  public TileCacheFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public SessionRepository get() {
    return provideTileCache(module);
  }

  public static TileCacheFactory create(ApiModule module) {
    return new TileCacheFactory(module);
  }

  public static SessionRepository provideTileCache(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createTileCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
