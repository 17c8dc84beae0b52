/*
 * Names five field states: undefined, visible, read-only, mandatory and valid.
 */
package app.form.field;

public enum FieldState {
    Undef,
    Visible,
    ReadOnly,
    Mandatory,
    Valid
}
