package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import mq.psy.jwatch.core.analysis.EventNaturalIntervalReporter;
import mq.psy.jwatch.core.analysis.StateReporter;
import mq.psy.jwatch.core.analysis.TraceSeries;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMap;

/**
 * A focal analysis master: how the data of a focal master are analyzed.
 * It holds the bin length, the behaviour keys it was made for, which keys
 * are events, ignored or out of sight (all others are states), the
 * conditional states and events, and one reporter per series naming the
 * measures to report.
 */
public class FocalAnalysisMasterFile extends JWatchFile {

	private FocalMasterFile focalMasterFile = new FocalMasterFile();
	private long binDuration = 0;

	// Key sets, one character per key.
	private String behaviorKeys = "";
	private String eventKeys = "";
	private String ignoredKeys = "";
	private String outOfSightKeys = "";

	// Strings such as "a|b" (states) and "e|a|b" (events).
	private List conditionalStates = new ArrayList();
	private List conditionalEvents = new ArrayList();

	private StateReporter stateNaturalInterval = new StateReporter(TraceSeries.SERIES_STATE_NATURAL_INTERVAL);
	private StateReporter stateNaturalDuration = new StateReporter(TraceSeries.SERIES_STATE_NATURAL_DURATION);
	private StateReporter stateAllInterval = new StateReporter(TraceSeries.SERIES_STATE_ALL_INTERVAL);
	private StateReporter stateAllDuration = new StateReporter(TraceSeries.SERIES_STATE_ALL_DURATION);
	private EventNaturalIntervalReporter eventNaturalInterval = new EventNaturalIntervalReporter();

	public FocalMasterFile getFocalMasterFile() { return focalMasterFile; }

	/**
	 * Sets the focal master; null gives an empty one.
	 */
	public void setFocalMasterFile(FocalMasterFile fmf) {
		focalMasterFile = fmf == null ? new FocalMasterFile() : fmf;
	}

	/**
	 * @return The bin length in ms; 0 means one bin for the whole session.
	 */
	public long getBinDuration() { return binDuration; }

	public void setBinDuration(long binDuration) { this.binDuration = binDuration; }

	public void setBehaviorKeys(String keys) { behaviorKeys = keys; }

	public String getEventKeys() { return eventKeys; }

	public void setEventKeys(String keys) { eventKeys = keys; }

	public String getIgnoredKeys() { return ignoredKeys; }

	public void setIgnoredKeys(String keys) { ignoredKeys = keys; }

	public String getOutOfSightKeys() { return outOfSightKeys; }

	public void setOutOfSightKeys(String keys) { outOfSightKeys = keys; }

	public boolean isEvent(Code code) { return eventKeys.indexOf(code.getKey()) >= 0; }

	public boolean isIgnored(Code code) { return ignoredKeys.indexOf(code.getKey()) >= 0; }

	public boolean isOutOfSight(Code code) { return outOfSightKeys.indexOf(code.getKey()) >= 0; }

	public List getConditionalStates() { return conditionalStates; }

	public List getConditionalEvents() { return conditionalEvents; }

	public StateReporter getStateNaturalInterval() { return stateNaturalInterval; }

	public StateReporter getStateNaturalDuration() { return stateNaturalDuration; }

	public StateReporter getStateAllInterval() { return stateAllInterval; }

	public StateReporter getStateAllDuration() { return stateAllDuration; }

	public EventNaturalIntervalReporter getEventNaturalInterval() { return eventNaturalInterval; }

	/**
	 * @return Whether any reporter has a measure to report.
	 */
	public boolean hasResultsReported() {
		return stateNaturalInterval.isReported() || stateNaturalDuration.isReported()
				|| stateAllInterval.isReported() || stateAllDuration.isReported()
				|| eventNaturalInterval.isReported();
	}

	/**
	 * @return Whether the behaviour keys of this master are those of its focal master.
	 */
	public boolean matchesFocalMasterBehaviors() {
		TreeSet mine = new TreeSet();
		for (int i = 0; i < behaviorKeys.length(); i++) mine.add(behaviorKeys.substring(i, i + 1));
		TreeSet theirs = new TreeSet();
		for (Iterator i = focalMasterFile.getCodeMaps(true).iterator(); i.hasNext();) {
			theirs.add(((CodeMap) i.next()).getCode().getKey());
		}
		return mine.equals(theirs);
	}

	public String getTypeName() { return "Focal Analysis Master File"; }

	public String getAbbreviatedTypeName() { return "FAF"; }
}
