package com.c2s.formlib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.MetadataDesc;
import com.c2s.formlib.model.itemsdata.AddressFieldData;
import com.c2s.formlib.model.itemsdata.AttachmentItemListFieldData;
import com.c2s.formlib.model.itemsdata.BoolFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.CoordinatesFieldData;
import com.c2s.formlib.model.itemsdata.DoubleFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.itemsdata.FloatFieldData;
import com.c2s.formlib.model.itemsdata.IntFieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.TestApplication;
import json.JsonMapperProvider;

/**
 * Runs under Robolectric with the test application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormDataTest {

    @Test
    public void formDataWrittenAsJsonReadsBackWithItsTypes() throws Exception {
        AddressData address = AddressData.parse("12\u00a4rue Haute\u00a4\u00a475000\u00a4Paris\u00a4");
        AttachmentItemData photo = new AttachmentItemData();
        photo.Id = "p1";
        // A fixed date, so it can be compared for equality after the round trip.
        photo.CreationDate = new Date(1700000000000L);
        photo.Metas = Collections.singletonList(new MetadataDesc("DocTitle", "Facade"));
        AttachmentItemDataList photos = new AttachmentItemDataList();
        photos.add(photo);
        FieldDataList children = new FieldDataList();
        children.add(new StringFieldData("g.t", "t", ItemType.Text, "dedans"));
        FieldDataList list = new FieldDataList();
        // One entry for each kind of field data, eleven in all, including a nested container and
        // an attachment list.
        list.addAll(Arrays.asList(new StringFieldData("t", "T", ItemType.Text, "abc"),
                new BoolFieldData("b", "B", ItemType.CheckBox, true),
                new IntFieldData("n", "N", ItemType.Counter, 3),
                new DoubleFieldData("d", "D", ItemType.Numeric, 2.5),
                new FloatFieldData("s", "S", ItemType.Slider, 1.5f),
                new ChoiceFieldData("c", "C", ItemType.Combo, new Choice("Rouge", "R", null)),
                new ChoiceListFieldData("l", "L", ItemType.CheckBoxList, ChoiceList.parse("A\u00a41,B\u00a42")),
                new AddressFieldData("a", "A", ItemType.Address, address),
                new CoordinatesFieldData("g", "G", ItemType.Geolocation, new Coordinates(45.5, 4.25)),
                new ContainerFieldData("grp", "Grp", ItemType.Group, children),
                new AttachmentItemListFieldData("p", "P", ItemType.Photo, photos)));

        // The list is written with the writer mapper and rebuilt by DataBuilder from that JSON
        // text.
        List<FieldData> back = DataBuilder.toFieldDataList(JsonMapperProvider.getWriterMapper().writeValueAsString(list));

        assertEquals(list.size(), back.size());
        // Each entry must come back as the same subclass, not just as FieldData.
        for (int i = 0; i < list.size(); i++) assertEquals(list.get(i).getClass(), back.get(i).getClass());
        assertEquals("abc", ((StringFieldData) back.get(0)).Value);
        assertEquals(Boolean.TRUE, ((BoolFieldData) back.get(1)).Value);
        assertEquals(Integer.valueOf(3), ((IntFieldData) back.get(2)).Value);
        assertEquals("Rouge", ((ChoiceFieldData) back.get(5)).Value.getLabel());
        assertEquals("2", ((ChoiceListFieldData) back.get(6)).Value.get(1).getChoiceValue());
        assertEquals("Paris", ((AddressFieldData) back.get(7)).Value.city);
        assertEquals(4.25, ((CoordinatesFieldData) back.get(8)).Value.Longitude, 0);
        assertEquals("dedans", ((StringFieldData) ((ContainerFieldData) back.get(9)).Value.get(0)).Value);
        AttachmentItemData photoBack = ((AttachmentItemListFieldData) back.get(10)).Value.get(0);
        assertEquals(photo.CreationDate, photoBack.CreationDate);
        assertEquals("Facade", photoBack.Metas.get(0).getObjectValue());
    }

    @Test
    public void injectedValuesReachTheTemplate() throws Exception {
        Form form = new Form();
        form.setItemsFromSerializedBody("[{\"fieldType\":\"Combo\",\"id\":\"c\"},{\"fieldType\":\"Text\",\"id\":\"t\"}]", null);
        ComboDesc combo = (ComboDesc) form.getById("c");
        // The combo's choices are set directly on its description before values are injected.
        combo.listChoice = ChoiceList.parse("Rouge\u00a4R,Vert\u00a4G");
        HashMap<String, Object> values = new HashMap<>();
        // The combo's value is given as the choice value "G", which the list above labels Vert.
        values.put("c", "G");
        values.put("t", "bonjour");
        DataBuilder builder = new DataBuilder();
        builder.injectSerializedData(values, form);
        // injectList replaces the combo's label, default value and choices; its second choice
        // becomes Bleu.
        builder.injectList("c", "Couleur", "R", Arrays.asList(new String[]{"Rouge", "R"}, new String[]{"Bleu", "B"}));

        // Injection sets fieldDataInjected on each matching template item.
        DataInjecter.inject(form, builder.getData(), false);

        // The label Vert comes from the list set before injectSerializedData, since the list
        // injected afterwards holds no G.
        assertEquals("Vert", ((ChoiceFieldData) combo.fieldDataInjected).Value.getLabel());
        assertEquals("bonjour", ((StringFieldData) form.getById("t").fieldDataInjected).Value);
        assertEquals("Couleur", combo.label);
        assertEquals("R", combo.defaultValue);
        assertEquals("Bleu", combo.listChoice.get(1).getLabel());
    }

    @Test
    public void valueTextsParseWhatTheyFormat() {
        AddressData address = new AddressData();
        address.street = "rue Haute";
        address.city = "Lyon";
        // Parsing its own toString gives the city back, and a country never set comes back as an
        // empty string.
        AddressData back = AddressData.parse(address.toString());
        assertEquals("Lyon", back.city);
        assertEquals("", back.country);

        NotificationData notification = new NotificationData();
        notification.setSendToMe(true);
        notification.setSearchAllUO(true);
        notification.setSelectedTargets(Arrays.asList(new NotificationTarget(null, "a@b.fr"), new NotificationTarget(null, "c@d.fr")));
        // The two flags and both targets survive a toString and parse round trip.
        NotificationData parsed = NotificationData.parse(notification.toString());
        assertTrue(parsed.getSendToMe());
        assertTrue(parsed.getSearchAllUO());
        assertEquals("c@d.fr", parsed.getSelectedTargets().get(1).target);
        // A bare address parses into a single target, and text that is not an address gives null.
        assertEquals("x@y.fr", NotificationData.parse("x@y.fr").getSelectedTargets().get(0).target);
        assertNull(NotificationData.parse("pas une adresse"));

        ChoiceList choices = ChoiceList.parse("Rouge\u00a4R, Vert\u00a4G");
        assertEquals("Rouge, Vert", choices.toDisplayString(",", null));
        // format gives text that parse turns back into the same choices, with Vert's value "G" at
        // index 1.
        assertEquals("G", ChoiceList.parse(choices.format()).get(1).getChoiceValue());
    }

    @Test
    public void todoListKeepsItsFieldsAndTasksInJson() throws Exception {
        TodoListData todo = new TodoListData();
        todo.id = "L1";
        todo.name = "Tournée";
        todo.state = 2;
        TodoListTaskData task = new TodoListTaskData();
        task.id = "T1";
        // The task state 100 is shown as Done in the display string below.
        task.state = 100;
        todo.add(task);

        TodoListData back = TodoListData.parse(JsonMapperProvider.getWriterMapper().writeValueAsString(todo));

        assertEquals("Tournée", back.name);
        assertEquals(2, back.state);
        assertEquals("T1:Done", back.toDisplayString());
    }
}
