package mq.psy.jwatch.core.printers.sequentialanalysis;

import java.io.PrintWriter;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisComplexSequencesResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * This class provides file formatting methods to save SequentialAnalysisComplexSequencesResultFile
 * information into a simple flat file, or into a file interpreted and used by Excel.
 *
 * This means that the file is a comma delimited text file that contains no padding.
 * Typically this type of file will conclude with a .com.res file extension.
 *
 * @see SequentialAnalysisComplexSequencesResultFile
 */
public class SequentialAnalysisComplexSequencesFilePrinter extends BaseSequentialAnalysisFilePrinter {

	// section labels
    public static final String LABEL_GENERAL = "#GENERAL STATISTICS";
    public static final String LABEL_OBSERVED = "#OBSERVED FREQUENCY TABLE";
    public static final String LABEL_EXPORT = "#EXPORT";

    private static final FileFormat myFormat = new FileFormat(".com.res", "SACF1.0",
            "Sequential Analysis Complex Sequences Result File", "1.0");
/**
 * Class constructor
 */
public SequentialAnalysisComplexSequencesFilePrinter() {
    super();
}
/**
 * Returns the file format (i.e., file type) for this class.
 */
public static FileFormat getFileFormat() {
    return myFormat;
}
/**
 * Loading is not supported by this printer; it always throws a LoadSaveException.
 */
public void loadFromFile(LoadSaveOption lso) throws LoadSaveException {
    throw new LoadSaveException("SequentialAnalysisComplexSequencesFilePrinter class does not support loadFromFile operation. ");
}
/**
 * Handles body printing operation
 */
public void doPrintBody(PrintWriter out, LoadSaveOption lso) {

	SequentialAnalysisComplexSequencesResultFile sac = (SequentialAnalysisComplexSequencesResultFile)lso.getSubject();

	// print the header
	super.doPrintBody(out, lso);

	// the parameters of the analysis
	if (sac.isBasic()) {
		printLine(out, "Basic length, " + sac.getBasicLength());
		printLine(out, "Sequences, " + (sac.isOverlapped() ? "overlapped" : "non-overlapped"));
	} else {
		printLine(out, "Given length, " + sac.getGivenLength());
		printLine(out, "Target length, " + sac.getTargetLength());
		printLine(out, "Lag, " + sac.getLag());
		printLine(out, "Interval, " + sac.getInterval());
		if (!sac.isPosition()) {
			printLine(out, "Begin code, " + sac.getBeginCode());
			printLine(out, "End code, " + sac.getEndCode());
		}
		printLine(out, "Begin position, " + sac.getBeginPosition());
		printLine(out, "End position, " + sac.getEndPosition());
	}
	printEmptyLine(out);

	// counts and probabilities of the codes
	printLine(out, LABEL_GENERAL);
	printLines(out, PrinterUtility.stringifyMatrix(sac.getGeneralMatrix()));
	printEmptyLine(out);

	if (sac.getPrintingPattern()[0]) {
		printLine(out, LABEL_OBSERVED);
		printLines(out, PrinterUtility.stringifyMatrix(sac.getObservedFrequencyTable()));
		printEmptyLine(out);
	}

	if (sac.getExport()) {
		printLine(out, LABEL_EXPORT);
		printLines(out, PrinterUtility.stringifyMatrix(sac.getExportData()));
		printEmptyLine(out);
	}
}
}
