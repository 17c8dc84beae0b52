/*
 * Collects what a form run produces: populate asks the FormManager for the serialized field cache,
 * internal data and edited data, reads the item data and an optional status, and fills a result
 * template by replacing {field}, [property] and SystemRef(NAME) placeholders. The action code set
 * by setAction is passed to getJsonResult and read back by the isAction checks, so it must be set
 * before populate. Attachment metadata is collected by id and serialized on demand. A static
 * helper rewrites edited-data JSON so that attachments carry their storage URI, and toString
 * serializes the whole object with the shared Jackson mapper.
 */
package com.c2s.formlib.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.FormWorkflowManager;
import com.c2s.formlib.core.LocationProvider;
import com.c2s.formlib.model.itemsdata.AttachmentItemListFieldData;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.itemsdata.TodoListFieldData;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;

import json.JsonMapperProvider;
import json.StringMapParser;

import placeholder.FieldPlaceholder;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.CaseInsensitiveComparator;
import util.ErrorUtils;
import util.IntegerConverter;

public class ResultSet {
    public static final String BINDING_DATA_KEY = "binding_data";

    /**
     * Action codes stored in mAction; an int field starts at 0, so a new instance reads as draft
     * until setAction is called.
     */
    public static final int ACTION_DRAFT = 0;
    public static final int ACTION_VALID = 1;
    public static final int ACTION_ON_PAUSE = 2;
    public static final int ACTION_TO_REVIEW = 3;
    public static final int ACTION_TO_CANCEL = 4;

    /**
     * Matches SystemRef(NAME) with optional spaces inside the parentheses; group 1 is the name,
     * made of word characters, which getSystemRefValue resolves.
     */
    public static Pattern sPatternSystemRefForStringExtract = Pattern.compile("SystemRef\\s*[(]\\s*(\\w+)\\s*[)]");
    /**
     * Matches "{name}" or "{name:format}" with optional spaces. Group 1 is the field name, which
     * stops at '}', ':' or whitespace; group 2 is the format.
     */
    private static Pattern sPatternFieldForStringExtract = Pattern.compile("\\{\\s*([^\\}:\\s]*)\\s*[:]*\\s*(\\s*[^\\}\\s]*\\s*)\\}");
    /**
     * Same shape as the field pattern but in square brackets: group 1 is the property name and
     * group 2 any non-whitespace format after an optional colon, as in [name:format].
     */
    private static Pattern sPatternPropertyForStringExtract = Pattern.compile("\\[\\s*([^\\]:\\s]*)\\s*[:]*\\s*(\\s*\\S*\\s*)\\]");
    private int mAction;

    private String mActivityId;
    private String mParentActivityId;
    private String mSerializedEditedData;
    /**
     * Returned by getEditedDataByDialog without copying, so changes made through that map land
     * here.
     */
    HashMap<String, String> mSerializeDataByDialog = new HashMap<>();

    private String mSerializedFieldCache;
    private String mSerializedInternalData;
    private HashMap<String, Object> mItemData;
    /**
     * Stays 0 unless getJsonResult returns a fourth entry, which is parsed with IntegerConverter.
     */
    private int mItemDataStatus;
    @SuppressWarnings("FieldCanBeLocal")
    private String mTag = getClass().getSimpleName();

    /**
     * Result template after placeholder replacement; null until populate runs.
     */
    private String mComputedStringExtract;
    /**
     * Attachment metadata keyed by attachment id; a second put with the same id replaces the
     * first.
     */
    private Map<String, AttachmentItemData> mMetadatas = new HashMap<>();
    /**
     * True after populate unless a workflow manager reports that the form can continue.
     */
    private boolean mFormToClose;

    /**
     * Copies DistantUri from the map onto each attachment in the list whose Id has an entry,
     * changing the list items in place. Returns true if any Id matched, even when the URI was
     * already the same, and false for a null or empty list.
     */
    private static boolean checkThisField(ObjectMapper mapper, AttachmentItemDataList fieldData, HashMap<String, AttachmentItemData> dicoAttachment) {
        boolean hasModificationInEditedData = false;
        if (fieldData != null && fieldData.size() > 0) {
            for (AttachmentItemData attachmentItemData : fieldData) {
                AttachmentItemData attachmentItemDataFound = dicoAttachment.get(attachmentItemData.Id);
                if (attachmentItemDataFound != null) {
                    attachmentItemData.DistantUri = attachmentItemDataFound.DistantUri;
                    hasModificationInEditedData = true;
                }
            }
        }
        return hasModificationInEditedData;
    }

    /**
     * Maps a SystemRef name, compared ignoring case, to the user preference it reads from the
     * default shared preferences; empty or unknown names and missing preferences give an empty
     * string.
     */
    private String getSystemRefValue(SharedPreferences sharedPref, String len) {
        if (TextUtils.isEmpty(len)) {
            return "";
        }

        if (len.equalsIgnoreCase("DCL_USER_UPN")) {
            return sharedPref.getString("preference_user_upn", "");
        } else if (len.equalsIgnoreCase("DCL_USER_LASTNAME")) {
            return sharedPref.getString("preference_user_last_name", "");
        } else if (len.equalsIgnoreCase("DCL_USER_FIRSTNAME")) {
            return sharedPref.getString("preference_user_first_name", "");
        } else if (len.equalsIgnoreCase("DCL_USER_JOB")) {
            return sharedPref.getString("preference_user_job", "");
        } else if (len.equalsIgnoreCase("DCL_USER_PHONE")) {
            return sharedPref.getString("preference_user_phone", "");
        } else if (len.equalsIgnoreCase("DCL_USER_EMAIL")) {
            return sharedPref.getString("preference_user_email", "");
        } else if (len.equalsIgnoreCase("DCL_USER_CONTACT")) {
            // Contact is the email, one space, then the phone; with both preferences missing the
            // result is a single space.
            return String.format("%1$s %2$s", sharedPref.getString("preference_user_email", ""), sharedPref.getString("preference_user_phone", ""));
        } else if (len.equalsIgnoreCase("DCL_USER_FULLNAME")) {
            // Full name puts the last name before the first name, separated by one space.
            return String.format("%1$s %2$s", sharedPref.getString("preference_user_last_name", ""), sharedPref.getString("preference_user_first_name", ""));
        } else {
            return "";
        }
    }

    private static boolean recursivUpdateEditedDataWithStorageUri(ObjectMapper mapper, List<FieldData> fieldDataList, List<FieldData> editedData,
                                                                  HashMap<String, AttachmentItemData> attachments) {
        boolean hasModificationInEditedData = false;
        for (FieldData fieldData : fieldDataList) {
            if (fieldData instanceof ContainerFieldData) {
                List<FieldData> fieldDatas = ((ContainerFieldData) fieldData).Value;
                // Nested fields get a null list so they are not flattened into the top level; they
                // stay inside their container, which is itself added below.
                boolean one = recursivUpdateEditedDataWithStorageUri(mapper, fieldDatas, null, attachments);
                if (one) {
                    hasModificationInEditedData = true;
                }
            } else if (fieldData instanceof AttachmentItemListFieldData) {
                AttachmentItemDataList attachmentItemDataList = ((AttachmentItemListFieldData) fieldData).Value;
                boolean one = checkThisField(mapper, attachmentItemDataList, attachments);
                if (one) {
                    hasModificationInEditedData = true;
                }
            } else if (fieldData instanceof TodoListFieldData) {
                // Each task with an attachment takes the DistantUri of the map entry that has the
                // same Id.
                for (TodoListTaskEditedData taskEditedData : ((TodoListFieldData) fieldData).Value.taskEditedData) {
                    if (taskEditedData.attachment != null) {
                        AttachmentItemData attachmentItemDataFound = attachments.get(taskEditedData.attachment.Id);
                        if (attachmentItemDataFound != null) {
                            taskEditedData.attachment.DistantUri = attachmentItemDataFound.DistantUri;
                            hasModificationInEditedData = true;
                        }
                    }
                }
            }
            // Every top-level field is added whether or not it changed, keeping the original order
            // for reserialization.
            if (editedData != null) {
                editedData.add(fieldData);
            }
        }
        return hasModificationInEditedData;
    }

    /**
     * Reads the JSON as a FieldDataList, updates attachment URIs from the map by Id, and returns
     * the new JSON, or the input unchanged when no Id matched.
     */
    public static String updateEditedDataWithStorageUri(String serializedEditedData, HashMap<String, AttachmentItemData> attachments) {
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        try {
            List<FieldData> fieldDataList = mapper.readValue(serializedEditedData, new TypeReference<FieldDataList>() {
            });
            FieldDataList editedData = new FieldDataList();
            boolean hasModification = recursivUpdateEditedDataWithStorageUri(mapper, fieldDataList, editedData, attachments);
            // If reading or writing fails, the stack trace is printed and the original string is
            // returned, because the assignment never happens.
            if (hasModification) {
                serializedEditedData = mapper.writeValueAsString(editedData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return serializedEditedData;
    }

    /**
     * Serializes this object to the writer with the shared mapper; any failure is rethrown
     * unchecked, so toString can throw.
     */
    private void write(Writer writer) {
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        try {
            mapper.writeValue(writer, this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addMetadatasByAttachment(String idAttachment, AttachmentItemData attachmentItemData) {
        mMetadatas.put(idAttachment, attachmentItemData);
    }

    public String getActivityId() {
        return mActivityId;
    }

    public String getComputedStringExtract() {
        return mComputedStringExtract;
    }

    public HashMap<String, String> getEditedDataByDialog() {
        return mSerializeDataByDialog;
    }

    public boolean getFormToClose() {
        return mFormToClose;
    }

    public HashMap<String, Object> getItemData() {
        return mItemData;
    }

    public int getItemDataStatus() {
        return mItemDataStatus;
    }

    public Map<String, AttachmentItemData> getMetadatas() {
        return mMetadatas;
    }

    public String getParentActivityId() {
        return mParentActivityId;
    }

    /**
     * Serializes the metadata map to JSON, an empty map giving {}; on failure it logs the message
     * and rethrows as a RuntimeException.
     */
    public String getSerializedAttachmentData() {
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        try {
            return mapper.writeValueAsString(mMetadatas);
        } catch (JsonProcessingException e) {
            CrashLogger.getInstance().logInfo("ResultSet", "getSerializedAttachmentData en erreur : " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public String getSerializedEditedData() {
        return mSerializedEditedData;
    }

    public String getSerializedFieldCache() {
        return mSerializedFieldCache;
    }

    public String getSerializedInternalData() {
        return mSerializedInternalData;
    }

    public boolean isActionDraft() {
        return mAction == ACTION_DRAFT;
    }

    public boolean isActionToCancel() {
        return mAction == ACTION_TO_CANCEL;
    }

    public boolean isActionToReview() {
        return mAction == ACTION_TO_REVIEW;
    }

    public boolean isActionValid() {
        return mAction == ACTION_VALID;
    }

    public boolean isOnPause() {
        return mAction == ACTION_ON_PAUSE;
    }

    /**
     * Runs in a fixed order: collect placeholders from the template, let the form manager build
     * its JSON result with the field map, store the results, replace properties, then fields, then
     * system references, and finally unsubscribe the geolocation provider. With an empty template
     * all three maps stay null, getJsonResult receives a null map, and the template is stored as
     * given.
     */
    public void populate(FormManager formContext, String pResultExtract, String pBindingInfos) {
        // Closing is the default; only a workflow manager that can continue turns this off.
        mFormToClose = true;
        List<String> result;
        HashMap<String, List<FieldPlaceholder>> dicoField = null;
        Map<String, List<FieldPlaceholder>> dicoProperty = null;
        HashMap<String, String> dicoSystemRef = null;

        if (!TextUtils.isEmpty(pResultExtract)) {
            dicoField = new HashMap<>();
            Matcher m = sPatternFieldForStringExtract.matcher(pResultExtract);
            while (m.find()) {
                if (m.groupCount() == 2) {
                    String match = m.group();
                    // The key drops the format, so {qty} and {qty:N2} share one list while each
                    // placeholder keeps its own full match and format.
                    String searchField = "{" + m.group(1) + "}";
                    String format = m.group(2);

                    List<FieldPlaceholder> alMatchesForSearch = null;
                    if (dicoField.containsKey(searchField)) {
                        alMatchesForSearch = dicoField.get(searchField);
                    } else {
                        alMatchesForSearch = new ArrayList<>();
                    }
                    alMatchesForSearch.add(new FieldPlaceholder(match, format));
                    dicoField.put(searchField, alMatchesForSearch);
                }
            }

            // Case-insensitive map, so a binding key such as site finds the entry built from
            // [Site].
            dicoProperty = new TreeMap<>(CaseInsensitiveComparator.INSTANCE);
            m = sPatternPropertyForStringExtract.matcher(pResultExtract);
            while (m.find()) {
                if (m.groupCount() == 2) {
                    String match = m.group(); /* = [golf:@number#N0] */
                    String searchField = "[" + m.group(1) + "]";
                    String format = m.group(2);
                    List<FieldPlaceholder> listForSearch = null;
                    if (dicoProperty.containsKey(searchField)) {
                        listForSearch = dicoProperty.get(searchField);
                    } else {
                        listForSearch = new ArrayList<>();
                    }
                    listForSearch.add(new FieldPlaceholder(match, format));
                    dicoProperty.put(searchField, listForSearch);
                }
            }

            dicoSystemRef = new HashMap<>();
            m = sPatternSystemRefForStringExtract.matcher(pResultExtract);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
            while (m.find()) {
                if (m.groupCount() > 0) {
                    String match = m.group(); /* match = SystemRef(DCL_USER_UPN) */
                    String searchField = m.group(1);

                    // The key is the full matched text, so each distinct spelling is resolved
                    // once; SystemRef(X) and SystemRef( X ) are looked up separately.
                    if (dicoSystemRef.containsKey(match)) {
                        continue;
                    }

                    String value = getSystemRefValue(sharedPref, searchField);
                    dicoSystemRef.put(match, value);
                }
            }
        } else {
            CrashLogger.getInstance().logNotice(mTag, "Pas de resultExtract de renseigné");
        }

        // The placeholders in the field map have their value read during field replacement below,
        // so whatever they hold after this call is what gets inserted.
        result = formContext.getJsonResult(dicoField, mAction);

        // Entries 0 to 2 are required; a shorter list throws IndexOutOfBoundsException.
        mSerializedFieldCache = result.get(0);
        mSerializedInternalData = result.get(1);
        mSerializedEditedData = result.get(2);
        mItemData = formContext.getItemData();

        // A fourth entry carries the item data status, and only then is the workflow manager asked
        // whether the form closes.
        if (result.size() > 3) {
            mItemDataStatus = IntegerConverter.parseInteger(result.get(3));

            FormWorkflowManager workflowManager = formContext.getWorkflowManager();
            if (workflowManager != null) {
                mFormToClose = !workflowManager.canContinue();
            }
        }

        // transformation des property par le dico
        if (dicoProperty != null && dicoProperty.size() > 0 && !TextUtils.isEmpty(pBindingInfos)) {
            // Binding info is parsed into key/value pairs, and each key is wrapped in brackets to
            // look up the placeholders found in the template.
            Map<String, String> mapProperties = StringMapParser.parse(pBindingInfos);
            if (mapProperties != null && mapProperties.size() > 0) {
                for (Map.Entry<String, String> entryProperty : mapProperties.entrySet()) {
                    String placeholderKey = "[" + entryProperty.getKey() + "]";
                    String rawValue = entryProperty.getValue();

                    if (dicoProperty.containsKey(placeholderKey)) {
                        List<FieldPlaceholder> alMatchesForReplace = dicoProperty.get(placeholderKey);

                        for (FieldPlaceholder fieldPlaceholder : alMatchesForReplace) {
                            String value = rawValue;
                            String match = fieldPlaceholder.match;

                            String format = fieldPlaceholder.format;
                            // A non-empty format turns the raw value into a formatted number
                            // string through ErrorUtils.formatNumberString.
                            if (!TextUtils.isEmpty(format)) {
                                value = ErrorUtils.formatNumberString(value, format);
                            }

                            // L mise en majuscule ou minuscule est piloté par le match
                            if (pResultExtract.contains(match.toUpperCase())) {
                                // The match is tried as uppercase, then lowercase, then as
                                // written: for [Site] with neither [SITE] nor [site] in the
                                // template, the third branch replaces [Site]. A null value becomes
                                // an empty string.
                                pResultExtract = pResultExtract.replace(match.toUpperCase(), value != null ? value : "");
                            } else if (pResultExtract.contains(match.toLowerCase())) {
                                pResultExtract = pResultExtract.replace(match.toLowerCase(), value != null ? value : "");
                            } else {
                                pResultExtract = pResultExtract.replace(match, value != null ? value : "");
                            }
                        }
                    }
                }
            }
        } else {
            CrashLogger.getInstance().logNotice(mTag, String.format("Pas de dicoProperty bindingInfo=%1$s", pBindingInfos));
        }

        // Tranformation des data field par le dico
        if (dicoField != null && dicoField.size() > 0) {
            // Iterate through the end results
            for (HashMap.Entry<String, List<FieldPlaceholder>> entryFinalResults : dicoField.entrySet()) {
                List<FieldPlaceholder> lsEntryFinalResults = entryFinalResults.getValue();

                for (FieldPlaceholder jobToFinish : lsEntryFinalResults) {
                    String format = jobToFinish.format;
                    // A placeholder whose value is still null after getJsonResult becomes an empty
                    // string before formatting.
                    String finalValue = jobToFinish.value;
                    if (finalValue == null) {
                        finalValue = "";
                    }

                    // Format the value depending on the format
                    if (!TextUtils.isEmpty(format)) {
                        finalValue = ErrorUtils.formatNumberString(finalValue, format);
                    }

                    // Replace the identifiers by the values
                    pResultExtract = pResultExtract.replace(jobToFinish.match, finalValue);
                }
            }
        } else {
            CrashLogger.getInstance().logNotice(mTag, "Pas de dicoField");
        }

        if (dicoSystemRef != null && dicoSystemRef.size() > 0) {
            for (HashMap.Entry<String, String> entry : dicoSystemRef.entrySet()) {
                // Each distinct SystemRef text is replaced everywhere it appears with its
                // preference value, which is empty when the name is unknown.
                pResultExtract = pResultExtract.replace(entry.getKey(), entry.getValue());
            }
        } else {
            CrashLogger.getInstance().logNotice(mTag, "Pas de dicoSystemRef");
        }

        this.mComputedStringExtract = pResultExtract;

        // Location updates are stopped once the result is built.
        LocationProvider locationProvider = formContext.getGeolocationManager();
        if (locationProvider != null) {
            locationProvider.unsubscribe();
        }
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public void setActivityId(String activityId) {
        this.mActivityId = activityId;
    }

    public void setParentActivityId(String parentActivityId) {
        this.mParentActivityId = parentActivityId;
    }

    @Override
    public String toString() {
        StringWriter json = new StringWriter();
        write(json);
        return json.toString();
    }

    /**
     * Tree node holding a key, a value and an optional list of children created on demand.
     */
    public static class KeyValue {
        public List<KeyValue> subList;
        public String key;
        public String value;

        public KeyValue() {
        }

        public KeyValue(String key) {
            this.key = key;
        }

        /**
         * Depth-first search of the descendants only: each child's key is checked before its own
         * subtree and the first match wins. The node's own key is never compared, and null is
         * returned when nothing matches.
         */
        private KeyValue recursiveFind(String key) {
            if (null != subList) {
                for (KeyValue sub : subList) {
                    if (null != sub.key && sub.key.equals(key)) {
                        return sub;
                    }
                    KeyValue keyValue = sub.recursiveFind(key);
                    if (keyValue != null) return keyValue;
                }
            }
            return null;
        }

        /**
         * Appends a new child with the key and returns it for the caller to fill; no existing key
         * is checked, so duplicate keys are allowed.
         */
        public KeyValue create(String key) {
            KeyValue newKeyValue = new KeyValue(key);
            if (null == subList) {
                subList = new ArrayList<>();
            }
            subList.add(newKeyValue);
            return newKeyValue;
        }
    }
}
