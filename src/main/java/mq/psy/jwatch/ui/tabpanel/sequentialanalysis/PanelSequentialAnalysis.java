/*
 * Root panel of the sequential analysis tablet, which fills its whole area with
 * TabbedSequentialAnalysis and makes a new SequentialAnalysisFile on each call to getNewSubject.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.BorderLayout;
import java.util.Properties;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

/**
 * Root panel of the sequential analysis tablet; its subject holds the settings
 * shared by the analyses.
 */
public class PanelSequentialAnalysis extends JWatchTabletRootPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	TabbedSequentialAnalysis sequentialAnalysisPN = new TabbedSequentialAnalysis();
	/**
	 * Read in the field initializer, before the constructor body runs; getLongLabel looks up the
	 * key PanelSequentialAnalysis in it.
	 */
	Properties tooltips = getTabletFrame().getTooltips();

	public PanelSequentialAnalysis() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getLabel() {
		return "Sequential Analysis";
	}

	public String getLongLabel() {
		return tooltips.getProperty("PanelSequentialAnalysis");
	}

	void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(sequentialAnalysisPN, BorderLayout.CENTER);
	}

	public Object getNewSubject() {
		return new SequentialAnalysisFile();
	}
}
