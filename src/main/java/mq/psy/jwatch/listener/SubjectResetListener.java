package mq.psy.jwatch.listener;

import java.util.EventListener;

/**
 * Listener told that a tablet's subject was replaced or reset.
 */
public interface SubjectResetListener extends EventListener {

    /**
     * @param source the class that caused the reset
     */
    public void subjectReset(Class source);
}
