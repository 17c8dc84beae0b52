package app.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Init block to creating a new [ViewModel].
 *
 * @param T The type of [ViewModel]
 * @property clazz The class to create
 * @param initializer Lambda function taking [CreationExtras] and returning an instance of [ViewModel]
 */
public final class ViewModelInitializer<T extends ViewModel> {
    private final Class<T> clazz;
    private final Function1<CreationExtras, T> initializer;

    /**
     * The cast only narrows the declared parameter type. A function that accepts any supertype of
     * CreationExtras also accepts CreationExtras.
     */
    @SuppressWarnings("unchecked")
    public ViewModelInitializer(@NotNull Class<T> clazz, @NotNull Function1<? super CreationExtras, ? extends T> initializer) {
        this.clazz = clazz;
        this.initializer = (Function1<CreationExtras, T>)initializer;
    }

    /**
     * ViewModelFactory matches this with equals, so subclasses are not covered.
     */
    public final Class<T> getClazz() {
        return this.clazz;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }

}
