/*
 * Drives the Data Capture tablet end to end with real mouse and key input, and reads each result
 * back from the saved .dat file through LoadSaveBroker. open writes a small master into a
 * temporary folder, builds a TabletFrame on the event thread, and fills in the file step and the
 * question step. The tests then click buttons and use a Robot to type codes. All Swing access goes
 * through edt, which runs a step with invokeAndWait and rethrows its exception on the test thread.
 * Dialogs are answered by a Swing Timer that polls the open windows, so it must be started before
 * the click that opens them and stopped afterwards.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.tabpanel.PanelDataCaptureButtons;

import quicktime.QTSession;

/**
 * Data capture through the program's own tablets: files, questions, then capture by keys
 * against the stopwatch or against the stand-in video, read back from the saved .dat file.
 */
public class DataCaptureTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, which holds study.fmf and the s1.dat and
     * s2.dat files the tablet saves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * open sets these four fields on the event thread; the helpers and tests read them afterwards,
     * so every test calls open first.
     */
    private TabletFrame frame;
    private PanelFocalDataFile root;
    private TabbedPaneDataCapture steps;
    /**
     * open creates this Robot; a Robot needs a real display, so these tests cannot run headless.
     */
    private Robot robot;

    /**
     * Like Runnable, but it may throw checked exceptions, which edt passes back to the caller.
     */
    interface Step {
        void run() throws Exception;
    }

    private void edt(final Step step) throws Exception {
        // A lambda can only capture effectively final locals, so the exception is stored in a
        // one-element array.
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Errors such as AssertionError are not caught here; invokeAndWait wraps them in
                // InvocationTargetException, which still fails the test.
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        // Rethrowing here makes a failed step fail on the test thread, not on the event thread.
        if (failure[0] != null)
            throw failure[0];
    }

    /**
     * Clicks the first enabled button on the tablet's button bar whose text matches exactly;
     * doClick fires its action listeners before click returns.
     */
    private void click(String label) throws Exception {
        edt(() -> {
            JPanel buttons = frame.getButtonBar().getTabletButtonPanel();
            for (int i = 0; i < buttons.getComponentCount(); i++) {
                // Every child of the bar is cast to JButton, so any other kind of child would
                // throw ClassCastException.
                JButton b = (JButton) buttons.getComponent(i);
                if (b.getText().equals(label) && b.isEnabled()) {
                    b.doClick();
                    return;
                }
            }
            throw new AssertionError("no enabled button " + label);
        });
    }

    /**
     * ORs over every button rather than stopping early, so the result is true if any button with
     * this label is enabled.
     */
    private boolean enabled(String label) throws Exception {
        final boolean[] found = new boolean[1];
        edt(() -> {
            JPanel buttons = frame.getButtonBar().getTabletButtonPanel();
            for (int i = 0; i < buttons.getComponentCount(); i++) {
                JButton b = (JButton) buttons.getComponent(i);
                found[0] |= b.getText().equals(label) && b.isEnabled();
            }
        });
        return found[0];
    }

    /** Clicks c with the mouse, which gives the frame the keyboard. */
    private void mouseClick(Component c) throws Exception {
        final Point[] p = new Point[1];
        // The screen location is read on the event thread; the press then lands 4 pixels inside
        // the component's top-left corner.
        edt(() -> p[0] = c.getLocationOnScreen());
        robot.mouseMove(p[0].x + 4, p[0].y + 4);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Robot keystrokes go to the focus owner, so this waits up to 50 × 100 ms = 5 s for one to
        // appear, and stops early once it does.
        for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null; i++)
            Thread.sleep(100);
    }

    private void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            boolean shift = c == '>';
            // '>' is sent as Shift plus period; every other character uses its own extended key
            // code. For example, "4>b7" sends 4, Shift+period, b, 7.
            int code = shift ? KeyEvent.VK_PERIOD : KeyEvent.getExtendedKeyCodeForChar(c);
            if (shift)
                robot.keyPress(KeyEvent.VK_SHIFT);
            robot.keyPress(code);
            robot.keyRelease(code);
            if (shift)
                robot.keyRelease(KeyEvent.VK_SHIFT);
            // The pause and the empty edt step let each key event be dispatched before the next
            // key or check, because invokeAndWait returns only after the events queued ahead of it
            // have run.
            Thread.sleep(100);
            edt(() -> { });
        }
    }

    /** Shows the Data Capture tablet, names the files (and video), answers the question. */
    private void open(String video) throws Exception {
        robot = new Robot();
        File fmf = new File(tmp.getRoot(), "study.fmf");
        FileWriter w = new FileWriter(fmf);
        // The master has one question and the behaviours a and b; captureStartKeysStop still
        // expects the key c to be logged.
        w.write("Duration=600000\nCountUp=true\nSoundOn=true\nQuestion.1=Subject\n"
                + "Behavior.a=Approach\nBehavior.b=Bite\nModifier.1=Left\n");
        w.close();
        edt(() -> {
            frame = new TabletFrame("test");
            root = new PanelFocalDataFile();
            frame.addRoot("Data Capture", root);
            // Tab indexes in these tests: 0 is the file step, 2 is capture against the stopwatch,
            // and 3 is capture against the video.
            steps = root.focalDataFilePN;
            frame.setBounds(0, 0, 900, 600);
            frame.setVisible(true);
        });
        edt(() -> {
            // The name has no extension; the tablet saves it as s1.dat, which load reads back.
            steps.pathPN.fileNameEF.setText(new File(tmp.getRoot(), "s1").getPath());
            steps.pathPN.fmfEF.setText(fmf.getPath());
            // An empty video name leads to tab 2, and a path leads to tab 3, as the tests assert.
            steps.pathPN.videoNameTF.setText(video);
        });
        click("Next >");
        // The first Next leaves the file step; this answer is then read back as getAnswers()[0]
        // once the second Next moves on to capture.
        edt(() -> steps.questionAnswersPN.questionAnswersPN.qaPanels[0].answerEF.setText("S12"));
        click("Next >");
    }

    /** Answers each message or question that shows with value, or closes it when value is null, noting its text. */
    private Timer answer(final Object value, final StringBuffer asked) {
        // Every 100 ms, checks each showing JDialog whose first content child is a JOptionPane.
        // With a null value it closes the dialog as the close box would; otherwise it sets the
        // pane's value as the user's choice. It keeps polling until the caller stops it.
        Timer answer = new Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    asked.append(pane.getMessage());
                    if (value == null)
                        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    else
                        pane.setValue(value);
                }
        });
        answer.start();
        return answer;
    }

    private FocalDataFile load() throws Exception {
        return load("s1.dat");
    }

    private FocalDataFile load(String name) throws Exception {
        FocalDataFile dat = new FocalDataFile();
        // Reads the named file from the temporary folder, using the format LoadSaveBroker
        // registers for FocalDataFile.
        LoadSaveBroker.load(new LoadSaveOption(dat, LoadSaveBroker.getformatFor(FocalDataFile.class),
                new File(tmp.getRoot(), name)));
        return dat;
    }

    /**
     * Joins the code labels in log order; for example, entries a, b and c give "abc".
     */
    private String codes(List entries) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < entries.size(); i++)
            buf.append(((CodeEntry) entries.get(i)).getCodeLabel());
        return buf.toString();
    }

    @After
    public void tearDown() throws Exception {
        QTSession.close();
        SwingUtilities.invokeAndWait(() -> {
            // Passing null installs a fresh default focus manager, dropping focus state left by
            // the test.
            KeyboardFocusManager.setCurrentKeyboardFocusManager(null);
            for (Window window : Window.getWindows())
                window.dispose();
        });
    }

    @Test
    public void captureStartKeysStop() throws Exception {
        open("");
        assertEquals(2, steps.getSelectedIndex());
        // Clicking the hours field gives the frame the keyboard, so the Robot's keys reach the
        // capture.
        mouseClick(steps.dataCapturePN.durationPN.getHoursTextField());
        click("Start");
        type("ab");
        assertFalse(root.canClose()); // Exit is refused while logging
        // c is not among the master's behaviours, yet the log below is expected to be "abc".
        type("c");
        click("Stop");

        FocalDataFile dat = load();
        List entries = dat.getLog().getEntries();
        assertEquals("abc", codes(entries));
        assertEquals("S12", dat.getAnswers()[0]);
        // Observation times must never go backwards and must not pass the logged duration. Unlike
        // the video capture, the start time is a real clock time rather than 0.
        long last = 0;
        for (int i = 0; i < entries.size(); i++) {
            long t = ((CodeEntry) entries.get(i)).getObservationTime();
            assertTrue(t >= last);
            last = t;
        }
        assertTrue(last <= dat.getLog().getDuration());
        assertTrue(dat.getLog().getStartTime().getTime() > 0);
    }

    @Test
    public void keysAfterPauseLeaveOutThePause() throws Exception {
        open("");
        mouseClick(steps.dataCapturePN.durationPN.getHoursTextField());
        // begin is taken before Start, so wall time covers the whole session, including the pause.
        long begin = System.currentTimeMillis();
        click("Start");
        type("a");
        click("Pause");
        assertFalse(enabled("< Back"));
        // A key typed while paused is not logged, so only "ab" is expected.
        type("x");
        Thread.sleep(1000);
        click("Pause");
        type("b");
        click("Stop");
        long wall = System.currentTimeMillis() - begin;

        FocalDataFile dat = load();
        List entries = dat.getLog().getEntries();
        assertEquals("ab", codes(entries));
        long running = dat.getLog().getDuration();
        // The duration counts only running time; for example, with 3500 ms of wall time and a
        // pause of at least 1000 ms, running must be below 2500.
        assertTrue(running < wall - 1000);
        assertTrue(((CodeEntry) entries.get(1)).getObservationTime() <= running);
    }

    @Test
    public void sessionStopsWhenTheDurationRunsOut() throws Exception {
        open("");
        mouseClick(steps.dataCapturePN.durationPN.getHoursTextField());
        edt(() -> {
            // With the minutes blank and seconds set to 1, the session lasts one second; the
            // logged duration of 1000 confirms this.
            steps.dataCapturePN.durationPN.getMinutesTextField().setText("");
            steps.dataCapturePN.durationPN.getSecondsTextField().setText("1");
        });
        click("Start");
        type("a");
        // Sleeping 1.5 s lets the one-second session end, so b, typed afterwards, is not logged.
        Thread.sleep(1500);
        type("b");
        click("New");

        FocalDataFile dat = load();
        assertEquals("a", codes(dat.getLog().getEntries()));
        assertEquals(1000, dat.getLog().getDuration());
    }

    /**
     * The time limit fails the test if click never returns, for example when a modal question is
     * left unanswered.
     */
    @Test(timeout = 60000)
    public void newStartsAnotherFileAfterAskingBeforeOverwriting() throws Exception {
        open("");
        mouseClick(steps.dataCapturePN.durationPN.getHoursTextField());
        click("Start");
        type("a");
        click("Stop");
        click("New");
        // New goes back to the file step and keeps the master's path.
        assertEquals(0, steps.getSelectedIndex());
        edt(() -> assertEquals(new File(tmp.getRoot(), "study.fmf").getPath(), steps.pathPN.fmfEF.getText()));

        // s1.dat is still named and now exists: Next asks; the user closes the question, then cancels, and stays on Files
        Timer close = answer(null, new StringBuffer());
        click("Next >");
        // click returns only after the modal question has closed, so the timer can be stopped
        // straight away.
        close.stop();
        assertEquals(0, steps.getSelectedIndex());
        StringBuffer asked = new StringBuffer();
        Timer cancel = answer(Integer.valueOf(JOptionPane.CANCEL_OPTION), asked);
        click("Next >");
        cancel.stop();
        assertEquals("s1.dat already exists. OK to overwrite it?", asked.toString());
        assertEquals(0, steps.getSelectedIndex());

        // A new name, s2, raises no overwrite question; the next two clicks pass the file step and
        // then the question step.
        edt(() -> steps.pathPN.fileNameEF.setText(new File(tmp.getRoot(), "s2").getPath()));
        click("Next >");
        click("Next >");
        mouseClick(steps.dataCapturePN.durationPN.getHoursTextField());
        click("Start");
        type("b");
        click("Stop");
        // s1.dat is left as it was, and the second session went to s2.dat.
        assertEquals("a", codes(load("s1.dat").getLog().getEntries()));
        assertEquals("b", codes(load("s2.dat").getLog().getEntries()));
    }

    @Test
    public void aMasterThatNoLongerLoadsIsReportedAndKept() throws Exception {
        open("");
        File fmf = new File(tmp.getRoot(), "study.fmf");
        FileWriter w = new FileWriter(fmf);
        // Overwrites the master with a data-file header and sets its modification time a minute
        // ahead, so it differs from when open read it.
        w.write("FileFormat=DAT1.0\n");
        w.close();
        fmf.setLastModified(System.currentTimeMillis() + 60000);
        PanelDataCaptureButtons buttons = null;
        // Finds the button view among the capture step's children; buttons stays null if there is
        // none.
        for (Component c : steps.dataCapturePN.getComponents())
            if (c instanceof PanelDataCaptureButtons)
                buttons = (PanelDataCaptureButtons) c;
        final PanelDataCaptureButtons view = buttons;
        FocalDataFile subject = (FocalDataFile) root.getSubject();

        StringBuffer asked = new StringBuffer();
        Timer close = answer(null, asked);
        // The Behaviors button leads to the message, while the code maps keep the count they had
        // from the readable master.
        edt(() -> view.getBehaviorsButton().doClick());
        assertTrue(asked.toString(), asked.toString().contains("is not a focal master"));
        assertEquals(2, subject.getFocalMasterFile().getCodeMaps(true).size());
        asked.setLength(0);
        // Making the tablet active again reports the same message and still keeps the old code
        // maps.
        edt(() -> root.setActive());
        close.stop();
        assertTrue(asked.toString(), asked.toString().contains("is not a focal master"));
        assertEquals(2, subject.getFocalMasterFile().getCodeMaps(true).size());
    }

    @Test
    public void captureAgainstTheVideo() throws Exception {
        // The QuickTime session is opened before the video step is built; tearDown closes it.
        QTSession.open();
        open(new File(tmp.getRoot(), "movie.mov").getPath());
        assertEquals(3, steps.getSelectedIndex());
        // Clicking the count-up button gives the frame the keyboard.
        mouseClick(steps.videoCapturePN.dynamicTimerPN.countsUpRB);
        long begin = System.currentTimeMillis();
        // Presses play on each visible PanelVideo window.
        edt(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof PanelVideo && window.isVisible())
                    ((PanelVideo) window).playPB.doClick();
        });
        // The video plays for 500 ms before the first key, so its time is expected to be at least
        // 400.
        Thread.sleep(500);
        // b is not logged here, while 4, > and 7 are, giving "4>7".
        type("4>b7");
        long played = System.currentTimeMillis() - begin;
        // the window may not close until the capture is saved
        edt(() -> assertFalse(root.canClose()));
        click("Save");
        edt(() -> assertTrue(root.canClose()));

        FocalDataFile dat = load();
        // Start and stop are on the video's clock, from 0 to 600000, the master's Duration value.
        assertEquals(0, dat.getLog().getStartTime().getTime());
        assertEquals(600000, dat.getLog().getStopTime().getTime());
        List entries = dat.getLog().getEntries();
        assertEquals("4>7", codes(entries));
        long first = ((CodeEntry) entries.get(0)).getObservationTime();
        long last = ((CodeEntry) entries.get(2)).getObservationTime();
        assertTrue(first >= 400);
        // The last key comes after the first and no later than the wall time since play was
        // pressed.
        assertTrue(last > first && last <= played);
    }
}
