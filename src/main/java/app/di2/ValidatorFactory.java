package app.di2;

import app.repository.DocumentRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ValidatorFactory implements e9.a_2<DocumentRepository> {
  private final ApiModule module;

  public ValidatorFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public DocumentRepository get() {
    return provideValidator(module);
  }

  public static ValidatorFactory create(ApiModule module) {
    return new ValidatorFactory(module);
  }

  public static DocumentRepository provideValidator(ApiModule instance) {
    return m8.b_2.c(instance.createValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
