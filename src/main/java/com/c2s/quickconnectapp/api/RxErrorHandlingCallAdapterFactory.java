/*
 * Adapts Retrofit service methods to RxJava 2 by delegating to the stock RxJava 2 factory and
 * wrapping each adapter it returns. Retrofit asks get for each service return type, and a null
 * from the delegate means the type is unsupported. For Observable results, adapt attaches
 * onErrorResumeNext, and asRetrofitException sorts each failure into HTTP, network or unexpected.
 */
package com.c2s.quickconnectapp.api;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Wraps the synchronous RxJava 2 call adapter: calls run on the subscribing thread, and their
 * errors reach onError as RetrofitException.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private final RxJava2CallAdapterFactory original;

    /**
     * Private, so instances come only from create; the one delegate serves every adapter this
     * factory returns.
     */
    private RxErrorHandlingCallAdapterFactory() {
        original = RxJava2CallAdapterFactory.create();
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // The delegate returns null for return types it cannot adapt, and Retrofit then tries its
        // other factories.
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        if (wrapped == null) {
            return null;
        }
        return new RxCallAdapterWrapper<>(retrofit, wrapped);
    }

    /**
     * Keeps the Retrofit instance so HTTP errors can later decode their bodies with its
     * converters.
     */
    private static class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        @SuppressWarnings("unchecked")
        RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.retrofit = retrofit;
            // Unchecked cast; R is only tied to the Call that Retrofit passes to adapt.
            this.wrapped = (CallAdapter<R, ?>) wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object adapt(Call<R> call) {
            // Only Observable gets error mapping; other types the delegate builds are returned
            // unchanged.
            Object result = wrapped.adapt(call);
            if (result instanceof Observable) {
                // Each upstream error is swapped for a new error signal, so onError receives a
                // RetrofitException.
                return ((Observable<Object>) result).onErrorResumeNext(new Function<Throwable, Observable<Object>>() {
                    @Override
                    public Observable<Object> apply(Throwable throwable) {
                        return Observable.error(asRetrofitException(throwable));
                    }
                });
            }
            return result;
        }

        private RetrofitException asRetrofitException(Throwable throwable) {
            // Already-wrapped errors pass through as they are instead of being wrapped again.
            if (throwable instanceof RetrofitException) {
                return (RetrofitException) throwable;
            }
            if (throwable instanceof HttpException) {
                HttpException httpException = (HttpException) throwable;
                retrofit2.Response<?> response = httpException.response();
                // The URL comes from the raw OkHttp request that was sent; status 404 with reason
                // "Not Found" gives the message "404 Not Found".
                return RetrofitException.httpError(response.raw().request().url().toString(), response, retrofit);
            }
            if (throwable instanceof IOException) {
                // Any IOException, such as a timeout or refused connection, counts as a network
                // failure.
                return RetrofitException.networkError((IOException) throwable);
            }
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
