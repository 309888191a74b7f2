/*
 * Builds the file-location part of the summarize form: a result-files folder with a browse button,
 * a summary file name, and a summary folder with a browse button. Its text fields and buttons are
 * public because the summarize-results panel reads the text, wires the buttons and listens for
 * edits. The constructor lays out the grid first and then adds tooltips from the frame's
 * properties.
 */
package mq.psy.jwatch.ui.tabpanel.summarizeresults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;

/**
 *Panel that allows users to specify location of result files, name of summary
 * file and location of summary file
 * 
 */
public class PanelSummarizeFiles extends TabletPanelImpl implements TabletPanel {

	/**
	 * Holds the folder searched for result files, and the summarize action stays disabled while
	 * this field is empty.
	 */
	public JTextField cdresFolderEF = new JTextField();
	private JLabel cdresFolderST = new JLabel();
	/**
	 * An icon-only browse button. PanelSummarizeResults adds its action listener in
	 * setupForEvents.
	 */
	public JButton cdresFolderPB = new JButton(AppResource.smallIconFor(this,
			"folder"));

	public JTextField summaryFileEF = new JTextField();
	private JLabel summaryFileST = new JLabel();

	private GridBagLayout gridBagLayout = new GridBagLayout();

	public JTextField summaryFolderEF = new JTextField();
	public JButton summaryFolderPB = new JButton(AppResource.smallIconFor(this,
			"folder"));
	private JLabel summaryFolderST = new JLabel();
	/**
	 * Filled during field initialization, before jbInit and setToolTips run in the constructor.
	 */
	private Properties tooltips = getTabletFrame().getTooltips();

	public PanelSummarizeFiles() {
		try {
			jbInit();
			setToolTips();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getLabel() {
		return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
	}

	protected void setToolTips() {
		cdresFolderEF.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.CdResFolder"));
		cdresFolderPB.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.CdResFolderIcon"));
		summaryFileEF.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.SummaryFile"));
		summaryFolderEF.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.SummaryFolder"));
		summaryFolderPB.setToolTipText(tooltips
				.getProperty("PanelSummarizeResults.SummaryFolderIcon"));
	}

	/**
	 * Package-private and may throw, so the constructor catches and prints anything raised here.
	 */
	void jbInit() throws Exception {
		cdresFolderST.setText("Result Files Folder:");
		summaryFileST.setText("Summary File Name:");
		summaryFolderST.setText("Summary File Folder:");
		// Every field starts empty. An empty summary name or folder is later replaced by a default
		// when the summary runs.
		cdresFolderEF.setText("");
		summaryFileEF.setText("");
		summaryFolderEF.setText("");

		this.setLayout(gridBagLayout);
		// Three rows with the label in column 0, the text field across columns 1 and 2, and a
		// button in column 3. The summary name row has no button.
		this.add(cdresFolderST, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(2, 4, 4, 2), 0, 0));
		// A weightx of 1.0 with horizontal fill lets the text field take all extra width, and an
		// ipady of 4 makes it slightly taller.
		this.add(cdresFolderEF, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 4, 2), 0, 4));
		// Negative ipadx and ipady (-30, -6) shrink the button below its preferred size so it fits
		// the icon closely.
		this.add(cdresFolderPB, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 4, 2), -30, -6));
		this.add(summaryFileST, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						4, 4, 2), 0, 0));
		this.add(summaryFileEF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 4, 2), 0, 4));
		this.add(summaryFolderST, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						4, 4, 2), 0, 0));
		this.add(summaryFolderEF, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 4, 2), 0, 4));
		this.add(summaryFolderPB, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 4, 2), -30, -6));
	}
}
