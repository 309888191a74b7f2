package mq.psy.jwatch.ui.tablemodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalMasterFile;

/**
 * Read-only view of the behaviour codes of a focal master file (the subject): key and name,
 * leaving out the codes set as replaced.
 */
public class TableModelViewBehavior extends JWatchTableModel {

    private List replacedCodes = new ArrayList();

    public TableModelViewBehavior() {
        columnNames = new String[] {"Code", "Behavior"};
    }

    /**
     * @return true to show the behaviours, false for the modifiers.
     */
    protected boolean isBehaviorView() {
        return true;
    }

    /**
     * @param codes the <code>Code</code>s not to show.
     */
    public void setReplacedCodes(List codes) {
        replacedCodes = codes;
        fireTableDataChanged();
    }

    protected List getItems() {
        List result = new ArrayList();
        FocalMasterFile fmf = (FocalMasterFile) getSubject();
        if (fmf == null || !fmf.exists())
            return result;
        for (Iterator i = fmf.getCodeMaps(isBehaviorView()).iterator(); i.hasNext();) {
            CodeMap map = (CodeMap) i.next();
            if (!replacedCodes.contains(map.getCode()))
                result.add(map);
        }
        return result;
    }

    protected Object getItemValueAt(Object item, int col) {
        Code code = ((CodeMap) item).getCode();
        return col == 0 ? code.getKey() : code.getDescription();
    }
}
