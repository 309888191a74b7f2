package mq.psy.jwatch.core.files.sequentialanalysis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JOptionPane;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.BaseResultFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.LogFile;

/**
 * Common part of the sequential analysis result files: the settings of the General tab,
 * the tokenized sequence and its counts, the check of the data file's focal master and
 * the header rows of the matrices.
 *
 * @see mq.psy.jwatch.util.SequentialAnalysisUtility
 */
public abstract class BaseSequentialAnalysisResultFile extends BaseResultFile {
	protected FocalDataFile _dataFile;
	protected String _fmfName;
	protected List _ignored;		// keys of the ignored codes
	protected List _modified;		// keys of the behaviors followed by modifiers
	protected String _oos;			// break (out of sight) code
	protected boolean _canFollowSelf;
	protected boolean[] _printing;
	protected List _codes = new ArrayList();		// the sequence of Code tokens
	protected List _modifiers = new ArrayList();	// modifier CodeMaps of the focal master
	protected List _behaviors = new ArrayList();	// distinct behavior Codes in the sequence
	protected List _events = new ArrayList();		// distinct Codes in the sequence, sorted
	protected SortedSet _eventsWithTotals;
	protected int _noIgnored;
	protected int _noOos;
	protected int _runs;
	protected int _total;

	public BaseSequentialAnalysisResultFile(FocalDataFile dataFile, String fmfName, List ignored, List modified, String oos, boolean canFollowSelf, boolean[] printing) {
		super();
		_dataFile = dataFile;
		_fmfName = fmfName;
		_ignored = ignored;
		_modified = modified;
		_oos = oos;
		_canFollowSelf = canFollowSelf;
		_printing = printing;
	}

	public final boolean analyze(LogFile log) {return true;}

	/**
	 * Checks that the focal master named by the data file can be found.
	 *
	 * @return  0 - Abort processing
	 *          1 - Skip this data file; continue
	 *          2 - Focal master found (or none named)
	 */
	protected int checkFmf(LogFile log) {
		FocalMasterFile fmf = _dataFile.getFocalMasterFile();
		if (fmf.getCurrentBaseName().length() > 0 && !fmf.exists()) {
			String message = new StringBuffer()
				.append("Unable to find the focal master file\n")
				.append(fmf.getCurrentAbsolutePath())
				.append("\nassociated with this data file: ")
				.append(_dataFile.getCurrentBaseName())
				.append("\nSkipping analysis of this data file. Please place the\n")
				.append("focal master in the same directory with the data file.")
				.toString();
			String[] options = {"CONTINUE", "ABORT"};
			int result = JOptionPane.showOptionDialog(null, message + "Continue/Abort?", "Opening Focal Data File",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			if (result == 1) return 0;
			log.addErrorLine(message);
			return 1;
		}
		return 2;
	}

	/**
	 * @return the row above a matrix: title, blank, lag label
	 */
	protected List getLagHeaderRow(String title, String lag) {
		List row = new ArrayList();
		row.add(title);
		row.add("");
		row.add(lag);
		return row;
	}

	/**
	 * @return the column header row over the events, modified behaviors starred, with a total column
	 */
	protected List getEventsHeaderRow() {
		List row = new ArrayList();
		row.add("");
		row.add("");
		for (Iterator i = _events.iterator(); i.hasNext();) {
			String key = ((Code) i.next()).getKey();
			row.add(_modified.contains(key) ? key + "*" : key);
		}
		row.add("total");
		return row;
	}

	/**
	 * @return the column header row over the events with the totals of the modified behaviors
	 */
	protected List getEventsHeaderRowWithTotals(boolean withTotal) {
		List row = new ArrayList();
		row.add("");
		row.add("");
		for (Iterator i = _eventsWithTotals.iterator(); i.hasNext();) {
			row.add(((Code) i.next()).getKey());
		}
		if (withTotal) row.add("total");
		return row;
	}

	/**
	 * @return the column header row of a 2*2 collapsed matrix
	 */
	protected List getCollapsedMatrixHeading(String column) {
		List row = new ArrayList();
		row.add("");
		row.add("");
		row.add(column);
		row.add("not " + column);
		row.add("total");
		return row;
	}

	public FocalDataFile getFocalDataFile() {return _dataFile;}
	public String getFocalMasterFileName() {return _fmfName;}
	public String getOutOfSightCode() {return _oos;}
	public List getModified() {return _modified;}
	public List getIgnored() {return _ignored;}
	public boolean canFollowSelf() {return _canFollowSelf;}
	public int getNumberOfIgnoredCodes() {return _noIgnored;}
	public int getNumberOfOutOfSightCodes() {return _noOos;}
	public int getNumberOfRuns() {return _runs;}
	public int getTotalCount() {return _total;}
}
