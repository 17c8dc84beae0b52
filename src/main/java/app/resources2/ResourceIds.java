/*
 * Holds a single public integer constant, RESOURCE_ID, for other classes to reference.
 */
package app.resources2;

public final class ResourceIds {

    public static final int RESOURCE_ID = 2131951894;

}
