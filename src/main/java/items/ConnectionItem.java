package items;

import java.util.Date;

/**
 * One local declaration (edited form) in the lists; stringExtract is its title.
 */
public class ConnectionItem {
    public String id;
    public String formId;
    public String name;
    public Date editedAt;
    public int transferState;
    public int dataState;
    public String stringExtract;
    public int formType;
}
