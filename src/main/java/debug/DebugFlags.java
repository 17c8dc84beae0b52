package debug;

import app.core.BaseApplication;
import config.AppConfig;

/**
 * Paramètres de construction de l'application : interrupteurs de trace, chemins de stockage et
 * de base de données, adresses par défaut (lues dans {@link AppConfig}).
 */
public class DebugFlags {

    public static boolean enabled = false;
    public static boolean verbose = false;
    public static boolean DEBUG = false;
    public static boolean logEnabled = true;
    public static boolean debug = false;
    public static boolean debugMode = false;
    public static boolean verboseLogging = false;
    public static boolean logPermissions = false;

    private static DebugFlags instance;

    private final AppConfig config;

    private DebugFlags(AppConfig p_config) {
        config = p_config;
    }

    public static void install(AppConfig p_config) {
        instance = new DebugFlags(p_config);
    }

    public static DebugFlags getInstance() {
        return instance;
    }

    public static AppConfig getConfig() {
        return instance.config;
    }

    public static AppConfig getEnvironment() {
        return instance.config;
    }

    /**
     * Adresse de base du dépôt des fichiers de trace.
     */
    public String getBaseUrl() {
        return config.getLogBaseUrl();
    }

    public String getQueryString() {
        return "";
    }

    /**
     * Identifiant de la ressource du certificat épinglé ; 0 : aucun épinglage.
     */
    public int getCertificateResId() {
        return 0;
    }

    public String getPinnedHost() {
        return "";
    }

    /**
     * Répertoire des bases de données, terminé par un séparateur.
     */
    public String getDatabasePath() {
        return BaseApplication.getInstance().getDatabasePath("QuickConnect.db").getParent() + "/";
    }

    /**
     * Répertoire de stockage de l'application (traces...), terminé par un séparateur.
     */
    public String getStoragePath() {
        return BaseApplication.getInstance().getFilesDir().getPath() + "/";
    }

    public String getDefaultUrlWs(int p_authMode) {
        return config.getBuildFactoryUrl(p_authMode);
    }

    /**
     * Valeur qui impose une réinitialisation de l'application ; vide : aucune.
     */
    public String getResetTrigger() {
        return "";
    }

    public boolean isAlwaysVerbose() {
        return verboseLogging;
    }

    public boolean isShortLogPeriod() {
        return false;
    }

    public boolean isTestAutomateDisabled() {
        return false;
    }

    public boolean isTestMode() {
        return debugMode;
    }

    public boolean isDebugEnabled() {
        return DEBUG;
    }

    public boolean isDebuggable() {
        return debug;
    }

    public boolean isVerbose() {
        return verbose;
    }
}
