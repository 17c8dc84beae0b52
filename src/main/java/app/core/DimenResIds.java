package app.core;

/**
 * Contient des identifiants de ressources
 */
public final class DimenResIds
{
    /**
     * Identifiant de ressource
     */
    public static final int firstDimenResId = R.dimen.bouton_demarrer_largeur;

    /**
     * Identifiant de ressource secondaire
     */
    public static final int secondDimenResId = R.dimen.bouton_demarrer_marge_droite;
}
