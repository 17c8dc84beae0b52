package start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.c2s.quickconnectapp.activities.LoginActivity;
import com.c2s.quickconnectapp.activities.MainActivity;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void appStartsFromItsLauncherAndSignsInToTheServer() throws Exception {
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
    }
}
