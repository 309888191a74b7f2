package mq.psy.jwatch.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and the files of one <code>FileFormat</code>
 * (all files when the format is null).
 */
public class FileFormatFilter extends FileFilter {

	private FileFormat format;

	public FileFormatFilter(FileFormat format) {
		this.format = format;
	}

	public boolean accept(File f) {
		return format == null || f.isDirectory()
				|| f.getName().toLowerCase().endsWith(format.getExtension().toLowerCase());
	}

	public String getDescription() {
		return format == null ? "All files" : format.toString();
	}
}
