package mq.psy.jwatch.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.ui.PanelScrollableTable;

/**
 * The "generic" selection dialog. The key of a row is the value in its
 * first column.
 *<p>
 */
public class JSelectionDialog extends JDialog {

    /**
     * The height and width of the list.
     */
    private static final int WIDTH = 300, HEIGHT = 150;
    /**
     * The string used as a label for the list.
     */
    static final String DEFAULT_LABEL = "Hold down CTRL to select multiple codes:";
    /**
     * The distance that the dialog is offset from the right edge of the screen.
     */
    static final int position = 50;
    BorderLayout borderLayout1 = new BorderLayout();
    JButton cancelPB = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    PanelScrollableTable scrollTablePN = new PanelScrollableTable();
    JLabel titleST;
    JButton okPB = new JButton();
    List selection = new ArrayList();
    JPanel selectionDialogPN = new JPanel();
    JTable table = scrollTablePN.getCodeDescriptionTable();

    /**
     * Returns the first selected item in the dialog window or null if none.
     */
    public Object getSelected() {
        if (selection.size() == 0) {
            return null;
        }
        return selection.get(0);
    }

    /**
     * Returns the selected item in the dialog window as an array of objects.
     */
    public Object[] getSelection() {
        return selection.toArray();
    }

    /**
     * Constructs a JSelectionDialog, given the following parameters.
     *
     * @param frame The top level frame for the enclosing dialog.
     * @param title The string displayed as the dialog title.
     * @param model The table model to show.
     */
    public JSelectionDialog(JFrame frame, String title, TableModel model) {
        super(frame, title, true);
        dialogInit(frame, title, model);
        positionDialogTopRight();
    }

    /**
     * Places the dialog near the right edge of the screen, towards the top.
     */
    public void positionDialogTopRight() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation(screenSize.width - frameSize.width - position, (screenSize.height - frameSize.height) / 15);
    }

    /**
     * Sets selection of the dialog window, using the keys represented by the
     * objects in 'items' as identifiers, matched against 'column'.
     *
     * @param items the array of key codes of the rows to be selected.
     */
    public void setSelection(Object[] items, int column) {
        //These selection modes are set for the JTable. Eg if only ONE then ctl-click won't work.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                selectItem(items[i], column);
            }
        }
    }

    /**
     * Sets selection of the dialog window, using the key represented by 'item'
     * as an identifier, matched against 'column'.
     *
     * @param item the key code of the row to be selected.
     */
    public void setSelection(Object item, int column) {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectItem(item, column);
    }

    /**
     * This sets the text of the label of the dialog.
     *
     * @param t The text string to use in the label, at the top of the dialog.
     */
    public void setTextLabel(String t) {
        titleST.setText(t);
    }

    /**
     * Initializes the dialog: sets its size and content and adds the action
     * listeners to the nuts and the bolts.
     *
     * @param title The string displayed as the dialog title.
     * @param model The table model to show.
     */
    protected void dialogInit(JFrame frame, String title, TableModel model) {

        // Allow the model to be set directly.
        table.setModel(model);
        titleST = new JLabel();
        titleST.setText(DEFAULT_LABEL);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        try {
            jbInit();
            setToolTips();
            pack();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Cancels the selection of the user.
     */
    protected void doCancel() {

        selection.clear();
        setVisible(false);
    }

    /**
     * Reads the user's selection.
     */
    protected void doOK() {

        resetSelection();
        setVisible(false);
    }

    /**
     * Adds the first column values of the selected rows to the selection list.
     */
    protected void resetSelection() {

        int columnOne = 0;
        int[] selectedRows = table.getSelectedRows();
        selection.clear();

        if (selectedRows.length == 0) {
            okPB.setEnabled(false);
        } else {
            okPB.setEnabled(true);
            for (int i = 0; i < selectedRows.length; i++) {
                selection.add(table.getValueAt(selectedRows[i], columnOne));
            }
        }

    }

    /**
     * Selects the first row whose value in 'column' equals 'item'.
     *
     * @param item the key code of the row to be selected.
     */
    protected void selectItem(Object item, int column) {
        TableModel m = table.getModel();
        boolean finished = false;
        for (int count = 0; finished == false && count < m.getRowCount(); count++) {
            if (m.getValueAt(count, column).equals(item)) {
                table.addRowSelectionInterval(count, count);
                finished = true;
            }
        }
    }

    protected void setToolTips() {
        okPB.setToolTipText("Confirm the selection.");
        cancelPB.setToolTipText("Cancel the selection.");
        table.setToolTipText("Select key code(s) and press OK.");

    }

    void jbInit() throws Exception {
        selectionDialogPN.setLayout(gridBagLayout1);
        selectionDialogPN.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        okPB.setText("OK");

        okPB.setDefaultCapable(true);
        okPB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        });

        // a row chosen again enables OK, which an OK without one disabled
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                okPB.setEnabled(true);
            }
        });

        cancelPB.setText("Cancel");
        cancelPB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doCancel();

            }
        });

        JPanel buttonPanel = new JPanel();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setVgap(2);
        flowLayout.setAlignment(FlowLayout.RIGHT);
        flowLayout.setHgap(4);
        buttonPanel.setLayout(flowLayout);
        buttonPanel.add(okPB);
        buttonPanel.add(cancelPB);

        this.getContentPane().add(selectionDialogPN);

        //Add the components to the selection panel
        selectionDialogPN.add(titleST, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 2, 2, 2), 0, 0));
        selectionDialogPN.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

        selectionDialogPN.add(scrollTablePN, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }
}
