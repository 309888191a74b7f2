/*
 * Builds the form for a lag sequential analysis, with a from and to lag, the target|given pair
 * controls from the superclass and eight report-column boxes, then runs
 * SequentialAnalysisLagSequentialAnalyzer. The pairs live in the subject's lag sequential pair
 * list, reached through getPairs and replaced by an empty list in doReset. doAnalyze parses the
 * lags first, then asks for the data files and a result folder, stopping on a null from either,
 * and passes the column choices as a boolean array in check box order.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisLagSequentialAnalyzer;

/**
 * A TabletPanel for the lag sequential analysis of focal data files: a range of lags
 * (negative lags put the target before the given behavior), the target|given pairs kept
 * in the sequential analysis file, and the columns to report; it writes one
 * <code>.lag.res</code> file per data file.
 *
 * @see mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisLagSequentialAnalyzer
 */
public class PanelLagSequential extends SequentialAnalysisPanelProcessor
{
	private JLabel _lagLA = new JLabel();
	private JLabel _fromLA = new JLabel();
	/**
	 * Plain text fields rather than positive-only ones, since a lag may be negative; both start at
	 * 1, and doReset sets them back to 1.
	 */
	private JTextField _fromTF = new JTextField("1", 4);
	private JLabel _toLA = new JLabel();
	private JTextField _toTF = new JTextField("1", 4);
	private JLabel _columnsLA = new JLabel();
	/**
	 * The order matters: doAnalyze copies these into the printing array by index, so box i
	 * controls entry i of that array; all eight start selected.
	 */
	private JCheckBox[] _columnsCB = {
		new JCheckBox("Observed frequency of pair", true), new JCheckBox("Observed frequency of given", true),
		new JCheckBox("Probability of target", true), new JCheckBox("Expected frequency", true),
		new JCheckBox("Standard deviation", true), new JCheckBox("95% confidence interval", true),
		new JCheckBox("Z-score", true), new JCheckBox("P-value (one-sided)", true) };

	public PanelLagSequential()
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
		_fromTF.setToolTipText(tooltips.getProperty("PanelLagSequential.FromLag"));
		_toTF.setToolTipText(tooltips.getProperty("PanelLagSequential.ToLag"));
		// Passes this class name for the tool tips of the shared pair controls.
		setPairToolTips("PanelLagSequential");
		// All eight column boxes share one tool tip.
		for (int i = 0; i < _columnsCB.length; i++)
			_columnsCB[i].setToolTipText(tooltips.getProperty("PanelLagSequential.Columns"));
	}

	protected void jbInit() throws Exception
	{
		super.jbInit();
		_lagLA.setText("Lag sequential analysis of target behaviors following given behaviors: ");
		_fromLA.setText("From lag: ");
		_toLA.setText("To lag: ");
		_columnsLA.setText("Report the columns: ");

		JPanel lagPA = new JPanel(new GridBagLayout());
		// The from field follows the _fromLA label placed in the outer grid; ipady 4 makes both
		// lag fields 4 pixels taller than their minimum height.
		lagPA.add(_fromTF, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 4));
		lagPA.add(_toLA, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 12, 2, 2), 0, 0));
		lagPA.add(_toTF, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 4));

		JPanel columnsPA = new JPanel(new GridBagLayout());
		// i % 2 and i / 2 fill two columns a row at a time, left then right: box 5 (95% confidence
		// interval) lands in column 1, row 2.
		for (int i = 0; i < _columnsCB.length; i++)
			columnsPA.add(_columnsCB[i], new GridBagConstraints(i % 2, i / 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 8), 0, 0));

		this.add(_lagLA, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 4, 2), 0, 0));
		this.add(_fromLA, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 2, 2), 0, 0));
		this.add(lagPA, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 2, 2), 0, 0));
		// Called between adding the lag row at grid row 3 and the columns row at grid row 6, with
		// the labels for this analysis's pair controls.
		jbInitPairs("Target: ", "Given: ", "Pairs (target|given): ");
		this.add(_columnsLA, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 2, 2), 0, 0));
		// weighty 1.0 on the last row takes the spare height, so the rows above stay at the top.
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
		// lag sequential pair list, separate from the sequence analysis pairs.
		return ((SequentialAnalysisFile) getSubject()).getLagSequentialPairs();
	}

	protected void doReset()
	{
		super.doReset();
		_fromTF.setText("1");
		_toTF.setText("1");
		((SequentialAnalysisFile) getSubject()).setLagSequentialPairs(new ArrayList());
		for (int i = 0; i < _columnsCB.length; i++)
			_columnsCB[i].setSelected(true);
	}

	public void doAnalyze()
	{
		int fromLag, toLag;
		try
		{
			// Both lags are parsed after trimming spaces: " -2 " gives -2, while "1.5" or an empty
			// field throws NumberFormatException.
			fromLag = Integer.parseInt(_fromTF.getText().trim());
			toLag = Integer.parseInt(_toTF.getText().trim());
			// Both lags 0 throws the same exception, so that case gets the same message as bad
			// text; a single 0 passes, as in from 0 to 2.
			if (fromLag == 0 && toLag == 0)
				throw new NumberFormatException();
		}
		catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(this, "The lags must be whole numbers, such as -2 or 3, and not both 0.",
					"Checking Lags", JOptionPane.ERROR_MESSAGE);
			// Focus goes to the from field whichever of the two lags failed.
			_fromTF.requestFocus();
			return;
		}
		List files = getDataFiles();
		if (files == null)
			return;
		File folder = getResultFolder();
		if (folder == null)
			return;
		SequentialAnalysisLagSequentialAnalyzer analyzer = new SequentialAnalysisLagSequentialAnalyzer(files, folder,
				getFocalMasterFileName(), (SequentialAnalysisFile) getSubject(), fromLag, toLag);
		// One entry per column box, in the same order, selected boxes true.
		boolean[] printing = new boolean[_columnsCB.length];
		for (int i = 0; i < printing.length; i++)
			printing[i] = _columnsCB[i].isSelected();
		analyzer.setPrintMatrices(printing);
		startAnalysis(analyzer, "Lag sequential analysis");
	}
}
