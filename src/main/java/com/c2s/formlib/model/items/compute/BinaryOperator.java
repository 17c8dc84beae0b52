/*
 * Holds the two operands shared by binary operators such as AddOperator, MultiplyOperator and
 * DivideOperator. The serialized fields arg1 and arg2 are copied into the operands list on the
 * first getArg1 or getArg2 call, and the getters read only that list afterwards, so reassigning
 * arg1 or arg2 later is not seen by eval. Reference collection goes through the getters, while
 * renaming goes to the fields.
 */
package com.c2s.formlib.model.items.compute;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public abstract class BinaryOperator extends Operator {

    ///< left operand index
    public static final int OPERAND_LEFT = 0;
    ///< right operand index
    public static final int OPERAND_RIGHT = 1;
    ///< total number of operands
    public static final int OPERAND_NUMBER = 2;

    
    /**
     * Filled lazily by getOperandN; once present it must hold exactly two entries, null entries
     * included.
     */
    protected List<Operator> operands;
    
    @JsonProperty("arg1")
    public Operator arg1;
    @JsonProperty("arg2")
    public Operator arg2;

    @Override
    public List<Integer> getAllCellReferences() {
        // Merges in operand order without duplicates: arg1 giving [3, 5] and arg2 giving [5, 7]
        // yields [3, 5, 7].
        List<Integer> allRefs = getArg1().getAllCellReferences();
        for (Integer currentRef : getArg2().getAllCellReferences()) {
            if (!allRefs.contains(currentRef)) {
                allRefs.add(currentRef);
            }
        }
        return allRefs;
    }

    @Override
    public List<String> getAllControlReferences() {
        List<String> allRefs = getArg1().getAllControlReferences();
        // Only arg2 is null-checked here, so getArg1 must return an operator.
        Operator arg2 = getArg2();
        if (arg2 != null) {
            for (String currentRef : arg2.getAllControlReferences()) {
                if (!allRefs.contains(currentRef)) {
                    allRefs.add(currentRef);
                }
            }
        }

        return allRefs;
    }

    public BinaryOperator() {

    }

    public BinaryOperator(BinaryOperator other) {
        super(other);
        // Operands are cloned with cloneOperator; operands is left null so the copy rebuilds its
        // list from the clones on first access.
        arg1 = (other.arg1 == null) ? null : other.arg1.cloneOperator();
        arg2 = (other.arg2 == null) ? null : other.arg2.cloneOperator();
    }

    public Operator getArg1() {
        return getOperandN(OPERAND_LEFT);
    }

    public Operator getArg2() {
        return getOperandN(OPERAND_RIGHT);
    }

    private Operator getOperandN(int index) {
        if (operands != null) {
            if (operands.size() != OPERAND_NUMBER) {
                throw new IllegalStateException("BinaryOperator must have strictly " + OPERAND_NUMBER
                        + " operands");
            }
        } else {
            // build the operand list from arg1 and arg2
            putOperand(arg1);
            putOperand(arg2);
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
        // Adds are refused only once the list holds more than two entries, and a list of any size
        // other than two makes getOperandN throw.
        if (operands.size() > OPERAND_NUMBER) {
            return;
        }
        operands.add(operand);
    }

    @Override
    public void updateWithFullId(String oldFullId, String newFullId) {
        if (arg1 != null) {
            arg1.updateWithFullId(oldFullId, newFullId);
        }
        if (arg2 != null) {
            arg2.updateWithFullId(oldFullId, newFullId);
        }
    }

}
