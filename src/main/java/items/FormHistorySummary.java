package items;

import java.util.Date;

/**
 * One form sent for an equipment (history); stringExtract is its title.
 */
public class FormHistorySummary {
    public String id;
    public String formId;
    public String userUpn;
    public Date editedAt;
    public String stringExtract;
    public String activityId;
}
