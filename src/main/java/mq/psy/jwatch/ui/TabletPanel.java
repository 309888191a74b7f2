/*
 * Declares the contract for a Swing panel bound to a shared model object, its subject. The
 * contract covers moving values between the panel's components and the subject, finding the
 * panel's place in a tree of tabbed panes and the root panel above it, and keeping a list of
 * actions. It also covers registering for subject reset and update events, sizing table columns,
 * and reporting load or save errors. TabletPanelImpl in this package supplies the default
 * behaviour.
 */
package mq.psy.jwatch.ui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ImageIcon;

import mq.psy.jwatch.core.loadsave.LoadSaveException;

/**
 * <p>Interface to provide binding of model data and components.</p>
 */

public interface TabletPanel {

    /**
     * Copies values from the subject into the panel's components; TabletPanelImpl calls it when
     * the root reports a subject reset.
     */
    public abstract void loadFromSubject();

    /**
     * Writes the components' values back into the subject; TabletPanelImpl calls it on an
     * update-subject event.
     */
    public abstract void saveToSubject();

    public abstract ImageIcon getIcon();

    public abstract String getLabel();

    public abstract String getHelpLabel();

    public abstract String getLongLabel();

    public abstract Object getSubject();

    public abstract java.util.List getTabbedChildren();

    public abstract TabbedTabletPane getTabbedParent();

    public abstract TabbedTabletPane getTabbedPane();

    public abstract TabletFrame getTabletFrame();

    public abstract TabletRootPanel getTabletRoot();

    public abstract void setActive();

    public abstract void setFocus();

    public abstract void setSubject(Object model);

    public abstract void setupSubject();

    /**
     * In TabletPanelImpl, this is the panel's index among its tabbed parent's tabs, or -1 when it
     * has no tabbed parent.
     */
    public abstract int tabIndexOfThis();

    public abstract void createDefaultActions();

    public abstract void doBackTabbedSibling();

    public abstract void doNextTabbedSibling();

    public abstract void fireActionsChanged();

    public abstract java.util.List getActions();

    public abstract void registerAsWindowListener();

    public abstract void registerAsSubjectResetListener();

    public abstract void registerAsUpdateSubjectListener();

    public abstract void setPanelChildrenInto(Component c, Vector v);

    public abstract void setupForEvents();

    public abstract void setTableColumnRenderer(javax.swing.JTable table,
                                                int column, int alignment);

    public abstract void setTableColumnWidths(javax.swing.JTable table,
                                              mq.psy.jwatch.ui.tablemodel.JWatchTableModel tableModel);

    public abstract void showLoadSaveException(LoadSaveException lse);

    public abstract void showLoadSaveException(LoadSaveException lse,
                                               String topic);

}
