/*
 * Collects two focal data files, a result file name and a result folder, then runs a
 * ReliabilityAnalyzer on them while a progress dialog watches. Document listeners on all four text
 * fields call fireActionsChanged on every edit, so the Calculate action's canExecute is checked
 * again against the current field text. Choosing the first data file can fill the result folder
 * with a default derived from that file; _userSetResultFolder records whether the folder came from
 * the folder chooser, so the default does not overwrite it. The processor built by doReliability
 * is kept so the View Log action can reach its log after the run.
 */
package mq.psy.jwatch.ui.tabpanel.analysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.core.processor.ReliabilityAnalyzer;
import mq.psy.jwatch.ui.PanelProcessor;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormatFilter;
import mq.psy.jwatch.util.ProgressDialogListener;

/**
 * A panel for calculating the inter-observer reliability of scoring done by
 * different observers of the same data.
 */
public class PanelReliabilityAnalysis extends PanelProcessor {

	//      Public Class Members
	//      ====================
	public final static String RELIABILITY_EXTENSION = ".rel.res";

	/**
	 * Resolves to "reliability.rel.res"; doReliability uses it when the name field is blank.
	 */
	public final static String DEFAULT_RELIABILITY_FILE = "reliability"
		+RELIABILITY_EXTENSION;

	//      Private Instance Attributes
	//      ===========================
	private JTextField _firstDataFileTF = new JTextField();

	private JLabel _firstDataFileLA = 
		new JLabel();

	private JButton _firstDataFileBT = new JButton(
		AppResource.smallIconFor(this,"document"));

	private JTextField _secondDataFileTF = new JTextField();

	private JLabel _secondDataFileLA = 
		new JLabel();

	private JButton _secondDataFileBT = new JButton(
		AppResource.smallIconFor(this,"document"));

	private JTextField _relResFileTF = new JTextField();

	private JLabel _relResFileLA = 
		new JLabel();

	private JTextField _relResFolderTF = new JTextField();

	private JButton _relResFolderBT = new JButton(
		AppResource.smallIconFor(this,"folder"));

	private JLabel _relResFolderLA = 
		new JLabel();

	private GridBagLayout gridBagLayout = new GridBagLayout();

	private Processor _processor;

	/**
	 * Set during field initialisation, after the superclass constructor has run, so
	 * getTabletFrame() must already work at that point; setToolTips and the action long labels
	 * both read it.
	 */
	Properties tooltips = getTabletFrame().getTooltips();

	/**
	 * Becomes true only when a folder is picked with the folder chooser, and doReset clears it;
	 * while it is true, choosing a first data file leaves a non-empty folder field alone.
	 */
	private boolean _userSetResultFolder = false;

	//      Ctors: Public
	//      =============
	public PanelReliabilityAnalysis() {
		// Any layout or tooltip failure is only printed, so the panel is still built, possibly
		// incomplete.
		try {
			jbInit();
			setToolTips();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getLabel() {
		return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
	}

	protected void setToolTips() {

		_firstDataFileTF.setToolTipText(
			tooltips.getProperty("PanelReliabilityAnalysis.firstDataFile"));
		_firstDataFileBT.setToolTipText(
			tooltips.getProperty("PanelReliabilityAnalysis.firstDataFileIcon"));

		_secondDataFileTF.setToolTipText(
			tooltips.getProperty("PanelReliabilityAnalysis.secondDataFile"));
		_secondDataFileBT.setToolTipText(
			tooltips.getProperty("PanelReliabilityAnalysis.secondDataFileIcon"));

		_relResFileTF.setToolTipText(
			tooltips.getProperty("PanelReliabilityAnalysis.relResFile"));

		_relResFolderTF.setToolTipText(
			tooltips.getProperty("PanelReliabilityAnalysis.relResFolder"));
		_relResFolderBT.setToolTipText(
			tooltips.getProperty("PanelReliabilityAnalysis.relResFolderIcon"));

	}
	//======================================================================
	// Initialize GUI
	//
	void jbInit() throws Exception {
		_firstDataFileLA.setText("First Data File:");
		_secondDataFileLA.setText("Second Data File:");
		_relResFileLA.setText("Reliability File Name:");
		_relResFolderLA.setText("Reliability File Folder:");
        
		this.setLayout(gridBagLayout);
		// Grid: column 0 holds the labels, columns 1–2 hold the text fields, which take all spare
		// width (weightx 1.0), and column 3 holds the icon buttons. The buttons' negative internal
		// padding (-30, -6) shrinks them below their preferred size. Row 2, the file name, has no
		// button.
		this.add(_firstDataFileLA,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
		this.add(_firstDataFileTF,    new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
		this.add(_firstDataFileBT,    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
		this.add(_secondDataFileLA,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
		this.add(_secondDataFileTF,   new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
		this.add(_secondDataFileBT,   new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));
		this.add(_relResFileLA,       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
		this.add(_relResFileTF,       new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
		this.add(_relResFolderLA,  new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 4, 2), 0, 0));
		this.add(_relResFolderTF,  new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 4, 2), 0, 4));
		this.add(_relResFolderBT,  new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 2), -30, -6));

	}


	// --------------------------- Actions Section -------------------------

	/**
	 * Add do-reliability actions to the actions vector
	 */

	public void createDefaultActions () {
		super.createDefaultActions();
		// Enabled once the two data file fields and the folder field are non-empty;
		// isAnalysisInProgress here always returns false, so that test never disables it.
		Action action = new Action (this) {
			public void run() {doReliability();}
			public boolean canExecute() 
			{return isReadyForDoReliability() && !isAnalysisInProgress();}
			public String getLabel () {return "Calculate Reliability";}
			public String getLongLabel() {
				return tooltips.getProperty("PanelReliabilityAnalysis.calculateReliability");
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

		// Before the first calculation _processor is null, so canExecute keeps View Log disabled
		// until a run exists and reports a log.
		action = new Action (this) {
			public void run() {
				getProcessor().doViewLog(getTabletFrame().getIcon().getImage());}
			public boolean canExecute () {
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
	 * Do reliability between the two specified datafiles and put the result in
	 * the results folder.
	 */
	public void doReliability() {
		// Checks run in order (first file, second file, folder). A null result ends the run and
		// moves focus to the field that failed, so the user sees which input to correct.
		File first = getFocalDataFile(_firstDataFileTF.getText());
		if (first == null) {
			_firstDataFileTF.requestFocus(); /* bad file specification */
			return;
		}

		File second = getFocalDataFile(_secondDataFileTF.getText());
		if (second == null) {
			_secondDataFileTF.requestFocus(); /* bad file specification */
			return;
		}

		File resultFolder = getOutputFolder(_relResFolderTF.getText());
		if (resultFolder == null) {
			_relResFolderTF.requestFocus(); /* bad file specification */
			return;
		}

		// Trim is used only for the blank test, so a non-blank name keeps any surrounding spaces.
		// The extension is appended unless the name already ends with it: "obsA" becomes
		// "obsA.rel.res", and "obsA.rel" becomes "obsA.rel.rel.res".
		String resultFile = _relResFileTF.getText();
		if (resultFile == null || resultFile.trim().length() == 0) { /* no file name given */
			resultFile = DEFAULT_RELIABILITY_FILE; 
		}

		if ( ! resultFile.endsWith(RELIABILITY_EXTENSION)) {
			resultFile += RELIABILITY_EXTENSION;
		}

		final File reliabilityFile = new File(resultFolder, resultFile);
		// Cancel or closing the dialog both give a value other than OK_OPTION, so nothing is
		// written and focus goes back to the file name field.
		if (reliabilityFile.exists()) {
			int retval = JOptionPane.showConfirmDialog(this,
				"OK to overwrite existing "
				+ reliabilityFile.getName()
				+ " file in \n" 
				+ resultFolder.getAbsolutePath() + " ?",
				"Confirm Overwrites",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			if (retval != JOptionPane.OK_OPTION) {
				_relResFileTF.requestFocus(); /* overwrite declined */
				return;
			}
		}

		// Each run replaces the previous processor, so View Log then shows the log of the latest
		// run.
		_processor = new ReliabilityAnalyzer(first,second, reliabilityFile);


		// Add a progress bar to watch this analysis grind away
		ProgressDialogListener progressBar = new ProgressDialogListener(
			getTabletFrame(), "Calculating reliability");
		// The listener is attached before start so progress reported from the beginning of the run
		// reaches the dialog.
		getProcessor().addProgressListener(progressBar);
		getProcessor().start();
	}

	/**
	 * Returns true when the required panel controls are filled in and
	 * doReliability is possible
	 * @return true iff doReliability is possible
	 */
	public boolean isReadyForDoReliability () {
		// Lengths are not trimmed, so a field holding only spaces counts as filled. The result
		// file name is not required because doReliability falls back to the default name.
		return   _firstDataFileTF.getText().length()  > 0
		&&   _secondDataFileTF.getText().length() > 0
		&&   _relResFolderTF.getText().length() > 0;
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
		// Clearing the fields fires the document listeners, which refreshes the actions.
		// _processor is kept, so View Log stays available after a reset.
		_firstDataFileTF.setText("");
		_secondDataFileTF.setText("");
		_relResFileTF.setText("");
		_relResFolderTF.setText("");
		_userSetResultFolder = false;
	}

	/**
	 * Set up listeners for button and controls in this panel
	 */
	public void setupForEvents () {
		super.setupForEvents();

		_firstDataFileBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the first file passes the folder text, so only it can set the default
				// result folder; the second file passes null and never touches the folder.
				doSelectFocalDataFile(_firstDataFileTF, _relResFolderTF.getText());
			}
		});
		_secondDataFileBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectFocalDataFile(_secondDataFileTF, null);
			}
		});

		_relResFolderBT.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSelectResultsFolder();
			}
		});


		// Only inserts and removals change the text that isReadyForDoReliability checks; attribute
		// changes (changedUpdate) are ignored.
		DocumentListener doActionsChangedListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {fireActionsChanged();}
			public void removeUpdate(DocumentEvent e) {fireActionsChanged();}
			public void changedUpdate(DocumentEvent e) {}
		};
		_firstDataFileTF.getDocument().addDocumentListener(doActionsChangedListener);
		_secondDataFileTF.getDocument().addDocumentListener(doActionsChangedListener);
		_relResFileTF.getDocument().addDocumentListener(doActionsChangedListener);
		_relResFolderTF.getDocument().addDocumentListener(doActionsChangedListener);
	}

	protected void doSelectFocalDataFile (JTextField field,
		String resultFolder) {
		// Opens in the application-wide last selection path. Both choosers update it on approval,
		// so the next chooser starts where the user last was.
		String selectionDir = JWatchApp.getCurrent().getSelectionPath();		
		JFileChooser fc = new JFileChooser(selectionDir);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(
			new FileFormatFilter(LoadSaveBroker.getformatFor(
			mq.psy.jwatch.core.files.FocalDataFile.class)));
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			field.setText(file.getAbsolutePath());
			// The default is applied only for the first file button (non-null folder), and only
			// when the user has not chosen a folder or the folder field is empty. For example,
			// after picking a folder with the chooser and then clearing the field, the empty text
			// still lets the default through and resets the flag.
			if (resultFolder != null && ( ! _userSetResultFolder 
				|| resultFolder.equals(""))) {
				_userSetResultFolder = false;
				setDefaultResultsFolder(file);
			}
		}
	}
	private void setDefaultResultsFolder (File suggestedPath) {
		// The folder text is derived from the chosen data file by getDefaultOutputFolder, with
		// null as its second argument.
		_relResFolderTF.setText(getDefaultOutputFolder(suggestedPath, null));
	}


	/**
	 * Handle selection of the results folder from chooser
	 */
	protected void doSelectResultsFolder () {
		// The chooser starts in the directory that getExistingPath returns for the current folder
		// field text.
		String selectionDir = _relResFolderTF.getText();
		selectionDir = getExistingPath(selectionDir);
		JFileChooser fc = new JFileChooser(selectionDir);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			_relResFolderTF.setText(file.getAbsolutePath());
			// Marks the folder as the user's own choice, so later first-file selections keep it
			// unless the field is emptied.
			_userSetResultFolder = true;
		}
	}

	/**
	 * Null until doReliability first creates an analyzer, which is why the View Log action checks
	 * for null.
	 */
	public Processor getProcessor () {return _processor;}


}
