package mq.psy.jwatch.ui.action;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.ui.TabletPanel;

/**
 *
 As written, this is useful only in tablets.
 If subjects are to be called upon to save themselves outside a
 tablet context this would all have to be refactored.
 *
 */
public class ActionUtilities {

    public static boolean doSaveChanges(JWatchFile subject, TabletPanel owner) {

        boolean result = true;

        if (subject.isDirty() == true) {
            String saveFile = subject.exists() == false ? "" : " " + subject.getCurrentBaseName();
            String saveMessage = "Save changes to " + subject.getTypeName() + saveFile + "?";
            int retval = JOptionPane.showConfirmDialog((Component) owner, saveMessage, "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
            if (retval == JOptionPane.YES_OPTION) {
                SaveAction saveIt = saveActionOf(owner);
                retval = saveIt.doSave(subject);
                if (retval == JOptionPane.YES_OPTION) {
                    saveIt.postSave();
                }

            }
            if (retval == JOptionPane.CANCEL_OPTION || retval == JOptionPane.CLOSED_OPTION) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The tablet's own Save action, from its actions or its tabbed children's, so that
     * its postSave runs too; a plain SaveAction where there is none.
     */
    private static SaveAction saveActionOf(TabletPanel owner) {
        List panels = owner.getTabbedChildren();
        panels.add(0, owner);
        for (Iterator i = panels.iterator(); i.hasNext();) {
            for (Iterator j = ((TabletPanel) i.next()).getActions().iterator(); j.hasNext();) {
                Object a = j.next();
                if (a instanceof SaveAction && !((SaveAction) a).isSaveAs()) {
                    return (SaveAction) a;
                }
            }
        }
        return new SaveAction(owner);
    }
}
