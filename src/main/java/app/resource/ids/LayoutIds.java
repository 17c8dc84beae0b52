package app.resource.ids;

/**
 * Exposes the login layout's resource id as a constant.
 */
public final class LayoutIds {
    public static final int layoutRes = app.resource.R.layout.login;
}
