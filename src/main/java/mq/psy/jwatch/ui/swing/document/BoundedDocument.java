package mq.psy.jwatch.ui.swing.document;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that refuses (with a beep) any insert that would make its text invalid;
 * valid by default means no longer than the maximum length. Subclasses refine
 * {@link #isValid(String)}.
 */
public class BoundedDocument extends PlainDocument {

    protected int maxLength;

    public BoundedDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isValid(String text) {
        return text.length() <= maxLength;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null)
            return;
        String text = getText(0, getLength());
        if (isValid(text.substring(0, offs) + str + text.substring(offs)))
            super.insertString(offs, str, a);
        else
            Toolkit.getDefaultToolkit().beep();
    }
}
