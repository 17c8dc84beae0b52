package app.core;

import config.AppConfig;
import debug.DebugFlags;

/** Application of the slice tests: the build's settings installed, as the app's start does. */
public class TestApplication extends BaseApplication {
    @Override
    protected void onAppReady(BaseApplication p_app) {
        DebugFlags.install(new AppConfig());
    }
}
