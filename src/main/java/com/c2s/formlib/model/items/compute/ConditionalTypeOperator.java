package com.c2s.formlib.model.items.compute;

import app.form.field.FormUnit;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base for operators whose rule is chosen by conditionalOpeType. Subclasses such as MultiOperator
 * read it, and the copy constructor carries it over.
 */
public class ConditionalTypeOperator extends Operator {

    @JsonProperty("conditionalOpeType")
    public int conditionalOpeType;

    public ConditionalTypeOperator() {

    }

    public ConditionalTypeOperator(ConditionalTypeOperator other) {
        super(other);
        conditionalOpeType = other.conditionalOpeType;
    }

    @Override
    public Operator cloneOperator() {
        return new ConditionalTypeOperator(this);
    }

    /**
     * Main method to retrieve the Operator result.
     * 
     * @param names String array containing all parameters
     * @param caller calling unit
     * @return always null for this base type
     */
    @Override
    public OperatorResult eval(String[] names, FormUnit caller) {
        return null;
    }

}
