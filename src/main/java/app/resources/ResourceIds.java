/*
 * Exposes three view identifiers from the generated R class as constants.
 */
package app.resources;

public final class ResourceIds {
    public static final int idFirst = R.id.drawerList;
    public static final int idSecond = R.id.mainWrapper;
    public static final int idThird = R.id.mainListView;
}
