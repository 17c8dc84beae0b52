package listeners;

import app.formdata.DocumentRef;
import items.ChoiceItem;
import items.ConnectionItem;
import items.EquipmentSummary;
import items.FormHistorySummary;
import model.InboxItem;

/**
 * Host activity of the lists: receives the taps on their rows.
 */
public interface ActivityListener {

    /** A local declaration; duplicate is true when a copy is asked for. */
    void onEntryAction(ConnectionItem item, boolean duplicate);

    void onLabelClicked(EquipmentSummary equipment);

    void onFormSelected(ChoiceItem choice);

    default void onChoiceClicked(ChoiceItem choice) {
        onFormSelected(choice);
    }

    void onHistoryClicked(FormHistorySummary history);

    void openInboxItem(InboxItem item);

    void openInboxItemById(String itemId);

    void onDocumentSelected(DocumentRef document);
}
