package mq.psy.jwatch.ui.tablemodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.files.FocalDataFile;

/**
 * The code entries logged in a focal data file (the subject): time, key and the name the focal
 * master gives the key. Registered as the log's entry listener, it shows each entry as it is
 * logged.
 */
public class TableModelDataCapture extends JWatchTableModel implements ChangeListener {

    public TableModelDataCapture() {
        columnNames = new String[] {"Time", "Code", "Behavior/Modifier"};
    }

    protected List getItems() {
        FocalDataFile subject = (FocalDataFile) getSubject();
        return subject == null ? new ArrayList() : subject.getLog().getEntries();
    }

    protected Object getItemValueAt(Object item, int col) {
        CodeEntry entry = (CodeEntry) item;
        if (col == 0)
            return entry.getObservationTimeString();
        if (col == 1)
            return entry.getCodeLabel();
        FocalDataFile subject = (FocalDataFile) getSubject();
        return subject.getFocalMasterFile().getCodes().mapFor(entry.getCode()).getValue().getName();
    }

    public void stateChanged(ChangeEvent e) {
        fireTableDataChanged();
    }
}
