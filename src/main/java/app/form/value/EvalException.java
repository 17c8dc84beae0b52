package app.form.value;

/**
 * A script function cannot evaluate its arguments.
 */
public class EvalException extends Exception {
    public EvalException(String message) {
        super(message);
    }
}
