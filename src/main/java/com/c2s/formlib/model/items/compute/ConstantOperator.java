/*
 * Yields a fixed number, stored as constValue, as a result of type 2 whenever it is evaluated,
 * ignoring names and caller.
 */
package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("4")
public class ConstantOperator extends Operator {

    /**
     * Serialized as "value"; with NON_DEFAULT inclusion a value of 0.0 is left out of the JSON.
     */
    @JsonProperty("value")
    protected double constValue;

    /**
     * @return the constValue
     */
    public double getConstValue() {
        return constValue;
    }

    /**
     * @param constValue the constValue to set
     */
    public void setConstValue(double constValue) {
        this.constValue = constValue;
    }

    public ConstantOperator() {

    }

    public ConstantOperator(ConstantOperator other) {
        super(other);
        constValue = other.constValue;
    }

    @Override
    public Operator cloneOperator() {
        return new ConstantOperator(this);
    }

    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {
        // A new result is built on every call, so a caller that changes it does not alter the
        // constant.
        OperatorResult result = new OperatorResult();
        result.EvalResult = constValue;
        result.EvalResultType = 2;
        return result;
    }

    /**
     * @return String value
     */
    @Override
    public String toString() {
        // For 3.5 this gives " const(3.5)", leading space included.
        return " const(" + constValue + ")";
    }

}
