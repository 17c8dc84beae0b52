package app.form;

import app.core.LocaleUtils;
import app.crashlog.CrashLogger;
import app.formdata.ActionDescriptor;
import app.formdata.ChoiceListEntity;
import app.formdata.EditedForm;
import app.formdata.FormDefinition;
import app.formdata.FormEditRecord;
import app.formdata.PrefilledInboxItem;
import app.formdata.TranslatedEntity;
import app.repository.ContactRepository;
import app.repository.DocumentRepository;
import app.repository.ServerRepository;
import app.repository.TemplateRepository;
import app.repository.TranslationRepository;
import app.support.TodoListManager;

import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.TemplateProvider;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.TodoListDesc;

import app.content.VelsaTroSession;
import app.content.TemplateMerger;
import app.content.TranslationMapParser;

import util.DateUtils;
import util.StringHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Provides form templates, lists, actions and todo lists to the form library.
 */
public class FormTemplateProvider implements TemplateProvider {

    private VelsaTroSession embeddedSource;
    private EditedForm formSource;
    private FormEditRecord todoSource;
    private String language;
    /**
     * Passed with language to listByPair when a "##" list id asks for stored edit records.
     */
    private String contextKey;
    private DocumentRepository listCache;
    private TemplateRepository todoListReader;
    private TodoListManager todoListRepository;
    /**
     * Left null by both constructors and created by loadFormFromFile on first use.
     */
    private ContactRepository formReader;
    private ServerRepository actionStore;
    private TranslationRepository translationStore;
    private String logTag = CrashLogger.classTag(getClass());

    /**
     * Constructs an instance.
     *
     * @param embeddedSource embedded source
     * @param formSource     form source
     * @param language language
     * @param contextKey context key
     */
    public FormTemplateProvider(VelsaTroSession embeddedSource,EditedForm formSource,FormEditRecord todoSource,String language,String contextKey)
    {
        this.embeddedSource = embeddedSource;
        this.formSource = formSource;
        this.todoSource= todoSource;
        this.listCache = new DocumentRepository();
        this.todoListReader = new TemplateRepository();
        this.todoListRepository = new TodoListManager();
        this.actionStore = new ServerRepository();
        this. translationStore = new TranslationRepository();
        this.language = language;
        this.contextKey = contextKey;
    }

    /**
     * Constructs an instance.
     *
     * @param formDefinition formDefinition
     * @param formSource     formSource
     * @param language       language
     * @param contextKey     context key
     */
    public FormTemplateProvider(FormDefinition formDefinition,EditedForm formSource,FormEditRecord todoSource,PrefilledInboxItem prefilledItem,String language,String contextKey)
    {
        this.embeddedSource = new VelsaTroSession();
        this.embeddedSource.formDefinition = formDefinition;
        this.embeddedSource.prefilledItem = prefilledItem;
        this.formSource = formSource;
        this.todoSource = todoSource;
        this.listCache = new DocumentRepository();
        this.todoListReader = new TemplateRepository();
        this.todoListRepository = new TodoListManager();
        this.actionStore = new ServerRepository();
        this. translationStore = new TranslationRepository();
        this.language = language;
        this.contextKey = contextKey;
    }
    /**
     * Returns the parsed translation map stored for a form id in the device language, or null when
     * none is found; callers pass that null on to item deserialization unchanged.
     */
    private HashMap<String,String> loadI18n(String id) {
        if (translationStore == null)
            translationStore = new TranslationRepository();
        String languageCode =LocaleUtils.getLanguageCode();
        // 4: form translations
        TranslatedEntity translatedEntity = translationStore.findNonEnglish(4,id,languageCode);
        if (translatedEntity!=null) {
            TranslationMapParser parser = TranslationMapParser.parse(translatedEntity.translatedData);
            return parser.map;
        } else
            return null;
    }
    /**
     * Builds a Form from the stored definition for id, returning null when none exists;
     * translations are looked up by the definition's own id.
     */
    private Form loadFormFromFile(String id) throws IOException {
        Form result = null;
        if (formReader == null)
            formReader = new ContactRepository();
        FormDefinition formDefinition = formReader.getById(id);
        if (formDefinition != null) {
            result = new Form();
            String resultId = formDefinition.formDefinitionId;
            result.id = resultId;
            result.name = formDefinition.formName;
            result.description = formDefinition.formDescription;
            result.formtype = formDefinition.formType;
            HashMap<String,String> hmI18n = loadI18n(resultId);
            result.hmI18n = hmI18n;
            result.setItemsFromSerializedBody(formDefinition.serializedBody, hmI18n);
            result.setScript(formDefinition.script,formDefinition.qcScriptObject);
            result.setStringExtract(formDefinition.stringExtract);
        }
        return result;
    }
            /**
     * Obtain the action data that matches the specified identifier.
     */
    @Override
    public ActionData getActionDataById(String id)
    {
        // Copies only the action id and its criteria into ActionData; returns null when the store
        // has no entry for id.
        ActionDescriptor descriptor = actionStore.getServer(id);
        if (descriptor!=null)
        {
            ActionData actionData = new ActionData();
            actionData.id = descriptor.actionId;
            actionData.params = descriptor.getCriteria();
            return actionData;
        }
        return null;
    }

    /**
     * Obtain the action data with specified name.
     */
    @Override
    public ActionData getActionDataByName(String name)
    {
        // Same mapping as getActionDataById, but the descriptor is found by name.
        ActionDescriptor descriptor = actionStore.findServerByName(name);
        if (descriptor!=null)
        {
            ActionData actionData = new ActionData();
            actionData.id = descriptor.actionId;
            actionData.params = descriptor.getCriteria();
            return actionData;
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public ChoiceList getListById(String id)
    {
        // Ids starting with "##" list the stored edit records for this provider's contextKey and
        // language; the rest of the id plays no part in the lookup.
        if (id.startsWith("##"))
        {
            List<FormEditRecord> list = todoListReader.listByPair(contextKey,language);
            // Sorts the returned list in place by editedAt, negated so the most recently edited
            // record comes first.
            Collections.sort(list, new Comparator<FormEditRecord>() {
                @Override
                public int compare(FormEditRecord lhs, FormEditRecord rhs) {
                    return - lhs.editedAt.compareTo(rhs.editedAt);
                }
            });
            ChoiceList result = new ChoiceList();
            for (FormEditRecord entity:list)
            {
                Choice choice = new Choice();
                choice.setValue(entity.recordId);
                String month = DateUtils.formatDateTimeYy(entity.editedAt);
                // The label is the record's text extract followed directly by its formatted edit
                // date, with no separator; the choice value is the record id.
                choice.setLabel(new StringBuilder(entity.stringExtract).append(month).toString());
                result.add(choice);
            }
            return result;
        }
        else
        {
            if (translationStore == null)
                translationStore = new TranslationRepository();
            // Returns null below when no stored list matches id.
            ChoiceListEntity found = listCache.loadFullText(id);
            if (found != null)
            {
                String appLanguageCode = LocaleUtils.getLanguageCode();
                String entityLanguageCode = found.defaultLanguage;
                // A list whose default language matches the app language is returned untranslated;
                // a null default language always goes on to the translation lookup.
                if (entityLanguageCode != null && StringHelper.equalsIgnoreEmpty(appLanguageCode,entityLanguageCode))
                    return found.choices;
                // 1: list translations
                TranslatedEntity translatedEntity = translationStore.findNonEnglish(1,id,appLanguageCode);
                if (translatedEntity!=null) {
                    TemplateMerger merger = new TemplateMerger(translatedEntity.translatedData);
                    ChoiceList decoded = merger.merge();
                    // Merges the decoded translation into the stored choices in place and returns
                    // that same object.
                    found.choices.mergeWith(decoded);
                }
                return found.choices;
            } else
                return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Form getTemplateById(String id) throws IOException
    {
        Form result;
        // First source: the session's form definition, matched ignoring case. Its translation map
        // is parsed from the session's translatedEntity rather than loaded through loadI18n, so
        // hmI18n stays null when the session carries none.
        if (embeddedSource!=null && embeddedSource.formDefinition!=null && embeddedSource.formDefinition.formDefinitionId.compareToIgnoreCase(id) == 0)
        {
            FormDefinition formDefinition = embeddedSource.formDefinition;
            result = new Form();
            result.id = formDefinition.formDefinitionId;
            result.name = formDefinition.formName;
            result.description = formDefinition.formDescription;
            result.formtype = formDefinition.formType;
            if (embeddedSource.translatedEntity!=null && embeddedSource.translatedEntity.translatedData!=null)
                result.hmI18n = TranslationMapParser.parse(embeddedSource.translatedEntity.translatedData).map;
            result.setItemsFromSerializedBody(formDefinition.serializedBody, result.hmI18n);
            result.setScript(formDefinition.script,formDefinition.qcScriptObject);
            result.setStringExtract(formDefinition.stringExtract);
            return result;
        }
        if (formSource!=null)
        {
            if (formSource.editedFormId.compareToIgnoreCase(id) == 0)
            {
                // The Form takes the underlying formId rather than editedFormId, and translations
                // are loaded for that form id.
                String resultId = formSource.formId;
                result = new Form();
                result.id = resultId;
                result.name = formSource.formName;
                result.description = formSource.formDescription;
                result.formtype = formSource.formType;
                HashMap<String,String> hmI18n = loadI18n(resultId);
                result.hmI18n = hmI18n;
                result.setItemsFromSerializedBody(formSource.serializedBody, hmI18n);
                result.setScript(formSource.script,formSource.qcScriptObject);
                // Only forms built from an edited form receive binding data.
                result.setBindingData(formSource.bindingData);
                result.setStringExtract(formSource.stringExtractOriginal!=null?formSource.stringExtractOriginal:formSource.stringExtract);
                return result;
            }
        }
        else if (embeddedSource!=null)
        {
            // Third source, reached only without an edited form: a prefilled item whose itemId
            // matches redirects the lookup to its formId, read through loadFormFromFile; with
            // itemId "A1" and formId "F9", getTemplateById("a1") loads "F9".
            if (embeddedSource.prefilledItem!=null)
            {
                if (embeddedSource.prefilledItem.itemId.compareToIgnoreCase(id) == 0)
                    id = embeddedSource.prefilledItem.formId;
            }
            else
            {
                if (embeddedSource.formDefinition!=null)
                {
                    if (embeddedSource.formDefinition.formDefinitionId.compareToIgnoreCase(id) == 0)
                    {
                        FormDefinition formDefinition = embeddedSource.formDefinition;
                        result = new Form();
                        result.id = formDefinition.formDefinitionId;
                        result.name = formDefinition.formName;
                        result.description = formDefinition.formDescription;
                        result.formtype = formDefinition.formType;
                        if (embeddedSource.translatedEntity!=null && embeddedSource.translatedEntity.translatedData!=null)
                            result.hmI18n = TranslationMapParser.parse(embeddedSource.translatedEntity.translatedData).map;
                        result.setItemsFromSerializedBody(formDefinition.serializedBody, result.hmI18n);
                        result.setScript(formDefinition.script,formDefinition.qcScriptObject);
                        result.setStringExtract(formDefinition.stringExtract);
                        return result;
                    }
                }
                else
                {
                    if (todoSource==null)
                    {
                        CrashLogger.getInstance().logInfo(logTag,"Aucun formulaire trouvé pour {" + id + "}");
                        return null;
                    }
                    if (todoSource.recordId.compareToIgnoreCase(id) == 0)
                    {
                        result = new Form();
                        result.id = todoSource.formId;
                        result.name = result.description = todoSource.stringExtract;
                        result.formtype = todoSource.formType;
                        // Translations are looked up by form id, not by record id.
                        HashMap<String,String> hmI18n = loadI18n(todoSource.formId);
                        result.hmI18n = hmI18n;
                        result.setItemsFromSerializedBody(todoSource.serializedBody,hmI18n);
                        result.setScript("",null);
                        result.setStringExtract("");
                        return result;
                    }
                }
            }
        }
        // Last resort for ids that no in-memory source matched; returns null when the stored
        // definitions have none either.
        result = loadFormFromFile(id);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public TodoListData getTodoListById (TodoListDesc desc) {
        String todoListId =desc.todoListId;
        if (embeddedSource!=null && (todoListId.equalsIgnoreCase("##FROM_INBOX##") || todoListId.equalsIgnoreCase(embeddedSource.fromInboxId)))
            return embeddedSource.todoListData;
        return todoListRepository.getTodoList(todoListId);
    }
}
