/*
 * Checked exception that carries a caught loader failure as its cause.
 */
package app.loader;

public class LoaderException extends Exception {

    public LoaderException(Exception source) {
        super(source);
    }

}
