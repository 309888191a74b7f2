/*
 * Gathers three inputs: a focal analysis master file, one focal data file or a folder of them, and
 * a results folder. It then runs an Analyzer over them as a Processor, with a progress dialog. The
 * three text fields feed isReadyForAnalyze and so the Analyze action, and the chooser buttons fill
 * those fields. The flag _userSetResultFolder records whether the results folder came from its own
 * chooser; that decides whether picking data overwrites it with a default. The latest Processor is
 * kept for the View Log action.
 */
package mq.psy.jwatch.ui.tabpanel.analysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.printers.CodesDownPrinter;
import mq.psy.jwatch.core.processor.Analyzer;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.ui.PanelProcessor;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormatFilter;
import mq.psy.jwatch.util.ProgressDialogListener;

/**
 * A panel for analyzing focal data files with a focal analysis master: each
 * data file gives a codes down results file (and a trace file) in the
 * results folder.
 */
public class PanelAnalysisFile extends PanelProcessor {

	//      Private Instance Attributes
	//      ===========================
	private JTextField _fafFileTF = new JTextField();

	private JLabel _fafFileLA = new JLabel();

	/**
	 * Icon-only buttons: their tooltips are set in setToolTips, and the negative padding in jbInit
	 * trims their size.
	 */
	private JButton _fafFileBT = new JButton(
		AppResource.smallIconFor(this,"document"));

	private JTextField _dataFileTF = new JTextField();

	private JLabel _dataFileLA = new JLabel();

	private JButton _dataFileBT = new JButton(
		AppResource.smallIconFor(this,"document"));

	/**
	 * A second chooser on the data row that picks a folder instead of a single file, writing into
	 * the same field as _dataFileBT.
	 */
	private JButton _dataFolderBT = new JButton(
		AppResource.smallIconFor(this,"folder"));

	private JTextField _resFolderTF = new JTextField();

	private JLabel _resFolderLA = new JLabel();

	private JButton _resFolderBT = new JButton(
		AppResource.smallIconFor(this,"folder"));

	private JCheckBox _showSummaryCB = new JCheckBox();

	private JCheckBox _printAllCB = new JCheckBox();

	private GridBagLayout gridBagLayout = new GridBagLayout();

	/**
	 * Replaced by a new Analyzer on each run, and null until the first run, which keeps View Log
	 * disabled.
	 */
	private Processor _processor;

	Properties tooltips = getTabletFrame().getTooltips();

	/**
	 * Becomes true only when the results folder is picked through its own chooser; typing in the
	 * field leaves it unchanged. While it is true and the field is non-empty, picking data keeps
	 * the results folder.
	 */
	private boolean _userSetResultFolder = false;

	//      Ctors: Public
	//      =============
	public PanelAnalysisFile() {
		// The components are laid out before their tooltips are set; an exception is printed and
		// leaves the panel partly built.
		try {
			jbInit();
			setToolTips();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getLabel() {
		// The cast requires the tablet root to be a JWatchTabletRootPanel, and the label is
		// whatever that root reports.
		return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
	}

	/**
	 * A missing key gives a null tooltip, which Swing treats as no tooltip.
	 */
	protected void setToolTips() {
		_fafFileTF.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.fafFile"));
		_fafFileBT.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.fafFileIcon"));
		_dataFileTF.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.dataFile"));
		_dataFileBT.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.dataFileIcon"));
		_dataFolderBT.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.dataFolderIcon"));
		_resFolderTF.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.resFolder"));
		_resFolderBT.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.resFolderIcon"));
		_showSummaryCB.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.showSummary"));
		_printAllCB.setToolTipText(
			tooltips.getProperty("PanelAnalysisFile.printAll"));
	}
	//======================================================================
	// Initialize GUI
	//
	void jbInit() throws Exception {
		_fafFileLA.setText("Focal Analysis Master File:");
		_dataFileLA.setText("Focal data file(s) or folder:");
		_resFolderLA.setText("Place results file(s) in the folder:");
		_showSummaryCB.setText("Show focal analysis master summary");
		_printAllCB.setText("Print all behaviors");

		// The grid has labels in column 0 and fields spanning columns 1 and 2, which take all
		// extra width (weightx 1.0). Icon buttons sit in column 3, and the data folder button in
		// column 4. ipady 4 makes the fields 4 pixels taller, while ipadx -30 and ipady -6 shrink
		// the icon buttons below their preferred size.
		this.setLayout(gridBagLayout);
		this.add(_fafFileLA,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
		this.add(_fafFileTF,    new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
		this.add(_fafFileBT,    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
		this.add(_dataFileLA,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
		this.add(_dataFileTF,   new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
		this.add(_dataFileBT,   new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
		this.add(_dataFolderBT, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
		this.add(_resFolderLA,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
		this.add(_resFolderTF,  new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
		this.add(_resFolderBT,  new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
		// The check boxes sit under the fields in rows 3 and 4 with no weight, so they keep their
		// natural width.
		this.add(_showSummaryCB, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), 0, 0));
		this.add(_printAllCB,   new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), 0, 0));
	}


	// --------------------------- Actions Section -------------------------

	/**
	 * Add analyze, reset and view log actions to the actions vector
	 */

	public void createDefaultActions () {
		// The inherited actions come first, then Analyze, Reset and View Log are appended in that
		// order.
		super.createDefaultActions();
		Action action = new Action (this) {
			public void run() {doAnalyze();}
			// Analyze is enabled only when all three fields hold text and no analysis is reported
			// in progress.
			public boolean canExecute()
			{return isReadyForAnalyze() && !isAnalysisInProgress();}
			public String getLabel () {return "Analyze";}
			public String getLongLabel() {
				return tooltips.getProperty("PanelAnalysisFile.AnalyzeAction");
			}
		};
		actions.add(action);

		action = new Action (this) {
			public boolean canExecute () {return ! isAnalysisInProgress();}
			public void run() {doReset();}
			public String getLabel () {return "Reset";}
			public String getLongLabel() {
				return tooltips.getProperty("PanelAnalysisFile.ResetAction");
			}
		};
		actions.add(action);

		action = new Action (this) {
			public void run() {
				getProcessor().doViewLog(getTabletFrame().getIcon().getImage());}
			public boolean canExecute () {
				// Checks the processor before its log, so the action stays disabled until a first
				// run has created one.
				return getProcessor() != null && getProcessor().getLog() != null;
			}
			public String getLabel () {return "View Log";}
			public String getLongLabel() {
				return tooltips.getProperty("PanelAnalysisFile.ViewLogAction");
			}
		};
		actions.add(action);
	}

	/**
	 * Analyze the specified data files with the focal analysis master and put
	 * the results in the results folder.
	 */
	public void doAnalyze() {
		// The steps run in order, and each failure returns before the later ones. The order is:
		// load the master, list the data files, resolve the results folder, confirm overwrites,
		// and only then build the Analyzer. Nothing is processed unless every check passes.
		FocalAnalysisMasterFile faf = new FocalAnalysisMasterFile();
		try {
			// The load format is chosen from the master's type, and the path is the field text
			// exactly as typed.
			LoadSaveBroker.load(new LoadSaveOption(faf,
				LoadSaveBroker.getformatFor(faf), new File(_fafFileTF.getText())));
		} catch (LoadSaveException e) {
			showLoadSaveException(e, "Loading Focal Analysis Master File");
			_fafFileTF.requestFocus(); /* bad file specification */
			return;
		}

		// An empty list stops the run with an error dialog before the results folder is looked at.
		List files = getFocalDataFiles(_dataFileTF.getText());
		if (files.size() == 0) {
			JOptionPane.showMessageDialog(this,
				"There are no focal data files to process.",
				"Checking Focal Data Files", JOptionPane.ERROR_MESSAGE);
			_dataFileTF.requestFocus(); /* bad file specification */
			return;
		}

		// A null result means the folder could not be used, and the run stops.
		File resultFolder = getOutputFolder(_resFolderTF.getText());
		if (resultFolder == null) {
			_resFolderTF.requestFocus(); /* bad file specification */
			return;
		}

		// Asks about existing results in the folder for the codes down file format; a refusal
		// stops the run.
		if (! overwritesConfirmed("", files, resultFolder,
			CodesDownPrinter.getFileFormat(), this)) {
			_resFolderTF.requestFocus(); /* overwrite declined */
			return;
		}

		// The check box states are read here, so changing them later does not affect this run.
		_processor = new Analyzer(faf, files, resultFolder.getAbsolutePath(),
			_showSummaryCB.isSelected(), _printAllCB.isSelected());

		// Add a progress bar to watch this analysis grind away
		ProgressDialogListener progressBar = new ProgressDialogListener(
			getTabletFrame(), "Analyzing focal data");
		// The progress listener is added before start so it hears from the processor's first step.
		getProcessor().addProgressListener(progressBar);
		getProcessor().start();
	}

	/**
	 * Returns true when the required panel controls are filled in and
	 * doAnalyze is possible
	 * @return true iff doAnalyze is possible
	 */
	public boolean isReadyForAnalyze () {
		// Only checks that each field is non-empty. A field holding a single space passes, so the
		// real checks happen in doAnalyze.
		return   _fafFileTF.getText().length()  > 0
		&&   _dataFileTF.getText().length() > 0
		&&   _resFolderTF.getText().length() > 0;
	}

	/**
	 * Returns a boolean showing whether analysis is progress
	 * @return true iff analysis in progress
	 */
	protected boolean isAnalysisInProgress () {
		return false;
	}

	/**
	 * Reset analysis panel
	 */
	protected void doReset () {
		_fafFileTF.setText("");
		_dataFileTF.setText("");
		_resFolderTF.setText("");
		_showSummaryCB.setSelected(false);
		_printAllCB.setSelected(false);
		// Clearing the flag lets the next data choice fill in the default results folder again.
		_userSetResultFolder = false;
	}

	/**
	 * Set up listeners for button and controls in this panel
	 */
	public void setupForEvents () {
		super.setupForEvents();

		_fafFileBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectFile(_fafFileTF, FocalAnalysisMasterFile.class);
			}
		});
		_dataFileBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectFile(_dataFileTF, FocalDataFile.class);
			}
		});
		_dataFolderBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null class switches the chooser to folders only, for picking a whole folder of
				// data files.
				doSelectFile(_dataFileTF, null);
			}
		});
		_resFolderBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectResultsFolder();
			}
		});

		// Each insertion or removal in the three fields fires an actions change, since
		// isReadyForAnalyze reads their text. changedUpdate is left empty because plain text
		// fields send it only for attribute changes.
		DocumentListener doActionsChangedListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {fireActionsChanged();}
			public void removeUpdate(DocumentEvent e) {fireActionsChanged();}
			public void changedUpdate(DocumentEvent e) {}
		};
		_fafFileTF.getDocument().addDocumentListener(doActionsChangedListener);
		_dataFileTF.getDocument().addDocumentListener(doActionsChangedListener);
		_resFolderTF.getDocument().addDocumentListener(doActionsChangedListener);
	}

	/**
	 * Handle selection of a file of the given class, or of a data folder when
	 * the class is null. Choosing data sets the default results folder.
	 */
	protected void doSelectFile (JTextField field, Class fileClass) {
		// The chooser opens at the application-wide selection path, which every approved choice
		// updates.
		String selectionDir = JWatchApp.getCurrent().getSelectionPath();
		JFileChooser fc = new JFileChooser(selectionDir);
		if (fileClass == null) {
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// The filter comes from the broker's format for the given class, so the chooser lists
			// files of that kind.
			fc.setFileFilter(
				new FileFormatFilter(LoadSaveBroker.getformatFor(fileClass)));
		}
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			field.setText(file.getAbsolutePath());
			// Example: the flag is true and the results field holds a chosen folder, so picking a
			// new data file leaves that folder alone. If the flag is false or the field is empty,
			// the field is overwritten with a results folder derived from the data file, and the
			// flag is cleared.
			if (field == _dataFileTF && ( ! _userSetResultFolder
				|| _resFolderTF.getText().equals(""))) {
				_userSetResultFolder = false;
				_resFolderTF.setText(getDefaultOutputFolder(file, "results"));
			}
		}
	}

	/**
	 * Handle selection of the results folder from chooser
	 */
	protected void doSelectResultsFolder () {
		// The chooser starts from the nearest existing path for the current text rather than from
		// the shared selection path.
		String selectionDir = _resFolderTF.getText();
		selectionDir = getExistingPath(selectionDir);
		JFileChooser fc = new JFileChooser(selectionDir);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			_resFolderTF.setText(file.getAbsolutePath());
			// From now on, choosing data keeps this folder unless the field is emptied or the
			// panel is reset.
			_userSetResultFolder = true;
		}
	}

	/**
	 * Returns the processor of the latest run, or null before any run.
	 */
	public Processor getProcessor () {return _processor;}
}
