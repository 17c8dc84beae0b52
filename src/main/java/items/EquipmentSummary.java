package items;

import java.util.Date;

/**
 * One stored equipment in the lists.
 */
public class EquipmentSummary {
    public String id;
    public String entitySchemaId;
    public String title;
    public String code;
    public Date createDate;
}
