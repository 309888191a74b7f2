package mq.psy.jwatch.core.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.code.CodeMapSet;

/**
 * A combinations master: for a focal master, the combined codes and the
 * codes of the focal master that each of them replaces.
 */
public class CombinationsMasterFile extends JWatchFile {

	private FocalMasterFile focalMasterFile;

	// Combined codes, as CodeMaps.
	private CodeMapSet combinedCodes = new CodeMapSet();

	// Keys: combined Code. Values: List of the replaced Codes.
	private Hashtable replacedCodes = new Hashtable();

	public CombinationsMasterFile() {
		this(new FocalMasterFile());
	}

	public CombinationsMasterFile(FocalMasterFile fmf) {
		setFocalMasterFile(fmf);
	}

	public FocalMasterFile getFocalMasterFile() { return focalMasterFile; }

	/**
	 * Sets the focal master; null gives an empty one.
	 */
	public void setFocalMasterFile(FocalMasterFile fmf) {
		focalMasterFile = fmf == null ? new FocalMasterFile() : fmf;
	}

	public CodeMapSet getCombinedCodesMapSet() { return combinedCodes; }

	/**
	 * @return Hashtable of combined Code to the List of Codes it replaces.
	 */
	public Hashtable getReplacedCodes() { return replacedCodes; }

	/**
	 * @param keys Code keys separated by spaces or commas.
	 * @return The codes of the keys, the focal master's own where it has them.
	 */
	public ArrayList getCodesList(String keys) {
		ArrayList result = new ArrayList();
		StringTokenizer tok = new StringTokenizer(keys, " \t\n\f\r,");
		while (tok.hasMoreTokens()) {
			result.add(focalMasterFile.getCodes().mapFor(new Code(tok.nextToken())).getCode());
		}
		return result;
	}

	/**
	 * @return Map of each replaced Code to the combined Code that replaces it.
	 */
	public Map getReplacementMap() {
		Map result = new HashMap();
		for (Enumeration e = replacedCodes.keys(); e.hasMoreElements();) {
			Code combined = (Code) e.nextElement();
			for (Iterator i = ((List) replacedCodes.get(combined)).iterator(); i.hasNext();) {
				result.put(i.next(), combined);
			}
		}
		return result;
	}

	/**
	 * @return Path of the focal master made from this file: its own path with
	 * .fmf for .cmf, or name-combined.fmf where that would be the source focal master.
	 */
	public String combinedFocalMasterPath() {
		String path = getFileHandle().getPath();
		if (path.toLowerCase().endsWith(".cmf")) path = path.substring(0, path.length() - 4);
		String result = path + ".fmf";
		if (new File(result).getAbsolutePath().equals(focalMasterFile.getCurrentAbsolutePath())) {
			result = path + "-combined.fmf";
		}
		return result;
	}

	/**
	 * @return A focal master with the settings of the source one, its codes that
	 * are not replaced and the combined codes.
	 */
	public FocalMasterFile toFocalMasterFile() {
		FocalMasterFile result = new FocalMasterFile();
		result.setDuration(focalMasterFile.getDuration());
		result.setCountUp(focalMasterFile.isCountUp());
		result.setSoundOn(focalMasterFile.isSoundOn());
		System.arraycopy(focalMasterFile.getQuestions(), 0, result.getQuestions(), 0, 6);

		Map replaced = getReplacementMap();
		for (Iterator i = focalMasterFile.getCodes().getMaps().iterator(); i.hasNext();) {
			CodeMap map = (CodeMap) i.next();
			if (!replaced.containsKey(map.getCode())) result.getCodes().addMap(map);
		}
		for (Iterator i = combinedCodes.getMaps().iterator(); i.hasNext();) {
			Code combined = ((CodeMap) i.next()).getCode();
			List list = (List) replacedCodes.get(combined);
			boolean behavior = list == null || list.isEmpty()
					|| focalMasterFile.getCodes().isBehavior((Code) list.get(0));
			result.getCodes().addMap(new CodeMap(combined, behavior));
		}
		result.setFileHandle(new File(combinedFocalMasterPath()));
		return result;
	}

	public String getTypeName() { return "Combinations Master File"; }

	public String getAbbreviatedTypeName() { return "CMF"; }
}
