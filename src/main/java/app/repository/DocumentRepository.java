/*
 * Stores and reads documents through the FormDao and rebuilds a document whose text is stored in
 * pieces. loadFullText first fetches the header together with the opening chunk of text, then
 * keeps asking the DAO for the next chunk of chunkSize until a short or missing chunk marks the
 * end, and joins all pieces into one ChoiceListEntity. chunkSize is a public static shared by
 * every caller.
 */
package app.repository;

import app.core.BaseApplication;
import app.database.dao.FormDao;
import app.formdata.ChoiceListEntity;
import app.formdata.DocumentHeader;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.ArrayList;
import java.util.List;

public class DocumentRepository {
    /**
     * Chunk length compared against String.length() on every read; changing it affects all later
     * loads from any instance.
     */
    public static int chunkSize = 750000;

    private final FormDao documentDao;

    public DocumentRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        documentDao = formDB.getEquipmentDao();
    }

    public void clearAll() {
        documentDao.deleteAll();
    }

    /**
     * Wraps each id in an otherwise empty ChoiceListEntity and passes the list to the DAO's
     * deleteList.
     */
    public void insertAll(List<String> formIds) {
        List<ChoiceListEntity> items = new ArrayList<>();
        ChoiceListEntity item;
        for (String id : formIds) {
            item = new ChoiceListEntity();
            item.id = id;
            items.add(item);
        }
        documentDao.deleteList(items);
    }

    public ChoiceListEntity loadFullText(String formId) {
        ChoiceListEntity formData = null;

        DocumentHeader form = documentDao.findForm(formId, DocumentRepository.chunkSize);
        // Returns null when no header exists or its first text part is null.
        if ((form == null) || (form.dataPart1 == null)) {
            return formData;
        }
        String formText;
        int textSize = form.dataPart1.length();
        int currentPos = DocumentRepository.chunkSize;
        // A first part of at least chunkSize - 1 characters counts as full, so more text is
        // fetched. Example: with 750000, a first part of 749999 or more triggers another read,
        // while 749998 is used as the whole text.
        if (textSize >= DocumentRepository.chunkSize - 1) {
            formText = form.dataPart1;
            // we assume that there is still some text part to load
            while (textSize >= (DocumentRepository.chunkSize - 1)) {
                String nextFormData = documentDao.findFormData(formId, currentPos, DocumentRepository.chunkSize);
                if (nextFormData != null) {
                    currentPos = currentPos + DocumentRepository.chunkSize;
                    textSize = nextFormData.length();
                    formText += nextFormData;
                } else {
                    textSize = 0;
                }
            }
        } else {
            formText = form.dataPart1;
        }
        formData = new ChoiceListEntity(form, formText);

        return formData;
    }

    public void updateAll(List<ChoiceListEntity> forms) {
        documentDao.insertAll(forms);
    }
}
