package app.callbacks;

import android.app.Activity;

/**
 * Définition de l'élaboration d'une activité
 */
public interface ActivityBinder {

    /**
     * Affichage de l'alerte
     *
     * @param title titre
     * @param text  message
     */
    void showAlert(String title, String text);

    /**
     * Affiche le détail de l'item sélectionné
     *
     * @param position position de l'élément
     */
    void selectItem(int position);

    /**
     * Lie l'activité
     *
     * @param act l'activité
     */
    void attachTo(Activity act);

    /**
     * Lie le listener de messages
     *
     * @param listener MessageListener
     */
    void bindListener(MessageListener listener);
}
