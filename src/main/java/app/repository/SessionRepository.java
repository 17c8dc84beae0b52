/*
 * Wraps the CategoryDao from getConsentFormDao for DocumentTransfer rows. Most calls go straight
 * to the DAO on the caller's thread; removeSession runs on a one-thread executor, deleting the row
 * and then the picked file's Uri in that order. rankSessions gathers the transferIds of the given
 * sessions and passes them with state 2 to the DAO's countByIds.
 */
package app.repository;

import android.net.Uri;

import app.core.BaseApplication;
import app.database.dao.CategoryDao;
import app.filepicker.FilePickUtils;
import app.formdata.DocumentTransfer;
import app.summary.TransferStateCount;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SessionRepository {
    private final CategoryDao sessionDao;
    final Executor executor = Executors.newSingleThreadExecutor();

    public SessionRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        sessionDao = formDB.getConsentFormDao();
    }

    /**
     * Copies each session's transferId into an array in list order and returns the DAO's
     * countByIds result for that array and state; an empty list returns 0 without querying.
     * Example: three sessions give a three-element id array.
     */
    private int reorderSessions(List<DocumentTransfer> sessions, int state) {
        int nbSaved = 0;
        int size = sessions.size();
        if (size > 0) {
            String[] ids = new String[size];
            for (int i = 0; i < size; i++) {
                ids[i] = sessions.get(i).transferId;
            }
            nbSaved = sessionDao.countByIds(ids, state);
        }
        return nbSaved;
    }

    public List<TransferStateCount> getAllSummaries() {
        return sessionDao.getSummaries();
    }

    public void clearAll() {
        sessionDao.deleteAll();
    }

    /**
     * Returns at once; on the executor the row delete runs before FilePickUtils.deleteUri, so the
     * file is removed only after the row delete returns without throwing.
     */
    public void removeSession(String sessionId, Uri fileUri) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sessionDao.deleteById(sessionId);
                FilePickUtils.deleteUri(fileUri);
            }
        });
    }

    public void updateSession(DocumentTransfer session) {
        sessionDao.update(session);
    }

    public DocumentTransfer findById(String id) {
        return sessionDao.findById(id);
    }

    public DocumentTransfer findByName(String name) {
        return sessionDao.findByName(name);
    }

    public List<DocumentTransfer> loadAll() {
        return sessionDao.getAll();
    }

    public List<DocumentTransfer> getActiveSessions() {
        // The current time is taken when the method is called and used as the date filter for
        // findByDate.
        Date last = Calendar.getInstance().getTime();
        return sessionDao.findByDate(last);
    }

    public List<DocumentTransfer> loadRecent() {
        sessionDao.countBetween(1,3);
        return sessionDao.findRecent();
    }

    /**
     * Writes the given session through the DAO's insert.
     */
    public void deleteSession(DocumentTransfer session) {
        sessionDao.insert(session);
    }

    public void insertAll(List<DocumentTransfer> sessions) {
        sessionDao.insertAll(sessions);
    }

    /**
     * Uses the fixed state 2 and returns nothing to the caller.
     */
    public void rankSessions(List<DocumentTransfer> sessions) {
        int state = 2;
        reorderSessions(sessions, state);
    }
}
