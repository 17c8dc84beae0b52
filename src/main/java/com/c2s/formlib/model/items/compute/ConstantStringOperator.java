/*
 * Yields a fixed string as a result of type 7 on every evaluation, ignoring names and caller.
 */
package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("6")
public class ConstantStringOperator extends Operator {

    /**
     * Serialized as "value", the same key ConstantOperator uses for its number.
     */
    @JsonProperty("value")
    protected String constValue;

    public String getConstValue() {
        return constValue;
    }

    public void setConstValue(String constValue) {
        this.constValue = constValue;
    }

    public ConstantStringOperator() {
    }

    public ConstantStringOperator(ConstantStringOperator other) {
        super(other);
        constValue = other.constValue;
    }

    @Override
    public Operator cloneOperator() {
        return new ConstantStringOperator(this);
    }

    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {
        OperatorResult res = new OperatorResult();
        // A null constValue gives a result with a null value, which AddOperator treats as an empty
        // right operand and skips.
        res.EvalResult = constValue;
        res.EvalResultType = 7;
        return res;
    }

    @Override
    public String toString() {
        // For "abc" this gives " constString(abc)".
        return " constString(" + constValue + ")";
    }
}
