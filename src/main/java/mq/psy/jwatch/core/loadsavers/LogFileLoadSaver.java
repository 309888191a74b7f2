/*
 * Copies a LogFile's lines to and from a plain text file with no header, so no format string is
 * written or checked.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.PrintWriter;

import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;

/**
 * Loads and saves processing logs: plain text, one line per log line.
 */
public class LogFileLoadSaver extends JWatchFileLoadSaver {

	private static final FileFormat myFormat = new FileFormat(".log", "LOG1.0", "Log File", "1.0");

	public static FileFormat getFileFormat() {
		return myFormat;
	}

	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
		LogFile log = (LogFile) o.getSubject();
		// Clearing happens before the file is read, so a read failure leaves the log empty.
		log.getLines().clear();
		log.getLines().addAll(readLines(o.getFilePath()));
	}

	public void saveToFile(LoadSaveOption o) throws LoadSaveException {
		PrintWriter out = getPrintWriterFromFile(o.getFilePath());
		printLines(out, ((LogFile) o.getSubject()).getLines());
		closeWriter(out, o.getFilePath());
	}
}
