package mq.psy.jwatch.core.printers.sequentialanalysis;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.BaseSequentialAnalysisResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.JWatchFileLoadSaver;

/**
 * Common part of the printers of sequential analysis result files: saves the result into a
 * comma delimited text file that starts with the results header and the General tab
 * settings and counts that every analysis shares. Subclasses print their own sections.
 *
 * @see BaseSequentialAnalysisResultFile
 * @see JWatchFileLoadSaver
 */
public abstract class BaseSequentialAnalysisFilePrinter extends JWatchFileLoadSaver {

    public static final String LABEL_DAT = "FocalDataFile";
    public static final String LABEL_FMF = "Focal master file";
    public static final String LABEL_OOS = "Break code";
    public static final String LABEL_MODIFIED = "Modified codes";
    public static final String LABEL_IGNORED = "Ignored codes";
    public static final String LABEL_REPEATED = "Repeated codes";
    public static final String LABEL_TOTAL = "Number of codes analyzed";
    public static final String LABEL_NO_IGNORED = "Number of codes removed";
    public static final String LABEL_NO_OOS = "Number of break codes";
    public static final String LABEL_RUNS = "Number of continuous sequences";

/**
 * Class constructor
 */
public BaseSequentialAnalysisFilePrinter() {
    super();
}
/**
 * Saves sequential analysis information to a specific local file.
 *
 * @param lso information about the data, style, and local file related to the operation
 * @exception LoadSaveException Identifies the exception that occured
 */
public void saveToFile(LoadSaveOption lso) throws LoadSaveException {

	// obtain a PrintWriter object from buffered writer
	PrintWriter out = getPrintWriterFromFile(lso.getFilePath());

	// print the header and the body
	doPrintBody(out, lso);

	// close the printstream
	out.close();
}
/**
 * Prints the results header followed by the settings and counts of the General tab
 */
public void doPrintBody(PrintWriter out, LoadSaveOption lso) {

	BaseSequentialAnalysisResultFile result = (BaseSequentialAnalysisResultFile)lso.getSubject();

	// the results header, as in the runs printer
	ArrayList header = new ArrayList();
	header.add(" ");
	header.addAll(getHeader(lso));
	header.add(LABEL_DAT + "=" + result.getFocalDataFile().getCurrentBaseName());
	header.add("");
	header.add("#BEGIN RESULTS");
	header.set(0, "FirstLineOfResults=" + String.valueOf(header.size() + 1));
	printLines(out, header);

	String oos = result.getOutOfSightCode();
	printLine(out, LABEL_FMF + ", " + result.getFocalMasterFileName());
	printLine(out, LABEL_OOS + ", " + ((oos == null || oos.equals("")) ? "none" : oos));
	printLine(out, LABEL_MODIFIED + ", " + join(result.getModified()));
	printLine(out, LABEL_IGNORED + ", " + join(result.getIgnored()));
	printLine(out, LABEL_REPEATED + ", " + (result.canFollowSelf() ? "tallied" : "ignored"));
	printLine(out, LABEL_TOTAL + ", " + result.getTotalCount());
	printLine(out, LABEL_NO_IGNORED + ", " + result.getNumberOfIgnoredCodes());
	printLine(out, LABEL_NO_OOS + ", " + result.getNumberOfOutOfSightCodes());
	printLine(out, LABEL_RUNS + ", " + result.getNumberOfRuns());
	printEmptyLine(out);
}
/**
 * Joins the keys with spaces
 */
private String join(List keys) {
	StringBuffer buf = new StringBuffer();
	for (Iterator i = keys.iterator(); i.hasNext();) {
		buf.append(i.next());
		if (i.hasNext()) buf.append(" ");
	}
	return buf.toString();
}

}
