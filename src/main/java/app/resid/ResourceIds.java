package app.resid;

/**
 * Resource identifier used by the application.
 */
public final class ResourceIds {

    /**
     * Assigned once in the static initializer and read-only afterwards.
     */
    public static final int resourceId;

    static {
        // raw resource identifier
        resourceId = 2131296412;
    }
}
