package mq.psy.jwatch.listener;

import java.util.EventListener;

/**
 * Listener asked to copy its field values into the tablet's subject.
 */
public interface UpdateSubjectListener extends EventListener {

    public void updateSubject();
}
