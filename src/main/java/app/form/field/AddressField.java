/*
 * Keeps an address form field in step with its AddressFormView and its stored data. While a view
 * is attached, the current value and the field data are rebuilt from the view's inputs on each
 * call; before that they come from the value holder. Values pushed from references are dispatched
 * by runtime type: coordinates go into the coordinates field and set the visibility of the
 * geolocation button, address-like values are written to the view, and without a view the value is
 * stored as a forced value. The coordinates are parcelled after the base state and copied into
 * each address built from the view. lookupCoordinates asks the host activity, off the main thread,
 * for an address at those coordinates and applies it on the main thread.
 */
package app.form.field;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.reference.ReferenceType;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.AddressFormView;
import com.c2s.formlib.data.AddressData;
import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.model.items.AddressDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.ActionFieldData;
import com.c2s.formlib.model.itemsdata.AddressFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.CoordinatesFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.formlib.model.services.IHostFormService;
import melvonia.EventGate;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddressField extends BaseField {
    /**
     * Rebuilds through the Parcel constructor, which must read in the order writeToParcel writes:
     * base state first, then the coordinates value.
     */
    public static final Parcelable.Creator<AddressField> CREATOR =
            new Parcelable.Creator<AddressField>() {
                @Override
                public AddressField createFromParcel(Parcel source) {
                    return new AddressField(source);
                }

                @Override
                public AddressField[] newArray(int size) {
                    return new AddressField[size];
                }
            };
    /**
     * coordonnees GPS de lieu (recues de geolocalisation)
     */
    private Coordinates coordinates;

    /**
     * Construction a partir d'un parcelable.
     *
     * @param src Parcelable.
     */
    public AddressField(Parcel src) {
        super(src);
        // readValue returns null when null was written, so coordinates stay null for a field that
        // had none.
        Object coord = src.readValue(Coordinates.class.getClassLoader());
        if (coord != null) {
            coordinates = (Coordinates) coord;
        }
    }

    public AddressField(FieldDesc fieldDesc2, FormManager formManager, ContainerField container, boolean lazyview) {
        super(fieldDesc2, formManager, container);
        updater = new EventGate(getFormContext(), this);
        // With lazyview true no view is built here; attachView must be called later, and until
        // then the methods below rely on the value holder.
        if (!lazyview)
            attachView();
    }

    // Creation d'une instance de donnees de champ en fonction des donnees fournies
    @Override
    public FieldData toFieldData(Object value) {
        FieldDesc fieldDesc = getFieldDesc();
        if (fieldDesc != null) {
            String strValue = null;
            // A String is first parsed with AddressData.parse. If parsing yields null, the String
            // also fails the AddressData test below, so the result is null.
            if (value instanceof String) {
                strValue = (String) value;
            }
            if (strValue != null) {
                AddressData addressData = AddressData.parse(strValue);
                if (addressData != null) {
                    AddressFieldData addressField =
                            new AddressFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), addressData);
                    return addressField;
                }
            }

            AddressData addressData = null;
            // An AddressData is wrapped as it is; any other type, null, or a missing field
            // description gives null.
            if (value instanceof AddressData) {
                addressData = (AddressData) value;
            }
            if (addressData != null) {
                AddressFieldData addressField =
                        new AddressFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), addressData);
                return addressField;
            }
        }
        return null;
    }

    @Override
    public void attachView() {
        view = new AddressFormView(formManager.getActivity(), this);
        super.attachView();
    }

    @Override
    public Object getCurrentValue() {
        // When attached, the address is rebuilt from the view's inputs on every call, so it
        // reflects edits not yet saved; buildAddressData returns null when the built address
        // reports empty.
        AddressFormView addrView = attached && view instanceof AddressFormView ? (AddressFormView) view : null;
        if (addrView != null) {
            AddressData data = buildAddressData();
            return data;
        }
        // Not attached: the value of the last stored AddressFieldData, or null when the holder
        // holds another type or nothing.
        AddressFieldData data = valueHolder.getData() instanceof AddressFieldData ? (AddressFieldData) valueHolder.getData() : null;
        if (data != null) {
            return data.Value;
        }
        return null;
    }

    @Override
    public void setValueFromReference(Object value) {
        // A null view means the view has not been created yet (lazy construction); that case is
        // handled by the last else branch.
        AddressFormView addrView = (AddressFormView) view;

        if (addrView != null) {
            AddressData addressData = null;
            // Null and empty strings skip to the else branch below, which clears the view with a
            // null address.
            if (value != null && !(value instanceof String && TextUtils.isEmpty((String)value))) {
                if (value instanceof ActionFieldData) {
                    ActionFieldData actionFieldData = (ActionFieldData) value;
                    // Only the first entry of the action's value list is applied, through
                    // onValueSet; an empty or null list changes nothing.
                    if (actionFieldData.Value != null && !actionFieldData.Value.isEmpty()) {
                        onValueSet(actionFieldData.Value.get(0));
                    }
                    return;
                }
                if (value instanceof CoordinatesFieldData) {
                    Coordinates receivedCoordinates = ((CoordinatesFieldData) value).Value;
                    //mettre a jour la visib du bouton geoloc
                    if (receivedCoordinates != null) {
                        // Non-null coordinates are stored and the button gets visibility 0, with
                        // the address left as it is. Null coordinates set 8 and clear the address,
                        // since addressData is still null here, while keeping any coordinates
                        // stored before.
                        coordinates = receivedCoordinates;
                        addrView.setVisibilityButtonReverse(0);
                        return;
                    }
                    addrView.setVisibilityButtonReverse(8);
                    addrView.setAddressData(addressData);
                    return;
                }
                if (value instanceof Coordinates) {
                    // A bare Coordinates is stored even when empty; only the button visibility
                    // depends on isEmpty.
                    coordinates = (Coordinates) value;
                    //mettre a jour la visibilite du bouton geoloc
                    if (!coordinates.isEmpty()) {
                        addrView.setVisibilityButtonReverse(0);
                    } else {
                        addrView.setVisibilityButtonReverse(8);
                    }

                    return;
                }

                if (value instanceof AddressFieldData) {
                    addressData = ((AddressFieldData) value).Value;
                    addrView.setAddressData(addressData);
                    return;
                }

                if (value instanceof AddressData) {
                    addressData = (AddressData) value;
                    addrView.setAddressData(addressData);
                    return;
                }

                // Any type not handled above or here is ignored without changing the view.
                if (value instanceof ChoiceFieldData) {
                    // populate the address from the choice's dictionary of values
                    Choice choice = ((ChoiceFieldData) value).Value;
                    if (choice == null)
                        return;
                    if (choice.getDicoChoiceValue() != null) {
                        HashMap<String, Object> result = choice.getDicoChoiceValue();
                        addressData = new AddressData();
                        // Only keys present in the dictionary are copied, each via toString; other
                        // parts stay as a new AddressData leaves them, e.g. a map with only city
                        // and zipCode fills just those two.
                        if (result.containsKey("streetNumber"))
                            addressData.streetNumber = result.get("streetNumber").toString();

                        if (result.containsKey("street"))
                            addressData.street = result.get("street").toString();

                        if (result.containsKey("zipCode"))
                            addressData.zipCode = result.get("zipCode").toString();

                        if (result.containsKey("country"))
                            addressData.country = result.get("country").toString();

                        if (result.containsKey("city"))
                            addressData.city = result.get("city").toString();

                        addrView.setAddressData(addressData);
                    }
                }
            } else {
                addrView.setAddressData(addressData);
            }
        } else {
            // we can store value to be given when view will be lazy created
            AddressDesc adresseDesc = (AddressDesc) this.fieldDesc;
            // The cast assumes the description is an AddressDesc. The raw value is kept as the
            // forced value of an AddressFieldData with no address, and is stored through
            // setValues.
            AddressFieldData addrValue =
                    new AddressFieldData(adresseDesc.id, adresseDesc.label, adresseDesc.getFieldType(), null);
            addrValue.setForcedValue(value, null);
            setValues(addrValue);
        }
    }

    @Override
    public String[] getDisplayValues() {
        // Returns a single string: empty unless the description has a label and the fill state is
        // Filled. Parts are joined with single spaces plus a trailing space, e.g. label Home with
        // 12, Main St, empty complement, 75001, Paris, France gives "Home : 12 Main St  75001
        // Paris France ".
        StringBuilder label = new StringBuilder();
        AddressDesc addrDesc = (AddressDesc) fieldDesc;

        AddressData ad = buildAddressData();
        if (!TextUtils.isEmpty(addrDesc.label) && getFillState() == FillState.Filled) {

            label = new StringBuilder(addrDesc.label).append(" : ")
                    .append(ad.streetNumber).append(" ").append(ad.street).append(" ").append(ad.complement)
                    .append(" ").append(ad.zipCode).append(" ").append(ad.city).append(" ").append(ad.country)
                    .append(" ");
        }

        return new String[] { label.toString() };
    }

    @Override
    public FieldData getFieldData() {
        FieldDesc fieldDesc = getFieldDesc();
        // While attached, the data is built from the view even when the address is null; otherwise
        // the held data is returned unchanged.
        if (fieldDesc != null && attached) {
            AddressData data = buildAddressData();
            AddressFieldData field = new AddressFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), data);
            return field;
        }
        return valueHolder.getData();
    }

    @Override
    public void loadFieldData(FieldData fielddata) {
        // Data loaded before the view exists is not applied; only AddressFieldData is applied, and
        // other types are ignored.
        if (!attached)
            return;

        AddressFormView addressView = (AddressFormView) this.view;
        if (fielddata instanceof AddressFieldData) {
            AddressFieldData data = (AddressFieldData) fielddata;
            addressView.setAddressData(data.Value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int inFlag2) {
        // Coordinates are written after the base state, matching the read order of the Parcel
        // constructor.
        super.writeToParcel(dest, inFlag2);
        dest.writeValue(coordinates);
    }

    @Override
    public Object getReferencedValue(BaseField refsource, ReferenceType reftype, List<String> params) {
        // The result depends on the type of the field asking for the value; with no requesting
        // field the type is Unknown, no case matches and null is returned.
        ItemType sourceInputType = ItemType.Unknown;
        if (refsource != null) {
            FieldDesc fieldDesc = refsource.getFieldDesc();
            sourceInputType = fieldDesc.getFieldType();
        }
        Object value = getCurrentValue();
        // check value type to ensure we can inject it
        AddressData source = value instanceof AddressData ? (AddressData) value : null;

        if (source != null) {
            // Text, Label and ReadOnlyValue get the address label joined with single spaces,
            // Geolocation gets only its coordinates, and Address gets the AddressData itself; any
            // other type, or no current address, gives null.
            switch (sourceInputType) {
                case Text:
                case Label:
                case ReadOnlyValue:
                    String labelOrValue = source.toLabel(" ");
                    return labelOrValue;
                case Geolocation:
                    return source.coordinates;

                case Address:
                    return source;
            }

        }
        return null;
    }

    public void lookupCoordinates() {
        // Does nothing without stored coordinates.
        if (coordinates != null) {
            // demander au service hote l'adresse correspondant aux coordonnees
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // A new single-thread executor is made per call; the shutdown below lets the queued
            // task run to its end and then frees the thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final AddressData addrData;
                    // Runs on the worker thread. The host activity must implement
                    // IHostFormService, and the result is read right after callService returns.
                    IHostFormService activity = (IHostFormService) formManager.getActivity();
                    HostFormServiceRequest request = new HostFormServiceRequest(107,
                            coordinates);
                    activity.callService(request);

                    // A cancelled request leaves the field unchanged, and so does a result that is
                    // not an AddressData.
                    if (request.isCanceled()) {
                        return;
                    }
                    // on recupere une valeur d'adresse remplie a partir des coordonnees
                    Object obj = request.getResult();
                    if (obj instanceof AddressData) {
                        addrData = (AddressData) obj;
                        // setValues is posted to the main looper, so the field and its view are
                        // updated on the Android main thread rather than on the worker.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                FieldDesc addrDesc = fieldDesc;
                                AddressFieldData data = new AddressFieldData(addrDesc.id, addrDesc.label, addrDesc.getFieldType(),
                                        addrData);
                                setValues(data);
                            }
                        });
                    }
                }
            });
            executor.shutdown();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds an address from the view's six parts plus the stored coordinates. Returns null when
     * there is no view or when the result reports empty, so callers never receive an empty address
     * object.
     */
    private AddressData buildAddressData() {
        AddressFormView addrView = (AddressFormView) view;
        if (addrView == null)
            return null;

        AddressData ad = new AddressData();
        ad.streetNumber = addrView.getStreetNumber();
        ad.street = addrView.getStreet();

        ad.complement = addrView.getComplAddress();

        ad.zipCode = addrView.getZipCode();

        ad.city = addrView.getCity();

        ad.country = addrView.getCountry();

        // renvoyer les coordonnees disponibles pour la valeur d'adresse
        if (coordinates != null)
            ad.coordinates = coordinates;

        if (ad.isEmpty()) {
            ad = null;
        }
        return ad;
    }
}
