package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisSequenceAnalyzer;

/**
 * A TabletPanel for the sequence analysis of focal data files: the contingency tables of
 * the chosen lags 1 to 5, the tables to report, and the column|row pairs, kept in the
 * sequential analysis file, for the 2*2 tables; it writes one <code>.seq.res</code> file
 * per data file.
 *
 * @see mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisSequenceAnalyzer
 */
public class PanelSequenceAnalysis extends SequentialAnalysisPanelProcessor
{
	private JLabel _sequenceLA = new JLabel();
	private JLabel _lagsLA = new JLabel();
	private JCheckBox[] _lagsCB = { new JCheckBox("1", true), new JCheckBox("2"), new JCheckBox("3"),
		new JCheckBox("4"), new JCheckBox("5") };
	private JLabel _targetLA = new JLabel();
	JComboBox _targetCB = new JComboBox();
	private JLabel _givenLA = new JLabel();
	JComboBox _givenCB = new JComboBox();
	private JButton _addPairBT = new JButton("Add pair");
	private JLabel _pairsLA = new JLabel();
	private DefaultListModel _pairs = new DefaultListModel();
	private JList _pairsLI = new JList(_pairs);
	private JButton _removePairBT = new JButton("Remove");
	private JLabel _columnsLA = new JLabel();
	private JCheckBox[] _columnsCB = {
		new JCheckBox("Observed frequencies", true), new JCheckBox("Simple probabilities", true),
		new JCheckBox("Transitional probabilities", true), new JCheckBox("Odds ratio (pairs)", true),
		new JCheckBox("Yule's Q (pairs)", true), new JCheckBox("Expected frequencies, z-scores and p-values", true) };

	public PanelSequenceAnalysis()
	{
		try
		{
			jbInit();
			setToolTips();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void setToolTips()
	{
		super.setToolTips();
		for (int i = 0; i < _lagsCB.length; i++)
			_lagsCB[i].setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.Lags"));
		_targetCB.setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.Target"));
		_givenCB.setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.Given"));
		_addPairBT.setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.AddPair"));
		_pairsLI.setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.Pairs"));
		_removePairBT.setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.RemovePair"));
		for (int i = 0; i < _columnsCB.length; i++)
			_columnsCB[i].setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.Columns"));
	}

	protected void jbInit() throws Exception
	{
		super.jbInit();
		_sequenceLA.setText("Sequence analysis of the behaviors following each behavior: ");
		_lagsLA.setText("Lags: ");
		_targetLA.setText("Column (target): ");
		_givenLA.setText("Row (given): ");
		_pairsLA.setText("Pairs (column|row): ");
		_columnsLA.setText("Report the tables: ");
		_targetCB.setEditable(true);
		_givenCB.setEditable(true);

		JPanel lagPA = new JPanel(new GridBagLayout());
		for (int i = 0; i < _lagsCB.length; i++)
			lagPA.add(_lagsCB[i], new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 4), 0, 0));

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

		JPanel columnsPA = new JPanel(new GridBagLayout());
		for (int i = 0; i < _columnsCB.length; i++)
			columnsPA.add(_columnsCB[i], new GridBagConstraints(i % 2, i / 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 8), 0, 0));

		this.add(_sequenceLA, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 4, 2), 0, 0));
		this.add(_lagsLA, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 2, 2), 0, 0));
		this.add(lagPA, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 2, 2), 0, 0));
		this.add(pairPA, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(_pairsLA, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
		this.add(pairsSP, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(_removePairBT, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(_columnsLA, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 2, 2), 0, 0));
		this.add(columnsPA, new GridBagConstraints(1, 6, 3, 1, 0.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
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
	}

	/**
	 * Shows the behaviors of the General tab's focal master file and the pairs chosen.
	 */
	public void loadFromSubject()
	{
		loadBehaviorKeys(_targetCB);
		loadBehaviorKeys(_givenCB);
		_pairs.removeAllElements();
		for (Iterator i = ((SequentialAnalysisFile) getSubject()).getSequenceAnalysisPairs().iterator(); i.hasNext();)
			_pairs.addElement(i.next());
	}

	void doAddPair()
	{
		Object target = _targetCB.getSelectedItem();
		Object given = _givenCB.getSelectedItem();
		if (target == null || given == null || target.toString().trim().length() == 0 || given.toString().trim().length() == 0)
			return;
		String pair = target.toString().trim() + "|" + given.toString().trim();
		if (_pairs.contains(pair))
			return;
		((SequentialAnalysisFile) getSubject()).addSequenceAnalysisPair(pair);
		_pairs.addElement(pair);
	}

	void doRemovePairs()
	{
		Object[] selected = _pairsLI.getSelectedValues();
		for (int i = 0; i < selected.length; i++)
		{
			((SequentialAnalysisFile) getSubject()).removeSequenceAnalysisPair((String) selected[i]);
			_pairs.removeElement(selected[i]);
		}
	}

	protected void doReset()
	{
		super.doReset();
		for (int i = 0; i < _lagsCB.length; i++)
			_lagsCB[i].setSelected(i == 0);
		((SequentialAnalysisFile) getSubject()).setSequenceAnalysisPairs(new ArrayList());
		_pairs.removeAllElements();
		for (int i = 0; i < _columnsCB.length; i++)
			_columnsCB[i].setSelected(true);
	}

	public void doAnalyze()
	{
		boolean[] lags = new boolean[_lagsCB.length];
		for (int i = 0; i < lags.length; i++)
			lags[i] = _lagsCB[i].isSelected();
		List files = getDataFiles();
		if (files == null)
			return;
		File folder = getResultFolder();
		if (folder == null)
			return;
		SequentialAnalysisSequenceAnalyzer analyzer = new SequentialAnalysisSequenceAnalyzer(files, folder,
				getFocalMasterFileName(), (SequentialAnalysisFile) getSubject(), lags);
		boolean[] printing = new boolean[_columnsCB.length];
		for (int i = 0; i < printing.length; i++)
			printing[i] = _columnsCB[i].isSelected();
		analyzer.setPrintMatrices(printing);
		startAnalysis(analyzer, "Sequence analysis");
	}
}
