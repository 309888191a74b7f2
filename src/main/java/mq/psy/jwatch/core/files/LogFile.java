package mq.psy.jwatch.core.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.LogFileLoadSaver;

/**
 * The processing log of a processor: plain text lines kept in memory,
 * with errors and warnings counted, written to its file on close.
 */
public class LogFile extends JWatchFile {

	private static final String INDENT = "    ";
	private static final String SEPARATOR = "------------------------------------------------------------";

	private List lines = new ArrayList();
	private int errorCount = 0;
	private int warningCount = 0;

	public LogFile(File file) {
		setFileHandle(file);
	}

	public void addLogLine(String line) { lines.add(line); }

	public void addErrorLine(String line) {
		errorCount++;
		lines.add("ERROR: " + line);
	}

	public void addWarningLine(String line) {
		warningCount++;
		lines.add("WARNING: " + line);
	}

	public void addIndentedLine(int level, String line) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < level; i++) buf.append(INDENT);
		lines.add(buf.append(line).toString());
	}

	public void addSeparatorLine() { lines.add(SEPARATOR); }

	public int getErrorCount() { return errorCount; }

	public int getWarningCount() { return warningCount; }

	public boolean hasErrors() { return errorCount > 0; }

	public boolean hasWarnings() { return warningCount > 0; }

	/**
	 * @return The lines of the log.
	 */
	public List getLines() { return lines; }

	/**
	 * Writes the log to its file, when it has one. The lines stay for viewing.
	 */
	public void close() {
		if (getFileHandle().getPath().length() == 0) return;
		try {
			new LogFileLoadSaver().saveToFile(
					new LoadSaveOption(this, LogFileLoadSaver.getFileFormat(), getFileHandle()));
		} catch (LoadSaveException e) {
			System.err.println("Unable to write log " + getCurrentAbsolutePath() + ": " + e.getMessage());
		}
	}

	public String getTypeName() { return "Log File"; }

	public String getAbbreviatedTypeName() { return "Log"; }
}
