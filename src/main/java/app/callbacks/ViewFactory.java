package app.callbacks;

/**
 * Interface qui sert à instancier les composants
 */
public interface ViewFactory {

    /**
     * Crée l'élément
     *
     * @param itemId identifiant de l'élément
     * @return ActivityBinder
     */
    ActivityBinder createView(int itemId);
}
