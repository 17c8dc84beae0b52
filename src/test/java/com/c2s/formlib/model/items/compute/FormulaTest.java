/*
 * Tests the compute engine in two ways. Operator trees are parsed from JSON and evaluated without
 * form context, and OperatorResult values built from field data are combined directly through
 * AddOperator.baseEval with a named operator constant. The cases cover how field text is typed,
 * time subtraction, integer overflow, comparisons across types, and the error results and messages
 * produced when operands cannot be combined.
 */
package com.c2s.formlib.model.items.compute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

import java.io.IOException;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;
import json.JsonMapperProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormulaTest {

    /**
     * Accepts JSON written with single quotes and swaps them for double quotes before the shared
     * mapper reads it as an Operator.
     */
    static Operator op(String json) throws IOException {
        return JsonMapperProvider.getMapper().readValue(json.replace('\'', '"'), Operator.class);
    }

    /**
     * The argument is a double, so constants appear in the JSON as 2.0, 3.0 and so on.
     */
    static String c(double v) { return "{'type':'4','value':" + v + "}"; }

    static String s(String v) { return "{'type':'6','value':'" + v + "'}"; }

    /**
     * Wraps text as StringFieldData with id and name "f" and the given item type; with Compute,
     * the text "10:30" is read as a Date.
     */
    static OperatorResult data(ItemType type, String text) {
        return OperatorResult.fromFieldData(new StringFieldData("f", "f", type, text));
    }

    @Test
    public void arithmeticFormulaEvaluatesToADouble() throws IOException {
        OperatorResult r = op("{'type':'3','arg1':{'type':'2','arg1':{'type':'0','arg1':" + c(2) + ",'arg2':" + c(3)
                + "},'arg2':{'type':'1','arg1':" + c(10) + ",'arg2':" + c(6) + "}},'arg2':" + c(8) + "}").eval(null, null);
        assertEquals(OperatorResult.ERT_DOUBLE, r.EvalResultType);
        assertEquals(2.5, (Double) r.EvalResult, 1e-9);
    }

    @Test
    public void stringConstantsConcatenateAndIifPicksItsBranch() throws IOException {
        OperatorResult r = op("{'type':'0','arg1':" + s("ab") + ",'arg2':" + s("cd") + "}").eval(null, null);
        assertEquals("abcd", r.toString());
        String iif = "{'type':'23','condition':{'type':'12','arg1':" + c(4) + ",'arg2':" + c(3) + "},'argIfTrue':" + s("yes")
                + ",'argIfFalse':" + s("no") + "}";
        assertEquals("yes", op(iif).eval(null, null).EvalResult);
        // Replacing the condition's type '12' with '11' flips its outcome, so the same iif yields
        // "no".
        assertEquals("no", op(iif.replace("'12'", "'11'")).eval(null, null).EvalResult);
    }

    @Test
    public void conditionalTypeCombinesAllOrAnyOperand() throws IOException {
        // t compares 1 with 1 and f compares 1 with 2, giving one true and one false operand.
        String t = "{'type':'10','arg1':" + c(1) + ",'arg2':" + c(1) + "}";
        String f = "{'type':'10','arg1':" + c(1) + ",'arg2':" + c(2) + "}";
        // conditionalOpeType chooses how the args are combined; with one true and one false
        // argument, 41 gives false and 42 gives true.
        assertEquals(Boolean.FALSE, op("{'type':'44','conditionalOpeType':41,'args':[" + t + "," + f + "]}").eval(null, null).EvalResult);
        assertEquals(Boolean.TRUE, op("{'type':'44','conditionalOpeType':42,'args':[" + f + "," + t + "]}").eval(null, null).EvalResult);
        // Any other conditionalOpeType, here 7, yields an error result instead of a boolean.
        assertEquals(OperatorResult.ERT_ERROR, op("{'type':'44','conditionalOpeType':7,'args':[" + t + "]}").eval(null, null).EvalResultType);
    }

    @Test
    public void fieldTextIsTypedAndAReloadedTimeSubtracts() {
        assertEquals(OperatorResult.ERT_INT, data(ItemType.Text, "12").EvalResultType);
        // Even 2147483647, equal to Integer.MAX_VALUE, is expected to be typed as a long, not an
        // int.
        assertEquals(OperatorResult.ERT_LONG, data(ItemType.Text, "2147483647").EvalResultType);
        assertEquals(OperatorResult.ERT_DOUBLE, data(ItemType.Text, "3.5").EvalResultType);
        assertEquals(OperatorResult.ERT_BOOLEAN, data(ItemType.Text, "true").EvalResultType);
        OperatorResult late = data(ItemType.Compute, "10:30");
        assertTrue(late.EvalResult instanceof Date);
        // 10:30 minus 08:45 is 1 h 45 min, that is 105 minutes or 6,300,000 ms, returned as a
        // duration.
        OperatorResult d = new AddOperator().baseEval(late, data(ItemType.Compute, "08:45"), Operator.OP_SUB);
        assertEquals(OperatorResult.ERT_DURATION, d.EvalResultType);
        assertEquals(105 * 60000L, d.EvalResult);
    }

    @Test
    public void integerSumsPastTheIntRangeAreErrorsWithTheirMessage() {
        OperatorResult big = data(ItemType.Text, "2147483600");
        // 2,147,483,600 + 40 = 2,147,483,640 still fits in an int, whose maximum is 2,147,483,647.
        OperatorResult ok = new AddOperator().baseEval(big, data(ItemType.Text, "40"), Operator.OP_ADD);
        assertEquals(2147483640, ok.EvalResult);
        // Adding 100 would give 2,147,483,700, past the int range, so an error result is expected
        // instead of a wrapped or widened sum.
        OperatorResult over = new AddOperator().baseEval(big, data(ItemType.Text, "100"), Operator.OP_ADD);
        assertEquals(OperatorResult.ERT_ERROR, over.EvalResultType);
        assertEquals("Evaluation error", over.toString());
        // An error result and an invalid-type result print different messages through toString.
        assertEquals("Type non reconnu", OperatorResult.createAsInvalidType().toString());
    }

    @Test
    public void aChoiceComparedWithATextGivesABooleanResult() {
        // A Combo field holding the choice labelled Rouge with value R yields an operator result
        // that can be compared with text.
        OperatorResult choice = new ChoiceFieldData("c", "c", ItemType.Combo, new Choice("Rouge", "R", null)).getOperatorResult();
        OperatorResult text = data(ItemType.Text, "G");
        OperatorResult r = new AddOperator().baseEval(choice, text, Operator.OP_NOT_CONTAINS);
        assertEquals(OperatorResult.ERT_BOOLEAN, r.EvalResultType);
        assertEquals(Boolean.TRUE, r.toBoolean());
    }

    @Test
    public void aDateComparedWithATextThatIsNoDateIsNotAllowed() {
        // Both results are built by hand so that one side is certainly a date and the other a
        // plain string.
        OperatorResult date = new OperatorResult();
        date.EvalResultType = OperatorResult.ERT_DATE;
        date.EvalResult = new Date();
        OperatorResult text = new OperatorResult();
        text.EvalResultType = OperatorResult.ERT_STRING;
        text.EvalResult = "soon";
        // A comparison and a subtraction against text that is no date are both expected to give an
        // error result.
        assertEquals(OperatorResult.ERT_ERROR, new AddOperator().baseEval(date, text, Operator.OP_LESS).EvalResultType);
        assertEquals(OperatorResult.ERT_ERROR, new AddOperator().baseEval(date, text, Operator.OP_SUB).EvalResultType);
    }
}
