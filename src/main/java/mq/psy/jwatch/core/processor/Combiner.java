package mq.psy.jwatch.core.processor;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;

/**
 * The Combiner class replaces codes in the focal data files as specified by a
 * combinations master, then saves the contents of each file using the input
 * parameters from the Combiner object. To avoid wiping out focal data files,
 * files stored to disk are named with the prefix value.
 * 
 * @see mq.psy.jwatch.core.files.CombinationsMasterFile
 * @see mq.psy.jwatch.core.files.FocalDataFile
 */
public class Combiner extends Processor {

    public static final String COMBINER_LOG_PREFIX = "jwcm";
    private CombinationsMasterFile cmf;
    String prefix;
    List datFiles;
    int count;                                   // number of codes replaced

    /**
     * Creates a Combiner object according to the parameters above.
     *
     * @param cmf Combinations Master File encapsulating replacement info
     * @param datFiles List of data files to combine
     * @param prefix Prefix for combined data files output files
     * @param outputFolder Directory to store new combined files
     */
    public Combiner(CombinationsMasterFile cmf, List datFiles, String prefix,
            String outputFolder) {
        super(outputFolder, COMBINER_LOG_PREFIX);
        this.cmf = cmf;
        this.prefix = prefix;
        this.datFiles = datFiles;
    }

    /**
     * Combines keys specified in combinations master file.
     */
    public boolean processing() {
        count = 0;
        Iterator dataIter;
        File f;
        FocalDataFile dat;
        int newValue;

        fireProgressStart(0, datFiles.size());
        if (cmf.getReplacedCodes().size() == 0) {
            getLog().addErrorLine("Combinations master " +
                    cmf.getFileHandle().getAbsolutePath() + " does not specify any codes to replace. No files were combined.");
            getLog().close();
            fireProgressStop();
        } else {
            getLog().addLogLine("Combining key codes as specified in combinations master " +
                    cmf.getFileHandle().getAbsolutePath() + ".");

            newValue = 0;
            for (dataIter = datFiles.iterator(); dataIter.hasNext(); newValue++) {
                f = (File) dataIter.next();
                getLog().addSeparatorLine();
                getLog().addLogLine("Processing focal data file " + f.getAbsolutePath());
                dat = (FocalDataFile) loadDataFrom(f, FocalDataFile.class,
                    "Loading Focal Data from " + f.getAbsolutePath(),
                    "Unable to find focal data file " + f.getAbsolutePath());
                if (dat != null && dat.exists()) {
                    // warn if the data log is empty
                    if (dat.getLog().getEntries().size() == 0) {
                        getLog().addWarningLine("There are no code entries in the focal data file. Combining anyway.");
                    } else {
                        // warn if the data and cmf don't match
                        if (dat.getFocalMasterFile().getCurrentBaseName().length() > 0 &&
                                !dat.getFocalMasterFile().getCurrentBaseName().equals(
                                cmf.getFocalMasterFile().getCurrentBaseName())) {
                            getLog().addWarningLine("The focal master for focal data is " +
                                    dat.getFocalMasterFile().getCurrentBaseName() +
                                    ". This does not match the focal master " +
                                    cmf.getFocalMasterFile().getCurrentBaseName() +
                                    " in combinations master. Combining anyway.");
                        }
                    }
                    combineSave(dat);
                }
                fireProgressReport(newValue);
            }
            getLog().addSeparatorLine();
            getLog().addLogLine("Combination completed");
            getLog().addIndentedLine(1, "Focal Data files processed: " + newValue + "");
            if (count == 0) {
                getLog().addIndentedLine(1, "No codes have been replaced.");
            } else {
                getLog().addIndentedLine(1, "A total of " + count + " code(s) have been replaced.");
            }

            if (getLog().hasErrors()) {
                getLog().addIndentedLine(1, "Errors: " + getLog().getErrorCount() + "");
            }
            if (getLog().hasWarnings()) {
                getLog().addIndentedLine(1, "Warnings: " + getLog().getWarningCount() + "");
            }
            getLog().addSeparatorLine();
            getLog().close();
            fireProgressStop();
        }
        return true;
    }

    /*
     * The combinedDataFor method replaces the code of each code entry in the
     * input file with its replacement from the combinations master, if one
     * exists, and counts the replacements made.
     */
    private FocalDataFile combinedDataFor(FocalDataFile input) {
        Code newCode;
        Code oldCode;
        CodeEntry entry;
        List dat = input.getLog().getEntries();
        // for each code entry, change the key
        for (int i = 0; i < dat.size(); i++) {
            entry = (CodeEntry) dat.get(i);
            oldCode = entry.getCode();
            newCode = (Code) cmf.getReplacementMap().get(oldCode);
            if (newCode != null) {
                entry.setCode(newCode);
                count++;
            }
        }
        return input;
    }

    private void combineSave(FocalDataFile dat) {
        FocalDataFile updatedDat = combinedDataFor(dat);

        // point the data file at the combined focal master
        updatedDat.getFocalMasterFile().setFileHandle(new File(cmf.combinedFocalMasterPath()));

        // write the file to disk
        String filePath = getOutputFolder() + File.separator + prefix + dat.getCurrentBaseName();
        LoadSaveOption o = new LoadSaveOption(updatedDat,
                LoadSaveBroker.getformatFor(updatedDat),
                new File(filePath));
        try {
            LoadSaveBroker.save(o);
            getLog().addLogLine("Combined data saved to " + filePath + ".");
        } catch (LoadSaveException e) {
            getLog().addErrorLine("Unable to save combined data to " + filePath + ". " + e.getMessage());
        }

    }

    /**
     * Returns true if there are errors or warnings in the log
     */
    public boolean hasLogMessages() {
        return (getLog().hasErrors() || getLog().hasWarnings());
    }
} // end Combiner
