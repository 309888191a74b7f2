package mq.psy.jwatch.ui.action;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.ui.TabletPanel;

/**
 * Replaces the tablet's subject with a new one, after offering to save changes.
 */
public class NewAction extends Action {

    public static final String NEW_LABEL = "New";

    public NewAction(TabletPanel panel) {
        super(panel);
    }

    /**
     * Create and display a new instance of the subject
     * that owns the event that triggered this action
     */
    public void run() {
        // If pre-anything result is false, then bail
        if (!preNew()) {
            return;
        }
        doNew();
        postNew();
        owner.getTabletFrame().setTitle(owner.getLabel());
    }

    /**
     * This is basically a pre-doNew with checks.
     */
    public boolean preNew() {		// Ask what to do about changes.
        return ActionUtilities.doSaveChanges((JWatchFile) owner.getSubject(), owner);
    }

    public boolean postNew() {
        return true;
    }

    protected void doNew() {

        owner.getTabletRoot().setNewSubject();

    }

    public String getLabel() {
        return NEW_LABEL;
    }
}
