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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.ui.tabpanel.focalanalysismaster.PanelConditionalScrollableTable;

/**
 * A selection dialog in which the user picks a single cell. The selection is
 * returned as the first column value of the row and the column name, joined by "|".
 *<p>
 */
public class JCellSelectionDialog extends JDialog {

    private static final int WIDTH = 240;
    /**
     * The height and width of the list.
     * These are used unless the automatic sizing below is successful.
     */
    private static final int HEIGHT = 150;

    private static final int MAX_WIDTH = 1000;
    private static final int MAX_HEIGHT = 850;
    /**
     * The string used as a label for the list.
     */
    static final String DEFAULT_LABEL = "Choose row given column:";
    static final String REVERSE_LABEL = "Choose column given row:";
    /**
     * The distance that the dialog is offset from the right edge of the screen.
     */
    static final int position = 50;
    BorderLayout borderLayout1 = new BorderLayout();
    JButton cancelPB = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    PanelConditionalScrollableTable scrollTablePN = new PanelConditionalScrollableTable();
    JLabel titleST;
    JButton okPB = new JButton();
    JPanel selectionDialogPN = new JPanel();
    JTable table = scrollTablePN.getCodeDescriptionTable();
    private String state;
    private boolean reverse = false;
    private int height;
    private int width;

    /**
     * Constructor JCellSelectionDialog.
     *
     * @param frame
     * @param title
     * @param model
     * @param autoCreateColumns
     * @param setSize - if true size the dialog to fit the table
     */
    public JCellSelectionDialog(JFrame frame, String title, TableModel model, boolean autoCreateColumns, boolean setSize) {
        super(frame, title, true);
        dialogInit(frame, title, model, autoCreateColumns, setSize);
        positionDialogTopRight();
    }

    /**
     * Constructor for setting which row to choose based on column - else
     * replicates constructor above.
     *
     * @param frame
     * @param title
     * @param model
     * @param autoCreateColumns
     * @param reverse - if true then select column given row (reverse)
     * @param setSize - if true set size
     */
    public JCellSelectionDialog(JFrame frame, String title, TableModel model, boolean autoCreateColumns, boolean reverse, boolean setSize) {
        super(frame, title, true);
        this.reverse = reverse;
        dialogInit(frame, title, model, autoCreateColumns, setSize);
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
     * Records the cell at 'row' and 'column' as the selection when 'item'
     * (the cell's Boolean value) is true, otherwise clears the selection.
     *
     * @param item the Boolean value of the cell.
     * @param row
     * @param column
     */
    private void selectItem(Object item, int row, int column) {
        TableModel m = table.getModel();
        String c = m.getColumnName(column);

        if ((Boolean) item) {

            if (reverse) {
                state = c + "|" + (String) m.getValueAt(row, 0);
            } else {
                state = (String) m.getValueAt(row, 0) + "|" + c;
            }
            okPB.setEnabled(true);

        } else {
            state = null;
            okPB.setEnabled(false);
        }
    }

    /**
     * Returns the item selected by the user in the dialog window.
     */
    public Object getSelection() {
        if (state == null) {
            return "";
        }
        return state.trim();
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
     * @param autoCreateColumns Whether the table creates its columns from the model.
     * @param setSize Whether to size the dialog to fit the table.
     */
    protected void dialogInit(JFrame frame, String title, TableModel model, boolean autoCreateColumns, boolean setSize) {

        table.setModel(model);
        if (autoCreateColumns) {
            table.setAutoCreateColumnsFromModel(autoCreateColumns);
        }
        titleST = new JLabel();

        if (reverse) {
            titleST.setText(REVERSE_LABEL);
        } else {
            titleST.setText(DEFAULT_LABEL);
        }
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        if (setSize) {
            int rows = table.getRowCount();
            height = rows * (table.getRowHeight()) + 100;
            width = table.getColumnModel().getTotalColumnWidth() + 50;
            //Is the present height OK?
            if (height < HEIGHT) {
                height = HEIGHT;
            }
            if (height > 1000) {
                height = MAX_HEIGHT;
            }
            //Width OK?
            if (width < WIDTH) {
                width = WIDTH;
            }
            if (width > 1200) {
                width = MAX_WIDTH;
            }
        } else {
            height = HEIGHT;
            width = WIDTH;
        }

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
        state = null;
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
     * Enables the OK button only when a cell is selected.
     */
    protected void resetSelection() {

        if (state != null) {
            okPB.setEnabled(true);
        } else {
            okPB.setEnabled(false);
        }
    }

    protected void setToolTips() {
        okPB.setToolTipText("Confirm the selection.");
        cancelPB.setToolTipText("Cancel the selection.");
        table.setToolTipText("Select key code(s) and press OK.");

    }

    void jbInit() throws Exception {
        selectionDialogPN.setLayout(gridBagLayout1);
        selectionDialogPN.setPreferredSize(new Dimension(width, height));

        okPB.setText("OK");
        okPB.setDefaultCapable(true);
        //Until user selects it set OK button to false.
        okPB.setEnabled(false);
        okPB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        });

        cancelPB.setText("Cancel");
        cancelPB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });

        /**
         * This is how we capture the event if a user has clicked on a cell.
         */
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getFirstRow() == e.getLastRow() && e.getFirstRow() >= 0 && e.getColumn() >= 0) {
                    int row = e.getFirstRow();
                    int column = e.getColumn();
                    Object o = table.getModel().getValueAt(row, column);
                    selectItem(o, row, column);
                }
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
