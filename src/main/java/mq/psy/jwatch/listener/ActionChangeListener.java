package mq.psy.jwatch.listener;

import java.util.EventListener;

import mq.psy.jwatch.ui.action.Action;

/**
 * Listener told that an action's state (e.g. whether it can execute) may have changed.
 */
public interface ActionChangeListener extends EventListener {

    public void actionChanged(Action action);
}
