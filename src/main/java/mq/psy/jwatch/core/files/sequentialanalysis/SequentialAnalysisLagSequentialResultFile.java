package mq.psy.jwatch.core.files.sequentialanalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.util.PrinterUtility;
import mq.psy.jwatch.util.SequentialAnalysisUtility;

/**
 * Represents a result file (.lag.res) containing information about the sequential
 * analysis lag sequential results of a given observation file, focal master
 * file, and parameters. This file contains two different types of information.
 * The <i>general matrix</i> contains general frequency and probability
 * information concerning the data file and the corresponding focal master file.
 * The <i>lag matrix</i> contains information concerning specific parameter
 * combinations.
 */
public class SequentialAnalysisLagSequentialResultFile extends
        BaseSequentialAnalysisResultFile {

    // column names
    public static final String COLUMN_LAGS = "Lags";
    public static final String COLUMN_OBSERVED_FREQUENCY = "observed frequency ";
    public static final String COLUMN_PROBABILITY = "probability ";
    public static final String COLUMN_EXPECTED_FREQUENCY = "expected frequency ";
    public static final String COLUMN_STANDARD_DEVIATION = "standard deviation ";
    public static final String COLUMN_LOWER_CI = "lower CI 95 ";
    public static final String COLUMN_UPPER_CI = "upper CI 95 ";
    public static final String COLUMN_Z_SCORE = "z-score ";
    public static final String COLUMN_P_VALUE = "p-value (one-sided) ";

    public static final String WARNING_NORMAL_APPROXIMATION1 = "For data file ";
    public static final String WARNING_NORMAL_APPROXIMATION2;
    static {

        StringBuffer buf = new StringBuffer();

        buf
                .append(", at least one z-score, p-value and/or confidence interval may not be valid. ");
        buf
                .append("The z-score, p-value and confidence interval are calculated with a normal approximation ");
        buf
                .append("that is valid only when N*P > 5 and N*(1-P) > 5, where N is the observed frequency of the ");
        buf
                .append("given event (lag 0) and P is the probability for the target event (precedes or follows the ");
        buf
                .append("given event). The following pairs/lags are affected:\n");

        WARNING_NORMAL_APPROXIMATION2 = buf.toString();

    }

    public static final String WARNING_FOR = "For key code pair ";
    public static final String WARNING_LAG = ", lag ";
    public static final String WARNING_END = ".";

    private List _generalMatrix = new ArrayList();
    private Map _lagMatrices = new HashMap();

    private List _lagPairs;
    private int _fromLag;
    private int _toLag;

    private boolean _comment;

    private SortedSet _eventsWithTotals;

    /**
     * This constructor initializes a <code>SequentialAnalysisLagSequentialResultFile</code>
     * object with all of the required parameters.
     * 
     * @param dataFile
     *            the data file.
     * @param fmfName
     *            the path of the focal master file.
     * @param ignored
     *            the list of codes defined as ignored codes.
     * @param modified
     *            the list of codes defined as modified codes.
     * @param oos
     *            the code that is considered "out of sight."
     * @param canFollowSelf
     *            a boolean that states whether a code may follow itself in
     *            the sequence.
     * @param lagPairs
     *            the pairs of lag codes, each written as "target|given".
     * @param printing
     *            an array of boolean values specifying which sections to print.
     * @param fromLag
     *            the first lag.
     * @param toLag
     *            the last lag.
     */
    public SequentialAnalysisLagSequentialResultFile(FocalDataFile dataFile,
            String fmfName, List ignored, List modified, String oos,
            boolean canFollowSelf, List lagPairs, boolean[] printing,
            int fromLag, int toLag) {

        // call the constructor of the base class
        super(dataFile, fmfName, ignored, modified, oos, canFollowSelf,
                printing);

        this._lagPairs = lagPairs;
        this._fromLag = fromLag;
        this._toLag = toLag;

    }

    /**
     * Returns the abbreviated type name.
     * 
     * @return the abbreviated output type name, in this case
     *         "SequentialAnalysisLagSequentialRestulFile"
     */
    public String getAbbreviatedTypeName() {

        return "SequentialAnalysisLagSequentialRestulFile";

    }

    /**
     * Get an array of boolean values specifying which sections to print.
     * 
     * @return an array of boolean values specifying which sections to print.
     */
    public boolean[] getPrintingPattern() {

        return this._printing;

    }

    /**
     * Get the first lag.
     * 
     * @return the first lag.
     */
    public int getFromLag() {

        return this._fromLag;

    }

    /**
     * Get the last lag.
     * 
     * @return the last lag.
     */
    public int getToLag() {

        return this._toLag;

    }

    /**
     * Return the pairs of lag codes, each written as "target|given".
     * 
     * @return the pairs of lag codes
     */
    public List getLagPairs() {

        return this._lagPairs;

    }

    /**
     * Process the current observation with the parameters already specified for
     * this object.
     * 
     * @param log
     *            the output log.
     * @return an integer representing the result of processing: the result of
     *         the focal master file check if that was not 2, 1 if there are no
     *         codes to analyze, or 2 if processing completed successfully.
     */
    public int process(LogFile log) {

        int checkStatus;

        // check the data file against the FMF
        checkStatus = this.checkFmf(log);
        if (checkStatus != 2) {

            // the check failed, skip process
            return checkStatus;

        }

        // get a list of entries from the data file's code log
        List codes = this._dataFile.getLog().getEntries();

        // get a list of behaviors from the FocalMasterFile
        List behaviors = this._dataFile.getFocalMasterFile().getCodeMaps(true);

        // get a list of modifiers from the FocalMasterFile
        this._modifiers = this._dataFile.getFocalMasterFile().getCodeMaps(
                false);

        // tokenize the entries of the data file into a list of codes by
        // comparing each entry with the possible behaviors/modifiers. The
        // tokenized entries are stored in the _codes member.
        this._codes = SequentialAnalysisUtility.tokenizeSequence(codes,
                behaviors, this._modifiers, this._modified, log, false);

        // step one: find the number of codes marked as ignored by the user
        this._noIgnored = SequentialAnalysisUtility
                .getNumberOfIgnoredCodes(this._codes, this._ignored,
                        this._canFollowSelf);

        // collapse the sequence, removing the ignored codes
        this._codes = SequentialAnalysisUtility.collapseSequence(_codes,
                this._ignored);

        // if codes cannot follow themselves, also collapse tallied codes in
        // the sequence
        if (!this._canFollowSelf) {

            this._codes = SequentialAnalysisUtility
                    .collapseTalliedInSequence(this._codes);

        }
        if (this._codes.size() == 0) {

            // no codes to analyze
            log.addErrorLine("There are no codes to analyze in the data file "
                    + this._dataFile.getCurrentBaseName()
                    + ". Skipping this file.");

            // return a minor error and skip
            return 1;

        }

        // only count runs and num oos if out of sight was specified for
        // processing
        if ((this._oos != null) && !this._oos.equals("")) {

            this._noOos = SequentialAnalysisUtility.countCodesInSequence(
                    this._codes, this._oos);
            this._runs = SequentialAnalysisUtility.countContinuousSequences(
                    this._codes, this._oos);

        } else {

            // just set the default number of runs
            this._runs = 1;

        }

        // ensure that the range of lags specified does not exceed that found in
        // the data file
        if (((this._codes.size() - 1) < Math.abs(this._fromLag))
                || ((this._codes.size() - 1) < Math.abs(this._toLag))) {

            // add the warning
            log.addWarningLine("The range of lags specified exceeds that found in the data file. Analysis will proceed for those lags available within the data file.");

            if (this._codes.size() <= Math.abs(this._fromLag)) {

                // clamp to the lowest available lag
                this._fromLag = -this._codes.size() + 1;

            }

            if (this._codes.size() <= Math.abs(this._toLag)) {

                // clamp to the highest available lag
                this._toLag = this._codes.size() - 1;

            }

        }

        // also ensure that fromLag isn't greater than toLag. If this is the
        // case,
        // just print all lags
        if (this._fromLag > this._toLag) {

            log.addWarningLine("The range of lags specified is invalid since FROM lag is greater than TO lag. Analysis will proceed for those lags available within the data file.");
            this._fromLag = -this._codes.size() + 1;
            this._toLag = this._codes.size() - 1;

        }

        // find the number of unique behaviors using the tokenized sequence
        this._behaviors = SequentialAnalysisUtility.getDistinctBehaviors(
                this._codes, this._oos, behaviors);

        // use a list of events for the lag sequential analysis
        this._events = SequentialAnalysisUtility.getDistinctCodes(this._codes,
                this._oos);

        // create a second list with sequences of modified behaviors tallied
        this._eventsWithTotals = new TreeSet(this._events);
        for (int i = 0; i < this._behaviors.size(); i++) {

            Code code = (Code) this._behaviors.get(i);

            if (this._modified.contains(code.getKey())) {

                this._eventsWithTotals.add(code);

            }

        }

        // create the SequentialMap with the log to populate the map with the
        // counts
        SequentialMap map = new SequentialMap(log);

        // now create the general matrix
        this.calculateGeneralMatrix(map);

        // finally, create the lag matrices for each specific code lag
        // combination
        this.calculateLagMatrices(map, log);

        // return a flag indicating that processing was successful
        return 2;

    }

    /**
     * Returns the human-readable export file type name of the current object.
     * 
     * @return the type name of this particular output file, in this case
     *         "Sequential Analysis Lag Sequential Result File".
     */
    public String getTypeName() {

        return "Sequential Analysis Lag Sequential Result File";

    }

    // /////////////////////////////////////// OTHER PUBLIC METHODS
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Return the lag matrices of this file. This is represented as a
     * <code>Map</code> from each lag pair to the rows of its matrix.
     * 
     * @return a <code>Map</code> of the lag matrix data values of the current
     *         <code>BaseSequentialAnalysisResultFile</code> object
     */
    public Map getLagMatrices() {

        return this._lagMatrices;

    }

    /**
     * Returns the general matrix of this file as a <code>List</code> of
     * <code>List</code>s containing the matrix entries.
     * 
     * @return a <code>List</code> of the general matrix data values of the
     *         current <code>BaseSequentialAnalysisResultFile</code> object
     */
    public List getGeneralMatrix() {

        return this._generalMatrix;

    }

    @SuppressWarnings("unchecked")
    private void calculateGeneralMatrix(SequentialMap map) {

        this._generalMatrix = new ArrayList(this._events.size() + 1);

        // add the header list
        List columnHeaders = new ArrayList(4);

        columnHeaders.add("Behavior/Modifier");
        columnHeaders.add("Description");
        columnHeaders.add("Count");
        columnHeaders.add("probability ");

        this._generalMatrix.add(columnHeaders);

        // store each sub list for each row of the general matrix
        List row = null;
        int count = 0;

        Iterator eventIterator = this._eventsWithTotals.iterator();
        while (eventIterator.hasNext()) {

            // create a new list and add the row data
            row = new ArrayList(4);

            // add code and description
            Code code = (Code) eventIterator.next();

            // add the data values
            if (this._modified.contains(code.getKey())) {

                // get row totals
                row.add(code.getKey());
                row.add(code.getDescription());

                count = map.getRowTotalForCode(code.getKey());

            } else {

                row.add(code.getKey());
                row.add(code.getDescription());
                count = map.getCountForKey(code.getKey());

            }

            // now add the count and probability
            row.add(String.valueOf(count));
            row
                    .add(String.valueOf(PrinterUtility.toFourPlaces(map
                            .getProbabilityForKey(code.getKey()))));

            // add the row to the matrix
            this._generalMatrix.add(row);

        }

        if (this._comment) {

            row = new ArrayList();

            // indicate a comment
            row
                    .add("*Unmodified behaviors are treated as distinct events for lag sequential.");

            this._generalMatrix.add(row);

        }

    }

    @SuppressWarnings("unchecked")
    private void calculateLagMatrices(SequentialMap map, LogFile log) {

        StringBuffer buf = new StringBuffer();

        // use the _lagPairs list to determine proper lag matrices.
        // after these have been determined, calculate each matrix
        for (int p = 0; p < this._lagPairs.size(); p++) {

            // get the pair
            String pair = (String) this._lagPairs.get(p);
            StringTokenizer tok = new StringTokenizer(pair, "|");
            String code1 = tok.nextToken();
            String code0 = tok.nextToken();

            // create a new list of lists for this matrix
            List lagRows = new ArrayList();

            // keep the columns in a single list for efficiency
            List row = new ArrayList();

            // generate the headers
            lagRows.add(this.addHeader(row, pair, code0, code1));

            int ofPairValue;
            int ofGivenValue;
            double probabilityTarget;
            double expMean;
            double std;
            boolean normalApproxCond;

            // generate the observed frequency for the pair
            Map ofPair = this.generateObservedFrequencyPair(pair, code0, code1);

            // generate the observed frequency for the given code
            Map ofGiven = this
                    .generateObservedFrequencyGiven(pair, code0, code1);

            // generate the nonrepeating matrix if needed
            double[][] nonRepeatingMatrix = null;
            List codes = null;

            // generate indices for the two codes of this pair
            int code0Index = -1;
            int code1Index = -1;
            if (!this._canFollowSelf) {

                codes = this.getNonRepeatingMatrixHeadingList(code0, code1);

                nonRepeatingMatrix = this.generateNonRepeatingMatrix(map, codes);

                code0Index = this.getIndex(codes, code0);
                code1Index = this.getIndex(codes, code1);

            }

            // now, for the pair, we go through each of the lags specified for
            // the data file and analyze
            for (int i = this._fromLag; i <= this._toLag; i++) {

                if (i != 0) {

                    // create a new row within the specified lag
                    row = new ArrayList();

                    // add the lag
                    row.add(String.valueOf(i));

                    // get values from the list
                    ofPairValue = ((Integer) ofPair.get(new Integer(i)))
                            .intValue();

                    ofGivenValue = ((Integer) ofGiven.get(new Integer(i)))
                            .intValue();

                    probabilityTarget = 0.0;
                    if (this._canFollowSelf) {

                        // get the probability for the target code
                        probabilityTarget = map.getProbabilityForKey(code1);

                    } else {

                        // exclude repeating sequences and recalculate
                        probabilityTarget = this
                                .getNonRepeatingProbabilityTarget(
                                        nonRepeatingMatrix, Math.abs(i),
                                        code0Index, code1Index, codes);

                    }

                    expMean = probabilityTarget * ofGivenValue;
                    std = Math.sqrt(expMean * (1.0 - probabilityTarget));

                    // check for normal approximation validity
                    normalApproxCond = (((probabilityTarget * ofGivenValue) >= 5) && ((1 - probabilityTarget)
                            * ofGivenValue >= 5));

                    // add the values to the row

                    // observed frequency for pair i
                    if (this._printing[0]) {

                        row.add(String.valueOf(ofPairValue));

                    }

                    // observed frequency for given
                    if (this._printing[1]) {

                        row.add(String.valueOf(ofGivenValue));

                    }

                    // probability for target
                    if (this._printing[2]) {

                        row.add(PrinterUtility.toFourPlaces(probabilityTarget));

                    }

                    // expected frequency
                    if (this._printing[3]) {

                        row.add(PrinterUtility.toFourPlaces(expMean));

                    }

                    // std
                    if (this._printing[4]) {

                        row.add(PrinterUtility.toFourPlaces(std));

                    }

                    // CI95
                    if (this._printing[5]) {

                        row.add(PrinterUtility.toFourPlaces(expMean - 1.96
                                * std));
                        row.add(PrinterUtility.toFourPlaces(expMean + 1.96
                                * std));

                    }

                    // z-score and p-value (one-sided)
                    double zScore = 0.0;
                    double pValue = 0.0;
                    int sign = 1;
                    if (ofPairValue > expMean) {

                            zScore = (ofPairValue - 0.5 - expMean) / std;
                            if (zScore >= 0) {

                                sign = 1;

                            } else {

                                sign = -1;

                            }

                        } else if (ofPairValue < expMean) {

                            zScore = (ofPairValue + 0.5 - expMean) / std;
                            if (zScore <= 0) {

                                sign = 1;

                            } else {

                                sign = -1;

                            }

                        } else {

                            // observed equals expected
                            zScore = 0.0;

                        }

                    if (this._printing[6]) {

                        row.add(PrinterUtility.toFourPlaces(zScore));

                    }

                    if (this._printing[7]) {

                        // get the p-value by looking up the z-score in the
                        // table
                        pValue = 0.5 - (sign * SequentialAnalysisUtility
                                .pValueLookup(Math.abs(zScore)));
                        row.add(PrinterUtility.toFourPlaces(pValue));

                    }

                    // add the row
                    lagRows.add(row);

                    // detect a possible invalid approximation
                    if (!normalApproxCond) {

                        buf.append(SequentialAnalysisLagSequentialResultFile.WARNING_FOR);
                        buf.append(pair);
                        buf.append(SequentialAnalysisLagSequentialResultFile.WARNING_LAG);
                        buf.append(i);
                        buf.append(SequentialAnalysisLagSequentialResultFile.WARNING_END);
                        buf.append("\n");

                    }

                }

            }

            // add the lag matrix for the specified lag pair
            // at this point, the matrix for this lag should be full
            this._lagMatrices.put(pair, lagRows);

        }

        // add a warning if the normal approximation is invalid for any lags
        // in specific pairs
        if (buf.length() != 0) {

            log
                    .addWarningLine(SequentialAnalysisLagSequentialResultFile.WARNING_NORMAL_APPROXIMATION1
                            + this._dataFile.getCurrentBaseName()
                            + SequentialAnalysisLagSequentialResultFile.WARNING_NORMAL_APPROXIMATION2
                            + buf.toString());

        }

    }

    private List addHeader(List row, String pair, String code0, String code1) {

        // lags with pairs
        row
                .add(SequentialAnalysisLagSequentialResultFile.COLUMN_LAGS
                        + " " + pair);

        // observed frequency for pair
        if (this._printing[0]) {

            row
                    .add(SequentialAnalysisLagSequentialResultFile.COLUMN_OBSERVED_FREQUENCY
                            + " " + pair);

        }

        // observed frequency for given
        if (this._printing[1]) {

            row
                    .add(SequentialAnalysisLagSequentialResultFile.COLUMN_OBSERVED_FREQUENCY
                            + " " + code0);

        }

        // probability for target
        if (this._printing[2]) {

            row
                    .add(SequentialAnalysisLagSequentialResultFile.COLUMN_PROBABILITY
                            + " " + code1);

        }

        // expected frequency
        if (this._printing[3]) {

            row
                    .add(SequentialAnalysisLagSequentialResultFile.COLUMN_EXPECTED_FREQUENCY
                            + " " + pair);

        }

        // std
        if (this._printing[4]) {

            row
                    .add(SequentialAnalysisLagSequentialResultFile.COLUMN_STANDARD_DEVIATION
                            + " " + pair);

        }

        // CI95
        if (this._printing[5]) {

            row.add(SequentialAnalysisLagSequentialResultFile.COLUMN_LOWER_CI
                    + " " + pair);
            row.add(SequentialAnalysisLagSequentialResultFile.COLUMN_UPPER_CI
                    + " " + pair);

        }

        // z-score
        if (this._printing[6]) {

            row.add(SequentialAnalysisLagSequentialResultFile.COLUMN_Z_SCORE
                    + " " + pair);

        }

        // p-value (one-sided)
        if (this._printing[7]) {

            row.add(SequentialAnalysisLagSequentialResultFile.COLUMN_P_VALUE
                    + " " + pair);

        }

        return row;

    }

    private Map generateObservedFrequencyPair(String pair, String code0,
            String code1) {

        Map ofPair = new HashMap();

        int value;

        // make sure all lags appear at least once
        for (int i = -this._codes.size() + 1; i <= this._codes.size() - 1; i++) {

            // lag 0 is not possible
            if (i != 0) {

                ofPair.put(new Integer(i), new Integer(0));

            }

        }

        Iterator iterator = this._codes.iterator();

        int from = 0;

        for (int i = 0; iterator.hasNext(); i++) {

            // get the code
            Code current = (Code) iterator.next();

            if (current.getKey().equals(this._oos)) {

                // ignore sequences made up of out of sight code, but record
                // the next index
                from = i + 1;

            } else {

                // out of sight code is not the current code
                // get the current code at the current index
                if (current.getKey().startsWith(code0)) {

                    // current code matches the given code of the pair

                    Code[] codeArray = (Code[]) this._codes
                            .toArray(new Code[0]);

                    // iterate through the codes from the start of the current
                    // run, up to the next occurrence of oos
                    for (int j = from; j < codeArray.length; j++) {

                        Code other = codeArray[j];

                        if (other.getKey().equals(this._oos)) {

                            // oos reached, leave inner loop
                            break;

                        }

                        // if the code occupies the position of the original
                        // code or is not the target code
                        if ((i == j) || (!other.getKey().startsWith(code1))) {

                            // keep looking
                            continue;

                        }

                        // increment observed frequency of pair for lag j - i
                        value = ((Integer) ofPair.get(new Integer(j - i)))
                                .intValue();
                        value++;

                        ofPair.put(new Integer(j - i), new Integer(value));

                    }

                }

            }

        }

        return ofPair;

    }

    private Map generateObservedFrequencyGiven(String pair, String code0,
            String code1) {

        Map ofGiven = new HashMap();

        int count;

        Code[] sequence = (Code[]) this._codes.toArray(new Code[0]);

        // split the sequence if there is out of sight
        // each "sequence" is used below to get observed frequency of given code
        List codes = new ArrayList();
        if (this._noOos > 0) {

            // iterate through the codes and split into sequences, using
            // out-of-sight as separators
            List range = new ArrayList();
            Code[] rangeArray;

            for (int i = 0; i < sequence.length; i++) {

                if (sequence[i].getKey().equals(this._oos)) {

                    if (range.size() != 0) {

                        // at the end of the continuous sequence, so add the
                        // collected sequences
                        rangeArray = (Code[]) range.toArray(new Code[0]);
                        codes.add(rangeArray);

                        // reset the range
                        range = new ArrayList();

                    }

                    // skip the current oos
                    continue;

                }

                // add the current code to the range
                range.add(sequence[i]);

            }

            if (range.size() != 0) {

                // add the last sequence range
                rangeArray = (Code[]) range.toArray(new Code[0]);
                codes.add(rangeArray);

            }

        } else {

            codes.add(sequence);

        }

        // tally the observed frequency for given
        // iterate through all possible lags
        for (int i = -this._codes.size() + 1; i <= this._codes.size() - 1; i++) {

            count = 0;

            // lag 0 is not possible
            if (i != 0) {

                // iterate through each range of sequence
                for (int k = 0; k < codes.size(); k++) {

                    sequence = (Code[]) codes.get(k);

                    // iterate through all of the codes in the sequence. At each
                    // point, determine whether the current code starts with the
                    // given code
                    for (int j = 0; j < sequence.length; j++) {

                        if (sequence[j].getKey().startsWith(code0)) {

                            // match has been found with the given code. The
                            // lag exists only if index j + i lies within the
                            // current range
                            try {

                                Code code = sequence[j + i];
                                count++;

                            } catch (IndexOutOfBoundsException ioobe) {

                                // the current range of codes does not contain
                                // a valid lag for the given code, so ignore
                                // and continue
                                continue;

                            }

                        }

                    }

                }

                // add the result to the map
                ofGiven.put(new Integer(i), new Integer(count));

            }

        }

        return ofGiven;

    }

    private List getNonRepeatingMatrixHeadingList(String code0, String code1) {

        List codes = new ArrayList();

        Code event;
        Iterator eventIterator = this._events.iterator();
        while (eventIterator.hasNext()) {

            // add the current event
            event = (Code) eventIterator.next();
            codes.add(event.getKey());

        }

        if (!codes.contains(code0)) {

            codes.add(code0);

        }

        if (!codes.contains(code1)) {

            codes.add(code1);

        }

        return codes;

    }

    private double[][] generateNonRepeatingMatrix(SequentialMap map, List codes) {

        double[][] matrix = new double[codes.size()][codes.size()];

        String codei;
        String codej;
        for (int i = 0; i < codes.size(); i++) {

            codei = (String) codes.get(i);

            for (int j = 0; j < codes.size(); j++) {

                codej = (String) codes.get(j);

                if (i == j) {

                    matrix[i][j] = 0.0;

                } else {

                    matrix[i][j] = map.getProbabilityForKey(codej)
                            / (1.0 - map.getProbabilityForKey(codei));

                }

            }

        }

        return matrix;

    }

    private double getNonRepeatingProbabilityTarget(double[][] matrix,
            int lag, int code0Index, int code1Index, List codes) {

        if ((code0Index != -1) && (code1Index != -1)) {

            // raise the transitional matrix to the power of the lag
            double[][] result = matrix;
            for (int j = 1; j < lag; j++) {

                // generate the appropriate level matrix
                result = this.matrixMultiply(result, matrix, codes);

            }

            // get the result at the two codes' indices
            return result[code0Index][code1Index];

        } else {

            // index does not exist, can't calculate probability
            return 0.0;

        }

    }

    private int getIndex(List codes, String key) {

        int index = -1;

        String code;
        for (int i = 0; i < codes.size(); i++) {

            code = (String) codes.get(i);
            if (key.equals(code)) {

                index = i;
                break;

            }

        }

        return index;

    }

    private double[][] matrixMultiply(double[][] left, double[][] right,
            List codes) {

        // create a new matrix the same size as the old ones
        double[][] result = new double[codes.size()][codes.size()];

        for (int i = 0; i < codes.size(); i++) {

            for (int j = 0; j < codes.size(); j++) {

                // multiply
                for (int k = 0; k < codes.size(); k++) {

                    result[i][j] += left[i][k] * right[k][j];

                }

            }

        }

        return result;

    }

    private class SequentialMap {

        private Map _general;

        public SequentialMap(LogFile log) {

            this._general = new HashMap();

            Code code;
            int count;
            Iterator eventIterator = _events.iterator();
            while (eventIterator.hasNext()) {

                code = (Code) eventIterator.next();

                // count the number of occurrences in the sequence this
                // event category
                count = SequentialAnalysisUtility.countCodesInSequence(_codes,
                        code.getKey());

                if (SequentialAnalysisUtility.isBehavior(code.getKey(),
                        _behaviors)
                        && _modified.contains(code.getKey())) {

                    // this key is a specified modified behavior, add with a
                    // modified string appended
                    this._general.put(code.getKey() + "*", new Integer(count));
                    _comment = true;

                } else {

                    // any other event will just be counted normally
                    this._general.put(code.getKey(), new Integer(count));

                    if (code.getKey().indexOf("*") >= 0) {

                        // the key carries the modified marker
                        _comment = true;

                    }

                }

                // add to the total count
                _total += count;

            }

        }

        public int getRowTotalForCode(String code) {

            int total = 0;
            Set keySet = this._general.keySet();

            Iterator it = keySet.iterator();
            while (it.hasNext()) {

                String key = (String) it.next();

                if (key.startsWith(code)) {

                    Integer value = (Integer) this._general.get(key);
                    total += value.intValue();

                }

            }

            return total;

        }

        public int getColumnTotalForCode(String code) {

            int total = 0;
            Set keySet = this._general.keySet();

            Iterator it = keySet.iterator();
            while (it.hasNext()) {

                String key = (String) it.next();

                if (key.endsWith(code)
                        || ((key.length() != 2) && key.substring(
                                key.length() - 2).startsWith(code))) {

                    Integer value = (Integer) this._general.get(key);
                    total += value.intValue();

                }

            }

            return total;

        }

        public int getTotal() {

            return _total;

        }

        public int getCountForKey(String key) {

            if (SequentialAnalysisUtility.isBehavior(key, _behaviors)
                    && _modified.contains(key)) {

                // the key maps to a modified behavior, so return the total
                return getRowTotalForCode(key);

            } else if (this._general.get(key) == null) {

                // the key did not occur in the sequence
                return 0;

            } else {

                // the key maps to a normal behavior, so return the entry
                // for that key
                return ((Integer) this._general.get(key)).intValue();

            }

        }

        public double getProbabilityForKey(String key) {

            double count = (double) getCountForKey(key);
            if (_total != 0) {

                count = count / (double) _total;

            }

            return count;

        }

    }

}
