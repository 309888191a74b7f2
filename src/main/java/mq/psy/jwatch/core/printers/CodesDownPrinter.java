/*
 * Writes a comma-separated results table in which each row holds one behavior, with an optional
 * modifier, in one time bin, followed by extra rows for conditional states and conditional events.
 * doPrintBodyHeader builds the column list from whichever statistics the focal analysis master
 * enables. As a side effect it counts the state and plain event columns into noCellsToSkip.
 * doPrintTimeBin feeds printRow, which fills those columns from a bin's trace through
 * appendStateResults and appendEventResults. The conditional printers parse '|' separated code
 * lists, find each code's trace in the bin, and pass the traces to row printers; conditional event
 * rows pad past the noCellsToSkip columns, so the header has to be printed before them. Each row
 * builder must append its cells in the same order as the header.
 */
package mq.psy.jwatch.core.printers;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import mq.psy.jwatch.core.analysis.ConditionalUtility;
import mq.psy.jwatch.core.analysis.EventNaturalIntervalReporter;
import mq.psy.jwatch.core.analysis.EventTraceHolder;
import mq.psy.jwatch.core.analysis.EventTraceSeries;
import mq.psy.jwatch.core.analysis.StateReporter;
import mq.psy.jwatch.core.analysis.TimeBin;
import mq.psy.jwatch.core.analysis.Trace;
import mq.psy.jwatch.core.analysis.TraceHolder;
import mq.psy.jwatch.core.analysis.TraceKey;
import mq.psy.jwatch.core.analysis.TraceSeries;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMapSet;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.ResultsFile;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.PrinterUtility;

/**
 * A results file printer that produces a file where each row corresponds to a 
 * single behavior in a single time bin.
 */
public class CodesDownPrinter extends ResultsPrinter {

  private static final FileFormat myFormat = new FileFormat(".cd.res", "CDRES1.0", "Codes Down Results File", "1.0");
  /**
   * Number of state and plain event columns in the most recent header; conditional event rows
   * write this many empty cells so that their values fall under the CondEvent headers. Only
   * doPrintBodyHeader sets it, so it stays 0 until a header has been printed by this instance.
   */
  private int noCellsToSkip =0;

  /**
   * @return the file format that controls the naming of this results file type
   */

  public static FileFormat getFileFormat() {
    return myFormat;
  }

  /**
   * @see ResultsPrinter#isPrintByBin()
   */

  public boolean isPrintByBin() {
    return true;
  }

  /**
   * @see ResultsPrinter#doPrintBodyHeader(PrintWriter, ResultsFile)
   */

  protected void doPrintBodyHeader(PrintWriter out, ResultsFile results) {
    // Each optional column is appended with its own trailing ', ' and only the final one is
    // trimmed afterwards, so every flag check can be added or removed without touching its
    // neighbours.
    StringBuffer columns = new StringBuffer();
    FocalAnalysisMasterFile faf = getFocalAnalysisMaster();
    // Reset first, because each header recounts its columns; printing a second header would
    // otherwise keep adding to the previous total.
    noCellsToSkip = 0;
    // Time bin #
    columns.append("Time Bin, ");
    // Behavior Code and name
    columns.append("Behavior, ");
    columns.append("Behavior Name, ");
    // Modifier Code and name
    columns.append("Modifier, ");
    columns.append("Modifier Name, ");
    // Natural Interval and Duration State Analysis
    if (faf.getStateNaturalInterval().isOccurrenceReported()) {
      columns.append("StateNatInt N, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalInterval().isTotalTimeReported()) {
      columns.append("StateNatInt TT, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalInterval().isAvgReported()) {
      columns.append("StateNatInt X, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalInterval().isStdDevReported()) {
      columns.append("StateNatInt SD, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalInterval().isProportionOfTimeReported()) {
      columns.append("StateNatInt Prop, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalInterval().isProportionOfTimeInSightReported()) {
      columns.append("StateNatInt PropIS, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalInterval().isCondProportionOfTimeReported()) {
      columns.append("StateNatInt Cond Prop, ");
      noCellsToSkip++;
    }
    if  (faf.getStateNaturalDuration().isOccurrenceReported()) {
      columns.append("StateNatDur N, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalDuration().isTotalTimeReported()) {
      columns.append("StateNatDur TT, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalDuration().isAvgReported()) {
      columns.append("StateNatDur X, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalDuration().isStdDevReported()) {
      columns.append("StateNatDur SD, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalDuration().isProportionOfTimeReported()) {
      columns.append("StateNatDur Prop, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalDuration().isProportionOfTimeInSightReported()) {
      columns.append("StateNatDur PropIS, ");
      noCellsToSkip++;
    }
    if (faf.getStateNaturalDuration().isCondProportionOfTimeReported()) {
      columns.append("StateNatDur Cond Prop, ");
      noCellsToSkip++;
    }
    // All Intervals
    if (faf.getStateAllInterval().isOccurrenceReported()) {
      columns.append("StateAllInt N, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllInterval().isTotalTimeReported()) {
      columns.append("StateAllInt TT, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllInterval().isAvgReported()) {
      columns.append("StateAllInt X, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllInterval().isStdDevReported()) {
      columns.append("StateAllInt SD, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllInterval().isProportionOfTimeReported()) {
      columns.append("StateAllInt Prop, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllInterval().isProportionOfTimeInSightReported()) {
      columns.append("StateAllInt PropIS, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllInterval().isCondProportionOfTimeReported()) {
      columns.append("StateAllInt Cond Prop, ");
      noCellsToSkip++;
    }
    // All Durations
    if  (faf.getStateAllDuration().isOccurrenceReported()) {
      columns.append("StateAllDur N, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllDuration().isTotalTimeReported()) {
      columns.append("StateAllDur TT, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllDuration().isAvgReported()) {
      columns.append("StateAllDur X, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllDuration().isStdDevReported()) {
      columns.append("StateAllDur SD, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllDuration().isProportionOfTimeReported()) {
      columns.append("StateAllDur Prop, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllDuration().isProportionOfTimeInSightReported()) {
      columns.append("StateAllDur PropIS, ");
      noCellsToSkip++;
    }
    if (faf.getStateAllDuration().isCondProportionOfTimeReported()) {
      columns.append("StateAllDur Cond Prop, ");
      noCellsToSkip++;
    }
    // Event Results
    if (faf.getEventNaturalInterval().isCountReported()) {
      columns.append("Event N, ");
      noCellsToSkip++;
    }
    if (faf.getEventNaturalInterval().isOccurrenceReported()) {
      columns.append("EventNatInt N, ");
      noCellsToSkip++;
    }
    if (faf.getEventNaturalInterval().isAvgReported()) {
      columns.append("EventNatInt X, ");
      noCellsToSkip++;
    }
    if (faf.getEventNaturalInterval().isStdDevReported()) {
      columns.append("EventNatInt SD, ");
      noCellsToSkip++;
    }
    // Conditional event columns are not counted, since these are the cells that conditional event
    // rows fill after their padding. Example: with only StateNatInt N, StateNatDur TT and Event N
    // enabled, the count ends at 3, and a conditional event row writes three empty cells before
    // its first CondEvent value.
    if (faf.getEventNaturalInterval().isConditionalNatEventCountReported()) {
      columns.append("CondEventNat N, ");
    }
    if (faf.getEventNaturalInterval().isConditionalNatRateReported()) {
      columns.append("CondEventNat Rate, ");
    }
    if (faf.getEventNaturalInterval().isConditionalNatOccuranceReported()) {
      columns.append("CondEventNatInt N, ");
    }
    if (faf.getEventNaturalInterval().isConditionalNatAvgReported()) {
      columns.append("CondEventNatInt X, ");
    }
    if (faf.getEventNaturalInterval().isConditionalNatStdReported()) {
      columns.append("CondEventNatInt SD, ");
    }
    if (faf.getEventNaturalInterval().isConditionalAllEventCountReported()) {
      columns.append("CondEventAll N, ");
    }
    if (faf.getEventNaturalInterval().isConditionalAllRateReported()) {
      columns.append("CondEventAll Rate, ");
    }
    if (faf.getEventNaturalInterval().isConditionalAllOccuranceReported()) {
      columns.append("CondEventAllInt N, ");
    }
    if (faf.getEventNaturalInterval().isConditionalAllAvgReported()) {
      columns.append("CondEventAllInt X, ");
    }
    if (faf.getEventNaturalInterval().isConditionalAllStdReported()) {
      columns.append("CondEventAllInt SD, ");
    }
    // Removes only the last separator; with no optional statistic enabled the header ends at
    // 'Modifier Name'.
    if (columns.toString().endsWith(", ")) {
      columns.setLength(columns.length() - ", ".length());
    }

    printLine(out, columns.toString());

  }



  /**
   * @see ResultsPrinter#doPrintTimeBin(PrintWriter, TimeBin, int, Collection)
   */

  protected void doPrintTimeBin(PrintWriter out, TimeBin bin, int binNumber, Collection keys) {
    // Writes one row per trace key, in the collection's iteration order; a key whose behavior the
    // master marks as ignored produces no row at all.
    for (Iterator i = keys.iterator(); i.hasNext();) {
      TraceKey traceKey = (TraceKey) i.next();
      if (getFocalAnalysisMaster().isIgnored(traceKey.getBehavior())) {
        continue;
      }
      printRow(out, bin, binNumber, traceKey);
    }
  }

  /**
   * Prints one row of data.
   */

  protected void printRow(PrintWriter out, TimeBin bin, int binNum, TraceKey traceKey) {
    StringBuffer row = new StringBuffer();
    FocalAnalysisMasterFile faf = getFocalAnalysisMaster();
    // Time Bin Number
    FocalMasterFile fmf = faf.getFocalMasterFile();
    CodeMapSet codes = fmf.getCodes();
    // The first five cells match the fixed header columns: bin number, behavior code, behavior
    // name, modifier code and modifier name.
    row.append(binNum);
    row.append(", ");
    // Behavior Code and name
    row.append(traceKey.getBehavior().getKey() + ", ");
    // The display name comes from the focal master file's code map, so this line expects mapFor to
    // return an entry for the behavior.
    row.append(codes.mapFor(traceKey.getBehavior()).getValue().getName() + ", ");
    // Modifier Code and Name
    if (traceKey.isModified()) {
      row.append(traceKey.getModifier().getKey() + ", ");
      row.append(codes.mapFor(traceKey.getModifier()).getValue().getName() + ", ");
    }
    else {
      // An unmodified key still writes two empty cells, so that every later cell stays under its
      // header column.
      row.append(", ");
      row.append(", ");
    }
    // The trace may be null when the bin holds nothing for this key; the append helpers then write
    // zeros or blanks and do not call the reporters.
    Trace t = bin.getTraceFor(traceKey);
    // State traces
    appendStateResults(row, t, faf.getStateNaturalInterval());
    appendStateResults(row, t, faf.getStateNaturalDuration());
    appendStateResults(row, t, faf.getStateAllInterval());
    appendStateResults(row, t, faf.getStateAllDuration());
    // Event traces
    appendEventResults(row, t, faf.getEventNaturalInterval(), traceKey.getBehavior());

    // Trims the final separator so the row has no empty trailing cell, the same way the header is
    // trimmed.
    if (row.toString().endsWith(", ")) {
      row.setLength(row.length() - ", ".length());
    }

    printLine(out, row.toString());
  }

  /**
   * Writes one cell for each statistic this reporter has enabled, with two decimal places for
   * counts and times and four for proportions. When the trace is null, every numeric cell is
   * written as zero and the reporter is not consulted.
   */
  private void appendStateResults(StringBuffer row, Trace t, StateReporter reporter) {
    boolean printZeros = (t == null);
    if (reporter.isOccurrenceReported()) {
      if (printZeros) {
        row.append(" 0.0");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(reporter.getOccurrence(t)));
      }
      row.append(", ");
    }
    if (reporter.isTotalTimeReported()) {
      if (printZeros) {
        row.append(" 0.0");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(reporter.getTotalTime(t)));
      }
      row.append(", ");
    }
    if (reporter.isAvgReported()) {
      if (printZeros) {
        row.append("0.0");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(reporter.getAverage(t)));
      }
      row.append(", ");
    }
    if (reporter.isStdDevReported()) {
      if (printZeros) {
        row.append("0.0");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(reporter.getStdDev(t)));
      }
      row.append(", ");
    }
    if (reporter.isProportionOfTimeReported()) {
      if (printZeros) {
        row.append("0.0");
      }
      else {
        row.append(PrinterUtility.toFourPlaces(reporter.getProportionOfTime(t)));
      }
      row.append(", ");
    }
    if (reporter.isProportionOfTimeInSightReported()) {
      // Evaluated only for a non-null trace. When the master marks the behavior as out of sight,
      // the in-sight proportion cell is left blank rather than computed; the null-trace zero still
      // takes priority.
      boolean printBlank = (t != null && getFocalAnalysisMaster().isOutOfSight(t.getKey().getBehavior()));
      if (printZeros) {
        row.append("0.0");
      }
      else if (printBlank) {
        row.append("   ");
      }
      else {
        row.append(PrinterUtility.toFourPlaces(reporter.getProportionOfTimeInSight(t)));
      }
      row.append(", ");
    }
    // The conditional proportion needs a second series, which a single-behavior row does not have,
    // so this cell is always blank here. It only gets a value in conditional state rows, through
    // appendStateReportResults.
    if (reporter.isCondProportionOfTimeReported()) {
      row.append("   ");
      row.append(", ");
    }
  }


  /**
   * Writes the plain event cells for one behavior. A behavior that the master does not designate
   * as an event gets blank cells whatever the trace holds. For an event behavior, a missing trace
   * counts as 0.0, so a bin without that trace still prints formatted zeros.
   */
  private void appendEventResults(StringBuffer row, Trace t, EventNaturalIntervalReporter reporter, Code behavior) {
    boolean printBlank = !getFocalAnalysisMaster().isEvent(behavior);
    if (reporter.isCountReported()) {
      double result = t == null ? 0.0 : reporter.getEventCount(t);
      if (printBlank) {
        row.append(" ");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(result));
      }
      row.append(", ");
    }
    if (reporter.isOccurrenceReported()) {
      double result = t == null ? 0.0 : reporter.getOccurrence(t);
      if (printBlank) {
        row.append(" ");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(result));
      }
      row.append(", ");
    }
    if (reporter.isAvgReported()) {
      double result = t == null ? 0.0 : reporter.getAverage(t);
      if (printBlank) {
        row.append(" ");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(result));
      }
      row.append(", ");
    }
    if (reporter.isStdDevReported()) {
      double result = t == null ? 0.0 : reporter.getStdDev(t);
      if (printBlank) {
        row.append(" ");
      }
      else {
        row.append(PrinterUtility.toTwoPlaces(result));
      }
      row.append(", ");
    }


  }



  /**
   * @see ResultsPrinter#doPrintConditionalStates(PrintWriter, TimeBin, int, Collection)
   */
  protected void doPrintConditionalStates(PrintWriter out, TimeBin bin, int binNumber, Collection keys) {
    // Each configured conditional state is a string of codes separated by '|', for example
    // 'A|B|C', and it yields one trace per code, in the given order.
    FocalAnalysisMasterFile faf = getFocalAnalysisMaster();
    List cs = faf.getConditionalStates();
    for (int i = 0; i < cs.size(); i++) {
      String condState = (String) cs.get(i);
      StringTokenizer tok = new StringTokenizer(condState, "|");
      // m is the number of codes. printConditionalStateRow writes rows only when m is 2, 3 or 4,
      // so an entry with any other count passes the lookup but prints nothing.
      int m = tok.countTokens();


      Trace[] traces = new Trace[m];
      String state = null;
      boolean end = false;
      String msg = null;
      for (int j = 0; j < m; j++) {
        state = tok.nextToken();
        // Compares the code with each key's string form. A match whose bin trace is null aborts
        // the entry. When several keys match, the loop keeps going and the last non-null match
        // wins.
        for (Iterator it = keys.iterator(); it.hasNext();) {
          TraceKey key = (TraceKey) it.next();

          if (state.equals(key.getKey())) {
            traces[j] = bin.getTraceFor(key);
            if (traces[j] == null) {
              msg = "Missing trace for " + key.getKey() + " in bin " + binNumber + ". Conditional state " + condState + " skipped.";
              end = true;
              break;
            }
          }
        } // end of for it

        // Leaves the code loop as well as the key loop once a missing trace has been found.
        if (end) {
          break;
        }
        // Reached when no key in the collection matched this code at all.
        if (traces[j] == null) {
          msg = "Missing trace for " + state + " in bin " + binNumber + ". Conditional state " + condState + " skipped.";
          end = true;
          break;
        }

      } // end of for j=0...
      // A skipped entry is only reported on standard output; the remaining entries in the list are
      // still processed.
      if (end) {
        System.out.println(msg);
        continue;
      }


      printConditionalStateRow(out, binNumber, bin, traces);
    }

  }

  /**
   * @see ResultsPrinter#doPrintConditionalEvents(PrintWriter, TimeBin, int, Collection)
   */

  protected void doPrintConditionalEvents(PrintWriter out, TimeBin bin, int binNumber, Collection keys) {
    FocalAnalysisMasterFile faf = getFocalAnalysisMaster();
    List ce = faf.getConditionalEvents();
    System.out.println(ce.size() + " cond events to handle.");

    Trace event = null;
    Trace[] traces = null;
    for (int i = 0; i < ce.size(); i++) {
      String condEvent = (String) ce.get(i);
      System.out.println("in doPrintConditionalEvents - handling " + condEvent);
      // The first code is the event and the rest are the conditioning states. For example, 'E|A|B'
      // gives m = 3, an event trace for E and a two-element traces array holding A and B.
      StringTokenizer tok = new StringTokenizer(condEvent, "|");
      int m = tok.countTokens();
      // Each entry needs at least one code; with none, m - 1 is negative and this allocation
      // throws.
      traces = new Trace[m - 1];
      String state = null;
      boolean end = false;
      String msg = null;
      boolean found = false;

      for (int j = 0; j < m; j++) {
        // found records whether this code matched a key that has a trace in the bin, and it is
        // cleared for every code.
        found = false;
        state = tok.nextToken();
        System.out.println("handiling code " + state + " j=" + j);
        for (Iterator it = keys.iterator(); it.hasNext();) {
          TraceKey key = (TraceKey) it.next();
          System.out.println("comparing to trace: " + key.getKey());

          if (state.equals(key.getKey())) {
            // Code 0 fills the event trace, and every later code j fills traces[j - 1].
            if (j == 0) {
              // first code in an conditional event must be an event
              if (!faf.isEvent(key.getBehavior())) {
                msg = "First key in a conditional event must be designated as event in Event Analysis.  Ignoring conditional event " + condEvent;
                end = true;
                break;
              }

              event = bin.getTraceFor(key);
              if (event != null) {
                found = true;
              }
              else {
                msg = "Missing trace for " + key.getKey() + " in bin " + binNumber + ". Conditional event " + condEvent + " skipped.";
                end = true;
                break;
              }
            }
            else {
              traces[j - 1] = bin.getTraceFor(key);
              if (traces[j - 1] != null) {
                found = true;
              }
              else {
                msg = "Missing trace for " + key.getKey() + " in bin " + binNumber + ". Conditional event " + condEvent + " skipped.";
                end = true;
                break;
              }
            }

          }
        } // end of for it

        // No key matched this code, so the entry cannot be evaluated and is skipped.
        if (!found && !end) {
          msg = "Missing trace for " + state + " in bin " + binNumber + ". Conditional event " + condEvent + " skipped.";
          end = true;
          break;
        }
        if (end) {
          break;
        }
        // A final check that the slot for this code was actually filled before moving on to the
        // next code.
        if ((j == 0 && event == null) || (j > 0 && traces[j - 1] == null)) {
          msg = "Missing trace for " + state + " in bin " + binNumber + ". Conditional event " + condEvent + " skipped.";
          end = true;
          break;
        }

      }

      // As with conditional states, a skipped entry is only reported on standard output, and the
      // next entry is tried.
      if (end) {
        System.out.println(msg);
        continue;
      }
      System.out.println("printing row for the code above");
      // Rows are produced only for one to three conditioning states, because
      // printConditionalEventRow handles only those lengths.
      printConditionalEventRow(out, binNumber, bin, event, traces);
    }

  }

  /**
   * For each row, splits the codes into an up set and a down set. The up set is always every
   * trace, and the down set is a subset of the codes after the first. The label in the Behavior
   * column shows the split: codes left of the bar are only in the up set, and codes right of it
   * form the down set.
   */
  private void printConditionalStateRow(PrintWriter out, int binNumber, TimeBin bin, Trace[] traces) {

    StringBuffer row = new StringBuffer();
    Trace[] tracesDown = null;



    row.append(binNumber);
    row.append(", ");

    // Two codes A and B give a single row labelled 'A|B', with B as the down set.
    if (traces.length == 2) {
      TraceKey first = traces[0].getKey();
      TraceKey sec = traces[1].getKey();
      row.append(first.getKey() + "|" + sec.getKey() + ", ");
      // Three empty cells fill Behavior Name, Modifier and Modifier Name, so the state results
      // start under the first state column.
      row.append(", ");
      row.append(", ");
      row.append(", ");
      tracesDown = new Trace[1];
      tracesDown[0] = traces[1];
      printConditionalStateResults(row, traces, tracesDown, bin, first.getKey() + " " + sec.getKey(), sec.getKey());
      printLine(out, row.toString());

    }
    else if (traces.length == 3) {
      // Three codes A, B and C give two rows: 'A B|C' with down set C, then 'A|B C' with down set
      // B and C.
      TraceKey first = traces[0].getKey();
      TraceKey sec = traces[1].getKey();
      TraceKey third = traces[2].getKey();
      row.append(first.getKey() + " " + sec.getKey() + "|" + third.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      tracesDown = new Trace[1];
      tracesDown[0] = traces[2];
      printConditionalStateResults(row, traces, tracesDown, bin, first.getKey() + " " + sec.getKey() + " " + third.getKey(), third.getKey());

      printLine(out, row.toString());

      // A fresh buffer is used for each row, because each printed row begins again with the bin
      // number.
      row = new StringBuffer();
      row.append(binNumber);
      row.append(", ");
      row.append(first.getKey() + "|" + sec.getKey() + " " + third.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      tracesDown = new Trace[2];
      tracesDown[0] = traces[1];
      tracesDown[1] = traces[2];
      printConditionalStateResults(row, traces, tracesDown, bin, first.getKey() + " " + sec.getKey() + " " + third.getKey(),
                                   sec.getKey() + " " + third.getKey());
      printLine(out, row.toString());

    }
    else if (traces.length == 4) {
      // Four codes A, B, C and D give four rows: 'A B C|D', 'A B|C D', 'A C|B D' and 'A|B C D'.
      // Each down set is the codes right of the bar, and the up set is always all four.
      TraceKey first = traces[0].getKey();
      TraceKey sec = traces[1].getKey();
      TraceKey third = traces[2].getKey();
      TraceKey fourth = traces[3].getKey();

      row.append(first.getKey() + " " + sec.getKey() + " " + third.getKey() + "|" + fourth.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      tracesDown = new Trace[1];
      tracesDown[0] = traces[3];
      printConditionalStateResults(row, traces, tracesDown, bin, first.getKey() + " " + sec.getKey() + " " + third.getKey() + " " + fourth.getKey(),
                                   fourth.getKey());
      printLine(out, row.toString());


      row = new StringBuffer();
      row.append(binNumber);
      row.append(", ");
      row.append(first.getKey() + " " + sec.getKey() + "|" + third.getKey() + " " + fourth.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      tracesDown = new Trace[2];
      tracesDown[0] = traces[2];
      tracesDown[1] = traces[3];
      printConditionalStateResults(row, traces, tracesDown, bin, first.getKey() + " " + sec.getKey() + " " + third.getKey() + " " + fourth.getKey(),
                                   third.getKey() + " " + fourth.getKey());
      printLine(out, row.toString());

      row = new StringBuffer();
      row.append(binNumber);
      row.append(", ");
      row.append(first.getKey() + " " + third.getKey() + "|" + sec.getKey() + " " + fourth.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      tracesDown = new Trace[2];
      tracesDown[0] = traces[1];
      tracesDown[1] = traces[3];
      printConditionalStateResults(row, traces, tracesDown, bin, first.getKey() + " " + sec.getKey() + " " + third.getKey() + " " + fourth.getKey(),
                                   sec.getKey() + " " + fourth.getKey());
      printLine(out, row.toString());

      row = new StringBuffer();
      row.append(binNumber);
      row.append(", ");
      row.append(first.getKey() + "|" + sec.getKey() + " " + third.getKey() + " " + fourth.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      tracesDown = new Trace[3];
      tracesDown[0] = traces[1];
      tracesDown[1] = traces[2];
      tracesDown[2] = traces[3];
      printConditionalStateResults(row, traces, tracesDown, bin, first.getKey() + " " + sec.getKey() + " " + third.getKey() + " " + fourth.getKey(),
                                   sec.getKey() + " " + third.getKey() + " " + fourth.getKey());
      printLine(out, row.toString());

    }
  }


  /**
   * Writes the four state reporter groups in header order for one pair of up and down trace sets.
   * The down set's natural series come straight from its own holders. The up set's natural series
   * come from getNaturalIn using both holders, so up results are computed with respect to the down
   * set.
   */
  private void printConditionalStateResults(StringBuffer row, Trace[] tracesUp, Trace[] tracesDown, TimeBin bin, String nameUp, String nameDown) {
    final FocalAnalysisMasterFile faf = getFocalAnalysisMaster();

    TraceHolder allIntUp = ConditionalUtility.getAllIntervals(tracesUp, bin, faf);
    TraceHolder allIntDown = ConditionalUtility.getAllIntervals(tracesDown, bin, faf);
    TraceSeries natIntDown = allIntDown.toTraceSeries(TraceSeries.SERIES_STATE_NATURAL_INTERVAL, false);
    TraceSeries natIntUp = ConditionalUtility.getNaturalIn(allIntUp, allIntDown, TraceSeries.SERIES_STATE_NATURAL_INTERVAL);
    // interval is true for the interval reporters and false for the duration reporters; it is
    // passed on to the proportion methods.
    appendStateReportResults(row, natIntUp, natIntDown, bin, faf.getStateNaturalInterval(), true);

    // Durations follow the same up/down pattern as intervals, using getAllDurations in place of
    // getAllIntervals.
    TraceHolder allDurUp = ConditionalUtility.getAllDurations(tracesUp, bin, faf);
    TraceHolder allDurDown = ConditionalUtility.getAllDurations(tracesDown, bin, faf);
    TraceSeries natDurDown = allDurDown.toTraceSeries(TraceSeries.SERIES_STATE_NATURAL_DURATION, false);
    TraceSeries natDurUp = ConditionalUtility.getNaturalIn(allDurUp, allDurDown, TraceSeries.SERIES_STATE_NATURAL_DURATION);
    appendStateReportResults(row, natDurUp, natDurDown, bin, faf.getStateNaturalDuration(), false);


    // The all-interval and all-duration series call toTraceSeries with true, while the natural
    // series above use false.
    appendStateReportResults(row, allIntUp.toTraceSeries(TraceSeries.SERIES_STATE_ALL_INTERVAL, true), allIntDown.toTraceSeries(TraceSeries.SERIES_STATE_ALL_INTERVAL, true), bin, faf.getStateAllInterval(), true);

    appendStateReportResults(row, allDurUp.toTraceSeries(TraceSeries.SERIES_STATE_ALL_DURATION, true), allDurDown.toTraceSeries(TraceSeries.SERIES_STATE_ALL_DURATION, true), bin, faf.getStateAllDuration(), false);


  }

  /**
   * Unlike appendStateResults, this never writes zeros or blanks: every enabled cell is computed
   * from the series. The conditional proportion cell is filled here from both the up and the down
   * series.
   */
  private void appendStateReportResults(StringBuffer row, TraceSeries traceUp, TraceSeries traceDown, TimeBin bin, StateReporter reporter, boolean interval) {
    if (reporter.isOccurrenceReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getOccurrence(traceUp)));
      row.append(", ");
    }
    if (reporter.isTotalTimeReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getTotalTime(traceUp)));
      row.append(", ");
    }
    if (reporter.isAvgReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getAverage(traceUp)));
      row.append(", ");
    }
    if (reporter.isStdDevReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getStdDev(traceUp)));
      row.append(", ");
    }
    if (reporter.isProportionOfTimeReported()) {
      // The proportion methods also take the bin and the interval flag, so interval and duration
      // groups can be handled differently.
      row.append(PrinterUtility.toFourPlaces(reporter.getProportionOfTime(traceUp, bin, interval)));
      row.append(", ");
    }
    if (reporter.isProportionOfTimeInSightReported()) {
      row.append(PrinterUtility.toFourPlaces(reporter.getProportionOfTimeInSight(traceUp, bin, interval)));
      row.append(", ");
    }
    if (reporter.isCondProportionOfTimeReported()) {
      row.append(PrinterUtility.toFourPlaces(reporter.getConditionalProportionOfTime(traceUp, traceDown, bin)));
      row.append(", ");
    }
  }

  /**
   * The event code goes left of the bar and the state codes go right of it, for example 'E|A B'
   * for two conditioning states.
   */
  private void printConditionalEventRow(PrintWriter out, int binNumber, TimeBin bin, Trace event, Trace[] traces) {
    StringBuffer row = new StringBuffer();
    row.append(binNumber);
    row.append(", ");

    if (traces.length == 1) {
      TraceKey first = event.getKey();
      TraceKey sec = traces[0].getKey();
      System.out.println("adding ce: " + first.getKey() + "|" + sec.getKey());
      row.append(first.getKey() + "|" + sec.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      // Skips the state and plain event columns counted by doPrintBodyHeader, so the values
      // appended next fall under the CondEvent headers. If no header has been printed by this
      // instance, the count is 0 and the values start right after the five fixed columns.
      for (int i = 0; i < noCellsToSkip; i++) {
        row.append(" , ");
      }
      printConditionalEventResults(row, event, traces, bin, first.getKey(), sec.getKey());
      printLine(out, row.toString());
    }
    else if (traces.length == 2) {
      TraceKey first = event.getKey();
      TraceKey sec = traces[0].getKey();
      TraceKey third = traces[1].getKey();
      System.out.println("adding ce: " + first.getKey() + "|" + sec.getKey() + " " + third.getKey());
      row.append(first.getKey() + "|" + sec.getKey() + " " + third.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      for (int i = 0; i < noCellsToSkip; i++) {
        row.append(" , ");
      }
      printConditionalEventResults(row, event, traces, bin, first.getKey(), sec.getKey() + " " + third.getKey());
      printLine(out, row.toString());

    }
    else if (traces.length == 3) {
      TraceKey first = event.getKey();
      TraceKey sec = traces[0].getKey();
      TraceKey third = traces[1].getKey();
      TraceKey fourth = traces[2].getKey();
      System.out.println("adding ce: " + first.getKey() + "|" + sec.getKey() + " " + third.getKey() + fourth.getKey());
      row.append(first.getKey() + "|" + sec.getKey() + " " + third.getKey() + " " + fourth.getKey() + ", ");
      row.append(", ");
      row.append(", ");
      row.append(", ");
      for (int i = 0; i < noCellsToSkip; i++) {
        row.append(" , ");
      }
      printConditionalEventResults(row, event, traces, bin, first.getKey() + " " + sec.getKey() + " " + third.getKey() + " " + fourth.getKey(), fourth.getKey());
      printLine(out, row.toString());

    }

  }

  /**
   * Only the conditioning state traces are merged into all-duration intervals; the event trace is
   * passed on separately and measured against them.
   */
  private void printConditionalEventResults(StringBuffer row, Trace event, Trace[] traces, TimeBin bin, String nameUp, String nameDown) {
    final FocalAnalysisMasterFile faf = getFocalAnalysisMaster();

    TraceHolder allDurDown = ConditionalUtility.getAllDurations(traces, bin, faf);
    appendEventReportResults(row, event, allDurDown, bin, faf.getEventNaturalInterval());



  }

  /**
   * Builds the event's trace holder once, then derives a natural series and an all series from it
   * relative to the state holder. The natural columns are written first and the all columns
   * second, which matches the header.
   */
  private void appendEventReportResults(StringBuffer row, Trace event, TraceHolder state, TimeBin bin, EventNaturalIntervalReporter reporter) {
    EventTraceHolder holder = reporter.createTraceHolder(event);
    EventTraceSeries natSeries = ConditionalUtility.getNaturalEventTraceSeries(holder, state);
    EventTraceSeries allSeries = ConditionalUtility.getAllEventTraceSeries(holder, state);

    if (reporter.isConditionalNatEventCountReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalEventCount(natSeries)));
      row.append(", ");
    }
    if (reporter.isConditionalNatRateReported()) {
      // Rates are written in scientific notation. The natural rate pairs the natural series with
      // the state's natural duration series, and the all rate pairs the all series with the all
      // duration series.
      row.append(PrinterUtility.toSciNotation(reporter.getConditionalRate(natSeries, state.toTraceSeries(TraceSeries.SERIES_STATE_NATURAL_DURATION, false))));
      row.append(", ");
    }
    if (reporter.isConditionalNatOccuranceReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalOccurance(natSeries)));
      row.append(", ");
    }
    if (reporter.isConditionalNatAvgReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalAvg(natSeries)));
      row.append(", ");
    }
    if (reporter.isConditionalNatStdReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalStd(natSeries)));
      row.append(", ");
    }

    if (reporter.isConditionalAllEventCountReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalEventCount(allSeries)));
      row.append(", ");
    }
    if (reporter.isConditionalAllRateReported()) {
      row.append(PrinterUtility.toSciNotation(reporter.getConditionalRate(allSeries, state.toTraceSeries(TraceSeries.SERIES_STATE_ALL_DURATION, true))));
      row.append(", ");
    }
    if (reporter.isConditionalAllOccuranceReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalOccurance(allSeries)));
      row.append(", ");
    }
    if (reporter.isConditionalAllAvgReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalAvg(allSeries)));
      row.append(", ");
    }
    if (reporter.isConditionalAllStdReported()) {
      row.append(PrinterUtility.toTwoPlaces(reporter.getConditionalStd(allSeries)));
      row.append(", ");
    }


  }

} // CodesDownPrinter
