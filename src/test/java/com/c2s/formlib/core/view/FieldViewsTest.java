/*
 * Builds field views with the form engine from small template bodies and checks how they behave
 * under Robolectric; it also round-trips a drawing through SVG. The static build and find helpers
 * are shared with FieldDialogsTest. build turns a single-quoted body into a Form, loads it through
 * a provider that knows only that template, and lays out a FormManager under a fresh content view.
 * refresh and then finishLoading run before anything is returned, so tests work with finished
 * views. The field views are reached through manager.getManager(id).getView().
 */
package com.c2s.formlib.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.data.ActionData;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.TemplateProvider;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.TodoListDesc;
import com.c2s.formlib.view.CustomFormHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.TestApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.form.field.AttachmentField;
import app.form.field.BaseField;
import app.form.field.RepeatableGroupField;
import app.resources3.ResourceIds;
import svg.SvgDocument;
import svg.SvgImageElement;
import svg.SvgSerializer;

/** Field views built by the form engine from a template, and the drawing document. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FieldViewsTest {

    /**
     * Hosts the views of the form built by each test; recreated in setUp.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        LoggerRegistry.setLogger(CrashLogger.getInstance());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The common case: a plain form type 0 and no workflow header.
     */
    private FormManager build(String body) throws IOException {
        return build(activity, body, 0, null);
    }

    /** The form engine builds the views of a template body (single quotes for double), with an optional workflow header. */
    static FormManager build(FragmentActivity activity, String body, int formtype, CustomFormHeader header) throws IOException {
        final Form template = new Form();
        template.id = "t";
        template.name = "t";
        template.formtype = formtype;
        // Every single quote becomes a double quote, so a body cannot hold a literal apostrophe;
        // the \' inside CHOICES becomes \", an escaped quote within a JSON string.
        template.setItemsFromSerializedBody(body.replace('\'', '"'), null);
        Form form = Form.loadForm("t", new TemplateProvider() {
            public Form getTemplateById(String id) { return template; }
            public ChoiceList getListById(String id) { return null; }
            public TodoListData getTodoListById(TodoListDesc desc) { return null; }
            public ActionData getActionDataById(String id) { return null; }
            public ActionData getActionDataByName(String name) { return null; }
        }, null);
        LinearLayout root = new LinearLayout(activity);
        // The root becomes the activity's content view, so the built views sit inside a window,
        // which the isShown checks in these tests depend on.
        activity.setContentView(root);
        FormManager manager = new FormManager(activity, header, root, form, null, null, null, null,
                false, "a1", null, false, new HashMap<>(), null);
        // The form is refreshed before loading is finished; tests read the views only after both
        // calls.
        manager.refresh(true);
        manager.finishLoading(true);
        return manager;
    }

    @Test
    public void digitsAndRatingViewsShowTheirLabelAndTakeAValue() throws IOException {
        FormManager manager = build("[{'fieldType':'Digits','id':'n','label':'Count'},"
                + "{'fieldType':'Slider','id':'r','label':'Mark','maxStars':5,'stepSize':1}]");
        BaseField digits = manager.getManager("n");
        DigitsFieldView digitsView = (DigitsFieldView) digits.getView();
        // The label comes from the template's 'label' key.
        assertEquals("Count", digitsView.labelView.getText().toString());

        digitsView.setText("42");
        // Text typed into the digits view reaches the field's evaluated result as a number: "42"
        // becomes 42.
        assertEquals(42, ((Number) digits.getOperatorResult2().EvalResult).intValue());

        RatingView ratingView = (RatingView) manager.getManager("r").getView();
        // 3 of the 5 stars set by maxStars, compared within a float tolerance.
        ratingView.setRatingValue(3f);
        assertEquals(3f, ratingView.getValue(), 0.001f);
    }

    @Test
    public void removeButtonOfARepeatableGroupRemovesTheLastRow() throws IOException {
        // Each row holds one Text item; 2 rows are added, well under maxRow 5.
        FormManager manager = build("[{'fieldType':'RepeatableGroup','id':'rows','maxRow':5,'items':[{'fieldType':'Text','id':'a'}]}]");
        RepeatableGroupField group = (RepeatableGroupField) manager.getManager("rows");
        group.addNewRows(2, null, false);
        RepeatableGroupView view = (RepeatableGroupView) group.getView();

        // Remove takes away one row, leaving 1 of 2, and add brings the count back to 2.
        view.findViewById(ResourceIds.repeatable_group_remove_button).performClick();
        assertEquals(1, group.getRowCount());

        view.findViewById(ResourceIds.repeatable_group_add_button).performClick();
        assertEquals(2, group.getRowCount());
    }

    @Test
    public void collapsibleGroupShowsItsToggleWhichOpensIt() throws IOException {
        // Marked isCollapsable, the group starts with its content hidden and its toggle visible.
        FormManager manager = build("[{'fieldType':'Group','id':'g','label':'Details','isCollapsable':true,"
                + "'items':[{'fieldType':'Text','id':'a','label':'Inside'}]}]");
        View view = (View) manager.getManager("g").getView();
        View toggle = view.findViewById(ResourceIds.group_toggle);
        assertTrue(toggle.isShown());
        assertFalse(view.findViewById(ResourceIds.groupView).isShown());
        toggle.performClick();
        assertTrue(view.findViewById(ResourceIds.groupView).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingIsSavedAsSvgAndLoadedBack() throws Exception {
        // A 4 by 3 white bitmap with one red pixel at (1, 2), saved as PNG, which keeps every
        // pixel exactly.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(1, 2, Color.RED);
        File png = new File(activity.getCacheDir(), "drawing.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The drawing document is built from the PNG read through the content resolver.
        SvgDocument drawing = SvgDocument.fromBitmap(activity.getContentResolver(), Uri.fromFile(png));

        File svg = new File(activity.getCacheDir(), "drawing.svg");
        try (OutputStream out = new FileOutputStream(svg)) {
            // The serialized SVG is written as UTF-8 and read back from that file.
            out.write(new SvgSerializer().serialize(drawing).getBytes(StandardCharsets.UTF_8));
        }
        SvgDocument loaded = SvgDocument.fromSvg(activity.getContentResolver(), Uri.fromFile(svg), true);

        assertEquals(4f, loaded.getWidth(), 0f);
        assertEquals(3f, loaded.getHeight(), 0f);
        // The loaded root holds a single image element, whose bitmap must keep the red pixel at
        // (1, 2) and the white at (0, 0).
        assertEquals(1, loaded.getRoot().getChildren().size());
        Bitmap image = ((SvgImageElement) loaded.getRoot().getChildren().get(0)).getBitmap();
        assertEquals(Color.RED, image.getPixel(1, 2));
        assertTrue(image.getPixel(0, 0) == Color.WHITE);
    }

    /** The views of a type under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    /**
     * The listDef value is itself a JSON array inside a string: two choices, labels Red and Blue
     * with values r and b, whose quotes become escaped quotes after build's swap.
     */
    static final String CHOICES = "'listDef':'[{\\'label\\':\\'Red\\',\\'value\\':\\'r\\'},{\\'label\\':\\'Blue\\',\\'value\\':\\'b\\'}]'";

    @Test
    public void searchBoxFiltersAndResetsRadioAndCheckBoxLists() throws IOException {
        FormManager manager = build("[{'fieldType':'RadioList','id':'c','label':'Colour'," + CHOICES + "},"
                + "{'fieldType':'CheckBoxList','id':'m','label':'Colours'," + CHOICES + "}]");
        // The same checks run for the radio list and for the checkbox list.
        for (String id : new String[] {"c", "m"}) {
            BaseField field = manager.getManager(id);
            View view = (View) field.getView();
            ComponentSearch search = find(view, ComponentSearch.class, new ArrayList<>()).get(0);
            List<CompoundButton> choices = find(view, CompoundButton.class, new ArrayList<>());
            assertEquals(2, choices.size());

            ((EditText) search.findViewById(ResourceIds.search_field)).setText("BL");
            search.findViewById(ResourceIds.search_button).performClick();
            assertEquals(View.GONE, choices.get(0).getVisibility());
            assertEquals(View.VISIBLE, choices.get(1).getVisibility());
            choices.get(1).performClick();
            assertEquals(id, "Blue", manager.getFormContext().getValAsText(id));

            // Clear shows every choice again and empties the search text.
            search.findViewById(ResourceIds.search_clear).performClick();
            assertEquals(View.VISIBLE, choices.get(0).getVisibility());
            assertEquals("", ((EditText) search.findViewById(ResourceIds.search_field)).getText().toString());
        }
    }

    @Test
    public void radioListWithADefaultButNoChoicesStillBuilds() throws IOException {
        // A default value with no listDef still gives a RadioView rather than failing the build.
        FormManager manager = build("[{'fieldType':'RadioList','id':'c','label':'Colour','defaultValue':'r'}]");
        assertTrue(manager.getManager("c").getView() instanceof RadioView);
    }

    @Test
    public void attachmentListShowsItsFilesAndRemovesOneById() throws IOException {
        // The default value is a JSON array of two attachments, with ids f1 and f2.
        FormManager manager = build("[{'fieldType':'Attachment','id':'att','label':'Files','defaultValue':"
                + "'[{\\'id\\':\\'f1\\',\\'fileName\\':\\'a.pdf\\'},{\\'id\\':\\'f2\\',\\'fileName\\':\\'b.pdf\\'}]'}]");
        AttachmentField field = (AttachmentField) manager.getManager("att");
        ImageFlowFieldView view = (ImageFlowFieldView) field.getView();
        assertEquals(2, view.getNbFlowImages());
        AttachmentItemView first = field.getAttachments().get(0).getView();
        assertTrue(find(first, TextView.class, new ArrayList<>()).stream().anyMatch(t -> "a.pdf".contentEquals(t.getText())));

        first.performLongClick();
        // The delete control is clicked after a long click on the first item; it removes f1 and
        // leaves f2.
        first.findViewById(ResourceIds.attachmentDelete).performClick();
        assertEquals(1, view.getNbFlowImages());
        assertEquals("f2", field.getAttachments().get(0).getData().Id);

        // An item restored from a parcel reports an id equal to, not the same as, the listed one.
        field.onFileNameChanged(new String("f2"));
        assertTrue(field.getAttachments().isEmpty());
        assertEquals(0, view.getNbFlowImages());
    }

    @Test
    public void workflowHeaderShowsTheStepsAndRefusesAStepBeforeTheCurrentOneIsDone() throws IOException {
        CustomFormHeader header = new CustomFormHeader(activity, null);
        // The header is given a parent before the form is built.
        new LinearLayout(activity).addView(header);
        // A workflow form type with two Step items gives one tab per step.
        build(activity, "[{'fieldType':'Step','id':'s1','label':'One','items':[{'fieldType':'Text','id':'a'}]},"
                + "{'fieldType':'Step','id':'s2','label':'Two','items':[{'fieldType':'Text','id':'b'}]}]", Form.FORMTYPE_WORKFLOW, header);
        TabLayout tabs = header.findViewById(ResourceIds.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Two", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(ResourceIds.tab_title)).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(tabs.getTabAt(0).view.isSelected());

        // Choosing step two while step one is not done is refused: selection stays on tab 0 and
        // tab 1 is not marked selected.
        tabs.getTabAt(1).select();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(tabs.getTabAt(0).view.isSelected());
        assertFalse(tabs.getTabAt(1).view.isSelected());
    }
}
