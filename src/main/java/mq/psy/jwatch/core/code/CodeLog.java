package mq.psy.jwatch.core.code;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The code entries of a focal data file, with the start and stop times
 * of the observation session.
 */
public class CodeLog {

	private List entries = new ArrayList();
	private Date startTime;
	private Date stopTime;
	private List listeners = new ArrayList();

	/**
	 * @return The live list of <code>CodeEntry</code>.
	 */
	public List getEntries() { return entries; }

	/**
	 * Logs the code at the given time (ms, same clock as the start time)
	 * and tells the entry listeners.
	 */
	public void addForCode(Code code, long when) {
		long start = startTime == null ? 0 : startTime.getTime();
		entries.add(new CodeEntry(code, when - start));
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); i++) {
			((ChangeListener) listeners.get(i)).stateChanged(e);
		}
	}

	public Date getStartTime() { return startTime; }

	public void setStartTime(Date startTime) { this.startTime = startTime; }

	public Date getStopTime() { return stopTime; }

	public void setStopTime(Date stopTime) { this.stopTime = stopTime; }

	/**
	 * @return Stop less start time in ms, or 0 if either is not set.
	 */
	public long getDuration() {
		if (startTime == null || stopTime == null) return 0;
		return stopTime.getTime() - startTime.getTime();
	}

	/**
	 * @return Whether the session has started and not stopped.
	 */
	public boolean isLoggingInProgress() {
		return startTime != null && stopTime == null;
	}

	/**
	 * Adds a listener told of each new entry; a listener already added is ignored.
	 */
	public void addEntryChangeListener(ChangeListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}
}
