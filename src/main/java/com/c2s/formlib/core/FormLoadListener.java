package com.c2s.formlib.core;

import com.c2s.formlib.model.Form;

/**
 * Interface permettant de suivre l'état du chargement d'un formulaire
 */
public interface FormLoadListener {
    void onFormReady(Form form);
    void onError(Exception e);
    /**
     * Carries an action code with its data; FormLoadTask passes this listener into Form.loadForm.
     */
    void onAction(int action, Object data);
}
