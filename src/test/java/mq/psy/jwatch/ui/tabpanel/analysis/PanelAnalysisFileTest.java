/*
 * Drives the Data tab and the reliability tab of the Analysis tablet on the example files under
 * examples/, resolved from the working directory. showDataTab builds the frame and panels on the
 * Swing event thread and keeps the two panels in fields. Tests fill text fields found by their
 * position among a panel's children and click buttons found by label in the frame's button bar.
 * They then wait for the panel's processor thread and read the result files it wrote. cell looks
 * up one value in the comma-separated results by row prefix and column name.
 */
package mq.psy.jwatch.ui.tabpanel.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.ui.TabletFrame;

/**
 * The Data tab of the Analysis tablet, run on the example files.
 */
public class PanelAnalysisFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assigned inside invokeAndWait, and read by the test thread only after that call returns.
     */
    private PanelAnalysisFile panel;
    private PanelReliabilityAnalysis reliability;
    private TabletFrame frame;

    private void showDataTab() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new TabletFrame("test");
                PanelAnalysis root = new PanelAnalysis();
                frame.addRoot("Analysis", root);
                panel = root.analysisPN.analysisFilePN;
                reliability = root.analysisPN.reliabilityAnalysisPN;
                // The panel is activated before any button is looked up; the reliability test
                // activates its own panel the same way before clicking Calculate Reliability.
                panel.setActive();
            }
        });
    }

    /** The faf, data and results fields, in the order of the panel. */
    private List fields() {
        return fields(panel);
    }

    /**
     * Only direct children are searched, in component order, so text fields nested in sub-panels
     * are not found.
     */
    private List fields(Container page) {
        List result = new ArrayList();
        Component[] c = page.getComponents();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof JTextField) {
                result.add(c[i]);
            }
        }
        return result;
    }

    private JButton analyzeButton() {
        return button("Analyze");
    }

    private JButton button(String label) {
        // Every component of the button panel is cast to JButton, so anything else there throws
        // ClassCastException. When no label matches, null comes back and the caller's doClick
        // throws NullPointerException.
        Component[] c = frame.getButtonBar().getTabletButtonPanel().getComponents();
        for (int i = 0; i < c.length; i++) {
            if (label.equals(((JButton) c[i]).getText())) {
                return (JButton) c[i];
            }
        }
        return null;
    }

    private void fill(final String faf, final String data, final String results) throws Exception {
        // Runs on the event thread and waits, so the panel has handled all three text changes
        // before the next step.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) fields().get(0)).setText(faf);
                ((JTextField) fields().get(1)).setText(data);
                ((JTextField) fields().get(2)).setText(results);
            }
        });
    }

    /** The cell in the named column of the line that starts with start. */
    private String cell(List lines, String start, String column) {
        // The header is the line after "#BEGIN RESULTS". A cell containing ", " would shift the
        // later columns, an unknown column gives index −1 and throws, and when no row matches null
        // is returned.
        List columns = Arrays.asList(((String) lines.get(lines.indexOf("#BEGIN RESULTS") + 1)).split(", "));
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.get(i)).startsWith(start)) {
                return ((String) lines.get(i)).split(", ")[columns.indexOf(column)];
            }
        }
        return null;
    }

    @Test
    public void analyzeWritesTheCodesDownResultsOfTheExample() throws Exception {
        showDataTab();
        File results = tmp.newFolder("results");
        // a missing file in the list is logged, and the others are analysed
        fill(new File("examples/study.faf").getAbsolutePath(), new File("examples/obs1.dat").getAbsolutePath() + ";nosuch.dat",
                results.getAbsolutePath());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                analyzeButton().doClick();
            }
        });
        // join waits at most a minute and does not fail by itself; a run that is still going shows
        // up below as an unreadable or incomplete result file.
        panel.getProcessor().join(60000);
        // The data field takes a ';'-separated list: nosuch.dat is logged and obs1.dat is still
        // analysed.
        assertTrue(panel.getProcessor().getLog().getLines().toString().contains("Unable to find focal data file"));
        List lines = Files.readAllLines(new File(results, "obs1.cd.res").toPath());
        // one-minute bins: v at 9, 21, 95 and 163 s; r from 70 s until f at 110 s
        assertEquals("2.00", cell(lines, "1, v, Vocalize, ", "Event N"));
        assertEquals("1.00", cell(lines, "2, v, Vocalize, ", "Event N"));
        assertEquals("1.00", cell(lines, "3, v, Vocalize, ", "Event N"));
        // Rest runs from 70 s to 110 s, all inside the second bin (60 to 120 s), which gives 40 s
        // or 40000 ms.
        assertEquals("40000.00", cell(lines, "2, r, Rest, ", "StateNatDur TT"));
    }

    @Test
    public void anEmptyDataFileFieldKeepsAnalyzeDisabled() throws Exception {
        showDataTab();
        fill(new File("examples/study.faf").getAbsolutePath(), "", tmp.getRoot().getAbsolutePath());
        // fill waits for the event thread, so the button state is read after the empty text has
        // been handled.
        assertFalse(analyzeButton().isEnabled());
        fill(new File("examples/study.faf").getAbsolutePath(), "x.dat", tmp.getRoot().getAbsolutePath());
        assertTrue(analyzeButton().isEnabled());
    }

    @Test
    public void calculateReliabilityOfTheTwoExampleObservers() throws Exception {
        showDataTab();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                reliability.setActive();
                // Fields 0, 1 and 3 take the two data files and the output folder; field 2 keeps
                // its value.
                List f = fields(reliability);
                ((JTextField) f.get(0)).setText(new File("examples/obs1.dat").getAbsolutePath());
                ((JTextField) f.get(1)).setText(new File("examples/obs2.dat").getAbsolutePath());
                ((JTextField) f.get(3)).setText(tmp.getRoot().getAbsolutePath());
                button("Calculate Reliability").doClick();
            }
        });
        reliability.getProcessor().join(60000);
        String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "reliability.rel.res").toPath()));
        // The total line ends with percent agreement and kappa, in the same form as in the
        // reliability analyzer test.
        assertTrue(out, out.contains(", 85.71, 0.8272"));
    }
}
