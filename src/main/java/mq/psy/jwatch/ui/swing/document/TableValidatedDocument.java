package mq.psy.jwatch.ui.swing.document;

import javax.swing.JTable;

import mq.psy.jwatch.ui.tablemodel.JWatchTableModel;

/**
 * A bounded document that also asks the table model of the table being
 * edited whether the text is valid for the cell under edit.
 */

public class TableValidatedDocument extends BoundedDocument {

    protected JTable table;


    public TableValidatedDocument(int maxLength, JTable aTable) {

        super(maxLength);
        table = aTable;

    }

    public boolean isValid(String text) {

        boolean result = super.isValid(text);

        if(result && table.isEditing()) {

          int row = table.getEditingRow();
          int col = table.getEditingColumn();

          if(row >= 0 && col >= 0) {

            JWatchTableModel tableModel = (JWatchTableModel) table.getModel();
            result = tableModel.isValid(text, row, col);

          }

        }

        return result;

    }

}
