/*
 * Combines a list of boolean operands into one boolean result, with the combination chosen by the
 * inherited conditionalOpeType. eval checks each operand's result type and folds the values in
 * list order. getAllCellReferences, getAllControlReferences and updateWithFullId walk the same
 * args list.
 */
package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

@JsonTypeName("44")
public class MultiOperator extends ConditionalTypeOperator {

    /**
     * Null and empty lists are both accepted, but each entry must be a non-null operator.
     */
    @JsonProperty("args")
    public List<Operator> args;

    public MultiOperator() {

    }

    public MultiOperator(MultiOperator other) {
        super(other);
        args = cloneListOperator(other.args);
    }

    @Override
    public Operator cloneOperator() {
        return new MultiOperator(this);
    }

    /**
     * Main method to retrieve the Operator result.
     * 
     * @param names String array containing all parameters
     * @param caller calling unit
     * @return a boolean result, or an operation-not-allowed result
     */
    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {
        Boolean result = false;
        // An empty or null list yields true before conditionalOpeType is checked, so even an
        // unsupported type succeeds here.
        if (args == null || args.size() == 0) {
            result = true;
            return OperatorResult.createAsBooleanResult(result);
        }
        // 42: true when any operand is true, 41: true when all operands are true
        if (conditionalOpeType != 42
                && conditionalOpeType != 41) {
            return OperatorResult.createAsOperationNotAllowed();
        }

        int nbOperands = args.size();
        for (int i = 0; i < nbOperands; i++) {
            Operator currentOp = args.get(i);
            // Operands are evaluated with a null names array, not the names passed in.
            OperatorResult evalArg = currentOp.eval(null, caller);
            // Any operand whose result type is not 8 aborts the whole evaluation as
            // operation-not-allowed.
            if (evalArg.EvalResultType != 8) {
                return OperatorResult.createAsOperationNotAllowed();
            }
            if (conditionalOpeType == 42) {
                // every operand is still evaluated
                if (!(Boolean) evalArg.EvalResult) {
                    continue;
                }
            } else if ((Boolean) evalArg.EvalResult == false) {
                result = false;
                break;
            }
            
            // Reached for every true operand under either type. Example for 42: [false, true,
            // false] skips, sets true, then skips, giving true; for 41: [true, false] sets true,
            // then breaks with false.
            result = true;
        }

        return OperatorResult.createAsBooleanResult(result);
    }

    @Override
    public List<Integer> getAllCellReferences() {
        // Like eval, this accepts null args. References are merged in operand order
        // without duplicates.
        List<Integer> allRefs = new ArrayList<Integer>();
        for (int i = 0; args != null && i < args.size(); i++) {
            Operator operandToAdd = args.get(i);
            List<Integer> allRefsForCurrentOperand = operandToAdd.getAllCellReferences();
            for (Integer currentRef : allRefsForCurrentOperand) {
                if (!allRefs.contains(currentRef)) {
                    allRefs.add(currentRef);
                }
            }
        }
        return allRefs;
    }

    @Override
    public List<String> getAllControlReferences() {
        List<String> allRefs = new ArrayList<String>();
        for (int i = 0; args != null && i < args.size(); i++) {
            Operator operandToAdd = args.get(i);
            List<String> allRefsForCurrentOperand = operandToAdd.getAllControlReferences();
            for (String currentRef : allRefsForCurrentOperand) {
                if (!allRefs.contains(currentRef)) {
                    allRefs.add(currentRef);
                }
            }
        }
        return allRefs;
    }

    @Override
    public void updateWithFullId(String oldFullId, String newFullId) {
        // Renaming reaches every operand, so references nested inside composite args are updated
        // too.
        if (args != null) {
            for (Operator operator : args) {
                operator.updateWithFullId(oldFullId, newFullId);
            }
        }
    }
}
