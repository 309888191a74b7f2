/*
 * Shows the combinations master work as two bottom-placed tabs: one defines the combinations and
 * the other combines key codes. It starts on the first tab, and only the selected tab is enabled,
 * so the user can't click over to another tab.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import javax.swing.JTabbedPane;

import mq.psy.jwatch.ui.TabbedTabletPane;

public class TabbedCombinationsMaster extends TabbedTabletPane {

  PanelCombinationLabel cmfPN =  new PanelCombinationLabel();
  PanelCombineKeyCode combineKeyCodePN = new PanelCombineKeyCode();

  public TabbedCombinationsMaster() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception  {
    this.setTabPlacement(JTabbedPane.BOTTOM);
    this.addTab("Define Combinations", null,
                cmfPN, getTooltips().getProperty("TabbedCombinationsMaster.cmfPN"));
    this.addTab("Combine Key Codes", null,
                combineKeyCodePN, getTooltips().getProperty("TabbedPaneAnalysis.combineKeyCodePN"));
    this.setSelectedIndex(0);
    this.enableSelectedTab();
  }

  /**
   * Enables the selected tab and disables every other one, so with tab 0 selected only tab 0 can
   * be clicked. It must be called again after each change of selection.
   */
  public void enableSelectedTab() {
     int selectedIndex = getSelectedIndex();
     for (int i = 0; i < getTabCount(); i++) {
       if (i == selectedIndex) setEnabledAt(i,true);
       else setEnabledAt(i,false);
     }
   }

}
