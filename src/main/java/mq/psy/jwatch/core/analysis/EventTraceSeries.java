package mq.psy.jwatch.core.analysis;

/**
 * A series of intervals between successive events, together with the number
 * of events counted.
 */
public class EventTraceSeries extends TraceSeries {

    private int eventCount;

    public EventTraceSeries(String aLabel) {
        super(aLabel);
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int count) {
        eventCount = count;
    }
}
