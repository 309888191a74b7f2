package mq.psy.jwatch.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A panel holding one table in a scroll pane; the model is set by the user of the panel.
 */
public class PanelScrollableTable extends JPanel {

    BorderLayout borderLayout1 = new BorderLayout();
    JTable codeDescriptionTA = new JTable();
    JScrollPane scrollPN = new JScrollPane();

    public PanelScrollableTable() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        scrollPN.getViewport().add(codeDescriptionTA);
        this.add(scrollPN, BorderLayout.CENTER);
    }

    public JTable getCodeDescriptionTable() {
        return codeDescriptionTA;
    }
}
