package mq.psy.jwatch.core.files;

import java.io.File;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.util.FileFormat;

/**
 * Base of every jWatch file: its file handle (never null; an empty path
 * when the file has not been named), a dirty flag and its type names.
 */
public abstract class JWatchFile {

	private File fileHandle = new File("");
	private boolean dirty = false;

	/**
	 * @return The full name of the file type.
	 */
	public abstract String getTypeName();

	/**
	 * @return The short name of the file type.
	 */
	public abstract String getAbbreviatedTypeName();

	public File getFileHandle() { return fileHandle; }

	public void setFileHandle(File file) { fileHandle = file == null ? new File("") : file; }

	/**
	 * @return Whether the file is named and exists on disk.
	 */
	public boolean exists() {
		return fileHandle.getPath().length() > 0 && fileHandle.exists();
	}

	public boolean isDirty() { return dirty; }

	public void setDirty(boolean dirty) { this.dirty = dirty; }

	/**
	 * @return The file name with its extension; empty when the file is not named.
	 */
	public String getCurrentBaseName() { return fileHandle.getName(); }

	public String getCurrentAbsolutePath() { return fileHandle.getAbsolutePath(); }

	public String getCurrentRelativePath() { return fileHandle.getPath(); }

	/**
	 * @return The default format of this kind of file.
	 */
	public FileFormat getFormat() { return LoadSaveBroker.getformatFor(this); }
}
