/*
 * Bridges form scripts and the fields of one form or nested subform. Script calls arrive through
 * Call with a numeric function id and go to getters and setters that look fields up by id in the
 * FieldScope. These convert the field's FieldData to the requested type and wrap the result in a
 * Value. Child contexts from createChildContext get a child scope but keep the parent's form
 * manager, plugin map, interpreters and controller tables. When a ScriptInterpreter is set,
 * controller and form events go to it as named functions; otherwise the Controller and
 * ControllerCallback tables handle them. Visibility, read-only and mandatory changes are recorded
 * with the form manager against the field's binding path before being applied to the field.
 */
package com.c2s.formlib.core;

import android.text.TextUtils;
import android.util.DisplayMetrics;

import bsh.Interpreter;

import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.PluginDesc;
import com.c2s.formlib.model.items.RfidReaderDesc;
import com.c2s.formlib.model.itemsdata.AddressFieldData;
import com.c2s.formlib.model.itemsdata.BoolFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.CoordinatesFieldData;
import com.c2s.formlib.model.itemsdata.DoubleFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FloatFieldData;
import com.c2s.formlib.model.itemsdata.IntFieldData;
import com.c2s.formlib.model.itemsdata.NotificationFieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.c2s.formlib.model.services.EventArgs;
import com.c2s.formlib.model.services.IHostEventsFormManager;

import app.form.value.BooleanValue;
import app.form.value.ChoiceListValue;
import app.form.value.ChoiceValue;
import app.form.value.DateValue;
import app.form.value.DoubleValue;
import app.form.value.IntValue;
import app.form.value.ObjectValue;
import app.form.value.StringValue;
import app.form.value.Value;

import app.form.field.BaseField;
import app.form.field.DateTimeItem;
import app.form.field.FieldState;
import app.form.field.ScanField;
import app.form.field.TimeFieldUnit;

import app.script.ScriptFunctions;
import app.script.ScriptInterpreter;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;

import melvonia.Dependency;
import melvonia.DependencyListener;
import melvonia.FieldScope;

import util.BooleanConverter;
import util.DateUtils;
import util.ErrorUtils;
import util.FloatConverter;
import util.IntegerConverter;
import util.NumberConverter;

import debug.DebugFlags;
import notify.ErrorNotifier;
import plugin.ControlViewData;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Call is the ScriptFunctions entry point for scripts, and notifyDependValueChanged is the
 * DependencyListener hook that field dependencies use to reach this context.
 */
public class FormContext implements DependencyListener, ScriptFunctions {

    /**
     * Shared by every context because it is static. onEvent sets it to a new list only around
     * FORM_VALIDATING and back to null afterwards, so showWarning collects messages only while a
     * validation script runs.
     */
    private static ArrayList<String> mScriptWarningMessage;
    /**
     * Log tag built from the runtime class, so a subclass would log under its own name.
     */
    private String mTag = CrashLogger.classTag(getClass());
    private FormManager mFormManager;
    /**
     * Stored by the three-argument setScriptInfo and copied by reference into child contexts.
     */
    private Interpreter mInterpreter;

    /**
     * Keyed by the controller name found in a field descriptor. It stays null until setScriptInfo
     * runs, and children share the same map instance.
     */
    private Map<String, Controller> mControllerTable;
    private Map<String, ControllerCallback> mControllerCallbackTable;
    /**
     * When non-null, callController and onEvent use only this interpreter and never look at the
     * controller tables.
     */
    private ScriptInterpreter qcInterpreter;

    private DisplayMetrics mDisplayMetrics;
    /**
     * Keyed by plugin name. A child receives the parent's map reference at creation, so a later
     * setPluginMap on the parent does not reach existing children.
     */
    private Map<String, ControlViewData> mPluginMap;
    /**
     * Field lookup scope; every id-based getter and setter resolves fields here, except sums whose
     * id starts with "/".
     */
    public final FieldScope scope;

    /**
     * Root context: the scope inherits the form manager's read-only flag, and the interpreters and
     * tables stay null until setScriptInfo is called.
     */
    public FormContext(FormManager formManager, DisplayMetrics dm) {
        mFormManager = formManager;
        scope = new FieldScope(this, formManager.isReadOnly());
        mDisplayMetrics = dm;
        mPluginMap = new HashMap<>();
    }

    /**
     * The name is lowercased with Locale.ROOT so the child scope name does not change with the
     * device locale (for example, Turkish rules for "I"). All other fields are copied once here,
     * so setScriptInfo must be called on the parent before children are created for them to see
     * it.
     */
    private FormContext(FormContext parentContext, String name, boolean includedForm) {
        name = name.toLowerCase(Locale.ROOT);
        mFormManager = parentContext.mFormManager;
        scope = parentContext.scope.createChild(name, includedForm);
        mPluginMap = parentContext.mPluginMap;
        mInterpreter = parentContext.mInterpreter;
        mControllerTable = parentContext.mControllerTable;
        mControllerCallbackTable = parentContext.mControllerCallbackTable;
        mDisplayMetrics = parentContext.mDisplayMetrics;
        qcInterpreter = parentContext.qcInterpreter;
    }


    /**
     * Only function id 13 is handled; every path returns Java null rather than Value.NULL.
     */
    public static Value StaticCall(int functionId, List<Value> args) {
        switch (functionId) {
            case 13:
                debug(args);
                break;
        }

        return null;
    }

    /**
     * Expects at least one argument, because get(0) on an empty list throws. A non-string first
     * argument is ignored without logging.
     */
    public static void debug(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            StringValue stringValue = (StringValue) params.get(0);
            String text = stringValue.value;
            CrashLogger.getInstance().logVerbose("QCSCRIPT", text);
        }
    }

    /**
     * Ids that start with "/" resolve from the root form's scope through the form manager. For
     * example, "/total" searches the root scope and "total" searches this one; the id itself is
     * passed on unchanged.
     */
    private FieldScope getRootOrThisScope(String id) {
        if (id != null && id.startsWith("/"))
            return mFormManager.getFormContext().scope;

        return scope;
    }

    // Dispatches a script function call by its numeric id
    @Override
    public Value Call(int functionId, List<Value> params) {
        // Id 13 is not listed here and falls to Value.NULL, since StaticCall handles it. Id 16
        // returns Java null, while 9 to 12 return Value.NULL, and unknown ids also give
        // Value.NULL.
        switch (functionId) {
            case 1:
                return setValue(params);
            case 2:
                return getValAsBoolean(params);
            case 3:
                return getValAsDouble(params);
            case 4:
                return getValAsInt(params);
            case 5:
                return getValAsDate(params);
            case 6:
                return getValAsChoice(params);
            case 7:
                return getValAsChoiceList(params);
            case 8:
                return getValAsText(params);
            case 9:
                setReadOnly(params);
                return Value.NULL;
            case 10:
                setVisible(params);
                return Value.NULL;
            case 11:
                showWarning(params);
                return Value.NULL;
            case 12:
                showInformation(params);
                return Value.NULL;
            case 14:
                return getReadOnly(params);
            case 15:
                return getFormName(params);
            case 16:
                setMandatory(params);
                return null;
            case 17:
                return sumValAsInt(params);
            case 18:
                return sumValAsDouble(params);
            case 19:
                return enqueue(params);
            case 20:
                return dequeue(params);

            case 21:
                return getFormContext(params);
            case 22:
                return count();
            default:
                break;
        }

        return Value.NULL;
    }

    /**
     * Runs the controller named in the field's descriptor after its value changes. Nothing runs
     * while scope.isActive() is true, and a descriptor without a controller name is a no-op on
     * both paths.
     */
    public void callController(BaseField fieldLabel) {
        if (scope.isActive())
            return;

        // The interpreter path returns at its end, so the controller table below is used only when
        // no ScriptInterpreter was set.
        if (qcInterpreter != null) {
            String controlName = fieldLabel.getDescriptor().controller;
            if (controlName == null)
                return;
            // A field with a parent gets the parent's context, so a field inside a repeated or
            // nested form is handed the enclosing form's context rather than its own.
            FormContext formContext = fieldLabel.getParent() != null ? fieldLabel.getParent().getFormContext() : fieldLabel.getFormContext();
            // The script function is called with two arguments, the context and the field id. Any
            // exception is only traced; the user sees no error and nothing is rethrown.
            try {
                List<Value> params = new ArrayList<>();
                params.add(new ObjectValue(formContext));
                params.add(new StringValue(fieldLabel.getDescriptor().id));
                qcInterpreter.call(controlName, params, false);
            }catch (Exception ex){
                LoggerRegistry.getLogger().logTrace(mTag, "QCSCRIPT Interpreter callController : "  + controlName, 0, 9500);
            }
            return;
        }


        // Table path: the name must be a key of mControllerTable; unknown names are silently
        // skipped.
        if (mControllerTable == null)
            return;
        String controllerName = fieldLabel.getDescriptor().controller;
        if (controllerName == null) {
            return;
        }
        if (mControllerTable.containsKey(controllerName)) {
            LoggerRegistry.getLogger().logTrace(mTag, "callController: " + controllerName, 0, 9500);
            try {
                Controller controler = mControllerTable.get(controllerName);
                if (controler != null) {
                    LoggerRegistry.getLogger().logTrace(mTag, controllerName + ".onValueChanged", 0, 9500);
                    FormContext formContext = fieldLabel.getParent() != null ? fieldLabel.getParent().getFormContext() : fieldLabel.getFormContext();
                    controler.onValueChanged(formContext, fieldLabel.getDescriptor().id);
                } else {
                    LoggerRegistry.getLogger().logTrace(mTag, "controler not found!", 0, 9500);
                }
            } catch (Exception e) {
                // In debug builds the failure is rethrown and wrapped with the controller name, so
                // a script error stops execution instead of being shown as a notice.
                if (DebugFlags.enabled) {
                    throw new RuntimeException("Erreur du script " + controllerName, e);
                }
                // Builds a short message and a detail message. For an UndeclaredThrowableException
                // wrapping X("bad") whose cause is Y("oops"), emsg1 is "bad" and emsg2 is "oops".
                // Otherwise both fall back to the exception's own message and its cause's message.
                String emsg1 = "";
                String emsg2 = "";
                if (e instanceof UndeclaredThrowableException) {
                    Throwable iErr = ((UndeclaredThrowableException) e).getUndeclaredThrowable();
                    if (iErr != null) {
                        emsg1 = iErr.getMessage();
                        Throwable iErr2 = iErr.getCause();
                        if (iErr2 != null) {
                            emsg2 = iErr2.getMessage();
                        }
                    }
                }
                if (TextUtils.isEmpty(emsg1)) {
                    emsg1 = e.getMessage();
                }
                if (TextUtils.isEmpty(emsg2)) {
                    Throwable iErr2 = e.getCause();
                    if (iErr2 != null) {
                        emsg2 = iErr2.getMessage();
                    } else {
                        emsg2 = "";
                    }
                }
                // A null message still yields text here through string concatenation. The example
                // above produces "SCRIPT:bad" and the detail "ErreurScript: SCRIPT:bad-oops".
                emsg1 = "SCRIPT:" + emsg1;
                ErrorNotifier.error(BaseApplication.getInstance()
                        , "SCRIPT"
                        , emsg1
                        , "ErreurScript: " + emsg1 + "-" + emsg2);
            }
        }
    }

    /**
     * Counts the base fields known to this context's scope, not the whole form.
     */
    public Value count() {
        return new IntValue(scope.getBaseFieldCount());
    }

    public FormContext createChildContext(String id, boolean includedForm) {
        return new FormContext(this, id, includedForm);
    }

    /**
     * Needs a string queue name and a second argument. The second argument is cast to StringValue
     * without a check, so it must be a string. Any shorter or non-string-first call returns FALSE
     * without touching the queue.
     */
    public Value dequeue(List<Value> params) {
        if (params.size() > 0) {
            if (params.get(0) instanceof StringValue) {
                String queueName = ((StringValue) params.get(0)).value;
                if (params.size() > 1) {
                    String value = ((StringValue) params.get(1)).value;
                    return new BooleanValue(mFormManager.dequeue(queueName, value));
                }
            }
        }

        return BooleanValue.FALSE;
    }

    /**
     * Same argument rules as dequeue; the result is whatever the form manager's enqueue reports,
     * wrapped as a BooleanValue.
     */
    public Value enqueue(List<Value> params) {
        if (params.size() > 0) {
            if (params.get(0) instanceof StringValue) {
                String queueName = ((StringValue) params.get(0)).value;
                if (params.size() > 1) {
                    String value = ((StringValue) params.get(1)).value;
                    return new BooleanValue(mFormManager.enqueue(queueName, value));
                }
            }
        }

        return BooleanValue.FALSE;
    }

    public DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    /**
     * Returns null when the id is not found in this scope. The typed getters below rely on that
     * null to return null themselves.
     */
    public FieldData getFieldData(String id) {
        BaseField baseField = scope.getBaseField(id);
        if (baseField == null)
            return null;

        return baseField.getFieldData();
    }

    /**
     * An empty or null id selects this context; otherwise the found field's own context is used,
     * and an unknown id returns null. Any instanceIndex other than -1 then returns the child
     * context at that index from this context's scope.
     */
    public FormContext getFormContext(String id, int instanceIndex) {
        BaseField baseField = null;
        FormContext context = null;

        if (TextUtils.isEmpty(id)) {
            context = this;
        } else {
            baseField = scope.getBaseField(id);
            if (baseField == null)
                return null;
            context = baseField.getContext();
        }

        if (instanceIndex != -1 && context != null) {
            return scope.getChildFormContext(instanceIndex);
        }

        return context;
    }

    /**
     * The first argument is the field name; a non-string becomes null and so selects this context.
     * The optional second IntValue is the instance index, which defaults to -1 to mean no
     * indexing.
     */
    public Value getFormContext(List<Value> params) {
        FormContext formContext = null;
        String fieldName = null;
        int rowId = -1;
        if (params.size() > 1) {
            if (params.get(1) instanceof IntValue) {
                rowId = ((IntValue) params.get(1)).value;
            }
        }

        if (params.get(0) instanceof StringValue) {
            fieldName = ((StringValue) params.get(0)).value;
        }
        formContext = getFormContext(fieldName, rowId);

        if (formContext != null)
            return new ObjectValue(formContext);

        return Value.NULL;
    }

    /**
     * An IntValue of 1 asks for the running script's name, which requires qcInterpreter to be set.
     * Any other or missing argument gives the form's name.
     */
    public Value getFormName(List<Value> params) {
        if (params.size() > 0) {
            if (params.get(0) instanceof IntValue) {
                if (((IntValue) params.get(0)).value == 1)
                    return new StringValue(qcInterpreter.getScriptName());
            }
        }
        return new StringValue(mFormManager.getForm().name);
    }

    public BaseField getManager(String id) {
        return scope.getBaseField(id);
    }

    /**
     * Only descriptors of type Plugin are looked up, by their pluginName. Other field types, or
     * names absent from the map, return null.
     */
    public ControlViewData getPlugin(BaseField fieldLabel) {
        if (mPluginMap != null) {
            ItemType atomType = fieldLabel.getDescriptor().getFieldType();
            if (atomType == ItemType.Plugin) {
                PluginDesc desc = (PluginDesc) fieldLabel.getDescriptor();
                if (mPluginMap.containsKey(desc.pluginName)) {
                    return mPluginMap.get(desc.pluginName);
                }
            }
        }
        return null;
    }

    /**
     * With a string id, returns TRUE when the field is missing or read-only. With no string
     * argument, returns the read-only flag of the whole form from the manager.
     */
    public Value getReadOnly(List<Value> params) {
        if (params.size() > 0) {
            if (params.get(0) instanceof StringValue) {
                StringValue idFiledValue = (StringValue) params.get(0);
                if (idFiledValue != null) {
                    BaseField baseField = scope.getBaseField((String) idFiledValue.value);
                    if (baseField == null || baseField.isReadOnly()) {
                        return BooleanValue.TRUE;
                    }
                    return BooleanValue.FALSE;
                } else {
                    return BooleanValue.TRUE;
                }
            }
        }

        if (mFormManager.isReadOnly())
            return BooleanValue.TRUE;
        return BooleanValue.FALSE;
    }

    /**
     * Script wrapper pattern used by all getValAs methods: a string first argument is the field
     * id, and a null conversion becomes Value.NULL. An empty list throws on get(0).
     */
    public Value getValAsBoolean(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            String fieldName = ((StringValue) params.get(0)).value;
            Boolean value = getValAsBoolean(fieldName);
            if (value != null)
                return new BooleanValue(value);
        }
        return Value.NULL;
    }

    /**
     * Numbers map to true only when greater than zero, so 0.5 gives true and -1 or 0 give false.
     * Strings are parsed with FALSE as the fallback, and a BoolFieldData's own value, null
     * included, is returned as is.
     */
    public Boolean getValAsBoolean(String id) {
        FieldData baseValue = getFieldData(id);
        if (baseValue == null)
            return null;

        if (baseValue instanceof BoolFieldData) {
            return ((BoolFieldData) baseValue).Value;
        } else if (baseValue instanceof DoubleFieldData) {
            // A null numeric value skips the return and reaches the final null, so an empty number
            // field has no boolean value.
            Double value = ((DoubleFieldData) baseValue).Value;
            if (value != null)
                return new Boolean(((DoubleFieldData) baseValue).Value > 0 ? true : false);
        } else if (baseValue instanceof FloatFieldData) {
            Float value = ((FloatFieldData) baseValue).Value;
            if (value != null)
                return new Boolean(value > 0 ? true : false);
        } else if (baseValue instanceof IntFieldData) {
            Integer value = ((IntFieldData) baseValue).Value;
            if (value != null)
                return new Boolean(((IntFieldData) baseValue).Value > 0 ? true : false);
        } else if (baseValue instanceof StringFieldData) {
            return BooleanConverter.parseBoolean(((StringFieldData) baseValue).Value, Boolean.FALSE);
        }

        return null;
    }

    /**
     * Only choice fields yield a Choice; every other data type gives null.
     */
    public Choice getValAsChoice(String id) {
        FieldData baseValue = getFieldData(id);
        if (baseValue == null)
            return null;

        if (baseValue instanceof ChoiceFieldData) {
            return ((ChoiceFieldData) baseValue).Value;
        }

        return null;
    }

    public Value getValAsChoice(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            Choice fieldValue = getValAsChoice(((StringValue) params.get(0)).value);
            if (fieldValue != null)
                return new ChoiceValue(fieldValue);
        }

        return Value.NULL;
    }

    /**
     * A ScanField with a delimiter and non-empty text is split into choices that carry only a
     * value. For example, ";" splits "A;B;C" into three choices. String.split treats the delimiter
     * as a regular expression and drops trailing empty parts.
     */
    public ChoiceList getValAsChoiceList(String id) {
        FieldData data = getFieldData(id);
        BaseField baseField = getManager(id);
        if (data == null)
            return null;

        // The casts assume a ScanField always has an RfidReaderDesc descriptor and
        // StringFieldData. If the delimiter or the text is empty, the method continues to the
        // ChoiceListFieldData check below.
        if (baseField instanceof ScanField) {
            String delimiter = ((RfidReaderDesc) baseField.getDescriptor()).delimiter;
            String rawData = ((StringFieldData) data).Value;
            if (!TextUtils.isEmpty(delimiter) && !TextUtils.isEmpty(rawData)) {
                ChoiceList list = new ChoiceList();
                List<String> values = Arrays.asList(rawData.split(delimiter));

                for (String v : values) {
                    Choice c = new Choice();
                    c.setValue(v);
                    list.add(c);
                }
                return list;
            }
        }

        if (data instanceof ChoiceListFieldData) {
            return ((ChoiceListFieldData) data).Value;
        }


        return null;
    }

    /**
     * A null choice list, from an unknown field or a non-list type, becomes Value.NULL.
     */
    public Value getValAsChoiceList(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            ChoiceList fieldValue = getValAsChoiceList(((StringValue) params.get(0)).value);
            if (fieldValue != null)
                return new ChoiceListValue(fieldValue);
        }
        return Value.NULL;
    }

    public Value getValAsDate(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            String fieldName = ((StringValue) params.get(0)).value;
            Date value = getValAsDate(fieldName);
            if (value != null)
                return new DateValue(value);
        }


        return Value.NULL;
    }

    /**
     * The field class decides the result, not the data type. A DateTimeItem's text is parsed as an
     * ISO or local date, a TimeFieldUnit's text as a time, and any other field gives null.
     */
    public Date getValAsDate(String id) {
        BaseField fieldUI = scope.getBaseField(id);
        if (fieldUI == null)
            return null;

        if (fieldUI instanceof DateTimeItem) {
            return DateUtils.parseIsoOrLocalDate(((StringFieldData) ((DateTimeItem) fieldUI).getFieldData()).Value);
        } else if (fieldUI instanceof TimeFieldUnit) {
            return DateUtils.parseTime(((StringFieldData) ((TimeFieldUnit) fieldUI).getFieldData()).Value);
        }

        return null;
    }

    public Value getValAsDouble(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            String fieldName = ((StringValue) params.get(0)).value;
            Double value = getValAsDouble(fieldName);
            if (value != null)
                return new DoubleValue(value);
        }
        return Value.NULL;
    }

    /**
     * Float and int values are widened to double. Text goes through NumberConverter, and null
     * numeric values give null.
     */
    public Double getValAsDouble(String id) {
        FieldData baseValue = getFieldData(id);
        if (baseValue == null)
            return null;

        if (baseValue instanceof DoubleFieldData) {
            return ((DoubleFieldData) baseValue).Value;
        } else if (baseValue instanceof FloatFieldData) {
            Float value = ((FloatFieldData) baseValue).Value;
            return value != null ? new Double(value) : null;
        } else if (baseValue instanceof IntFieldData) {
            Integer value = ((IntFieldData) baseValue).Value;
            return value != null ? new Double((double) value) : null;
        } else if (baseValue instanceof StringFieldData) {
            return NumberConverter.parseDouble(((StringFieldData) baseValue).Value);
        }

        return null;
    }

    public Value getValAsInt(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            String fieldName = ((StringValue) params.get(0)).value;
            Integer value = getValAsInt(fieldName);
            if (value != null)
                return new IntValue(value);
        }

        return Value.NULL;
    }

    /**
     * An int field whose value is null gives 0, while a null float or double gives null. Fractions
     * round half up through Math.round, so 2.5 becomes 3 and -2.5 becomes -2. The double result of
     * Math.round is a long cast to int.
     */
    public Integer getValAsInt(String fieldName) {
        FieldData baseValue = getFieldData(fieldName);
        if (baseValue == null)
            return null;

        if (baseValue instanceof IntFieldData) {
            Integer value = ((IntFieldData) baseValue).Value;
            return value == null ? 0 : value;

        } else if (baseValue instanceof FloatFieldData) {
            Float value = ((FloatFieldData) baseValue).Value;
            return value != null ? new Integer(Math.round(value)) : null;
        } else if (baseValue instanceof DoubleFieldData) {
            Double value = ((DoubleFieldData) baseValue).Value;
            return value != null ? new Integer((int) Math.round(value)) : null;

        } else if (baseValue instanceof StringFieldData) {
            return IntegerConverter.parseInteger(((StringFieldData) baseValue).Value);
        }

        return null;
    }

    public Value getValAsText(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            String value = getValAsText(((StringValue) params.get(0)).value);
            if (value != null)
                return new StringValue(value);
        }

        return Value.NULL;
    }

    /**
     * Each data type has its own formatter, all called with a null argument. Single and multiple
     * choices with a null value give null, while address, notification and boolean data always go
     * through asDisplayString.
     */
    public String getValAsText(String id) {
        FieldData baseValue = getFieldData(id);
        if (baseValue == null)
            return null;

        if (baseValue instanceof StringFieldData) {
            return ((StringFieldData) baseValue).Value;
        } else if (baseValue instanceof FloatFieldData) {
            return FloatConverter.formatFloat(((FloatFieldData) baseValue).Value, null);
        } else if (baseValue instanceof IntFieldData) {
            return IntegerConverter.integerToString(((IntFieldData) baseValue).Value, null);
        } else if (baseValue instanceof DoubleFieldData) {
            return NumberConverter.formatDefaultOrDefault(((DoubleFieldData) baseValue).Value, null);
        } else if (baseValue instanceof CoordinatesFieldData) {
            Coordinates value = ((CoordinatesFieldData) baseValue).Value;
            return value == null ? null : value.toString();
        } else if (baseValue instanceof ChoiceListFieldData) {
            ChoiceListFieldData item = (ChoiceListFieldData) baseValue;
            return item.Value == null ? null : item.asDisplayString(null);
        } else if (baseValue instanceof ChoiceFieldData) {
            ChoiceFieldData item = (ChoiceFieldData) baseValue;
            return item.Value == null ? null : item.asDisplayString(null);
        } else if (baseValue instanceof AddressFieldData) {
            AddressFieldData item = (AddressFieldData) baseValue;
            return item.asDisplayString(null);
        } else if (baseValue instanceof NotificationFieldData) {
            NotificationFieldData item = (NotificationFieldData) baseValue;
            return item.asDisplayString(null);
        } else if (baseValue instanceof BoolFieldData) {
            BoolFieldData item = (BoolFieldData) baseValue;
            return item.asDisplayString(null);
        }
        return null;
    }

    @Override
    public void notifyDependValueChanged(Dependency dependency, String Uuid, BaseField sender) {
        if (DebugFlags.enabled) {
            String msg = String.format("propagate %s for tag (%s)->stateChanged", Uuid, sender.getDescriptor().label);
            LoggerRegistry.getLogger().logTrace(mTag, msg, 0, 9500);
        }
        final Dependency innerDependency = dependency;
        sender.setEventHandler(innerDependency);
    }

    /**
     * With a ScriptInterpreter, only root-form events map to script function names. A subform
     * event leaves methodName null and returns without calling anything, and it does not fall back
     * to the callback table either.
     */
    public void onEvent(int eventId, EventArgs eventArgs, boolean isRootForm, String formName) {
        if (qcInterpreter != null) {
            String methodName = null;
            if (isRootForm) {
                switch (eventId) {

                    case IHostEventsFormManager.FORM_LOADED:
                        methodName = "FormEvent_OnFormLoaded";
                        break;
                    case IHostEventsFormManager.FORM_PAUSE:
                        methodName = "FormEvent_OnFormPause";
                        break;
                    case IHostEventsFormManager.FORM_VALIDATING:
                        // A fresh list is created before the validating script runs so that
                        // showWarning calls made during it are collected.
                        mScriptWarningMessage = new ArrayList<>();
                        methodName = "FormEvent_OnFormValidating";
                        break;
                    case IHostEventsFormManager.FORM_ADD_RECORD:
                        methodName = "FormEvent_OnRowAdded";
                        break;
                    case IHostEventsFormManager.FORM_DEL_RECORD:
                        methodName = "FormEvent_OnRowDeleted";
                        break;
                }
            }
            if (methodName != null) {
                // The script receives this context first and then the form name, but only when one
                // is given.
                List<Value> params = new ArrayList<>();
                params.add(new ObjectValue(this));

                if (formName != null)
                    params.add(new StringValue(formName));

                try {
                    Object result = qcInterpreter.call(methodName, params, true);
                    // After validation, the collected warnings are joined into eventArgs.mResult,
                    // so ["A", "B"] becomes "A, B". A BooleanValue false from the script cancels
                    // the event and true lets it continue; any other result leaves the cancel flag
                    // unchanged.
                    if (eventId == IHostEventsFormManager.FORM_VALIDATING) {
                        if (!mScriptWarningMessage.isEmpty()) {
                            eventArgs.mResult = String.join(", ", mScriptWarningMessage);
                        }
                        if( result != null && result instanceof BooleanValue) {
                            eventArgs.setCancelEvent(((BooleanValue)result).value ? false : true);
                        }
                        // Resetting to null stops warnings raised outside validation from being
                        // collected.
                        mScriptWarningMessage = null;
                    }
                } catch (Exception e) {
                    LoggerRegistry.getLogger().logTrace(mTag, "QCSCRIPT Interpreter callController : " + methodName + " " + ErrorUtils.getCauseMessage(e), 0, 9500);
                    // A failing validation script also clears the list, so an exception never
                    // leaves collection switched on.
                    if (eventId == IHostEventsFormManager.FORM_VALIDATING) {
                        mScriptWarningMessage = null;
                    }
                }
            }

            return;
        }

        // Callback-table path: every registered callback's onFormLoaded is called in the key set's
        // order, whatever the event id.
        if (mControllerCallbackTable == null) {
            return;
        }

        LoggerRegistry.getLogger().logTrace(mTag, "callControllerCallback: ", 0, 9500);
        for (String controllerName : mControllerCallbackTable.keySet()) {
            try {
                ControllerCallback controler = mControllerCallbackTable.get(controllerName);
                if (controler != null) {
                    LoggerRegistry.getLogger().logTrace(mTag, controllerName + ".onFormLoaded", 0, 9500);
                    controler.onFormLoaded(this);
                } else {
                    LoggerRegistry.getLogger().logTrace(mTag, "controlerCallback not found!", 0, 9500);
                }
            } catch (Exception e) {
                // Debug builds rethrow with the cause message; other builds show an error notice
                // and keep looping, so one failing callback does not stop the others.
                if (DebugFlags.enabled) {
                    throw new RuntimeException(ErrorUtils.getCauseMessage(e));
                }
                ErrorNotifier.error(BaseApplication.getInstance(),
                        "Erreur de script",
                        ErrorUtils.getCauseMessage(e),
                        "ErreurScript: " + e.getMessage() + "-" + ErrorUtils.getCauseMessage(e));
            }
        }
    }

    /**
     * Resolves the id in this scope; an unknown id reaches the null guard of the BaseField
     * overload.
     */
    public void setMandatory(String id, boolean isMandatory) {
        setMandatory(scope.getBaseField(id), isMandatory);
    }

    /**
     * Needs a string id and a BooleanValue second argument; any other types do nothing. An empty
     * list throws on get(0).
     */
    public void setMandatory(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            StringValue idFiledValue = (StringValue) params.get(0);
            if (params.get(1) instanceof BooleanValue) {
                BooleanValue isMandatory = (BooleanValue) params.get(1);
                setMandatory(idFiledValue.value, isMandatory.value);
            }
        }
    }

    public void setMandatory(BaseField fieldNode, boolean isMandatory) {
        if (fieldNode == null)
            return;
        // The state is stored only when it differs from the descriptor's default and is removed
        // when it matches. For example, with a default of false, setting true registers
        // Mandatory=true, and a later false removes that state.
        if(fieldNode.getDescriptor().isMandatory != isMandatory){
            mFormManager.registerNewState(fieldNode.getBinding().path, FieldState.Mandatory, isMandatory);
        } else
            mFormManager.removeState(fieldNode.getBinding().path, FieldState.Mandatory);
        CrashLogger.getInstance().logNotice(mTag, String.format("setMandatory %1$s %2$b", fieldNode.getDescriptor().id, isMandatory));
        fieldNode.setMandatory(isMandatory);
    }

    /**
     * Replaces only this context's reference; children created earlier keep the map they copied.
     */
    public void setPluginMap(Map<String, ControlViewData> pluginMap) {
        mPluginMap = pluginMap;
    }

    public void setReadOnly(String id, boolean isReadOnly) {
        setReadOnly(scope.getBaseField(id), isReadOnly);
    }

    public void setReadOnly(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            StringValue idFiledValue = (StringValue) params.get(0);
            if (params.get(1) instanceof BooleanValue) {
                BooleanValue isReadOnly = (BooleanValue) params.get(1);
                setReadOnly(idFiledValue.value, isReadOnly.value);
            }
        }
    }

    /**
     * Same rule as setMandatory, compared against the descriptor's fieldIsReadOnly. Unlike
     * setMandatory, this logs no notice.
     */
    public void setReadOnly(BaseField fieldNode, boolean isReadOnly) {
        if (fieldNode == null)
            return;
        if (fieldNode.getDescriptor().fieldIsReadOnly != isReadOnly) {
            mFormManager.registerNewState(fieldNode.getBinding().path, FieldState.ReadOnly, isReadOnly);
        }else
            mFormManager.removeState(fieldNode.getBinding().path, FieldState.ReadOnly);
        fieldNode.setReadOnly(isReadOnly);
    }

    /**
     * Selects the controller-table path. It must run before child contexts are created, because
     * children copy these references only at construction.
     */
    public void setScriptInfo(Interpreter interpreter, Map<String, Controller> controllerTable, Map<String, ControllerCallback> controllerCallbackTable) {
        mInterpreter = interpreter;
        mControllerTable = controllerTable;
        mControllerCallbackTable = controllerCallbackTable;
    }

    /**
     * Selects the interpreter path, which takes precedence over any controller tables that are
     * set. Like the other setScriptInfo, it reaches only children created afterwards.
     */
    public void setScriptInfo(ScriptInterpreter qcInterpreter) {
        this.qcInterpreter = qcInterpreter;
    }

    // Each character is a flag ('1' on, '0' off): visible, read-only, mandatory,
    // and a fourth one passed to onMandatoryChanged
    public void setState(BaseField fieldNode, String xml) {
        if (fieldNode == null)
            return;

        if (xml == null)
            return;

        // Characters other than '0' and '1' leave that attribute unchanged, and a short string
        // affects only the leading flags. For example, "1-0" shows the field, leaves read-only as
        // it is and clears mandatory.
        char[] values = xml.toCharArray();
        if (values.length > 0) {
            if (values[0] == '1')
                setVisible(fieldNode, true);
            else if (values[0] == '0')
                setVisible(fieldNode, false);
        }

        if (values.length > 1) {
            if (values[1] == '1')
                setReadOnly(fieldNode, true);
            else if (values[1] == '0')
                setReadOnly(fieldNode, false);
        }

        if (values.length > 2) {
            if (values[2] == '1')
                setMandatory(fieldNode, true);
            else if (values[2] == '0')
                setMandatory(fieldNode, false);
        }

        if (values.length > 3) {
            if (values[3] == '1')
                fieldNode.onMandatoryChanged(true);
            else if (values[3] == '0')
                fieldNode.onMandatoryChanged(false);
        }
    }

    /**
     * The second argument is unwrapped to a raw object with getValue, and an empty or one-element
     * list throws. The result is TRUE only when the field accepted the value.
     */
    public Value setValue(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            StringValue fieldId = (StringValue) params.get(0);
            Object value = params.get(1).getValue();
            return new BooleanValue(setValue((String) fieldId.value, value));
        }

        return Value.NULL;
    }

    /**
     * Uses the field's current data, or builds new data with toFieldData(null) when there is none.
     * setForcedValue converts and stores the raw value, and only on success are the values pushed
     * back into the field. Every failure returns false, and the trace is logged only in debug
     * builds.
     */
    public boolean setValue(String id, Object newValue) {

        BaseField fieldNode = scope.getBaseField(id);
        if (fieldNode == null) {
            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(mTag, String.format("setValue Id=%1$s newValue=%2$s NOT FOUND", id, newValue != null ? newValue.toString() : "null"));
            return false;
        }

        FieldData baseValue = fieldNode.getFieldData();
        if (baseValue == null) {
            baseValue = fieldNode.toFieldData(null);
        }
        if (baseValue == null) {
            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(mTag, String.format("setValue Id=%1$s newValue=%2$s NO FIELDDATA", id, newValue != null ? newValue.toString() : "null"));
            return false;
        }

        if (baseValue.setForcedValue(newValue, fieldNode)) {
            fieldNode.setValues(baseValue);
            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(mTag, String.format("setValue Id=%1$s newValue=%2$s", id, newValue != null ? newValue.toString() : "null"));
            return true;
        }

        if (DebugFlags.enabled)
            CrashLogger.getInstance().logNotice(mTag, String.format("setValue Id=%1$s newValue=%2$s ECHEC forcedValue", id, newValue != null ? newValue.toString() : "null"));

        return false;
    }

    /**
     * Resolves the id in this scope; an unknown id reaches the null guard of the BaseField
     * overload.
     */
    public void setVisible(String id, boolean isVisible) {
        setVisible(scope.getBaseField(id), isVisible);
    }

    /**
     * Needs a string id and a BooleanValue; any other types are ignored without notice.
     */
    public void setVisible(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            StringValue idFiledValue = (StringValue) params.get(0);
            if (params.get(1) instanceof BooleanValue) {
                BooleanValue isVisible = (BooleanValue) params.get(1);
                setVisible(idFiledValue.value, isVisible.value);
            }
        }
    }

    /**
     * The current value is what the field would show without a script override. No rule means
     * visible; a constant rule is evaluated now; a non-constant rule sets the current value to the
     * opposite of the request, so that case always registers a state. For example, with no rule,
     * hiding registers Visible=false and showing again removes it.
     */
    public void setVisible(BaseField fieldNode, boolean isVisible) {
        if (fieldNode == null)
            return;
        boolean current = true;
        VisibilityRule rule = fieldNode.getVisibility();
        if(rule == null)
            current = true;
        else
            if(rule.isConstant)
                current = rule.isVisible(this, fieldNode);
            else
                current = !isVisible;

        if (current != isVisible) {
            mFormManager.registerNewState(fieldNode.getBinding().path, FieldState.Visible, isVisible);
        }else
            mFormManager.removeState(fieldNode.getBinding().path, FieldState.Visible);
        CrashLogger.getInstance().logNotice(mTag, String.format("setVisible %1$s %2$b", fieldNode.getDescriptor().id, isVisible));
        fieldNode.applyVisibility(isVisible, true);
    }

    /**
     * Null or empty messages are dropped without any notice.
     */
    public void showInformation(String message) {
        if (message != null && message.length() > 0)
            ErrorNotifier.info(BaseApplication.getInstance()
                    , "SCRIPT"
                    , message);
    }

    /**
     * Script form of showInformation: only a non-empty string first argument is shown.
     */
    public void showInformation(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            StringValue message = (StringValue) params.get(0);
            if (message != null) {
                if (((String) message.value) != null && ((String) message.value).length() > 0)
                    ErrorNotifier.info(BaseApplication.getInstance()
                            , "SCRIPT"
                            , (String) message.value);
            }
        }
    }

    public void showWarning(String message) {
        if (message != null && message.length() > 0)
            ErrorNotifier.warning(BaseApplication.getInstance()
                    , "SCRIPT"
                    , message);
    }

    /**
     * Besides showing the notice, the message is collected into the validation warnings, but only
     * while a validating script runs.
     */
    public void showWarning(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            StringValue message = (StringValue) params.get(0);
            if (message != null) {
                if (((String) message.value) != null && ((String) message.value).length() > 0) {
                    ErrorNotifier.warning(BaseApplication.getInstance()
                            , "SCRIPT"
                            , (String) message.value);
                    if (mScriptWarningMessage != null) {
                        mScriptWarningMessage.add((String) message.value);
                    }
                }
            }
        }
    }

    /**
     * sumValAsDouble never returns null, so this wrapper always returns a DoubleValue for a string
     * argument.
     */
    public Value sumValAsDouble(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            String fieldName = ((StringValue) params.get(0)).value;
            Double value = sumValAsDouble(fieldName);
            if (value != null)
                return new DoubleValue(value);
        }
        return Value.NULL;
    }

    /**
     * Sums every field that shares the id, such as one field repeated across rows, searching from
     * the root when the id starts with "/". Null values count as 0, and data types other than
     * double, float and int are skipped. For example, values 1.5, null and int 2 give 3.5. With no
     * matching fields, it returns 0.0 rather than null.
     */
    public Double sumValAsDouble(String fieldName) {

        // This local variable hides the scope field, so a "/" id searches the root scope instead
        // of this one.
        FieldScope scope = getRootOrThisScope(fieldName);
        List<BaseField> fieldNodes = scope.getBaseFieldsFromId(fieldName);
        if (fieldNodes == null || fieldNodes.size() == 0) {
            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(mTag, String.format("sumValAsDouble %1$s NO FIELD", fieldName));
            return (new Double(0));
        }
        double sum = 0;
        for (BaseField manager : fieldNodes) {
            FieldData baseValue = manager.getFieldData();
            double value = 0.0;
            if (baseValue instanceof DoubleFieldData) {
                DoubleFieldData dfv = (DoubleFieldData) baseValue;
                if (dfv == null || dfv.Value == null)
                    value = 0.0;
                else
                    value = ((DoubleFieldData) dfv).Value;
                sum += value;
            } else if (baseValue instanceof FloatFieldData) {
                FloatFieldData dfv = (FloatFieldData) baseValue;
                if (dfv == null || dfv.Value == null)
                    value = 0.0;
                else
                    value = ((FloatFieldData) dfv).Value;
                sum += value;
            } else if (baseValue instanceof IntFieldData) {
                IntFieldData dfv = (IntFieldData) baseValue;
                if (dfv == null || dfv.Value == null)
                    value = 0;
                else
                    value = ((IntFieldData) dfv).Value;
                sum += value;
            }

            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(mTag, String.format("sumValAsDouble %1$s %2$f", manager.getDescriptor().id, sum));
        }

        return (new Double(sum));
    }

    public Value sumValAsInt(List<Value> params) {
        if (params.get(0) instanceof StringValue) {
            String fieldName = ((StringValue) params.get(0)).value;
            Integer value = sumValAsInt(fieldName);
            if (value != null)
                return new IntValue(value);
        }

        return Value.NULL;
    }

    /**
     * Reads getCurrentValue instead of field data. Each double or float is truncated toward zero
     * before it is added, so 1.9, 2.9 and 3 sum to 6 here but to 7.8 in sumValAsDouble. The int
     * sum wraps on overflow, and no matching fields give 0.
     */
    public Integer sumValAsInt(String fieldName) {

        FieldScope scope = getRootOrThisScope(fieldName);
        List<BaseField> fieldNodes = scope.getBaseFieldsFromId(fieldName);
        if (fieldNodes == null || fieldNodes.size() == 0) {
            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(mTag, String.format("sumValAsInt %1$s NO FIELD", fieldName));
            return new Integer(0);
        }

        int sum = 0;
        for (BaseField manager : fieldNodes) {
            Object fieldValue = manager.getCurrentValue();
            if (fieldValue instanceof Double) {
                sum += (int) ((Double) fieldValue).doubleValue();
            } else if (fieldValue instanceof Float) {
                sum += (int) ((Float) fieldValue).floatValue();
            } else if (fieldValue instanceof Integer) {
                sum += (Integer) fieldValue;
            }
            if (DebugFlags.enabled)
                CrashLogger.getInstance().logNotice(mTag, String.format("sumValAsInt %1$s %2$d", manager.getDescriptor().id, sum));
        }

        return new Integer(sum);
    }
}
