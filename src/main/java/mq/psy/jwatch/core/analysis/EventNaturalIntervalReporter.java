package mq.psy.jwatch.core.analysis;

/**
 * Reports the statistics of an event trace: the number of events, the natural
 * intervals between successive events, and the events that fall within the
 * periods of one or more conditioning states.
 */
public class EventNaturalIntervalReporter extends TraceReporter {

    protected String getLabel() {
        return TraceSeries.SERIES_EVENT_NATURAL_INTERVAL;
    }

    public double getEventCount(Trace aTrace) {
        return aTrace.getEventCount();
    }

    public EventTraceHolder createTraceHolder(Trace aTrace) {
        return new EventTraceHolder(aTrace.getEventTimes());
    }

    public double getConditionalEventCount(EventTraceSeries series) {
        return series.getEventCount();
    }

    /**
     * @return the number of events per millisecond of the conditioning state
     */
    public double getConditionalRate(EventTraceSeries series, TraceSeries state) {
        if (state.getSum() == 0)
            return 0.0;
        return series.getEventCount() / state.getSum();
    }

    public double getConditionalOccurance(EventTraceSeries series) {
        return series.getCount();
    }

    public double getConditionalAvg(EventTraceSeries series) {
        return series.getMean();
    }

    public double getConditionalStd(EventTraceSeries series) {
        return series.getStandardDeviation();
    }
}
