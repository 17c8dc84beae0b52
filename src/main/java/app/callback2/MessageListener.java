package app.callback2;

/**
 * Écouteur de messages
 *
 */
public interface MessageListener
{

    /**
     * Contient les informations utiles à l'"affichage" du message
     */
    public class Payload
    {
        /**
         * Entête du message
         */
        private String title = "";
        /**
         * Source du message
         */
        private String source = "";
        /**
         * Message
         */
        private String message = "";

        /**
         * @return le message
         */
        public String getMessage()
        {
            // Fields start as empty strings, so getters return "" rather than null unless a setter
            // was given null.
            return message;
        }

        /**
         * @return la source
         */
        public String getSource()
        {
            return source;
        }

        /**
         * Affectation du message
         * @param p_message message
         */
        public void setMessage(String p_message)
        {
            // Setters store the value as given; null is accepted and then returned unchanged by
            // the matching getter.
            message = p_message;
        }

        /**
         * Affectation de l'entête
         * @param p_title entête du message
         */
        public void setTitle(String p_title)
        {
            title = p_title;
        }

        /**
         * Affectation de la source
         * @param p_source source du message
         */
        public void setSource(String p_source)
        {
            source = p_source;
        }
    }

    /**
     * Réception d'un message
     * @param p_source source du message
     * @param p_message message
     */
    void onMessage(String p_source, String p_message);

    /**
     * Réception des informations d'un message
     * @param p_message informations du message
     */
    void onPayload(Payload p_message);
}
