package mq.psy.jwatch.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.LogFile;

/**
 * Static helpers shared by the sequential analysis result files: turning a data file's log
 * into a sequence of code tokens, collapsing it, and counting codes, pairs and strings of
 * codes in it. A sequence is a <code>List</code> of <code>Code</code> tokens; a behavior
 * marked as modified and followed by a modifier forms one token whose key is both keys
 * (eg. B and Q give BQ). A break (out of sight) code splits the sequence into stretches
 * that no pair or string of codes crosses.
 */
public class SequentialAnalysisUtility {

	/**
	 * Turns the log entries into code tokens, using the behaviors and modifiers of the
	 * focal master file. Codes that the focal master does not define are left out with
	 * a warning.
	 *
	 * @param entries the CodeEntry objects of the data file's log
	 * @param behaviorMaps the behavior CodeMaps of the focal master file
	 * @param modifierMaps the modifier CodeMaps of the focal master file
	 * @param modifiedKeys the keys of the behaviors followed by modifiers
	 * @param log receives the warnings
	 * @param behaviorsOnly keep behaviors only
	 * @return List of Code tokens
	 */
	public static List tokenizeSequence(List entries, List behaviorMaps, List modifierMaps, List modifiedKeys, LogFile log, boolean behaviorsOnly) {
		List result = new ArrayList();
		List unknown = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			String key = ((CodeEntry) entries.get(i)).getCode().getKey();
			CodeMap behavior = mapFor(key, behaviorMaps);
			CodeMap modifier = (behavior == null) ? mapFor(key, modifierMaps) : null;
			if (behavior == null && (behaviorsOnly || modifier == null)) {
				if (!behaviorsOnly && !unknown.contains(key)) {
					unknown.add(key);
					log.addWarningLine("The code " + key + " is not defined in the focal master file. It is left out of the sequence.");
				}
				continue;
			}
			if (behavior == null) {
				result.add(new Code(key, modifier.getCode().getDescription()));
				continue;
			}
			Code code = new Code(key, behavior.getCode().getDescription());
			if (modifiedKeys.contains(key) && i + 1 < entries.size()) {
				String next = ((CodeEntry) entries.get(i + 1)).getCode().getKey();
				CodeMap nextModifier = mapFor(next, modifierMaps);
				if (nextModifier != null) {
					code = new Code(key + next, code.getDescription() + "/" + nextModifier.getCode().getDescription());
					i++;
				}
			}
			result.add(code);
		}
		return result;
	}

	/**
	 * @return the number of tokens that collapsing removes: ignored codes, and repeats when
	 *         a code cannot follow itself
	 */
	public static int getNumberOfIgnoredCodes(List codes, List ignoredKeys, boolean canFollowSelf) {
		List collapsed = collapseSequence(codes, ignoredKeys);
		int result = codes.size() - collapsed.size();
		if (!canFollowSelf) result += collapsed.size() - collapseTalliedInSequence(collapsed).size();
		return result;
	}

	/**
	 * @return a new sequence without the tokens whose key is in the list
	 */
	public static List collapseSequence(List codes, List ignoredKeys) {
		List result = new ArrayList();
		for (Iterator i = codes.iterator(); i.hasNext();) {
			Code code = (Code) i.next();
			if (!ignoredKeys.contains(code.getKey())) result.add(code);
		}
		return result;
	}

	/**
	 * @return a new sequence where each run of equal consecutive codes is one token
	 */
	public static List collapseTalliedInSequence(List codes) {
		List result = new ArrayList();
		String previous = null;
		for (Iterator i = codes.iterator(); i.hasNext();) {
			Code code = (Code) i.next();
			if (!code.getKey().equals(previous)) result.add(code);
			previous = code.getKey();
		}
		return result;
	}

	/**
	 * @return the number of tokens whose key is exactly the given key
	 */
	public static int countCodesInSequence(List codes, String key) {
		int result = 0;
		for (Iterator i = codes.iterator(); i.hasNext();) {
			if (((Code) i.next()).getKey().equals(key)) result++;
		}
		return result;
	}

	/**
	 * @return the number of non-empty stretches between break codes
	 */
	public static int countContinuousSequences(List codes, String oos) {
		return breakIntoLists(codes, oos).size();
	}

	/**
	 * @return the behavior Codes of the focal master (in its order) that occur in the
	 *         sequence, alone or at the head of a behavior/modifier token
	 */
	public static List getDistinctBehaviors(List codes, String oos, List behaviorMaps) {
		List result = new ArrayList();
		for (Iterator i = behaviorMaps.iterator(); i.hasNext();) {
			Code behavior = ((CodeMap) i.next()).getCode();
			if (behavior.getKey().equals(oos)) continue;
			for (Iterator j = codes.iterator(); j.hasNext();) {
				if (((Code) j.next()).getKey().startsWith(behavior.getKey())) {
					result.add(behavior);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @return one Code per distinct key of the sequence, break code excluded, sorted by key
	 */
	public static List getDistinctCodes(List codes, String oos) {
		TreeMap map = new TreeMap();
		for (Iterator i = codes.iterator(); i.hasNext();) {
			Code code = (Code) i.next();
			if (!code.getKey().equals(oos) && !map.containsKey(code.getKey())) map.put(code.getKey(), code);
		}
		return new ArrayList(map.values());
	}

	/**
	 * @param list Code or CodeMap objects
	 * @return true if the key is the key of an element of the list
	 */
	public static boolean isBehavior(String key, List list) {
		for (Iterator i = list.iterator(); i.hasNext();) {
			if (keyOf(i.next()).equals(key)) return true;
		}
		return false;
	}

	/**
	 * @return true if the key is the key of one of the modifier CodeMaps
	 */
	public static boolean isModifier(String key, List modifierMaps) {
		return mapFor(key, modifierMaps) != null;
	}

	/**
	 * @return the number of positions i holding key0 with key1 at i + lag, no break code between
	 */
	public static int countCodesInSequenceWithLag(List codes, String key0, String key1, int lag, String oos) {
		int result = 0;
		for (int i = 0; i + lag < codes.size(); i++) {
			if (!keyAt(codes, i).equals(key0) || !keyAt(codes, i + lag).equals(key1)) continue;
			boolean broken = false;
			for (int j = i; j <= i + lag; j++) {
				if (keyAt(codes, j).equals(oos)) broken = true;
			}
			if (!broken) result++;
		}
		return result;
	}

	/**
	 * @return the number of adjacent pairs whose keys together are the given key
	 */
	public static int countCodesInSequenceForFirstOrder(List codes, String key) {
		int result = 0;
		for (int i = 0; i + 1 < codes.size(); i++) {
			if ((keyAt(codes, i) + keyAt(codes, i + 1)).equals(key)) result++;
		}
		return result;
	}

	/**
	 * @return the number of adjacent triples whose keys together are the given key
	 */
	public static int countCodesInSequenceForSecondOrder(List codes, String key) {
		int result = 0;
		for (int i = 0; i + 2 < codes.size(); i++) {
			if ((keyAt(codes, i) + keyAt(codes, i + 1) + keyAt(codes, i + 2)).equals(key)) result++;
		}
		return result;
	}

	/**
	 * Counts the strings of <code>length</code> codes equal to the token, starting at
	 * 0, step, 2 step... in each stretch between break codes (step 1: overlapped).
	 */
	public static int countTokensInSequence(List codes, String token, int step, int length, String oos) {
		int result = 0;
		for (Iterator i = breakIntoLists(codes, oos).iterator(); i.hasNext();) {
			List list = (List) i.next();
			for (int j = 0; j + length <= list.size(); j += step) {
				if (keysOf(list, j, length).equals(token)) result++;
			}
		}
		return result;
	}

	/**
	 * Counts the strings of codes equal to the token in consecutive blocks of
	 * <code>step</code> codes (non-overlapped).
	 */
	public static int countTokensInSequenceNonoverlapped(List codes, String token, int step, int length, String oos) {
		return countTokensInSequence(codes, token, step, length, oos);
	}

	/**
	 * Counts, in each stretch, the given strings starting at 0, interval, 2 interval...
	 * followed at the lag by the target string (lag 0: the target starts with the given).
	 *
	 * @param lists List of stretches (Lists of Code)
	 */
	public static int countTokensInSequence(List lists, String given, String target, int interval, int lag, String oos, int givenLength, int targetLength) {
		int result = 0;
		for (Iterator i = lists.iterator(); i.hasNext();) {
			List list = (List) i.next();
			for (int j = 0; j < list.size(); j += interval) {
				int start = (lag > 0) ? j + givenLength + lag - 1 : j + lag;
				if (j + givenLength > list.size() || start < 0 || start + targetLength > list.size()) continue;
				if (keysOf(list, j, givenLength).equals(given) && keysOf(list, start, targetLength).equals(target)) result++;
			}
		}
		return result;
	}

	/**
	 * @return the first index whose key starts with the key, or -1
	 */
	public static int getFirstIndex(List codes, String key) {
		return getFirstIndexAfter(codes, key, 0);
	}

	/**
	 * @return the first index from <code>fromIndex</code> on whose key starts with the key, or -1
	 */
	public static int getFirstIndexAfter(List codes, String key, int fromIndex) {
		if (key == null) return -1;
		for (int i = Math.max(fromIndex, 0); i < codes.size(); i++) {
			if (keyAt(codes, i).startsWith(key)) return i;
		}
		return -1;
	}

	/**
	 * @return a new list of the codes from begin to end, both included
	 */
	public static List getSubsetList(List codes, int begin, int end) {
		return new ArrayList(codes.subList(begin, end + 1));
	}

	/**
	 * @return List of the non-empty stretches (Lists of Code) between break codes
	 */
	public static List breakIntoLists(List codes, String oos) {
		List result = new ArrayList();
		List current = new ArrayList();
		for (Iterator i = codes.iterator(); i.hasNext();) {
			Code code = (Code) i.next();
			if (code.getKey().equals(oos)) {
				if (current.size() > 0) result.add(current);
				current = new ArrayList();
			} else {
				current.add(code);
			}
		}
		if (current.size() > 0) result.add(current);
		return result;
	}

	/**
	 * Area under the standard normal curve between 0 and z (Abramowitz and Stegun 26.2.17);
	 * 0.5 for an infinite z.
	 */
	public static double pValueLookup(double z) {
		if (z < 0) return -pValueLookup(-z);
		double t = 1.0 / (1.0 + 0.2316419 * z);
		double density = Math.exp(-z * z / 2.0) / Math.sqrt(2.0 * Math.PI);
		double tail = density * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
		return 0.5 - tail;
	}

	private static CodeMap mapFor(String key, List maps) {
		for (Iterator i = maps.iterator(); i.hasNext();) {
			CodeMap map = (CodeMap) i.next();
			if (map.getCode().getKey().equals(key)) return map;
		}
		return null;
	}

	private static String keyOf(Object o) {
		return (o instanceof CodeMap) ? ((CodeMap) o).getCode().getKey() : ((Code) o).getKey();
	}

	private static String keyAt(List codes, int i) {
		return ((Code) codes.get(i)).getKey();
	}

	private static String keysOf(List codes, int begin, int length) {
		StringBuffer buf = new StringBuffer();
		for (int k = begin; k < begin + length; k++) buf.append(keyAt(codes, k));
		return buf.toString();
	}
}
