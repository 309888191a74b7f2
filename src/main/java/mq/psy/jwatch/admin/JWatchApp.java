/*
 * Starts the application: main stores one JWatchApp in a static field, opens a QuickTime session,
 * then builds the main window with five tab panels on the Swing event thread. The instance keeps a
 * selection path that starts as the working directory and is updated from a chosen file.
 */
package mq.psy.jwatch.admin;

import java.io.File;

import javax.swing.SwingUtilities;

import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.tabpanel.analysis.PanelAnalysis;
import mq.psy.jwatch.ui.tabpanel.combinationsmaster.PanelCombinationMasterFile;
import mq.psy.jwatch.ui.tabpanel.datacapture.PanelFocalDataFile;
import mq.psy.jwatch.ui.tabpanel.sequentialanalysis.PanelSequentialAnalysis;
import mq.psy.jwatch.ui.tabpanel.summarizeresults.PanelSummarizeResults;

import quicktime.QTException;
import quicktime.QTSession;

/**
 * The JWatch application: starts QuickTime and the main window, and keeps
 * the folder where file choosers open.
 */
public class JWatchApp {

    /**
     * Set by main before the frame is built, so getCurrent returns null until main has run.
     */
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
        // A directory is kept as it is; for a plain file the parent of its absolute form is kept,
        // so a file /data/a.fdf gives /data.
        selectionPath = f.isDirectory() ? f.getAbsolutePath() : f.getAbsoluteFile().getParent();
    }

    public static void main(String[] args) {
        current = new JWatchApp();
        try {
            // A failure is only printed, and startup goes on, so the window still opens.
            QTSession.open();
        } catch (QTException e) {
            e.printStackTrace();
        }
        // The window is built on the Swing event thread, queued after the QuickTime session has
        // been tried.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TabletFrame frame = new TabletFrame("JWatch");
                frame.addRoot("Data Capture", new PanelFocalDataFile());
                frame.addRoot("Combinations Master", new PanelCombinationMasterFile());
                frame.addRoot("Analysis", new PanelAnalysis());
                frame.addRoot("Sequential Analysis", new PanelSequentialAnalysis());
                frame.addRoot("Summarize Results", new PanelSummarizeResults());
                // pack sizes the frame to its tabs first, then setLocationRelativeTo(null) centres
                // it on the screen.
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
