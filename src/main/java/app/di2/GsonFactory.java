/*
 * Dagger factory for Gson: get() calls provideGson, which returns ApiModule.createGson's new
 * default Gson or throws NullPointerException with the given message if it is null.
 */
package app.di2;

import com.google.gson.Gson;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GsonFactory implements dagger.internal.Factory<Gson> {
  private final ApiModule module;

  public GsonFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }

  public static GsonFactory create(ApiModule module) {
    return new GsonFactory(module);
  }

  public static Gson provideGson(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
