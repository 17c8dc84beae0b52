package com.c2s.formlib.model;

import app.form.field.BaseField;

// Interface permettant d'enregistrer un BaseField à l'écoute du résultat d'une activité
public interface IActivityItemManagerDispatchResult {
    /**
     * Links requestCode to the field that should receive that activity result.
     */
    void registerOnResultListener(int requestCode, BaseField requestor);

    void unregisterOnResultListener(BaseField requestor);
}
