/*
 * Gathers what a sequential analysis needs and starts it: the focal data file or folder, the
 * results folder and, on some panels, a list of target|given pairs. jbInit lays out the shared
 * rows, and setupForEvents wires the buttons and the two path-field listeners. Any edit to either
 * path field calls fireActionsChanged, which updates whether Analyze, Reset and View Log are
 * enabled. Picking a data file or folder fills in a default results folder until the user picks or
 * types one; two shared flags track this. getDataFiles and getResultFolder give a subclass the
 * checked paths, and startAnalysis runs its analyzer and keeps it for View Log.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.ui.PanelProcessor;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormatFilter;
import mq.psy.jwatch.util.ProgressDialogListener;

/**
 * Base of the sequential analysis panels: the focal data file(s) or folder, the results
 * folder, and the Analyze, Reset and View Log actions; each panel adds its options and
 * the analyzer it runs. A panel that analyzes target|given pairs lays out the pair
 * chooser with jbInitPairs and names the pairs list it edits with getPairs.
 */
public abstract class SequentialAnalysisPanelProcessor extends PanelProcessor implements TabletPanel
{
	protected JTextField	_dataFileTF = new JTextField();
	private	JLabel			_dataFileLA = new JLabel();
	private JButton			_dataFileBT = new JButton(AppResource.smallIconFor(this, "document"));
	private JButton			_dataFolderBT = new JButton(AppResource.smallIconFor(this, "folder"));

	protected	JTextField	_resFolderTF = new JTextField();
	private	JButton			_resFolderBT = new JButton(AppResource.smallIconFor(this, "folder"));
	private JLabel			_resFolderLA = new JLabel();

	protected	Properties	tooltips = getTabletFrame().getTooltips();

	private JLabel _targetLA = new JLabel();
	JComboBox _targetCB = new JComboBox();
	private JLabel _givenLA = new JLabel();
	JComboBox _givenCB = new JComboBox();
	private JButton _addPairBT = new JButton("Add pair");
	private JLabel _pairsLA = new JLabel();
	/**
	 * The shown copy of the list from getPairs; doAddPair and doRemovePairs change both together,
	 * and loadPairs rebuilds this copy from that list.
	 */
	private DefaultListModel _pairs = new DefaultListModel();
	private JList _pairsLI = new JList(_pairs);
	private JButton _removePairBT = new JButton("Remove");

	/**
	 * True once the results folder counts as the user's choice; while true, picking a new data
	 * file or folder keeps the results folder unless its field is empty. doReset and the filling
	 * in of a default clear it.
	 */
	private boolean _userSetResultFolder = false;
	/**
	 * Raised just before the program writes the results field, so that the insert event it causes
	 * is not taken for typing; the results listener lowers it again.
	 */
	private boolean _indirect = false;

	/**
	 * The analyzer last passed to startAnalysis; it is null before the first run, which keeps View
	 * Log disabled.
	 */
	protected	Processor			_processor;
	private GridBagLayout gridBagLayout = new GridBagLayout();

	public String getLabel()	{ return ((JWatchTabletRootPanel)getTabletRoot()).getLabel(); }

	protected void setToolTips()
	{
		_dataFileTF.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.FocalDataFile"));
		_dataFileBT.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.FocalDataFileIcon"));
		_dataFolderBT.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.FocalDataFileFolder"));

		_resFolderTF.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.ResultFile"));
		_resFolderBT.setToolTipText(tooltips.getProperty("PanelSequentialAnalysis.ResultFolder"));
	}
	
	protected void jbInit() throws Exception
	{
		_dataFileLA.setText("Focal data file(s) or folder:");
		_resFolderLA.setText("Place results file(s) in the folder:");
		
		this.setLayout(gridBagLayout);
		// Row 1 holds the data path and row 2 the results folder; the text fields span columns 1
		// and 2 with horizontal weight 1.0 so they take the extra width, and the negative internal
		// padding trims the icon buttons.
		this.add(_dataFileLA, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 2, 2), 0, 0));
		this.add(_dataFileTF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 2, 2, 2), 0, 4));
		this.add(_dataFileBT, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 2, 2, 2), -30, -6));
		this.add(_dataFolderBT, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 2, 2, 2), -30, -6));
		this.add(_resFolderLA, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
		this.add(_resFolderTF, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 4));
		this.add(_resFolderBT, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), -30, -6));
	}

	/**
	 * Lays out the pair chooser in rows 4 and 5, with the label texts given.
	 */
	protected void jbInitPairs(String target, String given, String pairs)
	{
		_targetLA.setText(target);
		_givenLA.setText(given);
		_pairsLA.setText(pairs);
		// Editable, so a behavior key that is not in the focal master file can still be typed.
		_targetCB.setEditable(true);
		_givenCB.setEditable(true);

		JPanel pairPA = new JPanel(new GridBagLayout());
		pairPA.add(_targetLA, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		pairPA.add(_targetCB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 30, 0));
		pairPA.add(_givenLA, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 12, 2, 2), 0, 0));
		pairPA.add(_givenCB, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 30, 0));
		pairPA.add(_addPairBT, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 12, 2, 2), 0, 0));

		JScrollPane pairsSP = new JScrollPane(_pairsLI);
		pairsSP.setPreferredSize(new Dimension(200, 70));

		this.add(pairPA, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(_pairsLA, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
		this.add(pairsSP, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(_removePairBT, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * Sets the pair chooser's tooltips from the keys prefix.Target, prefix.Given, ...
	 */
	protected void setPairToolTips(String prefix)
	{
		_targetCB.setToolTipText(tooltips.getProperty(prefix + ".Target"));
		_givenCB.setToolTipText(tooltips.getProperty(prefix + ".Given"));
		_addPairBT.setToolTipText(tooltips.getProperty(prefix + ".AddPair"));
		_pairsLI.setToolTipText(tooltips.getProperty(prefix + ".Pairs"));
		_removePairBT.setToolTipText(tooltips.getProperty(prefix + ".RemovePair"));
	}

	public void createDefaultActions()
	{
		super.createDefaultActions();

		// ANALYZE
		Action action = new Action(this) {
			public void run()					{ doAnalyze(); }
			public boolean canExecute()	{ return isReadyForAnalyze() && !isAnalysisInProgress(); }
			public String getLabel()		{ return "Analyze"; }
			public String getLongLabel()	{ return tooltips.getProperty("PanelSequentialAnalysis.Analyze"); }
		};
		actions.add(action);

		// RESET
		action = new Action(this) {
			public boolean canExecute()	{ return !isAnalysisInProgress(); }
			public void run()					{ doReset(); }
			public String getLabel()		{ return "Reset"; }
			public String getLongLabel()	{ return tooltips.getProperty("PanelSequentialAnalysis.Reset"); }
		};
		actions.add(action);

		// VIEW LOG
		action = new Action(this) {
			public void run() {	getProcessor().doViewLog(getTabletFrame().getIcon().getImage()); }
			// Stays disabled until startAnalysis has stored a processor and that processor has a
			// log.
			public boolean canExecute()	{ return getProcessor()!=null && getProcessor().getLog()!=null; }
			public String getLabel()	{ return "View Log"; }
			public String getLongLabel()	{ return tooltips.getProperty("PanelSequentialAnalysis.ViewLog"); }
		};
		actions.add(action);
	}

	public boolean isReadyForAnalyze()
	{
		// Checks only that both fields are non-empty; a path that does not exist still passes
		// here.
		return (_dataFileTF.getText().length() > 0 && _resFolderTF.getText().length() > 0);
	}

	protected boolean isAnalysisInProgress()
	{
		// False here, so Analyze and Reset depend only on the path fields unless a panel overrides
		// this.
		return false;
	}

	protected void doReset()
	{
		_dataFileTF.setText("");
		_resFolderTF.setText("");
		// Clearing both flags lets the next chosen data file fill in a default results folder
		// again.
		_userSetResultFolder = false;
		_indirect = false;
		_pairs.removeAllElements();
	}

	public void setupForEvents()
	{
		super.setupForEvents();

		_addPairBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doAddPair(); }
		});
		_removePairBT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doRemovePairs(); }
		});

		_dataFileBT.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				doSelectFocalDataFile();
			}
		});

		_dataFolderBT.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				doSelectFocalDataFolder(_dataFileTF,_resFolderTF.getText());
			}
		});

		_resFolderBT.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				doSelectResultsFolder();
			}
		});

		// Runs on every edit of the data path, so Analyze turns on or off as the field fills or
		// empties.
		DocumentListener doActionsChangedListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) { }
			public void insertUpdate(DocumentEvent e) { fireActionsChanged(); }
			public void removeUpdate(DocumentEvent e) { fireActionsChanged(); }
		};

		// Text set by the program arrives with _indirect raised; any other insert counts as the user's choice
		DocumentListener doResultChangedListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) { }
			// After a default is written, this insert finds _indirect raised, leaves the user flag
			// alone and lowers _indirect; the next typed insert then finds both false and marks
			// the folder as user-chosen. Removes, including the one setText makes before replacing
			// old text, leave both flags alone.
			public void insertUpdate(DocumentEvent e) {
				if (!_userSetResultFolder && !_indirect)
					_userSetResultFolder = true;
				_indirect = !_indirect;
				fireActionsChanged();
			}
			public void removeUpdate(DocumentEvent e) { fireActionsChanged(); }
		};
		_dataFileTF.getDocument().addDocumentListener(doActionsChangedListener);
		_resFolderTF.getDocument().addDocumentListener(doResultChangedListener);
	}

	private void doSelectFocalDataFile() 
	{
		// An empty field starts the chooser at the application's last selection path; otherwise it
		// starts at the typed path.
		String selectionDir = _dataFileTF.getText().equals("") ? JWatchApp.getCurrent().getSelectionPath() : _dataFileTF.getText();

		JFileChooser fc = new JFileChooser(selectionDir);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new FileFormatFilter(LoadSaveBroker.getformatFor(FocalDataFile.class)));
		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			_dataFileTF.setText(file.getAbsolutePath());
			// The default replaces the results folder only when the user did not choose it or the
			// field is empty. So after the user picks a results folder, a new data file keeps it;
			// after the field is cleared, a default is filled in again.
			if (_resFolderTF.getText() != null && (!_userSetResultFolder || _resFolderTF.getText().equals("")))
			{
				_userSetResultFolder = false;
				_indirect = true;
				setDefaultResultsFolder(file);
			}
		}
	}

	/**
	 * Like doSelectFocalDataFile but for folders and without a file filter; the path goes into
	 * field, and the default rule is checked against resultFolder, the results text when the
	 * button was pressed.
	 */
	private void doSelectFocalDataFolder(JTextField field, String resultFolder) 
	{
		String selectionDir = _dataFileTF.getText().equals("") ? JWatchApp.getCurrent().getSelectionPath() : _dataFileTF.getText();

		JFileChooser fc = new JFileChooser(selectionDir);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			field.setText(file.getAbsolutePath());

			if (resultFolder != null && (!_userSetResultFolder || _resFolderTF.getText().equals("")))
			{
				_userSetResultFolder = false;
				_indirect  = true;
				setDefaultResultsFolder(file);
			}
		}
	}

	protected void doSelectResultsFolder()
	{
		String selectionDir = _resFolderTF.getText().equals("") ? JWatchApp.getCurrent().getSelectionPath() : _resFolderTF.getText();

		// A typed results path that does not exist yet opens the chooser at its parent folder.
		File test = new File(selectionDir);
		JFileChooser fc = null;
		if (test.exists())
		{
			fc = new JFileChooser(selectionDir);
		}
		else
		{
			fc = new JFileChooser(test.getParent());
		}
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
			JWatchApp.getCurrent().setSelectionPath(file);
			_resFolderTF.setText(file.getAbsolutePath());
			// Set after setText, so whatever the listener did with this insert, a folder picked
			// here counts as the user's choice.
			_userSetResultFolder = true;
			_indirect = false;
		}
	}

	private void setDefaultResultsFolder(File suggestedPath)
	{
		// The picked data path and the name "results" go to getDefaultOutputFolder, and its answer
		// replaces the field text.
		_resFolderTF.setText(getDefaultOutputFolder(suggestedPath, "results"));
	}

	public abstract void doAnalyze();

	public Processor getProcessor()	{ return _processor; }

	/**
	 * @return the focal data files chosen, or null after telling the user that there are none
	 */
	protected List getDataFiles()
	{
		// An empty list shows an error, moves focus back to the field and yields null, so callers
		// must stop on null.
		List files = getFocalDataFiles(_dataFileTF.getText());
		if (files.size() > 0)
			return files;
		JOptionPane.showMessageDialog(this, "Please select existing focal data file(s) or a folder holding them.",
				"Checking Focal Data Files", JOptionPane.ERROR_MESSAGE);
		_dataFileTF.requestFocus();
		return null;
	}

	/**
	 * @return the results folder, or null if there is none
	 */
	protected File getResultFolder()
	{
		// On null the cursor returns to the results field so the user can correct it.
		File folder = getOutputFolder(_resFolderTF.getText());
		if (folder == null)
			_resFolderTF.requestFocus();
		return folder;
	}

	/**
	 * @return the path of the focal master file chosen on the General tab, or "" if none is
	 */
	protected String getFocalMasterFileName()
	{
		SequentialAnalysisFile saf = (SequentialAnalysisFile) getSubject();
		return saf.getFocalMasterFile() == null ? "" : saf.getFocalMasterFile().getCurrentAbsolutePath();
	}

	/**
	 * Fills the combo box with the behavior keys of the focal master file chosen on the
	 * General tab, keeping the text shown.
	 */
	protected void loadBehaviorKeys(JComboBox cb)
	{
		// removeAllItems clears the selection, so the shown text is saved first; because the
		// combos are editable, setSelectedItem restores it even when the key is no longer listed.
		Object shown = cb.getSelectedItem();
		cb.removeAllItems();
		FocalMasterFile fmf = ((SequentialAnalysisFile) getSubject()).getFocalMasterFile();
		// Without a focal master file, or with one missing on disk, the combo is left empty.
		if (fmf != null && fmf.exists())
			for (Iterator i = fmf.getCodeMaps(true).iterator(); i.hasNext();)
				cb.addItem(((CodeMap) i.next()).getCode().getKey());
		cb.setSelectedItem(shown);
	}

	/**
	 * @return the list of target|given pairs, held by the sequential analysis file, that
	 * the pair chooser edits; null for a panel without one
	 */
	protected List getPairs()	{ return null; }

	/**
	 * Shows the behaviors of the General tab's focal master file and the pairs chosen.
	 */
	protected void loadPairs()
	{
		loadBehaviorKeys(_targetCB);
		loadBehaviorKeys(_givenCB);
		// getPairs must return a list here, so only panels that override it may call loadPairs.
		_pairs.removeAllElements();
		for (Iterator i = getPairs().iterator(); i.hasNext();)
			_pairs.addElement(i.next());
	}

	void doAddPair()
	{
		Object target = _targetCB.getSelectedItem();
		Object given = _givenCB.getSelectedItem();
		// Null or blank choices are ignored and both parts are trimmed: target " A " and given "B"
		// give the pair "A|B".
		if (target == null || given == null || target.toString().trim().length() == 0 || given.toString().trim().length() == 0)
			return;
		String pair = target.toString().trim() + "|" + given.toString().trim();
		// Duplicates are checked against the shown model, which mirrors the pairs list, so "A|B"
		// is stored once, while "B|A" counts as a different pair.
		if (_pairs.contains(pair))
			return;
		// Adding to both the subject's list and the model keeps them in step.
		getPairs().add(pair);
		_pairs.addElement(pair);
	}

	void doRemovePairs()
	{
		Object[] selected = _pairsLI.getSelectedValues();
		for (int i = 0; i < selected.length; i++)
		{
			// Each selected pair is removed from both lists, matched by equality.
			getPairs().remove(selected[i]);
			_pairs.removeElement(selected[i]);
		}
	}

	/**
	 * Runs the analyzer on its own thread, watched by a progress dialog.
	 */
	protected void startAnalysis(Processor analyzer, String title)
	{
		_processor = analyzer;
		// The progress listener is attached before start so the dialog follows the run from the
		// beginning; fireActionsChanged then lets View Log and the Analyze check update.
		_processor.addProgressListener(new ProgressDialogListener(getTabletFrame(), title));
		_processor.start();
		fireActionsChanged();
	}
}
