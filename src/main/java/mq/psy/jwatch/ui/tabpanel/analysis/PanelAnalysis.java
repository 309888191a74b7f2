/*
 * Fills the whole panel with one TabbedAnalysis in the centre of a BorderLayout. The tab label is
 * fixed text, while the long label is looked up in the tablet frame's tooltip properties.
 */
package mq.psy.jwatch.ui.tabpanel.analysis;

import java.awt.BorderLayout;
import java.util.Properties;

import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Root panel of the analysis tablet: data analysis and reliability analysis.
 */
public class PanelAnalysis extends JWatchTabletRootPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	TabbedAnalysis analysisPN = new TabbedAnalysis();
	Properties tooltips = getTabletFrame().getTooltips();

	public PanelAnalysis() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getLabel() {
		return "Analysis";
	}

	public String getLongLabel() {
		// Returns null when the tooltips have no PanelAnalysis key.
		return tooltips.getProperty("PanelAnalysis");
	}

	void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(analysisPN, BorderLayout.CENTER);
	}
}
