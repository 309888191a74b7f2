package mq.psy.jwatch.core.processor;

import java.io.File;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.ReliabilityResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.printers.ReliabilityResultFilePrinter;

/**
 * The ReliabilityAnalyzer class compares the key codes of two focal data files
 * scored by different observers of the same session, and saves the
 * inter-observer reliability (confusion matrix, agreement and kappa) to a
 * reliability results file.
 *
 * @see mq.psy.jwatch.core.files.ReliabilityResultFile
 */
public class ReliabilityAnalyzer extends Processor {

	private static final String RELIABILITY_LOG_PREFIX = "jwrel";

	private File firstDataFile;

	private File secondDataFile;

	private File reliabilityFile;

	/**
	 * Constructs a new ReliabilityAnalyzer comparing the two focal data files
	 * and writing the results to the reliability file, whose folder also
	 * receives the log.
	 */
	public ReliabilityAnalyzer(File first, File second, File reliabilityFile) {
		super(reliabilityFile.getParent(), RELIABILITY_LOG_PREFIX);
		this.firstDataFile = first;
		this.secondDataFile = second;
		this.reliabilityFile = reliabilityFile;
	}

	/* ----------------------- method overrides (Processor) ----------------- */

	public boolean processing() {
		getLog().addLogLine("Calculating inter-observer reliability of "
				+ firstDataFile.getAbsolutePath() + " and "
				+ secondDataFile.getAbsolutePath());
		fireProgressStart(0, 3);

		FocalDataFile first = loadFocalData(firstDataFile);
		fireProgressReport(1);
		FocalDataFile second = loadFocalData(secondDataFile);
		fireProgressReport(2);

		if (first != null && second != null) {
			ReliabilityResultFile results = new ReliabilityResultFile(first, second);
			results.analyze(getLog());
			try {
				LoadSaveBroker.save(new LoadSaveOption(results,
						ReliabilityResultFilePrinter.getFileFormat(), reliabilityFile));
				getLog().addLogLine("Reliability results saved to "
						+ reliabilityFile.getAbsolutePath());
			} catch (LoadSaveException e) {
				getLog().addErrorLine("Unable to save results to "
						+ reliabilityFile.getAbsolutePath() + ". " + e.getMessage());
			}
			fireProgressReport(3);
		}

		// close out the log
		getLog().addSeparatorLine();
		getLog().addLogLine("Inter-observer reliability completed");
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

	private FocalDataFile loadFocalData(File f) {
		return (FocalDataFile) loadDataFrom(f, FocalDataFile.class,
				"Loading Focal Data from " + f.getAbsolutePath(),
				"Unable to find focal data file " + f.getAbsolutePath());
	}
}
