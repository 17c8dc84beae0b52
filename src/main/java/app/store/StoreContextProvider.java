/*
 * Dagger factory for the store name: each get() fetches a fresh Context from the injected provider
 * and passes it to StoreModule.provideStoreName. A null result is rejected by
 * Preconditions.checkNotNull, which throws with the given message.
 */
package app.store;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StoreContextProvider implements Factory<String> {
  private final Provider<Context> contextProvider;

  public StoreContextProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static StoreContextProvider create(Provider<Context> contextProvider) {
    return new StoreContextProvider(contextProvider);
  }

  public static String provideStoreName(Context context) {
    return Preconditions.checkNotNull(
        StoreModule.provideStoreName(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideStoreName(contextProvider.get());
  }
}
