/*
 * Dagger factory for TranslationRepository: get() calls provideParser, which returns
 * ApiModule.createParser's result (a new instance per call) or throws NullPointerException if that
 * result is null.
 */
package app.di2;

import app.repository.TranslationRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ParserFactory implements dagger.internal.Factory<TranslationRepository> {
  private final ApiModule module;

  public ParserFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public TranslationRepository get() {
    return provideParser(module);
  }

  public static ParserFactory create(ApiModule module) {
    return new ParserFactory(module);
  }

  public static TranslationRepository provideParser(ApiModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.createParser(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
