/*
 * Declares the four injection entry points of the app's component. Three inject overloads forward
 * to the matching named method by argument type. AppComponentImpl implements it.
 */
package app.di;

import app.AppComponent;
import app.support.DownloadCache;

import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.services.QuickConnectTransferService;

public interface AppInjector {

    void injectWebApiController(QuickConnectWebAPIController quickConnectWebAPIController);

    void injectTransferService(QuickConnectTransferService quickConnectTransferService);

    void injectFormView(DownloadCache formView);

    void injectBaseActivity(AppComponent baseActivity);

    /**
     * The overload is picked at compile time from the argument's declared type.
     */
    default void inject(QuickConnectWebAPIController quickConnectWebAPIController) {
        injectWebApiController(quickConnectWebAPIController);
    }

    default void inject(QuickConnectTransferService quickConnectTransferService) {
        injectTransferService(quickConnectTransferService);
    }

    default void inject(DownloadCache formView) {
        injectFormView(formView);
    }
}
