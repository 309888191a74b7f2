package mq.psy.jwatch.core.printers.sequentialanalysis;

import java.io.PrintWriter;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisMarkovianResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * This class provides file formatting methods to save SequentialAnalysisMarkovianResultFile
 * information into a simple flat file, or into a file interpreted and used by Excel.
 *
 * This means that the file is a comma delimited text file that contains no padding.
 * Typically this type of file will conclude with a .mar.res file extension.
 * The printing pattern selects the observed [0], simple probability [1] and transitional [2]
 * matrices of first and second order, and the uncertainty table [3].
 *
 * @see SequentialAnalysisMarkovianResultFile
 */
public class SequentialAnalysisMarkovianFilePrinter extends BaseSequentialAnalysisFilePrinter {

	// section labels
    public static final String LABEL_GENERAL = "#GENERAL STATISTICS";
    public static final String LABEL_OBSERVED = "#OBSERVED MATRIX";
	public static final String LABEL_SIMPLE_PROBABILITY = "#SIMPLE PROBABILITY MATRIX";
    public static final String LABEL_TRANSITIONAL = "#TRANSITIONAL PROBABILITY MATRIX";
    public static final String LABEL_UNCERTAINTY = "#UNCERTAINTY";
    public static final String LABEL_FIRST = "First order";
    public static final String LABEL_SECOND = "Second order";

    private static final FileFormat myFormat = new FileFormat(".mar.res", "SAMF1.0",
            "Sequential Analysis Markovian Result File", "1.0");
/**
 * Class constructor
 */
public SequentialAnalysisMarkovianFilePrinter() {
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
    throw new LoadSaveException("SequentialAnalysisMarkovianFilePrinter class does not support loadFromFile operation. ");
}
/**
 * Handles body printing operation
 */
public void doPrintBody(PrintWriter out, LoadSaveOption lso) {

	SequentialAnalysisMarkovianResultFile sam = (SequentialAnalysisMarkovianResultFile)lso.getSubject();

	// print the header
	super.doPrintBody(out, lso);

	// zero order counts and probabilities
	printLine(out, LABEL_GENERAL);
	printMatrix(out, sam.getZeroOrderMatrix());

	boolean[] printing = sam.getPrintingPattern();

	if(printing[0]) {
		printLine(out, LABEL_OBSERVED);
		printOrders(out, sam.getFirstOrderObservedMatrix(), sam.getSecondOrderObservedMatrix());
	}

	if(printing[1]) {
		printLine(out, LABEL_SIMPLE_PROBABILITY);
		printOrders(out, sam.getFirstOrderSimpleProbabilityMatrix(), sam.getSecondOrderSimpleProbabilityMatrix());
	}

	if(printing[2]) {
		printLine(out, LABEL_TRANSITIONAL);
		printOrders(out, sam.getFirstOrderTransitionMatrix(), sam.getSecondOrderTransitionMatrix());
	}

	if(printing[3]) {
		printLine(out, LABEL_UNCERTAINTY);
		printMatrix(out, sam.getUncertaintyMatrix());
	}
}
/**
 * Prints a first and a second order matrix
 */
private void printOrders(PrintWriter out, List first, List second) {
	printLine(out, LABEL_FIRST);
	printMatrix(out, first);
	printLine(out, LABEL_SECOND);
	printMatrix(out, second);
}
/**
 * Prints a matrix followed by an empty line
 */
private void printMatrix(PrintWriter out, List matrix) {
	printLines(out, PrinterUtility.stringifyMatrix(matrix));
	printEmptyLine(out);
}
}
