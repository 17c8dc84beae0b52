/*
 * Averages the results of every control matched by controlId. It resolves the matching fields from
 * a form context and folds their results together with baseEval code 0, the code AddOperator uses.
 * It then combines the total with the count under code 3, the code DivideOperator uses. The id is
 * also reported as the only control reference and is renamed by updateWithFullId.
 */
package com.c2s.formlib.model.items.compute;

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
@JsonTypeName("8")
public class AvgOperator extends Operator {
    
    /**
     * Looked up with getBaseFieldsFromId, so one id can match several fields at once.
     */
    @JsonProperty("controlId")
    public String controlId;

    public AvgOperator() {

    }

    public AvgOperator(AvgOperator other) {
        super(other);
        controlId = other.controlId;
    }

    @Override
    public Operator cloneOperator() {
        return new AvgOperator(this);
    }

    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {
        if (!(caller instanceof BaseField)) {
            return null;
        }

        BaseField currentControl = (BaseField) caller;
        List<BaseField> controlsForVar = null;
        // an id starting with "/" is resolved through the form manager
        BaseField parent = controlId.startsWith("/") ? null : currentControl.getParent();
        // A field without a parent also falls back to the form manager; when there is no form
        // manager either, the list stays null and eval returns null.
        if (parent != null) {
            FormContext formContext = parent.getFormContext();
            controlsForVar = formContext.scope.getBaseFieldsFromId(controlId);
        } else {
            FormManager formManager = caller.getFormManager();
            if (formManager != null) {
                FormContext formContext = formManager.getFormContext();
                controlsForVar = formContext.scope.getBaseFieldsFromId(controlId);
            }
        }

        OperatorResult result = null;
        if (controlsForVar != null) {
            double nbControls = 0;
            // Results that are null or of type -1 are skipped and not counted. Example: controls
            // holding 2, nothing and 4 give a running result built from 2 and 4 under code 0, and
            // a count of 2.
            for (BaseField currentControlForVar : controlsForVar) {
                OperatorResult currentResult = currentControlForVar.getOperatorResult2();
                if (currentResult == null
                        || currentResult.EvalResultType == -1) {
                    continue;
                }
                if (result != null) {
                    currentResult = baseEval(result, currentResult, 0);
                }
                result = currentResult;
                nbControls++;
            }
            // When nothing was counted the result stays null, so baseEval is never given a count
            // of 0 and an empty match yields null.
            if (nbControls != 0) {
                OperatorResult resultForNb = new OperatorResult();
                resultForNb.EvalResultType = 2;
                resultForNb.EvalResult = nbControls;
                result = baseEval(result, resultForNb, 3);
            }
        }

        return result;
    }

    @Override
    public List<String> getAllControlReferences() {
        List<String> allRefs = new ArrayList<String>();
        allRefs.add(controlId);
        return allRefs;
    }

    @Override
    public void updateWithFullId(String oldFullId, String newFullId) {
        if (controlId != null && controlId.equalsIgnoreCase(oldFullId)) {
            controlId = newFullId;
        }
    }
}
