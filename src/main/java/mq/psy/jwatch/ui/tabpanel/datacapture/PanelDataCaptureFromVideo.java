/*
 * Runs a tablet tab that logs coded key presses against a QuickTime video. setActive loads the
 * video from the focal data file, copies its length into the duration fields and calls
 * doMovieStart, which sets the log start time to zero, does a first incremental save and installs
 * a local keyboard focus manager. While that manager is installed, digit and some symbol key
 * presses inside the tablet frame become log entries stamped with the video time, and each entry
 * triggers another incremental save through the shared saveOption. saveFile closes the log at
 * start plus duration, sorts it, restores the earlier focus manager and writes the final save,
 * while doNew swaps in a fresh data file. The duration, saveOption and the two focus manager
 * fields are shared across these calls, so doMovieStart must run before any key is logged or
 * saveFile is called.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Date;
import java.util.List;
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

import quicktime.io.QTFile;

/*
 * Data capture panel that logs focal data codes against a QuickTime video.
 */
public class PanelDataCaptureFromVideo extends TabletPanelImpl {

	/**
	 * Seconds per hour and per minute, and milliseconds per second, used together to turn the
	 * hour, minute and second fields into milliseconds.
	 */
	private final int HOUR_UNIT 		= 3600; // 60 * 60
	private final int MILLISECOND_UNIT  = 1000;
	private final int MINUTE_UNIT 		= 60;
	/**
	 * The multiplication is done in long, so the result is 2147483647 * 1000 = 2,147,483,647,000
	 * ms with no int overflow. This value stands for "no duration entered": doMovieStart stores it
	 * when all three fields are empty, and setEnabledComponents allows counting down only when the
	 * duration is below it.
	 */
	private final long MAX_DURATION_MS  = Integer.MAX_VALUE * ((long)MILLISECOND_UNIT);
	private final long TICK_INTERVAL	= 50;
	/**
	 * Planned logging length in milliseconds. setActive takes it from the video, the NTSC and PAL
	 * handlers refresh it, and doMovieStart overwrites it from the duration fields; saveFile adds
	 * it to the log start time.
	 */
	private long duration;
	private long lastStarted = 0;
	private long lastElapsed = 0;

	PanelScrollableTable
		codeEntryPN = new PanelScrollableTable();
	PanelDuration
		durationPN = new PanelDuration(true);
	PanelBidirectionWatch
		dynamicTimerPN = new PanelBidirectionWatch();
	JTextField
		dynamicHourEF,
		dynamicMinuteEF,
		dynamicSecondEF;
	LoadSaveIncrementalOption saveOption;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TableModelDataCapture tableModel = new TableModelDataCapture();
	private PanelVideoSettings videoSettingsPN = new PanelVideoSettings();
	private PanelVideo videoPN = new PanelVideo();
	private PanelDataCaptureButtons viewPN = new PanelDataCaptureButtons();
	private Stopwatch watch;
	private boolean watchRunning;
	private boolean inPause = false;
	Properties tooltips;
	/**
	 * Keyboard focus manager that was current before installFocusManager ran; restoreFocusManager
	 * and the Ctrl or Alt branch of the local manager put it back.
	 */
	private KeyboardFocusManager savedFocusManager;	
	/**
	 * Manager built by setupFocusManager that turns code keys into log entries; it is only current
	 * between installFocusManager and restoreFocusManager.
	 */
	private KeyboardFocusManager localFocusManager;
	/**
	 * Last video time reported through videoTick.
	 */
	int currHour = 0;
	int currMinute = 0;
	int currSecond = 0;
	long currMillisecond = 0;


	public PanelDataCaptureFromVideo() {
		// The tooltips must be loaded before jbInit and setToolTips, because setToolTips reads
		// keys from this Properties object.
		tooltips = getTabletFrame().getTooltips(); 
		try {
			jbInit();
					setToolTips();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void createDefaultActions() {
		// Three actions are added after the superclass's own ones: start logging, start a new
		// file, and save the file.
		super.createDefaultActions();
		Action action;
		
		action = new Action(this) {
			public void run() {
				doMovieStart();
			}

			public String getLabel() {
				return "Start";
			}
		};
		actions.add(action);

		action = new Action(this) {
			public void run() {
				doNew();
			}

			public String getLabel() {
				return "New";
			}
		};
		actions.add(action);

		action = new Action(this) {
			public void run() {
				saveFile();
			}

			public String getLabel() {
				return "Save";
			}
		};
		actions.add(action);
	}
	
	
	/**
 	* Shows the current video time in the timer fields and remembers it.
 	*/
	public void videoTick(int currHour, int currMinute, int currSecond, long currMillisecond){

			// Only hours, minutes and seconds are shown; the millisecond part is stored but never
			// displayed.
			dynamicHourEF.setText(Integer.toString(currHour));
			dynamicMinuteEF.setText(Integer.toString(currMinute));
			dynamicSecondEF.setText(Integer.toString(currSecond));
			this.currHour = currHour;
			this.currMinute = currMinute;
			this.currSecond = currSecond;
			this.currMillisecond = currMillisecond;
		
	}

	public String getLabel() {
		return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
	}

	public void doBack() {
		// Leaving the tab hides the view buttons and the video window as well as moving back a
		// tab.
		doBackTabbedSibling();
		viewPN.doHide();
		videoPN.leave();
	}

	public void doBackTabbedSibling() {
		int index = tabIndexOfThis();
		if(index > 0)
			getTabbedParent().setSelectedIndex(index - 2);
		getTabbedParent().enableSelectedTab();
	}

	// Back to the first tab of the data capture path.
	public void doBackDataCapturePathSibling() {
		// Tab index 0 is the start of the data capture path; enabling only that tab keeps the user
		// from skipping ahead.
		TabbedPaneDataCapture tp = (TabbedPaneDataCapture) getTabbedParent();
		tp.setSelectedIndex(0);
		tp.enableSelectedTab();
	}

	/*
	 * Initiate data logging from panel state.
	 */
	protected void doMovieStart() {
		// Sets up one logging session. Order matters: the log start and stop times are written and
		// saved first, then the duration is read again from the fields, and only after that are
		// inputs locked and the key-logging focus manager installed.
		lastElapsed = 0;
		FocalDataFile subject = (FocalDataFile)getSubject();
		// Start the log at time zero.
		Date now = new Date();
		// Log times are kept relative to time zero rather than the wall clock, so every stop time
		// equals the duration in milliseconds.
		now.setTime(0);
		subject.getLog().setStartTime(now);
		// The log is in progress until saveFile sets the stop time.
		subject.getLog().setStopTime(null);
		// Start with an incremental save.
		saveOption = new LoadSaveIncrementalOption(subject, LoadSaveBroker.getformatFor(FocalDataFile.class),
			subject.getFileHandle(), true);
		try {
			LoadSaveBroker.save(saveOption);
		} catch (LoadSaveException e) {
			showSaveErrorMessage(e);
			// Clearing the start time and returning early leaves the inputs enabled and the normal
			// focus manager in place, so no keys are logged after a failed first save.
			subject.getLog().setStartTime(null);
			return;
		}
		// Get the field values for duration.
		String hourTextField = durationPN.getHoursTextField().getText();
		String minuteTextField = durationPN.getMinutesTextField().getText();
		String secondTextField = durationPN.getSecondsTextField().getText();
	
		// Default everything to zero.
		boolean durationEmpty = true;
		int hours, minutes, seconds;
		if(hourTextField.equals("")) {
			hours = 0;
		}
		else {
			// Integer.parseInt throws NumberFormatException on text that is not a whole number,
			// and that exception is not caught in this method.
			hours = Integer.parseInt(hourTextField);
			durationEmpty = false;
		}
		if(minuteTextField.equals(""))
			minutes = 0;
		else {
			minutes = Integer.parseInt(minuteTextField);
			durationEmpty = false;
		}
		if(secondTextField.equals(""))
			seconds = 0;
		else {
			seconds = Integer.parseInt(secondTextField);
			durationEmpty = false;
		}
		// Convert duration to milliseconds.
		if(durationEmpty) {
			// With no duration entered, the maximum value is used and the timer is forced to count
			// up, since there is no end to count down to.
			setDuration(MAX_DURATION_MS);
			dynamicTimerPN.countsUpRB.setSelected(true);
			dynamicTimerPN.countsDownRB.setSelected(false);
		}
		else
			setDuration(((long) hours * HOUR_UNIT + (long) minutes * MINUTE_UNIT + seconds) * MILLISECOND_UNIT);
		setEnabledComponents(false);
		installFocusManager();
		setWatchRunning(true);
		// Removing the default button keeps Enter from triggering a frame button while codes are
		// being typed.
		getTabletFrame().getRootPane().setDefaultButton(null);
		// The duration fields just lost focus with their enabled state; keys reach the local
		// manager only through an enabled focus owner in the frame.
		codeEntryPN.getCodeDescriptionTable().requestFocusInWindow();
	}

	private void showSaveErrorMessage(LoadSaveException e) {
		JOptionPane.showMessageDialog(this,
			"Error saving to Focal Data File.\n" + e.getMessage(),
			"Saving Focal Data",
			JOptionPane.ERROR_MESSAGE);
	}

	// State management relating to dynamic timer log input and save buttons.
	private void setEnabledComponents(boolean flag) {
		durationPN.getHoursTextField().setEnabled(flag);
		durationPN.getMinutesTextField().setEnabled(flag);
		durationPN.getSecondsTextField().setEnabled(flag);
		if(flag) {
			getTabletRoot().getTabbedParent().enableAllTabs();
			dynamicTimerPN.countsDownRB.setEnabled(true);
		}
		else {
			getTabletRoot().getTabbedParent().enableSelectedTab();
			// Counting down is only possible when a real duration was entered; with the "no
			// duration" maximum this button stays disabled.
			dynamicTimerPN.countsDownRB.setEnabled(getDuration() < MAX_DURATION_MS);
		}
		JPanel defaultButtonPanel = getTabletFrame().getButtonBar().getDefaultButtonPanel();
		// Only JButton children of the default button panel are switched; any other component
		// there is left as it is.
		for(int i=0; i < defaultButtonPanel.getComponentCount(); i++) {
			Component c = defaultButtonPanel.getComponent(i);
			if(c instanceof JButton)
				((JButton)c).setEnabled(flag);
		}
	}

	/*
	 * Starts a new data file that keeps the old file handle and master file.
	 */	
	protected void doNew() {
		// The new file reuses the old file handle and focal master file only when the old file
		// exists; otherwise it starts with neither.
		FocalDataFile newdat = new FocalDataFile();
		FocalDataFile olddat = (FocalDataFile)getTabletRoot().getSubject();
		if(olddat.exists()) {
			newdat.setFileHandle(olddat.getFileHandle());
			newdat.setFocalMasterFile(olddat.getFocalMasterFile());
		}
		videoPN.leave();
		// The key-logging focus manager is removed before the subject changes, so later key
		// presses are handled normally again.
		restoreFocusManager();
		setEnabledComponents(true);
		getTabletRoot().setSubject(newdat);
		doBackDataCapturePathSibling();
	}

	private long getDuration() {
		return duration;
	}

	private void setDuration(long time) {
		duration = time;
	}

	protected void setToolTips() {
		// When a key is missing from the tooltips, getProperty returns null and Swing shows no
		// tooltip for that component.
		codeEntryPN.setToolTipText(			tooltips.getProperty("PanelDataCapture.codeEntryPN"));
		codeEntryPN.getCodeDescriptionTable().setToolTipText(tooltips.getProperty("PanelDataCapture.codeEntryPN"));
		codeEntryPN.getCodeDescriptionTable().getTableHeader().setToolTipText(tooltips.getProperty("PanelDataCapture.codeEntryPN.codeDescriptionTA"));
		dynamicTimerPN.setToolTipText(		tooltips.getProperty("PanelDataCapture.dynamicTimerPN"));
		durationPN.setToolTipText(				tooltips.getProperty("PanelDuration"));
		durationPN.getHoursTextField().setToolTipText(			tooltips.getProperty("PanelDuration.hoursEF"));
		durationPN.getMinutesTextField().setToolTipText(			tooltips.getProperty("PanelDuration.minutesEF"));
		durationPN.getSecondsTextField().setToolTipText(			tooltips.getProperty("PanelDuration.secondsEF"));
	}

	void jbInit() throws Exception {
	
		// Row 0 holds the duration, timer, video settings and view panels left to right; row 1
		// holds the code table, which spans four columns and takes all extra space.
		setLayout(gridBagLayout1);
		add(codeEntryPN, new GridBagConstraints(0, 1, 4, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(8, 0, 4, 1), 0, 0));
		add(durationPN, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 2, 0, 2), 0, 0));
		add(dynamicTimerPN, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 2, 0, 2), 0, 0));
		add(videoSettingsPN, new GridBagConstraints(2, 0, GridBagConstraints.RELATIVE, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 2, 0, 2), 0, 0));
		add(viewPN, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, GridBagConstraints.REMAINDER, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 2, 0, 2), 0, 0));
		// Add UI detail.
		durationPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Duration"), BorderFactory.createEmptyBorder(16, 0, 10, 0)));
		dynamicTimerPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Timer"), BorderFactory.createEmptyBorder(5, 2, 0, 2)));
		videoSettingsPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Video"), BorderFactory.createEmptyBorder(5, 2, 0, 2)));
		viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("View"), BorderFactory.createEmptyBorder(0, 2, 6, 2)));
		codeEntryPN.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 2));
		// These fields are the timer panel's own text fields, so videoTick writes directly into
		// what the timer panel shows.
		dynamicHourEF = dynamicTimerPN.timerPN.getHoursTextField();
		dynamicMinuteEF = dynamicTimerPN.timerPN.getMinutesTextField();
		dynamicSecondEF = dynamicTimerPN.timerPN.getSecondsTextField();
		dynamicHourEF.setHorizontalAlignment(SwingConstants.CENTER);
		dynamicMinuteEF.setHorizontalAlignment(SwingConstants.CENTER);
		dynamicSecondEF.setHorizontalAlignment(SwingConstants.CENTER);
		durationPN.getHoursTextField().setHorizontalAlignment(SwingConstants.CENTER);
		durationPN.getMinutesTextField().setHorizontalAlignment(SwingConstants.CENTER);
		durationPN.getSecondsTextField().setHorizontalAlignment(SwingConstants.CENTER);
		// Initialize components.
		codeEntryPN.getCodeDescriptionTable().setModel(tableModel);
		// The video panel stays hidden until setActive has loaded a file and placed it.
		videoPN.setVisible(false);
		System.out.println("WindowListener method called: " + "windowClosing.");

	}

	/**
	 * Resets the panel for the current subject: timer counts up, NTSC is selected, the timer
	 * display reads 00:00:00 and the duration fields show the current duration.
	 */
	public void loadFromSubject() {
		FocalDataFile subject = (FocalDataFile) getSubject();
		// The fields are cleared first and then filled from the duration, so a formatter that
		// returns empty text leaves the field empty rather than stale.
		clearDurationText();
		dynamicTimerPN.countsUpRB.setSelected(true);
		dynamicTimerPN.countsDownRB.setSelected(false);
		videoSettingsPN.NTSConRB.setSelected(true);
		videoSettingsPN.PALonRB.setSelected(false);
		viewPN.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("View"), BorderFactory.createEmptyBorder(0, 2, 6, 2)));
		durationPN.getHoursTextField().setText(MillisecondFormatter.getHoursString(getDuration()));
		durationPN.getMinutesTextField().setText(MillisecondFormatter.getMinutesString(getDuration()));
		durationPN.getSecondsTextField().setText(MillisecondFormatter.getSecondsString(getDuration()));
		dynamicHourEF.setText("00");
		dynamicMinuteEF.setText("00");
		dynamicSecondEF.setText("00");
		// The dummy row that saveFile adds is removed before the model is bound to the subject, so
		// row indexes match log entries while logging.
		tableModel.removeDummyRow();
		tableModel.setSubject(subject);
		// From here on, changes to the log's entries reach the table model as they happen.
		subject.getLog().addEntryChangeListener(tableModel);
	}

	private void clearDurationText() {
		durationPN.getHoursTextField().setText("");
		durationPN.getMinutesTextField().setText("");
		durationPN.getSecondsTextField().setText("");
	}

	public void saveToSubject() {
	}

	/**
	 * Ends a logging session. It does nothing without a start time, which doMovieStart sets and
	 * clears again if its first save fails; the saveOption it needs is created there too.
	 */
	public void saveFile() {
		Date stopTime = null;
		// Get the subject.
		FocalDataFile subject = (FocalDataFile) getSubject();
		Date startTime = subject.getLog().getStartTime();
		if (startTime == null) return;
		// Because the start time is time zero, the stop time is simply the duration; for example,
		// 3,723,000 ms.
		long plannedStopTime = startTime.getTime() + getDuration();
		// Just take the planned stop time.
		stopTime = new Date(plannedStopTime);
		// Set the time to stop the log.
		subject.getLog().setStopTime(stopTime);
		// Sort the log entries.
		List entries = subject.getLog().getEntries();
		// Entries must be Comparable; sorting the list in place puts them in their natural order
		// before the final write.
		Collections.sort(entries);
		// We have to get rid of the keyboard focus manager.
		restoreFocusManager();
		// Add the trailing dummy row and select it.
		JTable table = codeEntryPN.getCodeDescriptionTable();
		TableModelDataCapture tableModel = (TableModelDataCapture)table.getModel();
		// The dummy row is added and selected so the last real entry is not left as the selected
		// row after saving.
		tableModel.addDummyRow();
		int lastRow = tableModel.getRowCount()-1;
		table.setRowSelectionInterval(lastRow,lastRow);

		// Marking the option as having no more data makes this the last write of the incremental
		// save.
		saveOption.setMore(false);
		try {
			LoadSaveBroker.save(saveOption);
		} catch (LoadSaveException e) {
			showSaveErrorMessage(e);
		}
		// Scroll to the last row.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scrollToEofRow(table, lastRow, 1);	
			}
		});
	}

	private boolean isDataLogged() {
		FocalDataFile dataFile = (FocalDataFile) getSubject();
		return dataFile.getLog().getStopTime() != null;
	}

	private boolean isWatchRunning() {
		return watchRunning;
	}

	private void setWatchRunning(boolean flag) {
		watchRunning = flag;
	}

	public void setupForEvents() {
		super.setupForEvents();
		// The local focus manager must exist before setActive sets its traversal policy and
		// doMovieStart installs it.
		setupFocusManager();

		// NTSC TOGGLE
		videoSettingsPN.NTSConRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me){
			}
			public void mouseReleased(MouseEvent me) {
			}
			public void mouseEntered(MouseEvent me) {
			}
			public void mouseExited(MouseEvent me) {
			}
			public void mouseClicked(MouseEvent me) {
				// true adds the timecode in NTSC form; the duration is then read back from the
				// video and shown in the duration fields.
				videoPN.addTimecodeToMovie(true);
				setDuration(videoPN.getDuration());
				durationPN.getHoursTextField().setText(MillisecondFormatter.getHoursString(getDuration()));
				durationPN.getMinutesTextField().setText(MillisecondFormatter.getMinutesString(getDuration()));
				durationPN.getSecondsTextField().setText(MillisecondFormatter.getSecondsString(getDuration()));
				// Packing resizes the video window to fit the changed movie, and setting the size
				// to its own bounds before repainting updates the layout.
				videoPN.pack();
				Rectangle bounds = videoPN.getBounds();
				videoPN.setSize((int)bounds.getWidth(), (int)bounds.getHeight());
				videoPN.repaint();
			}
		});

		// PAL TOGGLE
		videoSettingsPN.PALonRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me){
			}
			public void mouseReleased(MouseEvent me) {
			}
			public void mouseEntered(MouseEvent me) {
			}
			public void mouseExited(MouseEvent me) {
			}
			public void mouseClicked(MouseEvent me) {
				// false adds the timecode in PAL form; otherwise this matches the NTSC handler,
				// except that the window is made one pixel larger in each direction.
				videoPN.addTimecodeToMovie(false);
				setDuration(videoPN.getDuration());
				durationPN.getHoursTextField().setText(MillisecondFormatter.getHoursString(getDuration()));
				durationPN.getMinutesTextField().setText(MillisecondFormatter.getMinutesString(getDuration()));
				durationPN.getSecondsTextField().setText(MillisecondFormatter.getSecondsString(getDuration()));
				videoPN.pack();
				Rectangle bounds = videoPN.getBounds();
				videoPN.setSize((int)bounds.getWidth()+1, (int)bounds.getHeight()+1);
				videoPN.repaint();
			}
		});



		// Whenever the view panel's buttons change while paused, focus goes back to the pause
		// button, which is tablet button index 2.
		viewPN.addPropertyChangeListener("buttons", new PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent pce) {
				try {
					final JButton pauseButton = getButton(2);
					if(inPause) {
							// The focus request is queued to run after the current event, so the
							// button change is finished before focus moves.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									pauseButton.requestFocusInWindow();
								}
							});
					}
				}
				catch(ArrayIndexOutOfBoundsException aioobe){
					// Do nothing when the button panel does not have the component yet.
				}				
			}
		});
		dynamicTimerPN.countsUpRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me){
			}
			public void mouseReleased(MouseEvent me) {
			}
			public void mouseEntered(MouseEvent me) {
			}
			public void mouseExited(MouseEvent me) {
			}
			// Clicking a timer direction while paused gives focus back to the pause button, so the
			// next key press reaches it and not the radio button.
			public void mouseClicked(MouseEvent me) {
				final JButton pauseButton = getButton(2);
				if(dynamicTimerPN.countsUpRB.isSelected() && inPause) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pauseButton.requestFocusInWindow();
						}
					});
				}
			}
		});

		dynamicTimerPN.countsDownRB.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me){
			}
			public void mouseReleased(MouseEvent me) {
			}
			public void mouseEntered(MouseEvent me) {
			}
			public void mouseExited(MouseEvent me) {
			}
			public void mouseClicked(MouseEvent me) {
				final JButton pauseButton = getButton(2);
				if(dynamicTimerPN.countsDownRB.isSelected() && inPause) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							pauseButton.requestFocusInWindow();
						}
					});
				}
			}
		});
	}

	// Sets up focus traversal, opens the video window beside the frame
	// and starts logging.
	public void setActive() {
		super.setActive();
		// getButton(1) and getButton(2) are read when the policy is built, so the tablet buttons
		// must already exist at this point.
		LocalFocusTraversalPolicy lftp = new LocalFocusTraversalPolicy(this);
		localFocusManager.setDefaultFocusTraversalPolicy(lftp);
		setFocusTraversalPolicy(lftp);
		setFocusCycleRoot(true);
		QTFile file = ((FocalDataFile)getSubject()).getVideoFile();
		videoPN.setVideo(file, this);

		videoPN.setVisible(true);
		// The video window is placed 20 pixels to the right of the third ancestor container, level
		// with its top edge.
		int x = this.getParent().getParent().getParent().getLocationOnScreen().x+(this.getParent().getParent().getParent().getSize().width)+20;
		int y = this.getParent().getParent().getParent().getLocationOnScreen().y;
		videoPN.setLocation(x, y);
		System.out.println("Duration before set from video: " + getDuration());
		setDuration(videoPN.getDuration());

		loadFromSubject();
		System.out.println("Duration after set from video: " + getDuration());
		doMovieStart();
		videoPN.setEnabled(true);
		// The size is set after logging starts, replacing whatever size the video load gave the
		// window.
		videoPN.setSize(400,360);
		videoPN.repaint();
		System.out.println("Got Here 10");
	}


	/**
 	* Creates the locally managed keyboard focus manager that turns
 	* code keys into log entries.
 	*/
	protected void setupFocusManager() {
		localFocusManager = new DefaultKeyboardFocusManager() {
			public void 	processKeyEvent(Component c, KeyEvent event) {
				int id;

				// The first branch is taken only when Shift, Meta and Alt are all held and Ctrl is
				// not, because Ctrl is in the mask but not in on_mask.
				int on_mask = InputEvent.SHIFT_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK;
				int off_mask = InputEvent.CTRL_DOWN_MASK;
				int mask = on_mask | off_mask;
				int modifiers = event.getModifiersEx();
				
				if ((modifiers & mask) == on_mask) {
					System.out.println("Found an event with just shift...");
					// In that branch, id is the key character's code less 48 and then less 29; a
					// result of zero becomes -1. Otherwise id is the plain key code.
					id = event.getKeyChar() - 48 - 29;
					System.out.println(event.getKeyChar());
					if (id == 0)
						id = -1;
				}
				else {
					id = event.getKeyCode();
				}

				// Only key presses are handled; key releases and typed events are ignored by this
				// override.
				if (event.getID() == KeyEvent.KEY_PRESSED) {
					if (isInMyFrame(c)) {
						// Pressing Ctrl or Alt inside the frame puts back the earlier focus
						// manager, so this key press is still checked below but later keys are not
						// logged.
						if (event.isControlDown() || event.isAltDown())
							KeyboardFocusManager.setCurrentKeyboardFocusManager(savedFocusManager);
						// A press is logged when id is a digit key code on the numeric keypad or
						// the top row, or, while not paused, when the character is '>' or a
						// shifted '<'.
						if (	KeyEvent.VK_NUMPAD0 <= id && id <= KeyEvent.VK_NUMPAD9 ||
								KeyEvent.VK_0 <= id && id <= KeyEvent.VK_9 ||
								KeyEvent.VK_0 <= event.getKeyCode() && id <= KeyEvent.VK_9 ||
								(!(inPause) && event.getKeyChar() == '>') ||
								(!(inPause) && event.getKeyChar() == '<' && event.isShiftDown())) {
							// Log the code key at the video time, as last reported through videoTick.
							videoPN.timeTick();
							long timeStamp = ((long) currHour * HOUR_UNIT + (long) currMinute * MINUTE_UNIT + currSecond) * MILLISECOND_UNIT + currMillisecond;
							doAddEntry(event.getKeyChar(),timeStamp);
							event.consume();
						} else if (event.getKeyCode() == KeyEvent.VK_F10) {
							// F10 makes the video panel run one timer step without adding an
							// entry.
							videoPN.timeTick();
						} else
							return;
					} else {
						return;
					}
				}
			}
		};
	}

	
	/**
	 * True only for components inside the tablet frame's content pane, so key presses in other
	 * windows are never logged.
	 */
	final boolean isInMyFrame(Component c) {
		return getTabletFrame().getContentPane().isAncestorOf(c);
	}

	protected void installFocusManager() {
		// The current manager is saved before being replaced, so restoreFocusManager can put it
		// back; a second call (Start after setActive) leaves the saved manager as it is.
		if (KeyboardFocusManager.getCurrentKeyboardFocusManager() == localFocusManager)
			return;
		savedFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		KeyboardFocusManager.setCurrentKeyboardFocusManager(localFocusManager);	
	}

	protected void restoreFocusManager() {
		FocusManager.setCurrentKeyboardFocusManager(savedFocusManager);
	}

	/**
	 * Each key press adds a log entry, selects and scrolls to the last row, and then writes
	 * another incremental save through saveOption.
	 */
	protected void doAddEntry(char key, long timeStamp) {
		// Get the subject.
		FocalDataFile subject = (FocalDataFile) getSubject();
		// Insert the value into the log.
		subject.getLog().addForCode(new Code(String.valueOf(key)), timeStamp);
		// The last row is taken from the number of log entries, which matches the table because
		// loadFromSubject removed the dummy row.
		int lastRow = subject.getLog().getEntries().size()-1;
		JTable table = codeEntryPN.getCodeDescriptionTable();
		table.setRowSelectionInterval(lastRow,lastRow);
		table.scrollRectToVisible(table.getCellRect(lastRow,1,true));
		// Write.
		try {
			LoadSaveBroker.save(saveOption);
		} catch (LoadSaveException e) {
			// A failed write only shows a dialog; the entry stays in the log and logging goes on.
			showSaveErrorMessage(e);
		}
	}

	/**
	 * Scrolls so the given cell and one row below it are visible, using the table's enclosing
	 * scroll pane; it does nothing when there is none.
	 */
	private static void scrollToEofRow (JTable table, int row, int col) {
		JScrollPane sp = getScrollPane(table);
		if (sp == null)
			return;
		JViewport viewport = sp.getViewport();
		Rectangle r = table.getCellRect(row, col, true);
		Point p = viewport.getViewPosition();
		// JViewport.scrollRectToVisible expects view-relative coordinates, so the view position is
		// subtracted; for example, a cell at y=400 with view y=300 and row height 16 gives y=116.
		r.setLocation(r.x - p.x , r.y - p.y + table.getRowHeight());	// Small (crude) hack to show one row beyond last
		viewport.scrollRectToVisible(r);
	}

	private static JScrollPane getScrollPane ( Component c ) {
		// Walks up the parent chain from the component's parent and returns the first JScrollPane,
		// or null when none is found.
		while ( (c = c.getParent()) != null )
			if ( c instanceof JScrollPane )
				return (JScrollPane)c;
		return null;
	}

	/**
	 * Index n counts components in the tablet button panel; Container.getComponent throws
	 * ArrayIndexOutOfBoundsException when n is out of range.
	 */
	private JButton getButton(final int n) {
		return (JButton)getTabletFrame().getButtonBar().getTabletButtonPanel().getComponent(n);
	}

	/**
	 * Prints each focus change with its opposite component and a stack trace that shows the calls
	 * that led to it.
	 */
	class MyFocusListener implements FocusListener {
		public MyFocusListener() {}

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

	/*
	 * Local focus traversal policy cycling through the duration fields,
	 * the timer and video settings buttons and two tablet buttons.
	 */
	static class LocalFocusTraversalPolicy extends FocusTraversalPolicy {
		private Component[] _components = null;
			
		/**
		 * The order of this array sets the Tab order; the duration fields come first and the two
		 * tablet buttons last.
		 */
		public LocalFocusTraversalPolicy(PanelDataCaptureFromVideo outer) {
			_components = new Component[9];
			_components[0] = outer.durationPN.getHoursTextField();
			_components[1] = outer.durationPN.getMinutesTextField();
			_components[2] = outer.durationPN.getSecondsTextField();
			_components[3] = outer.dynamicTimerPN.countsUpRB;
			_components[4] = outer.dynamicTimerPN.countsDownRB;
			_components[5] = outer.videoSettingsPN.getNTSConButton();
			_components[6] = outer.videoSettingsPN.getPALonButton();
			_components[7] = outer.getButton(1);
			_components[8] = outer.getButton(2);
		}
		public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
			// Find the index of aComponent and return
			// the component after aComponent.
			for(int i=0; i < _components.length; i++)
				if(aComponent == _components[i]) {
					// Steps forward with wraparound; after index 8 the next index is (8 + 1) % 9 =
					// 0, the hours field.
					int j = (i+1) % _components.length;
					return _components[j];
				}				
			// A component that is not in the list gives null, so traversal from it is left to
			// Swing.
			return null;
		}
		public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
			// Find the index of aComponent and return
			// the component before aComponent.
			for(int i=0; i < _components.length; i++)
				if(aComponent == _components[i]) {
					// Adding the length before taking the remainder keeps the index positive;
					// before index 0 it gives (0 - 1 + 9) % 9 = 8.
					int j = (i-1+_components.length) % _components.length;
					return _components[j];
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
			return _components[8];
		}
	}

	class FocusChangeListener implements PropertyChangeListener {

		/**
		 * Prints old and new values for the "focusOwner" and "focusedWindow" properties and
		 * ignores every other property.
		 */
		public void 	propertyChange (PropertyChangeEvent evt) {
			Component oldComp = (Component)evt.getOldValue();
			Component newComp = (Component)evt.getNewValue();
			if("focusOwner".equals(evt.getPropertyName())) 
				if(oldComp == null)
					System.out.println("Old focus: null New focus: " + newComp);
				else
					System.out.println("Old focus: " + oldComp + " New focus: " + newComp);
			else if("focusedWindow".equals(evt.getPropertyName())) 
				if(oldComp == null)
					System.out.println("Old focus window: null New focus: " + newComp);
				else
					System.out.println("Old focus window: " + oldComp + " New focus window: " + newComp);
		}
	}

}
