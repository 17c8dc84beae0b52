/*
 * Opens a stored form the way the form list does, through FormActivity.start, and fills its photo,
 * signature, position and address fields through their buttons. storeTemplate stores a definition
 * with four fields: Geolocation, Address, Photo and Signature. The Address field refers to
 * where:value. It also clears androidx FileProvider's cached roots and points qc.server.url at the
 * replacement server while clearing qc.geocoding.url; restore puts both properties back. open
 * starts FormActivity, builds it from the started intent and waits until its form fragment has a
 * FormManager. Tests then reach field views through the form scope.
 */
package com.c2s.formlib.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.activity.DrawActivityForm;
import com.c2s.formlib.data.Coordinates;
import com.c2s.quickconnect.QuickConnectApplication;
import com.c2s.quickconnectapp.activities.FormActivity;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import action.dialog.FormFragment;
import app.AppComponent;
import app.form.field.GeolocationField;
import app.formdata.FormDefinition;
import app.preferences.PreferenceStore;
import app.repository.ContactRepository;
import app.resources3.ResourceIds;
import server.ReplacementServer;

/** Photo, signature, position and address fields of a form opened as the form list opens it, filled through their buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class FillFieldsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The values the two system properties held before the test, kept so restore can put them
     * back.
     */
    private String geocoder;
    private String server;

    @Before
    public void storeTemplate() throws Exception {
        ((AppComponent) app).initialize(app, null);
        // The app is initialized and given a user before the template is stored.
        PreferenceStore.setUserUpn(app, "alice@acme.test");
        FormDefinition definition = new FormDefinition();
        definition.formDefinitionId = "f-fill";
        definition.formName = "Fill";
        definition.serializedBody = "[{\"fieldType\":\"Geolocation\",\"id\":\"where\",\"label\":\"Where\"},"
                + "{\"fieldType\":\"Address\",\"id\":\"address\",\"label\":\"Address\",\"reference\":\"where:value\"},"
                + "{\"fieldType\":\"Photo\",\"id\":\"photo\",\"label\":\"Photo\"},{\"fieldType\":\"Signature\",\"id\":\"sign\",\"label\":\"Signature\"}]";
        // get() waits for the write, and rethrows a failure from it, so the template is stored
        // before any test opens the form.
        Executors.newSingleThreadExecutor().submit(() -> { new ContactRepository().updateAll(Collections.singletonList(definition)); return null; }).get();
        // androidx's FileProvider keeps the roots of the JVM's first test device in a static map; this test's device is another.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The geocoder is the replacement server the app is pointed at.
        geocoder = System.clearProperty("qc.geocoding.url");
        server = System.setProperty("qc.server.url", ReplacementServer.shared().baseUrl());
    }

    @After
    public void restore() {
        // Only properties that held a value are put back; qc.server.url is cleared when it had
        // none.
        if (geocoder != null) System.setProperty("qc.geocoding.url", geocoder);
        if (server != null) System.setProperty("qc.server.url", server);
        else System.clearProperty("qc.server.url");
    }

    /**
     * Idles the main looper and sleeps 5 ms per try, for at most 1000 tries; it returns quietly on
     * timeout, leaving the failure to the caller's assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private FormManager open() throws InterruptedException {
        // Queues the activity intent on the application, where the next line picks it up to build
        // the activity.
        FormActivity.start(app, "f-fill", "Fill", 0, null, null, false, true, FormActivity.MODE_NEW, null, null, false, null, null);
        FormActivity activity = Robolectric.buildActivity(FormActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The form fragment and its manager appear only after looper work, so the test waits for
        // both before returning.
        await(() -> activity.getFormFragment() != null && ((FormFragment) activity.getFormFragment()).getFormManager() != null);
        return ((FormFragment) activity.getFormFragment()).getFormManager();
    }

    private static View field(FormManager manager, String id) {
        // The view of the field with this id, found through the form scope.
        return (View) manager.getFormContext().scope.getBaseField(id).getView();
    }

    @Test
    public void addButtonsOpenTheGalleryAndTheSignatureScreen() throws Exception {
        FormManager manager = open();
        ShadowActivity screen = shadowOf(manager.getActivity());

        // Earlier results are drained, so the next one read must come from the click below.
        while (screen.getNextStartedActivityForResult() != null) { }
        field(manager, "photo").findViewById(ResourceIds.image_flow_add_button).performClick();
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertNotNull("the photo field's add button opens no picker", gallery);
        // The photo add button starts an activity for result whose intent is a chooser.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        while (screen.getNextStartedActivityForResult() != null) { }
        field(manager, "sign").findViewById(ResourceIds.image_flow_add_button).performClick();
        ShadowActivity.IntentForResult draw = screen.getNextStartedActivityForResult();
        assertNotNull("the signature field's add button opens no drawing screen", draw);
        // The signature add button starts the drawing activity for result.
        assertEquals(DrawActivityForm.class.getName(), draw.intent.getComponent().getClassName());
    }

    @Test
    public void addressSearchFillsTheAddressOfThePositionFromTheServer() throws Exception {
        FormManager manager = open();
        // The position dialog answers the position field with the fix it shows.
        ((GeolocationField) manager.getFormContext().scope.getBaseField("where")).setValue(new Coordinates(45.764, 4.8357));
        View address = field(manager, "address");
        address.findViewById(ResourceIds.addressSearch).performClick();
        EditText street = address.findViewById(ResourceIds.street);
        // The search fills the address fields from the server's answer once it arrives; the test
        // waits for the street text.
        await(() -> street.getText().length() > 0);
        assertEquals("Rue de la République", street.getText().toString());
        assertEquals("69002", ((EditText) address.findViewById(ResourceIds.zipCode)).getText().toString());
    }
}
