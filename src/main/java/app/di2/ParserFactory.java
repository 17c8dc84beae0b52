package app.di2;

import app.repository.TranslationRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ParserFactory implements e9.a_2<TranslationRepository> {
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
    return m8.b_2.c(instance.createParser(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
