/*
 * Chooses between two expressions by a condition: the condition is evaluated, its value is read as
 * a Boolean, and only the chosen branch is evaluated and returned. The three serialized fields are
 * copied into an operands list on first access through the getters, as in BinaryOperator.
 * Reference collection merges all three sides without duplicates, and renaming is passed down to
 * each non-null field.
 */
package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("23")
public class IIfOperator extends Operator {

    // position of operand in the array member
    public static final int OPERAND_CONDITIONS = 0; ///< index for if condition
    public static final int OPERAND_IF_TRUE = 1;    ///< index for if true result
    public static final int OPERAND_IF_FALSE = 2;   ///< index for if false result
    public static final int OPERAND_NUMBER = 3;     ///< total number of operands

    /**
     * Built lazily by getOperandN from condition, argIfTrue and argIfFalse in that order; when
     * present it must hold exactly three entries.
     */
    protected List<Operator> operands;

    /**
     * These fields are what JSON fills; eval and getAllControlReferences read the operands list,
     * while getAllCellReferences and updateWithFullId read the fields directly.
     */
    @JsonProperty("condition")
    public Operator condition;
    @JsonProperty("argIfTrue")
    public Operator argIfTrue;
    @JsonProperty("argIfFalse")
    public Operator argIfFalse;

    public IIfOperator() {

    }

    public IIfOperator(IIfOperator other) {
        super(other);
        // Each non-null part is cloned with cloneOperator; operands stays null so the copy builds
        // its own list from the clones.
        condition = (other.condition == null) ? null : other.condition.cloneOperator();
        argIfTrue = (other.argIfTrue == null) ? null : other.argIfTrue.cloneOperator();
        argIfFalse = (other.argIfFalse == null) ? null : other.argIfFalse.cloneOperator();
    }

    /**
     * Requires a non-null operator, unlike addControlReferencesInList; getAllCellReferences
     * null-checks the branches before calling.
     */
    public void addCellReferencesInList(Operator toAddOperator, List<Integer> list) {
        List<Integer> allRefs = toAddOperator.getAllCellReferences();
        for (Integer currentRef : allRefs) {
            if (!list.contains(currentRef)) {
                list.add(currentRef);
            }
        }
    }

    public void addControlReferencesInList(Operator toAddOperator, List<String> list) {
        if (toAddOperator != null) {
            List<String> allRefs = toAddOperator.getAllControlReferences();
            for (String currentRef : allRefs) {
                if (!list.contains(currentRef)) {
                    list.add(currentRef);
                }
            }
        }
    }

    @Override
    public Operator cloneOperator() {
        return new IIfOperator(this);
    }

    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {
        Operator operandToEvaluate;
        OperatorResult conditions = getCondition().eval(names, caller);
        if (conditions != null && conditions.EvalResult != null) {
            // The value must be a Boolean; any other type makes this cast throw
            // ClassCastException.
            if (((Boolean) conditions.EvalResult).booleanValue()) {
                operandToEvaluate = getArgIfTrue();
                if (operandToEvaluate == null) {
                    return OperatorResult.createAsEvalException();
                }
            } else {
                operandToEvaluate = getArgIfFalse();
                if (operandToEvaluate == null) {
                    return OperatorResult.createAsEvalException();
                }
            }
            // The branch not taken is never evaluated, so errors or lookups inside it have no
            // effect.
            return operandToEvaluate.eval(names, caller);
        } else {
            // A null condition result or a null condition value yields an eval exception, not
            // either branch.
            return OperatorResult.createAsEvalException();
        }
    }

    @Override
    public List<Integer> getAllCellReferences() {
        // The condition must be non-null here, while either branch may be absent.
        List<Integer> allRefs = getCondition().getAllCellReferences();
        if (argIfTrue != null) {
            addCellReferencesInList(argIfTrue, allRefs);
        }
        if (argIfFalse != null) {
            addCellReferencesInList(argIfFalse, allRefs);
        }
        return allRefs;
    }

    @Override
    public List<String> getAllControlReferences() {
        // Merges condition, then true branch, then false branch, keeping first occurrences: [a]
        // with [a, b] and [c] gives [a, b, c].
        List<String> allRefs = getCondition().getAllControlReferences();
        addControlReferencesInList(getArgIfTrue(), allRefs);
        addControlReferencesInList(getArgIfFalse(), allRefs);
        return allRefs;
    }

    public Operator getArgIfFalse() {
        return getOperandN(OPERAND_IF_FALSE);
    }

    public Operator getArgIfTrue() {
        return getOperandN(OPERAND_IF_TRUE);
    }

    public Operator getCondition() {
        return getOperandN(OPERAND_CONDITIONS);
    }

    /**
     * Missing branches enter the list as null entries, which eval turns into eval exceptions.
     */
    private Operator getOperandN(int index) {
        if (operands != null) {
            if (operands.size() != OPERAND_NUMBER) {
                throw new IllegalStateException("IIfOperator must have strictly " + OPERAND_NUMBER
                        + " operands");
            }
        } else {
            // build the operand list from the condition and both branches
            putOperand(condition);
            putOperand(argIfTrue);
            putOperand(argIfFalse);
        }
        return operands.get(index);
    }

    /**
     * Add operand in the operand list
     * 
     * @param operand Operator to add to the list of operands
     */
    public void putOperand(Operator operand) {
        if (operands == null) {
            operands = new ArrayList<Operator>();
        }
        // Adds are refused only once the list holds more than three entries.
        if (operands.size() > OPERAND_NUMBER) {
            return;
        }
        operands.add(operand);
    }

    @Override
    public void updateWithFullId(String oldFullId, String newFullId) {
        if (condition != null) {
            condition.updateWithFullId(oldFullId, newFullId);    
        }
        if (argIfFalse != null) {
            argIfFalse.updateWithFullId(oldFullId, newFullId);
        }
        if (argIfTrue != null) {
            argIfTrue.updateWithFullId(oldFullId, newFullId);
        }
    }

}
