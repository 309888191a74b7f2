/*
 * Builds a small options panel with two check boxes in one ButtonGroup, so choosing one clears the
 * other, and the first box starts selected. The summarize-results panel reads only the first box's
 * state to choose columns over rows.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Panel that allows user to specify how results are reported in summary file.
 * Two options:
 * <ul>
 * <li>results for each analysis file is reported as a column</li>
 * <li>results for each analysis file is reported as a row
 * </ul>
 *
 */
public class PanelAnalysisResults extends TabletPanelImpl implements
		TabletPanel {

	private JLabel analysisResultsLabel1 = new JLabel();
	public JCheckBox analysisResultsBox1 = new JCheckBox();
	private JLabel analysisResultsLabel2 = new JLabel();
	public JCheckBox analysisResultsBox2 = new JCheckBox();
	private GridBagLayout gridBagLayout = new GridBagLayout();
	/**
	 * Set while fields are initialized, which runs before the constructor body, so setToolTips can
	 * read it.
	 */
	private Properties tooltips = getTabletFrame().getTooltips();

	/**
	 * jbInit must run before setToolTips. An exception is printed and not rethrown, so the panel
	 * is still created, possibly half built.
	 */
	public PanelAnalysisResults() {
		try {
			jbInit();
			setToolTips();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getLabel() {
		// The cast throws ClassCastException if the tablet root is not a JWatchTabletRootPanel.
		return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
	}

	protected void setToolTips() {
		// A key missing from the properties gives a null tooltip, and Swing then shows no tooltip.
		analysisResultsBox1.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.AnalysisInColumns"));
		analysisResultsBox2.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.AnalysisInRows"));
	}

	protected void jbInit() throws Exception {
		// The trailing spaces widen this label, and so widen column 1 of the grid.
		analysisResultsLabel1.setText("Analysis results in columns       ");
		analysisResultsLabel2.setText("in rows");
		ButtonGroup group1 = new ButtonGroup();
		group1.add(analysisResultsBox1);
		group1.add(analysisResultsBox2);
		// Selected from the start, so the panel never opens with no layout chosen.
		analysisResultsBox1.setSelected(true);

		this.setLayout(gridBagLayout);
		// Two rows, each with the box in column 0 and its label in column 1. Zero weights keep
		// every cell at its preferred size, anchored west.
		this.add(analysisResultsBox1, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 4, 4, 2), 0, 0));
		this.add(analysisResultsLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 4, 4, 2), 0, 0));
		this.add(analysisResultsBox2, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 4, 4, 2), 0, 0));
		this.add(analysisResultsLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 4, 4, 2), 0, 0));
		

	}
}
