/*
 * Builds the main window, which holds the root tablets as tabs above a ButtonBar. addRoot adds a
 * root, calls setupForEvents on each of its panels and then sets up its subject. setActive puts
 * the active tablet's actions on the bar as buttons, each created once per action and cached, and
 * registers the frame as the action's change listener so that actionChanged keeps the button's
 * label and enabled state current. Closing goes through doExit, which asks every root before the
 * program ends.
 */
package mq.psy.jwatch.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.listener.ActionChangeListener;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.action.ActionUtilities;

/**
 * The main window: the root tablets as tabs, and a bar of buttons at the
 * bottom holding the frame's buttons and the active tablet's actions.
 */
public class TabletFrame extends JFrame implements ActionChangeListener {

    public static final Font TAB_PAGE_FONT = new Font("Dialog", Font.PLAIN, 12);

    /** Tooltip texts and settings of the program. */
    public static final String PROPERTIES = "/mq/psy/jwatch/resources/jwatch.properties";

    /**
     * Set by each new frame; getCurrent returns null until one is built, and TabbedTabletPane
     * reads its tooltips through it.
     */
    private static TabletFrame current;

    /**
     * One Properties object serves both getTooltips and getSettings.
     */
    private Properties properties = new Properties();
    /**
     * A new TYPE_INT_ARGB image starts with all pixels zero, so this icon is a blank, fully
     * transparent 16x16 image.
     */
    private ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    private TabbedTabletPane rootsPN = new TabbedTabletPane();
    private ButtonBar buttonBar = new ButtonBar();
    private JButton exitPB = new JButton("Exit");
    /**
     * Maps each Action to its button so an action gets one button and one listener registration,
     * however often its tablet becomes active.
     */
    private Map buttons = new HashMap();

    /**
     * Builds the window; tablets may be added once it exists, since they read its tooltips.
     */
    public TabletFrame(String title) {
        super(title);
        current = this;
        try {
            // If the resource is absent, getResourceAsStream returns null and load throws; the
            // catch prints the trace and the properties stay empty.
            InputStream in = TabletFrame.class.getResourceAsStream(PROPERTIES);
            properties.load(in);
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        setIconImage(icon.getImage());
        // Closing the window does nothing by itself, so windowClosing can run doExit, which may
        // refuse to exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(rootsPN, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);
        buttonBar.getDefaultButtonPanel().add(exitPB);
        exitPB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doExit();
            }
        });
        addWindowListener(new WindowAdapter() {
            // The tab pane's change listener acts only while it is showing, so the tab selected
            // before the window opened is activated here; a root must already have been added.
            public void windowOpened(WindowEvent e) {
                ((TabletPanel) rootsPN.getSelectedComponent()).setActive();
            }

            public void windowClosing(WindowEvent e) {
                doExit();
            }
        });
    }

    public static TabletFrame getCurrent() {
        return current;
    }

    public Properties getTooltips() {
        return properties;
    }

    public Properties getSettings() {
        return properties;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public ButtonBar getButtonBar() {
        return buttonBar;
    }

    /**
     * Adds a root tablet as a tab, joins its panels to its events and gives it a subject.
     */
    public void addRoot(String title, TabletRootPanel root) {
        rootsPN.addTab(title, null, root, root.getLongLabel());
        Vector panels = new Vector();
        // Collects every panel under the root so that each is set up for events before the root's
        // subject is set up.
        root.setPanelChildrenInto(root, panels);
        for (int i = 0; i < panels.size(); i++)
            ((TabletPanel) panels.get(i)).setupForEvents();
        root.setupSubject();
    }

    /**
     * Makes <code>panel</code> the active tablet: the title shows <code>label</code>
     * and the tablet buttons are one button per action, in order.
     */
    public void setActive(TabletPanel panel, String label, List actions) {
        setTitle(label);
        // Cleared first so a default button from the previous tablet does not remain when none of
        // the new actions is default capable.
        getRootPane().setDefaultButton(null);
        JPanel tabletPN = buttonBar.getTabletButtonPanel();
        tabletPN.removeAll();
        Iterator i = actions.iterator();
        while (i.hasNext()) {
            final Action a = (Action) i.next();
            JButton b = (JButton) buttons.get(a);
            // A cached button is only re-added to the panel; its action listener and the change
            // listener are not added again.
            if (b == null) {
                b = new JButton();
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        a.execute();
                    }
                });
                if (a.getMnemonic() != Action.NO_MNEMONIC)
                    b.setMnemonic(a.getMnemonic());
                buttons.put(a, b);
                a.addChangeListener(this);
            }
            // Gives a new button its text, which it lacks until now, and refreshes a cached one
            // whose action may have changed.
            actionChanged(a);
            b.setToolTipText(a.getLongLabel());
            tabletPN.add(b);
            // When several actions are default capable, the last one in the list becomes the
            // default button.
            if (a.isDefaultCapable())
                getRootPane().setDefaultButton(b);
        }
        buttonBar.revalidate();
        buttonBar.repaint();
    }

    public void actionChanged(Action action) {
        JButton b = (JButton) buttons.get(action);
        if (b != null) {
            b.setText(action.getLabel());
            b.setEnabled(action.canExecute());
        }
    }

    /**
     * Closes the program once every root tablet agrees and its changes are saved or dropped.
     */
    public void doExit() {
        // The first root that refuses to close, or whose save is cancelled, stops the exit; roots
        // earlier in tab order may already have saved by then.
        for (int i = 0; i < rootsPN.getTabCount(); i++) {
            // Every tab is expected to be a TabletRootPanel, as added through addRoot.
            TabletRootPanel root = (TabletRootPanel) rootsPN.getComponentAt(i);
            if (!root.canClose())
                return;
            if (root.getSubject() instanceof JWatchFile
                    && !ActionUtilities.doSaveChanges((JWatchFile) root.getSubject(), root))
                return;
        }
        dispose();
        System.exit(0);
    }

    /**
     * The bar at the bottom of the frame: frame buttons on the left, tablet buttons on the right.
     */
    public static class ButtonBar extends JPanel {

        private JPanel defaultButtonPN = new JPanel(new FlowLayout(FlowLayout.LEFT));
        /**
         * The tablet panel takes the CENTER area with right alignment, so tablet buttons sit at
         * the right and frame buttons at the left.
         */
        private JPanel tabletButtonPN = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        public ButtonBar() {
            setLayout(new BorderLayout());
            add(defaultButtonPN, BorderLayout.WEST);
            add(tabletButtonPN, BorderLayout.CENTER);
        }

        public JPanel getDefaultButtonPanel() {
            return defaultButtonPN;
        }

        public JPanel getTabletButtonPanel() {
            return tabletButtonPN;
        }
    }
}
