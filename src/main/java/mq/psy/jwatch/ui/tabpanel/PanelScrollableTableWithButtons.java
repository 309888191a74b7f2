/*
 * Base for panels that show a table model in a scrollable table, with Add row, Delete row and a
 * custom button stacked on its right. Subclasses supply the model through setTableModel, along
 * with deletion, the custom replace action, control refresh and tooltips. All three buttons start
 * disabled. After setupForEvents, every model change or selection change calls resetControls to
 * update them.
 */
package mq.psy.jwatch.ui.tabpanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.ui.PanelScrollableTable;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tablemodel.JWatchTableModel;

public abstract class PanelScrollableTableWithButtons extends TabletPanelImpl{
    protected PanelScrollableTable scrollablePN = new PanelScrollableTable();
    protected JButton addPB = new JButton();
    protected JButton deletePB = new JButton();
    protected GridBagLayout gridBagLayout1 = new GridBagLayout();
    protected JWatchTableModel model = null;
    protected JButton customPB = new JButton();
    /**
     * Set during field initialisation, so it is ready before the constructor calls setToolTips.
     */
    protected Properties _tooltips = getTabletFrame().getTooltips();
    /**
     * Order matters: setTableModel must fill model before jbInit installs it on the table.
     * Exceptions are printed rather than thrown.
     */
    public PanelScrollableTableWithButtons(){
        try{
            setTableModel();
            jbInit();
            setToolTips();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected abstract void setTableModel();
    protected abstract void doStateReplace();
    protected abstract void resetControls();
    protected abstract boolean isReplaceEnabled();
    protected abstract void setToolTips();
    
    protected void jbInit() throws Exception{
        setLayout(gridBagLayout1);
        addPB.setText("Add row");
        addPB.setEnabled(false);
        deletePB.setText("Delete row");
        deletePB.setEnabled(false);
        customPB.setEnabled(false);
        scrollablePN.getCodeDescriptionTable().setModel(model);
        JTable table = scrollablePN.getCodeDescriptionTable();
        table.getTableHeader().setReorderingAllowed(false);
        // The table spans rows 0 to 2 with weight 1.0 in both directions, so it takes all extra
        // space; the buttons sit in column 1, one per row.
        add(scrollablePN, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0
                ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        add(addPB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        add(deletePB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(customPB, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }
    
    public void loadFromSubject() {
        resetControls();
    }
    
    public void setupForEvents() {
        super.setupForEvents();
        addPB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                doAddRow();
            }
        });
        deletePB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                doDeleteRow();
            }
        });
        customPB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                doStateReplace();
            }
        });
        // The listener is attached to the model installed at this moment; a model set on the table
        // later would not trigger resetControls.
        JTable table = scrollablePN.getCodeDescriptionTable();
        TableModel tm = table.getModel();
        tm.addTableModelListener(new TableModelListener(){
            public void tableChanged(TableModelEvent e){
                resetControls();
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                resetControls();
            }
        });
    }
    
    /**
     * Appends at most one dummy row, selects and scrolls to the last row, and starts editing
     * column 0 only when a row was just added. For example, with 4 rows and no dummy, the count
     * becomes 5 and cell (4,0) is edited; if a dummy row already exists, the last row is only
     * selected.
     */
    private void doAddRow(){
        boolean rowAdded = false;
        JTable table = scrollablePN.getCodeDescriptionTable();
        // Stopping the edit commits the pending value before the row count and selection change
        // under the editor.
        if(table.isEditing()){
            table.getCellEditor().stopCellEditing();
        }
        JWatchTableModel tm = (JWatchTableModel) table.getModel();
        if(!tm.hasDummyRow()){
            tm.addDummyRow();
            rowAdded = true;
        }
        int lastRow = tm.getRowCount() - 1;
        table.scrollRectToVisible(table.getCellRect(lastRow, 0, true));
        table.setRowSelectionInterval(lastRow, lastRow);
        if(rowAdded){
            table.editCellAt(tm.getRowCount() - 1, 0);
        }
        table.requestFocus();
        // Refreshes the buttons for the new selection and row count.
        resetControls();
    }
    
    protected abstract void doDeleteRow();
    
    public JTable getCodeDescriptionTable(){
        return scrollablePN.getCodeDescriptionTable();
    }
}
