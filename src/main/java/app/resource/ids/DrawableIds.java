package app.resource.ids;

/**
 * Exposes three drawable resource ids from the app's R class as constants.
 */
public final class DrawableIds {
    public static final int iconRes1 = app.resource.R.drawable.smile;
    public static final int iconRes2 = app.resource.R.drawable.progressbar;
    public static final int iconRes3 = app.resource.R.drawable.ico_142_72;
}
