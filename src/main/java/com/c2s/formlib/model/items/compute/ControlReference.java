/*
 * Reads the current result of one other control, named by controlId, so a formula can depend on
 * another field. eval finds the control either in the caller's parent form context or through the
 * form manager, and returns that control's getOperatorResult2. The id is reported as the sole
 * control reference and can be renamed by updateWithFullId.
 */
package com.c2s.formlib.model.items.compute;

import app.crashlog.LoggerRegistry;
import app.form.field.BaseField;
import app.form.field.FormUnit;
import com.c2s.formlib.core.FormContext;
import com.c2s.formlib.core.FormManager;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("5")
public class ControlReference extends Operator {

    @JsonProperty("controlId")
    public String controlId;

    public ControlReference() {

    }

    public ControlReference(ControlReference other) {
        super(other);
        controlId = other.controlId;
    }

    @Override
    public Operator cloneOperator() {
        return new ControlReference(this);
    }

    /**
     * Main method to retrieve the Operator result.
     * 
     * @param names String array containing all parameters
     * @param caller calling unit
     * @return the referenced control's result, or null when it cannot be found
     */
    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {

        if (!(caller instanceof BaseField)) {
            return null;
        }

        BaseField currentControl = (BaseField) caller;
        BaseField controlById = null;
        // Unlike AvgOperator, a leading "/" in the id does not matter here; only whether the
        // caller has a parent chooses the lookup.
        BaseField parent = currentControl.getParent();
        if (parent != null) {
            FormContext formContext = parent.getFormContext();
            controlById = formContext.scope.getBaseField(controlId);
            // A miss in the parent scope returns null silently, while a miss through the form
            // manager is logged first.
            if (controlById == null) {
                return null;
            }
        } else {
        	FormManager formManager = caller.getFormManager();
            if (formManager != null) {
                controlById = formManager.getManager(controlId);
                if (controlById == null) {
                    LoggerRegistry.getInstance().error("ControlReference", "Control not found " + controlId);
                    return null;
                }
            } else {
                return null;
            }
        }
        return controlById.getOperatorResult2();
    }

    @Override
    public List<String> getAllControlReferences() {
        List<String> allRefs = new ArrayList<String>();
        allRefs.add(controlId);
        return allRefs;
    }

    @Override
    public void updateWithFullId(String oldFullId, String newFullId) {
        // The match ignores case, so an old id "Total" renames a stored "total".
        if (controlId != null && controlId.equalsIgnoreCase(oldFullId)) {
            controlId = newFullId;
        }
    }
}
