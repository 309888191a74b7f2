/*
 * Reads and writes a focal data file as text lines: name=value header pairs, then the entry lines.
 * Loading clears the log's entries and then refills them, so loading again does not pile up
 * entries. Any runtime failure while parsing is rethrown as a LoadSaveException naming the file.
 * Saving writes the same labels in the order that loading expects.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.code.CodeLog;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;
import quicktime.io.QTFile;

/**
 * Loads and saves focal data files (*.dat): the focal master and video paths,
 * the start and stop times (epoch ms, empty when not set), the six answers,
 * then after "#BEGIN ENTRIES" one "ms,code" line per entry.
 */
public class DATLoadSaver extends JWatchFileLoadSaver {

	private static final FileFormat myFormat = new FileFormat(".dat", "DAT1.0", "Focal Data File", "1.0");

	public static final String LABEL_VIDEO = "VideoFile";
	public static final String LABEL_START = "StartTime";
	public static final String LABEL_STOP = "StopTime";
	public static final String LABEL_ANSWER = "Answer.";
	public static final String BEGIN_ENTRIES = "#BEGIN ENTRIES";

	public static FileFormat getFileFormat() {
		return myFormat;
	}

	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
		FocalDataFile dat = (FocalDataFile) o.getSubject();
		List lines = readLines(o.getFilePath());
		CodeLog log = dat.getLog();
		log.getEntries().clear();
		try {
			for (Iterator i = readHeader(lines, o).iterator(); i.hasNext();) {
				String[] p = (String[]) i.next();
				// An empty video path gives no video file.
				if (LABEL_FMF.equals(p[0])) dat.setFocalMasterFile(loadFocalMaster(p[1], o.getFilePath()));
				else if (LABEL_VIDEO.equals(p[0])) dat.setVideoFile(p[1].length() == 0 ? null : new QTFile(p[1]));
				else if (LABEL_START.equals(p[0])) log.setStartTime(toDate(p[1]));
				else if (LABEL_STOP.equals(p[0])) log.setStopTime(toDate(p[1]));
				else if (p[0].startsWith(LABEL_ANSWER)) dat.getAnswers()[Integer.parseInt(p[0].substring(LABEL_ANSWER.length())) - 1] = p[1];
			}
			// Only the lines after the entries marker are read as entries; blank lines are
			// skipped.
			for (Iterator i = linesAfter(lines, BEGIN_ENTRIES).iterator(); i.hasNext();) {
				String line = (String) i.next();
				if (line.length() == 0) continue;
				// Splits at the first comma: "1500,a" becomes code "a" at 1500 ms. A line with no
				// comma fails, and the failure is reported as a load failure.
				int comma = line.indexOf(',');
				log.getEntries().add(new CodeEntry(new Code(line.substring(comma + 1)),
						Long.parseLong(line.substring(0, comma).trim())));
			}
		} catch (RuntimeException e) {
			throw new LoadSaveException("Unable to read " + o.getFilePath() + " as a focal data file. " + e);
		}
		dat.setDirty(false);
	}

	public void saveToFile(LoadSaveOption o) throws LoadSaveException {
		FocalDataFile dat = (FocalDataFile) o.getSubject();
		CodeLog log = dat.getLog();
		PrintWriter out = getPrintWriterFromFile(o.getFilePath());
		printLines(out, getHeader(o));
		printLine(out, LABEL_FMF + "=" + dat.getFocalMasterFile().getFileHandle().getPath());
		printLine(out, LABEL_VIDEO + "=" + (dat.getVideoFile() == null ? "" : dat.getVideoFile().getPath()));
		// Start and stop are written as epoch milliseconds, or empty when unset, which toDate
		// reads back as null.
		printLine(out, LABEL_START + "=" + (log.getStartTime() == null ? "" : "" + log.getStartTime().getTime()));
		printLine(out, LABEL_STOP + "=" + (log.getStopTime() == null ? "" : "" + log.getStopTime().getTime()));
		for (int i = 0; i < dat.getAnswers().length; i++) {
			// A null answer is written as an empty value, so all six Answer lines are always
			// present.
			printLine(out, LABEL_ANSWER + (i + 1) + "=" + (dat.getAnswers()[i] == null ? "" : dat.getAnswers()[i]));
		}
		printLine(out, BEGIN_ENTRIES);
		for (Iterator i = log.getEntries().iterator(); i.hasNext();) {
			CodeEntry entry = (CodeEntry) i.next();
			// Each entry is written as "ms,label", which is the form the load loop splits at the
			// first comma.
			printLine(out, entry.getObservationTime() + "," + entry.getCodeLabel());
		}
		closeWriter(out, o.getFilePath());
	}

	private static Date toDate(String ms) {
		return ms.length() == 0 ? null : new Date(Long.parseLong(ms));
	}
}
