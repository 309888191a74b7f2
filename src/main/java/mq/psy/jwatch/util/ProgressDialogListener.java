/*
 * Shows a modal progress dialog driven by three calls from a worker thread: progressStart shows
 * it, progressReport moves the bar, and progressStop disposes it. Each call only queues its change
 * on the Swing event thread with invokeLater, so the changes are applied in the order the calls
 * were made. A stop made right after a start therefore still closes the dialog once it has been
 * shown.
 */
package mq.psy.jwatch.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows the progress of a processor in a modal dialog, from the processor's
 * start to its stop. The processor calls it from its own thread; the dialog
 * is updated on the Swing thread.
 */
public class ProgressDialogListener {

    private JDialog dialog;
    private JProgressBar progressBar = new JProgressBar();

    public ProgressDialogListener(Frame owner, String title) {
        dialog = new JDialog(owner, title, true);
        // The user cannot close the dialog; within this class it goes away only through
        // progressStop.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressBar.setStringPainted(true);
        progressBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        dialog.getContentPane().add(progressBar, BorderLayout.CENTER);
        dialog.setSize(350, 80);
        dialog.setLocationRelativeTo(owner);
    }

    public void progressStart(final int min, final int max) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setMinimum(min);
                progressBar.setMaximum(max);
                progressBar.setValue(min);
                // An empty range such as min 0 and max 0 gives a moving bar with no percentage
                // text.
                progressBar.setIndeterminate(max <= min);
                progressBar.setStringPainted(max > min);
                dialog.setVisible(true);
            }
        });
    }

    public void progressReport(final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(value);
            }
        });
    }

    public void progressStop() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.dispose();
            }
        });
    }
}
