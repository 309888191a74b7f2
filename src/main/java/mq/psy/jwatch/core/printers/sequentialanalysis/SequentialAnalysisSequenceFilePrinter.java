package mq.psy.jwatch.core.printers.sequentialanalysis;

import java.io.PrintWriter;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisSequenceResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * This class provides file formatting methods to save SequentialAnalysisSequenceResultFile
 * information into a simple flat file, or into a file interpreted and used by Excel.
 *
 * This means that the file is a comma delimited text file that contains no padding.
 * Typically this type of file will conclude with a .seq.res file extension.
 *
 * @see SequentialAnalysisSequenceResultFile
 * @see JWatchFileLoadSaver
 */
public class SequentialAnalysisSequenceFilePrinter extends BaseSequentialAnalysisFilePrinter {
	
	// warning sentence for index z-scores and p-values
	public static final String Z_SCORE_SENTENCE1 = "Warning: Calculations for these statistics (p-value; expected; z-score) assume that consecutive behaviors (or behavior/modifiers) ";
	public static final String Z_SCORE_SENTENCE2 = "are allowed to repeat. These statistics are not valid when consecutive behaviors (or behavior/modifiers) are logically ";
	public static final String Z_SCORE_SENTENCE3 = "defined to be non-repeating. See help for additional information.";
	
	// section labels
    public static final String LABEL_GENERAL = "#GENERAL STATISTICS";
    public static final String LABEL_OBSERVED = "#OBSERVED MATRIX";
	public static final String LABEL_SIMPLE_PROBABILITY = "#SIMPLE PROBABILITY MATRIX";
    public static final String LABEL_TRANSITIONAL = "#TRANSITIONAL PROBABILITY MATRIX";
	public static final String LABEL_Z_SCORE = "#EXPECTED MATRIX; Z-SCORE; AND P-VALUE STATISTICS";
    public static final String LABEL_ODDS_YULE = "#2*2 MATRIX; ODDS RATIO; AND YULE'S Q STATISTICS";

    private static final FileFormat myFormat = new FileFormat(".seq.res", "SASF1.0",
            "Sequential Analysis Sequence Result File", "1.0");
/**
 * Class constructor
 */
public SequentialAnalysisSequenceFilePrinter() {

    super();

}
/**
 * Returns the file format (i.e., file type) for this class.
 */
public static FileFormat getFileFormat() {

    return myFormat;

}
/**
 * Loads sequential analysis sequence information from a specific local file. This operation
 * is not supported with the current class. This method should never be called.
 * If it is called, it will throw a LoadSaveException object when called.
 *
 * @param lso information about the data, style, and local file related to the operation
 * @exception LoadSaveException Identifies the exception that occured
 */
public void loadFromFile(LoadSaveOption lso) throws LoadSaveException {
    // method not supported in the sequentialanalysisresult printer
    throw new LoadSaveException("SequentialAnalysisSequenceFilePrinter class does not support saveToFile operation. ");

}
/**
 * Handles body printing operation
 */     
public void doPrintBody(PrintWriter out, LoadSaveOption lso) {

	// cast the subject to the specific data type			  	
	SequentialAnalysisSequenceResultFile saa = (SequentialAnalysisSequenceResultFile)lso.getSubject();

	// print the header
	super.doPrintBody(out, lso);
	
	// print the #GENERAL section
	printLine(out, LABEL_GENERAL);

	// print the principle key matrix
	List general = saa.getGeneralMatrix();
	printLines(out, PrinterUtility.stringifyMatrix(general));
	printEmptyLine(out);

	// get the printing pattern
	boolean[] printing = saa.getPrintingPattern();

	// create convenience variables as placeholders for getting the results
	List[] matrices = null;
	double[][] odds;
	double[][] yulesq;

	if(printing[0]) {

		// print the LABEL_OBSERVED section
		printLine(out, LABEL_OBSERVED);

		// print the other sequential analysis results
		matrices = saa.getObservedMatrices();

		// now loop and print each one
		for(int i = 0; i < matrices.length; i++) {
			printLines(out, PrinterUtility.stringifyMatrix(matrices[i]));
			if(matrices[i] == null || matrices[i].size() == 0) {
				continue;
			}
			printEmptyLine(out);
		}
	}

	if(printing[1]) {

		// print the LABEL_SIMPLE_PROBABILITY section
		printLine(out, LABEL_SIMPLE_PROBABILITY);

		// print the other sequential analysis results
		matrices = saa.getSimpleProbabilityMatrices();

		// now loop and print each one
		for(int i = 0; i < matrices.length; i++) {
			printLines(out, PrinterUtility.stringifyMatrix(matrices[i]));
			if(matrices[i] == null || matrices[i].size() == 0) {
				continue;
			}
			printEmptyLine(out);
		}
	}

	if(printing[2]) {

		// print the LABEL_TRANSITIONAL section
		printLine(out, LABEL_TRANSITIONAL);

		// print the other sequential analysis results
		matrices = saa.getTransitionalMatrices();

		// now loop and print each one
		for(int i = 0; i < matrices.length; i++) {
			printLines(out, PrinterUtility.stringifyMatrix(matrices[i]));
			if(matrices[i] == null || matrices[i].size() == 0) {
				continue;
			}
			printEmptyLine(out);
		}
	}    

	if(printing[5]) {

		// print the LABEL_Z_SCORE section
		printLine(out, LABEL_Z_SCORE);
		
		// print the warning sentences
		printLine(out, Z_SCORE_SENTENCE1);
		printLine(out, Z_SCORE_SENTENCE2);
		printLine(out, Z_SCORE_SENTENCE3);

		// print the other sequential analysis results
		List[] expectedMatrices = saa.getExpectedMatrices();
		List[] zscoreMatrices   = saa.getZScoreMatrices();
		List[] pvalueMatrices   = saa.getPValueMatrices();

		// now loop and print each one
		for(int i = 0; i < expectedMatrices.length; i++) {

			// print expected
			printLines(out, PrinterUtility.stringifyMatrix(expectedMatrices[i]));
			// only print blank line if there is data in the expected table		
			if(expectedMatrices[i] != null && expectedMatrices[i].size() != 0) {
				printEmptyLine(out);
			}

			// print zscore
			printLines(out, PrinterUtility.stringifyMatrix(zscoreMatrices[i]));
			// only print blank line if there is data in the zscore table		
			if(zscoreMatrices[i] != null && zscoreMatrices[i].size() != 0) {
				printEmptyLine(out);
			}

			// print pvalue
			printLines(out, PrinterUtility.stringifyMatrix(pvalueMatrices[i]));
			// only print blank line if there is data in the pvalue table		
			if(pvalueMatrices[i] != null && pvalueMatrices[i].size() != 0) {
				printEmptyLine(out);
			}
		}
	}

	if(printing[3] ||
	   printing[4]) {

		// print the LABEL_ODDS_YULE section
		printLine(out, LABEL_ODDS_YULE);

		List[][] colMatrices = saa.getCollapsedMatrices();

		// create convience variables
		odds = new double[0][0];
		yulesq = new double[0][0];

		// do getting of values in seperate if/then checks because we are
		// looping and these may be skipped. Then they will be printed according
		// to the printing table
		if(printing[3]) {
			odds = saa.getOddsRatio();
		}
		
		if(printing[4]) {
			yulesq = saa.getYulesQ();
		}

		// now loop and print each one
		for(int i = 0; i < colMatrices.length; i++) {

			for(int j = 0; j < colMatrices[i].length; j++) {
				// print the collapsed matrix
				printLines(out, PrinterUtility.stringifyMatrix(colMatrices[i][j]));

				if(colMatrices[i][j] == null || colMatrices[i][j].size() == 0) {
					continue;
				}

				printEmptyLine(out);

				if(printing[3] &&
				   colMatrices[i][j] != null && colMatrices[i][j].size() != 0) {
					printLine(out, "Odds Ratio, " + PrinterUtility.toFourPlaces(odds[i][j]));
					printEmptyLine(out);
				}
			   
				if(printing[4] &&
				   colMatrices[i][j] != null && colMatrices[i][j].size() != 0) {
					printLine(out, "Yule's Q, " + PrinterUtility.toFourPlaces(yulesq[i][j]));
					printEmptyLine(out);
				}
			}
		}
	}
}
}
