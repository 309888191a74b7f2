/*
 * Runs each sequential analysis analyzer on a one-file list and checks lines of its result file
 * against numbers worked out by hand. setUp points folder at the temporary root, makes an empty
 * settings file saf and writes a focal master with behaviours A and B. A test may rewrite that
 * master or change saf before it builds its analyzer. data writes s1.dat with one single-letter
 * code a second; result runs processing and reads s1 plus the analysis's extension from the same
 * folder, which is passed as the output folder. The last test lets a timer close the error dialog
 * so that a missing focal master is logged without blocking.
 */
package mq.psy.jwatch.core.processor.sequentialanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.Timer;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Runs each sequential analysis through its analyzer on a small data file and checks the
 * numbers worked out by hand.
 */
public class SequentialAnalysisAnalyzersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** an error dialog left open, or a loop, fails the test instead of hanging the run */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	/**
	 * Set in setUp, and write and data resolve every name against it.
	 */
	private File folder;
	/**
	 * A fresh instance for each test, so pairs and settings added by one test do not reach
	 * another.
	 */
	private SequentialAnalysisFile saf;

	@Before
	public void setUp() throws IOException {
		folder = tmp.getRoot();
		saf = new SequentialAnalysisFile();
		write("study.fmf", "Behavior.A=Approach\nBehavior.B=Bite\n");
	}

	private void write(String name, String text) throws IOException {
		FileWriter out = new FileWriter(new File(folder, name));
		out.write(text);
		out.close();
	}

	/** writes s1.dat naming the focal master, one entry a second for each code */
	private List data(String fmf, String codes) throws IOException {
		// StopTime 99000 covers up to 100 codes at 0, 1000 and so on. Each character becomes one
		// entry, so only single-letter codes can be written this way.
		StringBuffer buf = new StringBuffer("FocalMasterFile=" + fmf + "\nStartTime=0\nStopTime=99000\n#BEGIN ENTRIES\n");
		for (int i = 0; i < codes.length(); i++) buf.append(i * 1000).append(',').append(codes.charAt(i)).append('\n');
		write("s1.dat", buf.toString());
		List files = new ArrayList();
		files.add(new File(folder, "s1.dat"));
		return files;
	}

	private String result(SequentialAnalysisProcessor p, String extension) throws IOException {
		// processing must report success before the file is read.
		assertTrue(p.processing());
		return new String(Files.readAllBytes(new File(folder, "s1" + extension).toPath()));
	}

	@Test
	public void runsTest() throws IOException {
		// AAABBB has 2 runs. With 3 A and 3 B the expected number of runs is 2·3·3/6 + 1 = 4 and
		// the variance is 2·9·(18 − 6)/(36·5) = 1.2, so z = (2 − 4)/1.0954 = −1.8257 and the
		// two-tailed p is 0.0679.
		String out = result(new SequentialAnalysisRunsAnalyzer(data("study.fmf", "AAABBB"), folder, "", saf), ".run.res");
		assertTrue(out, out.contains("Number of runs, 2"));
		assertTrue(out, out.contains("z-score, -1.8257"));
		assertTrue(out, out.contains("p-value (2-tailed), 0.0679"));
	}

	@Test
	public void lagSequentialGivesPValuesWithoutZScores() throws IOException {
		saf.addLagSequentialPair("B|A");
		SequentialAnalysisLagSequentialAnalyzer p = new SequentialAnalysisLagSequentialAnalyzer(data("study.fmf", "ABABAB"), folder, "", saf, -1, 1);
		p.setPrintMatrices(new boolean[] {true, true, true, true, true, true, false, true});
		String out = result(p, ".lag.res");
		// At lag −1 the first A has no predecessor, so 2 A count, both preceded by B. The expected
		// count is 2·0.5 = 1.0 with SD 0.7071, giving bounds of 1 ± 1.96·0.7071.
		assertTrue(out, out.contains("-1, 2, 2, 0.5000, 1.0000, 0.7071, -0.3859, 2.3859, 0.239"));
		// At lag 1 all 3 A are followed by B at a base rate of 0.5: expected 1.5, SD √(3·0.25) =
		// 0.866, bounds 1.5 ± 1.697. The p-value matches the normal tail at (3 − 0.5 − 1.5)/0.866
		// = 1.155.
		assertTrue(out, out.contains("\n1, 3, 3, 0.5000, 1.5000, 0.8660, -0.1974, 3.1974, 0.1241"));
	}

	@Test
	public void sequenceAnalysis() throws IOException {
		saf.addSequenceAnalysisPair("B|A");
		SequentialAnalysisSequenceAnalyzer p = new SequentialAnalysisSequenceAnalyzer(data("study.fmf", "AABABBBA"), folder, "", saf,
				new boolean[] {true, false, false, false, false});
		p.setPrintMatrices(new boolean[] {true, true, true, true, true, true});
		String out = result(p, ".seq.res");
		// AABABBBA gives the transitions AA 1, AB 2, BA 2 and BB 2, so the A row holds 1, 2 and a
		// total of 3, with probabilities 1/3 and 2/3.
		assertTrue(out, out.contains("Lag0, A, 1, 2, 3"));
		assertTrue(out, out.contains("Lag0, A, 0.3333, 0.6667, 1.0000"));
		// Adjusted residual of AA: expected 3·3/7 = 1.2857, and (1 − 1.2857)/√(1.2857·(4/7)·(4/7))
		// = −0.4410; the two-tailed p of 0.4410 is 0.6592.
		assertTrue(out, out.contains("Lag0, A, -0.4410, 0.4410"));
		assertTrue(out, out.contains("Lag0, A, 0.6592, 0.6592"));
		// (AB·BA)/(AA·BB) = 4/2 = 2, and Yule's Q is (2 − 1)/(2 + 1) = 0.3333.
		assertTrue(out, out.contains("Odds Ratio, 2.0000"));
		assertTrue(out, out.contains("Yule's Q, 0.3333"));
	}

	@Test
	public void sequenceAnalysisCountsLoneModifiers() throws IOException {
		write("study.fmf", "Behavior.A=Approach\nBehavior.B=Bite\nModifier.M=Mark\n");
		SequentialAnalysisSequenceAnalyzer p = new SequentialAnalysisSequenceAnalyzer(data("study.fmf", "AMBA"), folder, "", saf,
				new boolean[] {true, false, false, false, false});
		p.setPrintMatrices(new boolean[] {true, false, false, false, false, false});
		String out = result(p, ".seq.res");
		// The modifier M counts as a code of its own: A→M, M→B and B→A fill one cell each, under
		// the columns A, B, M and total.
		assertTrue(out, out.contains("Lag0, A, 0, 0, 1, 1\n, B, 1, 0, 0, 1\n, M, 0, 1, 0, 1\n"));
	}

	@Test
	public void sequenceAnalysisHonoursBreakCodeAndIgnoredRepeats() throws IOException {
		write("study.fmf", "Behavior.A=Approach\nBehavior.B=Bite\nBehavior.X=Out of sight\n");
		// X is the out-of-sight code, which splits the sequence in two.
		saf.setOutOfSightCode("X");
		// With self-following off, each run of a repeated code collapses to one entry, so AA and
		// BB each count once.
		saf.setCanBehaviorFollowSelf(Boolean.FALSE);
		SequentialAnalysisSequenceAnalyzer p = new SequentialAnalysisSequenceAnalyzer(data("study.fmf", "AABAXBBA"), folder, "", saf,
				new boolean[] {true, true, false, false, false});
		p.setPrintMatrices(new boolean[] {true, false, false, false, false, false});
		String out = result(p, ".seq.res");
		// A B A | B A: lag 1 pairs AB, BA, BA; lag 2 only A..A, nothing across the break
		assertTrue(out, out.contains("Lag0, A, 0, 1, 1\n, B, 2, 0, 2\n"));
		assertTrue(out, out.contains("Lag0, A, 1, 0, 1\n"));
	}

	@Test
	public void markovianUncertainty() throws IOException {
		SequentialAnalysisMarkovianAnalyzer p = new SequentialAnalysisMarkovianAnalyzer(data("study.fmf", "AABABBBA"), folder, "", saf);
		p.setPrintMatrices(new boolean[] {true, true, true, true});
		String out = result(p, ".mar.res");
		// The columns are order, uncertainty, number of sequences, cells and sequences per cell.
		// Four A and four B give 1 bit at order 0, and 8/2 = 4.00.
		assertTrue(out, out.contains("0, 1.0000, 8.0, 2.0, 4.00"));
		// Seven pairs over 4 cells give 1.75. The joint entropy of AA 1, AB 2, BA 2, BB 2, minus
		// the entropy of the first code (3 A, 4 B), is 0.9650.
		assertTrue(out, out.contains("1, 0.9650, 7.0, 4.0, 1.75"));
		// Six triples spread over 2·2·2 = 8 cells give 0.75.
		assertTrue(out, out.contains("2, 0.6667, 6.0, 8.0, 0.75"));
	}

	@Test
	public void markovianRowsOfUnmodifiedBehaviorsCountTheModifiersAfterThem() throws IOException {
		write("study.fmf", "Behavior.A=Approach\nBehavior.B=Bite\nModifier.M=Mark\n");
		SequentialAnalysisMarkovianAnalyzer p = new SequentialAnalysisMarkovianAnalyzer(data("study.fmf", "AMBABMA"), folder, "", saf);
		p.setPrintMatrices(new boolean[] {true, true, true, true});
		String out = result(p, ".mar.res");
		// every row holds two transitions of one each
		assertTrue(out, out.contains("1, 1.0000, 6.0, 9.0, 0.67"));
		// Five triples over 3·3·3 = 27 cells give 0.19.
		assertTrue(out, out.contains("2, 0.0000, 5.0, 27.0, 0.19"));
	}

	@Test
	public void complexSequencesCountRepeatedCodes() throws IOException {
		SequentialAnalysisComplexSequencesAnalyzer p = new SequentialAnalysisComplexSequencesAnalyzer(data("study.fmf", "AABABBBA"), folder, "", saf,
				true, true, 2, 0, 0, 0, 0, true, 0, 0, null, null);
		p.setPrintMatrices(new boolean[] {true});
		String out = result(p, ".com.res");
		// These are the seven overlapping pairs of AABABBBA, the same counts as in the sequence
		// test.
		assertTrue(out, out.contains("AA, 1\nAB, 2\nBA, 2\nBB, 2\ntotal, 7"));
	}

	@Test
	public void complexSequencesWithZeroIntervalAndPosition() throws IOException {
		SequentialAnalysisComplexSequencesAnalyzer p = new SequentialAnalysisComplexSequencesAnalyzer(data("study.fmf", "AABABBBA"), folder, "", saf,
				false, true, 0, 1, 1, 1, 0, true, 0, 0, null, null);
		p.setPrintMatrices(new boolean[] {true});
		p.setExport(true);
		String out = result(p, ".com.res");
		assertTrue(out, out.contains("total, 7"));
		assertTrue(out, out.contains("7, BA, B, A, B, A"));
	}

	@Test
	public void missingFocalMasterIsLogged() throws IOException {
		// close the Continue/Abort dialog as soon as it shows
		Timer closer = new Timer(100, new ActionListener() {
			// The timer fires on the event thread while processing waits on the modal dialog, and
			// it disposes every JDialog that is showing.
			public void actionPerformed(ActionEvent e) {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (windows[i] instanceof JDialog && windows[i].isShowing()) windows[i].dispose();
				}
			}
		});
		closer.start();
		SequentialAnalysisMarkovianAnalyzer p = new SequentialAnalysisMarkovianAnalyzer(data("missing.fmf", "AB"), folder, "", saf);
		p.setPrintMatrices(new boolean[] {true, true, true, true});
		// processing still reports success; the failure appears only in the log.
		assertTrue(p.processing());
		closer.stop();
		assertEquals(1, p.getLog().getErrorCount());
		assertTrue(p.getLog().getLines().toString().contains("Unable to find the focal master file"));
		// No result file is written for data whose focal master cannot be found.
		assertFalse(new File(folder, "s1.mar.res").exists());
	}
}
