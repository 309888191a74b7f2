package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import mq.psy.jwatch.core.analysis.TimeBin;
import mq.psy.jwatch.core.analysis.Trace;
import mq.psy.jwatch.core.analysis.TraceKey;
import mq.psy.jwatch.core.analysis.TraceTransition;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.code.CodeMap;

/**
 * The results of analyzing one focal data file as a focal analysis master
 * directs: the session cut into time bins, each holding a trace per key.
 * <p>
 * A behavior that the focal analysis master does not list as an event is a
 * state: it lasts from its key until the next state key or the end of the
 * session (out of sight is a state too). Events are instants. A modifier key
 * qualifies the behavior entry just before it; the unmodified key's trace holds
 * every period of the behavior, the modified key's trace only those it qualifies.
 * Periods cut by a bin edge, the session's start or end, or out of sight are
 * truncated.
 */
public class ResultsFile extends BaseResultFile {

    private FocalDataFile focalDataFile;
    private FocalAnalysisMasterFile focalAnalysisMaster;
    private List timeBins = new ArrayList();
    private Collection traceKeys = new TreeSet();

    public ResultsFile(FocalDataFile dataFile, FocalAnalysisMasterFile faf) {
        focalDataFile = dataFile;
        focalAnalysisMaster = faf;
    }

    public FocalDataFile getFocalDataFile() {
        return focalDataFile;
    }

    public FocalAnalysisMasterFile getFocalAnalysisMaster() {
        return focalAnalysisMaster;
    }

    public int getNumberOfBins() {
        return timeBins.size();
    }

    public List getTimeBins() {
        return timeBins;
    }

    /**
     * @return the keys of all traces, sorted
     */
    public Collection getTraceKeys() {
        return traceKeys;
    }

    /**
     * Builds the time bins and their traces from the data file's code log.
     */
    public boolean analyze(LogFile log) {
        FocalAnalysisMasterFile faf = getFocalAnalysisMaster();
        List entries = new ArrayList(getFocalDataFile().getLog().getEntries());
        Collections.sort(entries);
        long end = getFocalDataFile().getLog().getDuration();

        // behaviour entries as {behaviour, modifier, time}
        List occurrences = new ArrayList();
        boolean ignoredBehavior = false;
        for (Iterator i = entries.iterator(); i.hasNext();) {
            CodeEntry entry = (CodeEntry) i.next();
            Code code = entry.getCode();
            end = Math.max(end, entry.getObservationTime());
            boolean modifier = faf.getFocalMasterFile().getCodes().isModifier(code);
            if (!modifier) {
                ignoredBehavior = faf.isIgnored(code);
            }
            // a modifier of an ignored behavior is dropped with it
            if (faf.isIgnored(code) || modifier && ignoredBehavior) {
                continue;
            }
            if (modifier) {
                if (occurrences.isEmpty() || ((Object[]) occurrences.get(occurrences.size() - 1))[1] != null) {
                    log.addWarningLine("Modifier " + code.getKey() + " at " + entry.getObservationTimeString()
                            + " does not follow a behavior. Ignored.");
                } else {
                    ((Object[]) occurrences.get(occurrences.size() - 1))[1] = code;
                }
                continue;
            }
            occurrences.add(new Object[] { code, null, new Long(entry.getObservationTime()) });
        }
        if (occurrences.isEmpty()) {
            log.addWarningLine("There are no behaviors to analyze in focal data file "
                    + getFocalDataFile().getCurrentBaseName() + ".");
            return false;
        }

        // cut the session into bins
        long binDuration = faf.getBinDuration();
        if (binDuration <= 0 || binDuration >= end) {
            binDuration = Math.max(end, 1);
        }
        for (long start = 0; start < end || timeBins.isEmpty(); start += binDuration) {
            timeBins.add(new TimeBin(start, Math.min(start + binDuration, Math.max(end, 1))));
        }

        // the periods of states and out of sight, and the times of events
        List periods = new ArrayList();
        Object[] state = null;
        for (Iterator i = occurrences.iterator(); i.hasNext();) {
            Object[] occurrence = (Object[]) i.next();
            Code behavior = (Code) occurrence[0];
            long time = ((Long) occurrence[2]).longValue();
            if (faf.isEvent(behavior)) {
                for (Iterator b = timeBins.iterator(); b.hasNext();) {
                    TimeBin bin = (TimeBin) b.next();
                    if (bin.getStart() <= time && (time < bin.getEnd() || !b.hasNext())) {
                        addEvent(bin, behavior, (Code) occurrence[1], time);
                    }
                }
                continue;
            }
            boolean outOfSight = faf.isOutOfSight(behavior);
            boolean cut = state != null && !faf.isOutOfSight((Code) state[0]) && outOfSight;
            boolean fromOutOfSight = state != null && faf.isOutOfSight((Code) state[0]) && !outOfSight;
            if (state != null) {
                periods.add(new Object[] { state[0], state[1], state[2], new TraceTransition(time, cut) });
            }
            state = new Object[] { behavior, occurrence[1], new TraceTransition(time, fromOutOfSight || time == 0) };
        }
        if (state != null) {
            periods.add(new Object[] { state[0], state[1], state[2], new TraceTransition(end, true) });
        }
        for (Iterator i = periods.iterator(); i.hasNext();) {
            Object[] period = (Object[]) i.next();
            for (Iterator b = timeBins.iterator(); b.hasNext();) {
                addPeriod((TimeBin) b.next(), period);
            }
        }

        // every bin holds a trace for every key, and for every behavior not ignored
        for (Iterator c = faf.getFocalMasterFile().getCodes().getBehaviorList().iterator(); c.hasNext();) {
            Code behavior = ((CodeMap) c.next()).getCode();
            if (!faf.isIgnored(behavior)) {
                traceKeys.add(new TraceKey(behavior, null));
            }
        }
        for (Iterator b = timeBins.iterator(); b.hasNext();) {
            TimeBin bin = (TimeBin) b.next();
            for (Iterator k = traceKeys.iterator(); k.hasNext();) {
                getTrace(bin, (TraceKey) k.next());
            }
        }
        return true;
    }

    private void addEvent(TimeBin bin, Code behavior, Code modifier, long time) {
        getTrace(bin, new TraceKey(behavior, null)).addEvent(time);
        if (modifier != null) {
            getTrace(bin, new TraceKey(behavior, modifier)).addEvent(time);
        }
    }

    /**
     * Adds the part of a period {behaviour, modifier, on, off} that lies in the bin.
     */
    private void addPeriod(TimeBin bin, Object[] period) {
        TraceTransition on = (TraceTransition) period[2];
        TraceTransition off = (TraceTransition) period[3];
        if (on.getTime() < bin.getStart()) {
            on = new TraceTransition(bin.getStart(), true);
        }
        if (off.getTime() > bin.getEnd()) {
            off = new TraceTransition(bin.getEnd(), true);
        }
        if (on.getTime() >= off.getTime()) {
            return;
        }
        Code behavior = (Code) period[0];
        if (getFocalAnalysisMaster().isOutOfSight(behavior)) {
            bin.addOutOfSight(on, off);
        }
        getTrace(bin, new TraceKey(behavior, null)).addPeriod(on, off);
        if (period[1] != null) {
            getTrace(bin, new TraceKey(behavior, (Code) period[1])).addPeriod(on, off);
        }
    }

    private Trace getTrace(TimeBin bin, TraceKey key) {
        Trace result = bin.getTraceFor(key);
        if (result == null) {
            result = new Trace(key, bin, getFocalAnalysisMaster().isEvent(key.getBehavior()));
            bin.addTrace(result);
            traceKeys.add(key);
        }
        return result;
    }

    public final int process(LogFile log) {
        return 0;
    }

    public String getTypeName() {
        return "Results File";
    }

    public String getAbbreviatedTypeName() {
        return "RES";
    }
}
