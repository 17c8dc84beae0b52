/*
 * Static setters that store each dependency on a public field of the application component.
 * AppComponent.getComponent rebuilds the graph while webApi is still null.
 */
package app.base;

import app.AppComponent;
import app.crashlog.BlobUploader;
import app.net.ApiService;

import com.c2s.quickconnectapp.api.QuickConnectWebAPI;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIAsync;

/**
 * Fills the four API fields of the application component.
 */
public final class AppComponentMembersInjector {

  public static void injectWebApi(AppComponent instance, QuickConnectWebAPI webApi) {
    // Plain field assignment: the last value injected wins.
    instance.webApi = webApi;
  }

  public static void injectWebApiAsync(AppComponent instance, QuickConnectWebAPIAsync webApiAsync) {
    instance.webApiAsync = webApiAsync;
  }

  public static void injectBlobUploader(AppComponent instance, BlobUploader blobUploader) {
    instance.blobUploader = blobUploader;
  }

  public static void injectApiService(AppComponent instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
