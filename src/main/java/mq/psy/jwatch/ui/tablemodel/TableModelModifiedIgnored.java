package mq.psy.jwatch.ui.tablemodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;

/**
 * The behaviours of the focal master file of a sequential analysis file (the subject),
 * each with a check box for "modified" (followed by modifiers) and one for "ignored".
 * The rows are cached; the owner's listener writes the ticks into the subject.
 */
public class TableModelModifiedIgnored extends JWatchTableModel {

    private List rows = new ArrayList();

    private boolean rowsCached = false;

    public TableModelModifiedIgnored() {
        columnNames = new String[] {"Behavior", "Description", "Modified", "Ignored"};
    }

    /**
     * @param cached false to rebuild the rows from the subject when next read.
     */
    public void setRowsCached(boolean cached) {
        rowsCached = cached;
    }

    protected List getItems() {
        if (!rowsCached) {
            rows = new ArrayList();
            SequentialAnalysisFile saf = (SequentialAnalysisFile) getSubject();
            FocalMasterFile fmf = saf == null ? null : saf.getFocalMasterFile();
            if (fmf != null && fmf.exists()) {
                for (Iterator i = fmf.getCodeMaps(true).iterator(); i.hasNext();) {
                    CodeMap map = (CodeMap) i.next();
                    String key = map.getCode().getKey();
                    rows.add(new Object[] {key, map.getCode().getDescription(),
                            Boolean.valueOf(saf.getModified().contains(key)),
                            Boolean.valueOf(saf.getIgnored().contains(key))});
                }
            }
            rowsCached = true;
        }
        return rows;
    }

    protected Object getItemValueAt(Object item, int col) {
        return ((Object[]) item)[col];
    }

    public Class getColumnClass(int col) {
        return col < 2 ? String.class : Boolean.class;
    }

    public boolean isCellEditable(int row, int col) {
        return col >= 2;
    }

    public void setValueAt(Object value, int row, int col) {
        ((Object[]) getItemAt(row))[col] = value;
        fireTableCellUpdated(row, col);
    }
}
