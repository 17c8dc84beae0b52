/*
 * Builds a form from a template body written in JSON with single quotes, loads it through a
 * template provider that serves one fixed choice list, and creates a FormManager on a Robolectric
 * activity. It then finishes loading and drives values through the form context. The tests cover
 * required fields, a computed field, a visibility rule and the saved result. They also cover a
 * script controller, repeatable group rows saved and restored, and a workflow step that advances
 * only once its transition rule holds.
 */
package com.c2s.formlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.TemplateProvider;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.TodoListDesc;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.view.CustomFormHeader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.form.field.BaseField;
import app.form.field.RepeatableGroupField;
import app.form.field.TextInputField;

/** A loaded template built by FormManager: values, computed fields, rules, scripts and rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormManagerTest {

    @Before
    public void setUp() {
        LoggerRegistry.setLogger(CrashLogger.getInstance());
    }

    private static FormManager build(String body, String script) throws IOException {
        return build(body, script, false);
    }

    private static FormManager build(String body, String script, boolean workflow) throws IOException {
        return build(body, script, workflow, null);
    }

    private static FormManager build(String body, String script, boolean workflow, String formValue) throws IOException {
        final Form template = new Form();
        template.id = "t";
        template.name = "t";
        template.formtype = workflow ? Form.FORMTYPE_WORKFLOW : 0;
        // Every single quote becomes a double quote; the nested rule in the first test is written
        // with \' so that it turns into \" inside its JSON string.
        template.setItemsFromSerializedBody(body.replace('\'', '"'), null);
        template.setScript(script, null);
        Form form = Form.loadForm("t", new TemplateProvider() {
            public Form getTemplateById(String id) { return template; }
            // Every list id resolves to the same two choices, and the first test reads the stored
            // value G back as the label Green.
            public ChoiceList getListById(String id) { return ChoiceList.parse("Red\u00a4R,Green\u00a4G"); }
            public TodoListData getTodoListById(TodoListDesc desc) { return null; }
            public ActionData getActionDataById(String id) { return null; }
            public ActionData getActionDataByName(String name) { return null; }
        }, null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only workflow forms get a header, which is added to the root before the manager is built
        // on it.
        CustomFormHeader header = workflow ? new CustomFormHeader(activity, null) : null;
        LinearLayout root = new LinearLayout(activity);
        if (header != null) root.addView(header);
        FormManager manager = new FormManager(activity, header, root, form, null, null, formValue, null,
                false, "a1", null, false, new HashMap<>(), null);
        // Both refresh and finishLoading run before any test touches the form.
        manager.refresh(true);
        manager.finishLoading(true);
        return manager;
    }

    @Test
    public void valuesFlowToComputeVisibilityValidationAndResult() throws IOException {
        // twice computes from qty and the constant 2, and note depends on a rule comparing qty
        // with 5 that is false while qty is empty and true at 7.
        FormManager manager = build("[{'fieldType':'Text','id':'name','mandatory':'Required'},"
                + "{'fieldType':'Numeric','id':'qty'},{'fieldType':'RadioList','id':'color','listDef':'colors'},"
                + "{'fieldType':'Compute','id':'twice','formula':{'type':'2','arg1':{'type':'5','controlId':'qty'},'arg2':{'type':'4','value':2}}},"
                + "{'fieldType':'Text','id':'note','visible':'{\\'type\\':\\'12\\',\\'arg1\\':{\\'type\\':\\'5\\',\\'controlId\\':\\'qty\\'},\\'arg2\\':{\\'type\\':\\'4\\',\\'value\\':5}}'}]", null);
        FormContext context = manager.getFormContext();

        assertFalse(manager.isValid());
        // The error message ends with the id of the required field that is still empty.
        assertTrue(manager.getInvalidErrorMessage().endsWith(": name"));
        assertFalse(manager.getManager("note").isEnabledInHierarchy());

        assertTrue(context.setValue("name", "Pump"));
        assertTrue(context.setValue("qty", 7.0));
        assertTrue(context.setValue("color", "G"));
        // The stored value G shows as the label Green from the provider's list.
        assertEquals("Green", context.getValAsChoice("color").getLabel());
        // qty 7 gives the computed value 14.
        assertEquals(14.0, ((Number) manager.getManager("twice").getOperatorResult2().EvalResult).doubleValue(), 0.001);
        assertTrue(manager.getManager("note").isEnabledInHierarchy());
        assertTrue(manager.isValid());

        manager.saveControlValues();
        // Index 2 of the result is the entry expected to carry the entered text.
        List<String> result = manager.getJsonResult(null, 1);
        assertTrue(result.get(2), result.get(2).contains("Pump"));
    }

    @Test
    public void plainTextScriptControllerChangesAnotherField() throws IOException {
        // The plain-text script defines copy, the controller of field a, which is called with the
        // form context and the changed field's id; it also defines an empty form-loaded handler.
        FormManager manager = build("[{'fieldType':'Text','id':'a','controller':'copy'},{'fieldType':'Text','id':'b'}]",
                "copy(fc, id) { fc.setValue(\"b\", fc.getValAsText(id) + \"!\"); } FormEvent_onFormLoaded(fc) { }");

        // Setting a runs copy, which writes a's text plus "!" into b.
        manager.getFormContext().setValue("a", "x");

        assertEquals("x!", manager.getFormContext().getValAsText("b"));
    }

    @Test
    public void repeatableGroupSavesOneEntryPerRowAndRestoresThem() throws IOException {
        String body = "[{'fieldType':'RepeatableGroup','id':'rows','maxRow':5,'items':[{'fieldType':'Text','id':'a'}]}]";
        FormManager manager = build(body, null);
        RepeatableGroupField group = (RepeatableGroupField) manager.getManager("rows");
        List<BaseField> rows = group.addNewRows(2, null, false);
        rows.get(0).getFormContext().setValue("a", "first");
        rows.get(1).getFormContext().setValue("a", "second");
        // Deleting the first row and then adding one leaves two rows, "second" followed by an
        // empty row, so the save must follow the current rows rather than every row ever created.
        group.deleteRow((TextInputField) rows.get(0));
        group.addNewRows(1, null, false);

        ContainerFieldData saved = (ContainerFieldData) group.getFieldData();
        // Each row is saved as its own container entry.
        assertEquals(2, saved.Value.size());
        assertTrue(saved.Value.get(0) instanceof ContainerFieldData);

        // A fresh form with the same body restores both rows in their saved order.
        RepeatableGroupField restored = (RepeatableGroupField) build(body, null).getManager("rows");
        restored.loadFieldData(saved);
        assertEquals(2, restored.getRowCount());
        assertEquals("second", ((BaseField) restored.getChildren().get(0)).getFormContext().getValAsText("a"));
    }

    @Test
    public void workflowStepRefusesToAdvanceUntilItsRuleHolds() throws IOException {
        FormManager manager = build("[{'fieldType':'Step','id':'s1','items':[{'fieldType':'Numeric','id':'qty'}],"
                + "'transition':{'type':'12','arg1':{'type':'5','controlId':'qty'},'arg2':{'type':'4','value':5}}},"
                + "{'fieldType':'Step','id':'s2','items':[{'fieldType':'Text','id':'b'}]}]", null, true);
        FormWorkflowManager workflow = manager.getWorkflowManager();
        assertEquals("s1", workflow.getWorkflowData().currentStepForMe);

        // With qty empty the transition rule fails, so computing the result leaves the workflow at
        // s1.
        manager.getJsonResult(null, 1);
        assertFalse(workflow.canContinue());
        assertEquals("s1", workflow.getWorkflowData().currentStepForMe);

        manager.getFormContext().setValue("qty", 7.0);
        // At 7 the rule holds: the workflow moves to s2 and marks s1 as done.
        manager.getJsonResult(null, 1);
        assertTrue(workflow.canContinue());
        assertEquals("s2", workflow.getWorkflowData().currentStepForMe);
        assertEquals(FormWorkflowManager.STATE_DONE, (int) workflow.getWorkflowData().stateByStep.get("s1"));
    }

    @Test
    public void workflowSavedWithoutItsDataStartsAtTheFirstStep() throws IOException {
        // A saved value whose Workflow member is null starts at the first step, the same as a new
        // form.
        FormManager manager = build("[{'fieldType':'Step','id':'s1','items':[{'fieldType':'Text','id':'a'}]},"
                + "{'fieldType':'Step','id':'s2','items':[{'fieldType':'Text','id':'b'}]}]", null, true, "{\"Workflow\":null}");
        assertEquals("s1", manager.getWorkflowManager().getWorkflowData().currentStepForMe);
    }
}
