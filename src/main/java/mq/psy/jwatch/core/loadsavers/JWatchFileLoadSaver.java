package mq.psy.jwatch.core.loadsavers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;

/**
 * Base of the classes that load jWatch files from disk and save them to it.
 * Each subclass handles one <code>FileFormat</code>, given by its static
 * <code>getFileFormat()</code>. Files are plain text: a header of Key=Value
 * lines, then optionally a "#BEGIN ..." line and rows.
 */
public abstract class JWatchFileLoadSaver {

	public static final String LABEL_FORMAT = "FileFormat";
	public static final String LABEL_VERSION = "Version";
	public static final String LABEL_FMF = "FocalMasterFile";

	/**
	 * Loads the subject of the option from its file.
	 */
	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
		throw new LoadSaveException(getClass().getName() + " class does not support loadFromFile operation. ");
	}

	/**
	 * Saves the subject of the option to its file.
	 */
	public void saveToFile(LoadSaveOption o) throws LoadSaveException {
		throw new LoadSaveException(getClass().getName() + " class does not support saveToFile operation. ");
	}

	/**
	 * Saves what the subject holds so far; the files are small, so this rewrites the whole file.
	 */
	public void saveIncrementToFile(LoadSaveOption o) throws LoadSaveException {
		saveToFile(o);
	}

	/**
	 * @return The file of the option read as properties.
	 */
	protected Properties loadPropertiesFromFile(LoadSaveOption o) throws LoadSaveException {
		Properties result = new Properties();
		try (InputStream in = new FileInputStream(o.getFilePath())) {
			result.load(in);
		} catch (IOException | IllegalArgumentException e) {
			throw new LoadSaveException("Unable to read " + o.getFilePath() + ". " + e.getMessage());
		}
		return result;
	}

	protected PrintWriter getPrintWriterFromFile(File f) throws LoadSaveException {
		try {
			return new PrintWriter(new BufferedWriter(new FileWriter(f)));
		} catch (IOException e) {
			throw new LoadSaveException("Unable to write " + f + ". " + e.getMessage());
		}
	}

	/**
	 * Closes the writer, failing if any line could not be written.
	 */
	protected void closeWriter(PrintWriter out, File f) throws LoadSaveException {
		out.close();
		if (out.checkError()) throw new LoadSaveException("Unable to write " + f + ".");
	}

	/**
	 * @return The common header lines: the format string and the version.
	 */
	protected List getHeader(LoadSaveOption o) {
		List result = new ArrayList();
		result.add(LABEL_FORMAT + "=" + o.getFormat().getFormatString());
		result.add(LABEL_VERSION + "=" + o.getFormat().getVersion());
		return result;
	}

	protected void printLine(PrintWriter out, String line) {
		out.println(line);
	}

	protected void printLines(PrintWriter out, Collection lines) {
		for (Iterator i = lines.iterator(); i.hasNext();) printLine(out, String.valueOf(i.next()));
	}

	protected void printEmptyLine(PrintWriter out) {
		out.println();
	}

	/**
	 * @return The lines of the file.
	 */
	protected List readLines(File f) throws LoadSaveException {
		List result = new ArrayList();
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String line;
			while ((line = in.readLine()) != null) result.add(line);
		} catch (IOException e) {
			throw new LoadSaveException("Unable to read " + f + ". " + e.getMessage());
		}
		return result;
	}

	/**
	 * Reads the header lines of the file up to a "#BEGIN" line, checking the
	 * file format when the file names one.
	 * @return List of [key, value] pairs.
	 */
	protected List readHeader(List lines, LoadSaveOption o) throws LoadSaveException {
		List result = new ArrayList();
		for (Iterator i = lines.iterator(); i.hasNext();) {
			String line = (String) i.next();
			if (line.startsWith("#BEGIN")) break;
			String[] p = pair(line);
			if (p == null) continue;
			if (LABEL_FORMAT.equals(p[0]) && !p[1].equals(o.getFormat().getFormatString())) {
				throw new LoadSaveException(o.getFilePath() + " is not a " + o.getFormat().getName()
						+ " (" + o.getFormat().getFormatString() + ") but " + p[1] + ".");
			}
			result.add(p);
		}
		return result;
	}

	/**
	 * @return The lines after the line starting with the given "#BEGIN" marker.
	 */
	protected List linesAfter(List lines, String marker) {
		int i = lines.indexOf(marker);
		return i < 0 ? new ArrayList() : lines.subList(i + 1, lines.size());
	}

	/**
	 * @return The key and value of a Key=Value line split at the first '=',
	 * or null for blank and comment lines.
	 */
	protected static String[] pair(String line) {
		int i = line.indexOf('=');
		if (line.startsWith("#") || i < 0) return null;
		return new String[] { line.substring(0, i).trim(), line.substring(i + 1).trim() };
	}

	/**
	 * @return Whether the line is "label" + one-character code + "=" + text.
	 */
	protected static boolean isCodeLine(String line, String label) {
		return line.startsWith(label) && line.length() > label.length() + 1 && line.charAt(label.length() + 1) == '=';
	}

	/**
	 * Loads the focal master named in a file: a relative path against that file's
	 * folder, else the same name in that folder, else as written. A focal master
	 * not found keeps the path as written, so that messages can name it.
	 */
	protected FocalMasterFile loadFocalMaster(String path, File from) throws LoadSaveException {
		FocalMasterFile fmf = new FocalMasterFile();
		if (path.length() == 0) return fmf;
		File f = new File(path);
		File folder = from.getAbsoluteFile().getParentFile();
		if (!f.isAbsolute()) f = new File(folder, path);
		if (!f.exists()) f = new File(folder, new File(path.replace('\\', '/')).getName());
		if (!f.exists()) f = new File(path);
		fmf.setFileHandle(f);
		if (f.exists()) new FMFLoadSaver().loadFromFile(new LoadSaveOption(fmf, FMFLoadSaver.getFileFormat(), f));
		return fmf;
	}
}
