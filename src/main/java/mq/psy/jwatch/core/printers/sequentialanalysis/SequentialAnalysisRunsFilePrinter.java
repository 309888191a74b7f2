package mq.psy.jwatch.core.printers.sequentialanalysis;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisRunsResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.JWatchFileLoadSaver;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * This class provides file formatting methods to save SequentialAnalysisRunsResultFile
 * information into a simple flat file, or into a file interpreted and used by Excel.
 *
 * This means that the file is a comma delimited text file that contains no padding.
 * Typically this type of file will conclude with a .run.res file extension.
 *
 * @see SequentialAnalysisRunsResultFile
 * @see JWatchFileLoadSaver
 */
public class SequentialAnalysisRunsFilePrinter extends JWatchFileLoadSaver {

    // sequence labels
    public static final String LABEL_DAT = "FocalDataFile";
    public static final String LABEL_N_OPEN =  "Cases (";
    public static final String LABEL_N_CLOSE = ")";
    public static final String LABEL_N =  "Total cases";
    public static final String LABEL_R =  "Number of runs";
    public static final String LABEL_Z =  "z-score";
    public static final String LABEL_P =  "p-value (2-tailed)";
    
	public static final String LABEL_RANDOM = "Tests the null hypothesis that the sequence is random.";

    private static final FileFormat myFormat = new FileFormat(".run.res", "SARF1.0",
            "Sequential Analysis Runs Result File", "1.0");
/**
 * Class constructor
 */
public SequentialAnalysisRunsFilePrinter() {
    super();
}
/**
 * Returns the specific file type that is suitable for import and export into this printer
 *
 * @return FileFormat file format object for this printer
 */
public static FileFormat getFileFormat() {

    return myFormat;

}
/**
 * Loads sequential analysis runs information from a specific local file. This operation
 * is not supported with the current class. This method should never be called.
 * If it is called, it will throw a LoadSaveException object when called.
 *
 * @param lso information about the data, style, and local file related to the operation
 * @exception LoadSaveException Identifies the exception that occured
 */
public void loadFromFile(LoadSaveOption lso) throws LoadSaveException {
    // method not supported in the sequentialanalysisresult printer
    throw new LoadSaveException("SequentialAnalysisRunsFilePrinter class does not support saveToFile operation. ");

}
/**
 * Saves sequential analysis runs information to a specific local file.
 *
 * @param lso information about the data, style, and local file related to the operation
 * @exception LoadSaveException Identifies the exception that occured
 */
public void saveToFile(LoadSaveOption lso)
		throws LoadSaveException {

	// cast the subject to the specific data type
	SequentialAnalysisRunsResultFile result = (SequentialAnalysisRunsResultFile)lso.getSubject();
	
	// obtain a PrintWriter object from buffered writer    
	PrintWriter out = getPrintWriterFromFile(lso.getFilePath());
	
	// print the header
	doPrintHeader(out, lso, result);

	// print the body    
	doPrintBody(out, result);
	
	// close the printstream
	out.close();    
}
/* ---------------------------------- Helper Methods ----------------------------- */
/**
 * Handles header printing operation
 */     
protected void doPrintHeader(PrintWriter out, LoadSaveOption lso,
							 SequentialAnalysisRunsResultFile sar) {
        
	// get the results header and display the results
	printLines(out, getResultsHeader(lso, sar));
}
/**
 * Puts together the results header
 */
private List getResultsHeader(LoadSaveOption lso, SequentialAnalysisRunsResultFile sar) {
    
	// create an initial list of the header info. This is the header that is common
    // to many filetypes
    ArrayList result = new ArrayList();
    
    // add a blank line as indicator for later
    result.add(" ");
    
    // now add the standard header information
    result.addAll(getHeader(lso));
    
    // add the focal data file name
    result.add(LABEL_DAT + "=" + sar.getFocalDataFile().getCurrentBaseName());

    // add a blank line
    result.add("");
    
    // add the beginning line
    result.add("#BEGIN RESULTS");
    
    // now find the line where the results begin.
    // The lines before it are:
    //     1.  Other header information
    //     2.  Sequence headers and data
    // Note: since the other header info is 1 less than the total number of lines
    // in the header based on the first pass at the data, just convert the offset
    // to a string and place in the header!
    int firstDataLine = result.size() + 1;
    String firstLineOfResults = "FirstLineOfResults=" + String.valueOf(firstDataLine);
    
    // overwrite the placeholder line
    result.set(0, firstLineOfResults);

	return result;
}
/**
 * Creates the main body of text to be printed and saved
 *
 * @param out printstream to save the data to
 * @param sar actual object to be saved
 */
protected void doPrintBody(PrintWriter out, SequentialAnalysisRunsResultFile sar) {
	
	List behaviors = sar.getDistinctCodes();
	
	StringBuffer buf = new StringBuffer();

	if((behaviors.size() == 1) || 
	   (behaviors.size() == 2)) {

		// print the count of the first behavior
		buf.append(LABEL_N_OPEN);
		buf.append(((Code)behaviors.get(0)).getKey());
		buf.append(LABEL_N_CLOSE);
		buf.append(", ");
		buf.append(sar.getFirstCodeCount());
		printLine(out, buf.toString());
	}
	
	// reset buffer
	buf = new StringBuffer();

	if(behaviors.size() == 2) {
		
		// print the count of the second behavior
		buf.append(LABEL_N_OPEN);
		buf.append(((Code)behaviors.get(1)).getKey());
		buf.append(LABEL_N_CLOSE);
		buf.append(", ");
		buf.append(sar.getSecondCodeCount());
		printLine(out, buf.toString());

	}
	
	// reset buffer
	buf = new StringBuffer();

	// total count
	buf.append(LABEL_N);
	buf.append(", ");
	buf.append((sar.getFirstCodeCount()+ sar.getSecondCodeCount()));
	printLine(out, buf.toString());

	// reset buffer
	buf = new StringBuffer();

	// total runs
	buf.append(LABEL_R);
	buf.append(", ");
	buf.append(sar.getNumberOfRuns());
	printLine(out, buf.toString());

	// reset buffer
	buf = new StringBuffer();

	// z-score
	buf.append(LABEL_Z);
	buf.append(", ");

	// a z-score of -100.0 stands for infinity
	if(sar.getZScore() == -100.0) {
		buf.append("infinity");
	} else {
		buf.append(PrinterUtility.toFourPlaces(sar.getZScore()));
	}
		
	printLine(out, buf.toString());

	// reset buffer
	buf = new StringBuffer();

	// randomness p-value
	buf.append(	LABEL_P);
	buf.append(", ");
	buf.append(PrinterUtility.toFourPlaces(sar.getRandomnessValue()));
	printLine(out, buf.toString());

	// print a line about significance	
	printLine(out, LABEL_RANDOM);

}
    
}
