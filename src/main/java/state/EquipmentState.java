package state;

import java.util.HashMap;
import java.util.List;

import app.formdata.EquipmentRecord;
import items.ChoiceItem;
import items.FormHistorySummary;

/**
 * State of the equipment screen; status 1000: synchronising, 1: synchronised, 0: error.
 * message is shown instead of the equipment when set.
 */
public class EquipmentState {
    public String equipmentId;
    public String schemaId;
    public String code;
    public int status;
    public boolean finished;
    public String message;
    public boolean showAvatar;
    public EquipmentRecord equipment;
    public List<FormHistorySummary> templates;
    public List<ChoiceItem> choices;
    public HashMap<String, String> translations;
}
