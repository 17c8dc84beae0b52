/*
 * Holds a notification field whose value is a NotificationData with a notification type, selected
 * targets and send-to-me, auto-send and search-all flags. With a NotificationMailsView attached,
 * the live value is read from the view through buildNotificationData; without one, the value
 * stored in valueHolder is used. toFieldData and setValueFromReference accept JSON strings or
 * NotificationData objects, loadFieldData pushes stored data into the view, and getReferencedValue
 * turns the current value into a number, text or flag for other field types. Only base state is
 * written to a Parcel.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.NotificationMailsView;
import com.c2s.formlib.data.NotificationData;
import com.c2s.formlib.data.NotificationTarget;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.NotificationDesc;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.NotificationFieldData;

import melvonia.EventGate;
import app.reference.ReferenceType;

import java.util.ArrayList;
import java.util.List;

public class NotificationField extends BaseField {
    /**
     * Restores only base state from the Parcel; CREATOR calls this.
     */
    public NotificationField(Parcel in) {
        super(in);
    }

    public NotificationField(FieldDesc fieldDesc, FormManager formManager, ContainerField fieldSettings, boolean readOnly) {
        super(fieldDesc, formManager, fieldSettings);
        updater = new EventGate(getFormContext(), this);
        
        // Read-only fields get no view, so the getters fall back to valueHolder or to empty
        // values.
        if (!readOnly) {
            attachView();
        }
    }

    /**
     * Returns null when the description is not a NotificationDesc. Type and autoSend come from the
     * description; send-to-me, selected targets and search-all come from the view, and default to
     * false, an empty list and false when there is no view. Send-to-me is false whenever the
     * description hides that option, whatever the view shows.
     */
    private NotificationData buildNotificationData() {
        NotificationDesc numDesc = (getFieldDesc() instanceof NotificationDesc) ? (NotificationDesc) getFieldDesc() : null;
        if (numDesc == null) {
            return null;
        }
        NotificationData data = new NotificationData();

        data.setNotificationType(numDesc.notificationType);
        NotificationMailsView mailsView = null;
        if (attached && view instanceof NotificationMailsView) {
            mailsView = (NotificationMailsView) view;
        }
        data.setSendToMe(numDesc.showAutoSendToMe ? (mailsView != null ? mailsView.isAutoSendChecked() : false) : false);
        data.setAutoSend(numDesc.autoSend);
        data.setSelectedTargets(mailsView != null ? mailsView.getSelectedMails() : new ArrayList<NotificationTarget>());

        data.setSearchAllUO(mailsView != null ? mailsView.isSearchAllChecked() : false);

        return data;
    }

    /**
     * Accepts JSON text through NotificationData.parse, or a NotificationData. A description with
     * autoSend forces autoSend to true on the value, which changes the caller's own object when
     * one is passed. Unparseable text, other types or a description that is not a NotificationDesc
     * give null.
     */
    @Override
    public FieldData toFieldData(Object data) {
        NotificationDesc desc = (getFieldDesc() instanceof NotificationDesc) ? (NotificationDesc) getFieldDesc() : null;
        if (desc == null) {
            return null;
        } else if (data instanceof String) {
            NotificationData value = NotificationData.parse((String) data);
            if (value != null) {
                if (desc.autoSend) {
                    value.setAutoSend(true);
                }
                return new NotificationFieldData(desc.id, desc.label, desc.getFieldType(), value);
            }  else return null;
        } else if (data instanceof NotificationData) {
            NotificationData value = (NotificationData) data;
            if (value != null) {
                if (desc.autoSend) {
                    value.setAutoSend(true);
                }
                return new NotificationFieldData(desc.id, desc.label, desc.getFieldType(), value);
            } else return null;
        } else
            return null;
    }

    @Override
    public void attachView() {
        // Builds a new NotificationMailsView on each call before the base attach step runs.
        view = new NotificationMailsView(formManager.getActivity(), this);

        super.attachView();
    }

    /**
     * Without a view, returns the Value of the stored NotificationFieldData, or null if there is
     * none; with a view, builds fresh data from the view on each call.
     */
    @Override
    public Object getCurrentValue() {
        if (!attached) {
            NotificationFieldData fieldData = (valueHolder.getValue() instanceof NotificationFieldData) ? (NotificationFieldData) valueHolder.getValue() : null;
            return (fieldData != null)? fieldData.Value : null;
        } else {
            return buildNotificationData();
        }
    }

    /**
     * A null value clears the stored value and empties the view's selection. Otherwise, the
     * selected targets of a JSON string or NotificationData are copied onto data built from the
     * view, along with the send-to-me flag for an object, and the result is stored. The view then
     * shows those targets, or an empty list when the value cannot be used, in which case the
     * stored value is left as it was.
     */
    @Override
    public void setValueFromReference(Object value) {
        NotificationData data = null;
        NotificationMailsView mailsView = null;
        if (value == null) {
            valueHolder.setValue(null);
            if (attached && view instanceof NotificationMailsView) {
                mailsView = (NotificationMailsView) view;
            }
            if (mailsView != null) {
                mailsView.setSelectedMails(new ArrayList<NotificationTarget>());
            }

        } else {
            String json = value instanceof String ? (String) value : null;
            List<NotificationTarget> itemSelectedTargets = null;
            boolean hasItemNumValue = true;
            if (json != null) {
                NotificationData itemNumValue = NotificationData.parse(json);
                if (itemNumValue == null) {
                    hasItemNumValue = false;
                } else {
                    // buildNotificationData returns null only for a description that is not a
                    // NotificationDesc, so this path needs one.
                    data = buildNotificationData();
                    hasItemNumValue = true;
                    data.setSelectedTargets(itemNumValue.getSelectedTargets());
                    valueHolder.setValue(toFieldData(data));
                }
            } else {
                NotificationData itemNumValue = value instanceof NotificationData ? (NotificationData) value : null;
                if (itemNumValue == null) {
                    hasItemNumValue = false;
                } else {
                    data = buildNotificationData();
                    hasItemNumValue = true;
                    data.setSelectedTargets(itemNumValue.getSelectedTargets());
                    data.setSendToMe(itemNumValue.getSendToMe());
                    valueHolder.setValue(toFieldData(data));
                }
            }
            // Stays false unless data was built and a view exists; a JSON value therefore keeps
            // the view's current send-to-me state, because data took that state from the view.
            boolean sendToMe = false;
            if (attached && view instanceof NotificationMailsView) {
                mailsView = (NotificationMailsView) view;
            }
            if (hasItemNumValue) {
                if (mailsView != null) {
                    if (data != null) {
                        sendToMe = data.getSendToMe();

                        //TODO searchAll
                        boolean searchAllUO = data.getSearchAllUO();
                        itemSelectedTargets = data.getSelectedTargets();
                    } else {
                        itemSelectedTargets = new ArrayList<>();
                    }
                }
            }  else {
                itemSelectedTargets = new ArrayList<>();
            }
            if (mailsView != null) {
                mailsView.setSelectedMails(itemSelectedTargets);
                // Send-to-me is only pushed to the view when the description shows that option.
                boolean showSendToMe = ((NotificationDesc) getFieldDesc()).showAutoSendToMe;
                if (showSendToMe) {
                    mailsView.setWantToReceiveMail(sendToMe);
                }

            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Converts the current value for the asking field's type: Counter and Digits get the target
     * count as an int, Numeric as a Double, and text-like types the display string. CheckBox gets
     * 1 or 0 by whether any target is selected, and Notification gets the data itself. For
     * example, 3 targets give 3, 3.0 and 1. Other types, a null field or no value give null.
     */
    @Override
    public Object getReferencedValue(BaseField field, ReferenceType referenceType, List<String> evaluatedFields) {
        ItemType type = field!=null? field.getFieldDesc().getFieldType() : ItemType.Unknown;
        Object value = getCurrentValue();
        NotificationData data = value instanceof NotificationData ? (NotificationData) value : null;

        if (data != null) {
            switch (type) {
                case Counter:
                case Digits:
                    return data.getSelectedTargetCount();
                case Numeric:
                    return new Double(data.getSelectedTargetCount());
                case Text:
                case Label:
                case ReadOnlyValue:
                    return data.toDisplayString();
                case CheckBox:
                    return data.getSelectedTargetCount() > 0 ? 1 : 0;
                case Notification:
                    return data;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * With a view, builds fresh data from it; otherwise, or with a null description, returns the
     * stored value unchanged.
     */
    @Override
    public FieldData getFieldData() {
        NotificationDesc desc = (NotificationDesc) getFieldDesc();
        if (desc!=null) {
            if (attached) {
                NotificationData data = buildNotificationData();
                return new NotificationFieldData(desc.id, desc.label, desc.getFieldType(), data);
            } else {
                return valueHolder.getValue();
            }
        }

        return valueHolder.getValue();
    }

    /**
     * Returns one string such as "Recipients : x;y;" from the view's selected targets, each
     * followed by ';', and drops the label part when the label is empty. No view or no selection
     * gives EMPTY_VALUES.
     */
    @Override
    public String[] getDisplayValues() {
        if (!attached) {
            return EMPTY_VALUES;
        }

        List<NotificationTarget> results = ((NotificationMailsView)view).getSelectedMails();
        if (results != null && results.size() != 0){
            StringBuilder builder = new StringBuilder();
            String label = fieldDesc.label;
            if (label != null && label.length()>0){
                builder.append(fieldDesc.label).append(" : ");
            }

            for(NotificationTarget item : results) {
                builder.append(item.target + ";");
            }

            return new String[] { builder.toString() };

        }
        return EMPTY_VALUES;
    }

    /**
     * Adds nothing to the base parcel data, so view selections are not written here; the Parcel
     * constructor reads back the same base state.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
    /**
     * Parcelable requires this creator to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NotificationField> CREATOR = new Parcelable.Creator<NotificationField>() {
        @Override
        public NotificationField createFromParcel(Parcel in) {
            return new NotificationField(in);
        }

        @Override
        public NotificationField[] newArray(int size) {
            return new NotificationField[size];
        }
    };

    /**
     * Acts only with a view: a NotificationFieldData with a non-null value sets send-to-me,
     * targets and search-all in the view, and anything else resets the view. Without a view the
     * call does nothing.
     */
    @Override
    public void loadFieldData(FieldData data) {
        NotificationMailsView mailsView = null;
        if (attached && view instanceof NotificationMailsView) {
            mailsView = (NotificationMailsView) view;
        }
        if (mailsView != null) {
            boolean isLoaded = false;
            if (data instanceof NotificationFieldData) {
                NotificationFieldData fieldData = (NotificationFieldData)data;
                if (fieldData.Value != null) {
                    mailsView.setWantToReceiveMail(fieldData.Value.getSendToMe());
                    mailsView.setSelectedMails(fieldData.Value.getSelectedTargets());
                    mailsView.setSearchAllUO(fieldData.Value.getSearchAllUO());
                    isLoaded = true;
                }
            }
            if (!isLoaded) {
                mailsView.reset();
            }
        }
    }
}
