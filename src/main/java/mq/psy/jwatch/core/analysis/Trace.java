package mq.psy.jwatch.core.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of one key in one time bin: the periods (durations) in which a
 * state was on, or the times at which an event occurred. Periods cut by the
 * bin edges, the session's start or end, or going out of sight are truncated.
 */
public class Trace {

    private TraceKey key;
    private TimeBin timeBin;
    private boolean event;
    private TraceHolder durations = new TraceHolder();
    private List eventTimes = new ArrayList();

    public Trace(TraceKey aKey, TimeBin aBin, boolean isEvent) {
        key = aKey;
        timeBin = aBin;
        event = isEvent;
    }

    public TraceKey getKey() {
        return key;
    }

    public TimeBin getTimeBin() {
        return timeBin;
    }

    public boolean isEvent() {
        return event;
    }

    public boolean hasData() {
        return durations.size() > 0 || eventTimes.size() > 0;
    }

    public void addPeriod(TraceTransition on, TraceTransition off) {
        durations.add(on, off);
    }

    public void addEvent(long time) {
        eventTimes.add(new Long(time));
    }

    public int getEventCount() {
        return eventTimes.size();
    }

    public List getEventTimes() {
        return eventTimes;
    }

    public TraceHolder getDurations() {
        return durations;
    }

    /**
     * @return the gaps between the periods of this state in the bin,
     *         including the gaps at the bin's edges, which are truncated
     */
    public TraceHolder getIntervals() {
        TraceHolder result = new TraceHolder();
        TraceTransition from = new TraceTransition(timeBin.getStart(), true);
        for (int i = 0; i < durations.size(); i++) {
            addGap(result, from, durations.getStart(i));
            from = durations.getEnd(i);
        }
        addGap(result, from, new TraceTransition(timeBin.getEnd(), true));
        return result;
    }

    private void addGap(TraceHolder holder, TraceTransition from, TraceTransition to) {
        if (to.getTime() <= from.getTime()) {
            return;
        }
        if (timeBin.isOutOfSightWithin(from.getTime(), to.getTime())) {
            from = new TraceTransition(from.getTime(), true);
            to = new TraceTransition(to.getTime(), true);
        }
        holder.add(from, to);
    }

    /**
     * @return a new series of the values for the label, or null if the label
     *         does not apply to this trace
     */
    public TraceSeries getSeriesFor(String label) {
        if (event) {
            if (!TraceSeries.SERIES_EVENT_NATURAL_INTERVAL.equals(label)) {
                return null;
            }
            TraceSeries result = new TraceSeries(label);
            for (int i = 1; i < eventTimes.size(); i++) {
                long from = ((Long) eventTimes.get(i - 1)).longValue();
                long to = ((Long) eventTimes.get(i)).longValue();
                if (!timeBin.isOutOfSightWithin(from, to)) {
                    result.addValue(to - from);
                }
            }
            return result;
        }
        if (TraceSeries.SERIES_STATE_ALL_DURATION.equals(label)) {
            return durations.toTraceSeries(label, true);
        }
        if (TraceSeries.SERIES_STATE_NATURAL_DURATION.equals(label)) {
            return durations.toTraceSeries(label, false);
        }
        if (TraceSeries.SERIES_STATE_ALL_INTERVAL.equals(label)) {
            return getIntervals().toTraceSeries(label, true);
        }
        if (TraceSeries.SERIES_STATE_NATURAL_INTERVAL.equals(label)) {
            return getIntervals().toTraceSeries(label, false);
        }
        return null;
    }
}
