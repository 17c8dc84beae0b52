/*
 * Resolves action definitions for the action fields of a form. fillAction walks the form's item
 * tree recursively, descending into containers. It sets each ActionFieldDesc's actionData, looking
 * the action up by actionId, or by actionName when the id is empty. Lookups go to the
 * TemplateProvider once per key and are cached in one map shared by ids and names, so a loader
 * instance reuses results across the forms it fills. A provider failure or missing action aborts
 * the walk with a FormException.
 */
package com.c2s.formlib.model;

import android.text.TextUtils;

import app.form2.ErrorCode;
import app.form2.FormException;

import com.c2s.formlib.core.FormLoadListener;
import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.model.items.ActionFieldDesc;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.FieldDesc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionDataLoader {
    private final String mTag = getClass().getSimpleName();
    private TemplateProvider mTemplateProvider;
    /**
     * One cache for both lookup kinds, keyed by whichever id or name was used; a name equal to a
     * cached id returns that id's entry.
     */
    private Map<String, ActionData> mMapActionList;

    public ActionDataLoader(TemplateProvider templateProvider) {
        super();

        mTemplateProvider = templateProvider;
        mMapActionList = new HashMap<String, ActionData>();
    }

    /**
     * Recurses depth-first through container items; fields that are neither actions nor containers
     * are left untouched, and a null list ends that branch.
     */
    private void fill(List<FieldDesc> listFieldDesc, FormLoadListener formLoadListener) {
        if (listFieldDesc == null)
            return;

        for (FieldDesc fiedlDesc : listFieldDesc) {
            if (fiedlDesc instanceof ActionFieldDesc) {
                ActionFieldDesc actionFieldDesc = (ActionFieldDesc) fiedlDesc;

                String idAction = actionFieldDesc.actionId;
                String actionName = actionFieldDesc.actionName;
                // An empty or null actionId falls back to lookup by name, so the name is only
                // consulted when no id is given.
                if (TextUtils.isEmpty(idAction)) {
                    actionFieldDesc.actionData = loadActionByName(actionFieldDesc.actionName);
                } else {
                    actionFieldDesc.actionData = loadActionById(actionFieldDesc.actionId);
                }
            } else if (fiedlDesc instanceof BaseContainerDesc) {
                BaseContainerDesc containerDesc = (BaseContainerDesc) fiedlDesc;
                fill(containerDesc.items, formLoadListener);
            }
        }
    }

    /**
     * Cache hit returns at once; otherwise provider exceptions become ActionDataError and a null
     * result becomes ActionDataNotFound, both carrying the id, and only successful results are
     * cached.
     */
    private ActionData loadActionById(String id) {
        if (mMapActionList.containsKey(id)) {
            return mMapActionList.get(id);
        }

        ActionData actionData;
        try {
            actionData = mTemplateProvider.getActionDataById(id);
        } catch (Exception e) {
            throw new FormException(ErrorCode.ActionDataError, id, e);
        }
        if (actionData == null) {
            throw new FormException(ErrorCode.ActionDataNotFound, id);
        }
        mMapActionList.put(id, actionData);
        return actionData;
    }

    /**
     * Same flow as loadActionById, keyed and reported by name.
     */
    private ActionData loadActionByName(String name) {
        if (mMapActionList.containsKey(name)) {
            return mMapActionList.get(name);
        }

        ActionData actionData;
        try {
            actionData = mTemplateProvider.getActionDataByName(name);
        } catch (Exception e) {
            throw new FormException(ErrorCode.ActionDataError, name, e);
        }
        if (actionData == null) {
            throw new FormException(ErrorCode.ActionDataNotFound, name);
        }
        mMapActionList.put(name, actionData);
        return actionData;
    }

    /**
     * Entry point: fills every action field reachable from the form's top-level items.
     */
    public void fillAction(Form form, FormLoadListener formLoadListener) {
        fill(form.getItems(), formLoadListener);
    }
}
