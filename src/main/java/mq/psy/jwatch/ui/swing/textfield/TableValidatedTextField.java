package mq.psy.jwatch.ui.swing.textfield;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import mq.psy.jwatch.ui.swing.document.TableValidatedDocument;

/**
 * A text field that installs itself as the cell editor of one column of a
 * table. Its text is bounded in length, and while a cell is edited the table
 * model is asked whether the text is valid for that cell.
 */
public class TableValidatedTextField extends JTextField {

    public TableValidatedTextField(JTable table, int col, int maxLength) {
        setDocument(new TableValidatedDocument(maxLength, table));
        table.getColumnModel().getColumn(col).setCellEditor(new DefaultCellEditor(this));
    }
}
