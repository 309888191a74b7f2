package mq.psy.jwatch.ui.tablemodel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Base table model of the tablets: one row per item of the subject,
 * plus an optional blank "dummy" row at the end as a target for entry.
 */
public abstract class JWatchTableModel extends AbstractTableModel {

    protected String[] columnNames = new String[0];

    private Object subject;

    private boolean dummyRow = false;

    /**
     * The live rows of the subject; never null.
     */
    protected abstract List getItems();

    protected abstract Object getItemValueAt(Object item, int col);

    public Object getSubject() {
        return subject;
    }

    public void setSubject(Object subject) {
        this.subject = subject;
        fireTableDataChanged();
    }

    public int getRowCount() {
        if (getSubject() == null)
            return 0;
        return getItems().size() + (dummyRow ? 1 : 0);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Class getColumnClass(int col) {
        return String.class;
    }

    public Object getValueAt(int row, int col) {
        Object item = getItemAt(row);
        return item == null ? "" : getItemValueAt(item, col);
    }

    /**
     * @return the item shown in the row, or null for the dummy row.
     */
    public Object getItemAt(int row) {
        if (isDummyRow(row))
            return null;
        return getItems().get(row);
    }

    public boolean hasDummyRow() {
        return dummyRow;
    }

    public void addDummyRow() {
        if (dummyRow)
            return;
        dummyRow = true;
        int last = getRowCount() - 1;
        fireTableRowsInserted(last, last);
    }

    public void removeDummyRow() {
        if (!dummyRow)
            return;
        int last = getRowCount() - 1;
        dummyRow = false;
        fireTableRowsDeleted(last, last);
    }

    public boolean isDummyRow(int row) {
        return dummyRow && row == getRowCount() - 1;
    }

    /**
     * @return true if <code>text</code> may be entered in the cell.
     */
    public boolean isValid(String text, int row, int col) {
        return true;
    }

    /**
     * @return per column, the length of the longest value shown.
     */
    public int[] getColumnMaxWidthList() {
        int[] result = new int[getColumnCount()];
        for (int c = 0; c < result.length; c++)
            for (int r = 0; r < getRowCount(); r++)
                result[c] = Math.max(result[c], String.valueOf(getValueAt(r, c)).length());
        return result;
    }
}
