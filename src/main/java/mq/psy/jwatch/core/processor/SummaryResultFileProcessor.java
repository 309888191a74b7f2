package mq.psy.jwatch.core.processor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.CDResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveSummaryOption;
import mq.psy.jwatch.core.printers.SummaryResultFilePrinter;

/**
 * The SummaryResultFileProcessor class reads a set of codes down result files
 * (*.cd.res), combines their rows into one CDResultFile, whose columns are the
 * file name, time bin, behavior, modifier and the union of the result headings,
 * and saves it as a summary (.rsm) holding the chosen statistics.
 *
 * @see mq.psy.jwatch.core.printers.SummaryResultFilePrinter
 */
public class SummaryResultFileProcessor extends Processor {

	private static final String SUMMARY_LOG_PREFIX = "jwsum";

	public static final String FILE = "File";
	public static final String TIME_BIN = "Time Bin";
	public static final String BEHAVIOR = "Behavior";
	public static final String BEHAVIOR_NAME = "Behavior Name";
	public static final String MODIFIER = "Modifier";
	public static final String MODIFIER_NAME = "Modifier Name";

	private File[] cdresFiles;
	private File summaryResult;
	private String cdresFolder;
	private boolean columns, codes, count, average, median, std, sterr, max, min;

	/**
	 * Constructs a processor summarizing the given result files into the
	 * summary file. <code>codes</code> chooses key codes (true) or full names
	 * for behaviors and modifiers; the other flags are those of
	 * LoadSaveSummaryOption.
	 */
	public SummaryResultFileProcessor(File[] files, File summaryResult,
			String cdresFolder, boolean columns, boolean codes, boolean count,
			boolean average, boolean median, boolean std, boolean sterr,
			boolean max, boolean min) {
		super(summaryResult.getParent(), SUMMARY_LOG_PREFIX);
		this.cdresFiles = files;
		this.summaryResult = summaryResult;
		this.cdresFolder = cdresFolder;
		this.columns = columns;
		this.codes = codes;
		this.count = count;
		this.average = average;
		this.median = median;
		this.std = std;
		this.sterr = sterr;
		this.max = max;
		this.min = min;
	}

	/* ----------------------- method overrides (Processor) ----------------- */

	public boolean processing() {
		int processed = 0;
		getLog().addLogLine("Summarizing codes down result files in " + cdresFolder);

		if (cdresFiles == null || cdresFiles.length == 0) {
			fireProgressStart(0, 0);
			getLog().addErrorLine("No codes down result files (*.cd.res) in " + cdresFolder);
		} else {
			fireProgressStart(0, cdresFiles.length);
			Arrays.sort(cdresFiles);
			List headings = new ArrayList();
			List rows = new ArrayList();
			for (int i = 0; i < cdresFiles.length; i++) {
				fireProgressReport(i);
				CDResultFile cdres = (CDResultFile) loadDataFrom(cdresFiles[i],
						CDResultFile.class,
						"Loading codes down results from " + cdresFiles[i].getAbsolutePath(),
						"Unable to find codes down result file " + cdresFiles[i].getAbsolutePath());
				if (cdres != null) {
					addRows(cdres, cdresFiles[i].getName(), headings, rows, i == 0);
					processed++;
				}
			}

			if (rows.size() == 0) {
				getLog().addErrorLine("No results to summarize in " + cdresFolder);
			} else {
				List columnNames = new ArrayList(Arrays.asList(new String[] {
						FILE, TIME_BIN, BEHAVIOR, MODIFIER }));
				columnNames.addAll(headings);
				CDResultFile summary = new CDResultFile();
				summary.setColumnNames(columnNames);
				summary.setRows(rows);
				try {
					LoadSaveBroker.save(new LoadSaveSummaryOption(summary, getLog(),
							SummaryResultFilePrinter.getFileFormat(), summaryResult,
							columns, count, average, median, std, sterr, max, min));
					getLog().addLogLine("Summary saved to " + summaryResult.getAbsolutePath());
				} catch (LoadSaveException e) {
					getLog().addErrorLine("Unable to save summary to "
							+ summaryResult.getAbsolutePath() + ". " + e.getMessage());
				}
			}
		}

		// close out the log
		getLog().addSeparatorLine();
		getLog().addLogLine("Summary of result files completed");
		getLog().addIndentedLine(1, "Result files processed: " + processed + "");
		if (getLog().hasErrors()) {
			getLog().addIndentedLine(1, "Errors: " + getLog().getErrorCount() + "");
		}
		if (getLog().hasWarnings()) {
			getLog().addIndentedLine(1, "Warnings: " + getLog().getWarningCount() + "");
		}
		getLog().addSeparatorLine();
		getLog().close();
		fireProgressStop();

		return true;
	}

	/**
	 * Adds the rows of one result file to the combined rows: file name, time
	 * bin, behavior and modifier (key codes or names), then one cell per
	 * combined heading, matched by the position of the cell in its row.
	 */
	private void addRows(CDResultFile cdres, String fileName, List headings,
			List rows, boolean first) {
		List names = cdres.getColumnNames();
		int bin = names.indexOf(TIME_BIN);
		int behavior = names.indexOf(BEHAVIOR);
		int behaviorName = names.indexOf(codes ? BEHAVIOR : BEHAVIOR_NAME);
		int modifier = names.indexOf(MODIFIER);
		int modifierName = names.indexOf(codes ? MODIFIER : MODIFIER_NAME);

		List measures = new ArrayList();
		int known = headings.size();
		for (int i = 0; i < names.size(); i++) {
			if (i != bin && i != behavior && i != modifier
					&& i != names.indexOf(BEHAVIOR_NAME) && i != names.indexOf(MODIFIER_NAME)) {
				measures.add(new Integer(i));
				if (!headings.contains(names.get(i))) {
					headings.add(names.get(i));
				}
			}
		}
		if (!first && (measures.size() != known || headings.size() != known)) {
			getLog().addWarningLine("The result headings in " + fileName
					+ " differ from those of the other result files. Summarizing anyway.");
		}

		for (int r = 0; r < cdres.getRows().size(); r++) {
			List row = (List) cdres.getRows().get(r);
			List combined = new ArrayList();
			combined.add(fileName);
			combined.add(cell(row, bin));
			combined.add(name(row, behaviorName, behavior));
			combined.add(name(row, modifierName, modifier));
			for (int h = 0; h < headings.size(); h++) {
				combined.add("");
			}
			for (int m = 0; m < measures.size(); m++) {
				int index = ((Integer) measures.get(m)).intValue();
				combined.set(4 + headings.indexOf(names.get(index)), cell(row, index));
			}
			rows.add(combined);
		}
	}

	/* a name, falling back to the key code when the name is blank */
	private String name(List row, int nameIndex, int keyIndex) {
		String result = cell(row, nameIndex);
		return result.length() > 0 ? result : cell(row, keyIndex);
	}

	private String cell(List row, int index) {
		return index >= 0 && index < row.size() ? ((String) row.get(index)).trim() : "";
	}
}
