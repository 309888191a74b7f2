/*
 * Computes the figures of one state series of a trace from the sums of TraceSeries values, in
 * milliseconds. Four flags choose which extra figures are reported beyond those of TraceReporter,
 * and isReported is true when the base class reports or any flag is set. Each proportion divides a
 * total time by the bin's duration, its time in sight, or a conditioning series' sum. All three go
 * through divide, so a zero denominator yields 0.
 */
package mq.psy.jwatch.core.analysis;

/**
 * Reports the statistics of one family of state periods (natural or all,
 * intervals or durations) of a trace: occurrence, total time, mean, standard
 * deviation, proportion of the time bin, proportion of the time in sight and
 * conditional proportion. Times are in milliseconds.
 */
public class StateReporter extends TraceReporter {

    /**
     * Returned by getLabel; it is one of the TraceSeries state labels.
     */
    private String seriesLabel;

    private boolean totalTimeReported;
    private boolean proportionOfTimeReported;
    private boolean proportionOfTimeInSightReported;
    private boolean condProportionOfTimeReported;

    /**
     * @param aLabel one of the TraceSeries.SERIES_STATE_* labels
     */
    public StateReporter(String aLabel) {
        seriesLabel = aLabel;
    }

    protected String getLabel() {
        return seriesLabel;
    }

    public boolean isTotalTimeReported() {
        return totalTimeReported;
    }

    public boolean isProportionOfTimeReported() {
        return proportionOfTimeReported;
    }

    public boolean isProportionOfTimeInSightReported() {
        return proportionOfTimeInSightReported;
    }

    public boolean isCondProportionOfTimeReported() {
        return condProportionOfTimeReported;
    }

    public void setTotalTimeReported(boolean aBoolean) {
        totalTimeReported = aBoolean;
    }

    public void setProportionOfTimeReported(boolean aBoolean) {
        proportionOfTimeReported = aBoolean;
    }

    public void setProportionOfTimeInSightReported(boolean aBoolean) {
        proportionOfTimeInSightReported = aBoolean;
    }

    public void setCondProportionOfTimeReported(boolean aBoolean) {
        condProportionOfTimeReported = aBoolean;
    }

    public boolean isReported() {
        return super.isReported() || isTotalTimeReported() || isProportionOfTimeReported()
                || isProportionOfTimeInSightReported() || isCondProportionOfTimeReported();
    }

    /**
     * When getTraceSeries gives null, the total is 0, so the proportions below are 0 too.
     */
    public double getTotalTime(Trace aTrace) {
        TraceSeries series = getTraceSeries(aTrace);
        if (series == null)
            return 0.0;
        return series.getSum();
    }

    public double getProportionOfTime(Trace aTrace) {
        // For example, 30000 ms of state in a 120000 ms bin gives 0.25.
        return divide(getTotalTime(aTrace), aTrace.getTimeBin().getDuration());
    }

    public double getProportionOfTimeInSight(Trace aTrace) {
        // Time in sight is the bin's duration less the out-of-sight periods, so 30000 ms of state
        // with 100000 ms in sight gives 0.3.
        return divide(getTotalTime(aTrace), aTrace.getTimeBin().getTimeInSight());
    }

    public double getTotalTime(TraceSeries trace) {
        return trace.getSum();
    }

    public double getProportionOfTime(TraceSeries trace, TimeBin bin, boolean interval) {
        return divide(trace.getSum(), bin.getDuration());
    }

    public double getProportionOfTimeInSight(TraceSeries trace, TimeBin bin, boolean interval) {
        return divide(trace.getSum(), bin.getTimeInSight());
    }

    /**
     * For example, an up series summing to 20000 ms within a down series summing to 80000 ms gives
     * 0.25.
     */
    public double getConditionalProportionOfTime(TraceSeries traceUp, TraceSeries traceDown, TimeBin bin) {
        return divide(traceUp.getSum(), traceDown.getSum());
    }

    private static double divide(double numerator, double denominator) {
        // An empty bin, or one wholly out of sight, gives 0 here rather than an infinite or NaN
        // proportion.
        if (denominator == 0)
            return 0.0;
        return numerator / denominator;
    }
}
