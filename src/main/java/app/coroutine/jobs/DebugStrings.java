/*
 * Builds short debug strings: an object's simple class name, its identity hash code in hex, and a
 * continuation label that appends that hex address and uses the class name instead if the
 * continuation's toString throws.
 */
package app.coroutine.jobs;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.internal.DispatchedContinuation;

public final class DebugStrings {

    public static String getClassSimpleName(Object value) {
        return value.getClass().getSimpleName();
    }

    public static String getHexAddress(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }

    // falls back to the class name when the continuation's own toString fails
    public static String toDebugString(Continuation<?> continuation) {
        // A DispatchedContinuation is returned as its own toString, with no address suffix.
        if (continuation instanceof DispatchedContinuation) {
            return continuation.toString();
        }
        try {
            return continuation + "@" + getHexAddress(continuation);
        } catch (Throwable e) {
            return continuation.getClass().getName() + "@" + getHexAddress(continuation);
        }
    }
}
