package mq.psy.jwatch.ui.tabpanel.analysis;

import mq.psy.jwatch.ui.TabbedTabletPane;

/**
 * A tabbed pane with two different panels for different kinds of analyses:
 * <ul> 
 * <li> the first holding the usual data analysis product (events, states, etc.)
 * <li> the second holding inter-observer reliability analysis
 * </ul>
 */
public class TabbedAnalysis  extends TabbedTabletPane {
	PanelAnalysisFile analysisFilePN = new PanelAnalysisFile();
	PanelReliabilityAnalysis reliabilityAnalysisPN = new PanelReliabilityAnalysis();

	public TabbedAnalysis() {
		try {
			jbInit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setTabPlacement(BOTTOM);

		this.addTab("Data", null, analysisFilePN, 
			getTooltips().getProperty("TabbedAnalysis.analysisDataPN"));
		this.addTab("Reliability", null, reliabilityAnalysisPN,
			getTooltips().getProperty("TabbedAnalysis.analysisReliabilityPN"));
		this.setSelectedIndex(0);
	}
}
