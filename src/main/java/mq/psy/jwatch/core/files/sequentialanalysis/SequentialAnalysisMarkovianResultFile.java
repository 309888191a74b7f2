/*
 * Builds the tables of a Markovian sequential analysis for one focal data file. These are zero-,
 * first- and second-order counts, simple probabilities and transition probabilities, plus an
 * uncertainty table. process tokenizes and collapses the logged code sequence, then builds a
 * SequentialMap. The map's constructor counts every single event, pair and triple of distinct
 * events and adds those counts into the order totals. The matrix builders read only those counts
 * and totals, so the map must exist before any of them runs. Each table is a list of rows, each
 * row a list of strings, kept in fields for the getters.
 */
package mq.psy.jwatch.core.files.sequentialanalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.util.PrinterUtility;
import mq.psy.jwatch.util.SequentialAnalysisUtility;

public class SequentialAnalysisMarkovianResultFile extends
		BaseSequentialAnalysisResultFile {
		
	/**
	 * Header labels of the uncertainty table built by calculateUncertaintyMatrix; ROW_MAX labels
	 * its first data row.
	 */
	public static final String COLUMN_ORDER = "Order";
	public static final String COLUMN_UNCERTAINTY = "Uncertainty (U)";
	public static final String COLUMN_SAMPLE_SIZE = "Sample size";
	public static final String COLUMN_NUMBER_OF_CELLS = "Number of cells in matrix";
	public static final String COLUMN_MEAN_SAMPLE = "Mean sample size/cell";
	public static final String ROW_MAX = "max";
	public static final String ROW_0 = "0";
	public static final String ROW_1 = "1";
	public static final String ROW_2 = "2";
	
	/**
	 * Selects what calculateFirstMatrix and calculateSecondMatrix write in each cell: the raw
	 * count, the count over the order's grand total, or the count over its row total.
	 */
	private static final String MATRIX_TYPE_OBSERVED = "observed";
	private static final String MATRIX_TYPE_SIMPLE_PROBABILITY = "simple_probability";
	private static final String MATRIX_TYPE_TRANSITIONAL = "transitional";
	
	/**
	 * Result tables, each a list of rows of string cells; they stay null until process reaches its
	 * calculations.
	 */
	private List _uncertaintyMatrix;
	private List _zeroMatrix;
	private List _firstObservedMatrix;
	/**
	 * _firstTotal and _secondTotal are added into by the SequentialMap constructor, summing every
	 * pair or triple count it stores.
	 */
	private int _firstTotal;
	private List _firstSimpleProbabilityMatrix;
	private List _firstTransitionMatrix;
	private List _secondObservedMatrix;
	private int _secondTotal;
	private List _secondSimpleProbabilityMatrix;
	private List _secondTransitionMatrix;
	
	/**
	 * Passes every setting to the base class; nothing is counted until process is called.
	 */
	public SequentialAnalysisMarkovianResultFile(FocalDataFile dataFile, String fmfName, List ignored, List modified, String oos, boolean canFollowSelf, boolean[] printing) {
		super(dataFile, fmfName, ignored, modified, oos, canFollowSelf, printing);
	}
	
	public String getAbbreviatedTypeName() {
		return "SequentialAnalysisMarkovianRestulFile";
	}
	
	/**
	 * Returns the checkFmf status when it is not 2, returns 1 when no codes remain after
	 * collapsing, and returns 2 once every table is built.
	 */
	public int process(LogFile log) {		
		int status = checkFmf(log);
		if (status != 2) return status;
		
		List codes = _dataFile.getLog().getEntries();
		List behaviors = _dataFile.getFocalMasterFile().getCodeMaps(true);
		_modifiers = _dataFile.getFocalMasterFile().getCodeMaps(false);
		
		_codes = SequentialAnalysisUtility.tokenizeSequence(codes, behaviors, _modifiers, _modified, log, false);
		// Ignored codes are counted on the tokenized sequence before collapseSequence removes
		// them.
		_noIgnored = SequentialAnalysisUtility.getNumberOfIgnoredCodes(_codes, _ignored, _canFollowSelf);
		_codes = SequentialAnalysisUtility.collapseSequence(_codes, _ignored);
		// collapseTalliedInSequence is applied only when a code may not follow itself.
		if (!_canFollowSelf) _codes = SequentialAnalysisUtility.collapseTalliedInSequence(_codes);
		
		if (_codes.size() == 0) {
			log.addErrorLine("There are no codes to analyze in the data file " + _dataFile.getCurrentBaseName() + ". Skipping this file.");
			return 1;
		}
		// With _oos null or empty the sequence is one run; otherwise the _oos code is counted and
		// the continuous stretches of the sequence give the run count.
		if (_oos == null || _oos.equals("")) {
			_runs = 1;
		} else {
			_noOos = SequentialAnalysisUtility.countCodesInSequence(_codes, _oos);
			_runs = SequentialAnalysisUtility.countContinuousSequences(_codes, _oos);
		}
		_behaviors = SequentialAnalysisUtility.getDistinctBehaviors(_codes, _oos, behaviors);
		_events = SequentialAnalysisUtility.getDistinctCodes(_codes, _oos);
		
		//-- Calculations
		SequentialMap map = new SequentialMap(log);
		// The map constructor fills _total, _firstTotal and _secondTotal, which the builders below
		// divide by, so the map must be created before them.
		_zeroMatrix = calculateZeroMatrix(map);
		_firstObservedMatrix = calculateFirstMatrix(map, MATRIX_TYPE_OBSERVED);
		_firstSimpleProbabilityMatrix = calculateFirstMatrix(map, MATRIX_TYPE_SIMPLE_PROBABILITY);
		_firstTransitionMatrix = calculateFirstMatrix(map, MATRIX_TYPE_TRANSITIONAL);
		_secondObservedMatrix = calculateSecondMatrix(map, MATRIX_TYPE_OBSERVED);
		_secondSimpleProbabilityMatrix = calculateSecondMatrix(map, MATRIX_TYPE_SIMPLE_PROBABILITY);
		_secondTransitionMatrix = calculateSecondMatrix(map, MATRIX_TYPE_TRANSITIONAL);
		_uncertaintyMatrix = calculateUncertaintyMatrix(map);
		
		return 2;
	}
	
	public String getTypeName() {
		return "Sequential Analysis Markovian Result File";
	}
	
	public List getUncertaintyMatrix() {
		return _uncertaintyMatrix;
	}
	
	public List getZeroOrderMatrix() {
		return _zeroMatrix;
	}
	
	public List getFirstOrderObservedMatrix() {
		return _firstObservedMatrix;
	}
	
	public List getFirstOrderSimpleProbabilityMatrix() {
		return _firstSimpleProbabilityMatrix;
	}
	
	public List getFirstOrderTransitionMatrix() {
		return _firstTransitionMatrix;
	}
	
	public List getSecondOrderObservedMatrix() {
		return _secondObservedMatrix;
	}
	
	public List getSecondOrderSimpleProbabilityMatrix() {
		return _secondSimpleProbabilityMatrix;
	}
	
	public List getSecondOrderTransitionMatrix() {
		return _secondTransitionMatrix;
	}
	
	public boolean[] getPrintingPattern() {
		return _printing;
	}
		
	/**
	 * Builds a header row plus one row per event: the key, the description, the order-0 count and
	 * count/_total at four places. A key in _modified gets a trailing star, and its description
	 * gets the " *none" marker.
	 */
	private List calculateZeroMatrix(SequentialMap map) {
		//-- Initial setup
		List list = new ArrayList(_events.size() + 1);
		List item;		
		
		item = new ArrayList(4);
		item.add("Behavior/Modifier");
		item.add("Description");
		item.add("Count");
		item.add("Probability");
		boolean comment = false;
		list.add(item);
		double result = 0;
		
		//-- Build matrix
		Iterator i;
		item = null;
		int count = 0;
		for (i = _events.iterator(); i.hasNext();) {
			item = new ArrayList(4);
			Code code = (Code) i.next();
			if (_modified.contains(code.getKey())) {
				item.add(code.getKey() + "*");
				item.add(code.getDescription() + "/" + " *none");
			} else {
				item.add(code.getKey());
				item.add(code.getDescription());
			}
			// The footnote is appended only if some event key contains a star after its first
			// character.
			if (code.getKey().indexOf("*") > 0) comment = true;
			count = map.getCountForKey(code.getKey(), 0);
			item.add(String.valueOf(count));		
			result = count;
			// With _total zero the raw count is printed in the probability column instead of
			// dividing by zero.
			if (_total != 0) {
				result = (result / (double) _total);
			}
			item.add(PrinterUtility.toFourPlaces(result));
			list.add(item);
		}	
		if (comment) {
			item = new ArrayList();
			item.add("*Unmodified behaviors are treated as distinct events for Markovian analysis.");
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * Builds one row per event, labelled Lag0 on the first row only. Its cells are the counts of
	 * that event followed by each event, so 3 events give 3 rows of 3 cells, plus a row-total
	 * column. For the transitional type, a row with counts 3 and 1 has row total 4, giving cells
	 * 0.7500 and 0.2500.
	 */
	private List calculateFirstMatrix(SequentialMap map, String type) {
		//-- Initial setup
		List list = new ArrayList();
		list.add(getLagHeaderRow("", "Lag1"));
		list.add(getEventsHeaderRow());
		List item = null;
		Iterator i;
		
		//-- Build matrix
		int count = 0;
		int lag = 0;
		int total = 0;
		double result = 0;
		for (i = _events.iterator(); i.hasNext();) {
			item = new ArrayList();
			
			if (lag == 0) {
				item.add("Lag0");
			} else {
				item.add("");
			}
			
			Code rowCode = (Code) i.next();
			if (_modified.contains(rowCode.getKey())) {
				item.add(rowCode.getKey() + "*");
			} else {
				item.add(rowCode.getKey());
			}
			
			for (Iterator j = _events.iterator(); j.hasNext();) {
				Code columnCode = (Code) j.next();
				
				String key = rowCode.getKey() + columnCode.getKey();
				count = map.getCountForKey(key, 1);
				
				if (type.equals(MATRIX_TYPE_OBSERVED)) {
					item.add(Integer.toString(count));
				} else if (type.equals(MATRIX_TYPE_SIMPLE_PROBABILITY)) {
					result = count;
					// getTotal(1) returns _firstTotal, so this guard checks the same value that is
					// divided by.
					if (map.getTotal(1) != 0) {
						result = (result / (double) _firstTotal);
					}
					item.add(PrinterUtility.toFourPlaces(result));
				} else if (type.equals(MATRIX_TYPE_TRANSITIONAL)) {
					result = count;
					// Dividing by the row total makes every row that has any transitions sum to 1.
					if (map.getRowTotalForCode(rowCode.getKey(), 1) != 0) {
						result = (result / map.getRowTotalForCode(rowCode.getKey(), 1));
					}
					item.add(PrinterUtility.toFourPlaces(result));
				}
			}
			total = map.getRowTotalForCode(rowCode.getKey(), 1);
			if (type.equals(MATRIX_TYPE_OBSERVED)) {
				item.add(Integer.toString(total));
			} else if (type.equals(MATRIX_TYPE_SIMPLE_PROBABILITY)) {
				result = total;
				if (map.getTotal(1) != 0) {
					result = (result / (double) _firstTotal);
				}
				item.add(PrinterUtility.toFourPlaces(result));
			} else if (type.equals(MATRIX_TYPE_TRANSITIONAL)) {
				result = total;
				// total/total puts 1.0000 in the last column for any row with transitions and
				// 0.0000 for an empty row.
				if (total != 0) {
					result = (result / total);
				}
				item.add(PrinterUtility.toFourPlaces(result));
			}
			
			list.add(item);
			lag++;
		}	
		
		//-- Total line
		if (type.equals(MATRIX_TYPE_OBSERVED)) {
			item = new ArrayList();
			item.add("");
			item.add("total");
			for (i = _events.iterator(); i.hasNext();) {
				Code code = (Code) i.next();
				item.add(Integer.toString(map.getColumnTotalForCode(code.getKey(), 1)));
			}
			item.add(Integer.toString(_firstTotal)); //-- Same as the end of the total line
			list.add(item);
		} else if (type.equals(MATRIX_TYPE_SIMPLE_PROBABILITY)) {
			item = new ArrayList();
			item.add("");
			item.add("total");
			for (i = _events.iterator(); i.hasNext();) {
				i.next();
				item.add("");
			}
			// The simple-probability total line is blank except its last cell, 1.0000 when any
			// pair was counted.
			result = _firstTotal;
			if (_firstTotal != 0) {
				result = (result / (double) _firstTotal);
			}
			item.add(PrinterUtility.toFourPlaces(result));
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * Rows are the ordered pairs of events, so n events give n*n rows of n cells each. A cell key
	 * is the row, column and cell keys concatenated, matching the triples stored in the map.
	 */
	private List calculateSecondMatrix(SequentialMap map, String type) {
		//-- Initial setup
		List list = new ArrayList();		
		list.add(getLagHeaderRow("", "Lag1"));
		list.add(getEventsHeaderRow());
		List item = null;		
		Iterator i;
		Iterator j;
		
		//-- Build matrix
		int count = 0;
		int lag = 0;
		int total = 0;
		double result = 0;
		String key;
		StringBuffer lagKey = new StringBuffer();
		for (i = _events.iterator(); i.hasNext();) {
			Code rowCode = (Code) i.next();
			int count2 = 0;
			for (j = _events.iterator(); j.hasNext();) {
				item = new ArrayList();
				
				// count2 numbers the rows within the current first event, so only the very first
				// row of the table gets the Lag0 label.
				if (lag == 0 && count2 == 0) {
					item.add("Lag0");
				} else {
					item.add("");
				}
				
				Code columnCode = (Code) j.next();
				String rowKey = rowCode.getKey() + columnCode.getKey();
				
				//-- Row label
				lagKey.setLength(0);
				if (_modified.contains(rowCode.getKey())) {
					lagKey.append(rowCode.getKey() + "*");
				} else {
					lagKey.append(rowCode.getKey());
				}
				if (_modified.contains(columnCode.getKey())) {
					lagKey.append(columnCode.getKey() + "*");
				} else {
					lagKey.append(columnCode.getKey());
				}
				item.add(lagKey.toString());
				
				//-- Populate cells
				for (Iterator k = _events.iterator(); k.hasNext();) {
					Code cellCode = (Code) k.next();
					key = rowKey + cellCode.getKey();
					count = map.getCountForKey(key, 2);
					
					if (type.equals(MATRIX_TYPE_OBSERVED)) {
						item.add(Integer.toString(count));
					} else if (type.equals(MATRIX_TYPE_SIMPLE_PROBABILITY)) {
						result = count;
						if (map.getTotal(2) != 0) {
							result = (result / (double) _secondTotal);
						}
						item.add(PrinterUtility.toFourPlaces(result));
					} else if (type.equals(MATRIX_TYPE_TRANSITIONAL)) {
						result = count;
						// Transitional cells divide by the pair's row total, the sum of all
						// triples that start with that pair.
						if (map.getRowTotalForCode(rowKey, 2) != 0) {
							result = (result / map.getRowTotalForCode(rowKey, 2));
						}
						item.add(PrinterUtility.toFourPlaces(result));
					}
				}			
				//-- Ending total
				total = map.getRowTotalForCode(rowKey, 2);
				if (type.equals(MATRIX_TYPE_OBSERVED)) {
					item.add(Integer.toString(total));
				} else if (type.equals(MATRIX_TYPE_SIMPLE_PROBABILITY)) {
					result = total;
					if (_secondTotal != 0) {
						result = (result / (double) _secondTotal);
					}
					item.add(PrinterUtility.toFourPlaces(result));
				} else if (type.equals(MATRIX_TYPE_TRANSITIONAL)) {
					result = total;
					if (total != 0) {
						result = (result / total);
					}
					item.add(PrinterUtility.toFourPlaces(result));
				}
				
				list.add(item);
				count2++;
			}
			lag++;
		}	
		
		//-- Total line
		if (type.equals(MATRIX_TYPE_OBSERVED)) {
			item = new ArrayList();
			item.add("");
			item.add("total");
			for (i = _events.iterator(); i.hasNext();) {
				Code columnCode = (Code) i.next();
				item.add(Integer.toString(map.getColumnTotalForCode(columnCode.getKey(), 2)));
			}
			item.add(Integer.toString(map.getTotal(2))); //-- Same as the end of the total line
			list.add(item);
		} else if (type.equals(MATRIX_TYPE_SIMPLE_PROBABILITY)) {
			item = new ArrayList();
			item.add("");
			item.add("total");
			for (i = _events.iterator(); i.hasNext();) {
				i.next();
				item.add("");
			}
			result = _secondTotal;
			if (map.getTotal(2) != 0) {
				result = (result / (double) _secondTotal);
			}
			item.add(PrinterUtility.toFourPlaces(result));
			list.add(item);
		}
		
		return list;
	}	
	
	/**
	 * Builds a header, then a max row with log2 of the event count (4 events give 2.0000), then
	 * one row for each order from 0 to 2.
	 */
	private List calculateUncertaintyMatrix(SequentialMap map) {
		//-- Initial setup
		List list = new ArrayList(5);
		List item = new ArrayList(5);
		item.add(COLUMN_ORDER);
		item.add(COLUMN_UNCERTAINTY);
		item.add(COLUMN_SAMPLE_SIZE);
		item.add(COLUMN_NUMBER_OF_CELLS);
		item.add(COLUMN_MEAN_SAMPLE);
		list.add(item);		
				
		item = new ArrayList();
		item.add(ROW_MAX);
		item.add(PrinterUtility.toFourPlaces(Math.log(_events.size()) / Math.log(2)));
		list.add(item);
		
		//-- Calculate uncertainty
		Iterator i;
		// uncertainty[0] is minus the sum of p·log2 p over single counts. uncertainty[1] and
		// uncertainty[2] weight log2 of a count over its row total by that count over the order
		// total, giving uncertainty given the preceding one or two events. Zero counts are skipped
		// because log of zero is negative infinity.
		double[] uncertainty = new double[3];		
		for (i = _events.iterator(); i.hasNext();) {
			Code rowCode = (Code) i.next();			
			double count = map.getCountForKey(rowCode.getKey(), 0);
			if (count != 0) {
				uncertainty[0] -= ((count / map.getTotal(0)) * Math.log(count / map.getTotal(0)) / Math.log(2));
			}
			
			for (Iterator j = _events.iterator(); j.hasNext();) {
				Code columnCode = (Code) j.next();
				count = map.getCountForKey(rowCode.getKey() + columnCode.getKey(), 1);
				if (count != 0) {
					uncertainty[1] -= ((count / map.getTotal(1)) * Math.log(count / map.getRowTotalForCode(rowCode.getKey(), 1)) / Math.log(2));
				}
				
				for (Iterator k = _events.iterator(); k.hasNext();) {
					Code cellCode = (Code) k.next();
					count = map.getCountForKey(rowCode.getKey() + columnCode.getKey() + cellCode.getKey(), 2);
					if (count != 0) {
						uncertainty[2] -= ((count / map.getTotal(2)) * Math.log(count / map.getRowTotalForCode(rowCode.getKey() + columnCode.getKey(), 2)) / Math.log(2));
					}
				}
			}
		}
		double total = 0;
		double size = 0;
		// Sample size is the order total printed by Double.toString (for example 18.0). The cell
		// count is the number of events raised to order+1, so 3 events give 3, 9 and 27 cells. The
		// mean is their ratio at two places: 18/9 gives 2.00.
		for (int s = 0; s < uncertainty.length; s++) {
			item = new ArrayList();
			item.add(Integer.toString(s));
			item.add(PrinterUtility.toFourPlaces(uncertainty[s]));
			total = map.getTotal(s);
			size = Math.pow(_events.size(), s + 1);
			item.add(Double.toString(total));
			item.add(Double.toString(size));
			item.add(PrinterUtility.toTwoPlaces(total / size));
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Holds counts keyed by concatenated event keys: _zero by single key, _first by pair and
	 * _second by triple. It reads and adds into the outer class's fields.
	 */
	private class SequentialMap {
		private Map _zero;
		private Map _first;
		private Map _second;
		
		//-- Constructor(s)
		public SequentialMap(LogFile log) {
			_zero = new HashMap();
			//-- Zero order
			Iterator i = _events.iterator();
			for (; i.hasNext();) {
				Code code = (Code) i.next();
				// Each event's count also adds into _total, which becomes the denominator for
				// zero-order probabilities.
				int count = SequentialAnalysisUtility.countCodesInSequence(_codes, code.getKey());
				_zero.put(code.getKey(), new Integer(count));				
				_total += count;
			}
			
			//-- First order
			_first = new HashMap();
			for (i = _events.iterator(); i.hasNext();) {
				Code code1 = (Code) i.next();
				for (Iterator j = _events.iterator(); j.hasNext();) {
					Code code2 = (Code) j.next();
					String key = code1.getKey() + code2.getKey();
					int count = SequentialAnalysisUtility.countCodesInSequenceForFirstOrder(_codes, key);
					_first.put(key, new Integer(count));
					_firstTotal += count;
				}
			}
			
			//-- Second order
			_second = new HashMap();
			// The loops run code2, code1 and code3 from outer to inner and store
			// code3+code1+code2. Every ordered triple is still covered, so lookups built in row,
			// column, cell order find their entry.
			for (i = _events.iterator(); i.hasNext();) {
				Code code2 = (Code) i.next();
				for (Iterator j = _events.iterator(); j.hasNext();) {
					Code code1 = (Code) j.next();
					String leaf = code1.getKey() + code2.getKey();
					for (Iterator k = _events.iterator(); k.hasNext();) {
						Code code3 = (Code) k.next();
						String key = code3.getKey() + leaf;
						int count = SequentialAnalysisUtility.countCodesInSequenceForSecondOrder(_codes, key);
						_second.put(key, new Integer(count));
						_secondTotal += count;
					}
				}
			}
		}
		
		/**
		 * Sums the counts of keys starting with code at the given order, or returns -1 for an
		 * order other than 0, 1 or 2. At order 1 with code "a", key "ab" is counted, while "a1b"
		 * is left out when "a" is in _modified and "1" is a modifier.
		 */
		public int getRowTotalForCode(String code, int order) {
			int result = 0;
			// a modifier after a behavior ticked Modified starts a row of its own (e.g. a1)
			boolean modified = _modified.contains(code.substring(code.length() - 1));
			Set keySet = null;
			Iterator i = null;
			String key = null;
			if (order == 0) {
				keySet = _zero.keySet();
				i = keySet.iterator();
				for (; i.hasNext();) {
					key = (String) i.next();
					if (key.startsWith(code) && !(modified && SequentialAnalysisUtility.isModifier(key.substring(code.length(), code.length() + 1), _modifiers))) {
						Integer item = (Integer) _zero.get(key);
						result = (result + item.intValue());
					}
				}
			} else if (order == 1){
				keySet = _first.keySet();
				i = keySet.iterator();
				for (; i.hasNext();) {
					key = (String) i.next();
					if (key.startsWith(code) && !(modified && SequentialAnalysisUtility.isModifier(key.substring(code.length(), code.length() + 1), _modifiers))) {
						Integer item = (Integer) _first.get(key);
						result = (result + item.intValue());
					}
				}
			} else if (order == 2){
				keySet = _second.keySet();
				i = keySet.iterator();
				for (; i.hasNext();) {
					key = (String) i.next();
					if (key.startsWith(code) && !(modified && SequentialAnalysisUtility.isModifier(key.substring(code.length(), code.length() + 1), _modifiers))) {
						Integer item = (Integer) _second.get(key);
						result = (result + item.intValue());
					}
				}
			} else {
				result = -1;
			}
			return result;
		}
		
		/**
		 * Sums the counts of keys ending with code, matching on the suffix alone without a
		 * modifier check; returns -1 for an order other than 0, 1 or 2.
		 */
		public int getColumnTotalForCode(String code, int order) {
			int result = 0;
			Set keySet = null;
			Iterator i = null;
			String key = null;
			if (order == 0) {
				keySet = _zero.keySet();
				i = keySet.iterator();
				for (; i.hasNext();) {
					key = (String) i.next();
					if (key.endsWith(code)) {
						Integer item = (Integer) _zero.get(key);
						result = (result + item.intValue());
					}
				}
			} else if (order == 1){
				keySet = _first.keySet();
				i = keySet.iterator();
				for (; i.hasNext();) {
					key = (String) i.next();
					if (key.endsWith(code)) {
						Integer item = (Integer) _first.get(key);
						result = (result + item.intValue());
					}
				}
			} else if (order == 2) {
				keySet = _second.keySet();
				i = keySet.iterator();
				for (; i.hasNext();) {
					key = (String) i.next();
					if (key.endsWith(code)) {
						Integer item = (Integer) _second.get(key);
						result = (result + item.intValue());
					}
				}
			} else {
				result = -1;
			}
			return result;
		}
		
		/**
		 * Returns the totals the constructor filled, or -1 for an order other than 0, 1 or 2.
		 */
		public int getTotal(int order) {
			if (order == 0) {
				return _total;
			} else if (order == 1) {
				return _firstTotal;
			} else if (order == 2) {
				return _secondTotal;
			} else {
				return -1;
			}
		}
		
		/**
		 * The key must be one the constructor stored: a missing key makes get return null, and
		 * unboxing null throws NullPointerException. Returns -1 for an order other than 0, 1 or 2.
		 */
		public int getCountForKey(String key, int order) {
			if (order == 0) {
				return ((Integer) _zero.get(key)).intValue();
			} else if (order == 1) {
				return ((Integer) _first.get(key)).intValue();
			} else if (order == 2) {
				return ((Integer) _second.get(key)).intValue();
			}
			return -1;
		}
	}
}
