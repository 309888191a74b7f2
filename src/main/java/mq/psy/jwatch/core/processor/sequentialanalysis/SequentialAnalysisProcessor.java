package mq.psy.jwatch.core.processor.sequentialanalysis;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.BaseResultFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.DATLoadSaver;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.util.FileFormat;

public abstract class SequentialAnalysisProcessor extends Processor {
    public static String PRE_MESSAGE = "";
    public static String OOS_IGNORED_MESSAGE1 = "";
    public static String OOS_MODIFIED_MESSAGE2 = "";
    public static String MODIFIED_IGNORED_MESSAGE3 = "";
    public static String MODIFIED_IGNORED_OOS_MESSAGE4 = "";
    public static String POST_MESSAGE = "";
    public static int ABORT = 0;
    public static int SKIP = 1;
    public static int CONTINUE = 2;
    protected FocalDataFile[] _files; // stores all the data files
    protected File[] _resultFiles; // stores all the text files where results are written to
    protected File _resultFolder;
    protected String _fmfName; // stores the value of the field which is the name + directory of focal master file
    protected SequentialAnalysisFile _saf; // stores the reference to the SAF
    protected String _localOos; // stores the out of sight code specified in the SAF
    protected List _localModified; // stores the modified behavior codes specified in the SAF
    protected List _localIgnored; // stores the ignored key codes specified in the SAF
    private boolean confirm = false; // stores whether or not we need to ask user for confirmation before overwriting files

    // builds the HTML fragments shown when the General tab settings contradict each other
    static {
        StringBuffer buf = new StringBuffer();
        buf.append("<HTML><HEAD/><BODY>");
        buf.append("<P>The following contradictory setting(s) have been specified in the General tab:");
        buf.append("<UL>");
        PRE_MESSAGE = buf.toString();
        buf = new StringBuffer();
        buf.append("<LI>An ignored key code cannot be designated to break the sequence. This code ");
        buf.append("will be ignored and will not be considered as a break code for this analysis.");
        OOS_IGNORED_MESSAGE1 = buf.toString();
        buf = new StringBuffer();
        buf.append("<LI>A key code designated to break the sequence is also specified to have modifiers ");
        buf.append("following it.  This code and its associated modifiers will break the sequence and no ");
        buf.append("further calculations will be made with respect to the modifiers.");
        OOS_MODIFIED_MESSAGE2 = buf.toString();
        buf = new StringBuffer();
        buf.append("<LI>A key code specified to have modifiers following it is also ignored. This ");
        buf.append("code will be ignored and no calculations will be made with respect to the ");
        buf.append("modifiers.");
        MODIFIED_IGNORED_MESSAGE3 = buf.toString();
        buf = new StringBuffer();
        buf.append("<LI>An ignored key code cannot be designated to break the sequence nor to have modifiers ");
        buf.append("following it. This code will be ignored; it will not be considered as a break code for this ");
        buf.append("analysis and no calculations will be made with respect to the modifiers.");
        MODIFIED_IGNORED_OOS_MESSAGE4 = buf.toString();
        buf = new StringBuffer();
        buf.append("</UL>");
        buf.append("<P>If you select ANALYZE, the proposed changes will be made and analysis will proceed. ");
        buf.append("If you select CANCEL, the analysis will be aborted.</BODY></HTML>");
        POST_MESSAGE = buf.toString();
    }

    /**
     * Constructor
     */
    public SequentialAnalysisProcessor(File resultFolder, String fmfName, SequentialAnalysisFile saf, String logPrefix) {
        super(resultFolder.getPath(), logPrefix);
        _resultFolder = resultFolder;
        _fmfName = fmfName;
        _saf = saf;
        _localOos = saf.getOutOfSightCode();
        _localModified = new ArrayList(saf.getModified());
        _localIgnored = new ArrayList(saf.getIgnored());
    }

    /**
     * Creates a list of FocalDataFile objects based on the specified list of Files.
     */
    protected void createDataFiles(List files) {
        DATLoadSaver loader = new DATLoadSaver();
        List dataFiles = new ArrayList();
        if (_fmfName.equals("")) {
            getLog().addWarningLine("The focal master file is not specified in the General tab. Analyzing anyway using the focal master file in the data file(s). Analysis will proceed assuming that all behaviors are unmodified.");
        }
        for (int i = 0; i < files.size(); i++) {
            FocalDataFile file = new FocalDataFile();
            LoadSaveOption lso = new LoadSaveOption(file, DATLoadSaver.getFileFormat(), (File) files.get(i));
            try {
                loader.loadFromFile(lso);
                // loading succeeded
                getLog().addLogLine(
                        new StringBuffer()
                                .append("[")
                                .append(i + 1)
                                .append("] file successfully loaded: ")
                                .append(((File) files.get(i)).getName())
                                .toString());
                dataFiles.add(file);
            } catch (LoadSaveException lse) {
                getLog().addErrorLine(
                        new StringBuffer()
                                .append("Encountered problems while loading data file ")
                                .append(((File) files.get(i)).getName())
                                .append(". Skipping this file: ")
                                .append(lse.getMessage())
                                .toString()
                );
                continue;
            }
            if (!_fmfName.equals("")) {
                if (!file.getFocalMasterFile().getCurrentAbsolutePath().equals(_fmfName)) {
                    getLog().addWarningLine(
                            new StringBuffer()
                                    .append("The name and directory of the focal master file ")
                                    .append(file.getFocalMasterFile().getCurrentRelativePath())
                                    .append("  associated with the data file ")
                                    .append(file.getCurrentBaseName())
                                    .append(" does not match the name and directory of the focal master file ")
                                    .append(_fmfName)
                                    .append(" specified in the General tab. A mismatch in contents between focal master files could potentially produce erroneous results.")
                                    .toString()
                    );
                }
            }
        }
        _files = (FocalDataFile[]) dataFiles.toArray(new FocalDataFile[]{});
    }

    /**
     * Creates a list of result files that we are going to write to.
     * Sets confirm to true if at least one of the result files already exist.
     */
    protected void createResultFiles(String extension) {
        _resultFiles = new File[_files.length];
        for (int i = 0; i < _files.length; i++) {
            String name = _files[i].getCurrentBaseName();
            if (name.endsWith(".dat"))
                name = name.substring(0, name.length() - ".dat".length());
            _resultFiles[i] = new File(_resultFolder, name + extension);
            if (_resultFiles[i].exists()) {
                confirm = true;
            }
        }
    }

    /**
     * Asks user permission (via a dialog box) to overwrite files if it is necessary
     */
    protected boolean confirmOverwrites(String extension) {
        if (confirm) {
            int retval = JOptionPane.showConfirmDialog(
                    null,
                    new StringBuffer()
                            .append("OK to overwrite existing ")
                            .append(extension)
                            .append(" files in \n")
                            .append(_resultFolder.getAbsolutePath())
                            .append(" ?")
                            .toString(),
                    "Confirm Overwrites",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );
            if (retval != JOptionPane.OK_OPTION) {
                getLog().close();
                return false; // do not proceed
            }
        }
        return true; // proceed
    }

    /**
     * Prints the errors and warnings at the end of the log file
     */
    protected void printErrorsAndWarnings() {
        if (getLog().hasErrors())
            getLog().addIndentedLine(1, new StringBuffer().append("Errors: ").append(getLog().getErrorCount()).toString());
        if (getLog().hasWarnings())
            getLog().addIndentedLine(1, new StringBuffer().append("Warnings: ").append(getLog().getWarningCount()).toString());
        getLog().addSeparatorLine();
        getLog().close();
        fireProgressStop();
    }

    /**
     * Processes the result file and if everything is OK, saves it in that file.
     */
    protected int processAndSave(FileFormat fmt, BaseResultFile result, String extension, final int i) {
        int m = result.process(getLog());
        if (m == CONTINUE) {
            fireProgressReport(i);
            getLog().addLogLine(
                    new StringBuffer()
                            .append("Saving resulting ")
                            .append(extension)
                            .append(" file to ")
                            .append(_resultFiles[i].getPath())
                            .toString());
            LoadSaveOption option = new LoadSaveOption(result, fmt, _resultFiles[i]);
            try {
                LoadSaveBroker.save(option);
            } catch (LoadSaveException e) {
                getLog().addErrorLine(
                        new StringBuffer()
                                .append("Unable to save results to ")
                                .append(_resultFiles[i].getPath())
                                .append(". ")
                                .append(e.getMessage())
                                .toString());
            }
            return CONTINUE;
        }
        fireProgressReport(i);
        return m;
    }

    /**
     * Processing method which is implemented in the subclasses.
     */
    public abstract boolean processing();

    /**
     * Validates the information input by user with the help of a JOptionPane
     */
    protected boolean validateGeneralTabSettings() {

        // this list will store the cases which need to be fixed
        List listToFix = new ArrayList();

        // here we will construct the message which will be displayed to the user in the option dialog
        StringBuffer buf = new StringBuffer(PRE_MESSAGE);

        if (_saf.getIgnored().contains(_saf.getOutOfSightCode()) && _saf.getModified().contains(_saf.getOutOfSightCode())) {
            buf.append(MODIFIED_IGNORED_OOS_MESSAGE4);
            listToFix.add(new Integer(4));
        } else if (_saf.getIgnored().contains(_saf.getOutOfSightCode())) {
            buf.append(OOS_IGNORED_MESSAGE1);
            listToFix.add(new Integer(1));
        } else if (_saf.getModified().contains(_saf.getOutOfSightCode())) {
            buf.append(OOS_MODIFIED_MESSAGE2);
            listToFix.add(new Integer(2));
        }

        if (isModifiedAndIgnored()) {
            buf.append(MODIFIED_IGNORED_MESSAGE3);
            listToFix.add(new Integer(3));
        }

        if (listToFix.size() > 0) {
            buf.append(POST_MESSAGE);
            JEditorPane text = new JEditorPane("text/html", buf.toString());
            text.setEditable(false);
            JScrollPane pane = new JScrollPane(text);
            pane.setMinimumSize(new Dimension(10, 10));
            pane.setPreferredSize(new Dimension(400, 200));
            Object[] options = {"Analyze", "Cancel"};
            int n = JOptionPane.showOptionDialog(
                    null,
                    pane,
                    "Validating general parameters",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (n != JOptionPane.YES_OPTION) {
                getLog().close();
                if (n == JOptionPane.NO_OPTION)
                    return false;
                return false;
            }
            for (int i = 0; i < listToFix.size(); i++) {
                int m = ((Integer) listToFix.get(i)).intValue();
                if (m == 1) {
                    _localOos = null; // nullify _localOos
                } else if (m == 2) {
                    _localModified.remove(_saf.getOutOfSightCode()); // works on the copy of the modified codes so what has been set in General tab stays unchanged
                } else if (m == 3) {
                    fixModifiedAndIgnored();
                } else if (m == 4) {
                    _localOos = null; // nullify _localOos
                    fixModifiedAndIgnored();
                }
            }
        }
        return true;
    }

    /**
     * Checks if behavior codes are both set to be ignored and modified.
     * Returns true if at least one behavior code is set to be modified and ignored at the same time.
     */
    private boolean isModifiedAndIgnored() {
        for (int i = 0; i < _saf.getIgnored().size(); i++) {
            String ignored = (String) _saf.getIgnored().get(i);
            if (_saf.getModified().contains(ignored) && !ignored.equals(_saf.getOutOfSightCode()))
                return true;
        }
        return false;
    }

    private void fixModifiedAndIgnored() {
        for (int i = 0; i < _saf.getIgnored().size(); i++) {
            String ignored = (String) _saf.getIgnored().get(i);
            if (_saf.getModified().contains(ignored))
                _localModified.remove(ignored);
        }
    }
}
