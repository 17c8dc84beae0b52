/*
 * Loads form templates through a TemplateProvider and prepares them for display. loadForm fetches
 * a form (cached per id), optionally splices in included forms and resolves mandatory flags, then
 * lets ListLoader and ActionDataLoader fill lists and action data. On a form's first load, if it
 * has a BeanShell script and no QC script, it appends generated script that registers each field
 * controller and the form-loaded callback. Model-type templates also keep their serialized body,
 * which getTemplateBodies returns as JSON.
 */
package com.c2s.formlib.model;

import android.text.TextUtils;

import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.form2.ErrorCode;
import app.form2.FormException;
import debug.DebugFlags;

import com.c2s.formlib.core.FormLoadListener;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.IncludeDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.UseType;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class FormLoader {
    public static final int LOADER_STEP_TODOLIST = 5;
    private final String mTag = getClass().getSimpleName();
    private TemplateProvider mTemplateProvider;
    private ListLoader mListLoader;
    private ActionDataLoader mActionDataLoader;
    /**
     * Forms by requested id. loadForm and resolveIncludes check it to tell a first load from a
     * repeat.
     */
    private HashMap<String, Form> mFormTable;
    private HashMap<String, String> mTemplateBodiesDico;
    private FormLoadListener mCallBack;

    /**
     * A null provider is rejected at once. The callback is stored as given, possibly null, and
     * handed to both sub-loaders on every load.
     */
    public FormLoader(TemplateProvider templateProvider, FormLoadListener callback) {
        if (templateProvider == null) {
            throw new IllegalArgumentException("Un provider est requis !");
        }

        mTemplateProvider = templateProvider;
        mListLoader = new ListLoader(templateProvider);
        mActionDataLoader = new ActionDataLoader(templateProvider);

        mFormTable = new HashMap<>();
        mTemplateBodiesDico = new HashMap<>();


        this.mCallBack = callback;
    }

    /**
     * Builds a BeanShell snippet that wraps the script's FormEvent_onFormLoaded(fc) function in an
     * object exposing onFormLoaded. The snippet registers that object through
     * form.addControllerCallback and runs the wrapper immediately.
     */
    private String addEventScript() {
        StringBuilder controllerScript = new StringBuilder();

        controllerScript.append("private static void addOnFormLoaded() {");

        controllerScript.append("onFormLoaded(fc) {");
        controllerScript.append("FormEvent_onFormLoaded(fc);");
        controllerScript.append("}");
        controllerScript.append("form.addControllerCallback(\"FormEvent_onFormLoaded\",this);");

        controllerScript.append("}");

        controllerScript.append("addOnFormLoaded();");

        return controllerScript.toString();
    }

    /**
     * For the listener "onCity" this yields a function addonCity that registers, through
     * form.addController under "onCity", an object forwarding onValueChanged(fc,id) to
     * onCity(fc,id). The caller appends the call addonCity();.
     */
    private String addFunctionScript(String listener) {
        StringBuilder controllerScript = new StringBuilder();

        controllerScript.append("private static void add").append(listener).append("() {");

        // Ecoute du champ
        controllerScript.append("onValueChanged(fc,id) {");
        controllerScript.append(listener).append("(fc,id);");
        controllerScript.append("}");

        // Ajout du contrôleur au formulaire
        controllerScript.append("form.addController(\"").append(listener).append("\",this);");

        controllerScript.append("}");

        return controllerScript.toString();
    }

    /**
     * Sets isMandatory from each item's use type: Required gives true, Optional gives false, and
     * Inherited copies the parent's flag (false at top level, where parent is null). Other values
     * leave the flag unchanged. Containers are handled depth first, so their children's flags
     * exist before a ChildsValue container derives its own.
     */
    private void applyUse(FieldDesc parent, List<FieldDesc> items) {
        if (items == null)
            return;

        for (FieldDesc field : items) {
            switch (field.mandatory) {
                case Required:
                    field.isMandatory = true;
                    break;
                case Optional:
                    field.isMandatory = false;
                    break;
                case Inherited: {
                    field.isMandatory = parent != null && parent.isMandatory;
                }
                break;
                default:
                    break;
            }

            if (field instanceof BaseContainerDesc) {
                BaseContainerDesc container = (BaseContainerDesc) field;
                applyUse(field, container.items);

                // A ChildsValue container is mandatory if at least one direct child is. Children
                // [Optional, Required] give true; an empty list gives false. Inherited children
                // were resolved earlier, against the container's previous flag.
                if (field.mandatory == UseType.ChildsValue && container.items != null) {
                    boolean sibMandatory = false;
                    for (FieldDesc subField : container.items) {
                        if (subField.isMandatory) {
                            sibMandatory = true;
                            break;
                        }
                    }

                    field.isMandatory = sibMandatory;
                }
            }
        }
    }

    /**
     * Returns the cached form, or asks the provider. A provider exception becomes
     * ErrorCode.FormError and a null result becomes ErrorCode.FormNotFound. Fetched model-type
     * forms store their serialized body under the form's own id.
     */
    private Form getTemplateById(String templateId) {
        Form form = mFormTable.get(templateId);

        if (form == null) {
            try {
                form = mTemplateProvider.getTemplateById(templateId);
            } catch (Exception e) {
                throw new FormException(ErrorCode.FormError, templateId, e);
            }

            if (form == null)
                throw new FormException(ErrorCode.FormNotFound, templateId);

            if (form.formtype == Form.FORMTYPE_MODEL) {
                mTemplateBodiesDico.put(form.id, form.getSerializedBody());
            }
        }

        mFormTable.put(templateId, form);

        return form;
    }

    private void merge(List<FieldDesc> fields, Extend extend) {
        if (fields == null)
            return;

        for (int i = 0; i < fields.size(); i++) {
            FieldDesc field = fields.get(i);

            // Les containers
            if (field.getFieldType() == ItemType.Group || field.getFieldType() == ItemType.Dialog || field.getFieldType() == ItemType.RepeatableGroup || field.getFieldType() == ItemType.Step) {
                merge(((BaseContainerDesc) field).items, extend);
            }
        }
    }

    private Form mergeForm(Form form, Form template) {
        return form;
    }

    /**
     * Gathers every non-empty controller id on the field or below it, each mapped to TRUE, so a
     * controller shared by several fields appears once.
     */
    private void recursivPopulateControllerDico(FieldDesc field, HashMap<String, Boolean> dico) {
        String controllerId = field.controller;

        if (!TextUtils.isEmpty(controllerId)) {
            // On cherche si le controller est déjà enregistré
            if (!dico.containsKey(controllerId) ||
                    dico.containsKey(controllerId) && (dico.get(controllerId) == null || !dico.get(controllerId)))
                dico.put(controllerId, Boolean.TRUE);
        }

        if (field instanceof BaseContainerDesc) {
            List<FieldDesc> fields = ((BaseContainerDesc) field).items;
            if (fields == null)
                return;

            for (FieldDesc subFields : fields) {

                recursivPopulateControllerDico(subFields, dico);
            }
        }
    }

    private Form resolveIncludes(Form form) throws IOException {
        resolveIncludes(form, form.getItems());

        return form;
    }

    private void resolveIncludes(Form form, List<FieldDesc> items) throws IOException {
        if (items == null)
            return;

        for (int i = 0; i < items.size(); i++) {
            FieldDesc current = items.get(i);

            if (current.getFieldType() == ItemType.Include) {
                IncludeDesc include = (IncludeDesc) current;

                // Si le modèle est déjà chargé, son style et son script ne sont pas ajoutés une nouvelle fois
                boolean alreadyLoaded = mFormTable.containsKey(include.modelId);

                Form formAnnexe = loadForm(include.modelId, true, false);

                if (!alreadyLoaded) {
                    // application du style du formulaire inclus
                    form.getStyle().insertStyle(formAnnexe.getStyle());

                    // A QC script from the included form is kept separately under that form's
                    // name. Otherwise its BeanShell script is appended to the host script after a
                    // newline, or becomes the host script if there was none.
                    if (!TextUtils.isEmpty(formAnnexe.getQcScriptObj())) {
                        form.addChildQcScript(formAnnexe.name, formAnnexe.getQcScriptObj());
                    } else if (!TextUtils.isEmpty(formAnnexe.getScript())) {
                        // Ajout du script bsh du formulaire inclus dans le formulaire courant
                        String qcScript = TextUtils.isEmpty(form.getScript()) ? formAnnexe.getScript() : form.getScript().concat("\n").concat(formAnnexe.getScript());
                        form.setScript(qcScript, null);
                    }
                }

                // The included form's items, taken with its translation table, become the
                // include's children. Includes nested inside them are resolved into the host form.
                List<FieldDesc> formAnnexeItems = formAnnexe.getClonedItems(formAnnexe.hmI18n);

                if (formAnnexeItems != null) {
                    include.items = formAnnexeItems;
                    resolveIncludes(form, formAnnexeItems);
                }
            } else if (current.getFieldType() == ItemType.Group || current.getFieldType() == ItemType.Dialog || current.getFieldType() == ItemType.RepeatableGroup || current.getFieldType() == ItemType.Step
                    ) {
                resolveIncludes(form, ((BaseContainerDesc) current).items);
            }
        }
    }

    private Form resolveOther(Form form) {
        applyUse(null, form.getItems());

        return form;
    }

    public void addControllerCallbackToScript(Form form) {

        if (form.getScript().contains("void FormEvent_onFormLoaded")) {
            String script = addEventScript();

            form.setScript(form.getScript() + "\n\r" + script, null);
        }
    }

    /**
     * Appends a registration function and a call to it for each distinct controller id. HashMap
     * iteration leaves the order of registrations unspecified.
     */
    public void addControllerToScript(Form form) {
        StringBuilder sbScript = new StringBuilder();
        HashMap<String, Boolean> dico = new HashMap<>();

        // Collecte des controllers
        for (FieldDesc field : form.getItems()) {
            recursivPopulateControllerDico(field, dico);
        }

        for (String controller : dico.keySet()) {
            sbScript.append(addFunctionScript(controller));

            sbScript.append("add").append(controller).append("();");
        }

        String script = sbScript.toString();

        form.setScript(form.getScript() + "\n\r" + script, null);
    }

    /**
     * Returns a JSON object mapping each model form id to its serialized body, for example
     * {"m1":"..."}. It returns null when nothing was recorded or when serialization fails; the
     * failure is logged, not thrown. Indentation is turned off, so the output is one line.
     */
    public String getTemplateBodies() {
        if (mTemplateBodiesDico != null && mTemplateBodiesDico.size() > 0) {
            ObjectMapper objectMapper = JsonMapperProvider.getMapper();

            try {
                objectMapper.configure(SerializationFeature.INDENT_OUTPUT, false);

                return objectMapper.writeValueAsString(mTemplateBodiesDico);
            } catch (JsonProcessingException e) {
                CrashLogger.getInstance().logThrowable(mTag, "getTemplateBodies en erreur ", e);
            }
        }

        return null;
    }

    /**
     * FormExceptions pass through unchanged. Any other exception is wrapped as
     * ErrorCode.FormParsingError with the form id.
     */
    Form loadForm(String formId, boolean resolveIncludes, boolean resolveOther) throws IOException {
        Form form;

        if (DebugFlags.enabled) LoggerRegistry.getLogger().logNotice(mTag, "loadForm " + formId);

        long delta = 0;
        if (DebugFlags.enabled)
            delta = System.nanoTime();

        try {
            // Read before getTemplateById caches the form, so the controller script is generated
            // once and a repeat load does not append it again.
            boolean cached = mFormTable.containsKey(formId);
            form = getTemplateById(formId);

            if (DebugFlags.enabled) {
                // Nanoseconds are turned into whole milliseconds by integer division, then into
                // seconds: 2,750,000 ns becomes 2 ms and is logged as 0.002 s.
                delta = (System.nanoTime() - delta) / 1000000;
                double seconds = delta / 1000.0d;

                LoggerRegistry.getLogger().logNotice(mTag, "mSerializer.read (" + formId + ") : " + seconds + " s");
            }

            if (resolveIncludes) {
                form = resolveIncludes(form);
            }

            if (resolveOther) {
                form = resolveOther(form);
            }

            mListLoader.fillList(form, mCallBack);

            mActionDataLoader.fillAction(form, mCallBack);

            // Controllers : uniquement avec un script bsh et sans script qc
            if (!cached && TextUtils.isEmpty(form.getQcScriptObj()) && !TextUtils.isEmpty(form.getScript())) {
                addControllerToScript(form);

                addControllerCallbackToScript(form);
            }
        } catch (Exception e) {
            if (e instanceof FormException)
                throw e;

            throw new FormException(ErrorCode.FormParsingError, formId, e);
        }

        return form;
    }


}
