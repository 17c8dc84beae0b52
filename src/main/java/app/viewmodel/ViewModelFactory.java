package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.h0_2;

import kotlin.jvm.functions.Function1;

public final class ViewModelFactory implements g0_2.b_2 {

    private final ViewModelInitializer<?>[] initializers;

    /**
     * Keeps the varargs array as passed, without copying it.
     */
    public ViewModelFactory(ViewModelInitializer<?>... initializers) {
        this.initializers = initializers;
    }

    @NonNull
    @Override
    public f0_2 a(@NonNull Class modelClass) {
        return h0_2.a(this, modelClass);
    }

    /**
     * Every initializer whose class equals modelClass exactly is invoked, so earlier matches build
     * instances that are then dropped. If the last match returns null or a non-f0_2, the result is
     * cleared and the exception below is thrown.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends f0_2> T b(@NonNull Class<T> modelClass,

                                     @NonNull CreationExtras extras) {
        // the last initializer registered for the class wins
        f0_2 viewModel = null;
        for (ViewModelInitializer<?> initializer : initializers) {
            if (initializer.getClazz().equals(modelClass)) {
                Function1<CreationExtras, ? extends f0_2> initializerFun = (Function1<CreationExtras, ? extends f0_2>) initializer.getInitializer();
                Object vm = initializerFun.invoke(extras);
                if (vm instanceof f0_2) {
                    viewModel = (f0_2) vm;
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
