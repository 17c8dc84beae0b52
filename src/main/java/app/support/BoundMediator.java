/*
 * Joins two LiveData sources, a content value and a list of FormHistoryItem translations, and
 * emits the content only once both have arrived. Each source callback stores its latest value and
 * calls notifyIfReady. When both are non-null, notifyIfReady first hands the callback the content
 * with the translations keyed by entityId, then sets the content as this mediator's value. After
 * that, every update from either source repeats both steps.
 */
package app.support;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.crashlog.CrashLogger;
import model.FormHistoryItem;

import java.util.HashMap;
import java.util.List;

public class BoundMediator<T> extends MediatorLiveData<T> {

    private T value;
    private List<FormHistoryItem> translations;
    private Callback<T> listener;

    private void notifyIfReady() {
        if (value != null && translations != null) {
            dispatchTranslations();
            setValue(value);
        }
    }

    private void dispatchTranslations() {
        if (listener != null && translations != null && translations.size() > 0) {
            HashMap<String, FormHistoryItem> viewItems = new HashMap<>();
            int len = translations.size();
            for (int i = 0; i < len; i++) {
                FormHistoryItem transItem = translations.get(i);
                FormHistoryItem viewItem = viewItems.get(transItem.entityId);
                // Among items with the same entityId, a stored "en" item (any case) gives way to
                // the next one: en then fr keeps fr, fr then en keeps fr, and en then en keeps the
                // later item.
                if (viewItem == null || viewItem.language.equalsIgnoreCase("en")) {
                    // une entrée par clé ; une entrée "en" peut être remplacée
                    viewItems.put(transItem.entityId, transItem);
                }
            }
            listener.onReady(value, viewItems);
        }
    }

    public void bind(LiveData<T> unbound, LiveData<List<FormHistoryItem>> i18n,
                     Callback<T> callback) {
        listener = callback;

        addSource(unbound, (T it) -> {
            CrashLogger.getInstance().logNotice("mediator", "mUnbound");
            value = it;
            notifyIfReady();
        });

        addSource(i18n, (List<FormHistoryItem> it) -> {
            CrashLogger.getInstance().logNotice("mediator", "mi18n");
            translations = it;
            notifyIfReady();
        });
    }

    public interface Callback<T> {
        void onReady(T content, HashMap<String, FormHistoryItem> translations);
    }
}
