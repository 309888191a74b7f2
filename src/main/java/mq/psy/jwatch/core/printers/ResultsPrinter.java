/*
 * Base of the results-file writers: saveToFile fixes the output layout and subclasses fill in the
 * body through the doPrint hooks. It stores the results' focal analysis master in a field before
 * building the header or calling any hook, so subclasses can read it through
 * getFocalAnalysisMaster while printing. For each time bin it collects the trace keys to print,
 * then calls the time-bin hook, then the conditional-state hook, then the conditional-event hook;
 * the last two do nothing unless overridden. Loading always throws.
 */
package mq.psy.jwatch.core.printers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.analysis.TimeBin;
import mq.psy.jwatch.core.analysis.TraceKey;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.ResultsFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsave.LoadSaveResultsOption;
import mq.psy.jwatch.core.loadsavers.JWatchFileLoadSaver;

/**
 * Base of the printers of a results file. Prints the header that the results
 * loaders read back (the first line gives the line of the column headings),
 * then the body header and, for each time bin, the rows of the keys and of the
 * conditional states and events.
 */
public abstract class ResultsPrinter extends JWatchFileLoadSaver {

    /**
     * Set at the start of each saveToFile and kept afterwards; null before the first save.
     */
    private FocalAnalysisMasterFile focalAnalysisMaster;

    /**
     * @return the focal analysis master of the results being printed
     */
    public FocalAnalysisMasterFile getFocalAnalysisMaster() {
        return focalAnalysisMaster;
    }

    /**
     * @return whether the rows are printed bin by bin
     */
    public abstract boolean isPrintByBin();

    protected abstract void doPrintBodyHeader(PrintWriter out, ResultsFile results);

    protected abstract void doPrintTimeBin(PrintWriter out, TimeBin bin, int binNumber, Collection keys);

    /**
     * Empty by default, so a subclass without conditional rows need not override it.
     */
    protected void doPrintConditionalStates(PrintWriter out, TimeBin bin, int binNumber, Collection keys) {
    }

    protected void doPrintConditionalEvents(PrintWriter out, TimeBin bin, int binNumber, Collection keys) {
    }

    public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
        throw new LoadSaveException(getClass().getName() + " class does not support loadFromFile operation. ");
    }

    public void saveToFile(LoadSaveOption o) throws LoadSaveException {
        ResultsFile results = (ResultsFile) o.getSubject();
        // Must come first: getResultsHeader reads the master through the getter.
        focalAnalysisMaster = results.getFocalAnalysisMaster();
        boolean showSummary = false;
        boolean printAll = false;
        // A plain LoadSaveOption prints no summary and only the keys with data.
        if (o instanceof LoadSaveResultsOption) {
            showSummary = ((LoadSaveResultsOption) o).showFocalAnalysisMasterSummary();
            printAll = ((LoadSaveResultsOption) o).printAllBehaviors();
        }
        PrintWriter out = getPrintWriterFromFile(o.getFilePath());
        printLines(out, getResultsHeader(o, results, showSummary));
        doPrintBodyHeader(out, results);
        // Bins are visited in list order, and the bin numbers passed to the hooks start at 1.
        for (int i = 0; i < results.getNumberOfBins(); i++) {
            TimeBin bin = (TimeBin) results.getTimeBins().get(i);
            // Rebuilt for each bin, so the printed keys can differ from bin to bin; the same
            // collection goes to all three hooks.
            Collection keys = new ArrayList();
            for (Iterator k = results.getTraceKeys().iterator(); k.hasNext();) {
                TraceKey key = (TraceKey) k.next();
                if (printAll || bin.getTraceFor(key).hasData()) {
                    keys.add(key);
                }
            }
            doPrintTimeBin(out, bin, i + 1, keys);
            doPrintConditionalStates(out, bin, i + 1, keys);
            doPrintConditionalEvents(out, bin, i + 1, keys);
        }
        out.close();
    }

    private List getResultsHeader(LoadSaveOption o, ResultsFile results, boolean showSummary) {
        FocalAnalysisMasterFile faf = getFocalAnalysisMaster();
        List result = new ArrayList();
        // placeholder for the line of the column headings
        result.add(" ");
        result.addAll(getHeader(o));
        result.add("FocalDataFile=" + results.getFocalDataFile().getCurrentBaseName());
        result.add("FocalAnalysisMasterFile=" + faf.getCurrentBaseName());
        String[] answers = results.getFocalDataFile().getAnswers();
        // Always six Answer lines, so the answers array must hold at least six entries; a null
        // answer prints as empty.
        for (int i = 0; i < 6; i++) {
            result.add("Answer." + (i + 1) + "=" + (answers[i] == null ? "" : answers[i]));
        }
        if (showSummary) {
            result.add("FocalMasterFile=" + faf.getFocalMasterFile().getCurrentBaseName());
            result.add("BinDuration=" + faf.getBinDuration());
            result.add("Events=" + faf.getEventKeys());
            result.add("OutOfSight=" + faf.getOutOfSightKeys());
            result.add("Ignored=" + faf.getIgnoredKeys());
            // Conditional lines are numbered from 1 in list order.
            for (int i = 0; i < faf.getConditionalStates().size(); i++) {
                result.add("ConditionalState." + (i + 1) + "=" + faf.getConditionalStates().get(i));
            }
            for (int i = 0; i < faf.getConditionalEvents().size(); i++) {
                result.add("ConditionalEvent." + (i + 1) + "=" + faf.getConditionalEvents().get(i));
            }
        }
        result.add("");
        result.add("#BEGIN RESULTS");
        // The placeholder becomes the 1-based number of the line just after "#BEGIN RESULTS"; with
        // no summary the header has 13 lines, so it reads FirstLineOfResults=14.
        result.set(0, "FirstLineOfResults=" + (result.size() + 1));
        return result;
    }
}
