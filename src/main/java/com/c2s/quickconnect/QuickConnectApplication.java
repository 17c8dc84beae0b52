/*
 * Application component whose initialize step installs DebugFlags from a new AppConfig.
 */
package com.c2s.quickconnect;

import app.AppComponent;
import config.AppConfig;
import debug.DebugFlags;

public class QuickConnectApplication extends AppComponent {

    @Override
    public void initialize() {
        DebugFlags.install(new AppConfig());
    }
}
