package app.core;

/**
 * Contient un identifiant de ressource de type drawable
 */
public final class DrawableResIds
{
    /**
     * Identifiant de ressource -> drawable
     */
    public static final int drawableResId = R.drawable.nouveau_jour_texte;
}
