package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisRunsAnalyzer;

/**
 * A TabletPanel for the runs test of focal data files holding a sequence of two
 * behaviors; it writes one <code>.run.res</code> file per data file.
 *
 * @see mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisRunsAnalyzer
 */
public class PanelRunsTest extends SequentialAnalysisPanelProcessor
{
	private JLabel _runsLA = new JLabel();

	public PanelRunsTest()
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

	protected void jbInit() throws Exception
	{
		super.jbInit();
		_runsLA.setText("Runs test of a sequence of two behaviors: ");
		this.add(_runsLA, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 4, 2), 0, 0));
		// keeps the rows at the top
		this.add(new JLabel(), new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void doAnalyze()
	{
		List files = getDataFiles();
		if (files == null)
			return;
		File folder = getResultFolder();
		if (folder == null)
			return;
		startAnalysis(new SequentialAnalysisRunsAnalyzer(files, folder, getFocalMasterFileName(),
				(SequentialAnalysisFile) getSubject()), "Runs test");
	}
}
