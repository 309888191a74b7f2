package mq.psy.jwatch.core.loadsave;

import java.io.File;
import java.io.PrintWriter;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * Defines what to do during the save operation.
 *
 */

public class LoadSaveOption {
	/**
	 * The handle of the file.
	 */
	private File filePath;
	/**
	 * File Format information to indicate what loader class to use during the save operation.
	 */
	private FileFormat format;
	/**
	 * The given out stream that should be used for writing and then flushed by the client of the save operation.
	 */
	private PrintWriter outStream;
	/**
	 * Indicates whether the save should append the data to the output or not assuming that prior saving
	 * was already done.
	 */
	private boolean saveIncremental;
	/**
	 * The <code>JWatchFile</code> to save during this option instance.
	 */
	private JWatchFile subject;

	/**
	 * @return File handle to the file to be saved.
	 */
	public File getFilePath() { return filePath; }
	/**
	 * @return The file format info to indicate which loader class to use for the save.
	 */
	public FileFormat getFormat() { return format; }
	/**
	 * @return Subject to be saved in this <code>LoadSaveOption</code>
	 */
	public JWatchFile getSubject() { return subject; }
	/**
	 * @return Whether the save should append the data to the output or not assuming that prior saving
	 * was already done.
	 */
	public boolean isSaveIncremental() { return saveIncremental; }


	/**
	 * Creates an instance of this class with the required information.
	 * @param aSubject The JWatchFile affected by this operation.
	 * @param fmt The file format designation.
	 * @param path The file path designation.
	 */
	public LoadSaveOption(JWatchFile aSubject, FileFormat fmt, File path) {
		this.subject = aSubject;
		this.format = fmt;
		this.filePath = path;
		this.saveIncremental = false;
		aSubject.setFileHandle(path);
	}

	/**
	 * Creates an instance of this class with the required information.
	 * @param aSubject The JWatchFile affected by this operation.
	 * @param fmt The file format designation.
	 * @param path The file path designation.
	 * @param incremental Whether the save appends to prior saved data.
	 */
	public LoadSaveOption(JWatchFile aSubject, FileFormat fmt, File path, boolean incremental) {
		this(aSubject, fmt, path);
		this.saveIncremental = incremental;
	}

	/**
	 * @return The opened output stream to be written and flushed (if necessary) by the client to save to file.
	 */
	public PrintWriter getOutStream() {
		return outStream;
	}
	/**
	 * @param out The new out stream to write to file.
	 */
	public void setOutStream(PrintWriter out) {
		this.outStream = out;
	}
}
