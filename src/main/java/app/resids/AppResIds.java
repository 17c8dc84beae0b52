package app.resids;

/**
 * Identifiants de ressources de l'application
 */
public final class AppResIds
{
    /**
     * Identifiant de ressource
     */
    public static final int resId = R.integer.test_res_id;
}
