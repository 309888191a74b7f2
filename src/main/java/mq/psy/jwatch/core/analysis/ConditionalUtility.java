package mq.psy.jwatch.core.analysis;

import java.util.Iterator;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;

/**
 * Computes the periods in which several states hold together, and the events
 * that occur within such periods, for conditional states and events.
 */
public class ConditionalUtility {

    /**
     * @return the periods in which all the traces' states are off
     */
    public static TraceHolder getAllIntervals(Trace[] traces, TimeBin bin, FocalAnalysisMasterFile faf) {
        TraceHolder result = traces[0].getIntervals();
        for (int i = 1; i < traces.length; i++) {
            result = intersect(result, traces[i].getIntervals());
        }
        return result;
    }

    /**
     * @return the periods in which all the traces' states are on
     */
    public static TraceHolder getAllDurations(Trace[] traces, TimeBin bin, FocalAnalysisMasterFile faf) {
        TraceHolder result = traces[0].getDurations();
        for (int i = 1; i < traces.length; i++) {
            result = intersect(result, traces[i].getDurations());
        }
        return result;
    }

    /**
     * @return a series of the natural periods of up that lie within a natural
     *         period of down
     */
    public static TraceSeries getNaturalIn(TraceHolder up, TraceHolder down, String label) {
        TraceSeries result = new TraceSeries(label);
        for (int i = 0; i < up.size(); i++) {
            if (!up.isNatural(i)) {
                continue;
            }
            for (int j = 0; j < down.size(); j++) {
                if (down.isNatural(j) && down.getStart(j).getTime() <= up.getStart(i).getTime()
                        && up.getEnd(i).getTime() <= down.getEnd(j).getTime()) {
                    result.addValue(up.getEnd(i).getTime() - up.getStart(i).getTime());
                    break;
                }
            }
        }
        return result;
    }

    public static EventTraceSeries getNaturalEventTraceSeries(EventTraceHolder events, TraceHolder state) {
        return getEventTraceSeries(events, state, false);
    }

    public static EventTraceSeries getAllEventTraceSeries(EventTraceHolder events, TraceHolder state) {
        return getEventTraceSeries(events, state, true);
    }

    /**
     * Counts the events within the (natural or all) periods of state, and adds
     * the intervals between successive events within the same period.
     */
    private static EventTraceSeries getEventTraceSeries(EventTraceHolder events, TraceHolder state, boolean all) {
        EventTraceSeries result = new EventTraceSeries(TraceSeries.SERIES_EVENT_NATURAL_INTERVAL);
        int count = 0;
        for (int j = 0; j < state.size(); j++) {
            if (!all && !state.isNatural(j)) {
                continue;
            }
            long from = state.getStart(j).getTime();
            long to = state.getEnd(j).getTime();
            Long previous = null;
            for (Iterator it = events.getTimes().iterator(); it.hasNext();) {
                Long time = (Long) it.next();
                if (from <= time.longValue() && time.longValue() < to) {
                    count++;
                    if (previous != null) {
                        result.addValue(time.longValue() - previous.longValue());
                    }
                    previous = time;
                }
            }
        }
        result.setEventCount(count);
        return result;
    }

    private static TraceHolder intersect(TraceHolder a, TraceHolder b) {
        TraceHolder result = new TraceHolder();
        for (int i = 0; i < a.size(); i++) {
            for (int j = 0; j < b.size(); j++) {
                TraceTransition start = later(a.getStart(i), b.getStart(j));
                TraceTransition end = earlier(a.getEnd(i), b.getEnd(j));
                if (start.getTime() < end.getTime()) {
                    result.add(start, end);
                }
            }
        }
        return result;
    }

    private static TraceTransition later(TraceTransition x, TraceTransition y) {
        if (x.getTime() != y.getTime()) {
            return x.getTime() > y.getTime() ? x : y;
        }
        return x.getTruncated() ? y : x;
    }

    private static TraceTransition earlier(TraceTransition x, TraceTransition y) {
        if (x.getTime() != y.getTime()) {
            return x.getTime() < y.getTime() ? x : y;
        }
        return x.getTruncated() ? y : x;
    }
}
