package mq.psy.jwatch.core.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of periods, each running from a start to an end transition.
 * A period is natural when neither of its transitions is truncated.
 */
public class TraceHolder {

    private List starts = new ArrayList();
    private List ends = new ArrayList();

    public void add(TraceTransition start, TraceTransition end) {
        starts.add(start);
        ends.add(end);
    }

    public int size() {
        return starts.size();
    }

    public TraceTransition getStart(int i) {
        return (TraceTransition) starts.get(i);
    }

    public TraceTransition getEnd(int i) {
        return (TraceTransition) ends.get(i);
    }

    public boolean isNatural(int i) {
        return !getStart(i).getTruncated() && !getEnd(i).getTruncated();
    }

    /**
     * @param all if true every period is added, else only the natural ones
     * @return a series of the lengths of the periods
     */
    public TraceSeries toTraceSeries(String label, boolean all) {
        TraceSeries result = new TraceSeries(label);
        for (int i = 0; i < size(); i++) {
            if (all || isNatural(i)) {
                result.addValue(getEnd(i).getTime() - getStart(i).getTime());
            }
        }
        return result;
    }
}
