package mq.psy.jwatch.core.processor;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.ResultsFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsave.LoadSaveResultsOption;
import mq.psy.jwatch.core.printers.CodesDownPrinter;
import mq.psy.jwatch.core.printers.ResultsPrinter;
import mq.psy.jwatch.core.printers.TracePrinter;
import mq.psy.jwatch.util.FileFormat;

/**
 * The Analyzer class processes Focal Data files using the analysis criteria
 * specified by a Focal Analysis Master file. For each data file processed,
 * this class creates the files specified in the focal analysis master.
 * 
 * @see mq.psy.jwatch.core.files.FocalAnalysisMasterFile 
 */

public class Analyzer extends Processor {

	private static final String ANALYSIS_LOG_PREFIX = "jwa";

	private boolean showFAFSummary;

	private boolean printAllResults;

	private List focalDataFiles;
	private FocalAnalysisMasterFile focalAnalysisMaster;

	/**
	 * Constructs a new Analyzer that will analyze the specified dataFiles using
	 * the contents of the FocalAnalysisMaster file specified. The Analyzer will
	 * store results files and logs in the directory outputFolder.
	 * 
	 * @param faf
	 *            a Focal Analysis Master file
	 * @param dataFiles
	 *            a list of FocalDataFile objects
	 * @param outputFolder
	 *            the directory where completed results files will be stored
	 * @param showSummary
	 *            if true, will print summary behavior result information
	 */
	public Analyzer(FocalAnalysisMasterFile faf, List dataFiles, String outputFolder,
			boolean showSummary, boolean printAll) {
		super(outputFolder, ANALYSIS_LOG_PREFIX);
		showFAFSummary = showSummary;
		focalAnalysisMaster = faf;
		focalDataFiles = dataFiles;
		printAllResults = printAll;
	}

	public FocalAnalysisMasterFile getFocalAnalysisMaster() {
		return focalAnalysisMaster;
	}

	public List getFocalDataFiles() {
		return focalDataFiles;
	}

	/* ----------------------- method overrides (Processor) ----------------- */

	public boolean processing() {
		Iterator dataIter;
		File f;
		FocalDataFile dataFile;
		String baseName;
		String fafFmfBaseName;
		String dataFmfBaseName;
		int numErrsInitially;
		int newValue;

		// log a message that processing is starting
		getLog().addLogLine(
				"Analyzing focal data using Focal Analysis Master "
						+ getFocalAnalysisMaster().getCurrentBaseName());
		int count = 0;

		// first check that the FocalAnalysisMaster checks-out
		if (!getFocalAnalysisMaster().hasResultsReported()) {
			fireProgressStart(0, 0);
			getLog().addErrorLine(
					"No results have been selected for reporting in this focal analysis master");
		} else {
			if (!getFocalAnalysisMaster().matchesFocalMasterBehaviors()) {
				fireProgressStart(0, 0);
				getLog().addErrorLine(
						"Behaviors in the related focal master "
								+ getFocalAnalysisMaster().getFocalMasterFile().getCurrentAbsolutePath()
								+ " have changed.");
				getLog().addIndentedLine(1,
						"Edit the focal analysis master to update.");
			} else {
				fireProgressStart(0, getFocalDataFiles().size());
				newValue = 0;
				fafFmfBaseName = getFocalAnalysisMaster().getFocalMasterFile()
						.getCurrentBaseName();
				// process each selected file
				for (dataIter = getFocalDataFiles().iterator(); dataIter
						.hasNext(); newValue++) {
					// report progress
					fireProgressReport(newValue);

					// get the next file
					f = (File) dataIter.next();

					// attempt to read the focal data file
					dataFile = (FocalDataFile) loadDataFrom(
							f,
							FocalDataFile.class,
							"Loading Focal Data from " + f.getAbsolutePath(),
							"Unable to find focal data file "
									+ f.getAbsolutePath());
					if (dataFile != null) {
						// warn if the data and fmf don't match
						dataFmfBaseName = dataFile.getFocalMasterFile()
								.getCurrentBaseName();
						if ((dataFmfBaseName.length() > 0)
								&& (!dataFmfBaseName.equals(fafFmfBaseName))) {
							getLog()
									.addWarningLine(
											"The focal master for focal data is "
													+ dataFmfBaseName
													+ ". This does not match the focal master "
													+ fafFmfBaseName
													+ " in focal analysis master. Analyzing anyway.");
						}

						// attempt to analyze the focal data
						numErrsInitially = getLog().getErrorCount();
						ResultsFile results = new ResultsFile(dataFile,
								getFocalAnalysisMaster());

						// analyze the files
						results.analyze(getLog());

						// if there are no major errors, report and save results
						if ((getLog().getErrorCount() <= numErrsInitially)
								&& (results.getNumberOfBins() != 0)) {

							String resultsPath;

							// Create main results file
							ResultsPrinter printer = new CodesDownPrinter();
							FileFormat fmt = CodesDownPrinter.getFileFormat();

							baseName = dataFile.getCurrentBaseName();
							if (baseName.lastIndexOf(dataFile.getFormat().getExtension()) >= 0) {
								baseName = baseName
										.substring(
												0,
												baseName.lastIndexOf(dataFile
														.getFormat().getExtension()));
							}
							baseName = baseName + fmt.getExtension();
							resultsPath = getOutputFolder() + File.separator
									+ baseName;

							LoadSaveOption option = new LoadSaveResultsOption(
									results, fmt, new File(resultsPath),
									showFAFSummary, printAllResults);

							// now save the results to file
							try {
								printer.saveToFile(option);
							} catch (LoadSaveException e) {
								getLog().addErrorLine(
										"Unable to save results to "
												+ resultsPath + ". "
												+ e.getMessage());
							}

							// Create the trace results file
							printer = new TracePrinter();
							fmt = TracePrinter.getFileFormat();

							baseName = dataFile.getCurrentBaseName();
							if (baseName.lastIndexOf(dataFile.getFormat().getExtension()) >= 0) {
								baseName = baseName
										.substring(
												0,
												baseName.lastIndexOf(dataFile
														.getFormat().getExtension()));
							}
							baseName = baseName + fmt.getExtension();
							resultsPath = getOutputFolder() + File.separator
									+ baseName;

							option = new LoadSaveResultsOption(
									results, fmt, new File(resultsPath),
									showFAFSummary, printAllResults);

							// now save the results to file
							try {
								printer.saveToFile(option);
							} catch (LoadSaveException e) {
								getLog().addErrorLine(
										"Unable to save results to "
												+ resultsPath + ". "
												+ e.getMessage());
							}
						}
					}
					++count;
				}
			}
		}

		// close out the log
		getLog().addSeparatorLine();
		getLog().addLogLine("Focal Data Analysis completed");
		getLog().addIndentedLine(1,
				"Focal Data files processed: " + count + "");
		if (getLog().hasErrors()) {
			getLog()
					.addIndentedLine(1,
							"Errors: " + getLog().getErrorCount() + "");
		}
		if (getLog().hasWarnings()) {
			getLog().addIndentedLine(1,
					"Warnings: " + getLog().getWarningCount() + "");
		}
		getLog().addSeparatorLine();
		getLog().close();
		fireProgressStop();

		return true;
	}
}
