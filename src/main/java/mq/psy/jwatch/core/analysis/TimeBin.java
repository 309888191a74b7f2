package mq.psy.jwatch.core.analysis;

import java.util.HashMap;
import java.util.Map;

/**
 * A period of a session, from start to end (ms), holding the trace of every
 * key for that period and the periods in which the subject was out of sight.
 */
public class TimeBin {

    private long start;
    private long end;
    private Map traces = new HashMap();
    private TraceHolder outOfSight = new TraceHolder();

    public TimeBin(long aStart, long anEnd) {
        start = aStart;
        end = anEnd;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getDuration() {
        return end - start;
    }

    public void addTrace(Trace aTrace) {
        traces.put(aTrace.getKey(), aTrace);
    }

    public Trace getTraceFor(TraceKey key) {
        return (Trace) traces.get(key);
    }

    public void addOutOfSight(TraceTransition from, TraceTransition to) {
        outOfSight.add(from, to);
    }

    public long getTimeInSight() {
        return getDuration() - (long) outOfSight.toTraceSeries("", true).getSum();
    }

    /**
     * @return true if the subject was out of sight at some time between from and to
     */
    public boolean isOutOfSightWithin(long from, long to) {
        for (int i = 0; i < outOfSight.size(); i++) {
            if (outOfSight.getStart(i).getTime() < to && outOfSight.getEnd(i).getTime() > from) {
                return true;
            }
        }
        return false;
    }
}
