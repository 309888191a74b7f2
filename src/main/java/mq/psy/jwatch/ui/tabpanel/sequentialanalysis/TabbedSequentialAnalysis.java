/*
 * Builds the sequential analysis tab set: six panels with tabs at the bottom, General first and
 * selected. Each tab's tooltip is read from the tooltip properties under that panel's class name.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import javax.swing.JTabbedPane;

import mq.psy.jwatch.ui.TabbedTabletPane;

public class TabbedSequentialAnalysis extends TabbedTabletPane
{
	PanelGeneral				_general	= new PanelGeneral();
	PanelRunsTest				_runs		= new PanelRunsTest();
	PanelLagSequential		_lag		= new PanelLagSequential();
	PanelSequenceAnalysis	_sequence= new PanelSequenceAnalysis();
	PanelComplexSequences	_complex	= new PanelComplexSequences();
	PanelMarkovianAnalysis	_markovian= new PanelMarkovianAnalysis();

	public TabbedSequentialAnalysis()
	{
		// Errors during layout are printed and swallowed, so the pane may end up with fewer tabs.
		try { jbInit(); } catch(Exception e) { e.printStackTrace(); }
	}

	private void jbInit() throws Exception 
	{
		this.setTabPlacement(JTabbedPane.BOTTOM);

		this.addTab("General", null, _general, getTooltips().getProperty("PanelGeneral"));
		this.addTab("Runs", null, _runs, getTooltips().getProperty("PanelRunsTest"));
		this.addTab("Lag Sequential", null, _lag, getTooltips().getProperty("PanelLagSequential"));
		this.addTab("Sequence Analysis", null, _sequence, getTooltips().getProperty("PanelSequenceAnalysis"));
		this.addTab("Complex Sequences", null, _complex, getTooltips().getProperty("PanelComplexSequences"));
		this.addTab("Markovian Analysis", null, _markovian, getTooltips().getProperty("PanelMarkovianAnalysis"));

		this.setSelectedIndex(0);
	}
}
