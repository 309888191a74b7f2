/*
 * Abstract base for reporting statistics on one labelled series of a Trace. Fourteen boolean flags
 * record which measures are selected: average, standard deviation, count, occurrence, and ten
 * conditional Nat/All variants. isReported is true when any of them is set. Subclasses supply
 * getLabel, which getTraceSeries uses to pick the series; the Trace-taking getters then read the
 * mean, standard deviation or value count from it. The TraceSeries-taking overloads skip the
 * lookup and work on a series the caller already holds.
 */
package mq.psy.jwatch.core.analysis;

public abstract class TraceReporter  {
    
    /**
     * Each flag starts false and changes only through its setter. None of the statistic getters
     * below consult these flags; they only mark which measures a caller wants.
     */
    private boolean avgReported;
    private boolean occurrenceReported;
    private boolean countReported;

    
    /**
     * Conditional flags come in Nat/All pairs for each measure, and each flag in a pair is set
     * independently, so setting one leaves its partner unchanged.
     */
    private boolean conditionalNatEventCountReported;
    private boolean conditionalAllEventCountReported;
    private boolean conditionalNatRateReported;
    private boolean conditionalAllRateReported;
    private boolean conditionalNatOccuranceReported;
    private boolean conditionalAllOccuranceReported;
    private boolean conditionalNatAvgReported;
    private boolean conditionalAllAvgReported;    
    private boolean conditionalNatStdReported;
    private boolean conditionalAllStdReported;    
    
    
    private boolean stdDevReported;

    public boolean isAvgReported() {
        return avgReported;
    }


    public boolean isOccurrenceReported() {
        return occurrenceReported;
    }


    public boolean isCountReported() {
        return countReported;
    }
    
    public boolean isConditionalNatEventCountReported() {
        return conditionalNatEventCountReported;
    }
    
    public boolean isConditionalAllEventCountReported() {
        return conditionalAllEventCountReported;
    }
    
    public boolean isConditionalNatRateReported() {
        return conditionalNatRateReported;
    }
    
    public boolean isConditionalAllRateReported() {
        return conditionalAllRateReported;
    }
    
    public boolean isConditionalNatOccuranceReported() {
        return conditionalNatOccuranceReported;
    }
    
    public boolean isConditionalAllOccuranceReported() {
        return conditionalAllOccuranceReported;
    }
    
    public boolean isConditionalNatAvgReported() {
        return conditionalNatAvgReported;
    }
    
    public boolean isConditionalAllAvgReported() {
        return conditionalAllAvgReported;
    }

    public boolean isConditionalNatStdReported() {
        return conditionalNatStdReported;
    }

    public boolean isConditionalAllStdReported() {
        return conditionalAllStdReported;
    }
    public boolean isStdDevReported() {
        return stdDevReported;
    }


    public void setAvgReported(boolean aBoolean) {
        avgReported = aBoolean;
    }


    public void setOccurrenceReported(boolean aBoolean) {
        occurrenceReported = aBoolean;
    }


    public void setCountReported(boolean aBoolean) {
        countReported = aBoolean;
    }

    public void setConditionalNatEventCountReported(boolean aBoolean) {
        conditionalNatEventCountReported = aBoolean;
    }

    public void setConditionalAllEventCountReported(boolean aBoolean) {
        conditionalAllEventCountReported = aBoolean;
    }
    
    public void setConditionalNatRateReported(boolean aBoolean) {
        conditionalNatRateReported = aBoolean;
    }

    public void setConditionalAllRateReported(boolean aBoolean) {
        conditionalAllRateReported = aBoolean;
    }

    public void setConditionalNatOccuranceReported(boolean aBoolean) {
        conditionalNatOccuranceReported = aBoolean;
    }

    public void setConditionalAllOccuranceReported(boolean aBoolean) {
        conditionalAllOccuranceReported = aBoolean;
    }

    public void setConditionalNatAvgReported(boolean aBoolean) {
        conditionalNatAvgReported = aBoolean;
    }

    public void setConditionalAllAvgReported(boolean aBoolean) {
        conditionalAllAvgReported = aBoolean;
    }

    public void setConditionalNatStdReported(boolean aBoolean) {
        conditionalNatStdReported = aBoolean;
    }

    public void setConditionalAllStdReported(boolean aBoolean) {
        conditionalAllStdReported = aBoolean;
    }

    public void setStdDevReported(boolean aBoolean) {
        stdDevReported = aBoolean;
    }


    /**
     * ORs all fourteen flags, so a reporter with every flag false yields false. A newly added flag
     * must also be added to this expression, or setting it will not make the reporter count as
     * reported.
     */
    public boolean isReported() {
        return isOccurrenceReported() || isAvgReported() || isStdDevReported() || isCountReported()
                || isConditionalNatEventCountReported() || isConditionalAllEventCountReported()
                || isConditionalNatRateReported() || isConditionalAllRateReported()
                || isConditionalNatOccuranceReported() || isConditionalAllOccuranceReported()
                || isConditionalNatAvgReported() || isConditionalAllAvgReported()
                || isConditionalNatStdReported() || isConditionalAllStdReported();
    }
    
    /**
     * Name used to look up this reporter's series in a Trace.
     */
    protected abstract String getLabel();
    
    /**
     * Returns whatever the Trace holds for this label, which may be null. The Trace-based getters
     * below turn null into 0.0.
     */
    protected TraceSeries getTraceSeries(Trace aTrace){
        return aTrace.getSeriesFor( getLabel());
    }

    
    
    /**
     * Falls back to 0.0 when the trace has no series for the label, which reads the same as a
     * series whose mean is zero.
     */
    public double getAverage( Trace aTrace){
        TraceSeries series = getTraceSeries(aTrace);
        if ( series == null)
            return 0.0;
        return series.getMean();

    }
    
    /**
     * No null check, so the caller must pass an existing series. An empty series still gives 0.0
     * through TraceSeries.getMean.
     */
    public double getAverage( TraceSeries trace){
        return trace.getMean();
    }
    
    /**
     * Gives 0.0 when the series is missing; TraceSeries itself also returns 0 for fewer than two
     * values.
     */
    public double getStdDev( Trace aTrace){
        TraceSeries series = getTraceSeries(aTrace);
        if ( series == null)
            return 0.0;
        return series.getStandardDeviation();
    }
    
    public double getStdDev( TraceSeries trace){
        return trace.getStandardDeviation();
    }
    /**
     * Occurrence is the number of values in the series, widened to double to match the other
     * getters. A missing series counts as 0.0.
     */
    public double getOccurrence(  Trace aTrace){
        TraceSeries series = getTraceSeries(aTrace);
        if ( series == null)
                return 0.0;
        
        return series.getValues().size();
    }       
    
    public double getOccurrence(  TraceSeries trace){
        return trace.getValues().size();
    }       

}
