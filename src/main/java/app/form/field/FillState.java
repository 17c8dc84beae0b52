package app.form.field;

/**
 * Enumération utilisée pour déterminer si un objet est rempli ou non par
 * l'utilisateur.
 */
public enum FillState {
    /**
     * NA is what getMandatoryState returns for non-mandatory items.
     */
    Filled, Empty, NA
}
