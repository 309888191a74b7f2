/*
 * Launches the whole program through its main method once for all tests, then checks that the root
 * tabs and the button bar agree with the actions of the selected page. The frame and the root tab
 * pane are static and shared, so a test that changes the selection or a file's state restores it.
 * Swing state is read and changed on the event thread through invokeAndWait, which also makes the
 * test wait until each change is done.
 */
package mq.psy.jwatch.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.action.Action;

/**
 * Starts the program as its main does, then checks the tabs and the button bar.
 */
public class JWatchAppTest {

    static TabletFrame frame;
    static JTabbedPane roots;

    @BeforeClass
    public static void start() throws Exception {
        JWatchApp.main(new String[0]);
        // Polls every 100 ms, at most 100 times (about 10 s), until the frame exists and its
        // button bar is filled; buttons() runs only once frame is set, because the || stops at a
        // null frame.
        for (int i = 0; i < 100 && (frame == null || buttons().isEmpty()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame = TabletFrame.getCurrent();
                }
            });
        }
        // The first component of the content pane is taken to be the tab pane that holds the root
        // tabs.
        roots = (JTabbedPane) frame.getContentPane().getComponent(0);
    }

    static List buttons() throws Exception {
        final List result = new ArrayList();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Component[] c = frame.getButtonBar().getTabletButtonPanel().getComponents();
                for (int i = 0; i < c.length; i++)
                    result.add(c[i]);
            }
        });
        return result;
    }

    /** The selected page of the selected root: the one whose actions are shown. */
    static TabletPanel page() {
        TabletPanel root = (TabletPanel) roots.getSelectedComponent();
        return (TabletPanel) root.getTabbedPane().getSelectedComponent();
    }

    static void assertButtonsShow(TabletPanel page) throws Exception {
        List actions = page.getActions();
        List buttons = buttons();
        // Buttons must follow the page's actions one for one and in the same order, each with the
        // action's label and enabled state.
        assertEquals(actions.size(), buttons.size());
        for (int i = 0; i < actions.size(); i++) {
            Action a = (Action) actions.get(i);
            JButton b = (JButton) buttons.get(i);
            assertEquals(a.getLabel(), b.getText());
            assertEquals(a.canExecute(), b.isEnabled());
        }
    }

    @Test
    public void windowShowsFiveTabsAndFirstPageButtons() throws Exception {
        assertTrue(frame.isShowing());
        String[] titles = {"Data Capture", "Combinations Master", "Analysis",
                "Sequential Analysis", "Summarize Results"};
        assertEquals(titles.length, roots.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], roots.getTitleAt(i));
        assertEquals(0, roots.getSelectedIndex());
        assertFalse(buttons().isEmpty());
        assertButtonsShow(page());
    }

    @Test
    public void selectingTabShowsItsActionsAndFollowsTheirChanges() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                roots.setSelectedIndex(1);
            }
        });
        final TabletPanel page = page();
        assertButtonsShow(page);
        assertEquals(page.getLabel(), frame.getTitle());
        // Index 2 depends on the order of this page's actions; the same button object is checked
        // again after the change, so it must be updated in place.
        final JButton save = (JButton) buttons().get(2);
        assertEquals("Save", save.getText());
        assertFalse(save.isEnabled());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JWatchFile) page.getSubject()).setDirty(true);
                page.fireActionsChanged();
            }
        });
        assertTrue(save.isEnabled());
        // Undoes the dirty mark and the tab selection so the other test starts from the first tab.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JWatchFile) page.getSubject()).setDirty(false);
                roots.setSelectedIndex(0);
            }
        });
        assertButtonsShow(page());
    }
}
