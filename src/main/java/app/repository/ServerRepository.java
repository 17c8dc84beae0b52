/*
 * Stores ActionDescriptor rows through the ActionDao, guarding two entry points against empty
 * input and preparing each descriptor before it is written.
 */
package app.repository;

import android.text.TextUtils;

import app.core.BaseApplication;
import app.database.dao.ActionDao;
import app.formdata.ActionDescriptor;
import com.c2s.quickconnectapp.database.QuickConnectDatabase;

import java.util.List;

public class ServerRepository {

    private final ActionDao serverDao;

    public ServerRepository() {
        QuickConnectDatabase formDB = QuickConnectDatabase.getInstance(BaseApplication.getInstance());
        serverDao = formDB.getActionDao();
    }

    public void clearAll() {
        serverDao.deleteAll();
    }

    public void deleteByNames(List<String> names) {
        serverDao.deleteByIds(names);
    }

    public ActionDescriptor getServer(String name) {
        return serverDao.findById(name);
    }

    /**
     * A null or empty name returns null without querying, since TextUtils.isEmpty treats both the
     * same.
     */
    public ActionDescriptor findServerByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            return serverDao.findByName(name);
        }
        return null;
    }

    public void updateAll(List<ActionDescriptor> servers) {
        // A null or empty list does nothing. Otherwise readFlagsFromParam runs on every descriptor
        // first, so whatever it sets is part of the stored rows.
        if ((servers != null) && (!servers.isEmpty())) {
            for (ActionDescriptor server : servers) {
                server.readFlagsFromParam();
            }
            serverDao.insertAll(servers);
        }
    }
}
