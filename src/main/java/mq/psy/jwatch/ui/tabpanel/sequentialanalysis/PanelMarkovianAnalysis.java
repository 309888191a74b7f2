/*
 * Builds the form for a Markovian analysis with four report boxes, all selected at start and again
 * on reset, and runs SequentialAnalysisMarkovianAnalyzer. Nothing on the form needs checking:
 * doAnalyze asks for the data files and the result folder, stops on a null from either, and passes
 * the four choices as a boolean array.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisMarkovianAnalyzer;

/**
 * A TabletPanel for the Markovian analysis of focal data files: the zero order table is
 * always reported, the first and second order tables and the uncertainty table as
 * chosen; it writes one <code>.mar.res</code> file per data file.
 *
 * @see mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisMarkovianAnalyzer
 */
public class PanelMarkovianAnalysis extends SequentialAnalysisPanelProcessor
{
	private JLabel _markovianLA = new JLabel();
	private JLabel _reportLA = new JLabel();
	/**
	 * All four boxes start selected; the order observed, simple, transitional, uncertainty is the
	 * order of the array built in doAnalyze.
	 */
	private JCheckBox _observedCB = new JCheckBox("Observed frequencies", true);
	private JCheckBox _simpleCB = new JCheckBox("Simple probabilities", true);
	private JCheckBox _transitionalCB = new JCheckBox("Transitional probabilities", true);
	private JCheckBox _uncertaintyCB = new JCheckBox("Uncertainty", true);

	public PanelMarkovianAnalysis()
	{
		// setToolTips runs only if jbInit finishes; any exception is printed and leaves the panel
		// as far as it got.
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
		_observedCB.setToolTipText(tooltips.getProperty("PanelMarkovianAnalysis.Observed"));
		_simpleCB.setToolTipText(tooltips.getProperty("PanelMarkovianAnalysis.Simple"));
		_transitionalCB.setToolTipText(tooltips.getProperty("PanelMarkovianAnalysis.Transitional"));
		_uncertaintyCB.setToolTipText(tooltips.getProperty("PanelMarkovianAnalysis.Uncertainty"));
	}

	protected void jbInit() throws Exception
	{
		super.jbInit();
		_markovianLA.setText("Markovian analysis of zero, first and second order: ");
		_reportLA.setText("Report the tables of: ");

		JPanel reportPA = new JPanel(new GridBagLayout());
		JCheckBox[] boxes = { _observedCB, _simpleCB, _transitionalCB, _uncertaintyCB };
		// The boxes are stacked in one column, one box per grid row.
		for (int i = 0; i < boxes.length; i++)
			reportPA.add(boxes[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 2), 0, 0));

		this.add(_markovianLA, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 4, 2), 0, 0));
		this.add(_reportLA, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 4, 2, 2), 0, 0));
		// The box column spans two grid columns beside the label; weighty 1.0 lets this last row
		// take the spare height, keeping the rows at the top.
		this.add(reportPA, new GridBagConstraints(1, 3, 2, 1, 0.0, 1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	}

	protected void doReset()
	{
		super.doReset();
		_observedCB.setSelected(true);
		_simpleCB.setSelected(true);
		_transitionalCB.setSelected(true);
		_uncertaintyCB.setSelected(true);
	}

	public void doAnalyze()
	{
		// A null list or folder ends the analysis here with no message of its own.
		List files = getDataFiles();
		if (files == null)
			return;
		File folder = getResultFolder();
		if (folder == null)
			return;
		SequentialAnalysisMarkovianAnalyzer analyzer = new SequentialAnalysisMarkovianAnalyzer(files, folder,
				getFocalMasterFileName(), (SequentialAnalysisFile) getSubject());
		// Index 0 is observed, 1 simple, 2 transitional and 3 uncertainty, the same order as the
		// boxes in jbInit.
		analyzer.setPrintMatrices(new boolean[] { _observedCB.isSelected(), _simpleCB.isSelected(),
				_transitionalCB.isSelected(), _uncertaintyCB.isSelected() });
		startAnalysis(analyzer, "Markovian analysis");
	}
}
