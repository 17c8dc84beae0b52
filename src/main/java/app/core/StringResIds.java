package app.core;

/**
 * Contient des identifiants de ressources
 */
public final class StringResIds
{
    /**
     * Identifiant de ressource
     */
    public static final int firstStringResId = R.string.first_string_resid;

    /**
     * Identifiant de ressource secondaire
     */
    public static final int secondStringResId = R.string.second_string_resid;
}
