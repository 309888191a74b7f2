/*
 * Builds the panel that chooses how behaviors and modifiers are written: as key codes or as full
 * names. Both check boxes share one ButtonGroup, so only one is selected, and the first starts
 * selected. The summarize-results panel reads only reportCodesBox1 to pick codes, so the second
 * box's state follows from the group.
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
 * Panel for reporting codes
 *
 */
public class PanelCodesResults extends TabletPanelImpl implements TabletPanel {

	private JLabel reportCodesLabel1 = new JLabel();
	public JCheckBox reportCodesBox1 = new JCheckBox();
	private JLabel reportCodesLabel2 = new JLabel();
	public JCheckBox reportCodesBox2 = new JCheckBox();
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private Properties tooltips = getTabletFrame().getTooltips();

	/**
	 * Same construction order as the other sub-panels: build the widgets, then attach tooltips.
	 * Any exception is only printed.
	 */
	public PanelCodesResults() {
		try {
			jbInit();
			setToolTips();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLabel() {
		// Takes its label from the tablet root, which must be a JWatchTabletRootPanel or the cast
		// fails.
		return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
	}

	protected void setToolTips() {
		// Tooltip texts are looked up by key, and an absent key leaves the box without a tooltip.
		reportCodesBox1.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.KeyCodes"));
		reportCodesBox2.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.FullName"));
	}

	protected void jbInit() throws Exception {
		reportCodesLabel1.setText("Report behaviors/modifiers as key codes");
		reportCodesLabel2.setText("as full names");
		ButtonGroup group = new ButtonGroup();
		group.add(reportCodesBox1);
		group.add(reportCodesBox2);
		// Default choice, so a summary run always has a code format.
		reportCodesBox1.setSelected(true);
		this.setLayout(new GridBagLayout());
		// A two-by-two grid: check boxes in column 0 and their labels in column 1, all at
		// preferred size and anchored west.
		this.add(reportCodesBox1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						4, 4, 2), 0, 0));
		this.add(reportCodesLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 4, 4, 2), 0, 0));
		this.add(reportCodesBox2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						4, 4, 2), 0, 0));
		this.add(reportCodesLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 4, 4, 2), 0, 0));

	}
}
