package mq.psy.jwatch.ui.action;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.FileFormatFilter;

/**
 * Control saving, both for saveAs and savePlain actions, which are combined herein.
 */
public class SaveAction extends Action {

    public static final String SAVE_LABEL = "Save";
    public static final String SAVE_AS_LABEL = "Save As";

    public SaveAction(TabletPanel panel) {
        super(panel);
    }

    /**
     * Returns true if the action can be performed.
     * Only when there's something to save.
     */
    @Override
    public boolean canExecute() {
        return ((JWatchFile) owner.getSubject()).isDirty();
    }

    /**
     * Save the passed subject. This is a separate method in order to
     * support Action predicated save requests (e.g., open a new file)
     *
     * @param subject JWatchFile
     *
     */
    protected int doSave(JWatchFile subject) {
        int result = JOptionPane.YES_OPTION;
        // Try to force an update of the subject
        owner.getTabletRoot().fireUpdateSubject();
        // First (maybe only) try to obtain the location for saveing
        File path = subject.getFileHandle();
        FileFormat fmt = LoadSaveBroker.getformatFor(subject);
        String defaultPath = path.getPath();
        // If this is a saveAs, or the file is kinda new...
        if (path.exists() == false || isSaveAs()) {
            path = getSavePath(fmt, defaultPath);
            if (path == null) {
                result = JOptionPane.CANCEL_OPTION;
                return result;
            }
            subject.setFileHandle(path);
        }
        LoadSaveOption option = new LoadSaveOption(subject, fmt, path);
        try {
            LoadSaveBroker.save(option);
            subject.setDirty(false);
        } catch (LoadSaveException e) {
            result = JOptionPane.CANCEL_OPTION;
            String msg = e.getMessage();
            String topic = "Saving " + subject.getTypeName();
            owner.showLoadSaveException(new LoadSaveException(msg, null, topic));
        }
        return result;
    }

    /**
     * Open a save panel and return file name for saving.
     */
    protected File getSavePath(FileFormat fmt, String dfltPath) {
        File result = null;

        String selectionDir = dfltPath.equals("") ? JWatchApp.getCurrent().getSelectionPath() : dfltPath;

        JFileChooser fc = new JFileChooser(selectionDir);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new FileFormatFilter(fmt));
        fc.setDialogTitle("Save As");
        fc.setSelectedFile(new File(dfltPath));
        int returnVal = fc.showSaveDialog((Component) owner);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            result = fc.getSelectedFile();
            // File needs an appropriate extension.
            if (!result.getAbsolutePath().endsWith(fmt.getExtension())) {
                String revisedPath = result.getAbsolutePath() + fmt.getExtension();
                result = new File(revisedPath);
            }
            JWatchApp.getCurrent().setSelectionPath(result);
            // We also double check if the file exists
            // and if asking for replacement is OK.
            if (result.exists() == true) {
                String msg = result.getName() + " already exists. OK to overwrite it?";
                String topic = "Saving " + fmt.getName();
                int retval = JOptionPane.showConfirmDialog((Component) owner, msg,
                        topic, JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (retval != JOptionPane.OK_OPTION) {
                    result = null;
                }
            }
        }
        return result;
    }

    public boolean preSave() {
        return true;
    }

    @Override
    public void run() {
        if (!preSave()) {
            return;
        }
        if (doSave((JWatchFile) owner.getSubject()) == JOptionPane.YES_OPTION) {
            postSave();
        }
        owner.getTabletFrame().setTitle(owner.getLabel()); // Redraw title in case file's name changed.
    }

    public String getLabel() {
        return SAVE_LABEL;
    }

    protected boolean isSaveAs() {
        return getLabel().equals(SAVE_AS_LABEL);
    }

    /**
     * Update the tablet to reflect the new state, etc, e.g., path to saved file.
     */
    public boolean postSave() {
        return true;
    }
}
