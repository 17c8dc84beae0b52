/*
 * Holds a fixed catalogue of method descriptors grouped into numbered modules and checks whether a
 * module id and method id pair names one of them. The constructor fills every map once: per
 * module, methods keyed by method id and by method name, plus a name-to-id map that covers only
 * modules 11, 12 and 15. A caller invokes resolveMethod, then reads the outcome through
 * getCurrentMethod on success or getLastError on failure. Both outcomes live in fields that each
 * resolveMethod call overwrites. describeArgumentError turns a descriptor's required and optional
 * argument counts into a message naming its module.
 */
package formula.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Names are kept per module, so toString can exist in modules 3, 6, 11, 12 and 15 and length in
 * modules 2, 5 and 7 without clashing; only the module id and method id pair identifies one entry.
 */
public class FunctionRegistry {
    /**
     * Module name to module id, filled only for modules 11, 12 and 15; describeArgumentError uses
     * it in reverse to turn an id back into a name.
     */
    private HashMap<String, Integer> moduleIds;
    /**
     * Module id to that module's methods keyed by methodName; within one module a later method
     * with the same name replaces the earlier one.
     */
    private HashMap<Integer, HashMap<String, ExternalCallInfo>> methodsByName;
    /**
     * Module id to that module's methods keyed by methodId; this is the map resolveMethod
     * searches.
     */
    private HashMap<Integer, HashMap<Integer, ExternalCallInfo>> methodsById;
    /**
     * Entry found by the most recent resolveMethod call; null before any call and after a failed
     * one.
     */
    private ExternalCallInfo currentMethod;
    /**
     * Message from the most recent resolveMethod call: empty on success, a description on failure,
     * and null until the first call.
     */
    private String lastError;

    /**
     * All registration happens here, and the registering methods are private and called only from
     * registerBuiltins, so the catalogue is complete once the object exists and does not change
     * afterwards.
     */
    public FunctionRegistry() {
        registerBuiltins();
    }

    /**
     * Stores a new one-entry id map and name map for m.moduleId when that module has no entry yet;
     * each of the three calls in registerBuiltins uses a different module id.
     */
    private void indexMethod(ExternalCallInfo m) {
        HashMap<Integer, ExternalCallInfo> m1 = new HashMap<Integer, ExternalCallInfo>();
        HashMap<String, ExternalCallInfo> m2 = new HashMap<String, ExternalCallInfo>();
        if (methodsById.get(m.moduleId) == null) {
            methodsById.put(m.moduleId, m1);
        }
        m1.put(m.methodId, m);

        if (methodsByName.get(m.moduleId) == null) {
            methodsByName.put(m.moduleId, m2);
        }
        m2.put(m.methodName, m);
    }

    /**
     * Builds both lookups for a whole module at once, keyed by the moduleId argument rather than
     * by each entry's own moduleId, so the list should hold only that module's methods.
     */
    private void registerModule(Integer moduleId, ArrayList<ExternalCallInfo> list) {
        HashMap<Integer, ExternalCallInfo> m1 = new HashMap<Integer, ExternalCallInfo>();
        HashMap<String, ExternalCallInfo> m2 = new HashMap<String, ExternalCallInfo> ();

        // A repeated methodId or methodName within one list keeps only the later entry in the
        // matching map.
        for(ExternalCallInfo m : list) {
            m1.put(m.methodId, m);
            m2.put(m.methodName, m);
        }
        // Replaces rather than merges: calling this twice for one id keeps only the second list's
        // methods.
        methodsById.put(moduleId, m1);
        methodsByName.put(moduleId, m2);
    }

    /**
     * Registers modules 1 to 10 as full method lists through registerModule, then modules 11, 12
     * and 15 with one method each through indexMethod plus a name in moduleIds.
     */
    private void registerBuiltins() {
        // These assignments must come first: registerModule and indexMethod put into these maps
        // and would throw NullPointerException on a null field.
        this.moduleIds = new HashMap<>();
        this.methodsByName = new HashMap<>();
        this.methodsById = new HashMap<>();

        // 1 field
        Integer FIELD_MODULE_ID = 1;
        // The order of the add calls does not affect lookups, since registerModule keys each entry
        // by methodId and methodName; only a repeated key would make order matter.
        ArrayList<ExternalCallInfo> field = new ArrayList<>();
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "setValue", 1, 2));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getValAsBoolean", 2, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getValAsDouble", 3, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getValAsInt", 4, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getValAsDate", 5, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getValAsChoice", 6, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getValAsChoiceList", 7, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getValAsText", 8, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "setReadOnly", 9, 2));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "setVisible", 10, 2));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "showWarning", 11, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "showInformation", 12, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "debug", 13, 1, Boolean.TRUE));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getReadOnly", 14,0, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getFormName", 15, 0, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "setMandatory", 16, 2, 0));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "sumValAsInt", 17, 1, 0));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "sumValAsDouble", 18, 1, 0));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "enqueue", 19, 1, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "dequeue", 20, 1, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "getFormContext", 21, 1, 1));
        field.add(new ExternalCallInfo(FIELD_MODULE_ID, "count", 22, 0, 0));
        registerModule(FIELD_MODULE_ID, field);

        // 2 string
        Integer QCSSTRING_MODULE_ID = 2;
        ArrayList<ExternalCallInfo> qcsstring = new ArrayList<>();
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "compare", 1, 3, Boolean.TRUE));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "contains", 2, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "startsWith", 3, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "endsWith", 4, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "indexOf", 5, 1, 2));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "lastIndexOf", 6, 1, 2));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "length", 7, 0));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "insert", 8, 2));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "isNullOrEmpty", 9, 1, Boolean.TRUE));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "remove", 10, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "replace", 11, 2, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "substring", 12, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "toLower", 13, 0));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "toUpper", 14, 0));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "trim", 15, 0, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "format", 16, 1, 16, Boolean.TRUE));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "padLeft", 17, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "padRight", 18, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "split", 19, 1, 2));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "compareTo", 20, 1, 1));
        qcsstring.add(new ExternalCallInfo(QCSSTRING_MODULE_ID, "join", 21, 2, 1, Boolean.TRUE));
        registerModule(QCSSTRING_MODULE_ID, qcsstring);

        // 3 date and time
        Integer QCSDATETIME_MODULE_ID = 3;
        ArrayList<ExternalCallInfo> qcsdatetime = new ArrayList<>();
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "undef", 1, 0, Boolean.TRUE));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "now", 2, 0, Boolean.TRUE));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "utcNow", 3,0, Boolean.TRUE));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "today", 4,0, Boolean.TRUE));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getDate", 5, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getDay", 6, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getDayOfWeek", 7, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getDayOfYear", 8, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getHour", 9, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "isUtcTime", 10, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getMillisecond", 11, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getMinute", 12, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getMonth", 13, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getSecond", 14, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getTimeOfDay", 15, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getYear", 16, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "addDays", 17, 1));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "addHours", 18, 1));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "addMilliseconds", 19, 1));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "addMinutes", 20, 1));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "addMonths", 21, 1));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "addSeconds", 22, 1));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "compare", 23, 2, Boolean.TRUE));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "parse", 24, 1, 1, Boolean.TRUE));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "toLocalTime", 25, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "toString", 26, 0, 1));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "toUtcDatetime", 27, 0));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "create", 28, 3, 3, Boolean.TRUE));
        qcsdatetime.add(new ExternalCallInfo(QCSDATETIME_MODULE_ID, "getTime", 29, 0, 0));
        registerModule(QCSDATETIME_MODULE_ID, qcsdatetime);


        // 4 math
        Integer QCDECIMALMATH_MODULE_ID = 4;
        ArrayList<ExternalCallInfo> qcdecimalmath = new ArrayList<>();
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "abs", 1, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "acos", 2, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "acosh", 3, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "asin", 4, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "asinh", 5, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "atan", 6, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "atan2", 7, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "atanh", 8, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "ceiling", 9, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "cos", 10, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "cosh", 11, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "exp", 12, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "floor", 13, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "ieeeRemainder", 14, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "log", 15, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "logBase", 16, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "log10", 17, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "maxInt", 18, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "maxDouble", 19, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "minInt", 20, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "minDouble", 21, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "roundMid", 22, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "roundDigMid", 23, 3, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "roundDig", 24, 2, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "round", 25, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "sign", 26, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "sin", 27, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "sinh", 28, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "sqrt", 29, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "tan", 30, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "tanh", 31, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "truncate", 32, 1, Boolean.TRUE));
        qcdecimalmath.add(new ExternalCallInfo(QCDECIMALMATH_MODULE_ID, "pow", 33, 2, Boolean.TRUE));
        registerModule(QCDECIMALMATH_MODULE_ID, qcdecimalmath);

        // 5 array
        Integer QCARRAY_MODULE_ID = 5;
        ArrayList<ExternalCallInfo> qcarray = new ArrayList<>();
        qcarray.add(new ExternalCallInfo(QCARRAY_MODULE_ID, "length", 1, 0));
        qcarray.add(new ExternalCallInfo(QCARRAY_MODULE_ID, "size", 2, 0));
        qcarray.add(new ExternalCallInfo(QCARRAY_MODULE_ID, "set", 3, 2));
        qcarray.add(new ExternalCallInfo(QCARRAY_MODULE_ID, "append", 4, 1));
        registerModule(QCARRAY_MODULE_ID, qcarray);

        // 6 toString / parse
        Integer QCLONG_MODULE_ID = 6;
        // Module 6 also has toString and parse like module 3; lookups stay apart because both maps
        // are keyed first by module id.
        ArrayList<ExternalCallInfo> qclong = new ArrayList<>();
        qclong.add(new ExternalCallInfo(QCLONG_MODULE_ID, "toString", 1, 0, 1));
        qclong.add(new ExternalCallInfo(QCLONG_MODULE_ID, "parse", 2, 1, Boolean.TRUE));
        registerModule(QCLONG_MODULE_ID, qclong);

        // 7 list
        Integer QCLIST_MODULE_ID = 7;
        ArrayList<ExternalCallInfo> qclist = new ArrayList<>();
        qclist.add(new ExternalCallInfo(QCLIST_MODULE_ID, "length", 1, 0));
        qclist.add(new ExternalCallInfo(QCLIST_MODULE_ID, "size", 2, 0));
        qclist.add(new ExternalCallInfo(QCLIST_MODULE_ID, "get", 3, 1));
        qclist.add(new ExternalCallInfo(QCLIST_MODULE_ID, "toDisplayString", 4, 0));
        registerModule(QCLIST_MODULE_ID, qclist);


        // 8 choice
        Integer CHOICE_MODULE_ID = 8;
        ArrayList<ExternalCallInfo> choice = new ArrayList<>();
        choice.add(new ExternalCallInfo(CHOICE_MODULE_ID, "getChoiceValue", 1, 0));
        choice.add(new ExternalCallInfo(CHOICE_MODULE_ID, "getChoiceLabel", 2, 0));
        choice.add(new ExternalCallInfo(CHOICE_MODULE_ID, "getLabel", 3, 0));
        choice.add(new ExternalCallInfo(CHOICE_MODULE_ID, "getPropertyValue", 4, 1));
        registerModule(CHOICE_MODULE_ID, choice);

        // 9 regex
        Integer QCSREGEX_MODULE_ID = 9;
        ArrayList<ExternalCallInfo> qcsregex = new ArrayList<>();
        qcsregex.add(new ExternalCallInfo(QCSREGEX_MODULE_ID, "compile", 1, 1, Boolean.TRUE));
        qcsregex.add(new ExternalCallInfo(QCSREGEX_MODULE_ID, "matcher", 2, 1));
        registerModule(QCSREGEX_MODULE_ID, qcsregex);

        // 10 matcher
        Integer QCSMATCHER_MODULE_ID = 10;
        ArrayList<ExternalCallInfo> qcsmatcher = new ArrayList<>();
        qcsmatcher.add(new ExternalCallInfo(QCSMATCHER_MODULE_ID, "find", 1, 0));
        qcsmatcher.add(new ExternalCallInfo(QCSMATCHER_MODULE_ID, "groupCount", 2, 0));
        qcsmatcher.add(new ExternalCallInfo(QCSMATCHER_MODULE_ID, "group", 3, 1));
        registerModule(QCSMATCHER_MODULE_ID, qcsmatcher);

        // modules that are also registered by name
        Integer QCSLONG_MODULE_ID = 11;
        // Only these three modules get a name, so describeArgumentError can name modules 11, 12
        // and 15 and reports <unknow> for modules 1 to 10.
        moduleIds.put("QCSLong", QCSLONG_MODULE_ID);
        indexMethod(new ExternalCallInfo(QCSLONG_MODULE_ID, "toString", 1, 0));

        Integer QCINT_MODULE_ID = 12;
        moduleIds.put("QCSInt", QCINT_MODULE_ID);
        indexMethod(new ExternalCallInfo(QCINT_MODULE_ID, "toString", 1, 0));

        Integer QCDOUBLE_MODULE_ID = 15;
        moduleIds.put("QCDouble", QCDOUBLE_MODULE_ID);
        indexMethod(new ExternalCallInfo(QCDOUBLE_MODULE_ID, "toString", 1, 0));
    }

    /**
     * Builds a message from m's module name, methodName, requiredArgs and optionalArgs; it checks
     * no actual call. For example, a method f in module 15 with requiredArgs 2 and optionalArgs 1
     * gives "QCDouble.f must have 2 arguments and 1 optional".
     */
    public String describeArgumentError(ExternalCallInfo m) {
        String moduleName = "<unknow>";
        // Reverse lookup by value over moduleIds, stopping at the first match; the ids stored
        // there are distinct, so HashMap iteration order does not change the result.
        for (Map.Entry<String, Integer> v : this.moduleIds.entrySet()) {
            if (v.getValue().equals(m.moduleId)) {
                moduleName = v.getKey();
                break;
            }
        }
        // Plural suffix only when more than one argument is required, so 0 and 1 both read as
        // "argument", e.g. "must have 0 argument".
        String c = m.requiredArgs > 1 ? "s" : "";
        // An optionalArgs of 0 omits the optional clause; any other value appends it with that
        // count.
        if (m.optionalArgs == 0)
            return moduleName + "." + m.methodName + " must have " + m.requiredArgs + " argument" + c;
        else
            return moduleName + "." + m.methodName + " must have " + m.requiredArgs + " argument" + c + " and " + m.optionalArgs + " optional";

    }

    /**
     * Looks up the method map for moduleId, then methodId within it, storing the match in
     * currentMethod and a message in lastError; returns true only when both exist. For example,
     * resolveMethod(13, 1) returns false with "unregistered module 13", since only modules 1 to 12
     * and 15 are registered.
     */
    public Boolean resolveMethod(int moduleId, int methodId) {
        HashMap<Integer, ExternalCallInfo> methodsById = new HashMap<>();
        // Cleared first so a failed call never leaves the previous call's method visible through
        // getCurrentMethod.
        currentMethod = null;
        methodsById = this.methodsById.get(moduleId);

        HashMap<Integer, ExternalCallInfo> m = this.methodsById.get(moduleId);
        // Any module id other than 1 to 12 or 15 ends here.
        if (m == null) {
            this.lastError = "unregistered module " + moduleId;
            return false;
        }

        // A known module with an unknown method id reports both ids in the message, e.g.
        // "unregistered method 99 for module 5".
        currentMethod = m.get(methodId);
        if (currentMethod == null) {
            this.lastError = "unregistered method " + methodId + " for module " + moduleId;
           return false;
        }

        // Empty rather than null on success, so after the first resolveMethod call getLastError
        // never returns null.
        this.lastError = "";
        return true;
    }

    /**
     * Meaningful only after resolveMethod; returns null if it has never been called.
     */
    public String getLastError() {
        return lastError;
    }

    /**
     * Returns the entry found by the last successful resolveMethod, or null after a failure or
     * before any call.
     */
    public ExternalCallInfo getCurrentMethod() {
        return currentMethod;
    }



}
