package com.c2s.quickconnectapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.activities.MainActivity;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIControllerInterfaces;
import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.SignInResponse;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.core.BaseApplication;
import app.formdata.EditedForm;
import app.preferences.PreferenceStore;
import app.repository.FavoriteRepository;
import config.AppConfig;
import debug.DebugFlags;
import res.IdRes;
import server.ReplacementServer;

/** The history tab of the main screen: filtering the drafts of a form keeps the others stored. (Waits for the whole tree to build.) */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class ConnectionsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        DebugFlags.install(new AppConfig());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        PreferenceStore.setUrlWs(app, ReplacementServer.shared().baseUrl());
        AtomicReference<Object> answer = new AtomicReference<>();
        QuickConnectWebAPIController.getInstance().login(new QuickConnectWebAPIControllerInterfaces.OnLoginListener() {
            public void onLoginError(ErrorInformation error) { answer.set(error); }
            public void onLoginSuccess(SignInResponse response) { answer.set(response); }
        }, "alice@acme.test", "Alice-2024");
        await(() -> answer.get() != null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static <T> T offMain(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    private static EditedForm draft(String formId) {
        EditedForm form = new EditedForm();
        form.editedFormId = UUID.randomUUID().toString();
        form.formId = formId;
        form.formName = formId;
        form.userUpn = BaseApplication.getAppKey();
        form.dataState = 1;
        form.editedAt = new Date();
        return form;
    }

    private static RecyclerView list(ConnectionsFragment history) {
        return history.getView().findViewById(IdRes.connectionsList);
    }

    @Test
    public void filteringTheDraftsOfAFormKeepsTheOthers() throws Exception {
        FavoriteRepository drafts = new FavoriteRepository();
        EditedForm round = draft("f-round");
        EditedForm inspection = draft("f-inspection");
        offMain(() -> { drafts.insert(round); drafts.insert(inspection); return null; });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AtomicReference<ConnectionsFragment> history = new AtomicReference<>();
        await(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ConnectionsFragment && fragment.getView() != null) history.set((ConnectionsFragment) fragment);
            }
            return history.get() != null && list(history.get()).getAdapter().getItemCount() == 2;
        });

        history.get().setSearchQuery("f-round");

        assertEquals(1, list(history.get()).getAdapter().getItemCount());
        assertNotNull(offMain(() -> drafts.findById(round.editedFormId)));
        assertNotNull(offMain(() -> drafts.findById(inspection.editedFormId)));
    }
}
