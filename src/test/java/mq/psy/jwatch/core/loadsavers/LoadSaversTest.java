/*
 * Round trips each file type through LoadSaveBroker on files in a JUnit temporary folder: load
 * fills an object, save writes it, and a fresh object loaded from the output is compared. The
 * shared study master is copied from the examples folder into the temporary folder, so files there
 * that name study.fmf find it. Other inputs are written inline as key=value text to reach edge
 * cases such as odd keys and malformed data.
 */
package mq.psy.jwatch.core.loadsavers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import quicktime.io.QTFile;

/**
 * Round trips of the file formats through the load/save broker, as the program calls it.
 */
public class LoadSaversTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static JWatchFile load(JWatchFile f, File path) throws LoadSaveException {
		// The format is looked up from the object passed in, and that same object is returned once
		// filled.
		LoadSaveBroker.load(new LoadSaveOption(f, LoadSaveBroker.getformatFor(f), path));
		return f;
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// The writer is closed before returning, so the text is on disk when a test loads it.
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
		return f;
	}

	private FocalMasterFile studyFmf() throws Exception {
		File f = new File(tmp.getRoot(), "study.fmf");
		Files.copy(new File("examples/study.fmf").toPath(), f.toPath());
		return (FocalMasterFile) load(new FocalMasterFile(), f);
	}

	@Test
	public void dataFileSavedIncrementallyDuringCaptureLoadsBack() throws Exception {
		FocalDataFile dat = new FocalDataFile();
		dat.setFocalMasterFile(studyFmf());
		dat.setVideoFile(new QTFile("movie.mov"));
		dat.getAnswers()[0] = "S12";
		File path = new File(tmp.getRoot(), "obs.dat");
		dat.getLog().setStartTime(new Date(1000));
		dat.getLog().addForCode(new Code("a"), 2500);
		dat.getLog().addForCode(new Code(","), 4000);
		// Saves twice to the same path with the fourth argument true, once mid-capture and once
		// after the stop time is set; the reload must reflect the second save.
		LoadSaveBroker.save(new LoadSaveOption(dat, dat.getFormat(), path, true));
		dat.getLog().setStopTime(new Date(9000));
		LoadSaveBroker.save(new LoadSaveOption(dat, dat.getFormat(), path, true));

		FocalDataFile back = (FocalDataFile) load(new FocalDataFile(), path);
		List entries = back.getLog().getEntries();
		assertEquals(2, entries.size());
		assertEquals("a", ((CodeEntry) entries.get(0)).getCodeLabel());
		// Times are expected relative to the start: 2500 - 1000 = 1500, and the duration is 9000 -
		// 1000 = 8000.
		assertEquals(1500, ((CodeEntry) entries.get(0)).getObservationTime());
		assertEquals(",", ((CodeEntry) entries.get(1)).getCodeLabel());
		assertEquals(8000, back.getLog().getDuration());
		assertFalse(back.getLog().isLoggingInProgress());
		assertEquals("S12", back.getAnswers()[0]);
		assertEquals("movie.mov", back.getVideoFile().getPath());
		assertTrue(back.getFocalMasterFile().exists());
		assertEquals(5, back.getFocalMasterFile().getCodeMaps(true).size());
	}

	@Test
	public void focalMasterRoundTripKeepsCodesAndSettings() throws Exception {
		FocalMasterFile fmf = (FocalMasterFile) load(new FocalMasterFile(),
				write("odd.fmf", "Duration=60000\nCountUp=false\nQuestion.2=Observer\nBehavior.==Equals\nModifier. =Space\n"));
		File path = new File(tmp.getRoot(), "copy.fmf");
		LoadSaveBroker.save(new LoadSaveOption(fmf, fmf.getFormat(), path));
		FocalMasterFile back = (FocalMasterFile) load(new FocalMasterFile(), path);
		assertEquals(60000, back.getDuration());
		assertFalse(back.isCountUp());
		assertEquals("Observer", back.getQuestions()[1]);
		assertEquals("Equals", back.getCodes().mapFor(new Code("=")).getValue().getName());
		assertTrue(back.getCodes().isModifier(new Code(" ")));
	}

	@Test
	public void combinationsMasterSavesWithItsCombinedFocalMaster() throws Exception {
		CombinationsMasterFile cmf = new CombinationsMasterFile(studyFmf());
		Code x = new Code("x", "Approach or feed");
		cmf.getCombinedCodesMapSet().addMap(new CodeMap(x, true));
		// x replaces both a and f, and reloading must give the reverse mapping, from f to x.
		cmf.getReplacedCodes().put(x, cmf.getCodesList("a, f"));
		File path = new File(tmp.getRoot(), "study.cmf");
		LoadSaveBroker.save(new LoadSaveOption(cmf, cmf.getFormat(), path));
		FocalMasterFile combined = cmf.toFocalMasterFile();
		// The combined master is saved separately, at combinedFocalMasterPath(), which here ends
		// in study-combined.fmf.
		LoadSaveBroker.save(new LoadSaveOption(combined, combined.getFormat(), new File(cmf.combinedFocalMasterPath())));
		assertTrue(cmf.combinedFocalMasterPath().endsWith("study-combined.fmf"));

		CombinationsMasterFile back = (CombinationsMasterFile) load(new CombinationsMasterFile(), path);
		assertTrue(back.getFocalMasterFile().exists());
		assertEquals(x, back.getReplacementMap().get(new Code("f")));
		assertEquals("Approach or feed", back.getCombinedCodesMapSet().mapFor(x).getValue().getName());
		FocalMasterFile fmf = (FocalMasterFile) load(new FocalMasterFile(), new File(back.combinedFocalMasterPath()));
		assertTrue(fmf.getCodes().isBehavior(x));
		assertFalse(fmf.getCodes().isBehavior(new Code("a")));
		// Besides its codes, the combined master must carry a 300000 ms duration.
		assertEquals(300000, fmf.getDuration());
	}

	@Test
	public void focalAnalysisMasterReadsKeysMeasuresAndConditionals() throws Exception {
		// Called only to place study.fmf in the temporary folder, where study.faf can find it.
		studyFmf();
		File path = new File(tmp.getRoot(), "study.faf");
		Files.copy(new File("examples/study.faf").toPath(), path.toPath());
		FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile) load(new FocalAnalysisMasterFile(), path);
		assertTrue(faf.matchesFocalMasterBehaviors());
		assertTrue(faf.hasResultsReported());
		assertTrue(faf.isEvent(new Code("v")));
		assertTrue(faf.isOutOfSight(new Code("o")));
		assertFalse(faf.isIgnored(new Code("a")));
		assertEquals(60000, faf.getBinDuration());
		assertTrue(faf.getStateNaturalDuration().isProportionOfTimeInSightReported());
		assertFalse(faf.getStateAllDuration().isReported());
		assertEquals("a|f", faf.getConditionalStates().get(0));

		// Adding a behavior to the loaded master afterwards must make the comparison fail, so it
		// is made against the master's current codes.
		faf.getFocalMasterFile().getCodes().addMap(new CodeMap(new Code("n"), true));
		assertFalse(faf.matchesFocalMasterBehaviors());
	}

	@Test
	public void logIsWrittenOnClose() throws Exception {
		File path = new File(tmp.getRoot(), "jwa.log");
		LogFile log = new LogFile(path);
		log.addLogLine("Start");
		log.addErrorLine("bad");
		log.addWarningLine("odd");
		log.addIndentedLine(1, "Errors: 1");
		log.close();
		assertEquals(1, log.getErrorCount());
		// Errors and warnings get prefixes, and indent level 1 gives four spaces; the warning is
		// not counted as an error.
		assertEquals("[Start, ERROR: bad, WARNING: odd,     Errors: 1]", Files.readAllLines(path.toPath()).toString());
	}

	@Test
	public void missingOrMalformedFilesFailToLoad() throws Exception {
		// A missing file, a data file holding a focal master format line, and an entry whose time
		// is not a number must each fail.
		File[] bad = {
				new File(tmp.getRoot(), "none.dat"),
				write("fmf.dat", "FileFormat=FMF1.0\n"),
				write("entry.dat", "#BEGIN ENTRIES\nsoon,a\n"),
		};
		for (int i = 0; i < bad.length; i++) {
			try {
				load(new FocalDataFile(), bad[i]);
				// Naming the file tells which one loaded without error.
				fail(bad[i].getName());
			} catch (LoadSaveException e) {
				// expected
			}
		}
		try {
			load(new FocalAnalysisMasterFile(), write("m.faf", "EventNaturalInterval=Count Loudness\n"));
			fail("unknown measure");
		} catch (LoadSaveException e) {
			// The message must name the unknown measure.
			assertTrue(e.getMessage().indexOf("Loudness") >= 0);
		}
	}
}
