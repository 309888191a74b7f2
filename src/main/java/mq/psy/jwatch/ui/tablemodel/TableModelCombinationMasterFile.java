package mq.psy.jwatch.ui.tablemodel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.ui.TabletPanel;

/**
 * The table of combined codes of the owner's combinations master: the
 * combined key code, its name and the keys of the codes it replaces. The
 * rows are read from the combinations master on every call.
 */
public class TableModelCombinationMasterFile extends JWatchTableModel {

    private TabletPanel owner;

    public TableModelCombinationMasterFile(TabletPanel owner) {
        this.owner = owner;
        columnNames = new String[] {"Combined  Key  Code", "Behavior/Modifier", "Replaced Key Codes"};
    }

    public Object getSubject() {
        return owner.getTabletRoot() == null ? null : owner.getSubject();
    }

    private CombinationsMasterFile getCMF() {
        return (CombinationsMasterFile) getSubject();
    }

    protected List getItems() {
        CombinationsMasterFile cmf = getCMF();
        return cmf == null ? new ArrayList() : cmf.getCombinedCodesMapSet().getSortedMaps();
    }

    protected Object getItemValueAt(Object item, int col) {
        Code code = ((CodeMap) item).getCode();
        if (col == 0) {
            return code.getKey();
        }
        if (col == 1) {
            return code.getDescription();
        }
        List replaced = (List) getCMF().getReplacedCodes().get(code);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; replaced != null && i < replaced.size(); i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(((Code) replaced.get(i)).getKey());
        }
        return buf.toString();
    }

    /**
     * The key and name are editable, the key alone on the new row; the
     * replaced codes are chosen through dialogs. Nothing is editable
     * without the focal master.
     */
    public boolean isCellEditable(int row, int col) {
        CombinationsMasterFile cmf = getCMF();
        if (cmf == null || !cmf.getFocalMasterFile().exists()) {
            return false;
        }
        return isDummyRow(row) ? col == 0 : col < 2;
    }

    public void setValueAt(Object value, int row, int col) {
        CombinationsMasterFile cmf = getCMF();
        String text = value == null ? "" : value.toString().trim();
        if (isDummyRow(row)) {
            if (col == 0 && text.length() > 0) {
                cmf.getCombinedCodesMapSet().addMap(new CodeMap(new Code(text), true));
                removeDummyRow();
                cmf.setDirty(true);
            }
        } else {
            CodeMap cm = (CodeMap) getItemAt(row);
            Code old = cm.getCode();
            if (col == 1 && !text.equals(old.getDescription())) {
                old.setDescription(text);
                cmf.setDirty(true);
            } else if (col == 0 && text.length() > 0 && !text.equals(old.getKey())) {
                Code code = new Code(text, old.getDescription());
                cmf.getCombinedCodesMapSet().removeMap(cm);
                cmf.getCombinedCodesMapSet().addMap(new CodeMap(code, cm.isBehavior()));
                Hashtable replaced = cmf.getReplacedCodes();
                Object codes = replaced.remove(old);
                if (codes != null) {
                    replaced.put(code, codes);
                }
                cmf.setDirty(true);
            }
        }
        fireTableDataChanged();
    }

    /**
     * A combined key may not be used by another row, nor hold a comma or
     * white space, which separate the replaced keys.
     */
    public boolean isValid(String text, int row, int col) {
        if (col != 0) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',' || Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        List items = getItems();
        for (int i = 0; i < items.size(); i++) {
            if (i != row && ((CodeMap) items.get(i)).getCode().getKey().equals(text)) {
                return false;
            }
        }
        return true;
    }
}
