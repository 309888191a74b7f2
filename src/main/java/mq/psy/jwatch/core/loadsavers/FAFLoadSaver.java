package mq.psy.jwatch.core.loadsavers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;

/**
 * Loads focal analysis masters (*.faf), which users write by hand: the focal
 * master's path, BinDuration (ms, 0 = one bin), the key sets Behaviors, Events,
 * Ignored and OutOfSight (one character per key), ConditionalState.n and
 * ConditionalEvent.n lines ("a|b", "e|a|b"), and one line per reporter
 * (StateNaturalInterval, StateNaturalDuration, StateAllInterval, StateAllDuration,
 * EventNaturalInterval) naming the measures to report, such as "Occurrence TotalTime Avg".
 */
public class FAFLoadSaver extends JWatchFileLoadSaver {

	private static final FileFormat myFormat = new FileFormat(".faf", "FAF1.0", "Focal Analysis Master File", "1.0");

	public static final String LABEL_BIN = "BinDuration";
	public static final String LABEL_BEHAVIORS = "Behaviors";
	public static final String LABEL_EVENTS = "Events";
	public static final String LABEL_IGNORED = "Ignored";
	public static final String LABEL_OUT_OF_SIGHT = "OutOfSight";
	public static final String LABEL_CONDITIONAL_STATE = "ConditionalState.";
	public static final String LABEL_CONDITIONAL_EVENT = "ConditionalEvent.";
	public static final String[] REPORTERS = { "StateNaturalInterval", "StateNaturalDuration", "StateAllInterval",
			"StateAllDuration", "EventNaturalInterval" };

	public static FileFormat getFileFormat() {
		return myFormat;
	}

	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
		FocalAnalysisMasterFile faf = (FocalAnalysisMasterFile) o.getSubject();
		try {
			for (Iterator i = readHeader(readLines(o.getFilePath()), o).iterator(); i.hasNext();) {
				String[] p = (String[]) i.next();
				if (LABEL_FMF.equals(p[0])) faf.setFocalMasterFile(loadFocalMaster(p[1], o.getFilePath()));
				else if (LABEL_BIN.equals(p[0])) faf.setBinDuration(Long.parseLong(p[1]));
				else if (LABEL_BEHAVIORS.equals(p[0])) faf.setBehaviorKeys(p[1]);
				else if (LABEL_EVENTS.equals(p[0])) faf.setEventKeys(p[1]);
				else if (LABEL_IGNORED.equals(p[0])) faf.setIgnoredKeys(p[1]);
				else if (LABEL_OUT_OF_SIGHT.equals(p[0])) faf.setOutOfSightKeys(p[1]);
				else if (p[0].startsWith(LABEL_CONDITIONAL_STATE)) faf.getConditionalStates().add(p[1]);
				else if (p[0].startsWith(LABEL_CONDITIONAL_EVENT)) faf.getConditionalEvents().add(p[1]);
				else if (Arrays.asList(REPORTERS).contains(p[0])) setReported(faf, p[0], p[1]);
			}
		} catch (NumberFormatException e) {
			throw new LoadSaveException("Unable to read " + o.getFilePath() + " as a focal analysis master. " + e);
		}
		faf.setDirty(false);
	}

	/**
	 * Calls set&lt;Measure&gt;Reported(true) on the named reporter for each measure listed.
	 */
	private void setReported(FocalAnalysisMasterFile faf, String reporterName, String measures) throws LoadSaveException {
		StringTokenizer tok = new StringTokenizer(measures, " \t,");
		while (tok.hasMoreTokens()) {
			String measure = tok.nextToken();
			try {
				Object reporter = faf.getClass().getMethod("get" + reporterName).invoke(faf);
				reporter.getClass().getMethod("set" + measure + "Reported", boolean.class).invoke(reporter, Boolean.TRUE);
			} catch (ReflectiveOperationException e) {
				throw new LoadSaveException("Unknown measure " + measure + " for " + reporterName + " in " + faf.getCurrentAbsolutePath() + ".");
			}
		}
	}
}
