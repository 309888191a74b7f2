/*
 * Sits at the top of a tablet tree and owns the subject that the panels below it share, together
 * with the listeners they register. Setting a different subject fires a reset so each listener
 * reloads, and fireUpdateSubject asks each listener to save into the subject. The subject is built
 * on first read through getNewSubject, which returns null here, so a subclass supplies the model.
 * Shared dirty listeners mark the subject, a JWatchFile, as changed and refresh the actions.
 */
package mq.psy.jwatch.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.event.EventListenerList;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.listener.SubjectResetListener;
import mq.psy.jwatch.listener.UpdateSubjectListener;

/**
 * <p>Base panel class for use at root of TabbedTabletPanes
 * @see TabbedTabletPane </p>
 */
public class TabletRootPanel extends TabletPanelImpl {

    /**
     * There is one list per event kind, and each add method skips a listener already present,
     * compared by identity.
     */
    private EventListenerList resetListenerList = new EventListenerList();
    private EventListenerList updateListenerList = new EventListenerList();

    private Object subject;

    private java.awt.event.KeyAdapter dirtyKeyListener;
    private java.awt.event.ActionListener dirtyActionListener;

    public TabletRootPanel() {
    }

    /**
     * The list holds class and listener pairs, so stepping down by two from the last index visits
     * only listener slots.
     */
    public void addSubjectResetListener(SubjectResetListener l) {
        Object[] listeners = resetListenerList.getListenerList();
        for (int i = listeners.length - 1; i >= 0; i -= 2)
            if (listeners[i] == l) return;
        resetListenerList.add(SubjectResetListener.class,
                l);
    }

    public void addUpdateSubjectListener(UpdateSubjectListener l) {
        Object[] listeners = updateListenerList.getListenerList();
        for (int i = listeners.length - 1; i >= 0; i -= 2)
            if (listeners[i] == l) return;
        updateListenerList.add(UpdateSubjectListener.class,
                l);
    }

    /**
     * While getNewSubject yields null, every read tries to build the subject again.
     */
    public Object getSubject() {
        if (subject == null)
            setupSubject();
        return subject;
    }

    public TabletRootPanel getTabletRoot() {
        return this;
    }

    /**
     * Only a different object, compared by identity, fires the reset, so setting the same subject
     * again does not reload the panels.
     */
    public void setSubject(Object model) {
        if (subject != model) {
            subject = model;
            fireSubjectReset(this.getClass());
        }
    }

    public void setupSubject() {
        setNewSubject();
    }

    public void setNewSubject() {
        setSubject(getNewSubject());
    }

    public Object getNewSubject() {
        return null;
    }

    /**
     * Walks the pairs from the end, so the listeners registered last are notified first.
     */
    public void fireSubjectReset(Class source) {
        Object[] listeners = resetListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == SubjectResetListener.class)
                ((mq.psy.jwatch.listener.SubjectResetListener)
                        listeners[i + 1]).subjectReset(source);
    }

    public void fireUpdateSubject() {
        Object[] listeners = updateListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == UpdateSubjectListener.class)
                ((UpdateSubjectListener) listeners[i + 1]).updateSubject();
    }

    /**
     * Removes spaces from the label, so "Data Entry" becomes "DataEntry".
     */
    public String getHelpLabel() {
        String helpLabel = this.getLabel();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < helpLabel.length(); i++)
            if (helpLabel.charAt(i) != ' ')
                buf.append(helpLabel.charAt(i));
        return buf.toString();
    }

    /**
     * Created once and shared, so the same instance can be added to many components.
     */
    public java.awt.event.ActionListener getDirtyActionListener() {
        if (this.dirtyActionListener == null)
            this.dirtyActionListener = new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setDirty();
                }
            };
        return this.dirtyActionListener;
    }

    public java.awt.event.KeyAdapter getDirtyKeyListener() {
        if (this.dirtyKeyListener == null)
            this.dirtyKeyListener = new java.awt.event.KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    setDirty();
                }
            };
        return this.dirtyKeyListener;
    }

    /**
     * When it is not null, the subject must be a JWatchFile; getSubject may build the subject
     * first.
     */
    public void setDirty() {
        if (this.getSubject() != null)
            ((JWatchFile) getSubject()).setDirty(true);
        this.fireActionsChanged();
    }

    /**
     * Returns true here, so closing is never blocked unless a subclass overrides it.
     */
    public boolean canClose() {
        return true;
    }

}
