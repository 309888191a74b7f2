package mq.psy.jwatch.core.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the sorted times (Longs, ms) at which one event occurred in a time bin.
 */
public class EventTraceHolder {

    private List times;

    public EventTraceHolder(List eventTimes) {
        times = new ArrayList(eventTimes);
        Collections.sort(times);
    }

    public List getTimes() {
        return times;
    }
}
