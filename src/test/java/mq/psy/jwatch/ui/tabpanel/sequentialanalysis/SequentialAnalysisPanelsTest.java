/*
 * Starts the whole application through JWatchApp.main and works the Sequential Analysis tablet
 * found in the current TabletFrame. Before each test, chooseExampleMaster writes a data file of
 * eight codes one second apart, points the General tab at examples/study.fmf by answering the file
 * chooser, and marks code r as ignored. analyze fills in a tab's data and result fields, runs that
 * tab's processor thread, and reads the result file named after the data file. Dialogs are handled
 * by timers that poll the open windows every 100 ms.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.ui.TabletFrame;

/**
 * The Sequential Analysis tablet of the program's window: the example master chosen on the General tab, then each
 * analysis run once from its tab on one data file (a a f a f f f a).
 */
public class SequentialAnalysisPanelsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TabbedSequentialAnalysis tabs;
	private SequentialAnalysisFile saf;
	private File data;
	private File results;

	/** once a chooser or a message shows: chooses the file, or notes the message and closes it */
	private void answerDialog(final File file, final StringBuffer message) {
		// Each call starts its own timer, which handles one chooser or message and then stops
		// itself; windows with neither are skipped. A null file is only for a message.
		new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (!(windows[i] instanceof JDialog) || !windows[i].isShowing()) continue;
					JFileChooser fc = (JFileChooser) find(windows[i], JFileChooser.class);
					JOptionPane op = (JOptionPane) find(windows[i], JOptionPane.class);
					if (fc != null) {
						fc.setSelectedFile(file);
						fc.approveSelection();
					} else if (op != null) {
						message.append(op.getMessage());
						windows[i].dispose();
					} else continue;
					((Timer) e.getSource()).stop();
				}
			}
		}).start();
	}

	/**
	 * Depth-first search that returns the first descendant of the given type, or null when there
	 * is none.
	 */
	private Component find(Container c, Class type) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (type.isInstance(child)) return child;
			if (child instanceof Container && find((Container) child, type) != null) return find((Container) child, type);
		}
		return null;
	}

	@Before
	public void chooseExampleMaster() throws Exception {
		File fmf = new File("examples/study.fmf").getAbsoluteFile();
		data = tmp.newFile("s1.dat");
		FileWriter out = new FileWriter(data);
		// Entries are "time,code" lines at 0, 1000, … 7000 ms for a a f a f f f a, with stop at
		// 9000.
		out.write("FileFormat=DAT1.0\nFocalMasterFile=" + fmf.getPath() + "\nStartTime=0\nStopTime=9000\n#BEGIN ENTRIES\n");
		String codes = "aafafffa";
		for (int i = 0; i < codes.length(); i++) out.write(i * 1000 + "," + codes.charAt(i) + "\n");
		out.close();
		results = tmp.newFolder("results");

		// main shows the application window; the empty invokeAndWait lets queued startup events
		// run before the panel is looked up.
		JWatchApp.main(new String[0]);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		PanelSequentialAnalysis root = (PanelSequentialAnalysis) find(TabletFrame.getCurrent(), PanelSequentialAnalysis.class);
		tabs = root.sequentialAnalysisPN;
		saf = (SequentialAnalysisFile) root.getSubject();

		answerDialog(fmf, new StringBuffer());
		// The chooser is answered by the timer started just before; the text field only receives
		// the chosen path.
		tabs._general.doSelectFocalMasterFile(new JTextField());
		assertEquals(fmf.getPath(), saf.getFocalMasterFile().getCurrentRelativePath());
		TableModel model = ((JTable) find(tabs._general, JTable.class)).getModel();
		// The master's code table has five rows; row 2 is r, and setting column 3 on it makes
		// getIgnored report [r].
		assertEquals(5, model.getRowCount());
		assertEquals("r", model.getValueAt(2, 0));
		model.setValueAt(Boolean.TRUE, 2, 3);
		assertEquals("[r]", saf.getIgnored().toString());
	}

	/** runs the tab's analysis and returns its result file */
	private String analyze(SequentialAnalysisPanelProcessor panel, String extension) throws Exception {
		panel._dataFileTF.setText(data.getPath());
		panel._resFolderTF.setText(results.getPath());
		panel.doAnalyze();
		// Waits up to 60 s for the processor thread, then flushes the event queue so later updates
		// have run.
		panel.getProcessor().join(60000);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		// the option tabs leave the General tab's settings alone
		assertEquals("[r]", saf.getIgnored().toString());
		// The result file is the data file's base name plus the tab's extension, for example
		// s1.run.res.
		return new String(Files.readAllBytes(new File(results, "s1" + extension).toPath()));
	}

	@Test
	public void eachAnalysisWritesItsResultFile() throws Exception {
		String runs = analyze(tabs._runs, ".run.res");
		// a a f a f f f a splits into the runs aa | f | a | fff | a, which is five.
		assertTrue(runs, runs.contains("Number of runs, 5"));
		assertTrue(runs, runs.contains("z-score, 0.0000"));

		tabs._lag._targetCB.setSelectedItem("f");
		tabs._lag._givenCB.setSelectedItem("a");
		tabs._lag.doAddPair();
		// The pair is stored as target|given.
		assertEquals("[f|a]", saf.getLagSequentialPairs().toString());
		String lag = analyze(tabs._lag, ".lag.res");
		assertTrue(lag, lag.contains("1, 2, 3, 0.5000, 1.5000"));

		tabs._sequence._targetCB.setSelectedItem("f");
		tabs._sequence._givenCB.setSelectedItem("a");
		tabs._sequence.doAddPair();
		String sequence = analyze(tabs._sequence, ".seq.res");
		assertTrue(sequence, sequence.contains("Odds Ratio, 2.0000"));

		String complex = analyze(tabs._complex, ".com.res");
		// The pair af occurs twice, at the second and fourth codes.
		assertTrue(complex, complex.contains("af, 2"));

		String markovian = analyze(tabs._markovian, ".mar.res");
		assertTrue(markovian, markovian.contains("1, 0.9650, 7.0"));
	}

	@Test
	public void aMasterThatDoesNotLoadIsReportedAndTheChosenOneKept() throws Exception {
		File bad = tmp.newFile("bad.fmf");
		FileWriter out = new FileWriter(bad);
		out.write("FileFormat=DAT1.0\n");
		out.close();
		StringBuffer message = new StringBuffer();
		// two answers: one for the chooser, one for the error that follows it
		answerDialog(bad, message);
		answerDialog(bad, message);
		tabs._general.doSelectFocalMasterFile(new JTextField());
		assertTrue(message.toString(), message.toString().contains("is not a focal master"));
		// After the refusal, the master path and the ignored codes are the ones
		// chooseExampleMaster set.
		assertEquals(new File("examples/study.fmf").getAbsolutePath(), saf.getFocalMasterFile().getCurrentRelativePath());
		assertEquals("[r]", saf.getIgnored().toString());
	}

	@Test
	public void complexSequencesRefuseIntervalZero() throws Exception {
		// In given-target mode, an interval of 0 must be refused with a message mentioning the
		// interval. No processor is created, and no result file appears.
		tabs._complex._givenTargetRB.setSelected(true);
		tabs._complex._intervalTF.setText("0");
		tabs._complex._dataFileTF.setText(data.getPath());
		tabs._complex._resFolderTF.setText(results.getPath());
		StringBuffer message = new StringBuffer();
		answerDialog(null, message);
		tabs._complex.doAnalyze();
		assertTrue(message.toString(), message.toString().contains("interval"));
		assertNull(tabs._complex.getProcessor());
		assertFalse(new File(results, "s1.com.res").exists());
	}
}
