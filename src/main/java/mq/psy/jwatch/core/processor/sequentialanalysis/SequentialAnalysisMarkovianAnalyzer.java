/*
 * Runs Markovian analysis over a batch of data files and writes one .mar.res result per file. The
 * constructor loads the data files and sets up matching result paths. processing() then confirms
 * overwrites and reconciles conflicting General tab codes. For each file it builds a result from
 * the validated local codes and the print selection, and processAndSave processes and saves it.
 */
package mq.psy.jwatch.core.processor.sequentialanalysis;

import java.io.File;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisMarkovianResultFile;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisMarkovianFilePrinter;
import mq.psy.jwatch.util.FileFormat;

public class SequentialAnalysisMarkovianAnalyzer extends SequentialAnalysisProcessor {
    /**
     * The result name is the data file's base name without .dat plus this suffix; for example
     * run3.dat gives run3.mar.res.
     */
    public static final String MARKOVIAN_EXTENSION = ".mar.res";
    private static final String LOG_PREFIX = "jwsam";
    /**
     * Null until setPrintMatrices is called; processing() passes whatever is set at that time to
     * every file.
     */
    private boolean[] _printing; // stores booleans representing whether each of the behavior-sequence matrices in the
    // focal master file is to be selected for printing by the user

    /**
     * Constructor
     */
    public SequentialAnalysisMarkovianAnalyzer(List files,
                                               File resultFolder,
                                               String fmfName,
                                               SequentialAnalysisFile saf
    ) {
        super(resultFolder, fmfName, saf, LOG_PREFIX);

        getLog().addLogLine(
                new StringBuffer()
                        .append("Loading data files to be analyzed by Markovian analysis. Total number of data files to be loaded is ")
                        .append(files.size()).append(".")
                        .toString());
        // Loading failures are logged and skipped, so later loops cover only the files that
        // loaded.
        createDataFiles(files);
        getLog().addLogLine(
                new StringBuffer()
                        .append("Total number of data files loaded in Markovian analysis is ")
                        .append(_files.length).append(".")
                        .toString());
        // Must follow createDataFiles, since it sizes and names the result paths from _files.
        createResultFiles(MARKOVIAN_EXTENSION);
    }

    /**
     * Sets the boolean printing array
     *
     * @param printing the boolean array
     */
    public void setPrintMatrices(boolean[] printing) {
        _printing = printing;
    }

    /**
     * Performs Markovian analysis
     *
     * @see Processor#processing()
     */
    public boolean processing() {
        // Cancelling the overwrite prompt closes the log and returns false before any file is
        // analysed.
        if (!confirmOverwrites(MARKOVIAN_EXTENSION)) return false;

        SequentialAnalysisMarkovianResultFile result = null;
        if (!validateGeneralTabSettings()) return false;

        fireProgressStart(0, _files.length);
        for (int i = 0; i < _files.length; i++) {
            getLog().addSeparatorLine();
            getLog().addLogLine(
                    new StringBuffer()
                            .append("Performing Markovian analysis for data file named ")
                            .append(_files[i].getCurrentBaseName()
                            ).toString());
            // Only the codes, the self-follow setting and the print selection are passed; the
            // analysis itself happens when processAndSave calls process on this result.
            result = new SequentialAnalysisMarkovianResultFile(_files[i],
                                                               _fmfName,
                                                               _localIgnored,
                                                               _localModified,
                                                               _localOos,
                                                               _saf.canBehaviorFollowSelf(),
                                                               _printing
            );
            FileFormat fmt = SequentialAnalysisMarkovianFilePrinter.getFileFormat();
            int m = processAndSave(fmt, result, MARKOVIAN_EXTENSION, i);
            // ABORT ends the batch and keeps earlier results; SKIP and CONTINUE both move on to
            // the next file.
            if (m == ABORT) {
                getLog().close();
                fireProgressStop();
                return false;
            }
        }

        getLog().addSeparatorLine();
        getLog().addLogLine("Markovian analysis completed.");
        // Closes the log after writing the error and warning counts, and stops progress.
        printErrorsAndWarnings();

        return true;
    }
}
