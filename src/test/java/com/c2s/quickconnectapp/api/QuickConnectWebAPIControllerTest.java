/*
 * Exercises the web API controller against the replacement server. setUp points the geocoding,
 * dispatcher and web-service URLs at the server and fakes an active network with the internet
 * capability through Robolectric shadows. Each test calls a controller method and catches its
 * listener's answer in an AtomicReference. The answer is read through await, which pumps the main
 * looper, or read at once when the call answers before it returns. Effects on the server are
 * checked through server.state(), and local storage through the repositories, which are read off
 * the main thread.
 */
package com.c2s.quickconnectapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.data.GeolocationAddressResult;
import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.api.geocoding.ReverseGeocodingResponse;
import com.c2s.quickconnectapp.api.olddeclaration.DeclarationViewer;
import com.c2s.quickconnectapp.api.olddeclaration.SearchOldDeclarationResponse;
import com.c2s.quickconnectapp.api.todolist.DownloadTodoListResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core.BaseApplication;
import app.formdata.EditedForm;
import app.preferences.PreferenceStore;
import app.repository.ContactRepository;
import app.repository.DocumentRepository;
import app.repository.FavoriteRepository;
import app.repository.PreferenceRepository;
import config.AppConfig;
import debug.DebugFlags;
import server.ReplacementServer;

/** The web API jobs, through the controller, against the replacement server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class QuickConnectWebAPIControllerTest {

    /**
     * Account used by most tests; after sign-in BaseApplication.getAppKey returns it.
     */
    private static final String ALICE = "alice@acme.test";

    private ReplacementServer server;
    private QuickConnectWebAPIController api;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.shared();
        // The geocoding URL ends with a slash, while the dispatcher URL is the full endpoint.
        System.setProperty("qc.geocoding.url", server.baseUrl() + "/");
        System.setProperty("qc.dispatcher.url", server.baseUrl() + "/api/dispatcher");
        DebugFlags.install(new AppConfig());
        // Gives the active network the internet capability, so any connectivity check made before
        // a request sees the device as online.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // The web-service base URL is stored in preferences and pointed at the server.
        PreferenceStore.setUrlWs(RuntimeEnvironment.getApplication(), server.baseUrl());
        api = QuickConnectWebAPIController.getInstance();
    }

    /** Runs the main looper until the listener has answered. */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Polls up to 1000 times, idling the main looper and then sleeping 5 ms each round, which
        // is roughly 5 s at most. If the listener never answered, it returns null, and the
        // caller's cast or assertion fails.
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer.get();
    }

    /** Runs a job off the main thread, as the app's callers do (Room refuses the main thread). */
    private static <T> T offMain(Callable<T> job) throws Exception {
        // FutureTask.get blocks until the job ends and rethrows any exception from the job wrapped
        // in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        return task.get();
    }

    /**
     * Returns a SignInResponse or an ErrorInformation, whichever listener method fired.
     */
    private Object signIn(String upn, String password) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        api.login(new QuickConnectWebAPIControllerInterfaces.OnLoginListener() {
            public void onLoginError(ErrorInformation error) { answer.set(error); }
            public void onLoginSuccess(SignInResponse response) { answer.set(response); }
        }, upn, password);
        return await(answer);
    }

    @Test
    public void signInKeepsTheSessionCookieAndRefusesBadCredentials() throws Exception {
        // A successful sign-in also stores the user as the app key and keeps a QCCookie query
        // parameter that carries the session cookie.
        SignInResponse ok = (SignInResponse) signIn(ALICE, "Alice-2024");
        assertTrue(ok.isLoggedIn);
        assertEquals(ALICE, BaseApplication.getAppKey());
        assertTrue(BaseApplication.getQueryParam("QCCookie").startsWith("QCCookie="));

        // A wrong password gives 401, and the error still carries a SignInResponse body whose
        // authenticationMethod is 0.
        ErrorInformation wrong = (ErrorInformation) signIn(ALICE, "nope");
        assertEquals(401, wrong.getHttpCode());
        assertEquals(0, ((SignInResponse) wrong.getResponse()).authenticationMethod);

        // Empty credentials give 400.
        ErrorInformation empty = (ErrorInformation) signIn("", "");
        assertEquals(400, empty.getHttpCode());
    }

    /**
     * Asks the dispatcher for the environments of the given key and account; the answer is a
     * CallDispatcherResponse or an ErrorInformation.
     */
    private Object dispatch(String key) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        api.callDispatcher(new QuickConnectWebAPIControllerInterfaces.OnCallDispatcherListener() {
            public void onCallDispatcherError(ErrorInformation error) { answer.set(error); }
            public void onCallDispatcherSuccess(CallDispatcherResponse response) { answer.set(response); }
        }, server.baseUrl() + "/api/dispatcher", key, ALICE);
        return await(answer);
    }

    @Test
    public void dispatcherAnswersTheEnvironmentsOfTheUser() throws Exception {
        // The first key maps to one environment, whose QuickConnect URL is this server. The group
        // key maps to two environments, and an unknown key gives 404.
        CallDispatcherResponse one = (CallDispatcherResponse) dispatch("acme");
        assertEquals(1, one.availableEnvironment.size());
        assertEquals(server.baseUrl(), one.availableEnvironment.get(0).urlQuickConnect);
        assertEquals(2, ((CallDispatcherResponse) dispatch("group")).availableEnvironment.size());
        assertEquals(404, ((ErrorInformation) dispatch("unknown")).getHttpCode());
    }

    @Test
    public void synchronizationStoresEveryPageAndSendsTheDeclarations() throws Exception {
        // Signs in first, because the sync and the declaration search both use the session.
        signIn(ALICE, "Alice-2024");
        EditedForm form = new EditedForm();
        // nanoTime makes the id unique, so a count of exactly one on the server identifies this
        // run's declaration.
        form.editedFormId = "ed-" + System.nanoTime();
        form.formId = "f-inspection";
        form.formName = "Inspection";
        form.userUpn = ALICE;
        form.editedAt = new Date();
        form.editedData = "{\"pressure\":2.5}";
        form.stringExtract = "Pressure 2.5 bar";
        form.instanceId = "e-pump-100";
        // The form is stored with transferState 1; the final assertions check that the sync
        // delivered it to the server.
        form.transferState = 1;
        offMain(() -> { new FavoriteRepository().insert(form); return null; });

        // The whole sync runs off the main thread and must report true.
        assertTrue(offMain(() -> api.SynchronizeFromSyncAdapter(null, true)));

        // The data set's repository is 12 items for alice, served 4 at a time.
        assertEquals(12, BaseApplication.getCounter());
        // One item of the data set is read back from each repository: two forms, a list's full
        // text and an item whose subject is checked.
        assertEquals("Inspection", offMain(() -> new ContactRepository().getById("f-inspection")).formName);
        assertNotNull(offMain(() -> new ContactRepository().getById("f-round")));
        assertNotNull(offMain(() -> new DocumentRepository().loadFullText("l-sites")));
        assertEquals("Check pump P-100", offMain(() -> new PreferenceRepository().getByName("i-1")).subject);
        assertEquals(1, server.state().declarationsOf(ALICE).stream().filter(d -> form.editedFormId.equals(d.path("id").asText())).count());

        // getCallOldDeclaration returns a Retrofit call that is executed synchronously here. The
        // search by form name must contain the sent form and report no further pages.
        SearchOldDeclarationResponse found = api.getCallOldDeclaration(error -> { }, "Inspection", null, 0).execute().body();
        List<String> ids = new ArrayList<>();
        for (DeclarationViewer viewer : found.declarationViewer) {
            ids.add(viewer.id);
        }
        assertTrue(ids.contains(form.editedFormId));
        assertFalse(found.isThereMoreItems);
    }

    @Test
    public void equipmentIsFoundByCodeOrReported() throws Exception {
        signIn(ALICE, "Alice-2024");
        AtomicReference<Object> answer = new AtomicReference<>();
        // Both methods write to the same reference, so the second lookup overwrites the first
        // answer.
        QuickConnectWebAPIController.OnSynchronizeEquipmentListener listener = new QuickConnectWebAPIController.OnSynchronizeEquipmentListener() {
            public void onSynchronizeEquipmentSuccess(SynchronizeEquipmentResponse result) { answer.set(result); }
            public void onSynchronizeEquipmentError(ErrorInformation errorInformation) { answer.set(errorInformation); }
        };
        // The answer is read right after offMain returns, with no wait, so the listener must be
        // called before SynchronizeEquipmentAsync returns.
        offMain(() -> api.SynchronizeEquipmentAsync("p-100", null, null, 7, listener));
        SynchronizeEquipmentResponse found = (SynchronizeEquipmentResponse) answer.get();
        // The lowercase code p-100 finds the equipment coded P-100, with its instance id and one
        // document.
        assertEquals("e-pump-100", found.instanceId);
        assertEquals("P-100", found.equipment.equipmentCode);
        assertEquals(1, found.documents.size());

        // An unknown code comes back through the error method with 404.
        offMain(() -> api.SynchronizeEquipmentAsync("X-404", null, null, 7, listener));
        assertEquals(404, ((ErrorInformation) answer.get()).getHttpCode());
    }

    @Test
    public void todoListIsDownloadedThenUnchanged() throws Exception {
        signIn(ALICE, "Alice-2024");
        // The download returns its response directly; for this list it has status 0 and two tasks.
        DownloadTodoListResponse list = QuickConnectWebAPIController.downloadTodoListAsync(null, "round-week-50", null);
        assertEquals(0, list.status);
        assertEquals(2, list.todoListTasks.size());
        // Sending the eTag from the first download gets a not-modified answer, which comes back as
        // errorCode 304 and not as an exception.
        DownloadTodoListResponse same = QuickConnectWebAPIController.downloadTodoListAsync(null, "round-week-50", list.todoList.eTag);
        assertEquals("304", same.errorCode);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeThenChanged() throws Exception {
        // A second account, so changing its password leaves the account used by the other tests
        // untouched.
        String bruno = "bruno@acme.test";
        AtomicReference<Object> answer = new AtomicReference<>();
        QuickConnectWebAPIControllerInterfaces.OnForgotPasswordListener listener = new QuickConnectWebAPIControllerInterfaces.OnForgotPasswordListener() {
            public void onForgotPasswordError(ErrorInformation error) { answer.set(error); }
            public void onForgotPasswordSuccess(ForgotPasswordResponse response, String userUPN) { answer.set(response); }
        };
        // A first request with 0 and no code or password answers status 2; the listener ignores
        // the userUPN argument.
        api.forgotPassword(listener, bruno, 0, null, null);
        assertEquals(2, ((ForgotPasswordResponse) await(answer)).status);
        // The reference is cleared so that await waits for the second answer and does not return
        // the first one at once.
        answer.set(null);
        // The reset code is read from the server state and sent with 99 and the new password. The
        // answer has status 0, and the new password then signs in.
        api.forgotPassword(listener, bruno, 99, server.state().resetCode(bruno), "Bruno-2025");
        assertEquals(0, ((ForgotPasswordResponse) await(answer)).status);

        assertTrue(signIn(bruno, "Bruno-2025") instanceof SignInResponse);
        AtomicReference<Object> changed = new AtomicReference<>();
        // changePassword takes no user, so it works on the account signed in just above with the
        // reset password.
        api.changePassword(new QuickConnectWebAPIController.OnChangePasswordListener() {
            public void onChangePasswordSuccess(ResetPasswordResponse result) { changed.set(result); }
            public void onChangePasswordError(ErrorInformation errorInformation) { changed.set(errorInformation); }
        }, "Bruno-2025", "Bruno-2026");
        assertTrue(await(changed) instanceof ResetPasswordResponse);
        assertTrue(signIn(bruno, "Bruno-2026") instanceof SignInResponse);
    }

    @Test
    public void signOutEndsTheSessionOnTheServer() throws Exception {
        signIn(ALICE, "Alice-2024");
        // Sessions are counted after sign-in, so logging out must close exactly one.
        int before = server.state().openSessions();
        AtomicReference<Object> answer = new AtomicReference<>();
        api.logout(new QuickConnectWebAPIController.OnLogoutListener() {
            public void onLogoutSuccess(SignOutResponse result) { answer.set(result); }
            public void onLogoutError(ErrorInformation errorInformation) { answer.set(errorInformation); }
        });
        assertTrue(await(answer) instanceof SignOutResponse);
        assertEquals(before - 1, server.state().openSessions());
    }

    @Test
    public void addressesAreSearchedAndFoundFromCoordinates() throws Exception {
        AtomicReference<List<GeolocationAddressResult>> found = new AtomicReference<>();
        // Asks for up to 5 results, and the server answers one. The error method sets an empty
        // list so await returns and the size check fails, instead of timing out.
        api.geocodingAddress("place bellecour lyon", 5, new QuickConnectWebAPIController.OnGeocodingAddress() {
            public void onResultGeocoding(List<GeolocationAddressResult> result) { found.set(result); }
            public void onResultGeocodingError(ErrorInformation errorInformation) { found.set(new ArrayList<>()); }
        });
        assertEquals(1, await(found).size());
        // The latitude is compared with a tolerance of 1e-6.
        assertEquals(45.7578, found.get().get(0).latitude, 1e-6);

        AtomicReference<Object> reverse = new AtomicReference<>();
        QuickConnectWebAPIController.OnReverseGeocodingListener listener = new QuickConnectWebAPIController.OnReverseGeocodingListener() {
            public void onReverseGeocodingSuccess(ReverseGeocodingResponse result) { reverse.set(result); }
            public void onReverseGeocodingError(ErrorInformation errorInformation) { reverse.set(errorInformation); }
        };
        // Reverse geocoding is read without await, so its listener must be called before the
        // method returns.
        api.reverseGeocodingFromCoordinatesAsync(new Coordinates(47.2111, -1.5621), listener);
        assertEquals("Quai de la Fosse", ((ReverseGeocodingResponse) reverse.get()).streetName);
        // The point 0,0 gives an error, which replaces the earlier result in the same reference.
        api.reverseGeocodingFromCoordinatesAsync(new Coordinates(0, 0), listener);
        assertTrue(reverse.get() instanceof ErrorInformation);
    }
}
