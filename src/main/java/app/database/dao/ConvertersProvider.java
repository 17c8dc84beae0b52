package app.database.dao;

/**
 * Marque une classe qui déclare les convertisseurs de type requis par un DAO.
 */
public interface ConvertersProvider {
}
