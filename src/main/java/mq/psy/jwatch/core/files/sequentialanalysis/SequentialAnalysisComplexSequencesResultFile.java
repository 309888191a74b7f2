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
import mq.psy.jwatch.util.PermutationGenerator;
import mq.psy.jwatch.util.PrinterUtility;
import mq.psy.jwatch.util.SequentialAnalysisUtility;

/**
 *  Represents a J-Watch result file for the sequential analysis of complex
 *  sequences.
 */

public class SequentialAnalysisComplexSequencesResultFile extends
		BaseSequentialAnalysisResultFile {
	public static final String COLUMN_SEQUENCE = "Sequence";
	public static final String COLUMN_CODE = "Code";
	public static final String COLUMN_SAMPLE_NUMBER = "Sample Number";
	public static final String COLUMN_GIVEN = "Given";
	public static final String COLUMN_TARGET = "Target";

	/* lists containing the intermediate calculations */
	private List _generalMatrix = new ArrayList();
	private List _frequencyTable = new ArrayList();
	private List _exportData = new ArrayList();

	private int _targetLength;
	private int _givenLength;
	private int _basicLength;
	private int _lag;
	private int _interval;
	private boolean _basic;
	private boolean _overlapped;
	private boolean _position;

	private int _beginPosition;
	private int _endPosition;

	private String _beginCode;
	private String _endCode;

	private boolean _export;
	private boolean _report;

	/* this flag indicates if a comment should be added to the general matrix */
	private boolean _comment;

	/**
	 * A list of lists containing the Code objects of the analysed sequence.
	 * These lists are broken based on the user provided out of sight code.
	 */
	private List _lists;

	/**
	 * Universal constructor
	 */
	public SequentialAnalysisComplexSequencesResultFile(
			FocalDataFile dataFile, String fmfName, List ignored,
			List modified, String oos, boolean canFollowSelf, boolean[] printing,
			boolean export, boolean report, boolean basic, boolean overlapped, int basicLength,
			int targetLength, int givenLength, int lag, int interval,
			boolean position, int beginPosition, int endPosition,
			String beginCode, String endCode) {

		super(dataFile, fmfName, ignored, modified, oos, canFollowSelf,
				printing);

		_targetLength = targetLength;
		_givenLength = givenLength;
		_basicLength = basicLength;
		_lag = lag;
		_interval = interval;
		_beginPosition = beginPosition;
		_endPosition = endPosition;
		_beginCode = beginCode;
		_endCode = endCode;
		_basic = basic;
		_overlapped = overlapped;
		_position = position;
		_export = export;
		_report = report;
	}

	public String getAbbreviatedTypeName() {
		return "SequentialAnalysisComplexSequencesRestulFile";
	}

	public boolean[] getPrintingPattern() {
		return _printing;
	}

	public boolean getExport() {
		return _export;
	}

	public List getObservedFrequencyTable() {
		return _frequencyTable;
	}

	/**
	 * Returns the exported data matrix as a List of List objects. Each sub-list
	 * is a row; the first row holds the column headers.
	 */
	public List getExportData() {
		return _exportData;
	}

	/**
	 * Processes this result file, writing messages to the given log.
	 */
	public int process(LogFile log) {
		/* check to see Focal Master File exists */
		int status = checkFmf(log);

		/* check if status is PROCESSED (i.e. 2), if not return */
		if (status != 2) {
			return status;
		}

		List codes = _dataFile.getLog().getEntries();
		List behaviors = _dataFile.getFocalMasterFile().getCodeMaps(true);
		_modifiers = _dataFile.getFocalMasterFile().getCodeMaps(false);

		/**
		 * First tokenize the sequence, then calculate the number of ignored
		 * codes along with other things
		 */
		_codes = SequentialAnalysisUtility.tokenizeSequence(codes, behaviors,
				_modifiers, _modified, log, false);
		_noIgnored = SequentialAnalysisUtility.getNumberOfIgnoredCodes(_codes,
				_ignored, _canFollowSelf);
		/* collapse _codes */
		_codes = SequentialAnalysisUtility.collapseSequence(_codes, _ignored);

		/* collapse tallied codes if a behavior cannot follow itself */
		if (!_canFollowSelf) {
			_codes = SequentialAnalysisUtility.collapseTalliedInSequence(_codes);
		}

		/* The _codes collector has to have a length > 0 */
		if (_codes.size() == 0) {
			log.addErrorLine("There are no codes to analyze in the data file "
					+ _dataFile.getCurrentBaseName()
					+ ". Skipping this file.");
			return 1;
		}

		if ((_oos == null) || _oos.equals("")) {
			_runs = 1;
		} else {
			/* if _oos is NOT null, otherwise do not process */
			_noOos = SequentialAnalysisUtility.countCodesInSequence(_codes, _oos);
			_runs = SequentialAnalysisUtility.countContinuousSequences(_codes, _oos);
		} /* end of if-else to check for _oos */

		_behaviors = SequentialAnalysisUtility.getDistinctBehaviors(_codes, _oos, behaviors);
		_events = SequentialAnalysisUtility.getDistinctCodes(_codes, _oos);

		/* count each distinct event */
		SequentialMap map = new SequentialMap(log);

		/* calculate the general matrix */
		calculateGeneralMatrix(map);
		
		List temp = _codes;

		// a length or an interval below 1 would never move on through the sequence
		if ((_basic && (_basicLength < 1)) || (!_basic && (_interval < 1))) {
			log.addWarningLine("The basic length and the interval must be at least 1. Analysis will proceed with 1 in their place.");
			_basicLength = Math.max(_basicLength, 1);
			_interval = Math.max(_interval, 1);
		}

		// check if the user wishes to only analyze the basic sequence
		// in which case the position does not matter
		if (!_basic) {

			// now check if the range should be recalculated
			if (!_position) {
				// convert _beginCode and _endCode to position
				_beginPosition = SequentialAnalysisUtility.getFirstIndex(
						_codes, _beginCode);
				_endPosition = SequentialAnalysisUtility.getFirstIndexAfter(
						_codes, _endCode, _beginPosition + 1);
				if ((_beginPosition == -1) || (_endPosition == -1)) {
					log
							.addWarningLine("The range of positions specified is invalid since "
									+ "either BEGIN code or END code does not appear in the data file."
									+ " Analysis will proceed for all positions available within the data file.");
					_beginPosition = 0;
					_endPosition = _codes.size() - 1;
				}
			} else {
				_beginPosition--;
				if (_endPosition == 0) {
					_endPosition = _codes.size() - 1;
				} else {
					_endPosition--;
				}
				if (_beginPosition > _endPosition) {
					log
							.addWarningLine("The range of positions specified is invalid since"
									+ " BEGIN position is greater than END position. Analysis will "
									+ "proceed for all positions available within the data file.");
					_beginPosition = 0;
					_endPosition = _codes.size() - 1;
				}
				if ((_beginPosition < 0) || (_beginPosition >= _codes.size())
						|| (_endPosition >= _codes.size())) {
					log
							.addWarningLine("The range of positions specified is invalid since "
									+ "either BEGIN position or END position or both exceed those found in"
									+ " the data file. Analysis will proceed for all positions available "
									+ "within the data file.");
					_beginPosition = 0;
					_endPosition = _codes.size() - 1;
				}
			}

			// adjust the list only if necessary
			if ((_beginPosition != 0) || (_endPosition != (_codes.size() - 1))) {
				temp = SequentialAnalysisUtility.getSubsetList(_codes,
						_beginPosition, _endPosition);
			} // close if temp needs to be resized
		}// close if the basic sequence is to be analyzed only

		_lists = SequentialAnalysisUtility.breakIntoLists(temp, _oos);

		if (_printing[0]) {
			calculateObservedFrequencyTable(log);
		}

		/* calculate the sequence export if so desired */
		if (_export) {
			calculateExportData();
		}

		return 2;

	} // end of method - process

	/**
	 * Returns the name of this result type.
	 */
	public String getTypeName() {
		return "Sequential Analysis Complex Sequences Result File";

	}

	/**
	 * Returns the matrix of values corresponding to the general sequential
	 * matrix calculations. Each list represents a row of column header and
	 * values. The first row is always pure column headers.
	 */
	public List getGeneralMatrix() {
		return _generalMatrix;
	}

	/**
	 * Returns TRUE if basic length was chosen instead of given and target.
	 */
	public boolean isBasic() {
		return _basic;
	}

	/**
	 * Returns TRUE if overlapped was chosen instead of non-overlapped.
	 */
	public boolean isOverlapped() {
		return _overlapped;
	}

	/**
	 * Returns the basic length.
	 */
	public int getBasicLength() {
		return _basicLength;
	}

	/**
	 * Returns the given length.
	 */
	public int getGivenLength() {
		return _givenLength;
	}

	/**
	 * Returns the target length.
	 */
	public int getTargetLength() {
		return _targetLength;
	}

	/**
	 * Returns the lag value.
	 */
	public int getLag() {
		return _lag;
	}

	/**
	 * Returns the interval length value.
	 */
	public int getInterval() {
		return _interval;
	}

	/**
	 * Returns TRUE if position was chosen instead of codes.
	 */
	public boolean isPosition() {
		return _position;
	}

	/**
	 * Returns the begin position.
	 */
	public int getBeginPosition() {
		return _beginPosition+1;
	}

	/**
	 * Returns the end position.
	 */
	public int getEndPosition() {
		return _endPosition+1;
	}

	/**
	 * Returns the begin code.
	 */
	public String getBeginCode() {
		return _beginCode;
	}

	/**
	 * Returns the end code.
	 */
	public String getEndCode() {
		return _endCode;
	}

	/**
	 * Calculates the general matrix of counts and probabilities per event.
	 */
	private void calculateGeneralMatrix(SequentialMap map) {
		// first initialize the matrix array
		_generalMatrix = new ArrayList(_events.size() + 1);

		// initialize the sub-lists
		List columnHeaders = new ArrayList(4);
		columnHeaders.add("Behavior/Modifier");
		columnHeaders.add("Description");
		columnHeaders.add("Count");
		columnHeaders.add("Probability");

		_generalMatrix.add(columnHeaders);

		List row = null;

		int count = 0;

		for (Iterator i = _events.iterator(); i.hasNext();) {
			row = new ArrayList(4);
			Code code = (Code) i.next();
			if (_modified.contains(code.getKey())) {
				/* modified codes count all rows starting with the code */
				row.add(code.getKey());
				row.add(code.getDescription());
				count = map.getRowTotalForCode(code.getKey());
			} else {
				row.add(code.getKey());
				row.add(code.getDescription());
				count = map.getCountForKey(code.getKey());
			}

			row.add(String.valueOf(count));
			row.add(PrinterUtility.toFourPlaces(map
					.getProbabilityForKey(code.getKey())));

			// finally add to the matrix
			_generalMatrix.add(row);
		}

		// add comment lines if necessary
		if (_comment) {
			row = new ArrayList();
			row
					.add("*Unmodified behaviors are treated as distinct events for complex sequences analysis.");
			_generalMatrix.add(row);
		}

	} // end of method - calculateGeneralMatrix

	/**
	 * Calculates the observed frequency table. If this is a basic sequence
	 * analysis, then ALL the possible permutations for that length are
	 * generated.
	 */
	private void calculateObservedFrequencyTable(LogFile log) {
		List columnHeaders = new ArrayList(2);
		columnHeaders.add(COLUMN_SEQUENCE);
		columnHeaders.add("Count");
		_frequencyTable.add(columnHeaders);

		Code[] elements = (Code[]) _events.toArray(new Code[] {});
		List row = null;

		if (_basic) {
			// generate all permutations of the basic length
			PermutationGenerator generator = new PermutationGenerator(_events
					.size(), _basicLength);
			StringBuffer permutation = null;

			// execute the while loop for all available combinations
			int sum = 0;
			while (generator.hasMore()) {
				row = new ArrayList(2);
				permutation = new StringBuffer();
				int[] indices = generator.getNext();

				// get the permutation in StringBuffer
				for (int i = 0; i < indices.length; i++) {
					permutation.append(elements[indices[i]]);
				}

				int count = 0;

				if (_overlapped) {
					count = SequentialAnalysisUtility
							.countTokensInSequence(_codes, permutation.toString(),
									1, _basicLength, _oos);
				} else {
					count = SequentialAnalysisUtility
							.countTokensInSequenceNonoverlapped(_codes,
									permutation.toString(), _basicLength,
									_basicLength, _oos);
				}

				sum += count;

				if (!_report && (_report || (count == 0))) {
					continue;
				}

				// add permutation and count to result list
				row.add(permutation.toString());
				row.add(Integer.toString(count));

				// add row to the frequency table
				_frequencyTable.add(row);
			} // end of while - while loop

			// add total row
			row = new ArrayList(2);
			row.add("total");
			row.add(Integer.toString(sum));
			_frequencyTable.add(row);

		} else {
			// generate all permutations of the given plus target length
			PermutationGenerator generator = new PermutationGenerator(_events
					.size(), _givenLength + _targetLength);
			StringBuffer given = null;
			StringBuffer target = null;

			// execute the while loop for all available combinations
			int sum = 0;
			while (generator.hasMore()) {
				row = new ArrayList(2);
				given = new StringBuffer();
				target = new StringBuffer();
				int[] indices = generator.getNext();

				// get the given and target in StringBuffer objects
				for (int i = 0; i < indices.length; i++) {
					if (i < _givenLength) {
						given.append(elements[indices[i]]);
					} else {
						target.append(elements[indices[i]]);
					}
				}

				int count = 0;

				/* now, count the number of (GT) pairs */
				count = SequentialAnalysisUtility.countTokensInSequence(_lists,
						given.toString(), target.toString(), _interval, _lag,
						_oos, _givenLength, _targetLength);
				sum += count;

				if (!_report && (_report || (count == 0))) {
					continue;
				}

				// add given + target and count to result list
				row.add(new StringBuffer().append(given.toString()).append(
						target.toString()).toString());
				row.add(Integer.toString(count));

				// add row to the frequency table
				_frequencyTable.add(row);
			} // end of while - while loop

			// add total row
			row = new ArrayList(2);
			row.add("total");
			row.add(Integer.toString(sum));
			_frequencyTable.add(row);
		}

	} // end of method - calculateObservedFrequencyTable

	/**
	 * Calculates the export data.
	 */
	private void calculateExportData() {
		// add the GT pairs
		List columnHeaders = new ArrayList(4);

		columnHeaders.add(COLUMN_SAMPLE_NUMBER);

		columnHeaders.add(COLUMN_SEQUENCE);
		
		List row = null;
		
		Iterator i = _lists.iterator();

		if (_basic) {

			// since we deal only in codes only add the column headers for
			// each position
			for (int count = 0; count < _basicLength; count++) {
				columnHeaders.add(new StringBuffer(COLUMN_CODE).append(
						count + 1).toString());
			}
			_exportData.add(columnHeaders);

			/*
			 * create separate blocks of code to deal with overlapped and
			 * non-overlapped
			 */
			if (_overlapped) {
				// calculate the export data
				List temp = null;

				int sampleNumber = 0;

				while (i.hasNext()) {
					// get the next sub-list
					temp = (List) i.next();
					try {
						for (int j = 0; j < temp.size(); j++) {
							/* get the j block */
							String[] elements = new String[_basicLength];
							StringBuffer buf = new StringBuffer();
							for (int k = 0; k < _basicLength; k++) {
								elements[k] = ((Code)temp.get(j + k)).getKey();
								buf.append(elements[k]);
							}

							row = new ArrayList();

							sampleNumber++;
							row.add(Integer.toString(sampleNumber));

							row.add(buf.toString());

							for (int k = 0; k < _basicLength; k++) {
								row.add(elements[k]);
							}

							_exportData.add(row);
						}
					} catch (IndexOutOfBoundsException ioobe) {
						// ignore
					}
				}
			} else {
				// calculate the export data
				List temp = null;

				int sampleNumber = 0;

				while (i.hasNext()) {
					// get the next sub-list
					temp = (List) i.next();
					try {
						for (int j = 0; j < temp.size(); j+=_basicLength) {
							/* get the j block */
							String[] elements = new String[_basicLength];
							StringBuffer buf = new StringBuffer();
							for (int k = 0; k < _basicLength; k++) {
								elements[k] = ((Code)temp.get(j + k)).getKey();
								buf.append(elements[k]);
							}

							row = new ArrayList();

							sampleNumber++;
							row.add(Integer.toString(sampleNumber));

							row.add(buf.toString());

							for (int k = 0; k < _basicLength; k++) {
								row.add(elements[k]);
							}

							_exportData.add(row);
						}
					} catch (IndexOutOfBoundsException ioobe) {
						// ignore
					}
				}
			}

		} else {
			columnHeaders.add(COLUMN_GIVEN);
			columnHeaders.add(COLUMN_TARGET);

			for (int count = 0; count < (_givenLength + _targetLength); count++) {
				columnHeaders.add(new StringBuffer(COLUMN_CODE).append(
						count + 1).toString());
			}
			_exportData.add(columnHeaders);

			List temp = null;

			int index = 0;

			while (i.hasNext()) {
				// get the next sub-list
				temp = (List) i.next();

				// the start index increases by the interval
				for (int j = 0; j < temp.size(); j += _interval) {
					// blocks exceeding the sub-list are skipped
					try {
						// make a block of elements
						String[] elements = new String[_givenLength
								+ _targetLength];
						StringBuffer given = new StringBuffer();
						StringBuffer target = new StringBuffer();

						// set the given elements list first
						for (int k = 0; k < _givenLength; k++) {
							elements[k] = ((Code)temp.get(j + k)).getKey();
							given.append(elements[k]);
						}

						// set the target elements after the given
						for (int k = _givenLength; k < elements.length; k++) {
							if (_lag > 0) {
								elements[k] = ((Code)temp.get(j + k + _lag - 1))
										.getKey();
							} else {
								// if lag ==0 we need to get enough codes
								elements[k] = ((Code)temp.get(j + k + _lag
										- _givenLength)).getKey();
							}
							target.append(elements[k]);
						}

						row = new ArrayList();

						index++;

						row.add(Integer.toString(index));

						row.add(new StringBuffer().append(given.toString())
								.append(target.toString()).toString());

						row.add(given.toString());

						row.add(target.toString());

						for (int k = 0; k < elements.length; k++) {
							row.add(elements[k]);
						}

						_exportData.add(row);

					} catch (IndexOutOfBoundsException ioobe) {
						// ignore this exception on purpose
					}
				} // end of for - inner loop
			} // end of while - inner-most
		}

	} // end of method - calculateExportData

	/**
	 * Holds the counts of the distinct events.
	 */
	private class SequentialMap {
		private Map _general = new HashMap();

		/**
		 * ctor: Constructor calculates General values.
		 */
		public SequentialMap(LogFile log) {
			/* calculate the General counts and the total */
			for (Iterator i = _events.iterator(); i.hasNext();) {
				Code code = (Code) i.next();

				int count = SequentialAnalysisUtility.countCodesInSequence(
						_codes, code.getKey());

				/* check to see if code is a modified behavior */
				/**
				 * Only behaviors (i.e. not isolated modifiers) are marked
				 * with an asterisk. Isolated (i.e. not preceded by any
				 * behavior) modifier codes are not marked.
				 */
				if (SequentialAnalysisUtility.isBehavior(code.getKey(),
						_behaviors)
						&& _modified.contains(code.getKey())) {
					_general.put(new StringBuffer()
							.append(code.getKey()).append("*").toString(),
							new Integer(count));

					/* note in the general matrix that UNMODIFIED BEHAVIORS are treated as seperate events */
					_comment = true;
				} else {
					_general.put(code.getKey(), new Integer(count));
					/**
					 * If 2nd level modifiers occur without preceding 2nd level
					 * behaviors, for example, XA,XB,XC,XD, every such instance
					 * will be treated as independent events. A note will be
					 * added to the general matrix.
					 */
					if (code.getKey().indexOf("*") >= 0) {
						_comment = true;
					}
				} /* end of if-then-else - 1 */

				_total += count;
			} /* end of for */
		} /* end of ctor - SequentialMap */

		/**
		 * Returns the count of the given code (row). This includes all rows
		 * beginning with the code. For example, if code = A, this method
		 * returns all rows starting with A (A, Aa, ...).
		 * 
		 * @param code
		 *            the key to find the count for.
		 * @return total row count for the given code.
		 */
		public int getRowTotalForCode(String code) {
			int total = 0;
			Set keySet = _general.keySet();
			for (Iterator i = keySet.iterator(); i.hasNext();) {
				String key = (String) i.next();
				if (key.startsWith(code)) {
					Integer value = (Integer) _general.get(key);
					total += value.intValue();
				}
			} /* end of for - for each cell */
			return total;
		} /* end of method - getRowTotalForCode */

		/**
		 * Returns the count of the given code (column). This includes all
		 * columns ending with the code. For example, if code = a, this
		 * method returns all columns ending with a.
		 * 
		 * @param code
		 *            the key to find the count for.
		 * @return total column count for the given code.
		 */
		public int getColumnTotalForCode(String code) {
			int total = 0;
			Set keySet = _general.keySet();
			for (Iterator i = keySet.iterator(); i.hasNext();) {
				String key = (String) i.next();
				/* if key ends with the code or second level ends with the code */
				if (key.endsWith(code)
						|| (key.length() != 2)
						&& key.substring(key.length() - 2).startsWith(code)) {
					Integer value = (Integer) _general.get(key);
					total += value.intValue();
				}
			} /* end of for - for each cell */
			return total;
		} /* end of method - getColumnTotalForCode */

		/**
		 * Returns the total value.
		 */
		public int getTotal() {
			return _total;
		}

		/**
		 * Returns the count for the given key.
		 */
		public int getCountForKey(String key) {
			if (SequentialAnalysisUtility.isBehavior(key, _behaviors)
					&& (_modified.contains(key))) {
				return getRowTotalForCode(key);
			} else {
				return ((Integer) _general.get(key)).intValue();
			}
		}

		/**
		 * Returns the probability for the given key.
		 */
		public double getProbabilityForKey(String key) {
			double count = (double) getCountForKey(key);
			if (_total != 0) {
				count = count / ((double) _total);
			}
			return count;
		}

	} // end of inner class - SequentialMap

} // end of class - SequentialAnalysisComplexSequencesResultFile
