package mq.psy.jwatch.admin;

import java.io.File;

import javax.swing.SwingUtilities;

import mq.psy.jwatch.ui.TabletFrame;

import quicktime.QTException;
import quicktime.QTSession;

/**
 * The JWatch application: starts QuickTime and the main window, and keeps
 * the folder where file choosers open.
 */
public class JWatchApp {

    private static JWatchApp current;

    private String selectionPath = System.getProperty("user.dir");

    public static JWatchApp getCurrent() {
        return current;
    }

    public String getSelectionPath() {
        return selectionPath;
    }

    /**
     * Remembers the folder of <code>f</code>, or <code>f</code> itself if it is a folder.
     */
    public void setSelectionPath(File f) {
        selectionPath = f.isDirectory() ? f.getAbsolutePath() : f.getAbsoluteFile().getParent();
    }

    public static void main(String[] args) {
        current = new JWatchApp();
        try {
            QTSession.open();
        } catch (QTException e) {
            e.printStackTrace();
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TabletFrame frame = new TabletFrame("JWatch");
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
