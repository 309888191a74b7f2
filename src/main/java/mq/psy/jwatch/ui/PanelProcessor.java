package mq.psy.jwatch.ui;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * Base tablet panel for panels that run a processor over focal data files
 * and write the results into an output folder.
 */
public abstract class PanelProcessor extends TabletPanelImpl {

    /**
     * Returns the focal data file at the path, or null, with an error message,
     * if there is no such file.
     */
    protected File getFocalDataFile(String path) {
        File result = new File(path);
        if (path.length() == 0 || !result.isFile()) {
            JOptionPane.showMessageDialog(this,
                    "Please select an existing focal data file.",
                    "Checking Focal Data File", JOptionPane.ERROR_MESSAGE);
            result = null;
        }
        return result;
    }

    /**
     * Returns the focal data files named by the path: one file, the focal data
     * files of a folder, or a list of files separated by ';'.
     */
    protected List getFocalDataFiles(String path) {
        List result = new ArrayList();
        File f = new File(path);
        if (f.isDirectory()) {
            String extension = getFocalDataExtension();
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++)
                if (files[i].isFile() && files[i].getName().endsWith(extension))
                    result.add(files[i]);
        } else {
            StringTokenizer st = new StringTokenizer(path, ";");
            while (st.hasMoreTokens()) {
                // a missing file is handed on, for the processor to log
                f = new File(st.nextToken().trim());
                if (f.getName().length() > 0)
                    result.add(f);
            }
        }
        return result;
    }

    private String getFocalDataExtension() {
        return LoadSaveBroker.getformatFor(FocalDataFile.class).getExtension();
    }

    /**
     * Returns true if none of the output files, named by the prefix, the data
     * file's name and the format's extension, exists, or if the user agrees to
     * overwrite them.
     */
    protected boolean overwritesConfirmed(String prefix, List datFiles, File outputFolder,
                                          FileFormat fmt, Component parent) {
        String extension = getFocalDataExtension();
        int count = 0;
        for (int i = 0; i < datFiles.size(); i++) {
            String name = ((File) datFiles.get(i)).getName();
            if (name.endsWith(extension))
                name = name.substring(0, name.length() - extension.length());
            if (new File(outputFolder, prefix + name + fmt.getExtension()).exists())
                count++;
        }
        if (count == 0)
            return true;
        int retval = JOptionPane.showConfirmDialog(parent,
                "OK to overwrite " + count + " existing " + fmt.getExtension()
                        + " file(s) in \n" + outputFolder.getAbsolutePath() + " ?",
                "Confirm Overwrites", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        return retval == JOptionPane.OK_OPTION;
    }

    /**
     * Returns suggested default output data folder associated with the input
     * files. If the suggested path is a file returns the folder of that file,
     * with the given sub folder name appended when one is supplied.
     */
    public String getDefaultOutputFolder(File suggestedPath, String subFolderName) {
        String folder = suggestedPath.isFile() ? suggestedPath.getParent()
                : suggestedPath.getAbsolutePath();
        if (subFolderName != null && !subFolderName.equals(""))
            folder = folder + File.separator + subFolderName;
        return folder;
    }

    /**
     * return null if the path is empty, if folder not exists and user opt to
     * not create it or the path doesn't represent a folder, returns the folder
     * otherwise. Gives an error message when path is empty or represents a
     * file.
     */
    protected File getOutputFolder(String selectedPath) {
        File result = new File(selectedPath);
        if (selectedPath.length() == 0) {
            result = null;
            JOptionPane.showMessageDialog(this,
                    "Please select a folder for the output files.",
                    "Checking Output Folder", JOptionPane.ERROR_MESSAGE);
        } else if (!result.exists()) {
            int retval = JOptionPane.showConfirmDialog(this,
                    "Do you want to create the output folder \n"
                            + selectedPath + " ?", "Create New Output Folder",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (retval == JOptionPane.OK_OPTION) {
                if (!result.mkdirs()) {
                    JOptionPane.showMessageDialog(this, "Unable to create the output folder \n"
                            + selectedPath, "Checking Output Folder", JOptionPane.ERROR_MESSAGE);
                    result = null;
                }
            } else {
                result = null;
            }
        } else if (!result.isDirectory()) {
            result = null;
            JOptionPane.showMessageDialog(this, selectedPath
                    + " is not a Folder.", "Checking Output Folder",
                    JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    /**
     * Returns a folder to start browsing from: the path itself if it is an
     * existing folder, its parent if the path is a file or does not exist but
     * its parent does, and the current selection path otherwise.
     */
    protected String getExistingPath(String selectedPath) {
        File result = new File(selectedPath);
        String path = JWatchApp.getCurrent().getSelectionPath();
        if (selectedPath.length() == 0) {
            return path;
        } else if (!result.exists()) {
            if (result.getParentFile() != null && result.getParentFile().exists())
                path = result.getParent();
        } else if (!result.isDirectory())
            path = result.getParent();
        else
            path = result.getAbsolutePath();
        return path;
    }
}
