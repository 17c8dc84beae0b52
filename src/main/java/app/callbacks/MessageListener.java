package app.callbacks;

/**
 * Listener des messages
 */
public interface MessageListener {

    /**
     * Traitement en cas de cancel
     */
    void onCancel();

    /**
     * Traitement en cas de succès
     *
     * @param result Resultat de la requete
     */
    void onSuccess(String result);

    /**
     * Traitement en cas d'erreur
     *
     * @param error Message d'erreur
     */
    void onError(String error);
}
