package app.core;

/**
 * Contient un identifiant de ressource
 */
public final class LayoutResIds
{
    /**
     * Identifiant de ressource
     */
    public static final int layoutResId = R.layout.zone_recherche_avancee;
}
