/*
 * Merges two repository streams in a MediatorLiveData: forms from ContactRepository.observeActive
 * and translations from TranslationRepository.observeLocalized. Each emission stores the latest
 * list and calls publish, which renames the forms from the translations and emits the forms list.
 * The mediator is built on the first getTranslatedList call and reused after that.
 */
package app.velsatro;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.LocaleUtils;
import app.repository.ContactRepository;
import app.repository.TranslationRepository;
import items.ChoiceItem;
import model.FormHistoryItem;

/**
 * Forms bound to no equipment, named in the user's language when a translation exists (else
 * English, else their own name).
 */
public class I18nListViewModel extends AndroidViewModel
{
    /**
     * Null until getTranslatedList first runs.
     */
    private MediatorLiveData<List<ChoiceItem>> translatedList;
    private List<ChoiceItem> forms;
    private List<FormHistoryItem> translations;

    public I18nListViewModel(@NonNull Application app)
    {
        super(app);
    }

    public LiveData<List<ChoiceItem>> getTranslatedList()
    {
        if (translatedList == null)
        {
            translatedList = new MediatorLiveData<>();
            // The sources are added only once, so repeated calls do not register duplicate
            // observers.
            translatedList.addSource(new ContactRepository().observeActive(), new Observer<List<ChoiceItem>>()
            {
                @Override
                public void onChanged(List<ChoiceItem> items)
                {
                    forms = items;
                    publish();
                }
            });
            translatedList.addSource(new TranslationRepository().observeLocalized(), new Observer<List<FormHistoryItem>>()
            {
                @Override
                public void onChanged(List<FormHistoryItem> items)
                {
                    translations = items;
                    publish();
                }
            });
        }
        return translatedList;
    }

    private void publish()
    {
        // Nothing is emitted until forms arrive; translations alone only wait.
        if (forms == null)
            return;
        Map<String, String> names = new HashMap<>();
        if (translations != null)
        {
            String language = LocaleUtils.getLanguageCode();
            // For each entity the first translation seen is kept, and any later one in the user's
            // language replaces it. Example: [en "Check", fr "Contrôle"] with language fr gives
            // "Contrôle", and with de gives "Check"; if the order were fr then en, de would give
            // "Contrôle".
            for (FormHistoryItem translation : translations)
            {
                // the user's language wins over English
                if (!names.containsKey(translation.entityId) || language.equalsIgnoreCase(translation.language))
                    names.put(translation.entityId, translation.entityName);
            }
        }
        for (ChoiceItem form : forms)
        {
            String name = names.get(form.formId);
            // A null or empty translation leaves the form's own name.
            if (name != null && !name.isEmpty())
                form.formName = name;
        }
        // The same list is emitted with formName changed in place, so a name set earlier stays if
        // a later translation list drops it.
        translatedList.setValue(forms);
    }
}
