package log;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * Envoi d'un fichier de traces : identité de l'application, entrées et rapports de plantage.
 */
public class LogRequest {
    public String appName;
    public String extraInfo;
    public String appKey;
    public List<LogEntry> entries;
    public List<String> crashTraces;

    /**
     * Annulé quand le fichier n'a pu être lu : rien à envoyer.
     */
    @JsonIgnore
    public boolean isCancelled() {
        return entries == null;
    }
}
