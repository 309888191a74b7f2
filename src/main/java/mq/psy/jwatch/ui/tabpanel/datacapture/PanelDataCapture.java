/*
 * Runs a timed observation session: the user sets a duration (or leaves it blank for an open-ended
 * count), starts a Stopwatch that calls tick back every TICK_INTERVAL ms to refresh the timer
 * fields, and every character typed while the watch runs becomes a code entry in the subject
 * FocalDataFile's log, saved incrementally through saveOption. doStart installs a custom keyboard
 * focus manager that swallows focus and key traffic for this panel and routes typed keys to
 * doAddEntry; tidyupOnStop restores the saved manager, fixes the log's stop time, makes the
 * closing save and re-enables the inputs. The fields watch, watchRunning, inPause, lastStarted,
 * lastElapsed, duration and saveOption carry session state between these methods. setupForEvents
 * must run before setActive or doStart, since it creates the local focus manager they use, and
 * doStart must run before stop or pause, which use watch and saveOption.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveIncrementalOption;
import mq.psy.jwatch.ui.PanelScrollableTable;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tablemodel.TableModelDataCapture;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.ui.tabpanel.PanelDataCaptureButtons;
import mq.psy.jwatch.ui.tabpanel.PanelDuration;
import mq.psy.jwatch.util.MillisecondFormatter;
import mq.psy.jwatch.util.Stopwatch;
import mq.psy.jwatch.util.StopwatchClient;

/**
 * Data capture panel. Here the user sets the duration and duration mode of the
 * watch, and whether sounds are enabled. Then they click start.
 * <p>
 * Entries are shown in the table at the bottom of the panel.
 * The dynamic timer panel displays a running timer counting up or down depending
 * on the mode selected. When the timer ends, a sound can be played.
 */
public class PanelDataCapture extends TabletPanelImpl implements StopwatchClient {
	private final int HOUR_UNIT = 60 * 60; // number seconds in an hour

	private final int MILLISECOND_UNIT = 1000; // number milliseconds in a second

	private final int MINUTE_UNIT = 60; // number seconds in minute

	private final long MAX_DURATION_MS = Integer.MAX_VALUE * (long) MILLISECOND_UNIT; // 2147483647 * 1000 ( max int * ms )

	/**
	 * Milliseconds between tick callbacks; passed to the Stopwatch created in doStart.
	 */
	private final long TICK_INTERVAL = 50;

	/**
	 * Planned session length in ms, set only in doStart: from the three duration fields, or
	 * MAX_DURATION_MS when all are blank; setEnabledComponents and tidyupOnStop read it.
	 */
	private long duration;

	/**
	 * Wall-clock ms at which the watch last began or resumed running; tidyupOnStop combines it
	 * with lastElapsed to take paused time out of the stop time.
	 */
	long lastStarted = 0;

	/**
	 * Running time reported by the watch at the most recent pause; reset to 0 at each start.
	 */
	long lastElapsed = 0;

	PanelScrollableTable codeEntryPN = new PanelScrollableTable();

	PanelDuration durationPN = new PanelDuration(true);

	PanelBidirectionWatch dynamicTimerPN = new PanelBidirectionWatch();

	JTextField dynamicHourEF;

	JTextField dynamicMinuteEF;

	JTextField dynamicSecondEF;

	/**
	 * Incremental save option for the current subject, built in doStart; every captured entry and
	 * the closing save go through it, so it is null until the first start.
	 */
	LoadSaveIncrementalOption saveOption;

	GridBagLayout gridBagLayout1 = new GridBagLayout();

	private TableModelDataCapture tableModel = new TableModelDataCapture();

	private PanelSound soundPN = new PanelSound();

	private PanelDataCaptureButtons viewPN = new PanelDataCaptureButtons();

	private Stopwatch watch;

	/**
	 * True only from start or resume until pause or stop; the focus manager and doAddEntry capture
	 * keys only while it is set.
	 */
	private boolean watchRunning;

	/**
	 * Set while the watch is paused; decides how tidyupOnStop computes the stop time and whether
	 * clicks send focus back to the pause button.
	 */
	boolean inPause = false;

	/**
	 * Read during field initialisation, so the tooltips are loaded before the constructor calls
	 * setToolTips.
	 */
	Properties tooltips = getTabletFrame().getTooltips();

	/**
	 * Manager that was current when installFocusManager ran; restoreFocusManager puts it back.
	 */
	private KeyboardFocusManager savedFocusManager;

	/**
	 * Created in setupFocusManager and installed only for the length of a session.
	 */
	private KeyboardFocusManager localFocusManager;

	/**
	 * Builds the layout, then applies tooltips; any exception is printed and the panel is left as
	 * far as it got.
	 */
	public PanelDataCapture() {
		try {
			jbInit();
			setToolTips();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void createDefaultActions() {
		// Adds back, start, pause, stop and new after the inherited actions, in that order, each
		// delegating to the matching do method; pause is thus tablet button 2.
		super.createDefaultActions();
		// Define Back
		Action action = new Action(this) {
			public void run() {
				doBack();
			}

			public String getLabel() {
				return "< Back";
			}

			public boolean canExecute() {
				return !isWatchRunning() && !inPause;
			}
		};
		actions.add(action);
		// Define Start
		action = new Action(this) {
			public void run() {
				doStart();
			}

			public String getLabel() {
				return "Start";
			}

			public boolean canExecute() {
				return !isWatchRunning() && !inPause && !isDataLogged();
			}
		};
		actions.add(action);
		// Define Pause
		action = new Action(this) {
			public void run() {
				doPause();
			}

			public String getLabel() {
				return "Pause";
			}

			public boolean canExecute() {
				return isWatchRunning() || inPause;
			}
		};
		actions.add(action);
		// Define Stop
		action = new Action(this) {
			public void run() {
				doStop();
			}

			public String getLabel() {
				return "Stop";
			}

			public boolean canExecute() {
				return isWatchRunning() || inPause;
			}
		};
		actions.add(action);
		// Define New
		action = new Action(this) {
			public void run() {
				doNew();
			}

			public String getLabel() {
				return "New";
			}

			public boolean canExecute() {
				return isDataLogged();
			}
		};
		actions.add(action);
	}

	/**
	 * Information sent from the stopwatch every TICK_INTERVAL milliseconds.
	 * 
	 * @param watch
	 *            object that is sending the information to be displayed.
	 */
	public void tick(Stopwatch watch) {
		// Shows elapsed time when counting up, otherwise remaining time, so switching the radio
		// button mid-session changes the display on the next tick.
		long time;
		// Determine counter mode.
		if (dynamicTimerPN.countsUpRB.isSelected())
			time = watch.getTotalElapsed();
		else
			time = watch.getRemaining();

		dynamicHourEF.setText(MillisecondFormatter.getHoursString(time));
		dynamicMinuteEF.setText(MillisecondFormatter.getMinutesString(time));
		dynamicSecondEF.setText(MillisecondFormatter.getSecondsString(time));

		// The end check uses the wall clock, not the displayed value; once nothing remains the
		// watch is stopped, the panel tidied up exactly as for a manual stop, and listeners told
		// the actions changed.
		long remainingTime = watch.getRemainingAt(System.currentTimeMillis());
		if (remainingTime == 0) {
			watch.doStop();
			tidyupOnStop();
			fireActionsChanged();
		}
	}

	/**
	 * Implement abstract method
	 */
	public String getLabel() {
		// Label comes from the tablet root, which must be a JWatchTabletRootPanel.
		return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
	}

	public void doBack() {
		// Moves to the previous tabbed sibling, then hides the view panel.
		doBackTabbedSibling();
		viewPN.doHide();
	}

	/**
	 * Return to the start of the data capture process
	 */
	public void doBackDataCapturePathSibling() {
		// Selecting tab 0 and enabling only that tab returns the user to the first step of the
		// capture path.
		TabbedPaneDataCapture tp = (TabbedPaneDataCapture) getTabbedParent();
		tp.setSelectedIndex(0);
		tp.enableSelectedTab();
	}

	/**
	 * Start the watch.
	 */
	protected void doStart() {
		lastElapsed = 0; // Reset the elapsed time of the last pause
		FocalDataFile subject = (FocalDataFile) getSubject();
		// The start time is set before the opening save so that save records it; once the watch
		// runs it is replaced by the watch's own start time.
		Date now = new Date();
		subject.getLog().setStartTime(now);
		
		saveOption = new LoadSaveIncrementalOption(
			subject,
			LoadSaveBroker.getformatFor(FocalDataFile.class),
			subject.getFileHandle(),
			true);
		// If the opening save fails the start time is cleared and doStart returns: no watch is
		// created and the fields stay enabled.
		try {
			LoadSaveBroker.save(saveOption);
		} catch (LoadSaveException e) {
			showSaveErrorMessage(e);
			subject.getLog().setStartTime(null);
			return;
		}
				
		// Each field is empty or holds a plain integer: PositiveIntegerTextField takes digits only,
		// at most nine, so Integer.parseInt cannot throw here after the opening save.
		String hourTextField = durationPN.getHoursTextField().getText();
		String minuteTextField = durationPN.getMinutesTextField().getText();
		String secondTextField = durationPN.getSecondsTextField().getText();
		boolean durationEmpty = true;

		// Parse the values from the text fields if there are any present.
		int hours;
		if (hourTextField.equals("")) {
			hours = 0;
		} else {
			hours = Integer.parseInt(hourTextField);
			durationEmpty = false;
		}

		int minutes;
		if (minuteTextField.equals("")) {
			minutes = 0;
		} else {
			minutes = Integer.parseInt(minuteTextField);
			durationEmpty = false;
		}

		int seconds;
		if (secondTextField.equals("")) {
			seconds = 0;
		} else {
			seconds = Integer.parseInt(secondTextField);
			durationEmpty = false;
		}

		// All three blank means an open-ended session: the duration becomes MAX_DURATION_MS and
		// the display is forced to count up.
		if (durationEmpty) { // All text fields blank.
			// Set the defaults values for the panel
			setDuration(MAX_DURATION_MS);
			dynamicTimerPN.countsUpRB.setSelected(true);
			dynamicTimerPN.countsDownRB.setSelected(false);
		} else {
			// Example: 1 h 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
			setDuration(
				  ((long) hours * HOUR_UNIT * MILLISECOND_UNIT)
				+ ((long) minutes * MINUTE_UNIT * MILLISECOND_UNIT)
				+ (long) seconds * MILLISECOND_UNIT);
		}

		// Must follow setDuration, because the count-down button is enabled only when the duration
		// is below MAX_DURATION_MS.
		setEnabledComponents(false);

		// From here the local focus manager intercepts events, so typed characters become log
		// entries instead of reaching components.
		installFocusManager();

		// Setup the new watch and start it.
		watch = new Stopwatch(this, TICK_INTERVAL, getDuration());
		watch.start();
		subject.getLog().setStartTime(new Date(watch.getStart())); // Can't assume the watch is started before we can even
		                                                         // set the start time.
		lastStarted = watch.getStart();

		setWatchRunning(true);
		// Focus moves to the button at index 2 of the tablet button panel; invokeLater defers the
		// request until the current event has been handled.
		final JButton pauseButton = getButton(2);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pauseButton.requestFocusInWindow();
			}
		});

    // With no default button, Enter cannot trigger a root-pane button during capture.
    getTabletFrame().getRootPane().setDefaultButton(null);
	}
	/**
	 * Modal error dialog with the exception message appended; used by the opening, per-entry and
	 * closing saves.
	 */
	private void showSaveErrorMessage(LoadSaveException e){
		JOptionPane.showMessageDialog(
		this,
		"Error saving to Focal Data File.\n"+e.getMessage(),
		"Saving Focal Data",
		JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Enable or disable the components which are disabled during data collection.
	 * 
	 * @param flag -
	 *          must be true to enable the components
	 */
	private void setEnabledComponents(boolean flag) {
		durationPN.getHoursTextField().setEnabled(flag);
		durationPN.getMinutesTextField().setEnabled(flag);
		durationPN.getSecondsTextField().setEnabled(flag);
		// Enabling unlocks all tabs; disabling keeps only the current tab selectable, so no other
		// tab can be chosen mid-session.
		if (flag) {
			getTabletRoot().getTabbedParent().enableAllTabs();
			dynamicTimerPN.countsDownRB.setEnabled(true);
		} else {
			getTabletRoot().getTabbedParent().enableSelectedTab();
			// Count down is offered only for a finite duration; with the open-ended
			// MAX_DURATION_MS it stays disabled.
			dynamicTimerPN.countsDownRB.setEnabled(getDuration() < MAX_DURATION_MS);
		}
		
		// Every JButton in the frame's default button panel follows the same flag; other kinds of
		// component there are left alone.
		JPanel defaultButtonPanel = getTabletFrame().getButtonBar().getDefaultButtonPanel();
		for (int i = 0; i < defaultButtonPanel.getComponentCount(); i++) {
			Component c = defaultButtonPanel.getComponent(i);
			if (c instanceof JButton) {
				((JButton)c).setEnabled(flag);
			}
		}
	}

	/**
	 * Stop the current watch.
	 */
	protected void doStop() {
		// When paused, the watch is not told to stop again; tidyupOnStop then works from the
		// bookkeeping made at the pause.
		if (isWatchRunning())
			watch.doStop();
		tidyupOnStop();
	}

	/**
	 * Pause the current watch or resume it.
	 */
	protected void doPause() {
		// One action toggles: a running watch is paused, otherwise the watch is resumed. Each
		// branch passes the same instant to the watch and to the tidy-up so both agree on it.
		if (isWatchRunning()) { // Watch is running. Pause it.
			Date startPause = new Date();
			watch.doPause(startPause.getTime());
			inPause = true;
			tidyupOnPause(startPause);
		} else { // Watch is paused. Resume it.
			Date stopPause = new Date();
			watch.outPause(stopPause.getTime());
			inPause = false;
			doStartAfterPause(stopPause);
		}
	}

	/**
	 * Called after a period of pausing, once the watch has left pause mode via
	 * Stopwatch.outPause().
	 * 
	 * @param stopPause
	 *          Time at which the pause ended.
	 */
	protected void doStartAfterPause(Date stopPause) {
		setWatchRunning(true);
		// The resume instant becomes lastStarted, which tidyupOnStop uses to subtract the time
		// spent paused.
		lastStarted = stopPause.getTime();
		// As in doStart, focus returns to button index 2 after the current event, and the default
		// button is cleared again.
		final JButton pauseButton = getButton(2);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pauseButton.requestFocusInWindow();
			}
		});
    getTabletFrame().getRootPane().setDefaultButton(null);
	}

	/**
	 * Mark the watch as not running and record the time elapsed before the pause.
	 */
	private void tidyupOnPause(Date startPause) {
		lastElapsed = startPause.getTime();
		setWatchRunning(false);

		// This watch figure is what tidyupOnStop adds to the start time if the session is stopped
		// while still paused.
		lastElapsed = watch.getLastElapsed();
	}

	/**
	 * Enables the components that were disabled when the watch started. This
	 * method is also called when the watch has finished via time running out.
	 */
	private void tidyupOnStop() {
		Date stopTime = null;
		FocalDataFile subject = (FocalDataFile) getSubject();
		Date startTime = subject.getLog().getStartTime();

		// Stopped while paused: the stop time is the start plus the running time recorded at the
		// pause, e.g. start 10:00:00 with 90,000 ms elapsed gives 10:01:30.
		if (inPause) {
			stopTime = new Date(startTime.getTime() + lastElapsed);
			inPause = false;
		} else {
			Date now = new Date();
			setWatchRunning(false);

			// Otherwise the stop time is now minus the paused gap, capped at the planned end.
			// Example: start 0, pause at 60,000 (lastElapsed 60,000), resume at 100,000, stop at
			// 130,000: gap 40,000, stop 90,000. Without a pause, a tick-driven stop at 60,050 with
			// a 60,000 duration is capped to 60,000.
			long plannedStopTime = startTime.getTime() + getDuration();
			long nowStopTime = now.getTime() - (lastStarted - startTime.getTime() - lastElapsed);
			stopTime = nowStopTime < plannedStopTime ? new Date(nowStopTime) : new Date(plannedStopTime);
		}
		// Set before the closing save below so the saved log includes it.
		subject.getLog().setStopTime(stopTime);
		// Key events return to normal handling once the saved manager is back.
		restoreFocusManager();

		// Add an extra blank entry to the view so that the user has a target for
		// keyboard entry.
		final JTable table = codeEntryPN.getCodeDescriptionTable();
		TableModelDataCapture tableModel = (TableModelDataCapture) table.getModel();
		tableModel.addDummyRow();
		// Selecting the dummy row gives keyboard entry a target row.
		final int lastRow = tableModel.getRowCount() - 1;
		table.setRowSelectionInterval(lastRow, lastRow);
		
		// Restore the UI.
		setEnabledComponents(true);
		
		AudioClip audioClip = null;
		
		// Play the 'watch finished' sound if required.
		if (soundPN.getSoundOnButton().isSelected() == true) {
			URL soundUrl = getClass().getResource(getTabletFrame().getSettings().getProperty("EOFSound"));
			audioClip = Applet.newAudioClip(soundUrl);
		}
		// The closing save runs after the stop time is set and uses the same option as the
		// per-entry saves; a failure is only reported.
		saveOption.setMore(false);
		try {
			LoadSaveBroker.save(saveOption);
		} catch (LoadSaveException e) {
			showSaveErrorMessage(e);
		}
		
		// Scroll the views down to ensure that they are showing a good view.
		final AudioClip copyClip = audioClip;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scrollToEofRow(table, lastRow, 1);
				if (copyClip != null)
					copyClip.play();
				
			}
		});
	}

	/**
	 * Called when the user clicks the New option.
	 */
	protected void doNew() {
		// A fresh data file replaces the subject; when the previous one exists its file handle and
		// master file carry over to the next session, then the view returns to the first tab.
		FocalDataFile newdat = new FocalDataFile();
		FocalDataFile olddat = (FocalDataFile) getTabletRoot().getSubject();
		if (olddat.exists()) {
			// Set fields from last data collection
			newdat.setFileHandle(olddat.getFileHandle());
			newdat.setFocalMasterFile(olddat.getFocalMasterFile());
		}
		getTabletRoot().setSubject(newdat);
		doBackDataCapturePathSibling();
	}

	/**
	 * Planned duration of the watch in milliseconds.
	 * 
	 * @return long
	 */
	private long getDuration() {
		// Value is only meaningful after doStart has set it.
		return duration;
	}

	/**
	 * Planned duration of the watch in milliseconds.
	 * 
	 * @param time
	 *          The duration
	 */
	private void setDuration(long time) {
		duration = time;
	}

	/**
	 * Supply the tooltips for this panel
	 */
	protected void setToolTips() {
		// Tooltip text comes from keys in the frame's tooltip properties; a missing key yields
		// null text.
		codeEntryPN.setToolTipText(tooltips.getProperty("PanelDataCapture.codeEntryPN"));
		codeEntryPN.getCodeDescriptionTable().setToolTipText(
				tooltips.getProperty("PanelDataCapture.codeEntryPN"));
		codeEntryPN.getCodeDescriptionTable().getTableHeader().setToolTipText(
				tooltips.getProperty("PanelDataCapture.codeEntryPN.codeDescriptionTA"));
		dynamicTimerPN.setToolTipText(tooltips.getProperty("PanelDataCapture.dynamicTimerPN"));
		durationPN.setToolTipText(tooltips.getProperty("PanelDuration"));
		durationPN.getHoursTextField()
				.setToolTipText(tooltips.getProperty("PanelDuration.hoursEF"));
		durationPN.getMinutesTextField().setToolTipText(
				tooltips.getProperty("PanelDuration.minutesEF"));
		durationPN.getSecondsTextField().setToolTipText(
				tooltips.getProperty("PanelDuration.secondsEF"));
	}

	void jbInit() throws Exception {
		// Row 0 holds the duration, timer, sound and view panels left to right; row 1 is the entry
		// table spanning four columns and taking all spare space through its 1.0 weights.
		setLayout(gridBagLayout1);
		add(codeEntryPN, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(8, 0, 4, 1), 0, 0));
		add(durationPN, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(8, 2, 0, 2), 0, 0));
		add(dynamicTimerPN, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 2, 0, 2), 0,
				0));
		add(soundPN, new GridBagConstraints(2, 0, GridBagConstraints.RELATIVE, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 2, 0, 2),
				0, 0));
		add(viewPN, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 2, 0, 2),
				0, 0));

		durationPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Duration"), BorderFactory.createEmptyBorder(16, 0, 10, 0)));
		dynamicTimerPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Timer"), BorderFactory.createEmptyBorder(5, 2, 0, 2)));
		soundPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Sound"), BorderFactory.createEmptyBorder(5, 2, 0, 2)));
		viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("View"), BorderFactory.createEmptyBorder(0, 2, 6, 2)));
		codeEntryPN.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 2));

		// Define the dynamic timer components of interest
		dynamicHourEF = dynamicTimerPN.timerPN.getHoursTextField();
		dynamicMinuteEF = dynamicTimerPN.timerPN.getMinutesTextField();
		dynamicSecondEF = dynamicTimerPN.timerPN.getSecondsTextField();
		dynamicHourEF.setHorizontalAlignment(SwingConstants.CENTER);
		dynamicMinuteEF.setHorizontalAlignment(SwingConstants.CENTER);
		dynamicSecondEF.setHorizontalAlignment(SwingConstants.CENTER);

		durationPN.getHoursTextField().setHorizontalAlignment(SwingConstants.CENTER);
		durationPN.getMinutesTextField().setHorizontalAlignment(SwingConstants.CENTER);
		durationPN.getSecondsTextField().setHorizontalAlignment(SwingConstants.CENTER);

		// The table shows tableModel, which loadFromSubject later binds to the subject's log.
		codeEntryPN.getCodeDescriptionTable().setModel(tableModel);

	}

	/**
	 * Load the data from the underlying file.
	 */
	public void loadFromSubject() {
		FocalDataFile subject = (FocalDataFile) getSubject();
		FocalMasterFile fmf = subject.getFocalMasterFile();
		// Settings come from the master file when it exists; a zero or negative duration there
		// means open-ended, shown as blank fields that doStart turns into MAX_DURATION_MS.
		if (fmf.exists()) {
			if (fmf.getDuration() > 0) {
				durationPN.getHoursTextField().setText(
						MillisecondFormatter.getHoursString(fmf.getDuration()));
				durationPN.getMinutesTextField().setText(
						MillisecondFormatter.getMinutesString(fmf.getDuration()));
				durationPN.getSecondsTextField().setText(
						MillisecondFormatter.getSecondsString(fmf.getDuration()));
			} else {
				clearDurationText();
			}
			dynamicTimerPN.countsUpRB.setSelected(fmf.isCountUp());
			dynamicTimerPN.countsDownRB.setSelected(!fmf.isCountUp());
			soundPN.soundOnRB.setSelected(fmf.isSoundOn());
			soundPN.soundOffRB.setSelected(!fmf.isSoundOn());

			// The master file's current base name is added to the view panel's title.
			String name = fmf.getCurrentBaseName();

			viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder("View - " + name), BorderFactory.createEmptyBorder(0, 2, 6,
					2)));
		} else {
			// Without a master file: blank duration, counting up and sound on.
			clearDurationText();
			dynamicTimerPN.countsUpRB.setSelected(true);
			dynamicTimerPN.countsDownRB.setSelected(false);
			soundPN.soundOnRB.setSelected(true);
			soundPN.soundOffRB.setSelected(false);

			viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder("View"), BorderFactory.createEmptyBorder(0, 2, 6, 2)));
		}

		// The running display starts at zero until the first tick.
		dynamicHourEF.setText("00");
		dynamicMinuteEF.setText("00");
		dynamicSecondEF.setText("00");

		// Add the entries from the files to the table model.
		tableModel.removeDummyRow();
		tableModel.setSubject(subject);
		subject.getLog().addEntryChangeListener(tableModel);

	}

	private void clearDurationText() {
		durationPN.getHoursTextField().setText("");
		durationPN.getMinutesTextField().setText("");
		durationPN.getSecondsTextField().setText("");
	}

	/**
	 * Not used by this panel; entries are saved as they are captured.
	 */
	public void saveToSubject() {
		// Do nothing.
	}

	/**
	 * Indicate if this watch has been run and the data logged
	 * to file.  
	 */
	final boolean isDataLogged(){
		FocalDataFile dataFile = (FocalDataFile) getSubject();
		// In this class only tidyupOnStop sets a stop time, so non-null means a session has
		// finished and been logged.
		return (dataFile.getLog().getStopTime() !=null);
	}
	/**
	 * Indicate if the watch is currently running. Recorded events are only
	 * acceptable when the watch is running.
	 */
	final boolean isWatchRunning() {
		return watchRunning;
	}

	/**
	 * Set the running state of the watch.
	 */
	private void setWatchRunning(boolean flag) {
		watchRunning = flag;
	}

	/**
	 * Set up the focus manager and the listeners that return the focus to the
	 * pause button while paused.
	 */
	public void setupForEvents() {
		super.setupForEvents();
		// The local focus manager is created here, so this must run before setActive or doStart
		// use it.
		setupFocusManager();
		// Each listener below sends focus back to the pause button after a click on an already
		// selected control while paused, so keyboard focus does not stay on the clicked control.
		soundPN.soundOnRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
			}

			public void mouseReleased(MouseEvent me) {
			}

			public void mouseEntered(MouseEvent me) {
			}

			public void mouseExited(MouseEvent me) {
			}

			public void mouseClicked(MouseEvent me) {
				final JButton pauseButton = getButton(2);
				if (soundPN.soundOnRB.isSelected() && inPause)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pauseButton.requestFocusInWindow();
						}
					});
			}
		});

		soundPN.soundOffRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
			}

			public void mouseReleased(MouseEvent me) {
			}

			public void mouseEntered(MouseEvent me) {
			}

			public void mouseExited(MouseEvent me) {
			}

			public void mouseClicked(MouseEvent me) {
				final JButton pauseButton = getButton(2);
				if (soundPN.soundOffRB.isSelected() && inPause)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pauseButton.requestFocusInWindow();
						}
					});
			}
		});

		// getButton throws ArrayIndexOutOfBoundsException when the tablet button panel has fewer
		// than three components; that case is ignored.
		viewPN.addPropertyChangeListener("buttons", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				try {
					final JButton pauseButton = getButton(2);
					if (inPause)
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								pauseButton.requestFocusInWindow();
							}
						});
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					// Ignore. The button panel holds no pause button.
				}
			}
		});

		dynamicTimerPN.countsUpRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
			}

			public void mouseReleased(MouseEvent me) {
			}

			public void mouseEntered(MouseEvent me) {
			}

			public void mouseExited(MouseEvent me) {
			}

			public void mouseClicked(MouseEvent me) {
				final JButton pauseButton = getButton(2);
				if (dynamicTimerPN.countsUpRB.isSelected() && inPause)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pauseButton.requestFocusInWindow();
						}
					});
			}
		});

		dynamicTimerPN.countsDownRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
			}

			public void mouseReleased(MouseEvent me) {
			}

			public void mouseEntered(MouseEvent me) {
			}

			public void mouseExited(MouseEvent me) {
			}

			public void mouseClicked(MouseEvent me) {
				final JButton pauseButton = getButton(2);
				if (dynamicTimerPN.countsDownRB.isSelected() && inPause)
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pauseButton.requestFocusInWindow();
						}
					});
			}
		});

	}

	public void setActive() {
		super.setActive();
		// A new policy is built on each activation because it fetches the frame's buttons when
		// constructed; it is set on the local manager and on this panel as focus-cycle root, and
		// focus starts at the hours field.
		LocalFocusTraversalPolicy lftp = new LocalFocusTraversalPolicy(this);
		localFocusManager.setDefaultFocusTraversalPolicy(lftp);
		setFocusTraversalPolicy(lftp);
		setFocusCycleRoot(true);
		durationPN.getHoursTextField().requestFocusInWindow();
	}

	protected void setupFocusManager() {

		// Events whose focus cycle root is not this panel go through normal dispatch. Inside it,
		// focus and window-focus changes and key presses and releases are reported as handled and
		// dropped; typed keys become entries while running and pass through otherwise. Any other
		// event id prints a stack trace and returns false.
		localFocusManager = new DefaultKeyboardFocusManager() {
			/**
			 * Entry for a key defined as a shortcut key.
			 */
			public boolean dispatchEvent(AWTEvent e) {
				boolean valueToReturn = false;
				int id = e.getID();

				Component owner = getFocusOwner();
				if (getCurrentFocusCycleRoot() != PanelDataCapture.this
						&& (owner == null || !isInMyFrame(owner))) { // Event not intended for this panel.
					valueToReturn = superDispatchEvent(e);
				} else {
					if (id == FocusEvent.FOCUS_GAINED) {
						valueToReturn = true;
					} else if (id == FocusEvent.FOCUS_LOST) {
						valueToReturn = true;
					} else if (id == WindowEvent.WINDOW_GAINED_FOCUS) {
						valueToReturn = true;
					} else if (id == WindowEvent.WINDOW_LOST_FOCUS) {
						valueToReturn = true;
					} else if (id == KeyEvent.KEY_RELEASED) {
						valueToReturn = true;
					} else if (id == KeyEvent.KEY_PRESSED) {
						valueToReturn = true;
					} else if (id != KeyEvent.KEY_TYPED) { // Any events other are not relevant.
						new Exception("Unknown message").printStackTrace();
					} else { // Get the key pressed
						KeyEvent ke = (KeyEvent) e;
						char keyChar = ke.getKeyChar();
						if (isWatchRunning()) { // Handle the message.
							// The key's own event time is used, so entries keep the moment of
							// typing even if dispatch is delayed.
							doAddEntry(keyChar, ke.getWhen());
							valueToReturn = true;
						} else { // No handler for this type of keyboard message. Let another
							// handle it.
							valueToReturn = superDispatchEvent(e);
						}
					}
				}

				return valueToReturn;
			}

			// Lets the anonymous subclass reach the inherited dispatchEvent from inside its own
			// override.
			boolean superDispatchEvent(AWTEvent e) {
				return super.dispatchEvent(e);
			}
		};
	}
	
	final boolean isInMyFrame(Component c) {
		// True when c lies inside the tablet frame's content pane.
		return getTabletFrame().getContentPane().isAncestorOf(c);
	}
	protected void installFocusManager() {
		// Saves the current manager for restoreFocusManager; a second install without a restore in
		// between would save the local manager itself.
		savedFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		KeyboardFocusManager.setCurrentKeyboardFocusManager(localFocusManager);
	}

	protected void restoreFocusManager() {
		// FocusManager inherits KeyboardFocusManager's static setter, so this reinstates whatever
		// installFocusManager saved.
		FocusManager.setCurrentKeyboardFocusManager(savedFocusManager);
	}

	/**
	 * Implement selection from keyboard
	 * 
	 * @param key
	 *          the code key typed
	 * @param timeStamp
	 *          time at which the key was typed
	 */
	protected void doAddEntry(char key, long timeStamp) {
		// Keys timestamped at or after the end of the duration are ignored even if tick has not
		// yet stopped the watch; each accepted key becomes a one-character Code.
		if (isWatchRunning() && watch.getRemainingAt(timeStamp) > 0) {
			FocalDataFile subject = (FocalDataFile) getSubject();
			// The entry is stamped in running time, so paused time is left out as in the stop time.
			long runningTime = watch.getStart() + getDuration() - watch.getRemainingAt(timeStamp);
			subject.getLog().addForCode(new Code(String.valueOf(key)), runningTime);

			// The new entry is taken to be the last log entry, which is selected and scrolled into
			// view.
			int lastRow = subject.getLog().getEntries().size()-1;
			JTable table = codeEntryPN.getCodeDescriptionTable();
			table.setRowSelectionInterval(lastRow, lastRow);
			table.scrollRectToVisible(table.getCellRect(lastRow, 1, true));

			// Saved after every entry so captured data reaches the file as it is typed; a failure
			// is reported and capture continues.
			try {
				LoadSaveBroker.save(saveOption);
			} catch (LoadSaveException e) {
				showSaveErrorMessage(e);
			}
		}

	}

	/**
	 * Scroll the table's viewport so that the row below the given cell is shown.
	 */
	private static void scrollToEofRow(JTable table, int row, int col) {
		// Without an enclosing scroll pane there is nothing to scroll.
		JScrollPane sp = getScrollPane(table);
		if (sp == null)
			return;

		// translate the cell location so that it is relative
		// to the view, assuming the northwest corner of the
		// view is (0,0)
		JViewport viewport = sp.getViewport();
		// The cell rectangle is moved into viewport coordinates and pushed down one row height, so
		// the area below the row is shown; e.g. row y 180, view y 100, row height 20 gives y 100.
		Rectangle r = table.getCellRect(row, col, true);
		Point p = viewport.getViewPosition();
		r.setLocation(r.x - p.x, r.y - p.y + table.getRowHeight());
		viewport.scrollRectToVisible(r);
	}

	private static JScrollPane getScrollPane(Component c) {
		// Starts from the parent, not c itself, and returns the nearest JScrollPane ancestor or
		// null.
		while ((c = c.getParent()) != null) {
			if (c instanceof JScrollPane)
				return (JScrollPane) c;
		}
		return null;
	}

	private JButton getButton(int n){
		// n is a position in the tablet button panel's component list; a component there that is
		// not a JButton fails the cast.
		return (JButton)getTabletFrame().getButtonBar().getTabletButtonPanel().getComponent(n);
	}

	/**
	 * Debug listener printing the component, its opposite and a stack trace on every focus change.
	 */
	class MyFocusListener implements FocusListener {

		public MyFocusListener() {
		}

		public void focusGained(FocusEvent e) {
			displayMessage("Focus gained", e);
			Exception ex = new Exception();
			ex.printStackTrace();
		}

		public void focusLost(FocusEvent e) {
			displayMessage("Focus lost", e);
			Exception ex = new Exception();
			ex.printStackTrace();
		}

		void displayMessage(String prefix, FocusEvent e) {
			System.out.println(prefix + ": " + e.getComponent());
			System.out.println("Opposite component: " + e.getOppositeComponent());
		}
	}

	class FocusChangeListener implements PropertyChangeListener {
		/**
		 * Prints old and new values for focusOwner and focusedWindow property events; other
		 * properties are ignored.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			Component oldComp = (Component) evt.getOldValue();
			Component newComp = (Component) evt.getNewValue();
			if ("focusOwner".equals(evt.getPropertyName())) {
				if (oldComp == null) {
					System.out.println("Old focus: null" + " New focus: " + newComp);
				} else {
					System.out.println("Old focus: " + oldComp + " New focus: " + newComp);
				}
			} else if ("focusedWindow".equals(evt.getPropertyName())) {
				if (oldComp == null) {
					System.out.println("Old focus window: null" + " New focus: " + newComp);
				} else {
					System.out.println("Old focus window: " + oldComp + " New focus window: "
							+ newComp);
				}
			}
		}
	}

	/**
	 * Fixed traversal cycle of eleven components: the three duration fields, the two counting
	 * radio buttons, the two sound buttons, then tablet buttons 1 to 4.
	 */
	static class LocalFocusTraversalPolicy extends FocusTraversalPolicy {
		private Component[] _components;
		private final PanelDataCapture owner;

		public LocalFocusTraversalPolicy(PanelDataCapture owner){
			this.owner = owner;
			// The components we are interested in
			_components = new Component[11];// the elements in traversal order
			_components[0] = owner.durationPN.getHoursTextField();
			_components[1] = owner.durationPN.getMinutesTextField();
			_components[2] = owner.durationPN.getSecondsTextField();
			_components[3] = owner.dynamicTimerPN.countsUpRB;
			_components[4] = owner.dynamicTimerPN.countsDownRB;
			_components[5] = owner.soundPN.getSoundOnButton();
			_components[6] = owner.soundPN.getSoundOffButton();
			_components[7] = owner.getButton(1);
			_components[8] = owner.getButton(2);
			_components[9] = owner.getButton(3);
			_components[10] = owner.getButton(4);
		}

		/**
		 * Only components in the array are recognised; any other component yields null.
		 */
		public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {

			for (int i = 0; i < _components.length; i++) {
				if (aComponent == _components[i]) {
					// Wraps past the end: i = 10 gives (10 + 1) % 11 = 0, the hours field.
					int j = (i + 1) % _components.length;
					return _components[j];
				}
			}
			return null;
		}

		public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
			for (int i = 0; i < _components.length; i++) {
				if (aComponent == _components[i]) {
					// Adding the length keeps the index non-negative: i = 0 gives (0 - 1 + 11) %
					// 11 = 10, the last button.
					int j = (i - 1 + _components.length) % _components.length;
					return _components[j];
				}
			}
			return null;
		}

		public Component getDefaultComponent(Container focusCycleRoot) {
			return _components[0];
		}

		public Component getFirstComponent(Container focusCycleRoot) {
			return _components[0];
		}

		public Component getInitialComponent(Window window) {
			return _components[0];
		}

		public Component getLastComponent(Container focusCycleRoot) {
			// Index 10 is the last slot filled in the constructor.
			return _components[10];
		}

	}
}
