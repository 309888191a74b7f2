package mq.psy.jwatch.core.loadsave;

import java.io.File;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * Defines what to do during the save operation.
 *
 */

public class LoadSaveIncrementalOption extends LoadSaveOption {
	private boolean first = true;
	private boolean more = true;

	 public boolean isFirstSave() {
	 	if (first) {
	 		first = false;
	 		return true;
	 	}
		return false;
	}
	 public boolean isMore() {
	 	return more;
	}
	/**
	 * Creates an instance of this class with the required information.
	 * @param aSubject The JWatchFile affected by this operation.
	 * @param fmt The file format designation.
	 * @param path The file path designation.
	 * @param incremental Whether the save appends to prior saved data.
	 */
	public LoadSaveIncrementalOption(JWatchFile aSubject, FileFormat fmt, File path, boolean incremental) {
		super(aSubject, fmt, path, incremental);
	}


	public void setMore(boolean flag) {
		more = flag;
	}
}
