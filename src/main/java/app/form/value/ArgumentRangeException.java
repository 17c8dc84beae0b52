package app.form.value;

/**
 * A host function was called with fewer or more arguments than it accepts.
 */
public class ArgumentRangeException extends Exception {
    public ArgumentRangeException(String message) {
        super(message);
    }
}
