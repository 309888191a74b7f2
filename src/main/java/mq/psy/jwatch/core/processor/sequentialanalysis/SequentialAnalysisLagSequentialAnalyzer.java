/*
 * Runs lag sequential analysis over a batch of data files and writes one .lag.res result per file.
 * It follows the same steps as the complex and Markovian analyzers. The constructor loads the data
 * files and sets up result paths, and setPrintMatrices should be called before processing().
 * processing() confirms overwrites and validates the General tab codes. It then builds, processes
 * and saves one result per file, stopping on ABORT.
 */
package mq.psy.jwatch.core.processor.sequentialanalysis;

import java.io.File;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisLagSequentialResultFile;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisLagSequentialFilePrinter;
import mq.psy.jwatch.util.FileFormat;

public class SequentialAnalysisLagSequentialAnalyzer extends SequentialAnalysisProcessor {
    /**
     * Result names are the base name without .dat plus this suffix; for example session2.dat gives
     * session2.lag.res.
     */
    public static final String LAG_EXTENSION = ".lag.res";
    private static final String LOG_PREFIX = "jwsal";
    private boolean[] _printing; // stores booleans representing whether each of the behavior-sequence matrices in the
    // focal master file is to be selected for printing by the user
    private int _fromLag; // stores the index of the data file feature tag lag from which to start the lag sequential analysis
    private int _toLag; // stores the index of the data file feature tag lag at which to end the lag sequential analysis

    /**
     * Constructor
     */
    public SequentialAnalysisLagSequentialAnalyzer(List files,
                                                   File resultFolder,
                                                   String fmfName,
                                                   SequentialAnalysisFile saf,
                                                   int fromLag,
                                                   int toLag
    ) {
        super(resultFolder, fmfName, saf, LOG_PREFIX);
        _fromLag = fromLag;
        _toLag = toLag;

        getLog().addLogLine(
                new StringBuffer()
                        .append("Loading data files to be analyzed by lag sequential analysis. Total number of data files to be loaded is ")
                        .append(files.size()).append(".")
                        .toString());
        // Files that fail to load are logged and dropped, so _files may be shorter than the given
        // list; the next log line records the loaded count.
        createDataFiles(files);
        getLog().addLogLine(
                new StringBuffer()
                        .append("Total number of data files loaded in lag sequential analysis is ")
                        .append(_files.length).append(".")
                        .toString());
        // Result paths are indexed like _files, and an existing one makes processing() ask before
        // overwriting.
        createResultFiles(LAG_EXTENSION);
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
     * Performs lag sequential analysis
     *
     * @see Processor#processing()
     */
    public boolean processing() {
        // Overwrite confirmation comes before validation, so cancelling either one closes the log
        // without touching any file.
        if (!confirmOverwrites(LAG_EXTENSION)) return false;

        SequentialAnalysisLagSequentialResultFile result = null;
        if (!validateGeneralTabSettings()) return false;

        fireProgressStart(0, _files.length);
        for (int i = 0; i < _files.length; i++) {
            getLog().addSeparatorLine();
            getLog().addLogLine(
                    new StringBuffer()
                            .append("Performing lag sequential analysis for data file named ")
                            .append(_files[i].getCurrentBaseName()
                            ).toString());
            // The lag pairs and canBehaviorFollowSelf are taken from the SAF itself, so the
            // validation step's changes reach only the local ignored, modified and out-of-sight
            // codes passed here.
            result = new SequentialAnalysisLagSequentialResultFile(_files[i],
                                                                   _fmfName,
                                                                   _localIgnored,
                                                                   _localModified,
                                                                   _localOos,
                                                                   _saf.canBehaviorFollowSelf(),
                                                                   _saf.getLagSequentialPairs(),
                                                                   _printing,
                                                                   _fromLag,
                                                                   _toLag
            );
            FileFormat fmt = SequentialAnalysisLagSequentialFilePrinter.getFileFormat();
            // Returns CONTINUE after saving, even when the save failed and was logged; SKIP leaves
            // this file without a result and moves on.
            int m = processAndSave(fmt, result, LAG_EXTENSION, i);
            // On ABORT the log is closed and progress stopped here, because the summary in
            // printErrorsAndWarnings is never reached.
            if (m == ABORT) {
                getLog().close();
                fireProgressStop();
                return false;
            }
        }

        getLog().addSeparatorLine();
        getLog().addLogLine("Lag sequential analysis completed.");
        printErrorsAndWarnings();

        return true;
    }
}
