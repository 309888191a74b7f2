package mq.psy.jwatch.core.processor;

import java.awt.Image;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.LogFileLoadSaver;
import mq.psy.jwatch.util.ProgressDialogListener;

/**
 * Base of the processors, which run on their own thread (start it with
 * <code>start()</code>), write result files into an output folder, log what
 * they do to a log file named by a prefix and the time, and report their
 * progress to progress listeners.
 */
public abstract class Processor extends Thread {

    private String outputFolder;
    private LogFile log;
    private List progressListeners = new ArrayList();
    private boolean progressStopped = false;

    /**
     * @param anOutputFolder the folder of the results and the log
     * @param logPrefix the start of the log file's name
     */
    public Processor(String anOutputFolder, String logPrefix) {
        outputFolder = anOutputFolder;
        log = new LogFile(new File(outputFolder, logPrefix
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + LogFileLoadSaver.getFileFormat().getExtension()));
    }

    /**
     * Does the work of this processor.
     */
    public abstract boolean processing();

    public void run() {
        try {
            processing();
        } finally {
            fireProgressStop();
        }
    }

    public LogFile getLog() {
        return log;
    }

    public String getOutputFolder() {
        return outputFolder;
    }

    public void addProgressListener(ProgressDialogListener listener) {
        progressListeners.add(listener);
    }

    protected void fireProgressStart(int min, int max) {
        for (Iterator i = progressListeners.iterator(); i.hasNext();) {
            ((ProgressDialogListener) i.next()).progressStart(min, max);
        }
    }

    protected void fireProgressReport(int value) {
        for (Iterator i = progressListeners.iterator(); i.hasNext();) {
            ((ProgressDialogListener) i.next()).progressReport(value);
        }
    }

    protected void fireProgressStop() {
        if (progressStopped) {
            return;
        }
        progressStopped = true;
        for (Iterator i = progressListeners.iterator(); i.hasNext();) {
            ((ProgressDialogListener) i.next()).progressStop();
        }
    }

    /**
     * Loads a file of the given class, logging the loading message, or the
     * not found message or the load error.
     * @return the loaded file, or null if it could not be loaded
     */
    protected JWatchFile loadDataFrom(File f, Class fileClass, String loadingMessage, String notFoundMessage) {
        getLog().addLogLine(loadingMessage);
        if (!f.exists()) {
            getLog().addErrorLine(notFoundMessage);
            return null;
        }
        try {
            JWatchFile result = (JWatchFile) fileClass.getDeclaredConstructor().newInstance();
            LoadSaveBroker.load(new LoadSaveOption(result, LoadSaveBroker.getformatFor(fileClass), f));
            return result;
        } catch (LoadSaveException e) {
            getLog().addErrorLine("Unable to load " + f.getAbsolutePath() + ". " + e.getMessage());
        } catch (ReflectiveOperationException e) {
            getLog().addErrorLine("Unable to load " + f.getAbsolutePath() + ". " + e);
        }
        return null;
    }

    /**
     * Shows the lines of the log in a window.
     * @param icon the window's icon, or null
     */
    public void doViewLog(Image icon) {
        JTextArea text = new JTextArea(25, 80);
        text.setEditable(false);
        for (Iterator i = getLog().getLines().iterator(); i.hasNext();) {
            text.append(i.next() + "\n");
        }
        JFrame frame = new JFrame("Log " + getLog().getCurrentBaseName());
        if (icon != null) {
            frame.setIconImage(icon);
        }
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(new JScrollPane(text));
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
