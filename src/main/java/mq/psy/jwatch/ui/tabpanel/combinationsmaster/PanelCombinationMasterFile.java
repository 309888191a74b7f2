/*
 * Root panel of the combinations master tab: it places a TabbedCombinationsMaster in the centre of
 * a border layout, gives its long label from the tooltips and its help key, and offers an empty
 * CombinationsMasterFile as the subject for a new document.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import java.awt.BorderLayout;
import java.util.Properties;

import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

public class PanelCombinationMasterFile extends JWatchTabletRootPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	TabbedCombinationsMaster combinationMasterPN = new TabbedCombinationsMaster();
	Properties tooltips = getTabletFrame().getTooltips();

	public PanelCombinationMasterFile() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getLongLabel() {
		return tooltips.getProperty("PanelCombinationMasterFile");
	}

	public String getHelpLabel() {
		return "CombinationsMaster";
	}

	void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(combinationMasterPN, BorderLayout.CENTER);
	}
	/**
	 * Each call returns a new, empty CombinationsMasterFile.
	 */
	public Object getNewSubject(){
	    return new CombinationsMasterFile();
	}
}
