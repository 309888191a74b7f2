package mq.psy.jwatch.ui;

import java.awt.Component;
import java.util.List;
import java.util.Properties;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane of tablet panels: the page that gets selected while the pane
 * is showing becomes the active tablet.
 */
public class TabbedTabletPane extends JTabbedPane {

    public TabbedTabletPane() {
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (isShowing() && getSelectedComponent() instanceof TabletPanel)
                    ((TabletPanel) getSelectedComponent()).setActive();
            }
        });
    }

    /**
     * Adds the tablet pages of <code>panel</code>'s tabbed pane to <code>result</code>.
     */
    public static void setTabbedChildrenInto(List result, TabletPanel panel) {
        TabbedTabletPane pane = panel.getTabbedPane();
        if (pane == null)
            return;
        for (int i = 0; i < pane.getTabCount(); i++) {
            Component c = pane.getComponentAt(i);
            if (c instanceof TabletPanel)
                result.add(c);
        }
    }

    /**
     * Enables the selected tab only, so no other tab can be chosen.
     */
    public void enableSelectedTab() {
        int selectedIndex = getSelectedIndex();
        for (int i = 0; i < getTabCount(); i++)
            setEnabledAt(i, i == selectedIndex);
    }

    public void enableAllTabs() {
        for (int i = 0; i < getTabCount(); i++)
            setEnabledAt(i, true);
    }

    public Properties getTooltips() {
        return TabletFrame.getCurrent().getTooltips();
    }
}
