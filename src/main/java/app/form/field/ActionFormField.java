/*
 * A form field that runs a named host action and keeps its result as its value. sendAction builds
 * a request from the description's action name with the given params and token, and runs the
 * activity's host service on a worker thread. dispatchResponse then routes the response, posted to
 * the main thread, either to the dialog listener for popup descriptions or into the field's value.
 * setValue wraps incoming FieldData into an ActionFieldData, and setValues and loadFieldData show
 * its first entry as the view summary. getReferencedValue converts the first stored choice for the
 * fields that reference this one.
 */
package app.form.field;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import action.dialog.ActionDialogFragment;
import app.reference.ReferenceType;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.ActionFieldView;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.data.SendActionDataRequest;
import com.c2s.formlib.data.SendActionDataResponse;
import com.c2s.formlib.model.items.ActionFieldDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.ActionFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.services.HostFormServiceRequest;
import com.c2s.formlib.model.services.IHostFormService;
import melvonia.EventGate;
import util.IntegerConverter;
import util.NumberConverter;
import util.StringHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionFormField extends BaseField implements FieldContainer {

    /**
     * Rebuilds the field through the Parcel constructor.
     */
    public static final Parcelable.Creator<ActionFormField> CREATOR = new Parcelable.Creator<ActionFormField>() {
        @Override
        public ActionFormField createFromParcel(Parcel source) {
            return new ActionFormField(source);
        }

        @Override
        public ActionFormField[] newArray(int size) {
            return new ActionFormField[size];
        }
    };

    /**
     * Receives popup responses. It is set through setListener and cleared by refresh, clear and
     * every setValue call, so a popup response posted after any of those is dropped.
     */
    private ActionDialogFragment listener;


    /**
     * Only BaseField's Parcel constructor runs here, so neither the updater nor the view is
     * created.
     */
    public ActionFormField(Parcel in) {
        super(in);
    }

    public ActionFormField(FieldDesc fieldDesc, FormManager formContext, ContainerField parent, boolean lazy) {
        super(fieldDesc, formContext, parent);

        updater = new EventGate(getFormContext(), this);

        // With lazy true, the view is not created here and attached stays as the base class leaves
        // it, so the view-updating methods return early.
        if (!lazy)
            attachView();
    }

    private void deliverResponse(final SendActionDataResponse actionResponse) {

        // A main-looper handler is needed because the worker thread started in sendAction calls
        // this method.
        final Handler HANDLER = new Handler(Looper.getMainLooper());

        HANDLER.post(new Runnable() {

            public void run() {
                FieldData data = null;

                if (actionResponse != null) {
                    // rawResult takes precedence over choicesResult. A null response, or one with
                    // both results null, leads to setValue(null), which only clears the listener
                    // because null is not FieldData.
                    if (actionResponse.rawResult != null) {
                        data = FieldData.createFromValue(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), actionResponse.rawResult);

                    } else if (actionResponse.choicesResult != null) {
                        data = FieldData.createFromValue(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), actionResponse.choicesResult);
                    }
                }

                ActionFormField.this.setValue(data);
            }
        });

    }

    private OperatorResult toOperatorResult(FieldData data) {
        if (data == null)
            return null;

        return data.getOperatorResult();
    }


    private void dispatchResponse(SendActionDataResponse actionResponse) {
        ActionFieldDesc desc = (ActionFieldDesc) getFieldDesc();
        // Popup descriptions hand the raw response to the dialog; all others turn it into the
        // field's value.
        if (desc.isPopup)
            showPopupResponse(actionResponse);
        else
            deliverResponse(actionResponse);
    }

    private void showPopupResponse(final SendActionDataResponse actionResponse) {
        final android.os.Handler HANDLER = new Handler(Looper.getMainLooper());

        HANDLER.post(new Runnable() {
            public void run() {
                // The listener is read when the posted task runs, not when it was posted; if it is
                // null by then, the response is discarded.
                if (listener != null)
                    listener.addResponse(actionResponse);
            }
        });

    }


    @Override
    public void attachView() {
        // The view is created before BaseField.attachView runs.
        view = new ActionFieldView(formManager.getActivity(), this);

        super.attachView();
    }

    @Override
    public Object getCurrentValue() {
        // The holder is expected to contain ActionFieldData; any other FieldData type would throw
        // ClassCastException here. Its Value is a FieldDataList, as built in setValue.
        ActionFieldData d = (ActionFieldData) valueHolder.get();
        if (d != null)
            return d.Value;

        return null;
    }

    @Override
    public void setValueFromReference(Object v) {
        // nop
    }

    @Override
    public void refresh() {
        listener = null;
    }

    @Override
	public void addTo(ViewGroup parent) {
		// nop
	}

    @Override
    public OperatorResult getOperatorResult2() {
        // Before the view is attached, the base class computes the result.
        if (!attached)
            return super.getOperatorResult2();

        FieldData d = valueHolder.get();
        return toOperatorResult(d);
    }

    /**
     * Declines every value listener.
     */
    @Override
    public boolean accept(ValueListener listener) {
        return false;
    }

    public void sendAction(FieldDataList params, String token) {
		ActionFieldDesc desc = (ActionFieldDesc) getFieldDesc();
		
		final SendActionDataRequest actionRequest = new SendActionDataRequest();
		actionRequest.params = params;
		actionRequest.actionName = desc.actionName;
		actionRequest.actionToken = token;

        // Each call gets its own single-thread executor. shutdown right after execute still lets
        // the queued task run, and the thread ends once the task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // the host service is called off the main thread
        executor.execute(new Runnable() {
			
            public void run() {

                // The activity must implement IHostFormService, or the cast fails on the worker
                // thread and no response is dispatched.
                IHostFormService formService = (IHostFormService) ActionFormField.this.formManager
                        .getActivity();
                HostFormServiceRequest request = new HostFormServiceRequest(
                        111, actionRequest);

                formService.callService(request);
                // The request is inspected as soon as callService returns. A canceled request
                // becomes a null response: an empty value inline, or addResponse(null) for popups.
                if (request.isCanceled()) {
                    dispatchResponse(null);
                } else {
                    Object result = request.getResult();
					// A result of any other type dispatches nothing, so neither the value nor the
					// listener changes.
					if (result instanceof SendActionDataResponse) {
						SendActionDataResponse data = (SendActionDataResponse) result;
						dispatchResponse(data);
					}
                }
            }
        });
        executor.shutdown();

    }

    @Override
    public void setValue(Object value2) {
        if (value2 instanceof FieldData) {
            ActionFieldDesc desc = (ActionFieldDesc) getFieldDesc();
            FieldData value = (FieldData) value2;

            // A fresh ActionFieldData with an empty list receives the incoming data through
            // setForcedValue, and setValues then stores and displays it.
            ActionFieldData v = new ActionFieldData(desc.id, desc.label,
                    ItemType.Action, new FieldDataList());

            v.setForcedValue(value, null);
            setValues(v);
        }
        listener = null;
    }

    public boolean runQcScript() {
        ActionFieldDesc f = (ActionFieldDesc) getFieldDesc();
        if (f == null)
            return false;

        // Only the marker action name triggers the QC controller; any other action returns false
        // without calling the controller.
        if (StringHelper.equalsIgnoreEmpty(f.actionName, "_QCScriptRunner")) {
            // the controller is swapped only for the duration of the call
            String save = f.controller;
            // The controller name is replaced only for the callController call and restored right
            // after it.
            f.controller = "onQCActionClick";
            getFormContext().callController(this);
            f.controller = save;
            return true;
        }

        return false;
    }

    @Override
    public void clear() {
        listener = null;
    }

    @Override
    public Object getReferencedValue(BaseField v, ReferenceType refType, List<String> params) {
        // With no referencing field, the type stays Unknown, matches no case below, and the method
        // returns null.
        ItemType itemType = ItemType.Unknown;

        if (v != null) {
            FieldDesc d = v.getFieldDesc();
            itemType = d.getFieldType();
        }

        Object res = getCurrentValue();
        FieldDataList l = null;
        // Only a FieldDataList value can supply a choice; anything else, including no value,
        // returns null.
        if (res instanceof FieldDataList) {
            l = (FieldDataList) res;
        }

        if (l == null)
            return null;

        Choice choice = null;

        // Items are scanned in order, and the first non-null choice ends the scan.
        for (FieldData i : l) {
            if (i instanceof ChoiceFieldData) {
                ChoiceFieldData f = (ChoiceFieldData) i;
                choice = f.Value;
                if (choice != null)
                    break;
            } else if (i instanceof ChoiceListFieldData) {
                ChoiceListFieldData f = (ChoiceListFieldData) i;

                // Takes the first non-null choice in the list. If the list is empty or holds only
                // nulls, choice stays null and the outer scan continues.
                for (Choice c : f.Value) {
                    choice = c;
                    if (choice != null) {
                        break;
                    }
                }
                if (choice != null)
                    break;
            }
        }

        if (choice == null)
            return null;

        // The choice is converted according to the referencing field's type, not this field's.
        switch (itemType) {
            case Combo:
            case HierarchicalList:
            case CheckBoxList:
            case RadioList:
            case Alert:
                return choice;

            case Counter:
            case Digits:
                // The first param names the display part to use, with "label" as the default. A
                // text that does not parse as an integer yields null.
                String iDisplay = choice.toDisplayString(params != null && params.size() > 0 ?
                        params.get(0) : "label");

                return IntegerConverter.parseIntegerOrDefault(iDisplay, null);


            case Slider:
            case Numeric:
                String valueString = choice.toDisplayString(params != null && params.size() > 0 ?
                        params.get(0) : "label");
                return NumberConverter.parseDouble(valueString);

            case Text:
            case Label:
            case Separator:
            case Notification:
            case ReadOnlyValue:
                // With no params, a Value reference reads the "value" display string and any other
                // reference reads "label". Otherwise the first param is used.
                String param = (params == null || params != null && params.size() == 0) ?
                        (refType == ReferenceType.Value ? "value" : "label") : params.get(0);

                return choice.toDisplayString(param);

            case CheckBox:
                // A checkbox reference evaluates to 1 whenever any choice was found.
                return 1;
        }

        return null;
    }

    public void resetAction() {
        // Marks the field validated, empties the stored value and redraws, in that order.
        super.markValidated();
        valueHolder.reset();
        refresh2();
    }

    public void setListener(ActionDialogFragment listener) {
        this.listener = listener;
    }

    @Override
    public FieldData getFieldData() {
        return valueHolder.get();
    }

    @Override
    public void setValues(final FieldData values) {

        super.setValues(values);

        // The value is stored even when detached; only the view update is skipped.
        if (!attached)
            return;

        if (values != null && values instanceof ActionFieldData) {
            ActionFieldData actionValue = (ActionFieldData) values;
            ActionFieldView actionView = (ActionFieldView) view;

            // An empty list leaves the previous summary in place, but refresh2 still runs.
            if (!actionValue.Value.isEmpty())
                actionView.setSummary(actionValue.Value.get(0).asDisplayString(this));

            refresh2();
        }
    }

    @Override
    public String[] getDisplayValues() {
        // Always reports the shared empty display values, whatever is stored.
        return FormUnit.EMPTY_VALUES;
    }

    @Override
    public void loadFieldData(final FieldData values) {
        // Updates the summary and redraws exactly like setValues, but does not pass the data to
        // the base class.
        if (!attached)
            return;

        if (values != null && values instanceof ActionFieldData) {
            ActionFieldData actionValue = (ActionFieldData) values;
            ActionFieldView actionView = (ActionFieldView) view;

            if (!actionValue.Value.isEmpty())
                actionView.setSummary(actionValue.Value.get(0).asDisplayString(this));

            refresh2();
        }
    }


}
