/*
 * Keeps per-form, per-field cached values for the current app key. saveFromJson parses a JSON
 * object mapping field names to lists of CacheFieldData, and for each field that has values it
 * clears that field's old rows before inserting new FieldBinding rows built by toCacheEntries.
 * Reads and deletes are scoped by BaseApplication.getAppKey(), and all work runs on the caller's
 * thread.
 */
package app.repository;

import android.text.TextUtils;

import app.core.BaseApplication;
import app.database.dao.FieldCacheDao;
import app.formdata.FieldBinding;
import app.crashlog.CrashLogger;
import json.JsonMapperProvider;
import com.c2s.formlib.data.CacheFieldData;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;
import com.c2s.quickconnectapp.database.converter.DateTimeTZConverter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FormCacheRepository {

    /**
     * Tag under which CrashLogger records messages from this class.
     */
    private static String logTag = CrashLogger.classTag(FormCacheRepository.class);

    private final FieldCacheDao cacheDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    public FormCacheRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        cacheDao = formDB.getInboxItemDao();
    }

    /**
     * Turns each cached value into a FieldBinding for the given form and field, keeping list
     * order. A null or empty date string gets the current time, so every entry ends up with a
     * timestamp; a non-empty one is parsed by DateTimeTZConverter.fromTimestamp.
     */
    private List<FieldBinding> toCacheEntries(String formId, String formField, List<CacheFieldData> cacheValues) {
        List<FieldBinding> entries = new ArrayList<>();
        FieldBinding item;
        Date valueDate;
        for (CacheFieldData value : cacheValues) {
            item = new FieldBinding(formId, formField);
            item.fieldValue = value.value;
            if (!TextUtils.isEmpty(value.date)) {
                valueDate = DateTimeTZConverter.fromTimestamp(value.date);
            } else {
                valueDate = new Date();
            }
            item.timestamp = valueDate;
            entries.add(item);
        }
        return entries;
    }

    public void deleteByIds(List<String> formIds) {
        cacheDao.deleteByUserAndForms(BaseApplication.getAppKey(), formIds);
    }

    public List<FieldBinding> getCache(String id) {
        List<FieldBinding> items = cacheDao.findByFormIdAndUser(BaseApplication.getAppKey(), id);
        return items;
    }

    public void saveFromJson(String formId, String json) {
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        // The anonymous TypeReference subclass keeps the full generic type, so Jackson builds a
        // HashMap of String to List of CacheFieldData instead of untyped maps.
        TypeReference<HashMap<String, List<CacheFieldData>>> typeRef = new TypeReference<HashMap<String, List<CacheFieldData>>>() {};
        try {
            HashMap<String, List<CacheFieldData>> dataMap = mapper.readValue(json, typeRef);
            for (Map.Entry<String, List<CacheFieldData>> entry : dataMap.entrySet()) {
                String formField = entry.getKey();
                List<CacheFieldData> cacheValues = entry.getValue();
                // Fields with a null or empty list are skipped, so their existing cache rows stay
                // as they were. Example: {"a":[{...}],"b":[]} replaces the rows for a and leaves b
                // untouched.
                if ((cacheValues != null) && (cacheValues.size() > 0)) {
                    // The DAO's deleteByFormBaseAndUser is called with this user, form and field
                    // before the insert, so the field's cache is rebuilt from the new list rather
                    // than added to.
                    cacheDao.deleteByFormBaseAndUser(BaseApplication.getAppKey(), formId, formField);
                    List<FieldBinding> cacheEntries = toCacheEntries(formId, formField, cacheValues);
                    cacheDao.insertAll(cacheEntries);
                }
            }
        } catch (IOException ex) {
            // The whole JSON is parsed before any row is touched, so a parse error leaves the
            // cache unchanged; it is only logged at debug level and the caller gets no signal.
            CrashLogger.getInstance().logDebug(logTag, "Error during save Cache: " + ex.getMessage());
        }
    }
}
