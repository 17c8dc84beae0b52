/*
 * Abstract base for fields that own child form units and show them in a ContainerView. Most
 * operations fan out to the children and then combine their answers. Attaching, detaching,
 * releasing and read-only changes recurse; fill state, validation, change detection and depth are
 * aggregated; field data is gathered into a ContainerFieldData. Children are parcelled after the
 * base state and read back in that same order. refreshPending and the static
 * FormManager.FirstRefresh decide whether children re-resolve their reference bindings on the next
 * setEventHandler.
 */
package app.form.field;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.ContainerView;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.UseType;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import melvonia.Dependency;
import app.core.BaseApplication;
import app.resources3.StringRes;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerField extends BaseField {
    protected List<FormUnit> children;
    protected BaseContainerDesc containerDesc;

    /**
     * When true, the next setEventHandler re-links children to the fields they reference; that
     * call then clears it.
     */
    protected boolean refreshPending = false;


    /**
     * Reads the base state first, then the children list, matching the order in writeToParcel;
     * containerDesc is taken from the restored fieldDesc.
     */
    public ContainerField(Parcel in) {
        super(in);
        containerDesc = (BaseContainerDesc) fieldDesc;
        children = new ArrayList<>();
        in.readList(children, FormUnit.class.getClassLoader());
    }

    public ContainerField(FieldDesc constructor, FormManager formManager, ContainerField parent, boolean deserialized) {
        super(constructor, formManager, parent);
        children = new ArrayList<>();
        containerDesc = (BaseContainerDesc) constructor;

        if (!deserialized)
            attachView();
    }

    public ViewGroup getGroupView2() {
        return ((ContainerView) view).getGroupView();
    }

    public BaseContainerDesc getContainerDesc() {
        return containerDesc;
    }

    /**
     * Refreshes this container's view, then gives each BaseField child a dependency. A child gets
     * the binding of the field named by its reference id only during the first refresh or a
     * pending one, and only when the form scope finds that field; otherwise it gets null. Both
     * flags are cleared afterwards, so a pending re-link happens once.
     */
    @Override
    public void setEventHandler(Dependency dependency) {
        refreshView(dependency, true);
        if (children != null) {
            for (FormUnit fu : children) {
                if (fu instanceof BaseField) {
                    Dependency fieldDependency = null;
                    BaseField field = (BaseField) fu;
                    if ((FormManager.FirstRefresh || refreshPending) && field.getReferenceData() != null) {
                        String fid = field.getReferenceData().getReferenceId();
                        BaseField bf = field.getFormContext().scope.getBaseField(fid);
                        if (bf != null) {
                            fieldDependency = bf.getBinding();
                        }
                    }
                    field.setEventHandler(fieldDependency);
                }
            }
        }
        refreshPending = false;
        refreshing = false;
    }

    /**
     * The container's own view is created before any child's onAttach runs.
     */
    @Override
    public void onAttach(Context context) {
        attachView();
        if (children != null) {
            for (FormUnit fu : children) {
                fu.onAttach(context);
            }
        }
    }

    public boolean isScrollable() {
        return false;
    }

    public List<FormUnit> getChildren() {
        return children;
    }


    /**
     * NA when detached, disabled or childless. Empty as soon as one child reports Empty; otherwise
     * Filled, so NA children do not block it. For example, [Filled, NA] gives Filled and [Filled,
     * Empty] gives Empty.
     */
    @Override
    public FillState getFillState() {
        if (!attached || !isEnabledInHierarchy()) {
            return FillState.NA;
        }

        if (children.size() > 0) {
            FillState result = FillState.Filled;
            for (FormUnit child : children) {
                if (child.getFillState() == FillState.Empty)
                    return FillState.Empty;
            }
            return result;
        } else
            return FillState.NA;
    }

    /**
     * Same aggregation over the children's mandatory states, but without the attached check, so a
     * detached container still answers.
     */
    @Override
    protected FillState getMandatoryState() {
        if (!isEnabledInHierarchy()) {
            return FillState.NA;
        }

        if (children.size() > 0) {
            FillState result = FillState.Filled;
            for (FormUnit child : children) {
                if (child.getMandatoryState() == FillState.Empty)
                    return FillState.Empty;
            }
            return result;
        } else
            return FillState.NA;
    }

    @Override
    public String[] getDisplayValues() {
        return EMPTY_VALUES;
    }

    /**
     * Only BaseField children count. The first Invalid child stops the scan and puts the required
     * message on this container, pointing at that child's full id. Otherwise the status is
     * cleared: all NA gives NA; no Valid child gives Empty, with the message if the container is
     * mandatory. With a Valid child, a Filled mandatory state or ChildsValue mode gives Valid, a
     * mandatory container gives Invalid, and otherwise Valid. Example: children Valid and Empty,
     * the Empty one mandatory-empty, in a mandatory container, gives Invalid.
     */
    @Override
    public ValidationState validate() {
        if (!isEnabledInHierarchy()) {
            return ValidationState.NA;
        }
        boolean allNA = true;
        boolean allEmpty = true;
        FillState fillState = getMandatoryState();
        for (FormUnit child : children) {
            if (child instanceof BaseField) {
                BaseField field = (BaseField) child;
                ValidationState vs = field.validate();
                if (vs == ValidationState.Invalid) {
                    setStatusText(BaseApplication.getInstance().getString(StringRes.REQUIRED), field.getFullId());
                    return ValidationState.Invalid;
                } else if (vs == ValidationState.Valid) {
                    allEmpty = false;
                }
                if (vs != ValidationState.NA) {
                    allNA = false;
                }
            }
        }

        setStatusText(null, null);
        if (allNA) {
            return ValidationState.NA;
        }

        if (allEmpty) {
            if (fieldDesc.isMandatory) {
                setStatusText(BaseApplication.getInstance().getString(StringRes.REQUIRED), getFullId());
                return ValidationState.Empty;
            } else {
                return ValidationState.Empty;
            }
        } else {
            if (fillState == FillState.Filled) {
                return ValidationState.Valid;
            } else if (fieldDesc.mandatory == UseType.ChildsValue) {
                return ValidationState.Valid;
            } else if (children.size() == 0) {
                return ValidationState.Empty;
            } else if (fieldDesc.isMandatory) {
                setStatusText(BaseApplication.getInstance().getString(StringRes.REQUIRED), getFullId());
                return ValidationState.Invalid;
            } else {
                return ValidationState.Valid;
            }
        }
    }

    /**
     * Children first, then the container's own view if present.
     */
    @Override
    public void setReadOnly(boolean isReadOnly) {
        for (FormUnit child : children) {
            if (child instanceof BaseField) {
                ((BaseField) child).setReadOnly(isReadOnly);
            }
        }

        if (view != null) {
            view.setReadOnly(isReadOnly);
        }
    }

    /**
     * Children recompute their own read-only state, while the container's view is always made
     * editable.
     */
    @Override
    public void updateReadOnly() {
        for (FormUnit child : children) {
            if (child instanceof BaseField) {
                ((BaseField) child).updateReadOnly();
            }

        }
        if (view != null) {
            view.setReadOnly(false);
        }
    }

    /**
     * After scrolling to itself, an attached container finishes binding its view and scrolls to
     * the first BaseField child carrying a status text; later children with a status are not
     * scrolled to.
     */
    @Override
    public void scrollIntoView() {
        super.scrollIntoView();
        if (!attached)
            return;
        ((ContainerView) view).onBindComplete();
        for (FormUnit child : children) {
            if (!(child instanceof BaseField)) {
                continue;
            }
            BaseField field = (BaseField) child;
            if (!TextUtils.isEmpty(field.getStatusText())) {
                field.scrollIntoView();
                break;
            }
        }
    }


    /**
     * Builds the stored value only from children that are visible or hidden; other children are
     * skipped entirely. Each child first applies its own data with the same recursively flag, then
     * its readValue2 result is collected. Only children yielding data register as a data source.
     * The resulting ContainerFieldData replaces valueHolder.
     */
    @Override
    public void applyFieldData(boolean recursively) {
        FieldDataList fieldDataList = new FieldDataList();

        for (FormUnit child : getChildren()) {
            if (child instanceof BaseField) {
                BaseField field = (BaseField) child;
                if (!field.isVisibleOrHidden()) {
                    continue;
                }

                field.applyFieldData(recursively);

                FieldData fd = field.readValue2();
                if (fd != null) {
                    fieldDataList.add(fd);
                    field.registerDataSource();
                }
            }
        }

        FieldDesc fd = getFieldDesc();
        ContainerFieldData containerFieldData = new ContainerFieldData(fd.id, fd.label, fd.getFieldType(), fieldDataList);
        valueHolder.set(containerFieldData);
    }

    @Override
    public void setValueFromReference(Object value) {

    }

    /**
     * Sums the children's depth only when enabled in the hierarchy; the container adds nothing
     * itself, so a disabled or empty container reports 0.
     */
    @Override
    public int getDepth() {
        int result = 0;
        if (isEnabledInHierarchy()) {
            for (FormUnit fu : children) {
                if (fu instanceof ContainerField) {
                    result += ((ContainerField) fu).getDepth();
                } else if (fu instanceof BaseField) {
                    result += ((BaseField) fu).getDepth();
                }
            }
        }

        return result;
    }

    /**
     * Unlike applyFieldData, reads every child's current data without a visibility filter and
     * skips children returning null; returns null only when there is no descriptor.
     */
    @Override
    public FieldData getFieldData() {
        FieldDesc fieldDesc = getFieldDesc();
        if (fieldDesc != null) {
            FieldDataList fieldDataList = new FieldDataList();

            for (FormUnit fu : children) {
                FieldData fd = fu.getFieldData();
                if (fd != null)
                    fieldDataList.add(fd);
            }
            return new ContainerFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), fieldDataList);
        }
        return null;
    }

    @Override
    public void loadFieldData(FieldData fd) {

    }

    /**
     * True as soon as any BaseField child reports a change; the container's own value is not
     * compared.
     */
    @Override
    public boolean hasChanged() {
        for (FormUnit child : children) {
            if (child instanceof BaseField) {
                if ((((BaseField) child).hasChanged()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Children's views are detached before the container's own.
     */
    @Override
    public void detachView() {
        if (children != null) {
            for (FormUnit child : children) {
                if (child instanceof BaseField) {
                    BaseField bf = (BaseField) child;
                    bf.detachView();
                }
            }
        }
        super.detachView();
    }

    /**
     * Children are written after the base state, the order in which the Parcel constructor reads
     * them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(children);
    }

    /**
     * Children are released before the container itself.
     */
    @Override
    public void release() {
        if (children != null) {
            for (FormUnit fu : children) {
                fu.release();
            }
        }
        super.release();
    }
}
