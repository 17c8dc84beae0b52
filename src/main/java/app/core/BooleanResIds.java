package app.core;

/**
 * Contient une constante d'identifiant de ressource booléenne
 */
public final class BooleanResIds
{
    /**
     * Identifiant de ressource -> booléen
     */
    public static final int featureFlagResId = R.bool.feature_flag;
}
