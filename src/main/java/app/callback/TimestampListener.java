/*
 * Callback interface whose single method receives one long value.
 */
package app.callback;

public interface TimestampListener {
    void accept(final long value);
}
