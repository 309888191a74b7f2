/*
 * Gives each tablet panel default behaviour that hands most subject work to the root panel, found
 * by walking up the Swing parent chain. A subclass can therefore override only loadFromSubject,
 * saveToSubject and the label methods. Once setupForEvents has registered the panel with its root,
 * a subject reset refreshes the panel through loadFromSubject and an update event saves it through
 * saveToSubject. Navigation methods move between sibling tabs of the enclosing TabbedTabletPane,
 * and setActive passes the chosen panel's label and actions to the current TabletFrame.
 */
package mq.psy.jwatch.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableCellRenderer;

import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.ui.action.Action;

/**
 * <p>Implementation of the TabletPanel interface to provide
 * binding of model data and components.</p>
 */

public class TabletPanelImpl extends javax.swing.JPanel
        implements mq.psy.jwatch.listener.SubjectResetListener,
        mq.psy.jwatch.listener.UpdateSubjectListener, TabletPanel {

    /**
     * Created lazily by getActions through createDefaultActions; an override of that method can
     * fill it with the panel's own actions.
     */
    protected ArrayList actions;

    /**
     * Called by the root after its subject changes; source is the root's class and is ignored
     * here.
     */
    public void subjectReset(Class source) {
        loadFromSubject();
    }

    public void updateSubject() {
        saveToSubject();
    }

    /**
     * Empty by default, so a panel that does not override it ignores subject resets.
     */
    public void loadFromSubject() {
    }

    public void saveToSubject() {
    }


    public javax.swing.ImageIcon getIcon() {
        return null;
    }

    public String getLabel() {
        return "";
    }

    /**
     * Delegates to the root, so every panel under one root shares its help label; throws
     * NullPointerException when no TabletRootPanel is above this panel.
     */
    public String getHelpLabel() {
        return getTabletRoot().getHelpLabel();
    }


    public String getLongLabel() {
        return "";
    }

    public Object getSubject() {
        return getTabletRoot().getSubject();
    }

    /**
     * Builds a fresh list on each call through the static helper on TabbedTabletPane, so changing
     * the list does not affect the panel.
     */
    public java.util.List getTabbedChildren() {
        ArrayList result = new ArrayList();
        TabbedTabletPane.setTabbedChildrenInto(result, this);
        return result;
    }

    /**
     * Returns the direct parent when it is a TabbedTabletPane; otherwise asks the nearest
     * TabletPanel ancestor, so a panel nested in plain containers inside a tab still finds its tab
     * pane. Returns null when there is no such ancestor.
     */
    public TabbedTabletPane getTabbedParent() {
        Component c = getParent();
        if (c instanceof TabbedTabletPane)
            return (TabbedTabletPane) c;
        while (c != null) {
            if (c instanceof TabletPanel)
                return ((TabletPanel) c).getTabbedParent();
            c = c.getParent();
        }
        return null;
    }

    /**
     * Looks only at the first child, and getComponent(0) throws when the panel has no children.
     */
    public TabbedTabletPane getTabbedPane() {
        Component c = getComponent(0);
        if (c instanceof TabbedTabletPane)
            return (TabbedTabletPane) c;
        else
            return null;
    }

    public TabletFrame getTabletFrame() {
        return TabletFrame.getCurrent();
    }

    /**
     * Recurses through the nearest TabletPanel ancestor until a TabletRootPanel, which returns
     * itself, ends the chain. The result is null when no TabletPanel is above this panel.
     */
    public TabletRootPanel getTabletRoot() {
        Component c = getParent();
        if (c instanceof TabletPanel)
            return ((TabletPanel) getParent()).getTabletRoot();
        while (c != null) {
            c = c.getParent();
            if (c instanceof TabletPanel)
                return ((TabletPanel) c).getTabletRoot();
        }
        return null;
    }


    /**
     * Picks the panel the frame shows as active: this panel if it has actions, else the selected
     * tab of its own tab pane, else the panel holding its tabbed parent, else itself. For example,
     * a container without actions whose pane has its second tab selected hands that tab's label
     * and actions to the frame.
     */
    public void setActive() {
        TabletPanel p = this;
        if (getActions().size() > 0)
            p = this;
        else if (getTabbedPane() != null) {
            p = (TabletPanel) getTabbedPane().getSelectedComponent();
        } else if (getTabbedParent() != null)
            p = (TabletPanel) getTabbedParent().getParent();
        getTabletFrame().setActive(p, p.getLabel(), p.getActions());
    }


    /**
     * Moves keyboard focus to the component that follows this panel in the active window's default
     * traversal order; nothing happens when the policy finds none.
     */
    public void setFocus() {
        Component fc = java.awt.KeyboardFocusManager.
                getCurrentKeyboardFocusManager().
                getDefaultFocusTraversalPolicy().
                getComponentAfter
                        (java.awt.KeyboardFocusManager.
                                getCurrentKeyboardFocusManager().
                                getActiveWindow(), this);
        if (fc != null)
            fc.requestFocusInWindow();
    }

    public void setSubject(Object model) {
        getTabletRoot().setSubject(model);
    }


    public void setupSubject() {
        getTabletRoot().setupSubject();
    }

    /**
     * indexOfComponent also gives -1 when this panel sits inside a tab rather than being the tab
     * itself.
     */
    public int tabIndexOfThis() {
        int result = -1;
        TabbedTabletPane p = getTabbedParent();
        if (p != null)
            result = p.indexOfComponent(this);
        return result;
    }

    public void createDefaultActions() {
        this.actions = new ArrayList();
    }


    /**
     * Selects the previous tab unless this is the first tab or is not found, then enables the
     * selected tab either way; a tabbed parent must exist.
     */
    public void doBackTabbedSibling() {
        int index = tabIndexOfThis();
        if (index > 0)
            getTabbedParent().setSelectedIndex(index - 1);
        getTabbedParent().enableSelectedTab();
    }

    /**
     * With three tabs and this panel at index 1, the count of 3 exceeds 2, so tab 2 is selected;
     * at index 2 the selection stays.
     */
    public void doNextTabbedSibling() {
        int index = tabIndexOfThis();
        TabbedTabletPane tp = getTabbedParent();
        if (index >= 0 && tp.getComponentCount() > index + 1)
            tp.setSelectedIndex(index + 1);
        tp.enableSelectedTab();
    }


    public void fireActionsChanged() {
        Iterator i = getActions().iterator();
        while (i.hasNext())
            ((Action) i.next()).fireChanged();
    }


    /**
     * Creates the list on first call, so the result is null only if an override of
     * createDefaultActions leaves actions null.
     */
    public List getActions() {
        if (actions == null)
            createDefaultActions();
        return actions;
    }


    /**
     * Each call adds a new listener that refocuses this panel whenever the current frame is
     * activated.
     */
    public void registerAsWindowListener() {
        getTabletFrame().addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                setFocus();
            }
        });
    }


    public void registerAsSubjectResetListener() {
        getTabletRoot().addSubjectResetListener(this);
    }

    public void registerAsUpdateSubjectListener() {
        getTabletRoot().addUpdateSubjectListener(this);
    }


    /**
     * Walks the tree depth first in pre-order, adding c and each nested Container that implements
     * TabletPanel to v; a non-container c adds nothing.
     */
    public void setPanelChildrenInto(Component c, Vector v) {
        if (c instanceof Container) {
            Container cntr = (Container) c;
            if (cntr instanceof TabletPanel)
                v.addElement(cntr);
            for (int i = 0; i < cntr.getComponentCount(); i++) {
                Component o = cntr.getComponent(i);
                setPanelChildrenInto(o, v);
            }
        }
    }

    /**
     * Run this once the panel is inside its root, because both registrations find the root through
     * the parent chain.
     */
    public void setupForEvents() {
        this.registerAsSubjectResetListener();
        this.registerAsUpdateSubjectListener();
    }


    /**
     * Reuses the table's String renderer when it is already an alignment renderer, which keeps
     * alignments set for earlier columns. Otherwise a new renderer replaces the default and holds
     * only this column's alignment.
     */
    public void setTableColumnRenderer(javax.swing.JTable table,
                                       int column, int alignment) {
        TableCellRenderer current = table.getDefaultRenderer(String.class);
        mq.psy.jwatch.ui.swing.table.TableColumnAlignmentRenderer renderer =
                current instanceof mq.psy.jwatch.ui.swing.table.TableColumnAlignmentRenderer
                ? (mq.psy.jwatch.ui.swing.table.TableColumnAlignmentRenderer) current
                : new mq.psy.jwatch.ui.swing.table.TableColumnAlignmentRenderer();

        renderer.setHorizontalAlignment(column, alignment);

        table.setDefaultRenderer(String.class,
                renderer);
    }


    /**
     * Sets each column's preferred width to the wider of its header and, for String columns only,
     * a run of X characters as long as the model's maximum width for that column. For example, a
     * maximum of 5 renders "XXXXX", whose width wins if it exceeds the header's.
     */
    public void setTableColumnWidths(javax.swing.JTable table,
                                     mq.psy.jwatch.ui.tablemodel.JWatchTableModel model) {
        javax.swing.table.TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;

        int length = model.getColumnCount();
        int[] valueMaxes = model.getColumnMaxWidthList();

        for (int i = 0; i < length; i++) {
            column = table.getColumnModel().getColumn(i);
            TableCellRenderer tcr = column.getHeaderRenderer();
            // Without its own header renderer, the column uses the table's default renderer for
            // the header value's class.
            if (tcr == null) {
                Class columnHeaderClass = column.getHeaderValue().getClass();
                tcr = table.getDefaultRenderer(columnHeaderClass);
            }

            comp = tcr.getTableCellRendererComponent(
                    table, column.getHeaderValue(),
                    false, false, 0, i);

            headerWidth = comp.getPreferredSize().width;


            if (model.getColumnClass(i) == String.class) {
                StringBuffer buf = new StringBuffer();
                for (int n = 0; n < valueMaxes[i]; n++)
                    buf.append('X');
                comp = table.getDefaultRenderer(model.getColumnClass(i)).
                        getTableCellRendererComponent(
                                table, buf.toString(), false, false, 0, i);

                cellWidth = comp.getPreferredSize().width;
            } else {
                cellWidth = 0;
            }

            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
        // -1 makes the table fit all columns to its width, starting from the preferred widths just
        // set.
        table.sizeColumnsToFit(-1);
    }


    public void showLoadSaveException(LoadSaveException lse) {
        showLoadSaveException(lse, lse.getTopic());
    }


    /**
     * Shows a modal error dialog, then returns focus to the component the exception names, if
     * there is one.
     */
    public void showLoadSaveException(LoadSaveException lse, String topic) {
        javax.swing.JOptionPane.showMessageDialog(this,
                lse.getMessage(),
                topic,
                javax.swing.JOptionPane.ERROR_MESSAGE);
        if (lse.getComponent() != null)
            lse.getComponent().requestFocus();
    }


}
