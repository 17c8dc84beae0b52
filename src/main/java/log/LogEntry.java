package log;

import java.util.Date;
import java.util.Map;

/**
 * Une entrée du fichier de traces, envoyée telle quelle au serveur.
 */
public class LogEntry {
    public String module;
    public Date date;
    public int componentId;
    public String level;
    public String message;
    public int lineNumber;
    public Map<String, Object> data;
}
