/*
 * Container field acting as one step of a form workflow. attachView registers the step with the
 * form's workflow manager and starts its view disabled. isScopeReady and validate then consult the
 * manager, so only the current, uncompleted step is validated and steps that are not current count
 * as ready. bindTextView and setWorkflowState cast the view, so they need an attached view.
 */
package app.form.field;

import android.os.Parcel;
import android.text.TextUtils;
import android.widget.TextView;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.FormWorkflowManager;
import com.c2s.formlib.core.view.WorkflowFieldView;
import com.c2s.formlib.model.items.FieldDesc;

public class WorkflowItem extends ContainerField {

    public static final Creator<WorkflowItem> CREATOR = new Creator<WorkflowItem>() {
        @Override
        public WorkflowItem createFromParcel(Parcel in) {
            return new WorkflowItem(in);
        }

        @Override
        public WorkflowItem[] newArray(int size) {
            return new WorkflowItem[size];
        }
    };

    public WorkflowItem(Parcel parcel) {
        super(parcel);
    }

    public WorkflowItem(FieldDesc fieldDesc, FormManager formManager, ContainerField parent, boolean inflateNow) {
        super(fieldDesc, formManager, parent, inflateNow);
    }

    /**
     * The view is created before the base attach, and the step stays disabled until
     * setWorkflowState(true).
     */
    @Override
    public void attachView() {
        this.view = new WorkflowFieldView(formManager.getActivity(), this);
        super.attachView();
        FormWorkflowManager workflowManager = getFormManager().getWorkflowManager();
        if (workflowManager != null) {
            workflowManager.addStep(this);
        }
        setWorkflowState(false);
    }

    /**
     * When the base check fails, the manager can still report the scope ready. With no current
     * step, every step except the first counts as ready, and while another step is current this
     * one does. The base false stands only when this step is current or there is no manager. The
     * step id is compared ignoring case.
     */
    @Override
    public boolean isScopeReady() {
        boolean parentScopeReady = super.isScopeReady();
        if (!parentScopeReady) {
            FormWorkflowManager workflowManager = formManager.getWorkflowManager();
            if (workflowManager != null) {
                String currentStep = workflowManager.getCurrentStep();

                if (TextUtils.isEmpty(currentStep)) {
                    return !workflowManager.isFirstStepId(fieldDesc.id);
                } else if (!fieldDesc.id.equalsIgnoreCase(currentStep)) {
                    return true;
                }
            }
        }
        return parentScopeReady;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void bindTextView(TextView textView) {
        ((WorkflowFieldView) view).bind(textView);
    }

    public void setWorkflowState(boolean filled) {
        ((WorkflowFieldView) view).setEnabled(filled);
    }

    /**
     * Steps already completed, or not current, return NA instead of being validated.
     */
    @Override
    public ValidationState validate() {
        FormWorkflowManager workflowManager = getFormManager().getWorkflowManager();
        if(workflowManager != null && (workflowManager.isStepCompleted(this) || !workflowManager.isCurrentStepForMe(this))){
            return ValidationState.NA;
        }else{
            return super.validate();
        }
    }

    @Override
    public boolean isVisibleOrHidden() {
        // always visible
        return true;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }
}
