/*
 * Collects long values under a label and derives their sum, sum of squares, mean and sample
 * standard deviation. Each statistic is computed on first request and cached behind its own flag.
 * addValue does not clear these flags, so all values must be added before any statistic is read.
 */
package mq.psy.jwatch.core.analysis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TraceSeries {
    
    public static final String SERIES_STATE_ALL_DURATION = "State All Duration";
    public static final String SERIES_STATE_ALL_INTERVAL = "State All Interval";
    public static final String SERIES_STATE_NATURAL_DURATION = "State Natural Duration";
    public static final String SERIES_STATE_NATURAL_INTERVAL = "State Natural Interval";
    public static final String SERIES_EVENT_NATURAL_INTERVAL = "Event Natural Interval";
    

    private String seriesLabel;

    
    private boolean isMeanCalculated = false;
    private double mean;
    // Values are instances of Long
    private ArrayList values;
    private boolean isStdDevCalculated = false;
    private double standardDeviation;
    private boolean isSumCalculated = false;
    private boolean isSumSquaredCalculated = false;
    private double sum;
    private double sumSquared;
    
    
    public TraceSeries ( String aLabel){
        seriesLabel = aLabel;
    }


    /**
     * Divides the cached sum by the count; an empty series yields 0 rather than dividing by zero.
     */
    public double getMean() {
        if ( !isMeanCalculated) {
            
            if (getCount() == 0) {
                mean = 0;
            } else {
                mean = getSum() / getCount();
            }
            isMeanCalculated = true;
        }
        
        return mean;
    }
   
    public void addValue(long value) {
        getValues().add(new Long(value));
    }


    /**
     * Creates the list on first access and returns the list itself, so values added to it directly
     * join the series. Such values must be Long, since getSum and getSumSquared cast each element.
     */
    public List getValues() {
        if (values == null) {
            values = new ArrayList();
        }
        
        return values;
    }

    public double getStandardDeviation() {
        if (!isStdDevCalculated) {
            // With fewer than two values the deviation is 0, which also avoids dividing by n-1 =
            // 0.
            if (getCount() <= 1) {
                standardDeviation = 0;
            } else {
                // Sample variance from the cached sums. For 2, 4, 6 the sum of squares is 56 and n
                // times the mean squared is 3*4*4 = 48, so (56-48)/2 = 4 and the deviation is 2.
                double variance =
                    (getSumSquared() - getCount() * getMean() * getMean()) / (getCount() - 1);
                standardDeviation = Math.sqrt(variance);
            }
            isStdDevCalculated = true;
        }
        return standardDeviation;
    }

    
    public String getSeriesLabel() {
        return seriesLabel;
    }


    public double getSum() {
        if (!isSumCalculated) {
            sum = 0;
            Iterator i = getValues().iterator();
            while (i.hasNext()) {
                sum += ((Long) i.next()).doubleValue();
            }
            isSumCalculated = true;
        }
        return sum;
    }


    public double getSumSquared() {
        if (!isSumSquaredCalculated) {
            sumSquared = 0;
            Iterator i = getValues().iterator();
            while (i.hasNext()) {
                double val = ((Long) i.next()).doubleValue();
                sumSquared += (val * val);
            }
            isSumSquaredCalculated = true;
        }
        return sumSquared;
    }
    
    public int getCount() {
        return getValues().size();
    }
}
