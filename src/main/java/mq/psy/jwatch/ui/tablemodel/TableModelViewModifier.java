package mq.psy.jwatch.ui.tablemodel;

/**
 * Read-only view of the modifier codes of a focal master file (the subject).
 */
public class TableModelViewModifier extends TableModelViewBehavior {

    public TableModelViewModifier() {
        columnNames = new String[] {"Code", "Modifier"};
    }

    protected boolean isBehaviorView() {
        return false;
    }
}
