package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function1;

public final class ViewModelFactory implements ViewModelProvider.Factory {

    private final ViewModelInitializer<?>[] initializers;

    /**
     * Keeps the varargs array as passed, without copying it.
     */
    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        this.initializers = initializers;
    }

    @NonNull
    @Override
    public ViewModel create(@NonNull Class modelClass) {
        throw new UnsupportedOperationException("This Factory requires CreationExtras to be passed into create method.");
    }

    /**
     * Every initializer whose class equals modelClass exactly is invoked, so earlier matches build
     * instances that are then dropped. If the last match returns null or a non-ViewModel, the result is
     * cleared and the exception below is thrown.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass,

                                     @NonNull CreationExtras extras) {
        // the last initializer registered for the class wins
        ViewModel viewModel = null;
        for (ViewModelInitializer<?> initializer : initializers) {
            if (initializer.getClazz().equals(modelClass)) {
                Function1<CreationExtras, ? extends ViewModel> initializerFun = (Function1<CreationExtras, ? extends ViewModel>) initializer.getInitializer();
                Object vm = initializerFun.invoke(extras);
                if (vm instanceof ViewModel) {
                    viewModel = (ViewModel) vm;
                } else {
                    viewModel = null;
                }
            }
        }
        if(viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class "+modelClass.getName());
        }
        return (T)viewModel;
    }
}
