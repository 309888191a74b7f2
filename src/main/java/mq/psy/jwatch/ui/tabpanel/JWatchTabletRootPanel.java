package mq.psy.jwatch.ui.tabpanel;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.ui.TabletRootPanel;

/**
 * Root panel of a JWatch tablet: its label names the subject's file type and file.
 */
public class JWatchTabletRootPanel extends TabletRootPanel {

    public String getLabel() {
        Object subject = getSubject();
        if (!(subject instanceof JWatchFile))
            return getLongLabel();
        JWatchFile file = (JWatchFile) subject;
        if (!file.exists())
            return file.getTypeName();
        return file.getTypeName() + " - " + file.getCurrentBaseName();
    }

    /**
     * Checks the focal master file before the tablet becomes active.
     */
    public void setActive() {
        validateFocalMasterFile();
        super.setActive();
    }

    /**
     * Reloads the focal master file if it changed on disk; nothing to do by default.
     */
    protected void validateFocalMasterFile() {
    }
}
