/*
 * Lets the user pick a file and loads it into a fresh subject that replaces the tablet's current
 * one. run first calls preOpen, which offers to save unsaved changes and stops if the user
 * cancels. doOpen then asks for a file, loads it through the broker and installs it only if
 * postOpen agrees. Load failures are shown to the user, and the frame title is refreshed after
 * doOpen returns.
 */
package mq.psy.jwatch.ui.action;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.util.FileFormatFilter;

/**
 * Lets the user pick a file and loads it as the tablet's new subject.
 */
public class OpenAction extends Action {

    public static final String OPEN_LABEL = "Open";

    public OpenAction(TabletPanel owner) {
        super(owner);
    }

    public void run() {
        if (!preOpen()) {
            return;
        }
        doOpen();
        owner.getTabletFrame().setTitle(owner.getLabel());
    }

    protected void doOpen() {
        File openMe = getSelectedFile();
        if (openMe != null) {
            // Loading into a new subject keeps the current one in place if loading fails or
            // postOpen refuses.
            JWatchFile f = (JWatchFile) owner.getTabletRoot().getNewSubject();
            f.setFileHandle(openMe);
            LoadSaveOption o = new LoadSaveOption(f, LoadSaveBroker.getformatFor(f), openMe);
            try {
                LoadSaveBroker.load(o);
                if (postOpen(f)) {
                    owner.setSubject(f);
                }
            } // Display a normal Alert to alert user if trouble.
            catch (LoadSaveException e) {
                String msg = e.getMessage();
                String topic = "Opening " + f.getTypeName();
                // The exception is rebuilt with the same message and an "Opening" topic naming the
                // subject's type.
                owner.showLoadSaveException(new LoadSaveException(msg, null, topic));
            }
        }
    }

    /**
     * Asks the user for a file to open; returns null if the dialog is cancelled.
     */
    protected File getSelectedFile() {

        File result = null;
        String selectionDir = JWatchApp.getCurrent().getSelectionPath();
        JFileChooser fc = new JFileChooser(selectionDir);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The filter is built from the current subject's format.
        fc.setFileFilter(new FileFormatFilter(LoadSaveBroker.getformatFor((JWatchFile) owner.getSubject())));
        int returnVal = fc.showOpenDialog((Component) owner);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            result = fc.getSelectedFile();
            // The chosen file is remembered so the next chooser starts from it.
            JWatchApp.getCurrent().setSelectionPath(result);
        }
        return result;
    }

    public String getLabel() {
        return OPEN_LABEL;
    }

    /**
     * Check / adjust subject for state prior to displaying new subject.
     */
    public boolean preOpen() {

        return ActionUtilities.doSaveChanges((JWatchFile) owner.getSubject(), owner);

    }

    /**
     * Subclasses can return false to stop the loaded file from becoming the subject.
     */
    public boolean postOpen(JWatchFile file) {
        return true;
    }
}
