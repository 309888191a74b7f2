package mq.psy.jwatch.core.loadsave;

import java.io.File;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * Defines what to do during the save results operation.
 *
 */

public class LoadSaveResultsOption extends LoadSaveOption {

	private boolean showFAFSummary	= false;
	private boolean printAllBehaviors	= false;

	/**
	 * Creates an instance of this class with the required information.
	 * @param aSubject The JWatchFile affected by this operation.
	 * @param fmt The file format designation.
	 * @param path The file path designation.
	 * @param showSummary Whether to show the focal analysis master summary.
	 * @param printAll Whether to print all behaviors.
	 */
	public LoadSaveResultsOption(JWatchFile aSubject, FileFormat fmt, File path, boolean showSummary, boolean printAll) {
		super(aSubject, fmt, path);
		this.showFAFSummary = showSummary;
		this.printAllBehaviors = printAll;
	}

	public boolean showFocalAnalysisMasterSummary() { return showFAFSummary; }
	public boolean printAllBehaviors() { return printAllBehaviors; }
}
