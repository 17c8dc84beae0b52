/*
 * Possible outcomes of validating a form field.
 */
package app.form.field;

public enum ValidationState {
    Empty,
    Valid,
    Invalid,
    // not applicable
    NA
}
