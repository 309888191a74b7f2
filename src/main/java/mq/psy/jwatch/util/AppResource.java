package mq.psy.jwatch.util;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Application wide resources: small icons and platform checks.
 */
public class AppResource {

    /**
     * Returns the small icon named <code>name</code> ("folder" or "document"),
     * taken from the look and feel's file view icons.
     */
    public static Icon smallIconFor(Object requester, String name) {
        if (name.equals("folder"))
            return UIManager.getIcon("FileView.directoryIcon");
        return UIManager.getIcon("FileView.fileIcon");
    }

    public static boolean isRunningOnMac() {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }
}
