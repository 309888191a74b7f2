/*
 * Writes the body of a trace results file (.tr.res): for each key in a time bin it prints one
 * comma separated line per series, each starting with the bin number, behavior key and modifier
 * key. Event traces give their event times and the natural event interval series. Other traces
 * give durations, intervals and the four state series. Periods print as start-end pairs, and a
 * truncated bound is followed by '*'.
 */
package mq.psy.jwatch.core.printers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.analysis.TimeBin;
import mq.psy.jwatch.core.analysis.Trace;
import mq.psy.jwatch.core.analysis.TraceHolder;
import mq.psy.jwatch.core.analysis.TraceKey;
import mq.psy.jwatch.core.analysis.TraceSeries;
import mq.psy.jwatch.core.files.ResultsFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * A results file printer that lists, for each key in each time bin, the raw
 * material of the codes down results: the periods or event times, and the
 * values (ms) of each series. A '*' marks a truncated end of a period.
 */
public class TracePrinter extends ResultsPrinter {

    private static final FileFormat myFormat = new FileFormat(".tr.res", "TRRES1.0", "Trace Results File", "1.0");

    /**
     * The order here is the order in which the state series lines appear for each key.
     */
    private static final String[] STATE_SERIES = { TraceSeries.SERIES_STATE_NATURAL_INTERVAL,
            TraceSeries.SERIES_STATE_NATURAL_DURATION, TraceSeries.SERIES_STATE_ALL_INTERVAL,
            TraceSeries.SERIES_STATE_ALL_DURATION };

    public static FileFormat getFileFormat() {
        return myFormat;
    }

    public boolean isPrintByBin() {
        return true;
    }

    protected void doPrintBodyHeader(PrintWriter out, ResultsFile results) {
        printLine(out, "Time Bin, Behavior, Modifier, Series, Values");
    }

    protected void doPrintTimeBin(PrintWriter out, TimeBin bin, int binNumber, Collection keys) {
        for (Iterator i = keys.iterator(); i.hasNext();) {
            TraceKey key = (TraceKey) i.next();
            Trace t = bin.getTraceFor(key);
            // An unmodified key gets a blank modifier cell, so every line keeps the same leading
            // columns.
            String start = binNumber + ", " + key.getBehavior().getKey() + ", "
                    + (key.isModified() ? key.getModifier().getKey() : " ") + ", ";
            // A trace is either an event or a state trace, so each key gets 2 lines or 6 lines.
            if (t.isEvent()) {
                printLine(out, start + "Event Times" + toString(t.getEventTimes()));
                printLine(out, start + TraceSeries.SERIES_EVENT_NATURAL_INTERVAL
                        + toString(t.getSeriesFor(TraceSeries.SERIES_EVENT_NATURAL_INTERVAL).getValues()));
            } else {
                printLine(out, start + "Durations" + toString(t.getDurations()));
                printLine(out, start + "Intervals" + toString(t.getIntervals()));
                for (int s = 0; s < STATE_SERIES.length; s++) {
                    printLine(out, start + STATE_SERIES[s] + toString(t.getSeriesFor(STATE_SERIES[s]).getValues()));
                }
            }
        }
    }

    /**
     * Each value is prefixed with ", ", so it follows the label directly: [3, 5] gives ", 3, 5".
     * An empty list adds nothing, and the line ends at the series name.
     */
    private static String toString(List values) {
        StringBuffer result = new StringBuffer();
        for (Iterator i = values.iterator(); i.hasNext();) {
            result.append(", ").append(i.next());
        }
        return result.toString();
    }

    /**
     * Periods are paired by index: a start of 100 that is truncated and an end of 250 give ",
     * 100*-250".
     */
    private static String toString(TraceHolder periods) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < periods.size(); i++) {
            result.append(", ").append(periods.getStart(i)).append(periods.getStart(i).getTruncated() ? "*" : "")
                    .append("-").append(periods.getEnd(i)).append(periods.getEnd(i).getTruncated() ? "*" : "");
        }
        return result.toString();
    }
}
