/*
 * Lays out seven check boxes, one per summary statistic, each selected at start, with a text label
 * beside it in a two-column grid. The boxes are public fields, so the choices are read from them
 * directly. The panel's label is its tablet root panel's label, and the tool tips come from the
 * tablet frame's tooltip properties.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Panel that allows user to choose the statistics reported in the summary
 * file: count, average, median, standard deviation, standard error, maximum
 * and minimum.
 *
 */
public class PanelSummaryOfStatistics extends TabletPanelImpl implements
		TabletPanel {

	private JLabel countLabel = new JLabel();
	/**
	 * Public, like the other six boxes, and selected by jbInit.
	 */
	public JCheckBox countBox = new JCheckBox();
	private JLabel avgLabel = new JLabel();
	public JCheckBox avgBox = new JCheckBox();
	private JLabel medianLabel = new JLabel();
	public JCheckBox medianBox = new JCheckBox();
	private JLabel stdLabel = new JLabel();
	public JCheckBox stdBox = new JCheckBox();
	private JLabel sterrLabel = new JLabel();
	public JCheckBox sterrBox = new JCheckBox();
	private JLabel maxLabel = new JLabel();
	public JCheckBox maxBox = new JCheckBox();
	private JLabel minLabel = new JLabel();
	public JCheckBox minBox = new JCheckBox();
	private GridBagLayout gridBagLayout = new GridBagLayout();
	/**
	 * Set in the field initializer, so it is ready before the constructor calls setToolTips.
	 */
	private Properties tooltips = getTabletFrame().getTooltips();

	public PanelSummaryOfStatistics() {
		try {
			// setToolTips runs only if jbInit finishes; any exception is printed and leaves the
			// panel as far as it got.
			jbInit();
			setToolTips();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLabel() {
		// Takes the tablet root panel's label; the cast requires that root to be a
		// JWatchTabletRootPanel.
		return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
	}

	protected void setToolTips() {
		// Keys use the PanelSummarizeResults prefix, not this class's name.
		countBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.Count"));
		avgBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.Average"));
		medianBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.Median"));
		stdBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.StdDev"));
		sterrBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.StdErr"));
		maxBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.Max"));
		minBox.setToolTipText(tooltips.getProperty("PanelSummarizeResults.Min"));
	}

	protected void jbInit() throws Exception {
		countLabel.setText("Count");
		avgLabel.setText("Average");
		medianLabel.setText("Median");
		stdLabel.setText("Standard deviation");
		sterrLabel.setText("Standard error");
		maxLabel.setText("Maximum");
		minLabel.setText("Minimum");

		// The two arrays are parallel: boxes[i] goes with labels[i] on grid row i, the box in
		// column 0 and its label in column 1.
		JCheckBox[] boxes = { countBox, avgBox, medianBox, stdBox, sterrBox,
				maxBox, minBox };
		JLabel[] labels = { countLabel, avgLabel, medianLabel, stdLabel,
				sterrLabel, maxLabel, minLabel };

		this.setLayout(gridBagLayout);
		for (int i = 0; i < boxes.length; i++) {
			boxes[i].setSelected(true);
			this.add(boxes[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(2, 4, 4, 2), 0, 0));
			this.add(labels[i], new GridBagConstraints(1, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(2, 4, 4, 2), 0, 0));
		}
	}
}
