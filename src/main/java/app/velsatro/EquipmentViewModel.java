/*
 * Loads one equipment record on a background thread and publishes its progress and result as one
 * EquipmentState through a MutableLiveData. loadEquipment starts a load only when the requested
 * identifiers differ from the current state. The worker can first ask the web API to synchronize
 * the equipment, then reads the record locally, by instance id or else by name. A record that is
 * found gets its field names translated when the device language differs from its own, and gets
 * its template summaries and choice list attached. One state object is updated and posted at each
 * step of a load, and finished is set to true on each path that ends it.
 */
package app.velsatro;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.SynchronizeEquipmentResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.BaseApplication;
import app.core.LocaleUtils;
import app.crashlog.CrashLogger;
import app.formdata.EquipmentRecord;
import app.formdata.FormFieldValue;
import app.formdata.TranslatedEntity;
import app.repository.ContactRepository;
import app.repository.HistoryRepository;
import app.repository.TemplateRepository;
import app.repository.TranslationRepository;
import app.AppStrings;

import state.EquipmentState;
import json.StringMapParser;
import json.JsonMapperProvider;

import items.ChoiceItem;
import items.EquipmentSummary;

public class EquipmentViewModel extends AndroidViewModel
{
    /**
     * Built from getClass(), so it follows the runtime class rather than the declaring class.
     */
    protected String tag = CrashLogger.classTag(getClass());
    private HistoryRepository dataSource;
    private LiveData<List<EquipmentSummary>> equipmentListLiveData;
    private TemplateRepository formRepository;
    private ContactRepository mapper;
    private TranslationRepository translationRepository;
    /**
     * Holds the state of the latest load. Every load posts into this one instance, so observers
     * stay attached across reloads.
     */
    private MutableLiveData<EquipmentState> stateLiveData = new MutableLiveData<>();

    /**
     * Creates its own repositories, so each view model instance uses separate repository objects.
     */
    public EquipmentViewModel(@NonNull Application app)
    {
        super(app);
        dataSource = new HistoryRepository();
        formRepository = new TemplateRepository();
        mapper = new ContactRepository();
        translationRepository = new TranslationRepository();
    }

    /**
     * Parses ids as a JSON array of strings, appends schemaId and asks the contact repository for
     * choices matching that id list. With null ids or a parse failure, the list holds only
     * schemaId. For example, ids ["P1","P2"] with schemaId S gives [P1, P2, S].
     */
    private List<ChoiceItem> buildEquipmentList(@NonNull String schemaId, @Nullable String ids)
    {
        List<String> parentIds;
        try
        {
            parentIds = ids != null ? JsonMapperProvider.getMapper().readValue(ids, new TypeReference<List<String>>(){}) : new ArrayList<>();
        }
        catch (IOException ex)
        {
            // A malformed string is logged and treated as having no parents, so loading carries on
            // instead of failing.
            CrashLogger.getInstance().logThrowable("QCEquipmentViewModel", "Erreur de déserialisation de " + ids, ex);
            parentIds = new ArrayList<>();
        }
        parentIds.add(schemaId);
        return mapper.queryByStatus(parentIds);
    }

    // Charge l'équipement (synchronisation facultative puis lecture locale) et publie l'état obtenu.
    private void loadEquipmentData(@NonNull String schemaId, @Nullable String EquipmentId, @Nullable String code, boolean synchronize)
    {
        // A new state object for each load, seeded with the requested identifiers. Once it is
        // posted, loadEquipment compares against these values, even if nothing is found.
        EquipmentState state = new EquipmentState();
        state.equipmentId = EquipmentId;
        state.schemaId = schemaId;
        state.code = code;

        // On commence par synchroniser l'équipement avec le serveur.
        if (synchronize)
        {
            // The server identifier is the schema and the instance joined by a backslash, e.g. S1
            // and 42 give S1\42. Without both, the code is sent alone, and with neither the load
            // ends with status 3.
            String qualifiedId;
            if (!TextUtils.isEmpty(schemaId) && !TextUtils.isEmpty(EquipmentId))
                qualifiedId = String.format("%1$s\\%2$s", schemaId, EquipmentId);
            else if (!TextUtils.isEmpty(code))
                qualifiedId = code;
            else
            {
                CrashLogger.getInstance().logInfo(tag, "loadEquipmentActivityDataAsync en erreur : pas d'identifiant d'équipement");
                state.status = 3;
                state.finished = true;
                stateLiveData.postValue(state);
                return;
            }

            // Waits at most once. The first pass posts a waiting message with status -1 and sleeps
            // five seconds; a second pass that is still locked gives up. An interrupted sleep
            // skips the wait and aborts straight away.
            int nbRetries = 1;
            while (QuickConnectWebAPIController.isSynchroLocked())
            {
                state.status = -1;
                if (nbRetries != 0)
                {
                    try
                    {
                        state.message = BaseApplication.getInstance().getString(AppStrings.sync_locked_waiting);

                        stateLiveData.postValue(state);
                        Thread.sleep(5000);
                        nbRetries = 0;
                        continue;
                    }
                    catch (InterruptedException ex)
                    {
                        state.status = -1;
                    }
                }
                // Abort path: the state is finished and the load ends without reading local data.
                state.finished = true;
                state.message = BaseApplication.getInstance().getString(AppStrings.sync_locked_abort);

                stateLiveData.postValue(state);
                return;
            }
            // Status 1000 is posted before the request, so observers see a progress message while
            // the server call runs.
            state.status = 1000;
            state.message = BaseApplication.getInstance().getString(AppStrings.sync_in_progress);

            stateLiveData.postValue(state);

            // The listener updates this same state object from the callback. Success posts without
            // setting finished, so the local read below still completes the load.
            QuickConnectWebAPIController.getInstance().SynchronizeEquipmentAsync(qualifiedId, null, null, new QuickConnectWebAPIController.OnSynchronizeEquipmentListener()
            {
                @Override
                public void onSynchronizeEquipmentError(ErrorInformation error)
                {
                    // An HTTP 500 whose detail mentions pinning gets the certificate pinning text
                    // appended. Any other non-empty detail is appended as is, and an empty one
                    // leaves the generic message.
                    String err = BaseApplication.getInstance().getString(AppStrings.equipment_sync_error);
                    String addInfo = error.getDetailMessage();
                    if (error.getHttpCode() == 500 && addInfo != null && addInfo.contains("pinning"))
                        err = String.format("%1$s %2$s", err, BaseApplication.getInstance().getString(AppStrings.certificate_pinning_error));
                    else if (!TextUtils.isEmpty(addInfo))
                        err = err + " " + addInfo;

                    state.status = 0;
                    state.message = err;
                    state.finished = true;

                    stateLiveData.postValue(state);
                }

                @Override
                public void onSynchronizeEquipmentSuccess(SynchronizeEquipmentResponse response)
                {
                    // Identifiers from the server replace the requested ones, so the local lookup
                    // below uses the instance id the server returned.
                    state.status = 1;
                    state.message = null;
                    state.equipmentId = response.instanceId;
                    state.schemaId = response.schemaId;
                    if (response.equipment != null)
                        state.code = response.equipment.equipmentCode;

                    stateLiveData.postValue(state);
                }
            });
            // The local read is skipped only when the state is already marked finished as this
            // line runs, for example by the error callback.
            if (state.finished)
                return;
        }

        // Si la synchronisation n'a pas encore abouti ou est désactivée, on prend la version locale si elle existe.
        if (!TextUtils.isEmpty(state.equipmentId))
            state.equipment = dataSource.findById(state.equipmentId);
        else if (!TextUtils.isEmpty(state.code))
        {
            // Lookup by name is the fallback when no instance id is known. A match fills in both
            // identifiers, so templates and choices can be loaded below.
            state.equipment = dataSource.findByName(state.code);
            if (state.equipment != null)
            {
                state.equipmentId = state.equipment.equipmentId;
                state.schemaId = state.equipment.entitySchemaId;
            }
        }

        // No record: the message combines the sync error and not-found texts, and status keeps
        // whatever value was set earlier. The state is still finished and posted below.
        if (state.equipment == null)
            state.message = String.format("%1$s %2$s", BaseApplication.getInstance().getString(AppStrings.equipment_sync_error), BaseApplication.getInstance().getString(AppStrings.equipment_not_found));
        else
        {
            state.equipment.reconvertFields();
            loadTranslations(state);
            // Templates need both identifiers. Without either one, templates stays as it was on
            // the new state.
            if (!TextUtils.isEmpty(state.schemaId) && !TextUtils.isEmpty(state.equipmentId))
                state.templates = formRepository.findSummaries(state.schemaId, state.equipmentId);

            // choices is assigned inside the condition, so it is set whenever schemaId is
            // non-empty, even when the result is null.
            if (!TextUtils.isEmpty(state.schemaId) && state.equipment != null &&
                    (state.choices = buildEquipmentList(state.schemaId, state.equipment.parentSchemaIds)) != null)
            {
                for(ChoiceItem choice : state.choices)
                {
                }
            }
        }
        // Every path that reaches this point ends the load, whether the record was found or not.
        state.finished = true;
        stateLiveData.postValue(state);
    }

    /**
     * Created from the history repository on the first call and cached, so repeated calls return
     * the same LiveData.
     */
    public LiveData<List<EquipmentSummary>> getEquipmentList()
    {
        if (equipmentListLiveData == null)
            equipmentListLiveData = dataSource.observeAll();
        return equipmentListLiveData;
    }

    // Traduit les noms des champs quand la langue de l'appareil diffère de celle de l'équipement.
    private void loadTranslations(@NonNull EquipmentState state)
    {
        EquipmentRecord equipment = state.equipment;
        // The comparison ignores case, so en and EN count as the same language and nothing is
        // translated.
        String languageCode = LocaleUtils.getLanguageCode();
        if (languageCode.equalsIgnoreCase(equipment.defaultLanguage))
            return;

        if (translationRepository == null)
            translationRepository = new TranslationRepository();
        // Looks up the translation entry for the record's schema and the device language. A
        // missing entry, or one without data, leaves field names untouched.
        TranslatedEntity entity = translationRepository.findNonEnglish(2, equipment.entitySchemaId, languageCode);
        if (entity == null || entity.translatedData == null)
            return;

        Map<String, String> parsed = StringMapParser.parse(entity.translatedData);
        // The parsed map is copied into a HashMap stored on the state, which applyTranslations
        // takes as its parameter type. A null parse leaves translations null, and an empty map
        // also stops here.
        state.translations = parsed != null ? new HashMap<>(parsed) : null;
        if (state.translations == null || state.translations.size() <= 0)
            return;

        applyTranslations(equipment, state.translations);
    }

    /**
     * Renames each field in place when the map has a key made of its name plus .name; e.g. field
     * Pressure looks up Pressure.name. Fields without such a key keep their names.
     */
    private void applyTranslations(EquipmentRecord equipment, HashMap<String, String> translations)
    {
        if (equipment == null)
            return;
        for(FormFieldValue field : equipment.fieldList)
        {
            String t = translations.get(field.fieldName + ".name");
            if (t != null)
                field.fieldName = t;
        }
    }

    // ---------------------------------GETTER------------------------------------------------------

    /**
     * Retourne l'équipement chargé
     * @return Equipement chargé ou null
     */
    public EquipmentRecord getCurrentEquipment()
    {
        // getValue returns the last value dispatched on the main thread, so a state just posted
        // from the worker may not be visible yet.
        EquipmentState edv = stateLiveData.getValue();
        return edv != null ? edv.equipment : null;
    }

    /**
     * Retourne la donnée maintenue par le viewmodel.
     * @return le livedata de l'état de chargement
     */
    public MutableLiveData<EquipmentState> getStateLiveData()
    {
        return stateLiveData;
    }

    // ------------------------------------- PUBLIC METHODS ------------------------------------------
    /**
     * methode de chargement de l'équipement en asynchrone
     * Mets a jour le livedata stateLiveData
     *
     * @param schemaId    Identifiant du schéma
     * @param EquipmentId Identifiant de l'instance
     * @param code        Nom de l'équipement
     * @param synchronize synchronise d'abord l'équipement avec le serveur
     * @return le livedata de l'état de chargement
     */
    public MutableLiveData<EquipmentState> loadEquipment(@NonNull String schemaId, @Nullable String EquipmentId, @Nullable String code, boolean synchronize)
    {
        // A load starts only when there is no state yet, or when a non-empty argument differs from
        // the current state, ignoring case. For example, a state with schemaId ABC and a call with
        // abc reuses the state. Empty arguments are not compared.
        EquipmentState state = stateLiveData.getValue();
        if (state == null || (!TextUtils.isEmpty(schemaId) && !schemaId.equalsIgnoreCase(state.schemaId)) ||
            (!TextUtils.isEmpty(EquipmentId) && !EquipmentId.equalsIgnoreCase(state.equipmentId)) ||
            (!TextUtils.isEmpty(code) && !code.equalsIgnoreCase(state.code)))
        {
            // A fresh single-thread executor for each load. Calling shutdown right after execute
            // lets the queued task run and then releases the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    loadEquipmentData(schemaId, EquipmentId, code, synchronize);
                }
            });
            executor.shutdown();
        }
        // The same LiveData is returned whether or not a load started, so callers also observe an
        // already cached state.
        return stateLiveData;
    }
}
