/*
 * Container field shown as a dialog view over its children. Refreshing, clearing or setting a
 * value detaches the view of every BaseField child. Setting a value on an editable group also
 * marks it validated, applies the field data and refreshes the dialog. addTo feeds any stored
 * value into the descriptor through DataInjecter before handing the target container to the dialog
 * view.
 */
package app.form.field;

import android.os.Parcel;
import android.view.ViewGroup;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.DialogFieldView;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.FormFieldItem;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.data.Data;
import com.c2s.formlib.data.DataInjecter;
import com.c2s.formlib.model.items.FieldDesc;

public class GroupItem extends ContainerField implements FieldContainer {

    public static final Creator<GroupItem> CREATOR = new Creator<GroupItem>() {
        @Override
        public GroupItem createFromParcel(Parcel in) {
            return new GroupItem(in);
        }

        @Override
        public GroupItem[] newArray(int size) {
            return new GroupItem[size];
        }
    };

    public GroupItem(Parcel parcel) {
        super(parcel);
    }

    public GroupItem(FieldDesc fieldDesc, FormManager formManager, ContainerField parent, boolean inflateNow) {
        super(fieldDesc, formManager, parent, inflateNow);
    }

    /**
     * Detaches the view of each child that is a BaseField; other FormUnit children and a null list
     * are skipped.
     */
    private void notifyChildren(){
        FormUnit subitem;
        if (children != null) {
            int l = children.size();
            for (int i = 0; i < l; ++i) {
                subitem = children.get(i);
                if (subitem instanceof BaseField) {
                    ((BaseField) subitem).detachView();
                }
            }
        }
    }

    @Override
    public void attachView() {
        this.view = new DialogFieldView(formManager.getActivity(), this);
        super.attachView();
    }

    /**
     * Only validates the dialog view, and does nothing when detached.
     */
    @Override
    public void scrollIntoView(){
        if(!attached)
            return;
        view.validate();
    }

    /**
     * References are ignored by this container.
     */
    @Override
    public void setValueFromReference(Object selection) {
    }

    @Override
    public void refresh() {
        notifyChildren();
    }

    @Override
    public void addTo(ViewGroup viewGroup) {

        // The stored value is injected into the descriptor before the view gets the container,
        // with the form's duplication flag; nothing is injected when valueHolder is empty.
        if (valueHolder.getValue() != null) {
            Data.InjectedFieldData injectedFieldData = new Data.InjectedFieldData();
            injectedFieldData.value = valueHolder.getValue();
            DataInjecter.inject(fieldDesc, injectedFieldData, getFormManager().isDuplication());
        }

        ((DialogFieldView) view).setGroupView(viewGroup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean accept(ValueListener listener) {
        return false;
    }

    @Override
    public boolean isScrollable() {
        return true;
    }

    /**
     * The argument is not used. Read-only groups skip validation and field data, but their
     * children are still detached.
     */
    @Override
    public void setValue(Object value) {
        if (!isReadOnly()) {
            markValidated();
            applyFieldData(true);
            FormFieldItem dialogFieldView = this.view;
            if (dialogFieldView != null)
                dialogFieldView.refresh();
        }
        notifyChildren();
    }

    /**
     * Exposes the inherited validate result.
     */
    public ValidationState getBaseValidationState() {
        return super.validate();
    }

    @Override
    public void clear() {
        refresh();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

    }
}
