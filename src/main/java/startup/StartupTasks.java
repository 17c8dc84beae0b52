package startup;

/**
 * Jobs to run once the application is initialised (after the logs are set up).
 */
public class StartupTasks {

    /** No job is registered in this application: BaseApplication.initApp does all the start-up work. */
    public static void run() {
    }
}
