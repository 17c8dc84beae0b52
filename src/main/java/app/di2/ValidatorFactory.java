/*
 * Dagger factory for DocumentRepository: get() calls provideValidator, which returns
 * ApiModule.createValidator's result (a new instance per call) or throws NullPointerException if
 * that result is null.
 */
package app.di2;

import app.repository.DocumentRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ValidatorFactory implements dagger.internal.Factory<DocumentRepository> {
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
    return dagger.internal.Preconditions.checkNotNull(instance.createValidator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
