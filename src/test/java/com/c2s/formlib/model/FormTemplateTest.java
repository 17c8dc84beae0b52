/*
 * Exercises the ways form templates are built. They come from a JSON item body with optional
 * translations, from a whole template document read by the shared JSON mapper, through
 * Form.loadForm with a TemplateProvider that resolves included models and choice lists, and
 * through the app's FormTemplateProvider for a record reopened from history. Each test inspects
 * the resulting Form by item index or by id through getById.
 */
package com.c2s.formlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.ComputeDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.IncludeDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.TodoListDesc;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.TestApplication;
import app.content.VelsaTroSession;
import app.form.FormTemplateProvider;
import app.formdata.FormEditRecord;
import app.formdata.TranslatedEntity;
import app.repository.TranslationRepository;
import json.JsonMapperProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormTemplateTest {

    /**
     * Thirty-seven type names, and each item built below takes its index in this array, so Group
     * sits at index 3 (id "f3") and Compute at index 17, which the assertions rely on.
     */
    private static final String[] TYPES = {"Text", "Separator", "Combo", "Group", "Attachment", "Draw", "Dialog",
            "Slider", "CheckBoxList", "Address", "CheckBox", "Photo", "Label", "DateTime", "Time", "Alert", "Formula",
            "Compute", "Geolocation", "CodeReader", "Numeric", "RadioList", "Counter", "Include", "Signature",
            "RepeatableGroup", "ReadOnlyValue", "HierarchicalList", "Digits", "Plugin", "Step", "RfidReader",
            "Notification", "TodoList", "FixedImage", "FixedAttachment", "Action"};

    @Test
    public void everyFieldTypeOfATemplateLoadsWithItsTranslation() throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < TYPES.length; i++) {
            // Each item gets the id "f" plus its index, so ids run from f0 to f36.
            json.append(i > 0 ? "," : "").append("{\"fieldType\":\"").append(TYPES[i]).append("\",\"id\":\"f").append(i).append('"');
            // Only Group gets a child, whose id is looked up below as "f3.child", the group's id
            // joined with the child's.
            if (TYPES[i].equals("Group")) json.append(",\"items\":[{\"fieldType\":\"Text\",\"id\":\"child\",\"label\":\"c\"}]");
            // The Compute item needs a formula; over the constants 1 and 2 it is expected to
            // evaluate to 3.0.
            if (TYPES[i].equals("Compute")) json.append(",\"formula\":{\"type\":\"0\",\"arg1\":{\"type\":\"4\",\"value\":1},\"arg2\":{\"type\":\"4\",\"value\":2}}");
            json.append('}');
        }
        // Audio is not in the list, so it is expected to load as ItemType.Unknown at the end,
        // keeping the count at 38 instead of being dropped or failing the parse.
        json.append(",{\"fieldType\":\"Audio\",\"id\":\"x\"}]");
        HashMap<String, String> i18n = new HashMap<>();
        // Translations are keyed by the full item id, so the nested child uses the joined id.
        i18n.put("f3.child", "Enfant");
        Form form = new Form();
        form.setItemsFromSerializedBody(json.toString(), i18n);

        List<FieldDesc> items = form.getItems();
        assertEquals(TYPES.length + 1, items.size());
        assertEquals(ItemType.Unknown, items.get(TYPES.length).getFieldType());
        for (int i = 0; i < TYPES.length; i++) {
            // The type name is passed as the failure message, so a mismatch says which type loaded
            // wrongly.
            assertEquals(TYPES[i], ItemType.valueOf(TYPES[i]), items.get(i).getFieldType());
        }
        assertEquals("Enfant", form.getById("f3.child").label);
        // Evaluated with no form context, which works here because both operands are constants.
        assertEquals(3.0, ((ComputeDesc) items.get(17)).getRoot().eval(null, null).EvalResult);
    }

    @Test
    public void wholeTemplateReadsControllerTableAndStyle() throws IOException {
        String json = "{\"id\":\"t\",\"controller\":[\"a = 1;\",\"b = 2;\"],\"style\":{\"form_background\":\"#FF0000\","
                + "\"classes\":[{\"id\":\"c1\",\"labelcolor\":{\"default\":\"#00FF00\",\"invalid\":\"#0000FF\"}}]},\"items\":[]}";
        // Reads a whole template object rather than only its items, which is where controller and
        // style come from.
        Form form = JsonMapperProvider.getMapper().readValue(json, Form.class);

        // The controller's lines are joined with a newline, with none after the last line.
        assertEquals("a = 1;\nb = 2;", form.getScript());
        // #FF0000 is the same colour as Color.RED, so the hex string is expected to be parsed into
        // an int colour.
        assertEquals(Color.RED, form.getStyle().getFormBackGround(RuntimeEnvironment.getApplication()));
        // In a class's labelcolor, "default" becomes the valid colour and "invalid" the invalid
        // one.
        assertEquals(Color.GREEN, form.getStyle().findById("c1").labelcolor.getValidColor());
        assertEquals(Color.BLUE, form.getStyle().findById("c1").labelcolor.getInvalidColor());
    }

    @Test
    public void loadFormResolvesIncludesListsAndScripts() throws IOException {
        final HashMap<String, Form> forms = new HashMap<>();
        // The main form includes the model "sub" by modelId and names the choice list L1.
        forms.put("main", form("main", Form.FORMTYPE_FORM, "a = 1;",
                "[{\"fieldType\":\"Include\",\"id\":\"inc\",\"modelId\":\"sub\"},{\"fieldType\":\"Combo\",\"id\":\"c\",\"listDef\":\"L1\"}]"));
        forms.put("sub", form("sub", Form.FORMTYPE_MODEL, "b = 2;", "[{\"fieldType\":\"Text\",\"id\":\"t\",\"mandatory\":\"Required\"}]"));
        TemplateProvider provider = new TemplateProvider() {
            public Form getTemplateById(String id) { return forms.get(id); }
            public ChoiceList getListById(String id) { return "L1".equals(id) ? ChoiceList.parse("A\u00a41,B\u00a42") : null; }
            public TodoListData getTodoListById(TodoListDesc desc) { return null; }
            public ActionData getActionDataById(String id) { return null; }
            public ActionData getActionDataByName(String name) { return null; }
        };

        Form form = Form.loadForm("main", provider, null);

        // The Include descriptor carries the model's items, and "mandatory":"Required" in the
        // model's body is expected to set isMandatory on the included copy.
        FieldDesc included = ((IncludeDesc) form.getById("inc")).items.get(0);
        assertEquals("t", included.id);
        assertTrue(included.isMandatory);
        assertEquals("B", ((ComboDesc) form.getById("c")).listChoice.get(1).getLabel());
        // The main form's script comes first, then the included model's, joined by a newline;
        // startsWith leaves room for anything appended after, and the script itself is the failure
        // message.
        assertTrue(form.getScript(), form.getScript().startsWith("a = 1;\nb = 2;"));
        assertNotNull(form.getTemplateBodies());
    }

    @Test
    public void aFormOpenedFromItsHistoryShowsTheFormsTranslation() throws Exception {
        Locale before = Locale.getDefault();
        // Switches the default locale to French so that the French translation is picked, and
        // restores it in finally so later tests keep the previous locale.
        Locale.setDefault(Locale.FRENCH);
        try {
            TranslatedEntity fr = new TranslatedEntity();
            fr.translationId = "t-h1";
            fr.entityType = 4;
            // The translation targets the form id f-visit, not the history record.
            fr.entityId = "f-visit";
            fr.languageCode = "fr";
            fr.translatedData = "{\"who\":\"Nom\"}";
            FormEditRecord record = new FormEditRecord();
            record.recordId = "h1";
            record.formId = "f-visit";
            record.stringExtract = "Visit";
            record.serializedBody = "[{\"fieldType\":\"Text\",\"id\":\"who\",\"label\":\"Name\"}]";
            // Storing the translation and loading the template run on a separate thread, and get()
            // waits for both and rethrows, as an ExecutionException, anything they threw.
            FutureTask<Form> task = new FutureTask<>(() -> {
                new TranslationRepository().updateAll(Collections.singletonList(fr));
                // The template is asked for by the record id h1, yet its label is expected to come
                // from the translation of the record's form id f-visit, so "Name" becomes "Nom".
                return new FormTemplateProvider(new VelsaTroSession(), null, record, null, null).getTemplateById("h1");
            });
            new Thread(task).start();
            assertEquals("Nom", task.get().getById("who").label);
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Builds a template whose id and name are the same, with the given form type, script and JSON
     * item body, all without translations.
     */
    private static Form form(String id, int type, String script, String body) throws IOException {
        Form f = new Form();
        f.id = id;
        f.name = id;
        f.formtype = type;
        f.setScript(script, null);
        f.setItemsFromSerializedBody(body, null);
        return f;
    }
}
