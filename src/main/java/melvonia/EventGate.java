/*
 * Gates the refreshes of one field. While the gate itself or the global FormManager.SuspendEvent
 * flag suspends events, a change request only records a pending flag; otherwise the field
 * refreshes at once. Every state-named method delegates to notifyOrDefer, and resume replays one
 * refresh if one was left pending.
 */
package melvonia;

import com.c2s.formlib.core.FormContext;
import com.c2s.formlib.core.FormManager;

import app.form.field.BaseField;

/**
 * Porte d'evenement associée a un {@link BaseField}
 */
public class EventGate {
    private BaseField field;
    private boolean pending = false;
    private boolean suspended;

    public EventGate(FormContext fc, BaseField field) {
        this.field = field;
        // The gate starts suspended when events are globally suspended at construction time.
        this.suspended = FormManager.SuspendEvent;
    }

    public void resume() {
        this.suspended = false;
        if (this.pending) {
            notifyOrDefer(true);
        }
        this.pending = false;
    }

    public void suspend() {
        this.suspended = true;
    }

    public void notifyOrDefer(boolean notify) {
        // The notify argument matters only while suspended. Each deferred call overwrites pending,
        // so a later false cancels an earlier true. Outside suspension the field refreshes
        // whatever the argument is.
        if (this.suspended || FormManager.SuspendEvent) {
            // enregistrer qu'il y a un event en attente
            this.pending = notify;
        } else {
            this.field.refresh2();
        }
    }

    public void commit(boolean notify) {
        notifyOrDefer(notify);
    }

    public void markChanged(boolean notify) {
        notifyOrDefer(notify);
    }

    public void onValueChanged(boolean notify) {
        notifyOrDefer(notify);
    }

    public void setDirty(boolean notify) {
        notifyOrDefer(notify);
    }

    public void setModified(boolean notify) {
        notifyOrDefer(notify);
    }

    public void update(boolean notify) {
        notifyOrDefer(notify);
    }

    public void notifyChanged(boolean notify) {
        notifyOrDefer(notify);
    }

    public void refresh() {
        notifyOrDefer(true);
    }
}
