package config;

/**
 * Configuration de l'environnement de l'application : adresses du serveur, du dispatcher et du
 * dépôt des traces. Chaque adresse se règle par une propriété système (qc.server.url,
 * qc.dispatcher.url, qc.dispatcher.name, qc.log.url, qc.environment), par défaut sur cette machine.
 */
public class AppConfig {

    private final String serverUrl = System.getProperty("qc.server.url", "http://localhost:8780");
    private final String name = System.getProperty("qc.environment", "LOCAL");
    private final String dispatcherName = System.getProperty("qc.dispatcher.name", "");
    private final String dispatcherUrl = System.getProperty("qc.dispatcher.url", serverUrl + "/api/dispatcher");
    private final String logBaseUrl = System.getProperty("qc.log.url", serverUrl + "/logs");

    public String getName() {
        return name;
    }

    public String getDispatcherName() {
        return dispatcherName;
    }

    public String getDispatcherUrl() {
        return dispatcherUrl;
    }

    /**
     * Adresse du serveur pour un mode d'authentification ou une application donnée.
     */
    public String getBuildFactoryUrl(int p_appId) {
        return serverUrl;
    }

    public String getLogBaseUrl() {
        return logBaseUrl;
    }
}
