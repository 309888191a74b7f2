/*
 * Builds the form for a sequence analysis, with five lag boxes, the column|row pair controls from
 * the superclass and six report boxes, then runs SequentialAnalysisSequenceAnalyzer. The pairs
 * live in the subject's sequence analysis pair list, reached through getPairs and replaced by an
 * empty list in doReset. doAnalyze reads the lag choices, asks for the data files and a result
 * folder, stopping on a null from either, and passes the lags and the report choices as boolean
 * arrays in check box order.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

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
	/**
	 * Box i stands for lag i + 1; only lag 1 starts selected, and doReset restores that.
	 */
	private JCheckBox[] _lagsCB = { new JCheckBox("1", true), new JCheckBox("2"), new JCheckBox("3"),
		new JCheckBox("4"), new JCheckBox("5") };
	private JLabel _columnsLA = new JLabel();
	/**
	 * The order of these six boxes is the order of the printing array in doAnalyze; all start
	 * selected.
	 */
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
		// Passes this class name for the tool tips of the shared pair controls.
		setPairToolTips("PanelSequenceAnalysis");
		for (int i = 0; i < _columnsCB.length; i++)
			_columnsCB[i].setToolTipText(tooltips.getProperty("PanelSequenceAnalysis.Columns"));
	}

	protected void jbInit() throws Exception
	{
		super.jbInit();
		_sequenceLA.setText("Sequence analysis of the behaviors following each behavior: ");
		_lagsLA.setText("Lags: ");
		_columnsLA.setText("Report the tables: ");

		JPanel lagPA = new JPanel(new GridBagLayout());
		// The lag boxes sit side by side in one row, lag 1 leftmost.
		for (int i = 0; i < _lagsCB.length; i++)
			lagPA.add(_lagsCB[i], new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 4), 0, 0));

		JPanel columnsPA = new JPanel(new GridBagLayout());
		// i % 2 and i / 2 fill two columns a row at a time: box 4 (Yule's Q) lands in column 0,
		// row 2.
		for (int i = 0; i < _columnsCB.length; i++)
			columnsPA.add(_columnsCB[i], new GridBagConstraints(i % 2, i / 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 8), 0, 0));

		this.add(_sequenceLA, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 4, 2), 0, 0));
		this.add(_lagsLA, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 2, 2), 0, 0));
		this.add(lagPA, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 2, 2), 0, 0));
		// Called between adding the lag row at grid row 3 and the report row at grid row 6, with
		// the labels for this analysis's pair controls.
		jbInitPairs("Column (target): ", "Row (given): ", "Pairs (column|row): ");
		this.add(_columnsLA, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 2, 2), 0, 0));
		this.add(columnsPA, new GridBagConstraints(1, 6, 3, 1, 0.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
	}

	/**
	 * Shows the behaviors of the General tab's focal master file and the pairs chosen.
	 */
	public void loadFromSubject()
	{
		loadPairs();
	}

	protected List getPairs()
	{
		// The cast requires the subject to be a SequentialAnalysisFile; the list returned is the
		// sequence analysis pair list, separate from the lag sequential pairs.
		return ((SequentialAnalysisFile) getSubject()).getSequenceAnalysisPairs();
	}

	protected void doReset()
	{
		super.doReset();
		for (int i = 0; i < _lagsCB.length; i++)
			_lagsCB[i].setSelected(i == 0);
		((SequentialAnalysisFile) getSubject()).setSequenceAnalysisPairs(new ArrayList());
		for (int i = 0; i < _columnsCB.length; i++)
			_columnsCB[i].setSelected(true);
	}

	public void doAnalyze()
	{
		// lags[0] is lag 1 up to lags[4] for lag 5: with boxes 1 and 3 checked the array is {true,
		// false, true, false, false}.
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
