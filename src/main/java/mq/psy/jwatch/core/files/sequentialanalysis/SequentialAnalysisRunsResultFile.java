package mq.psy.jwatch.core.files.sequentialanalysis;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.BaseResultFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.util.SequentialAnalysisUtility;

/**
 * Performs sequential analysis test based on the number of runs in the log.
 *
 * @see mq.psy.jwatch.util.SequentialAnalysisUtility
 *
 */
public class SequentialAnalysisRunsResultFile extends BaseResultFile {


    private long _first = 0;
    private long _second = 0;
    private long _r = 0;
    private double _z = 0;
    private double _p = 0;
    private List	_behaviors	= new ArrayList(); // List of distinct Code objects
    private List	_codes		= new ArrayList(); // List of Code objects

    private FocalDataFile _dataFile; // For code counts

    public SequentialAnalysisRunsResultFile(FocalDataFile dataFile) {
		super();
		this._dataFile = dataFile;
	}

	/**
	 * @return The <code>FocalDataFile</code> associated with this file.
	 */
	public FocalDataFile getFocalDataFile() {
		return _dataFile;
	}

	/**
	 * @return Abbreviated type name in String for this file as part of the <code>JWatchFile</code> interface.
	 */
	public String getAbbreviatedTypeName() {
		return "SequentialAnalysisRunsRestulFile";
	}

	public final boolean analyze(LogFile log) {return true;}


	/**
     * Analyzes this sequential analysis run file by tokenizing the sequence with the sequential analysis utility.
     * @param log
     * 			The receiving log file for any warning or error messages.
     *
     * @return  0 - Abort processing
     *          1 - Skip this data file; continue
     *          2 - Successfully analyzed
     */
    public int process(LogFile log) {


		//
		// Check to see if I can find the focal master... if any.
		//

		FocalMasterFile fmf = _dataFile.getFocalMasterFile();

		// If the associated focal master cannot be found
		if (_dataFile.getFocalMasterFile().getCurrentBaseName().length() > 0 && !_dataFile.getFocalMasterFile().exists()) {

			String message = new StringBuffer()
				.append("Unable to find the focal master file\n")
				.append(fmf.getCurrentAbsolutePath())
				.append("\nassociated with this data file: ")
				.append(_dataFile.getCurrentBaseName())
				.append("\nSkipping analysis of this data file. Please place the\n")
				.append("focal master in the same directory with the data file.")
				.toString();
			String title = "Opening Focal Data File";
			String[] options = {"CONTINUE", "ABORT"};

			int result =
				JOptionPane.showOptionDialog(
					null,
					new StringBuffer().append(message).append("Continue/Abort?").toString(),
					title,
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[0]);

			if (result == 1) return 0;
			log.addErrorLine(message);
			return 1;
		}


		//
		// Tokenize the sequence
		//

		List codes 		= _dataFile.getLog().getEntries();
		List behaviors 	= _dataFile.getFocalMasterFile().getCodeMaps(true);

		_codes = SequentialAnalysisUtility.tokenizeSequence(codes, behaviors, new ArrayList(), new ArrayList(), log, true);

		// Collapse
		_codes = SequentialAnalysisUtility.collapseSequence(_codes, new ArrayList());


		//
		// Get distinct behaviors from collapsed sequence
		//

		_behaviors = SequentialAnalysisUtility.getDistinctBehaviors(_codes, null, _dataFile.getFocalMasterFile().getCodeMaps(true));

		if (_behaviors.size() == 0 || _behaviors.size() > 2) {
			log.addErrorLine(
				new StringBuffer("Data file ")
					.append(_dataFile.getCurrentBaseName())
					.append(" has zero or more than two variables, where each variable consists of ")
					.append("a single key code. Runs test cannot be performed. Skipping this file. ")
					.toString());
			return 1;
		}


		//
		// Count codes in sequence
		//

		_first = SequentialAnalysisUtility.countCodesInSequence(_codes, ((Code) _behaviors.get(0)).getKey());
		try {
			_second = SequentialAnalysisUtility.countCodesInSequence(_codes, ((Code) _behaviors.get(1)).getKey());
		} catch (IndexOutOfBoundsException ioobe) { _second = 0; } // In the case where there is only one behavior recorded.



		//
		// Calculate R
		//

		String previous = "";
		for (int i = 0; i < this._codes.size(); i++) {
			String key = ((Code) _codes.get(i)).getKey();
			if (!key.equals(previous)) _r ++;
			previous = key;
		}


		//
		// Warn when the sample size is small
		//

		if (_first <= 20 || _second <= 20)
			log.addWarningLine(
				new StringBuffer()
					.append("The sample size of at least one of the dichotomous variables is less than 20 in the data file ")
					.append(_dataFile.getCurrentBaseName())
					.append(". ")
					.append("This test is calculated using a normal approximation that may not be valid when the sample size is small. ")
					.append("Analyzing anyway. ")
					.toString());


		//
		// Compute Z and get the P value
		//

		if (_first == 0 || _second == 0) { // One of the occurrence, first or second is nil. In that case use -100 to signal.
			_z = -100;
		}
		else {
			if (_first == 1 && _second == 1) { // R = 1 + 1 = 2. In this case, use -100 to signal.
				_z = -100;
			} else {
				_z =
					(_r -
						(  2.0 * _first * _second) / (_first + _second)
							- 1.0);
				System.out.println("z-first: " + _z);
				_z = _z /
								Math.sqrt(
									(float)(  2.0 * _first*_second*(2.0*_first*_second-_first-_second))/
										 (float)((_first+_second)*(_first+_second)*(_first + _second -1.0)));
			}
		}

		//
		// Two-tailed value from the normal table lookup
		//
		double p = SequentialAnalysisUtility.pValueLookup(Math.abs(_z));
		_p = 1 - 2 * p;


		return 2;
    }

	/**
	 * @return The type name in String for this file as part of the <code>JWatchFile</code> interface.
	 */
	public String getTypeName() {
		return "Sequential Analysis Runs Result File";
	}

	/**
	 * @return An integer value of the count of distinct codes in the log (one or two in a runs result).
	 */
	public int getDistinctCodeCount() {
		return _behaviors.size();
	}

	/**
	 * @return An integer value of the total number of codes in the log of this run result.
	 */
	public int getCodeCount() {
		return _codes.size();
	}

	/**
	 * @return List of the distinct <code>Code</code> objects that represent the conditions of recording encoded in this run result file.
	 */
	public List getDistinctCodes() {
		return _behaviors;
	}

	/**
	 * @return The number of occurrences of the first <code>Code</code> in the sequence.
	 */
	public long getFirstCodeCount() {
		return _first;
	}

	/**
	 * @return The number of occurrences of the second <code>Code</code> in the sequence.
	 */
	public long getSecondCodeCount() {
		return _second;
	}

	/**
	 * @return The number of runs in the sequence.
	 */
	public long getNumberOfRuns() {
		return _r;
	}

	/**
	 * @return A double-precision Z Score of this sequential analysis runs test.
	 */
	public double getZScore() {
		return _z;
	}

	/**
	 * @return A double-precision probability value that suggests if the sequence is significantly non-random.
	 */
	public double getRandomnessValue() {
		return _p;
	}
}
