/*
 * Starts the app from its launcher against a ReplacementServer, with Start.AccountsHost installed
 * as a shadow. The login screen must come first, and after the username and password steps the
 * main screen must follow. The test then waits for the first sync to store form "f-incident".
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.formdata.FormDefinition;
import app.repository.ContactRepository;

import com.c2s.quickconnectapp.activities.LoginActivity;
import com.c2s.quickconnectapp.activities.MainActivity;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.AccountsHost.class)
public class SignInTest {

    @Test
    public void appStartsFromItsLauncherAndSignsInToTheServer() throws Exception {
        // The server's base URL has to be in the "qc.server.url" property before launch, so the
        // app talks to it.
        System.setProperty("qc.server.url", ReplacementServer.start(0).baseUrl());
        Start start = new Start();
        start.launch();
        assertEquals(LoginActivity.class, start.activity().getClass());
        start.command("type login_username alice@acme.test");
        start.command("tap login_remember_checkbox");
        start.command("tap login_button");
        start.command("type login_password Alice-2024");
        start.command("tap login_button");
        assertEquals(MainActivity.class, start.activity().getClass());
        // The sync the main screen asks for runs through the app's account and sync adapter, as on Android.
        Callable<FormDefinition> incident = () -> new ContactRepository().getById("f-incident");
        // Each pass reads the form off the main thread. Up to ten empty commands give the sync
        // time to run until the form is stored.
        for (int i = 0; i < 10 && Executors.newSingleThreadExecutor().submit(incident).get() == null; i++) start.command("");
        assertNotNull(Executors.newSingleThreadExecutor().submit(incident).get());
    }
}
