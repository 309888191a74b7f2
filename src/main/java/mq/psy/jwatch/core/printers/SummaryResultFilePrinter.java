package mq.psy.jwatch.core.printers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mq.psy.jwatch.core.files.CDResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsave.LoadSaveSummaryOption;
import mq.psy.jwatch.core.loadsavers.JWatchFileLoadSaver;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * This class saves the combined rows of several codes down result files as a
 * comma delimited summary file (.rsm). Rows are grouped by time bin, behavior
 * and modifier; each group lists the values of every result file followed by
 * the statistics chosen in the LoadSaveSummaryOption (count, average, median,
 * standard deviation, standard error, maximum, minimum). With analysis headings
 * as columns the headings run across; otherwise there is one row per heading
 * with the result files and the statistics across.
 *
 * @see mq.psy.jwatch.core.processor.SummaryResultFileProcessor
 * @see LoadSaveSummaryOption
 */
public class SummaryResultFilePrinter extends JWatchFileLoadSaver {

	public static final String COUNT = "Count";
	public static final String AVERAGE = "Average";
	public static final String MEDIAN = "Median";
	public static final String STD = "SD";
	public static final String STERR = "SE";
	public static final String MAX = "Max";
	public static final String MIN = "Min";
	public static final String MEASURE = "Measure";

	/* the combined rows start with file, time bin, behavior and modifier */
	private static final int KEY_CELLS = 4;

	private static final FileFormat myFormat = new FileFormat(".rsm", "RSM1.0",
			"Summary Results File", "1.0");

	/**
	 * Class constructor
	 */
	public SummaryResultFilePrinter() {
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
		throw new LoadSaveException("SummaryResultFilePrinter class does not support loadFromFile operation. ");
	}

	/**
	 * Saves the summary of the combined result rows held by the subject.
	 */
	public void saveToFile(LoadSaveOption lso) throws LoadSaveException {
		LoadSaveSummaryOption option = (LoadSaveSummaryOption) lso;
		CDResultFile summary = (CDResultFile) lso.getSubject();
		List names = summary.getColumnNames();
		List headings = names.subList(KEY_CELLS, names.size());

		// group the rows by time bin, behavior and modifier, in order of appearance
		Map groups = new LinkedHashMap();
		List files = new ArrayList();
		for (Iterator i = summary.getRows().iterator(); i.hasNext();) {
			List row = (List) i.next();
			String key = row.get(1) + "\t" + row.get(2) + "\t" + row.get(3);
			if (!groups.containsKey(key)) {
				groups.put(key, new ArrayList());
			}
			((List) groups.get(key)).add(row);
			if (!files.contains(row.get(0))) {
				files.add(row.get(0));
			}
		}

		PrintWriter out = getPrintWriterFromFile(lso.getFilePath());
		printLines(out, getResultsHeader(lso));
		int[] nonNumbers = new int[1];
		if (option.printAnalysisHeadingsAsColumns()) {
			printLine(out, join(names));
			for (Iterator g = groups.values().iterator(); g.hasNext();) {
				List rows = (List) g.next();
				List first = (List) rows.get(0);
				for (Iterator r = rows.iterator(); r.hasNext();) {
					printLine(out, join((List) r.next()));
				}
				List[] stats = new List[] { new ArrayList(), new ArrayList(),
						new ArrayList(), new ArrayList(), new ArrayList(),
						new ArrayList(), new ArrayList() };
				for (int h = 0; h < headings.size(); h++) {
					String[] values = getStatistics(option, getValues(rows, KEY_CELLS + h, nonNumbers));
					for (int s = 0; s < values.length; s++) {
						stats[s].add(values[s]);
					}
				}
				String[] labels = getStatisticLabels(option);
				for (int s = 0; s < labels.length; s++) {
					List line = new ArrayList(first.subList(1, KEY_CELLS));
					line.add(0, labels[s]);
					line.addAll(stats[s]);
					printLine(out, join(line));
				}
			}
		} else {
			List header = new ArrayList(names.subList(1, KEY_CELLS));
			header.add(MEASURE);
			header.addAll(files);
			header.addAll(Arrays.asList(getStatisticLabels(option)));
			printLine(out, join(header));
			for (Iterator g = groups.values().iterator(); g.hasNext();) {
				List rows = (List) g.next();
				List first = (List) rows.get(0);
				for (int h = 0; h < headings.size(); h++) {
					List line = new ArrayList(first.subList(1, KEY_CELLS));
					line.add(headings.get(h));
					for (Iterator f = files.iterator(); f.hasNext();) {
						line.add(getCell(rows, f.next(), KEY_CELLS + h));
					}
					line.addAll(Arrays.asList(getStatistics(option,
							getValues(rows, KEY_CELLS + h, nonNumbers))));
					printLine(out, join(line));
				}
			}
		}
		out.close();

		if (nonNumbers[0] > 0 && option.getLog() != null) {
			option.getLog().addWarningLine(nonNumbers[0]
					+ " result cells are not numbers and are left out of the statistics.");
		}
	}

	/* ---------------------------------- Helper Methods ----------------------------- */

	/**
	 * Puts together the results header
	 */
	private List getResultsHeader(LoadSaveOption lso) {
		ArrayList header = new ArrayList();
		// placeholder for the first line of results
		header.add(" ");
		header.addAll(getHeader(lso));
		header.add("");
		header.add("#BEGIN RESULTS");
		header.set(0, "FirstLineOfResults=" + String.valueOf(header.size() + 1));
		return header;
	}

	private String[] getStatisticLabels(LoadSaveSummaryOption o) {
		List labels = new ArrayList();
		if (o.getCount()) labels.add(COUNT);
		if (o.getAverage()) labels.add(AVERAGE);
		if (o.getMedian()) labels.add(MEDIAN);
		if (o.getStd()) labels.add(STD);
		if (o.getStErr()) labels.add(STERR);
		if (o.getMax()) labels.add(MAX);
		if (o.getMin()) labels.add(MIN);
		return (String[]) labels.toArray(new String[labels.size()]);
	}

	/**
	 * Returns the chosen statistics of the values, in the order of
	 * getStatisticLabels; blank when there are no values.
	 */
	private String[] getStatistics(LoadSaveSummaryOption o, List values) {
		int n = values.size();
		double sum = 0, squares = 0;
		for (Iterator i = values.iterator(); i.hasNext();) {
			sum += ((Double) i.next()).doubleValue();
		}
		double mean = n == 0 ? 0 : sum / n;
		for (Iterator i = values.iterator(); i.hasNext();) {
			double d = ((Double) i.next()).doubleValue() - mean;
			squares += d * d;
		}
		double sd = n < 2 ? 0 : Math.sqrt(squares / (n - 1));
		Collections.sort(values);
		List result = new ArrayList();
		if (o.getCount()) result.add(String.valueOf(n));
		if (o.getAverage()) result.add(n == 0 ? "" : format(mean));
		if (o.getMedian()) result.add(n == 0 ? "" : format(
				(((Double) values.get((n - 1) / 2)).doubleValue()
						+ ((Double) values.get(n / 2)).doubleValue()) / 2));
		if (o.getStd()) result.add(n == 0 ? "" : format(sd));
		if (o.getStErr()) result.add(n == 0 ? "" : format(sd / Math.sqrt(n)));
		if (o.getMax()) result.add(n == 0 ? "" : format(
				((Double) values.get(n - 1)).doubleValue()));
		if (o.getMin()) result.add(n == 0 ? "" : format(
				((Double) values.get(0)).doubleValue()));
		return (String[]) result.toArray(new String[result.size()]);
	}

	/* four places, or scientific notation for small values such as rates per ms */
	private String format(double value) {
		return value != 0 && Math.abs(value) < 0.001 ? PrinterUtility.toSciNotation(value)
				: PrinterUtility.toFourPlaces(value);
	}

	/* the numeric cells of a column; blank cells are skipped, others counted */
	private List getValues(List rows, int column, int[] nonNumbers) {
		List values = new ArrayList();
		for (Iterator i = rows.iterator(); i.hasNext();) {
			List row = (List) i.next();
			String cell = column < row.size() ? (String) row.get(column) : "";
			if (cell.length() > 0) {
				try {
					values.add(Double.valueOf(cell));
				} catch (NumberFormatException e) {
					nonNumbers[0]++;
				}
			}
		}
		return values;
	}

	/* the cell of the given result file's row in a group */
	private String getCell(List rows, Object file, int column) {
		for (Iterator i = rows.iterator(); i.hasNext();) {
			List row = (List) i.next();
			if (row.get(0).equals(file)) {
				return column < row.size() ? (String) row.get(column) : "";
			}
		}
		return "";
	}

	private String join(List cells) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cells.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(String.valueOf(cells.get(i)));
		}
		return buf.toString();
	}
}
