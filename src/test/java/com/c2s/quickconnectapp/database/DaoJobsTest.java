/*
 * Runs every DAO query against a real Room database, built with allowMainThreadQueries and a query
 * executor that runs each job inline, so inserts, finders and LiveData queries all finish on the
 * test thread. Each test seeds rows through one DAO and reads them back through finders,
 * observable queries and summaries. The tests also cover filters, updates and deletes. Several
 * lookups pass the user key in a different case from the stored one, so those queries are expected
 * to ignore case. The read helper turns a LiveData into its current value, and the database is
 * closed after each test.
 */
package com.c2s.quickconnectapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.core.TestApplication;
import app.database.dao.RecordDao;
import app.formdata.EditedForm;
import app.formdata.EquipmentRecord;
import app.formdata.FieldBinding;
import app.formdata.FormAcceptance;
import app.formdata.FormDefinition;
import app.formdata.FormEditRecord;
import app.formdata.PrefilledInboxItem;
import app.formdata.TodoListPlan;
import app.formdata.TodoListTask;
import app.formdata.TodoListTaskEdit;
import app.formdata.TranslatedEntity;
import items.ChoiceItem;
import items.ConnectionItem;
import model.FormHistoryItem;
import model.InboxItem;

/** One test per DAO job, on a database built as the app builds it (main thread allowed here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DaoJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object per method, so each test gets a freshly built database
     * instance. Running queries through Runnable::run means a LiveData query is computed on the
     * calling thread, leaving read() only the main looper to drain.
     */
    private final QuickConnectDatabase db = Room.databaseBuilder(context, QuickConnectDatabase.class, "jobs.db")
            .allowMainThreadQueries().setQueryExecutor(Runnable::run).build();

    @After
    public void close() {
        // Releases this test's connection before the next test object builds its own.
        db.close();
    }

    /**
     * Observes forever so no lifecycle owner is needed, idles the main looper so pending
     * deliveries run, then removes the observer so it does not outlive the call. It returns the
     * last value delivered, or null if none arrived; the unchecked cast holds because the observer
     * only ever stores a T.
     */
    private static <T> T read(LiveData<T> p_data) {
        Object[] box = new Object[1];
        Observer<T> observer = v -> box[0] = v;
        p_data.observeForever(observer);
        ShadowLooper.idleMainLooper();
        p_data.removeObserver(observer);
        return (T) box[0];
    }

    /**
     * All rows share form "f1", activity "act" and one user. Adding the id's hashCode to editedAt
     * gives different ids different edit times.
     */
    private static EditedForm edited(String p_id, int p_dataState, int p_transferState) {
        EditedForm form = new EditedForm();
        form.editedFormId = p_id;
        form.formId = "f1";
        form.userUpn = "ann@org";
        form.activityId = "act";
        form.dataState = p_dataState;
        form.transferState = p_transferState;
        form.editedAt = new Date(1700000000000L + p_id.hashCode());
        return form;
    }

    @Test
    public void editedFormsAreSavedListedByUserAndStateAndMarkedSent() {
        RecordDao dao = db.getQueueDao();
        // The two rows differ only in state: "draft" has dataState 1 and transferState 0, and
        // "pending" has 2 and 1.
        dao.insert(edited("draft", 1, 0));
        dao.insert(edited("pending", 2, 1));
        assertEquals("draft", dao.findByNameAndType("f1", "act").editedFormId);
        // The key is upper-cased in its first part, yet both stored rows are expected back.
        List<ConnectionItem> mine = read(dao.observeByKey("ANN@org"));
        assertEquals(2, mine.size());
        // Only "pending" is expected from getAll, so the draft with dataState 1 and transferState
        // 0 is left out.
        assertEquals(1, dao.getAll().size());
        assertEquals("pending", dao.getAll().get(0).editedFormId);
        EditedForm sent = dao.findById("pending");
        sent.transferState = 4;
        // After the update, "pending" has transferState 4 and is still expected first in the
        // user's summaries, with both rows in the full summary list.
        dao.updateAll(Collections.singletonList(sent));
        assertEquals("pending", dao.getSummariesByKey("ann@org").get(0).id);
        assertEquals(2, dao.getSummaries().size());
        // The argument is the form id "f1", not an edited-form id, and the draft row is expected
        // to be gone afterwards.
        dao.deleteById("f1");
        assertNull(dao.findById("draft"));
    }

    @Test
    public void formHistoryIsKeptPerEntityInstance() {
        FormEditRecord record = new FormEditRecord();
        record.recordId = "h1";
        record.formId = "f1";
        record.entitySchemaId = "S";
        record.entityInstanceId = "E7";
        record.editedAt = new Date(1700000000000L);
        db.getTodoListDao().insertAll(Collections.singletonList(record));
        // History rows are looked up by the pair of entity schema "S" and instance "E7", and by
        // their own record id.
        assertEquals("h1", db.getTodoListDao().findByParentAndName("S", "E7").get(0).recordId);
        assertEquals(record.editedAt, db.getTodoListDao().getSummariesByParent("S", "E7").get(0).editedAt);
        assertEquals("f1", db.getTodoListDao().findById("h1").formId);
    }

    @Test
    public void equipmentIsFoundByCodeAndByIdAndListed() {
        EquipmentRecord equipment = new EquipmentRecord();
        equipment.equipmentId = "q1";
        equipment.equipmentCode = "PUMP-7";
        equipment.equipmentTitle = "Pump";
        equipment.createDate = new Date(1000L);
        db.getFormDao().insert(equipment);
        // The lookup passes the code in lower case ("pump-7" against stored "PUMP-7") and still
        // expects the match, while findLatestByFormId below takes the equipment id.
        assertEquals("q1", db.getFormDao().findById("pump-7").equipmentId);
        assertEquals("PUMP-7", db.getFormDao().findLatestByFormId("q1").equipmentCode);
        // The observed summary exposes equipmentTitle under the name title.
        assertEquals("Pump", read(db.getFormDao().observeAll()).get(0).title);
        // The only row was created at 1000 ms, which is before the 2000 ms cutoff, so exactly one
        // row is deleted and the count 1 is returned.
        assertEquals(1, db.getFormDao().deleteOlderThan(new Date(2000L)));
    }

    @Test
    public void inboxItemsAreListedForTheirUserWithTheirFormFolder() {
        FormDefinition form = new FormDefinition();
        form.formDefinitionId = "f1";
        form.folderPath = "A\\B";
        // The form definition goes in first, because the listed inbox item is expected to carry
        // that form's folderPath.
        db.getI18nDao().insertAll(Collections.singletonList(form));
        PrefilledInboxItem item = new PrefilledInboxItem();
        item.itemId = "i1";
        item.userUpn = "ann@org";
        item.formId = "f1";
        item.itemData = "{\"Workflow\":{}}";
        db.getTodoListTaskEditedDataDao().insertAll(Collections.singletonList(item));
        // The user is passed as "Ann@Org" against a lower-case stored key.
        InboxItem listed = read(db.getTodoListTaskEditedDataDao().getByUser("Ann@Org")).get(0);
        assertEquals("A\\B", listed.folderPath);
        // The stored itemData has a top-level "Workflow" key, and the listed item is expected to
        // report isWorkflow as true.
        assertTrue(listed.isWorkflow);
        assertEquals(item.itemData, read(db.getTodoListTaskEditedDataDao().getItemData("i1")));
        db.getTodoListTaskEditedDataDao().deleteById("i1");
        assertNull(db.getTodoListTaskEditedDataDao().getById("i1"));
    }

    @Test
    public void consentsAreRecordedAndTheirUploadStateKept() {
        FormAcceptance consent = new FormAcceptance("f1", "Form", "field", true);
        consent.userUpn = "ann@org";
        consent.transferState = 1;
        db.getFieldCacheDao().insert(consent);
        // The lookup uses the user key in a different case from the stored one.
        FormAcceptance found = db.getFieldCacheDao().findByFormAndField("ANN@org", "f1", "field");
        assertTrue(found.accepted);
        assertEquals(1, db.getFieldCacheDao().getTransferPending().size());
        found.transferState = 0;
        // The upsert replaces the stored consent, so once transferState is 0 it no longer counts
        // as pending transfer.
        db.getFieldCacheDao().upsertAll(Collections.singletonList(found));
        assertEquals(0, db.getFieldCacheDao().getTransferPending().size());
        // The delete takes the user and a list of form ids, and it clears every consent of form
        // "f1" for that user.
        db.getFieldCacheDao().deleteByFormIds("ann@org", Collections.singletonList("f1"));
        assertEquals(0, db.getFieldCacheDao().findByFormAndUser("ann@org", "f1").size());
    }

    @Test
    public void cachedFieldValuesAreReadAndReplacedPerField() {
        FieldBinding value = new FieldBinding("f1", "name");
        value.userUpn = "ann@org";
        value.fieldValue = "Ann";
        db.getInboxItemDao().insertAll(Collections.singletonList(value));
        assertEquals("Ann", db.getInboxItemDao().findByFormIdAndUser("Ann@org", "f1").get(0).fieldValue);
        // The delete takes user, form and field name, and it removes the one cached value stored
        // for field "name".
        db.getInboxItemDao().deleteByFormBaseAndUser("ann@org", "f1", "name");
        assertEquals(0, db.getInboxItemDao().findByFormIdAndUser("ann@org", "f1").size());
    }

    @Test
    public void translationsAndFormCatalogueAreFilteredByLanguageAndType() {
        FormDefinition form = new FormDefinition();
        form.formDefinitionId = "f1";
        form.formName = "Visit";
        form.formType = 1;
        db.getI18nDao().insertAll(Collections.singletonList(form));
        TranslatedEntity fr = new TranslatedEntity();
        fr.translationId = "t1";
        fr.entityType = 4;
        fr.entityId = "f1";
        fr.languageCode = "fr";
        fr.entityName = "Visite";
        // The translation has entityType 4, and it points at form "f1" in language "fr".
        db.getTodoListTaskDao().insertAll(Collections.singletonList(fr));
        assertEquals("Visite", db.getTodoListTaskDao().getByFilters(4, "f1", "fr").get(0).entityName);
        // The same entity asked for in "de" finds nothing, so the language is part of the filter.
        assertEquals(0, db.getTodoListTaskDao().getByFilters(4, "f1", "de").size());
        // The summaries are filtered by form type passed as text ("1" matches formType 1) and by
        // language, and they carry the translated name.
        List<FormHistoryItem> names = read(db.getTodoListTaskDao().observeSummaries(Collections.singletonList("1"), "fr"));
        assertEquals("Visite", names.get(0).entityName);
        List<ChoiceItem> forms = read(db.getI18nDao().observeSummariesByIds(Arrays.asList("1", "3")));
        assertEquals("Visit", forms.get(0).formName);
        // No row matches schema "S", so an empty list is expected.
        assertEquals(0, db.getI18nDao().findSummaries(Collections.singletonList("S"), Collections.singletonList("1")).size());
        db.getTodoListTaskDao().saveAll(Collections.singletonList(fr));
        // Calling saveAll with the already stored translation is expected to leave no row matching
        // the same filters.
        assertEquals(0, db.getTodoListTaskDao().getByFilters(4, "f1", "fr").size());
    }

    @Test
    public void todoListTasksAreMarkedDoneAndUndoneAndAnswersKept() {
        TodoListPlan plan = new TodoListPlan();
        plan.id = "p1";
        plan.todoListId = "L1";
        db.getTodoListPlanDao().insert(plan);
        assertEquals("L1", db.getTodoListPlanDao().findById("p1").todoListId);
        TodoListTask task = new TodoListTask();
        task.id = "k1";
        task.taskId = "T1";
        task.todoListId = "L1";
        db.getSharedListDao().insertAll(Collections.singletonList(task));
        // Both the done and undone calls use the task's taskId "T1", not its row id "k1". Done
        // sets state to 1 and undone sets it back to 0.
        db.getSharedListDao().markTaskDone("T1");
        assertEquals(1, db.getSharedListDao().findByTodoListId("L1").get(0).state);
        db.getSharedListDao().markTaskUndone("T1");
        assertEquals(0, read(db.getSharedListDao().observeByTodoListId("L1")).get(0).state);
        TodoListTaskEdit answer = new TodoListTaskEdit();
        answer.taskId = "T1";
        answer.userUpn = "ann@org";
        answer.editedData = "{\"ok\":true}";
        db.getHistoricalFormEditedDataDao().save(answer);
        // answer.id is never assigned in this test, so the read relies on the id the entity holds
        // after save.
        TodoListTaskEdit stored = read(db.getHistoricalFormEditedDataDao().observeById(answer.id));
        assertEquals("ann@org", stored.userUpn);
        assertFalse(stored.editedData.isEmpty());
    }
}
