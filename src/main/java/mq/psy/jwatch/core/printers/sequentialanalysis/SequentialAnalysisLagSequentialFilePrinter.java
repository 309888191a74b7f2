package mq.psy.jwatch.core.printers.sequentialanalysis;

import java.io.PrintWriter;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisLagSequentialResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * This class provides file formatting methods to save SequentialAnalysisLagSequentialResultFile
 * information into a simple flat file, or into a file interpreted and used by Excel.
 *
 * This means that the file is a comma delimited text file that contains no padding.
 * Typically this type of file will conclude with a .lag.res file extension.
 *
 * @see SequentialAnalysisLagSequentialResultFile
 */
public class SequentialAnalysisLagSequentialFilePrinter extends BaseSequentialAnalysisFilePrinter {

	// section labels
    public static final String LABEL_FROM_LAG = "From lag";
    public static final String LABEL_TO_LAG = "To lag";
    public static final String LABEL_GENERAL = "#GENERAL STATISTICS";
    public static final String LABEL_LAGS = "#LAG SEQUENTIAL STATISTICS";

    private static final FileFormat myFormat = new FileFormat(".lag.res", "SALF1.0",
            "Sequential Analysis Lag Sequential Result File", "1.0");
/**
 * Class constructor
 */
public SequentialAnalysisLagSequentialFilePrinter() {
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
    throw new LoadSaveException("SequentialAnalysisLagSequentialFilePrinter class does not support loadFromFile operation. ");
}
/**
 * Handles body printing operation
 */
public void doPrintBody(PrintWriter out, LoadSaveOption lso) {

	SequentialAnalysisLagSequentialResultFile sal = (SequentialAnalysisLagSequentialResultFile)lso.getSubject();

	// print the header
	super.doPrintBody(out, lso);

	// the lags analyzed
	printLine(out, LABEL_FROM_LAG + ", " + sal.getFromLag());
	printLine(out, LABEL_TO_LAG + ", " + sal.getToLag());
	printEmptyLine(out);

	// counts and probabilities of the codes
	printLine(out, LABEL_GENERAL);
	printLines(out, PrinterUtility.stringifyMatrix(sal.getGeneralMatrix()));
	printEmptyLine(out);

	// one table per target|given pair
	printLine(out, LABEL_LAGS);
	List pairs = sal.getLagPairs();
	for (int i = 0; i < pairs.size(); i++) {
		printLines(out, PrinterUtility.stringifyMatrix((List) sal.getLagMatrices().get(pairs.get(i))));
		printEmptyLine(out);
	}
}
}
