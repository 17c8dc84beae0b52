/*
 * Dagger factory for ContactRepository: get() calls provideRouter, which returns
 * ApiModule.createRouter's result (a new instance per call) or throws NullPointerException if that
 * result is null.
 */
package app.di2;

import app.repository.ContactRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RouterFactory implements dagger.internal.Factory<ContactRepository> {
  private final ApiModule module;

  public RouterFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public ContactRepository get() {
    return provideRouter(module);
  }

  public static RouterFactory create(ApiModule module) {
    return new RouterFactory(module);
  }

  public static ContactRepository provideRouter(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createRouter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
