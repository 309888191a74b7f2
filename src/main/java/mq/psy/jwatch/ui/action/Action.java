package mq.psy.jwatch.ui.action;

import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;

import mq.psy.jwatch.listener.ActionChangeListener;
import mq.psy.jwatch.ui.TabletPanel;

/**
 * Base class for actions performed on behalf of a tablet panel.
 */
public abstract class Action {

    /**
     * Constant value used with {@link #getMnemonic()} to indicate that an action has no mnemonic
     * The default implementation of {@link #getMnemonic()} returns this value.
     */
    public final static char NO_MNEMONIC = '\176';

    /**
     * The icon to display for this action.
     * Generally, this should be set in the constructor of subclasses, or overridden in
     * {@link #getIcon()}. Subclasses that rely on {@link #getIcon()} displaying an image specified by an instance
     * variable should be certain to set that instance variable in the constructor.
     */
    protected ImageIcon icon;

    /**
     * The panel that owns this Action.
     */
    protected TabletPanel owner;

    /**
     * Listener list for action change events.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     *  Constructor that takes a reference to the owning panel.
     */
    public Action(TabletPanel panel) {
        owner = panel;
    }

    /**
     * Registers an action change listener, unless it is already registered.
     */
    public void addChangeListener(ActionChangeListener l) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 1; i >= 0; i -= 2) {
            if (listeners[i] == l)
                return;
        }
        listenerList.add(ActionChangeListener.class, l);
    }

    /**
     * Returns true if the action can be performed.
     * Defaults to <T>true</T>.
     */
    public boolean canExecute() {
        return true;
    }

    /**
     * Executes the action.
     */
    public void execute() {
        run();
        owner.fireActionsChanged();
    }

    /**
     * Returns an icon representing the action, falling back to the owner's icon.
     */
    public ImageIcon getIcon() {
        if (icon == null) {
            icon = owner.getIcon();
        }
        return icon;
    }

    /**
     * Returns the (short) label for the action. The default implementation returns the empty string.
     */
    public String getLabel() {
        return "";
    }

    /**
     * Returns the long label for the action.
     * The default implementation returns the empty string.
     * A tablet may choose to display the {@link #getLabel()} or the {@link #getLongLabel()} in its menus.
     */
    public String getLongLabel() {
        return "";
    }

    /**
     * Returns the mnemonic of the action, or NO_MNEMONIC if none.
     */
    public char getMnemonic() {
        return NO_MNEMONIC;
    }

    public void fireChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // walk backwards through the list of listeners.
            if (listeners[i] == ActionChangeListener.class) {
                ((ActionChangeListener) listeners[i + 1]).actionChanged(this);
            }
        }
    }

    /**
     * Actually perform the action.
     */
    public abstract void run();

    /**
     * Returns true if the action should be registered as the tablet's default handler for return and escape keys.
     */
    public boolean isDefaultCapable() {
        return false;
    }
}
