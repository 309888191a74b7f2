/*
 * Runs complex sequences analysis over a batch of data files and writes one .com.res result per
 * data file. The constructor stores the sequence settings, loads the data files and sets up
 * matching result paths through the shared processor base. The print selection, export and
 * full-report setters must be called before processing(), because processing() reads those fields
 * when it builds each result. processing() asks about overwrites and checks the General tab codes.
 * It then builds one result per loaded file from the stored settings and the corrected local code
 * lists, and hands it to processAndSave.
 */
package mq.psy.jwatch.core.processor.sequentialanalysis;

import java.io.File;
import java.util.List;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisComplexSequencesResultFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisComplexSequencesFilePrinter;
import mq.psy.jwatch.util.FileFormat;

public class SequentialAnalysisComplexSequencesAnalyzer extends SequentialAnalysisProcessor {
    /**
     * Appended to each data file's base name, with a trailing .dat removed first, to name its
     * result file; for example trial1.dat becomes trial1.com.res in the result folder. It also
     * appears in the overwrite prompt and the save log lines.
     */
    public static final String COMPLEX_EXTENSION = ".com.res";
    private static final String LOG_PREFIX = "jwsac";
    /**
     * Stays null until setPrintMatrices is called, and whatever is set when processing() runs is
     * passed to every result file.
     */
    private boolean[] _printing; // stores booleans representing whether each of the behavior-sequence matrices in the
    // focal master file is to be selected for printing by the user
    private int _targetLength;
    private int _givenLength;
    private int _basicLength;
    private int _lag;
    private int _interval;
    private boolean _basic;
    private boolean _overlapped;
    private boolean _position;
    private int _beginPosition;
    private int _endPosition;
    private String _beginCode;
    private String _endCode;
    /**
     * Both flags default to false when their setters are never called.
     */
    private boolean _export; // stores whether or not to report resulting matrices as chains of probabilities
    private boolean _report; // stores whether or not to report all results
    
    /**
     * Constructor
     */
    public SequentialAnalysisComplexSequencesAnalyzer(List files,
                                                      File resultFolder,
                                                      String fmfName,
                                                      SequentialAnalysisFile saf,
                                                      boolean basic,
                                                      boolean overlapped,
                                                      int basicLength,
                                                      int givenLength,
                                                      int targetLength,
                                                      int lag,
                                                      int interval,
                                                      boolean position,
                                                      int beginPosition,
                                                      int endPosition,
                                                      String beginCode,
                                                      String endCode
    ) {
        // Copies the SAF's out-of-sight, modified and ignored codes into local fields that
        // validation may later edit, leaving the SAF itself unchanged.
        super(resultFolder, fmfName, saf, LOG_PREFIX);
        _basic = basic;
        _overlapped = overlapped;
        _basicLength = basicLength;
        _givenLength = givenLength;
        _targetLength = targetLength;
        _lag = lag;
        _interval = interval;
        _position = position;
        _beginPosition = beginPosition;
        _endPosition = endPosition;
        _beginCode = beginCode;
        _endCode = endCode;

        // Logs the requested count before loading and the loaded count after, so the two differ by
        // the files that failed to load; for example, 5 requested with one unreadable logs 5 and
        // then 4.
        getLog().addLogLine(
                new StringBuffer()
                        .append("Loading data files to be analyzed by complex sequences analysis. Total number of data files to be loaded is ")
                        .append(files.size()).append(".")
                        .toString());
        // Fills _files; a file that throws while loading is logged as an error and left out, so
        // later indexes refer only to loaded files.
        createDataFiles(files);
        getLog().addLogLine(
                new StringBuffer()
                        .append("Total number of data files loaded in complex sequences analysis is ")
                        .append(_files.length).append(".")
                        .toString());
        // Builds _resultFiles in the same order as _files, so index i of one matches index i of
        // the other; if any target already exists, the later overwrite prompt is armed.
        createResultFiles(COMPLEX_EXTENSION);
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
     * Sets whether or not to export resulting matrices as chains of probabilities
     */
    public void setExport(boolean export) {
        _export = export;
    }

    /**
     * Sets whether or not to report all results
     */
    public void setReportAllResults(boolean report) {
        _report = report;
    }

    /**
     * Performs complex sequences analysis
     *
     * @see Processor#processing()
     */
    public boolean processing() {
        // Prompts only when createResultFiles found an existing result; Cancel closes the log and
        // no file is processed.
        if (!confirmOverwrites(COMPLEX_EXTENSION)) return false;

        SequentialAnalysisComplexSequencesResultFile result = null;
        // May show a dialog about conflicting codes. On Analyze it adjusts only the local copies
        // of the codes used below; on Cancel the log is closed and false is returned.
        if (!validateGeneralTabSettings()) return false;

        // Progress runs from 0 to the number of loaded files, with a report after each file inside
        // processAndSave.
        fireProgressStart(0, _files.length);
        for (int i = 0; i < _files.length; i++) {
            getLog().addSeparatorLine();
            getLog().addLogLine(
                    new StringBuffer()
                            .append("Performing complex sequences analysis for data file named ")
                            .append(_files[i].getCurrentBaseName())
                            .toString());
            // The out-of-sight, modified and ignored codes come from the validated local copies,
            // while canBehaviorFollowSelf is read from the SAF directly; every file gets the same
            // settings.
            result = new SequentialAnalysisComplexSequencesResultFile(_files[i],
                                                                      _fmfName,
                                                                      _localIgnored,
                                                                      _localModified,
                                                                      _localOos,
                                                                      _saf.canBehaviorFollowSelf(),
                                                                      _printing,
                                                                      _export,
                                                                      _report,
                                                                      _basic,
                                                                      _overlapped,
                                                                      _basicLength,
                                                                      _targetLength,
                                                                      _givenLength,
                                                                      _lag,
                                                                      _interval,
                                                                      _position,
                                                                      _beginPosition,
                                                                      _endPosition,
                                                                      _beginCode,
                                                                      _endCode
            );
            FileFormat fmt = SequentialAnalysisComplexSequencesFilePrinter.getFileFormat();
            // Saves only when processing returns CONTINUE. A failed save is logged and still
            // counts as CONTINUE, and SKIP moves on to the next file without saving.
            int m = processAndSave(fmt, result, COMPLEX_EXTENSION, i);
            // ABORT stops the whole batch: remaining files are not analysed and results already
            // saved stay on disk. The log is closed here because printErrorsAndWarnings is never
            // reached.
            if (m == ABORT) {
                getLog().close();
                fireProgressStop();
                return false;
            }
        }

        getLog().addSeparatorLine();
        getLog().addLogLine("Complex sequences analysis completed.");
        // Appends the error and warning counts, closes the log and stops progress, so nothing
        // should be logged after this call.
        printErrorsAndWarnings();

        return true;
    }
}
