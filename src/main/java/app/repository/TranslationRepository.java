/*
 * Manages TranslatedEntity rows through the FormHistoryService from getTodoListTaskDao.
 * observeLocalized builds the status filter "1", plus "3" when FEATURE_EXTRA_STATUS is on, and
 * pairs it with the current language code; findNonEnglish picks the first entry whose language is
 * not English from a filtered list.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import app.core.BaseApplication;
import app.core.LocaleUtils;
import app.database.dao.FormHistoryService;
import app.formdata.TranslatedEntity;
import model.FormHistoryItem;
import app.support.FeatureIds;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TranslationRepository {
    private final FormHistoryService translationDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    public TranslationRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        translationDao = formDB.getTodoListTaskDao();
    }

    public void clearAll() {
        translationDao.deleteAll();
    }

    /**
     * Issues one deleteById per code in list order; an empty list makes no DAO call.
     */
    public void deleteByCodes(List<String> codes) {
        for (String code : codes) {
            translationDao.deleteById(code);
        }
    }

    /**
     * Builds TranslatedEntity objects carrying only translationId and passes them to the DAO's
     * saveAll.
     */
    public void insertCodes(List<String> translationCodes) {
        List<TranslatedEntity> translations = new ArrayList<>();
        TranslatedEntity translation;
        for (String code : translationCodes) {
            translation = new TranslatedEntity();
            translation.translationId = code;
            translations.add(translation);
        }
        translationDao.saveAll(translations);
    }

    public LiveData<List<FormHistoryItem>> observeLocalized() {
        List<String> statuses = new ArrayList<>();

        statuses.add("1");
        if (BaseApplication.hasFeature(FeatureIds.FEATURE_EXTRA_STATUS)) {
            statuses.add("3");
        }
        // The language code is read from LocaleUtils at call time, so the returned LiveData is
        // tied to the locale in effect when observeLocalized was called.
        String code = LocaleUtils.getLanguageCode();

        return translationDao.observeSummaries(statuses, code);
    }

    /**
     * Example: codes [en, fr, de] give the fr entry; a null or empty list gives null. Matching
     * ignores case, so "EN" also counts as English.
     */
    public TranslatedEntity findNonEnglish(int type, String referenceId, String parentId) {
        // Falls back to the last entry when every entry is English
        TranslatedEntity translation = null;
        List<TranslatedEntity> translations = translationDao.getByFilters(type, referenceId, parentId);
        if (translations != null) {
            for (TranslatedEntity entry : translations) {
                translation = entry;
                if (!entry.languageCode.equalsIgnoreCase("en")) {
                    break;
                }
            }
        }
        return translation;
    }

    public void updateAll(List<TranslatedEntity> dataList) {
        translationDao.insertAll(dataList);
    }
}
