package mq.psy.jwatch.ui.tabpanel.focalanalysismaster;

import javax.swing.JTable;

import mq.psy.jwatch.ui.PanelScrollableTable;

/**
 * A scrollable table for choosing conditional (row|column) cells: the columns
 * keep their widths, so a wide matrix scrolls sideways.
 */
public class PanelConditionalScrollableTable extends PanelScrollableTable {

	public PanelConditionalScrollableTable() {
		super();
		getCodeDescriptionTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}
}
