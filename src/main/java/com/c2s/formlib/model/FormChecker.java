/*
 * Validates a loaded form. checkForm first feeds the form's BeanShell script to the parser only to
 * prove that it parses, then walks the item tree looking for repeated ids. Either check stops at
 * the first problem by throwing FormException: ErrorCode.Script for the script and
 * ErrorCode.DuplicateId for an id. A separate recursive helper rewrites item ids with a dotted
 * prefix built from the enclosing container's id.
 */
package com.c2s.formlib.model;

import bsh.Parser;

import app.crashlog.LoggerRegistry;
import app.crashlog.Stopwatch;
import app.form2.ErrorCode;
import app.form2.FormException;

import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.FieldDesc;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormChecker {

    private static final String TAG = "FormChecker";

    public static void checkForm(Form form) {
        new Stopwatch().start();
        parseBsh(form.getScript());
        checkIds(form);
    }

    private static void checkIds(Form form) {
        checkIds(new HashMap<>(), form.getItems());
    }

    /**
     * Ids are compared only within one list, because the map is cleared before each container's
     * children are checked. For example, a group g with a child a passes next to a top-level item
     * also named a. Items with a null id are neither recorded nor descended into, even when they
     * are containers.
     */
    private static void checkIds(Map<String, Boolean> map, List<FieldDesc> items) {
        if (items == null || items.size() == 0)
            return;

        List<BaseContainerDesc> containerDescs = null;

        for (FieldDesc field : items) {
            if (field.id != null && map.containsKey(field.id)) {
                throw new FormException(ErrorCode.DuplicateId, null, field.id);
            }

            if (field.id != null) {
                map.put(field.id, Boolean.TRUE);

                if (field instanceof BaseContainerDesc) {
                    if (containerDescs == null)
                        containerDescs = new ArrayList<>();
                    containerDescs.add((BaseContainerDesc) field);
                }
            }
        }

        if (containerDescs != null) {
            for (BaseContainerDesc container : containerDescs) {
                map.clear();
                checkIds(map, container.items);
            }
        }
    }

    private static void parseBsh(String qcScript) {
        if (qcScript == null)
            return;

        try {
            StringReader strReader = new StringReader(qcScript);

            Parser parser = new Parser(strReader);

            // Line() parses one statement and returns true at the end of input. Popping each node
            // keeps the parser's node stack from growing, since the parsed nodes are discarded.
            while (!parser.Line()) {
                parser.popNode();
            }
        } catch (Throwable ex) {
            LoggerRegistry.getLogger().logFailure(TAG, "parseBsh", ex, 9500);
            if (ex instanceof Exception)
                throw new FormException(ErrorCode.Script, "no_id", (Exception) ex);
            else
                throw new FormException(ErrorCode.Script, "no_id", "Syntax error");
        }
    }

    /**
     * With a non-null id, each item gets id plus a dot as a prefix unless it already starts with
     * it, and containers recurse with their new id. For id "g", item "x" becomes "g.x" and a child
     * "y" of container "c" becomes "g.c.y". The method returns true if any level applied a prefix.
     * With a null id the top level is left alone, but containers still prefix their own children.
     */
    private static boolean prefixIdsWith(String id, List<FieldDesc> m_items) {
        String prefix = id == null ? null : id + ".";

        boolean hideVisible = false;

        for (FieldDesc field : m_items) {

            if (prefix != null) {
                if (!field.id.startsWith(prefix))
                    field.id = prefix + field.id;
                hideVisible = true;
            }

            if (field instanceof BaseContainerDesc) {
                if (prefixIdsWith(field.id, ((BaseContainerDesc) field).items))
                    hideVisible = true;
            }
        }

        return hideVisible;
    }

}
