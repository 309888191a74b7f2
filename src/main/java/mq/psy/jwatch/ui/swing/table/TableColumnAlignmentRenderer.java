/*
 * Renders table cells with a horizontal alignment chosen per column, using the shared default for
 * columns with no stored alignment. The alignments are keyed by the view column index that JTable
 * passes to the renderer, so moving a column changes which cells an alignment applies to.
 */
package mq.psy.jwatch.ui.swing.table;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A cell renderer that applies a per-column horizontal alignment,
 * falling back to a default alignment for unset columns.
 */

public class TableColumnAlignmentRenderer extends DefaultTableCellRenderer {

    /**
     * Public and not final, so changing it affects every instance of the renderer.
     */
    public static int DEFAULT_HORIZONTAL_ALIGNMENT = JLabel.LEFT;
    Hashtable columnAlignment = new Hashtable();

    public TableColumnAlignmentRenderer() {

    }

    public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
    {

        // The alignment is set again on every call, because the renderer component is reused for
        // all cells and would otherwise keep the previous column's alignment.
        Integer align = (Integer) columnAlignment.get(new Integer(column));

        if(align == null) setHorizontalAlignment(DEFAULT_HORIZONTAL_ALIGNMENT);
        else setHorizontalAlignment(align.intValue());

        return super.getTableCellRendererComponent(table, value, isSelected
            , hasFocus, row, column);

    }

    public void setHorizontalAlignment(int column, int alignment) {
        columnAlignment.put(new Integer(column), new Integer(alignment));
    }
}
