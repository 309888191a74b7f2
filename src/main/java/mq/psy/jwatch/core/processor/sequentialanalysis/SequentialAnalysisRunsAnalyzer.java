/*
 * Applies the runs test to a list of data files in two stages. The constructor logs the requested
 * count, fills _files through createDataFiles and calls createResultFiles. processing() then
 * confirms overwrites, builds one SequentialAnalysisRunsResultFile per entry of _files and saves
 * each with processAndSave. An ABORT from any save ends the batch at once; otherwise the log gets
 * a closing line and the collected errors and warnings.
 */
package mq.psy.jwatch.core.processor.sequentialanalysis;

import java.io.File;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisRunsResultFile;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisRunsFilePrinter;
import mq.psy.jwatch.util.FileFormat;

/**
 * Performs the runs test on each data file and writes one .run.res file per data file.
 * The runs test takes the behaviors of the data file alone, so the General tab settings
 * are not used.
 */
public class SequentialAnalysisRunsAnalyzer extends SequentialAnalysisProcessor {
    /**
     * The same extension is passed to createResultFiles, confirmOverwrites and processAndSave, so
     * changing it here keeps all three in step.
     */
    public static final String RUNS_EXTENSION = ".run.res";
    private static final String LOG_PREFIX = "jwsar";

    /**
     * Constructor
     */
    public SequentialAnalysisRunsAnalyzer(List files,
                                          File resultFolder,
                                          String fmfName,
                                          SequentialAnalysisFile saf
    ) {
        super(resultFolder, fmfName, saf, LOG_PREFIX);

        getLog().addLogLine(
                new StringBuffer()
                        .append("Loading data files to be analyzed by runs test. Total number of data files to be loaded is ")
                        .append(files.size()).append(".")
                        .toString());
        createDataFiles(files);
        // This count is read from _files after loading, so beside the files.size() logged above it
        // shows how many requested files were actually loaded.
        getLog().addLogLine(
                new StringBuffer()
                        .append("Total number of data files loaded in runs test is ")
                        .append(_files.length).append(".")
                        .toString());
        createResultFiles(RUNS_EXTENSION);
    }

    /**
     * Performs the runs test
     *
     * @see Processor#processing()
     */
    public boolean processing() {
        // Declining the overwrite returns false before the progress starts or any file is
        // processed.
        if (!confirmOverwrites(RUNS_EXTENSION)) return false;

        SequentialAnalysisRunsResultFile result = null;

        // The range 0 to _files.length matches the loop index i handed to processAndSave; with 4
        // files the range is 0 to 4.
        fireProgressStart(0, _files.length);
        for (int i = 0; i < _files.length; i++) {
            getLog().addSeparatorLine();
            getLog().addLogLine(
                    new StringBuffer()
                            .append("Performing runs test for data file named ")
                            .append(_files[i].getCurrentBaseName()
                            ).toString());
            result = new SequentialAnalysisRunsResultFile(_files[i]);
            // The format comes from the printer's static method, so every result in the batch is
            // saved in one format.
            FileFormat fmt = SequentialAnalysisRunsFilePrinter.getFileFormat();
            int m = processAndSave(fmt, result, RUNS_EXTENSION, i);
            // ABORT skips the remaining files, the completion line and printErrorsAndWarnings, and
            // closes the log here instead.
            if (m == ABORT) {
                getLog().close();
                fireProgressStop();
                return false;
            }
        }

        getLog().addSeparatorLine();
        getLog().addLogLine("Runs test completed.");
        printErrorsAndWarnings();

        return true;
    }
}
