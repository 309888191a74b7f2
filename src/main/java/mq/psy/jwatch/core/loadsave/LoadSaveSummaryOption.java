package mq.psy.jwatch.core.loadsave;

import java.io.File;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * Defines what to do during the save summary operation.
 *
 */

public class LoadSaveSummaryOption extends LoadSaveOption {


	private boolean _columns;
	private boolean _count;
	private boolean _average;
	private boolean _median;
	private boolean _std;
	private boolean _sterr;
	private boolean _max;
	private boolean _min;

	private LogFile _log;

	/**
	 * Creates an instance of this class with the required information.
	 * @param aSubject	The JWatchFile affected by this operation.
	 * @param log		The log associated with the subject. This is
	 * 					needed if the columns option is to be used in the print.
	 * @param fmt 		The file format designation.
	 * @param path 		The file path designation.
	 * @param columns	Whether to print analysis headings as columns or not.
	 * @param count		Whether to print the count.
	 * @param average	Whether to print the average.
	 * @param median	Whether to print the median.
	 * @param std		Whether to print the standard deviation.
	 * @param sterr		Whether to print the standard error.
	 * @param max		Whether to print the maximum.
	 * @param min		Whether to print the minimum.
	 */
	public LoadSaveSummaryOption(
		JWatchFile aSubject,
		LogFile log,
		FileFormat fmt,
		File path,
		boolean columns,
		boolean count,
		boolean average,
		boolean median,
		boolean std,
		boolean sterr,
		boolean max,
		boolean min
	) {
		super(aSubject, fmt, path);
		this._columns	= columns;
		this._count		= count;
		this._average	= average;
		this._median	= median;
		this._std		= std;
		this._sterr		= sterr;
		this._max		= max;
		this._min		= min;
		this._log		= log;
	}

	public boolean printAnalysisHeadingsAsColumns() { return _columns; }
	public boolean getCount() { return _count; }
	public boolean getAverage() { return _average; }
	public boolean getMedian() { return _median; }
	public boolean getStd() { return _std; }
	public boolean getStErr() { return _sterr; }
	public boolean getMax() { return _max; }
	public boolean getMin() { return _min; }


	public LogFile getLog() {
		return _log;
	}

}
