/*
 * A container field whose children are repeated rows. Each row is a TextInputField built from an
 * IncludeDesc that reuses the group descriptor's items under the id "<groupId>.<n>". rowCounter
 * supplies n: it is advanced by nextRowId, saved in the parcel, and recomputed by loadFieldData
 * from the existing row ids. addNewRows and deleteRow also keep the form scope's dependency
 * bindings in step with the rows. Saved group data is a ContainerFieldData holding one
 * ContainerFieldData per row in row order, and loadFromState uses it to either re-attach existing
 * rows or create them.
 */
package app.form.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import app.crashlog.CrashLogger;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.RepeatableGroupView;
import com.c2s.formlib.data.DataInjecter;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.IncludeDesc;
import com.c2s.formlib.model.items.RepeatableGroupDesc;
import com.c2s.formlib.model.itemsdata.AttachmentItemListFieldData;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.services.FormManagerEventArgs;
import com.c2s.formlib.model.services.IHostEventsFormManager;
import melvonia.FieldScope;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class RepeatableGroupField extends ContainerField {
    /**
     * The suffix for the next row id. It only grows while rows are added, so ids of deleted rows
     * are not reused until loadFieldData recomputes it.
     */
    private int rowCounter;

    /**
     * @param fdesc               fielddescription
     * @param formManager         formManager
     * @param detachedView        true if the view will be attached later
     */
    public RepeatableGroupField(FieldDesc fdesc, FormManager formManager, ContainerField parent, boolean detachedView) {
        super(fdesc, formManager, parent, detachedView);
    }

    public RepeatableGroupField(Parcel in) {
        super(in);
        // Must be read after the superclass state, in the same order writeToParcel writes it.
        rowCounter = in.readInt();
    }

    public final static Parcelable.Creator<RepeatableGroupField> CREATOR = new Parcelable.Creator<RepeatableGroupField>() {
        @Override
        public RepeatableGroupField createFromParcel(Parcel in) {
            return new RepeatableGroupField(in);
        }

        @Override
        public RepeatableGroupField[] newArray(int size) {
            return new RepeatableGroupField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rowCounter);
    }

    private String nextRowId() {
        // For example, a group id "parts" with rowCounter 3 gives "parts.3" and leaves the counter
        // at 4.
        String id = String.format("%1$s.%2$d", getFieldDesc().id, rowCounter);
        rowCounter++;
        return id;
    }

    @Override
    public void attachView() {
        // The RepeatableGroupView must exist before the base attachView runs.
        view = new RepeatableGroupView(formManager.getActivity(), RepeatableGroupField.this);
        super.attachView();
    }

    /**
     * adds unfilled rows to the group view, to prepare filling form data, at state restore for example
     *
     * @param count number of rows to add
     * @param data values to inject into the new rows, may be null
     * @param detachedView true if the views will be attached later
     * @return the created rows, or null when there is no form manager
     */
    public List<BaseField> addNewRows(int count, ContainerFieldData data, boolean detachedView) {
        // Without a form manager, null is returned and no rows or ids are consumed.
        if (formManager == null) return null;
        List<BaseField> newRows = new ArrayList<>();
        List<FieldScope> scopes = new ArrayList<>();
        List<AbstractMap.SimpleImmutableEntry<String, String>> bindings = new ArrayList<>();

        // Bindings are collected only when the group's scope declares dependencies. Otherwise the
        // dependency lookup below is skipped.
        boolean declareDependencies = getFormContext().scope.hasDependencies();
        ArrayList<FieldData> childValues = data != null ? data.Value : null;
        CrashLogger.getInstance().logNotice(logTag, "addNewRow DEBUT");
        RepeatableGroupDesc gdesc = (RepeatableGroupDesc) getFieldDesc();
        Boolean propagateReadOnly = gdesc.fieldIsReadOnly;
        List<FieldDesc> fdl = gdesc.items;
        FormManager formManager = getFormManager();
        boolean resumeFormEvents = false;
        // Form events are suspended during row creation. Only the call that switched them off
        // switches them back on in the finally block, so a nested call leaves an outer suspension
        // intact.
        if (!FormManager.SuspendEvent) {
            FormManager.SuspendEvent = true;
            resumeFormEvents = true;
        }
        List<BaseField> dynamicBaseFields = null;
        try {

            for (int i = 0; i < count; i++) {
                IncludeDesc childDesc = new IncludeDesc();
                childDesc.id = nextRowId();
                // Every row is a dynamic include sharing the group's item descriptors and
                // read-only flag.
                childDesc.modelId = "@@dynamic_include@@";
                childDesc.items = fdl;
                childDesc.fieldIsReadOnly = propagateReadOnly;
                FieldData candidate = null;
                // Saved values are matched to new rows by index. Rows beyond the supplied list are
                // created empty.
                if (null != childValues && i < childValues.size()) {
                    candidate = childValues.get(i);
                    // When the form is being duplicated, attachments inside the injected data go
                    // through DataInjecter before the row uses it.
                    if (getFormManager().isDuplication()) {
                        if (candidate instanceof AttachmentItemListFieldData) {
                            DataInjecter.manageAttachments((AttachmentItemListFieldData) candidate);
                        } else if (candidate instanceof ContainerFieldData) {
                            DataInjecter.manageAttachmentsInContainer((ContainerFieldData) candidate);
                        }
                    }
                    childDesc.fieldDataInjected = candidate;
                }
                TextInputField child = new TextInputField(childDesc, formManager, RepeatableGroupField.this, detachedView);

                List<FormUnit> subChildren = new ArrayList<>();
                // Builds the row's sub-fields from the shared descriptors. It collects them in
                // subChildren and injects the candidate data.
                BaseField.createFields(fdl, formManager, child, detachedView, candidate, subChildren);

                if (!newRows.contains(child)) {
                    newRows.add(child);
                    child.refreshPending=true;
                }
                if (child.formContext != null) {
                    FieldScope scope = child.formContext.scope;
                    if (scope != null) scopes.add(scope);
                }


                // Each binding pairs a sub-field's descriptor id with its binding path, and these
                // are used to find fields that depend on the new rows.
                if (declareDependencies) {
                    for (FormUnit subChild : subChildren) { // dependency scopes
                        if (subChild instanceof BaseField) {
                            BaseField field = (BaseField) subChild;
                            String key = field.getBinding().path;
                            AbstractMap.SimpleImmutableEntry<String, String> bnd =
                                    new AbstractMap.SimpleImmutableEntry<>(field.getFieldDesc().id, key);
                            bindings.add(bnd);
                        }
                    }
                }
            }

            // Dependency rules are prepared only for scopes of rows actually created. A count of 0
            // skips this and returns an empty list.
            if (!newRows.isEmpty()) {
                     getFormManager().prepareDependencyRules(scopes);
                if (declareDependencies)
                    dynamicBaseFields = formContext.scope.getDynamicDependenciesFor(bindings);
            }

        } finally {
            if (resumeFormEvents) FormManager.SuspendEvent = false;
        }

        // Event handlers of this group and of any dependent fields found are reset once events can
        // fire again.
        this.setEventHandler(null);
        if (declareDependencies && dynamicBaseFields != null) {
            for (BaseField bf : dynamicBaseFields) {
                if(bf != null) {
                    bf.setEventHandler(null);
                }
            }
        }
        CrashLogger.getInstance().logNotice(logTag, "addNewRow FIN");
        return newRows;
    }

    /**
     * Removes the row's view first. It then detaches the row's scope and removes its id from the
     * group scope, and uses the detached bindings to find dependent fields.
     */
    public void deleteRow(TextInputField row) {
        CrashLogger.getInstance().logNotice(logTag, "deleteRow DEBUT");
        RepeatableGroupView gview = (RepeatableGroupView)view;
        gview.getGroupView().removeView((View) row.view);
        List<AbstractMap.SimpleImmutableEntry<String, String>> bindings = row.formContext.scope.detachScope();
        List<BaseField> dynamicBaseFields = null;
        String id = row.fieldDesc.id;
        formContext.scope.removeId(id);
        dynamicBaseFields = formContext.scope.getDynamicDependenciesFor(bindings);
        // After the row leaves children, the group and the remaining rows are refreshed so the
        // view matches the new row list.
        children.remove(row);
        gview.refreshRows();
        for (FormUnit formUnit : children) {
            if (formUnit instanceof TextInputField) {
                TextInputField textInputField = (TextInputField) formUnit;
                textInputField.view.refresh();
            }
        }
        view.refresh();
        // Dependent fields get their event handlers reset before the delete event fires.
        if (dynamicBaseFields != null && dynamicBaseFields.size() > 0) {
            for (BaseField bf : dynamicBaseFields) {
                if (bf != null) {
                    bf.setEventHandler(null);
                }
            }
        }
        // FORM_DEL_RECORD is raised through the group's binding path after all bookkeeping is
        // done.
        fireEvent(IHostEventsFormManager.FORM_DEL_RECORD);
        CrashLogger.getInstance().logNotice(logTag, "deleteRow FIND");
    }

    @Override
    public void loadData() {
        // An editable form whose group has no rows and no stored value gets initial rows from the
        // view.
        super.loadData();
        if (view != null && !formManager.isReadOnly() && children.isEmpty() && valueHolder.isEmpty()) {
            ((RepeatableGroupView) view).initRows();
        }
    }

    public void fireEvent(int eventType) {
        // The event is sent with mFirstTime set and scoped to this group's binding path.
        FormManagerEventArgs fea = new FormManagerEventArgs();
        fea.mFormManager = formManager;
        fea.mFirstTime = true;
        getFormContext().onEvent(eventType, fea, true, binding.path);
    }

    public int getRowCount() {
        return children.size();
    }

    @Override
    public FieldData getFieldData() {
        FieldData data = null;
        FieldDesc fdesc = getFieldDesc();
        if (fdesc != null) {
            FieldDataList value = new FieldDataList();
            for (FormUnit child : children) {
                if (child instanceof TextInputField) {
                    FieldData fd = child.getFieldData();
                    // Each row's data must be a ContainerFieldData. One entry per row, in row
                    // order, as loadFromState and addNewRows read them back.
                    ContainerFieldData cfd = (ContainerFieldData) fd;
                    value.add(cfd);
                }
            }

            // The row list is wrapped with the group's own id, label and type.
            data = new ContainerFieldData(fdesc.id, fdesc.label, fdesc.getFieldType(), value);
        }
        return data;
    }

    public void loadFieldData(FieldData fieldData, boolean detachedView) {
        if (fieldData instanceof ContainerFieldData) {
            ContainerFieldData containerFData = (ContainerFieldData) fieldData;
            loadFromState(containerFData, detachedView);
        }

        // Recomputes rowCounter as one more than the largest numeric suffix found. For example,
        // rows "parts.0" and "parts.4" give 5, and no rows give 0. Ids without a dot are ignored,
        // and only the segment after the first dot is parsed.
        int rowId = -1;
        for (FormUnit fc : children) {
            String id = fc.fieldDesc.id;
            if (id.contains(".")) {
                String[] ress = id.split("\\.");
                final String rid = ress[1];
                if (!TextUtils.isEmpty(rid)) {
                    int cnt = Integer.parseInt(rid);
                    rowId = rowId < cnt ? cnt : rowId;
                }
            }
        }
        rowCounter = rowId + 1;
    }

    @Override
    public void loadFieldData(FieldData fieldData) {
        this.loadFieldData(fieldData, false);
    }

    @Override
    public void onAttach(Context ctx) {
        attachView();
    }

    private void loadFromState(ContainerFieldData states, boolean detachedView) {

        ArrayList<FieldData> repeatableGroupStates = states != null ? states.Value : null;
        // A null or empty state leaves the rows untouched, apart from a log notice.
        if (repeatableGroupStates == null || repeatableGroupStates.size() == 0) {
            CrashLogger.getInstance().logNotice(logTag, "loadFieldDataAccordingToState value empty");
            return;
        }
        // When the row counts match, existing rows only re-attach their views. Their data is not
        // reloaded from the state.
        if (children.size() == repeatableGroupStates.size()) {
            for (int i = 0, n = children.size(); i < n; i++) {
                FormUnit rowField = children.get(i);
                if (rowField instanceof TextInputField) {
                    TextInputField liveField = (TextInputField) rowField;
                    liveField.onAttach(formManager.getActivity());
                }
            }
        } else if (children.size() == 0) {
            // With no rows yet, one row is created per saved entry, and each is filled from the
            // entry at the same index.
            addNewRows(repeatableGroupStates.size(), states, detachedView);
        } else {
            // When the counts differ and rows already exist, only the two counts are logged and
            // the rows are left as they are.
            CrashLogger.getInstance().logEvent(logTag, "loadFieldDataAccordingToState mChildren=%1$d fdl=%2$d", children.size(), repeatableGroupStates.size());
        }
    }
}
