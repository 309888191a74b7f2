/*
 * Root tab that combines four sub-panels (file locations, summary statistics, row or column
 * layout, code format) and offers Summarize, Reset and View Log actions. Edits to any location
 * field fire an actions-changed event, so each action's canExecute is checked again. doSummary
 * validates the folders, applies the default name and extension, collects every option flag, keeps
 * only files ending in "cd.res", asks before overwriting, then starts a SummaryResultFileProcessor
 * watched by a progress dialog. _userSetResultFolder stops a result-folder choice from replacing a
 * summary folder that was picked through its browse button. _processor keeps the last run so its
 * log can be viewed.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.core.processor.SummaryResultFileProcessor;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.ProgressDialogListener;

/**
 * Main panel of summarize results JWatchTabletRootPanel.
 * 
 * 
 */
public class PanelSummarizeResults extends JWatchTabletRootPanel {

	/**
	 * Used when the summary name field is blank. It already ends with the extension, so nothing is
	 * appended.
	 */
	public static final String DEFAULT_NAME_COMBINE_CDRES_FILES = "summary.rsm";

	/**
	 * Appended when the name lacks it, by a case-sensitive check: "july" becomes "july.rsm", and
	 * "july.RSM" becomes "july.RSM.rsm".
	 */
	public static final String COMBINED_SUMMARY_EXTENSION = ".rsm";

	/**
	 * The sub-panels are built here as field initializers, before jbInit places them in the grid.
	 */
	private PanelSummarizeFiles summarizeFilesPN = new PanelSummarizeFiles();
	private PanelSummaryOfStatistics summaryStatPN = new PanelSummaryOfStatistics();
	private PanelAnalysisResults analysisResultsPN = new PanelAnalysisResults();
	private PanelCodesResults codeResultsPN = new PanelCodesResults();

	private GridBagLayout gridBagLayout = new GridBagLayout();

	/**
	 * Package-private so the anonymous Action classes below can read tooltip texts.
	 */
	Properties tooltips = getTabletFrame().getTooltips();

	/**
	 * True only after the summary folder is chosen through its browse button. Typing in the field
	 * does not set it, and Reset or applying a default clears it.
	 */
	private boolean _userSetResultFolder = false;

	/**
	 * Null until the first summary run, then replaced on each run. View Log depends on it.
	 */
	Processor _processor;

	public String getLabel() {
		return "Summarize Results";
	}

	public String getLongLabel() {
		return tooltips.getProperty("PanelSummarizeResults");
	}

	public String getHelpLabel() {
		return "SummarizeResults";
	}

	public PanelSummarizeResults() {
		try {
			jbInit();
			setToolTips();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void setToolTips() {
		summaryStatPN.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.SummaryStatisticsBox"));
	}

	/**
	 * The files panel fills row 0 across three columns. The statistics panel takes column 0 over
	 * rows 1 and 2, and the analysis and codes panels stack in column 1.
	 */
	void jbInit() throws Exception {
		this.setLayout(gridBagLayout);

		// layout

		this.add(summarizeFilesPN, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 8, 4, 2), 0, 0));
		this.add(summaryStatPN, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						16, 8, 4, 2), 0, 0));
		this.add(analysisResultsPN, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						16, 16, 4, 2), 0, 0));
		this.add(codeResultsPN, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8,
						16, 4, 2), 0, 0));

		summaryStatPN.setBorder(BorderFactory
				.createTitledBorder("Summary Statistics"));
		analysisResultsPN.setBorder(BorderFactory
				.createLineBorder(Color.GRAY));
		codeResultsPN.setBorder(BorderFactory.createLineBorder(Color.GRAY));
	}

	public void createDefaultActions() {
		// Calls the inherited setup first, then appends three actions to the inherited actions
		// list.
		super.createDefaultActions();
		Action a = new Action(this) {
			public void run() {
				doSummary();
			}

			public boolean canExecute() {
				// Needs a non-empty result folder field. isAnalysisInProgress is always false
				// here, so readiness alone decides unless a subclass overrides it.
				return isReadyForSummary() && !isAnalysisInProgress();
			}

			public String getLabel() {
				return "Summarize Result Files";
			}

			public String getLongLabel() {
				return tooltips.getProperty("PanelSummarizeResults.SummaryButton");
			}
		};
		actions.add(a);
		a = new Action(this) {
			public boolean canExecute() {
				return !isAnalysisInProgress();
			}

			public void run() {
				doReset();
			}

			public String getLabel() {
				return "Reset";
			}

			public String getLongLabel() {
				return tooltips.getProperty("PanelAnalysisFile.ResetAction");
			}
		};
		actions.add(a);
		a = new Action(this) {
			public void run() {
				// Dereferences _processor directly, so it relies on canExecute having held.
				_processor.doViewLog(getTabletFrame().getIcon().getImage());
			}

			public boolean canExecute() {
				// False before any run. After a run, true only when the processor has produced a
				// log.
				return _processor == null ? false : _processor.getLog() != null ? true : false;
			}

			public String getLabel() {
				return "View Log";
			}

			public String getLongLabel() {
				return tooltips.getProperty("PanelAnalysisFile.ViewLogAction");
			}
		};
		actions.add(a);
	}

	protected boolean isAnalysisInProgress() {
		return false;
	}
	
	
	/**
	 * clear all text fields
	 *
	 */
	protected void doReset() {
		// Clears only the three text fields. The option check boxes keep their state.
		summarizeFilesPN.cdresFolderEF.setText("");
		summarizeFilesPN.summaryFileEF.setText("");
		summarizeFilesPN.summaryFolderEF.setText("");
		// Cleared so the next result-folder choice fills the summary folder again.
		_userSetResultFolder = false;
	}

	
	public void setupForEvents() {
		// Runs the inherited event setup before adding this panel's listeners.
		super.setupForEvents();

		summarizeFilesPN.cdresFolderPB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectCdResFolder();
			}
		});

		summarizeFilesPN.summaryFolderPB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectResultsFolder();
			}
		});
		
        // If any field changes will need to update the actions.
        DocumentListener doActionsChangedListener = new DocumentListener() {
      	  public void insertUpdate(DocumentEvent e) {
      		  fireActionsChanged();
      	  }

      	  public void removeUpdate(DocumentEvent e) {
      		  fireActionsChanged();
      	  }

      	  public void changedUpdate(DocumentEvent e) {
      		  // not for plainText documents
      	  }
        };
        
        // All three fields are watched, although readiness reads only the first.
        summarizeFilesPN.cdresFolderEF.getDocument().addDocumentListener(doActionsChangedListener);
        summarizeFilesPN.summaryFileEF.getDocument().addDocumentListener(doActionsChangedListener);
        summarizeFilesPN.summaryFolderEF.getDocument().addDocumentListener(doActionsChangedListener);

		

	}

	protected void doSummary() {
		String cdresFolder = summarizeFilesPN.cdresFolderEF.getText();
		// A blank or all-space result folder stops the run quietly. isReadyForSummary does not
		// trim, so "  " enables the action, but nothing happens here.
		if ((cdresFolder == null)
				|| (cdresFolder.trim().length() == 0)) {
			summarizeFilesPN.cdresFolderEF.requestFocus();
			return;
		}

		String summaryFile = summarizeFilesPN.summaryFileEF.getText();
		if ((summaryFile == null)
				|| (summaryFile.trim().length() == 0)) {
			summaryFile = DEFAULT_NAME_COMBINE_CDRES_FILES;
		}
		if (!summaryFile.endsWith(COMBINED_SUMMARY_EXTENSION)) {
			summaryFile = summaryFile + COMBINED_SUMMARY_EXTENSION;
		}

		// A blank summary folder falls back to the untrimmed result folder text.
		String summaryFolder = summarizeFilesPN.summaryFolderEF.getText();
		if ((summaryFolder == null)
				|| (summaryFolder.trim().length() == 0)) {
			summaryFolder = cdresFolder;
		}

		// Only the first box of each group is read; the ButtonGroup makes the second its opposite.
		boolean columns = analysisResultsPN.analysisResultsBox1.isSelected();

		boolean codes = codeResultsPN.reportCodesBox1.isSelected();

		// The seven statistics flags are passed to the processor in this order.
		boolean count = summaryStatPN.countBox.isSelected();

		boolean average = summaryStatPN.avgBox.isSelected();

		boolean median = summaryStatPN.medianBox.isSelected();

		boolean std = summaryStatPN.stdBox.isSelected();

		boolean sterr = summaryStatPN.sterrBox.isSelected();

		boolean max = summaryStatPN.maxBox.isSelected();

		boolean min = summaryStatPN.minBox.isSelected();

		File file = new File(summarizeFilesPN.cdresFolderEF
				.getText());

		File[] files = null;
		if (file.isDirectory()) {
			// Lists only direct entries whose names end in "cd.res". A folder with no matches
			// gives an empty array, and the run continues.
			files = file.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.getName().endsWith("cd.res"))
						return true;
					else
						return false;
				}
			});
		} else {
			// Reached when the path is missing or names a file.
			JOptionPane.showMessageDialog(this, cdresFolder
					+ " is not a Folder.", "Checking Result Files Folder",
					JOptionPane.ERROR_MESSAGE);
			summarizeFilesPN.cdresFolderEF.requestFocus();
			return;
		}
		
		// May show dialogs and create the folder. Null means the user cancelled or the path is
		// unusable.
		File summaryDir = getOutputFolder(summaryFolder);
		if (summaryDir == null){
			summarizeFilesPN.summaryFolderEF.requestFocus();
			return;
		}

		File summaryResult = new File(summaryDir, summaryFile);
        if (summaryResult.exists()) {
          int retval =
            JOptionPane.showConfirmDialog(
                this,
                "OK to overwrite existing " + summaryResult.getName()
                    + " file in \n" + summaryDir.getAbsolutePath() + " ?",
                "Confirm Overwrites", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
          // Cancel or closing the dialog also counts as not OK and aborts the run.
          if (retval != JOptionPane.OK_OPTION) {
              summarizeFilesPN.summaryFileEF.requestFocus();
              return;
          }
        }
				
		// Replaces any earlier processor, so View Log then shows this run's log.
		_processor = new SummaryResultFileProcessor(files, summaryResult, cdresFolder, columns, codes,
				count, average, median, std, sterr, max, min);
        ProgressDialogListener progressBar =
            new ProgressDialogListener(getTabletFrame(),
                "Summarize Result Files");
        // The progress listener is attached before start, so it can receive progress from the
        // beginning.
        _processor.addProgressListener(progressBar);
        
        _processor.start();
           
	}

	/**
	 * The chooser opens at the nearest existing folder for the field's text. On approval, the
	 * choice becomes the app-wide selection path and is marked as user-set.
	 */
	protected void doSelectResultsFolder() {
		String selectionDir = summarizeFilesPN.summaryFolderEF
				.getText();
		
		selectionDir = getExistingPath(selectionDir);
		
		JFileChooser fc = new JFileChooser(selectionDir);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			summarizeFilesPN.summaryFolderEF
					.setText(file.getAbsolutePath());
			_userSetResultFolder = true;
		}
	}

	protected void doSelectCdResFolder() {
		// A blank field starts the chooser at the app-wide selection path, otherwise at the typed
		// text.
		String selectionDir = summarizeFilesPN.cdresFolderEF
				.getText().equals("") ? JWatchApp.getCurrent()
				.getSelectionPath() : summarizeFilesPN.cdresFolderEF
				.getText();
		JFileChooser fc = new JFileChooser(selectionDir);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			summarizeFilesPN.cdresFolderEF
					.setText(file.getAbsolutePath());
			// The summary folder is overwritten unless it was browsed to and is non-blank. For
			// example, with the summary folder browsed to /out, choosing /data leaves /out, but if
			// that field is cleared first it becomes /data.
			if ((summarizeFilesPN.summaryFolderEF.getText() != null)
					&& (!_userSetResultFolder || summarizeFilesPN.summaryFolderEF
							.getText().equals(""))) {
				_userSetResultFolder = false;
				setDefaultResultsFolder(file);
			}
		}
	}

	protected boolean isReadyForSummary() {
		// Not trimmed, so whitespace alone counts as ready.
		return summarizeFilesPN.cdresFolderEF.getText().length() > 0;
	}

	/**
	 * Sets the summary results folder to the path if path is a folder, or to
	 * the parent folder if path is a file.
	 */
	private void setDefaultResultsFolder(File suggestedPath) {
		// Passes no subfolder. Because the chooser returns directories, this normally writes the
		// folder itself.
		summarizeFilesPN.summaryFolderEF
				.setText(getDefaultOutputFolder(suggestedPath, null));
	}

	/**
	 * Returns suggested default output data folder associated with the input
	 * files. If the suggested path is a file returns the folder of that file,
	 * with the given sub folder name appended when one is supplied.
	 * 
	 */
	public String getDefaultOutputFolder(File suggestedPath, String subFolderName) {
		// A missing path is not a file, so its absolute path is kept. An existing file
		// "/data/a_cd.res" gives "/data", and with subFolderName "out" it gives "/data/out".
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
	 * 
	 */
	private File getOutputFolder(String selectedPath) {

		File result = new File(selectedPath);

		// Checks run in order: empty, missing, then not a directory. Only an existing directory,
		// or a newly created one, is returned.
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
				// mkdirs also creates missing parent folders. If it returns false, an error is
				// shown and null is returned.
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
		} else if (result.exists() && result.isDirectory())
			;

		return result;
	}

	/**
	 * Returns a folder to start browsing from: the path itself if it is an
	 * existing folder, its parent if the path is a file or does not exist but
	 * its parent does, and the current selection path otherwise.
	 *
	 */

	private String getExistingPath(String selectedPath) {
		File result = new File(selectedPath);
		String path = JWatchApp.getCurrent().getSelectionPath();

		// For example, "" gives the selection path, and a missing "/data/new" whose parent /data
		// exists gives "/data".
		if (selectedPath.length() == 0) {
			return path;
		} else if (!result.exists()) {
			// A relative name with no parent part has a null parent file, so it falls back to the
			// selection path.
			if (result.getParentFile() != null && result.getParentFile().exists()) {
				path = result.getParent();
			} else {
				path = JWatchApp.getCurrent().getSelectionPath();
			}
		} else if (!result.isDirectory())
			path = result.getParent();
		else
			path = result.getAbsolutePath();

		return path;
	}

}
