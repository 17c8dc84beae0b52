/*
 * Callback through which a scope passes a changed source dependency to each affected field.
 */
package melvonia;

import app.form.field.BaseField;

public interface DependencyListener {
    void notifyDependValueChanged(Dependency sourceDep, String id, BaseField targetField);
}
