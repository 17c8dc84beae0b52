/*
 * Decides whether a form field is shown, using either a fixed true or false value or an Operator
 * parsed from JSON. parse turns null, "true" and unrecognised text into a rule that is always
 * visible, turns "false" and "falseondevice" into one that is hidden, and turns text starting with
 * "{" into an Operator. isVisible evaluates the operator for a field. collectControlReferences
 * adds the control ids the expression reads to a Dependency, and renameReference rewrites an old
 * full id to a new one inside the expression.
 */
package com.c2s.formlib.core;

import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;

import debug.DebugFlags;
import app.crashlog.LoggerRegistry;
import melvonia.Dependency;
import app.form.field.BaseField;
import json.JsonMapperProvider;

public class VisibilityRule {
    /**
     * When true, operator is null and constantValue holds the answer. When false, constantValue is
     * unused.
     */
    public final boolean isConstant;
    private Operator operator;
    private boolean constantValue;

    /**
     * Only parse builds expression rules.
     */
    private VisibilityRule(Operator operator) {
        this.isConstant = false;
        this.operator = operator;
    }

    public VisibilityRule(boolean constantValue) {
        this.isConstant = true;
        this.constantValue = constantValue;
    }

    // Analyse le binding d'expression sur la visibilité
    public static VisibilityRule parse(String expression) {
        // Comparisons ignore case, so "TRUE" or "False" also match.
        if(expression == null || expression.equalsIgnoreCase("true")) {
            return new VisibilityRule(true);
        }
        else if  ((expression.equalsIgnoreCase("false")) || (expression.equalsIgnoreCase("falseondevice"))) {
            return new VisibilityRule(false);
        }
        else if (expression.startsWith("{")) {
            // visibilité conditionnelle définie par une expressin
            try {
                // A JSON error is printed and falls through to the visible default below.
                Operator rInit = JsonMapperProvider.getMapper().readValue(expression,new TypeReference<Operator>() { });
                return new VisibilityRule(rInit);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for unrecognised text and for JSON that fails to parse, so such fields stay
        // visible.
        return new VisibilityRule(true);
    }

    // enregistre la liste des contrôles dont dépend la visibilité avec ce résolveur
    public void collectControlReferences(Dependency args) {
        // A fixed rule reads no control, so it adds no dependency.
        if (this.isConstant) {
            return;
        }
        if (this.operator != null) {
            var items = this.operator.getAllControlReferences();
            if (items != null) {
                args.addIds(items);
            }
        }
    }

    // Retourne vrai si l'item est visible selon le contexte actuel
    public boolean isVisible(FormContext context, BaseField baseField) {
        if (this.isConstant) {
            if (DebugFlags.enabled) {
                LoggerRegistry.getLogger().debug("VisibilityResolver", String.format("resolve fixe %1$s %2$s", baseField.getFieldDesc().id, this.constantValue));
            }
            return this.constantValue;
        }
        OperatorResult r = this.operator.eval(null, baseField);
        // A null result or a null EvalResult hides the field. A non-Boolean EvalResult would throw
        // on the cast below.
        if (r != null && r.EvalResult != null) {
            boolean result = (boolean)r.EvalResult;
            if (DebugFlags.enabled) {
                LoggerRegistry.getLogger().debug("VisibilityResolver", String.format("resolve %1$s %2$s", baseField.getFieldDesc().id, result));
            }
            return result;
        } else {
            if (DebugFlags.enabled) {
                LoggerRegistry.getLogger().debug("VisibilityResolver", String.format("resolve nil for %1$s ", baseField.getFieldDesc().id));
            }
            return false;
        }
    }

    public void renameReference(String oldFullId, String newFullId) {
        // Fixed rules hold no ids to rename.
        if (this.isConstant) {
            return;
        }
        if (this.operator != null) {
            this.operator.updateWithFullId(oldFullId, newFullId);
        }
    }
}
