/*
 * Reads a focal master into its FocalMasterFile subject line by line and writes it back in the
 * same Key=Value form. Loading first clears the code maps. It then parses Behavior./Modifier. code
 * lines by character position and every other line through pair(), checking any FileFormat line
 * against this format. A runtime failure while parsing becomes a LoadSaveException, and the
 * subject is marked clean only after every line is read. Saving writes the common header, the
 * three settings, the non-null questions numbered from 1, and one line per code map in map order.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;

/**
 * Loads and saves focal masters (*.fmf), which users write by hand:
 * Duration (ms, 0 = open-ended), CountUp, SoundOn, Question.1 to Question.6,
 * and one "Behavior.c=name" or "Modifier.c=name" line per one-character code c.
 */
public class FMFLoadSaver extends JWatchFileLoadSaver {

	private static final FileFormat myFormat = new FileFormat(".fmf", "FMF1.0", "Focal Master File", "1.0");

	public static final String LABEL_DURATION = "Duration";
	public static final String LABEL_COUNT_UP = "CountUp";
	public static final String LABEL_SOUND_ON = "SoundOn";
	public static final String LABEL_QUESTION = "Question.";
	public static final String LABEL_BEHAVIOR = "Behavior.";
	public static final String LABEL_MODIFIER = "Modifier.";

	public static FileFormat getFileFormat() {
		return myFormat;
	}

	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
		FocalMasterFile fmf = (FocalMasterFile) o.getSubject();
		List lines = readLines(o.getFilePath());
		// The file is read before this clear, so a read failure leaves the old codes in place; the
		// clear makes a reload replace codes rather than append to them.
		fmf.getCodes().getMaps().clear();
		try {
			for (Iterator i = lines.iterator(); i.hasNext();) {
				String line = (String) i.next();
				// code lines by position, so that a code may be '=' or ' '
				if (isCodeLine(line, LABEL_BEHAVIOR) || isCodeLine(line, LABEL_MODIFIER)) {
					// c is the index just past the label's '.', so for "Behavior.a=Walk" c is 9,
					// the key is "a" and the description starts after the '=' at index 10.
					int c = line.indexOf('.') + 1;
					fmf.getCodes().addMap(new CodeMap(new Code(line.substring(c, c + 1), line.substring(c + 2).trim()),
							line.startsWith(LABEL_BEHAVIOR)));
					continue;
				}
				String[] p = pair(line);
				if (p == null) continue;
				// Only a mismatching FileFormat line fails; a file with no FileFormat line still
				// loads.
				if (LABEL_FORMAT.equals(p[0]) && !p[1].equals(myFormat.getFormatString())) {
					throw new LoadSaveException(o.getFilePath() + " is not a focal master but " + p[1] + ".");
				}
				// A bad number, or a Question number outside the questions array, throws a
				// RuntimeException that is reported below; Boolean.valueOf gives false for
				// anything but "true", ignoring case.
				if (LABEL_DURATION.equals(p[0])) fmf.setDuration(Long.parseLong(p[1]));
				else if (LABEL_COUNT_UP.equals(p[0])) fmf.setCountUp(Boolean.valueOf(p[1]).booleanValue());
				else if (LABEL_SOUND_ON.equals(p[0])) fmf.setSoundOn(Boolean.valueOf(p[1]).booleanValue());
				else if (p[0].startsWith(LABEL_QUESTION)) fmf.getQuestions()[Integer.parseInt(p[0].substring(LABEL_QUESTION.length())) - 1] = p[1];
			}
		} catch (RuntimeException e) {
			throw new LoadSaveException("Unable to read " + o.getFilePath() + " as a focal master. " + e);
		}
		// Reached only when every line has been parsed.
		fmf.setDirty(false);
	}

	public void saveToFile(LoadSaveOption o) throws LoadSaveException {
		FocalMasterFile fmf = (FocalMasterFile) o.getSubject();
		PrintWriter out = getPrintWriterFromFile(o.getFilePath());
		printLines(out, getHeader(o));
		printLine(out, LABEL_DURATION + "=" + fmf.getDuration());
		printLine(out, LABEL_COUNT_UP + "=" + fmf.isCountUp());
		printLine(out, LABEL_SOUND_ON + "=" + fmf.isSoundOn());
		for (int i = 0; i < fmf.getQuestions().length; i++) {
			// Questions are not cleared on load, so a slot written as null here keeps whatever
			// value the subject already holds when the file is read back.
			if (fmf.getQuestions()[i] != null) printLine(out, LABEL_QUESTION + (i + 1) + "=" + fmf.getQuestions()[i]);
		}
		for (Iterator i = fmf.getCodes().getMaps().iterator(); i.hasNext();) {
			CodeMap map = (CodeMap) i.next();
			// The key follows the label directly so that isCodeLine reads it back; a key of '='
			// gives "Behavior.==name", which the position-based parse still handles.
			printLine(out, (map.isBehavior() ? LABEL_BEHAVIOR : LABEL_MODIFIER) + map.getCode().getKey() + "="
					+ map.getCode().getDescription());
		}
		closeWriter(out, o.getFilePath());
	}
}
