package mq.psy.jwatch.core.printers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.files.ReliabilityResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.JWatchFileLoadSaver;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * This class saves a ReliabilityResultFile as a comma delimited text file: a
 * header naming the two focal data files, then the confusion matrix, the
 * agreement statistics (with kappa) and the list of key codes by line.
 * Typically this type of file will conclude with a .rel.res file extension.
 *
 * @see ReliabilityResultFile
 * @see JWatchFileLoadSaver
 */
public class ReliabilityResultFilePrinter extends JWatchFileLoadSaver {

	public static final String LABEL_FIRST_DAT = "FirstDataFile";
	public static final String LABEL_SECOND_DAT = "SecondDataFile";
	public static final String LABEL_CONFUSION_MATRIX = "Confusion Matrix";
	public static final String LABEL_STATISTICS = "Agreement Statistics";
	public static final String LABEL_LIST_BY_LINE = "List By Line";

	private static final FileFormat myFormat = new FileFormat(".rel.res", "RELRES1.0",
			"Reliability Results File", "1.0");

	/**
	 * Class constructor
	 */
	public ReliabilityResultFilePrinter() {
		super();
	}

	/**
	 * @return FileFormat file format object for this printer
	 */
	public static FileFormat getFileFormat() {
		return myFormat;
	}

	/**
	 * Loading is not supported by this printer.
	 */
	public void loadFromFile(LoadSaveOption lso) throws LoadSaveException {
		throw new LoadSaveException("ReliabilityResultFilePrinter class does not support loadFromFile operation. ");
	}

	/**
	 * Saves the reliability results to the file of the option.
	 */
	public void saveToFile(LoadSaveOption lso) throws LoadSaveException {
		ReliabilityResultFile result = (ReliabilityResultFile) lso.getSubject();
		PrintWriter out = getPrintWriterFromFile(lso.getFilePath());

		printLines(out, getResultsHeader(lso, result));

		printBlock(out, LABEL_CONFUSION_MATRIX, result.getConfusionMatrixColumns(),
				result.getConfusionMatrixRows());
		printBlock(out, LABEL_STATISTICS, result.getStatisticsColumns(),
				result.getStatisticsRows());
		printBlock(out, LABEL_LIST_BY_LINE, result.getListColumns(),
				result.getListRows());

		out.close();
	}

	/* ---------------------------------- Helper Methods ----------------------------- */

	/**
	 * Puts together the results header
	 */
	private List getResultsHeader(LoadSaveOption lso, ReliabilityResultFile result) {
		ArrayList header = new ArrayList();
		// placeholder for the first line of results
		header.add(" ");
		header.addAll(getHeader(lso));
		header.add(LABEL_FIRST_DAT + "=" + result.getFirstDataFile().getCurrentBaseName());
		header.add(LABEL_SECOND_DAT + "=" + result.getSecondDataFile().getCurrentBaseName());
		header.add("");
		header.add("#BEGIN RESULTS");
		header.set(0, "FirstLineOfResults=" + String.valueOf(header.size() + 1));
		return header;
	}

	/**
	 * Prints a section title, its column headings and its rows. Rows may be
	 * shorter than the headings.
	 */
	private void printBlock(PrintWriter out, String title, List columns, List rows) {
		printLine(out, title);
		printLine(out, join(columns, columns));
		for (Iterator i = rows.iterator(); i.hasNext();) {
			printLine(out, join((List) i.next(), columns));
		}
		printLine(out, "");
	}

	private String join(List cells, List columns) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			Object cell = cells.get(i);
			if (cell instanceof Double) {
				double value = ((Double) cell).doubleValue();
				buf.append(ReliabilityResultFile.KAPPA.equals(columns.get(i))
						? PrinterUtility.toFourPlaces(value)
						: PrinterUtility.toTwoPlaces(value));
			} else {
				buf.append(String.valueOf(cell));
			}
		}
		return buf.toString();
	}
}
