/*
 * Builds a lone Summarize Results tablet in a TabletFrame and drives it through its button bar.
 * One test writes two data files against examples/study.fmf, runs the Analyzer over them with
 * examples/study.faf into a results folder, and has the tablet summarize that folder with average,
 * SD, SE, max and min unticked, then reads summary.rsm. The other test points the tablet at a
 * folder that does not exist and waits for the message it shows. summarize sets the fields with
 * invokeAndWait but queues the click with invokeLater, so the test thread can watch for a modal
 * message instead of blocking on it.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.processor.Analyzer;
import mq.psy.jwatch.ui.TabletFrame;

/**
 * The Summarize Results tablet, on result files made by the Analyzer from the
 * example focal analysis master.
 */
public class PanelSummarizeResultsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TabletFrame frame;
    private PanelSummarizeResults root;

    private void showTablet() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new TabletFrame("test");
                // The panel is added to the frame before setActive is called on it.
                root = new PanelSummarizeResults();
                frame.addRoot("Summarize Results", root);
                root.setActive();
            }
        });
    }

    /**
     * Depth-first search that returns the first descendant of the given type, or null when there
     * is none.
     */
    private Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container && find((Container) child, type) != null) {
                return find((Container) child, type);
            }
        }
        return null;
    }

    private void summarize(final String folder) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((PanelSummarizeFiles) find(root, PanelSummarizeFiles.class)).cdresFolderEF.setText(folder);
                PanelSummaryOfStatistics stats = (PanelSummaryOfStatistics) find(root, PanelSummaryOfStatistics.class);
                stats.avgBox.setSelected(false);
                stats.stdBox.setSelected(false);
                stats.sterrBox.setSelected(false);
                stats.maxBox.setSelected(false);
                stats.minBox.setSelected(false);
            }
        });
        // The click may open a modal message; with invokeAndWait the test thread would block until
        // it closed, but invokeLater lets it poll for the message.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Component[] c = frame.getButtonBar().getTabletButtonPanel().getComponents();
                for (int i = 0; i < c.length; i++) {
                    // Clicks every button with this label, not just the first.
                    if ("Summarize Result Files".equals(((JButton) c[i]).getText())) {
                        ((JButton) c[i]).doClick();
                    }
                }
            }
        });
    }

    /**
     * entries holds "time,code" lines; every file names the same master and runs from 0 to 60000.
     */
    private File dat(String name, String entries) throws Exception {
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write("FocalMasterFile=" + new File("examples/study.fmf").getAbsolutePath()
                + "\nStartTime=0\nStopTime=60000\n#BEGIN ENTRIES\n" + entries);
        w.close();
        return f;
    }

    /** The cell in the named column of the line that starts with start. */
    private String cell(List lines, String start, String column) {
        // Column names come from the line after "#BEGIN RESULTS". The cell is taken from the first
        // line that starts with start, split on ", ", at that column's index; null is returned if
        // no line matches.
        List columns = Arrays.asList(((String) lines.get(lines.indexOf("#BEGIN RESULTS") + 1)).split(", "));
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.get(i)).startsWith(start)) {
                return ((String) lines.get(i)).split(", ")[columns.indexOf(column)];
            }
        }
        return null;
    }

    @Test
    public void summaryHoldsTheChosenStatisticsOnly() throws Exception {
        FocalAnalysisMasterFile faf = new FocalAnalysisMasterFile();
        LoadSaveBroker.load(new LoadSaveOption(faf, LoadSaveBroker.getformatFor(FocalAnalysisMasterFile.class),
                new File("examples/study.faf")));
        File results = tmp.newFolder("results");
        // run is called on the test thread, so the result files exist before the tablet is shown.
        new Analyzer(faf, Arrays.asList(new File[] { dat("obs1.dat", "1000,v\n"), dat("obs2.dat", "1000,v\n2000,v\n5000,v\n") }),
                results.getPath(), false, false).run();

        showTablet();
        summarize(results.getAbsolutePath());
        // once the click has run, the processor is started (not just assigned)
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertNotNull(root._processor);
        // Waits up to 60 s for the summary thread before reading its file.
        root._processor.join(60000);
        List lines = Files.readAllLines(new File(results, "summary.rsm").toPath());
        // v occurs once in obs1 and three times in obs2
        assertEquals("2", cell(lines, "Count, 1, v, ", "Event N"));
        // The median of the counts 1 and 3 is 2.
        assertEquals("2.0000", cell(lines, "Median, 1, v, ", "Event N"));
        for (int i = 0; i < lines.size(); i++) {
            // No line may begin with an unticked statistic.
            assertFalse(lines.toString(), ((String) lines.get(i)).matches("(Average|SD|SE|Max|Min),.*"));
        }
    }

    @Test
    public void aFolderThatDoesNotExistIsRefused() throws Exception {
        showTablet();
        summarize(new File(tmp.getRoot(), "missing").getAbsolutePath());
        JDialog message = null;
        // Polls every 50 ms for up to 10 s and keeps the last showing dialog it finds.
        for (long end = System.currentTimeMillis() + 10000; message == null && System.currentTimeMillis() < end;) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i].isShowing() && windows[i] instanceof JDialog) {
                    message = (JDialog) windows[i];
                }
            }
        }
        assertNotNull(message);
        JOptionPane pane = (JOptionPane) find(message, JOptionPane.class);
        assertEquals(new File(tmp.getRoot(), "missing").getAbsolutePath() + " is not a Folder.", pane.getMessage());
        message.dispose();
        // A refused folder never gets a processor.
        assertNull(root._processor);
    }
}
