/*
 * Runs sequence analysis over a list of data files, with the same steps as the runs test plus the
 * General tab settings. The constructor keeps the chosen lags, fills _files through
 * createDataFiles and calls createResultFiles. setPrintMatrices must be called before processing()
 * if print flags are wanted. processing() confirms overwrites and validates the settings, then
 * builds one SequentialAnalysisSequenceResultFile per data file and saves it, stopping the whole
 * batch on ABORT.
 */
package mq.psy.jwatch.core.processor.sequentialanalysis;

import java.io.File;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisSequenceResultFile;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisSequenceFilePrinter;
import mq.psy.jwatch.util.FileFormat;

/**
 * Performs sequence analysis (lags 1 to 5) on each data file and writes one .seq.res file
 * per data file.
 */
public class SequentialAnalysisSequenceAnalyzer extends SequentialAnalysisProcessor {
    public static final String SEQUENCE_EXTENSION = ".seq.res";
    private static final String LOG_PREFIX = "jwsas";
    /**
     * Stays null unless setPrintMatrices is called before processing(); it is handed unchanged to
     * every result file.
     */
    private boolean[] _printing; // observed, simple probability, transitional, odds ratio, Yule's Q, expected/z-score/p-value
    /**
     * Stored by reference without a copy, so every result file sees the same array, including
     * changes the caller makes after construction.
     */
    private boolean[] _lags; // which of the lags 1 to 5 are analyzed

    /**
     * Constructor
     */
    public SequentialAnalysisSequenceAnalyzer(List files,
                                              File resultFolder,
                                              String fmfName,
                                              SequentialAnalysisFile saf,
                                              boolean[] lags
    ) {
        super(resultFolder, fmfName, saf, LOG_PREFIX);
        _lags = lags;

        getLog().addLogLine(
                new StringBuffer()
                        .append("Loading data files to be analyzed by sequence analysis. Total number of data files to be loaded is ")
                        .append(files.size()).append(".")
                        .toString());
        createDataFiles(files);
        getLog().addLogLine(
                new StringBuffer()
                        .append("Total number of data files loaded in sequence analysis is ")
                        .append(_files.length).append(".")
                        .toString());
        // The extension matches the one processing() passes to confirmOverwrites and
        // processAndSave.
        createResultFiles(SEQUENCE_EXTENSION);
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
     * Performs sequence analysis
     *
     * @see Processor#processing()
     */
    public boolean processing() {
        if (!confirmOverwrites(SEQUENCE_EXTENSION)) return false;

        SequentialAnalysisSequenceResultFile result = null;
        // Validation runs only after the user has agreed to overwrite, and a failure returns false
        // before the progress starts.
        if (!validateGeneralTabSettings()) return false;

        fireProgressStart(0, _files.length);
        for (int i = 0; i < _files.length; i++) {
            getLog().addSeparatorLine();
            getLog().addLogLine(
                    new StringBuffer()
                            .append("Performing sequence analysis for data file named ")
                            .append(_files[i].getCurrentBaseName()
                            ).toString());
            // The focal master name and the _localIgnored, _localModified and _localOos values
            // from the superclass are shared by every file in the batch, while the follow-self
            // flag and the analysis pairs are read from _saf again for each file.
            result = new SequentialAnalysisSequenceResultFile(_files[i],
                                                              _fmfName,
                                                              _localIgnored,
                                                              _localModified,
                                                              _localOos,
                                                              _saf.canBehaviorFollowSelf(),
                                                              _saf.getSequenceAnalysisPairs(),
                                                              _printing,
                                                              _lags
            );
            FileFormat fmt = SequentialAnalysisSequenceFilePrinter.getFileFormat();
            int m = processAndSave(fmt, result, SEQUENCE_EXTENSION, i);
            // ABORT leaves later files unprocessed and skips the completion line and
            // printErrorsAndWarnings.
            if (m == ABORT) {
                getLog().close();
                fireProgressStop();
                return false;
            }
        }

        getLog().addSeparatorLine();
        getLog().addLogLine("Sequence analysis completed.");
        printErrorsAndWarnings();

        return true;
    }
}
