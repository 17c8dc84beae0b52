/*
 * Checks the values that visibility rules evaluate to by parsing operator trees from JSON and
 * evaluating them with no form context. Operands are written with single quotes; the small helpers
 * build constant nodes, and rule wraps one or two of them under an operator type code, swaps the
 * quotes and returns the raw result.
 */
package com.c2s.formlib.model.items.Visibility;

import static org.junit.Assert.assertEquals;

import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;
import json.JsonMapperProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class VisibilityOperatorsTest {

    /**
     * A type '6' node with no value key, used as the empty operand; s("") instead gives a node
     * whose value is an empty string.
     */
    private static final String EMPTY = "{'type':'6'}";

    private static Object rule(String type, String arg1, String arg2) throws IOException {
        // arg2 is left out entirely when null, for rules that take a single operand.
        String json = "{'type':'" + type + "','arg1':" + arg1 + (arg2 == null ? "" : ",'arg2':" + arg2) + "}";
        // Quotes are swapped to double just before parsing, so the operand strings must not
        // contain a single quote of their own.
        OperatorResult r = JsonMapperProvider.getMapper().readValue(json.replace('\'', '"'), Operator.class).eval(null, null);
        // The raw result is returned so that tests can compare it directly with true or false.
        return r.EvalResult;
    }

    private static String n(double v) { return "{'type':'4','value':" + v + "}"; }

    private static String s(String v) { return "{'type':'6','value':'" + v + "'}"; }

    /**
     * Produces a true or false operand by nesting a type '10' node over the constants 1 and 1, or
     * 1 and 2, rather than a boolean literal.
     */
    private static String bool(boolean b) { return "{'type':'10','arg1':" + n(1) + ",'arg2':" + n(b ? 1 : 2) + "}"; }

    @Test
    public void aVisibilityRuleEvaluatesToABoolean() throws IOException {
        // The operands differ only by case, so the rule is expected to match ignoring case.
        assertEquals(true, rule("10", s("Oui"), s("oui")));
    }

    @Test
    public void comparisonOperators() throws IOException {
        assertEquals(true, rule("11", n(2), n(3)));
        assertEquals(false, rule("12", n(2), n(3)));
        assertEquals(true, rule("13", n(3), n(3)));
        assertEquals(true, rule("14", n(3), n(3)));
        assertEquals(true, rule("15", n(2), n(3)));
    }

    @Test
    public void textOperators() throws IOException {
        assertEquals(true, rule("24", s("Rapport annuel"), s("ANNUEL")));
        assertEquals(false, rule("25", s("Rapport annuel"), s("annuel")));
        assertEquals(true, rule("18", s("Rapport"), s("rap")));
        assertEquals(true, rule("19", s("Rapport"), s("port")));
        assertEquals(true, rule("20", EMPTY, null));
        assertEquals(false, rule("21", s(""), null));
    }

    @Test
    public void andOrTreatAnEmptyOperandAsFalse() throws IOException {
        // Per these expectations an empty operand never makes '41' true, while under '42' the
        // result then depends only on the other operand.
        assertEquals(true, rule("42", EMPTY, bool(true)));
        assertEquals(false, rule("42", bool(false), EMPTY));
        assertEquals(false, rule("42", EMPTY, EMPTY));
        assertEquals(true, rule("42", bool(false), bool(true)));
        assertEquals(false, rule("41", EMPTY, bool(true)));
        assertEquals(true, rule("41", bool(true), bool(true)));
    }

    @Test
    public void notContainsWithAnEmptyOperandIsTrue() throws IOException {
        // One empty operand makes '25' true and '24' false, but with both operands empty '25'
        // gives false.
        assertEquals(true, rule("25", s("abc"), EMPTY));
        assertEquals(true, rule("25", EMPTY, s("abc")));
        assertEquals(false, rule("24", s("abc"), EMPTY));
        assertEquals(false, rule("25", EMPTY, EMPTY));
    }
}
