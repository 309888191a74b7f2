package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.code.CodeMapSet;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.ui.PanelScrollableTable;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.swing.dialog.JSelectionDialog;
import mq.psy.jwatch.ui.swing.textfield.TableValidatedTextField;
import mq.psy.jwatch.ui.tablemodel.JWatchTableModel;
import mq.psy.jwatch.ui.tablemodel.TableModelCombinationMasterFile;
import mq.psy.jwatch.ui.tablemodel.TableModelViewBehavior;
import mq.psy.jwatch.ui.tablemodel.TableModelViewModifier;

public class PanelCombinationTable
extends TabletPanelImpl {

  JButton addPB = new JButton();

  PanelScrollableTable combinePN = new PanelScrollableTable();

  JButton deletePB = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  TableModelCombinationMasterFile model = new
      TableModelCombinationMasterFile(this);

  JButton behaviorPB = new JButton();
  JButton modifierPB = new JButton();

  /**
   * Get the previous codes when the dialog box is called for the previously replaced codes.
   * @param row int
   * @return List
   */
  public List getPreviousCodes(int row) {
    List result = new ArrayList();
    int column = 2;
    String previousReplacedCode = (String) combinePN.getCodeDescriptionTable().
        getValueAt(row, column);
    StringTokenizer st = new StringTokenizer(previousReplacedCode,
                                             " \t\n\f\r,");
    while (st.hasMoreTokens()) {
      result.add(st.nextToken(" \t\n\f\r,"));
    }
    return result;
  }

  public PanelCombinationTable() {
    try {
      jbInit();
      setToolTips();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Replace behaviors from FMF
   */
  protected void doBehaviorReplace() {
    JTable table = combinePN.getCodeDescriptionTable();
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }

    int selectedRow = table.getSelectedRow();
    // cast the subject
    CombinationsMasterFile cmf = (CombinationsMasterFile) getSubject();
    ArrayList codesList = new ArrayList();
    // get only one selected row for replacement.

    String code = (String) table.getValueAt(selectedRow, 0);
    Code c = new Code(code);

    // set the dialog
    TableModelViewBehavior tm = new TableModelViewBehavior();
    // This must be set first
    tm.setSubject(cmf.getFocalMasterFile());
    tm.setReplacedCodes(getReplacedBehaviorCodes(cmf.getReplacedCodes(), c));
    String title = "Select behaviors to replace.";
    JSelectionDialog dialog = new JSelectionDialog(getTabletFrame(), title, tm);

    // only if there are behaviors to choose from
    if (tm.getRowCount() != 0) {
      // if this row has previously replaced codes, preselect them; otherwise set nothing
      String replacedCodes = "";
      if (table.getValueAt(selectedRow, 2) != null) {
        // get these value.

        replacedCodes = (String) table.getValueAt(selectedRow, 2);

        if (replacedCodes.length() > 0) {
          // check that the first code in the list is a behavior defined in the FMF
          if (isDefinedInFMF(replacedCodes) &&
              isBehaviorCodes(replacedCodes)) {
            // set the dialog
            dialog.setSelection(getPreviousCodes(selectedRow).toArray(), 0);
          }
        }
      }
    }
    dialog.setVisible(true);
    if (dialog.getSelection().length == 0) {
      return;
    }

    // explode string into present codes to associate against the replaced code.
    int totalSize = dialog.getSelection().length;
    StringBuffer buf = new StringBuffer(totalSize * 3);
    for (int i = 0; i < totalSize; i++) {
      if (i > 0) {
        buf.append(", ");
      }
      buf.append( (String) dialog.getSelection()[i]);
    }

    codesList = cmf.getCodesList(buf.toString()); // get the CodeMaps!

    // store the replaced codes
    cmf.getReplacedCodes().put(c, codesList);
    // refresh the table
    ( (JWatchTableModel) table.getModel()).fireTableDataChanged();

  }

  /**
   * Replace modifiers from FMF
   */
  protected void doModifierReplace() {
    JTable table = combinePN.getCodeDescriptionTable();
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }

    int selectedRow = table.getSelectedRow();
    String replacedCodes = "";
    // cast the subject
    CombinationsMasterFile cmf = (CombinationsMasterFile) getSubject();
    ArrayList codesList = new ArrayList();
    // get only one selected row for replacement.
    String code = (String) table.getValueAt(selectedRow, 0);
    Code c = new Code(code);

    // set the dialog
    String title = "Select modifiers to replace";
    TableModelViewModifier tm = new TableModelViewModifier();
    // This must be set first
    tm.setSubject(cmf.getFocalMasterFile());
    tm.setReplacedCodes(getReplacedModifierCodes(cmf.getReplacedCodes(), c));
    JSelectionDialog dialog = new JSelectionDialog(getTabletFrame(), title, tm);

    // only if there are modifier codes to choose from
    if (tm.getRowCount() != 0) {
      // if this row has previously replaced codes, preselect them; otherwise set nothing
      if (table.getValueAt(selectedRow, 2) != null) {
        replacedCodes = (String) table.getValueAt(selectedRow, 2);

        if (replacedCodes.length() > 0) {

          // check that the first code in the list is a modifier defined in the FMF
          if (isDefinedInFMF(replacedCodes) &&
              !isBehaviorCodes(replacedCodes)) {
            // set the dialog
            dialog.setSelection(getPreviousCodes(selectedRow).toArray(), 0);
          }
        }
      }
    }
    dialog.setVisible(true);
    if (dialog.getSelection().length == 0) {
      return;
    }
    // explode string into present codes to associate against the replaced code.
    int totalSize = dialog.getSelection().length;
    StringBuffer buf = new StringBuffer(totalSize * 3);
    for (int i = 0; i < totalSize; i++) {
      if (i > 0) {
        buf.append(", ");
      }
      buf.append( (String) dialog.getSelection()[i]);
    }

    codesList = cmf.getCodesList(buf.toString()); // get the CodeMaps!

    // store the replaced codes
    cmf.getReplacedCodes().put(c, codesList);
    // refresh the table
    ( (JWatchTableModel) table.getModel()).fireTableDataChanged();
  }

  /**
   * Reset controls.
   */
  protected void resetControls() {

    int selectedRowsCount = combinePN.getCodeDescriptionTable().
        getSelectedRowCount();

    addPB.setEnabled(hasFMF());
    deletePB.setEnabled(hasFMF() && (selectedRowsCount >= 1));

    behaviorPB.setEnabled(isBehaviorEnabled());
    modifierPB.setEnabled(isModifierEnabled());
    deletePB.setEnabled(hasFMF() && (selectedRowsCount >= 1)); // delete rows
  }

  /**
   * Has fmf.
   * @return boolean
   */
  private boolean hasFMF() {
    boolean result = false;

    if (getSubject() != null) {
      CombinationsMasterFile subject = (CombinationsMasterFile) getSubject();
      result = subject.getFocalMasterFile().exists();
    }

    return result;
  }

  /**
   * Is replace enabled.
   * @param forBehaviors boolean
   * @return boolean
   */
  private boolean isReplaceEnabled(boolean forBehaviors) {
    JTable table = combinePN.getCodeDescriptionTable();
    JWatchTableModel model = (JWatchTableModel) table.getModel();
    int selectedRow = table.getSelectedRow();
    int selectedRowCount = table.getSelectedRowCount();

    boolean result = true;

    if (selectedRowCount != 1) {
      result = false;

    }
    // combine code cannot be empty
    // see definition of a dummy row in doAddRow()
    else if (model.isDummyRow(selectedRow)) { // return false
      result = false;
    }
    // must have fmf
    else {
      FocalMasterFile fmf = ( (CombinationsMasterFile) getSubject()).
          getFocalMasterFile();
      if (fmf == null) {
        result = false;

	  }
	  // fmf must have codes of the requested kind.
	  else if (forBehaviors) {
		  result = fmf.getCodes().getBehaviorList().size() > 0;
	  }
	  else {
		  result = fmf.getCodes().getModifierList().size() > 0;
	  }

	}

    return result;
  }

  /**
   * Is behavior enabled.
   * @return boolean
   */
  private boolean isBehaviorEnabled() {
    return isReplaceEnabled(true);
  }

  /**
   * Is modifier enabled.
   * @return boolean
   */
  protected boolean isModifierEnabled() {
    return isReplaceEnabled(false);
  }

  /**
   * Is defined in fmf.
   *
   * @param replaced String
   * @return boolean
   */
  protected boolean isDefinedInFMF(String replaced) {
    boolean result = false;
    if (replaced.length() > 0) {
      StringTokenizer st = new StringTokenizer(replaced, " \t\n\f\r,");
      String key = "";
      key = st.nextToken(",");

      FocalMasterFile fmf = ( (CombinationsMasterFile) getSubject()).
          getFocalMasterFile();
      List codeMaps = fmf.getCodes().getSortedMaps();
      Iterator i = codeMaps.iterator();
      while (i.hasNext()) {
        CodeMap cm = (CodeMap) i.next();
        if (cm.getCode().getKey().equals(key)) {
          result = true;

        }
      }
    }
    return result; // locate it in the FMF
  }

  /**
   * Is behavior codes.
   *
   * @param replaced String
   * @return boolean
   */
  protected boolean isBehaviorCodes(String replaced) {
    boolean result = false;

    if (replaced.length() > 0) {
      StringTokenizer st = new StringTokenizer(replaced, " \t\n\f\r,");
      String key = "";
      key = st.nextToken(",");

      FocalMasterFile fmf = ( (CombinationsMasterFile) getSubject()).
          getFocalMasterFile();
      List codeMaps = fmf.getCodes().getSortedMaps();
      Iterator i = codeMaps.iterator();
      while (i.hasNext()) {
        CodeMap cm = (CodeMap) i.next();
        if (cm.getCode().getKey().equals(key) && cm.isBehavior()) {
          result = true;

        }
      }
    }

    return result;

  }

  /**
   * Sets the tool tips for this panel
   */
  protected void setToolTips() {
    Properties tooltips = getTabletFrame().getTooltips();

    combinePN.setToolTipText(tooltips.getProperty(
        "PanelCombinationTable.combinePN"));
    combinePN.getCodeDescriptionTable().setToolTipText(tooltips.getProperty(
        "PanelCombinationTable.combinePN.codeDescriptionTA"));

    addPB.setToolTipText(tooltips.getProperty("PanelCombinationTable.addPB"));
    deletePB.setToolTipText(tooltips.getProperty("PanelCombinationTable.deletePB"));
    behaviorPB.setToolTipText(tooltips.getProperty("PanelCombinationTable.behaviorPB"));
    modifierPB.setToolTipText(tooltips.getProperty("PanelCombinationTable.modifierPB"));

  }

  void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    addPB.setText("Add row");
    addPB.setEnabled(true);
    addPB.setDefaultCapable(true);

    deletePB.setText("Delete row");
    deletePB.setEnabled(false);
    behaviorPB.setText("Behaviors...");
    behaviorPB.setEnabled(false);
    modifierPB.setText("Modifiers...");
    modifierPB.setEnabled(false);

    combinePN.getCodeDescriptionTable().setModel(model);
    JTable table = combinePN.getCodeDescriptionTable();
    table.getTableHeader().setReorderingAllowed(false);

    this.add(combinePN,
             new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(2, 2, 2, 2), 0, 0));
    this.add(behaviorPB,
             new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.NORTHEAST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(2, 2, 2, 2), 0, 0));

    this.add(modifierPB,
             new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.NORTHEAST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(2, 2, 2, 2), 0, 0));
    this.add(addPB,
             new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.EAST,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(2, 2, 2, 2), 0, 0));
    this.add(deletePB,
			 new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
						   , GridBagConstraints.EAST,
						   GridBagConstraints.HORIZONTAL,
						   new Insets(2, 2, 2, 2), 0, 0));

  }

  /**
   * Load from subject.
   */
  public void loadFromSubject() {
    model.fireTableDataChanged();
    resetControls();
  }

  /**
   * Set up table validation.
   *
   * @param table
   * @param col
   * @param maxLength
   */
  private void setUpTableValidation(JTable table, int col, int maxLength) {
    TableValidatedTextField tableValidated = new TableValidatedTextField(table,
        col, maxLength);
    // add the dirty keylistener
    tableValidated.addKeyListener(getTabletRoot().getDirtyKeyListener());

  }

  /**
   * Sets up this panel for events.
   */
  public void setupForEvents() {
    super.setupForEvents();

    // add the listener
    addPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doAddRow();
      }
    });
    deletePB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doDeleteRow();
      }
    });
    behaviorPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doBehaviorReplace();
      }
    });
    modifierPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doModifierReplace();
      }
    });

    // validate the key code and behavior/modifier columns
    JTable table = combinePN.getCodeDescriptionTable();
    int keyCodeColumn = table.getColumnModel().getColumnIndex(
        "Combined  Key  Code");
    setUpTableValidation(table, keyCodeColumn, 1);
    int behaviorColumn = table.getColumnModel().getColumnIndex(
        "Behavior/Modifier");
    setUpTableValidation(table, behaviorColumn, 50);
    // add the tablemodellistener
    TableModel tm = table.getModel();
    tm.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        resetControls();
      }
    });

    // selection changes
    table.getSelectionModel().addListSelectionListener(new
        ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        resetControls();
      }
    });
  }

  /**
   * Add row.
   */
  protected void doAddRow() {
    boolean rowAdded = false;

    JTable table = combinePN.getCodeDescriptionTable();
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }

    JWatchTableModel tm = (JWatchTableModel) table.getModel();

    //insert an editable row
    if (!tm.hasDummyRow()) {
      tm.addDummyRow();
      rowAdded = true;
    }

    // auto scroll to last row
    int lastRow = tm.getRowCount() - 1;
    table.scrollRectToVisible(table.getCellRect(lastRow, 0, true));
    table.setRowSelectionInterval(lastRow, lastRow);

    // for convenience to codes add facility, jump to the edit mode
    if (rowAdded) {
      table.editCellAt(tm.getRowCount() - 1, 0);
    }

    table.requestFocus();
    resetControls();
  }

  /**
   * User delete selected rows. Also remove related replaced codes.
   */
  protected void doDeleteRow() {
    JTable table = combinePN.getCodeDescriptionTable();
    JWatchTableModel model = (JWatchTableModel) table.getModel();
    int[] selRows = table.getSelectedRows();

    CombinationsMasterFile subject = (CombinationsMasterFile) getSubject();
    ArrayList combinedCodesToDelete = new ArrayList(selRows.length);
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }

    for (int i = selRows.length - 1; i >= 0; i--) {
      if (model.isDummyRow(selRows[i])) {
        model.removeDummyRow(); //quick delete row
        model.fireTableDataChanged();
      }
      else {
        CodeMap cm = (CodeMap) model.getItemAt(selRows[i]);
        if (cm != null) {
          // collect codeMaps to be deleted
          combinedCodesToDelete.add(cm); //add combinedCode to list

        }

        model.fireTableRowsDeleted(selRows[i],
                                   selRows[i]); //quick deleted but not saved
      }
    }
	// remove codeMaps and update replacedCodes after delete
	Iterator j = combinedCodesToDelete.iterator();
	  while ( j.hasNext()) {
		CodeMap cm = (CodeMap) j.next();
		subject.getCombinedCodesMapSet().removeMap(cm);
		subject.getReplacedCodes().remove(cm.getCode());
	  }

    resetControls();
  }

  /**
   * Get Replaced Behavior Codes.
   * Collects the behavior codes already replaced by combined codes other than the given one.
   * @param replaced Hashtable
   * @param code Code
   * @return ArrayList
   */
  private ArrayList getReplacedBehaviorCodes(Hashtable replaced, Code code) {
    ArrayList replacedList = new ArrayList();

    // get hashtable keys
    Enumeration keys = replaced.keys();

    FocalMasterFile fmf = ( (CombinationsMasterFile) getSubject()).
        getFocalMasterFile();
    CodeMapSet set = fmf.getCodes();

    while (keys.hasMoreElements()) {
      Code key = (Code) keys.nextElement();
      if (key.equals(code)) { // skip current behavior
        continue;
      }
      List codeList = (List) replaced.get(key); // get codeList

      for (int i = 0; i < codeList.size(); i++) { // iterate to selected elements
        if (!replacedList.contains( (Code) codeList.get(i)) && set.isBehavior( (Code)
            codeList.get(i))) {
          replacedList.add( (Code) codeList.get(i));
        }
      }
    }

    return replacedList;
  }

  /**
   * Get the Replaced Modifier Codes.
   * Collects the modifier codes already replaced by combined codes other than the given one.
   * @param replaced Hashtable
   * @param code Code
   * @return ArrayList
   */
  private ArrayList getReplacedModifierCodes(Hashtable replaced, Code code) {
    ArrayList replacedList = new ArrayList();
    // get keys
    Enumeration keys = replaced.keys();
    FocalMasterFile fmf = ( (CombinationsMasterFile) getSubject()).
        getFocalMasterFile();
    CodeMapSet set = fmf.getCodes();
    while (keys.hasMoreElements()) {
      Code key = (Code) keys.nextElement();

      if (key.equals(code)) { // skip current modifiers
        continue;
      }
      List codeList = (List) replaced.get(key);
      for (int i = 0; i < codeList.size(); i++) {
        if (!replacedList.contains( (Code) codeList.get(i)) && set.isModifier( (
            Code) codeList.get(i))) {
          replacedList.add( (Code) codeList.get(i));
        }
      }
    }
    return replacedList;
  }

}
