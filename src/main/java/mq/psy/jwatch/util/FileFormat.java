package mq.psy.jwatch.util;

/**
 * Describes one on-disk format of a jWatch file: its extension, the string
 * written as its format data, its common name and its version.
 * Formats are compared by identity: each load/saver hands out one shared instance.
 */
public class FileFormat {

	private final String extension;
	private final String formatString;
	private final String name;
	private final String version;

	public FileFormat(String extension, String formatString, String name, String version) {
		this.extension = extension;
		this.formatString = formatString;
		this.name = name;
		this.version = version;
	}

	public String getExtension() { return extension; }

	public String getFormatString() { return formatString; }

	public String getName() { return name; }

	public String getVersion() { return version; }

	public String toString() { return name + " (*" + extension + ")"; }
}
