package mq.psy.jwatch.ui.swing.textfield;

import javax.swing.JTextField;
import javax.swing.text.Document;

import mq.psy.jwatch.ui.swing.document.BoundedDocument;

/**
 * A text field that takes digits only, at most nine of them, so its text is always empty or
 * a value that Integer.parseInt accepts.
 */
public class PositiveIntegerTextField extends JTextField {

    public PositiveIntegerTextField(int columns) {
        super(columns);
    }

    protected Document createDefaultModel() {
        return new BoundedDocument(9) {
            public boolean isValid(String text) {
                return super.isValid(text) && text.matches("[0-9]*");
            }
        };
    }
}
