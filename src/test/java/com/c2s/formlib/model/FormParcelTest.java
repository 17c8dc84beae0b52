/*
 * Checks that a Form survives a round trip through an Android Parcel with each specialized
 * descriptor keeping its own fields. The form is built from a JSON item body, two descriptors get
 * extra data set on them directly, and the form is then written, rewound and read back through
 * Form.CREATOR. Each descriptor is then looked up by id on the copy and its type-specific values
 * are compared.
 */
package com.c2s.formlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.model.items.ActionFieldDesc;
import com.c2s.formlib.model.items.AlertFieldDesc;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.EditDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.HierarchicalListDesc;
import com.c2s.formlib.model.items.PluginDesc;
import com.c2s.formlib.model.items.TodoListDesc;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormParcelTest {

    @Test
    public void descriptorsComeBackWhole() throws Exception {
        Form form = new Form();
        form.setItemsFromSerializedBody("[{\"fieldType\":\"Combo\",\"id\":\"c\",\"listDef\":\"L1\",\"binding\":\"client\"},"
                + "{\"fieldType\":\"Alert\",\"id\":\"a\"},{\"fieldType\":\"Plugin\",\"id\":\"p\",\"pluginName\":\"meteo\"},"
                + "{\"fieldType\":\"HierarchicalList\",\"id\":\"h\",\"isPopup\":true},{\"fieldType\":\"TodoList\",\"id\":\"td\",\"todoListId\":\"T9\"},"
                + "{\"fieldType\":\"Action\",\"id\":\"ac\",\"actionName\":\"envoi\"},{\"fieldType\":\"Text\",\"id\":\"after\"}]", null);
        ((ComboDesc) form.getById("c")).listChoice = ChoiceList.parse("[{\"label\":\"Rouge\",\"value\":\"R\",\"data\":{\"Code\":\"X\"}}]");
        // The action data holds two parameters, the second a bare EditDesc with no id, so the copy
        // must restore a list whose entries are themselves descriptors.
        ActionData action = new ActionData();
        action.id = "A1";
        EditDesc param = new EditDesc();
        param.id = "param";
        action.params = new ArrayList<FieldDesc>(Arrays.asList(param, new EditDesc()));
        ((ActionFieldDesc) form.getById("ac")).actionData = action;

        Parcel parcel = Parcel.obtain();
        form.writeToParcel(parcel, 0);
        // Rewinds to the start, because writing leaves the position at the end, where
        // createFromParcel would find nothing to read.
        parcel.setDataPosition(0);
        Form back = Form.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy is built, since reading needs its data.
        parcel.recycle();

        ComboDesc combo = (ComboDesc) back.getById("c");
        assertEquals("Rouge", combo.listChoice.get(0).getLabel());
        // The data key was written as "Code" and is asked for as "code", so the test expects the
        // property lookup to ignore case.
        assertEquals("X", combo.listChoice.get(0).getPropertyValue("code"));
        assertEquals("client", combo.binding);
        assertTrue(back.getById("a") instanceof AlertFieldDesc);
        assertEquals("meteo", ((PluginDesc) back.getById("p")).pluginName);
        assertTrue(((HierarchicalListDesc) back.getById("h")).isPopup);
        assertEquals("T9", ((TodoListDesc) back.getById("td")).todoListId);
        ActionFieldDesc actionBack = (ActionFieldDesc) back.getById("ac");
        assertEquals("envoi", actionBack.actionName);
        assertEquals("param", actionBack.actionData.params.get(0).id);
        // The id-less parameter must still come back as an EditDesc rather than as another
        // descriptor type.
        assertTrue(actionBack.actionData.params.get(1) instanceof EditDesc);
        // Index 6 is the last of the seven items, and it only comes back with its id if every
        // descriptor before it read exactly what it wrote, so this checks that the parcel stays in
        // step.
        assertEquals("after", back.getItems().get(6).id);
    }
}
