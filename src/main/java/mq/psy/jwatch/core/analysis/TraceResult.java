/*
 * Abstract holder for a trace result's average, standard deviation and total time, plus a list of
 * occurrences whose size is the occurrence count; subclasses must implement calculateOccurrence.
 */
package mq.psy.jwatch.core.analysis;

import java.util.ArrayList;

public abstract class TraceResult {
    
    private  double average;
    /**
     * Starts as an empty list, so the count is 0 until entries are added.
     */
    private  ArrayList occurrence = new ArrayList();
    private double  standardDeviation;
    private long totalTime;
    
    public double getAverage() {
        return average;
    }

   
    public int getNumberOfOccurrences() {
        return occurrence.size();
    }

    
    public double getStandardDeviation() {
        return standardDeviation;
    }

    protected abstract void calculateOccurrence();
    
    private void caculateAverage(){
        
    }
    
    private void caculateStandardDeviation(){
        
    }
    
    private void calculateTotalTime(){
        
    }
    
    public long getTotalTime(){
        return this.totalTime;
    }
    
    
}
