/*
 * Reads and writes a combinations master as text lines. Loading runs in two passes: the first
 * gathers the code lines and loads the source focal master wherever its line falls, and the second
 * builds the combined codes from the gathered lines. The second pass resolves replaced keys
 * against that focal master, so the master must already be loaded. Saving writes the lines in the
 * order that loading reads them.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.code.CodeMapSet;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;

/**
 * Loads and saves combinations masters (*.cmf): the source focal master's path,
 * then for each one-character combined code c a "Combined.c=name" line and a
 * "Replaces.c=keys" line listing the keys it replaces, one character each.
 */
public class CMFLoadSaver extends JWatchFileLoadSaver {

	private static final FileFormat myFormat = new FileFormat(".cmf", "CMF1.0", "Combinations Master File", "1.0");

	public static final String LABEL_COMBINED = "Combined.";
	public static final String LABEL_REPLACES = "Replaces.";

	public static FileFormat getFileFormat() {
		return myFormat;
	}

	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
		CombinationsMasterFile cmf = (CombinationsMasterFile) o.getSubject();
		List lines = readLines(o.getFilePath());
		List codeLines = new ArrayList();
		for (Iterator i = lines.iterator(); i.hasNext();) {
			String line = (String) i.next();
			if (isCodeLine(line, LABEL_COMBINED) || isCodeLine(line, LABEL_REPLACES)) {
				codeLines.add(line);
			} else if (line.startsWith(LABEL_FMF + "=")) {
				// The path after "=" is trimmed and passed with this file's own path to the shared
				// focal master loader.
				cmf.setFocalMasterFile(loadFocalMaster(line.substring(LABEL_FMF.length() + 1).trim(), o.getFilePath()));
			}
		}
		readHeader(lines, o);
		CodeMapSet fmfCodes = cmf.getFocalMasterFile().getCodes();
		for (Iterator i = codeLines.iterator(); i.hasNext();) {
			String line = (String) i.next();
			// Both labels are nine characters long, so index 9 is the combined key, index 10 the
			// "=" and the value starts at 11; for "Combined.x=Grooming" the key is "x" and the
			// description "Grooming".
			Code combined = new Code(line.substring(9, 10));
			if (line.startsWith(LABEL_COMBINED)) {
				combined.setDescription(line.substring(11).trim());
				cmf.getCombinedCodesMapSet().addMap(new CodeMap(combined, true));
			} else {
				// A Replaces line takes its code from the map that its Combined line added, so the
				// Combined line for a key must come earlier in the file, as saveToFile writes it.
				combined = cmf.getCombinedCodesMapSet().mapFor(combined).getCode();
				ArrayList replaced = new ArrayList();
				// Each character of the value is one key of the focal master; "Replaces.x=abc"
				// gives the codes of a, b and c in that order.
				for (int k = 11; k < line.length(); k++) {
					replaced.add(fmfCodes.mapFor(new Code(line.substring(k, k + 1))).getCode());
				}
				cmf.getReplacedCodes().put(combined, replaced);
			}
		}
		// a combined code is a behaviour or a modifier as the codes it replaces
		for (Iterator i = cmf.getCombinedCodesMapSet().getMaps().iterator(); i.hasNext();) {
			CodeMap map = (CodeMap) i.next();
			List replaced = (List) cmf.getReplacedCodes().get(map.getCode());
			// Only the first replaced code decides, and a combined code with no replaced codes
			// keeps the flag it was given when added.
			if (replaced != null && !replaced.isEmpty()) map.setBehavior(fmfCodes.isBehavior((Code) replaced.get(0)));
		}
		cmf.setDirty(false);
	}

	public void saveToFile(LoadSaveOption o) throws LoadSaveException {
		CombinationsMasterFile cmf = (CombinationsMasterFile) o.getSubject();
		PrintWriter out = getPrintWriterFromFile(o.getFilePath());
		printLines(out, getHeader(o));
		printLine(out, LABEL_FMF + "=" + cmf.getFocalMasterFile().getFileHandle().getPath());
		for (Iterator i = cmf.getCombinedCodesMapSet().getMaps().iterator(); i.hasNext();) {
			Code combined = ((CodeMap) i.next()).getCode();
			printLine(out, LABEL_COMBINED + combined.getKey() + "=" + combined.getDescription());
			StringBuffer keys = new StringBuffer();
			List replaced = (List) cmf.getReplacedCodes().get(combined);
			// A combined code without a replaced list still gets a Replaces line, with an empty
			// value.
			for (int k = 0; replaced != null && k < replaced.size(); k++) keys.append(((Code) replaced.get(k)).getKey());
			printLine(out, LABEL_REPLACES + combined.getKey() + "=" + keys);
		}
		closeWriter(out, o.getFilePath());
	}
}
