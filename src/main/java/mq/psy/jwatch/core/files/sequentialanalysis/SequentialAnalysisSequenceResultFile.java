package mq.psy.jwatch.core.files.sequentialanalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.util.PrinterUtility;
import mq.psy.jwatch.util.SequentialAnalysisUtility;

/***************************************************************************************
 * This class stores the results of the sequential analysis for lag-sequential analysis
 * and yules q
 ***************************************************************************************
 */

public class SequentialAnalysisSequenceResultFile extends BaseSequentialAnalysisResultFile{
    private static Logger logger = Logger.getLogger(SequentialAnalysisSequenceResultFile.class.getName());
    //column names for the matrices
    public static final String COLUMN_EXPECTED = "Expected";
    public static final String COLUMN_Z_SCORE = "z-score";
    public static final String COLUMN_P_VALUE = "p-value";
    public static final String COLUMN_COLLAPSED_MATRIX = "2*2 collapsed matrix";

    private List _generalMatrix = new ArrayList();
    private List[] _observedMatrices = new List[5];
    private List[] _simpleProbabilityMatrices = new List[5];
    private List[] _transitionalMatrices = new List[5];
    private List[] _expectedMatrices = new List[5];
    private List[] _zScoreMatrices = new List[5];
    private List[] _pValueMatrices = new List[5];
    private List[][] _collapsedMatrices;
    private double[][] _oddsRatio;
    private double[][] _yulesQ;
    private List _collapsedPairs;
    private List _fmfBehaviors;
    private boolean[] _lags;
    private int _lag1Total = 0;
    private int _lag2Total = 0;
    private int _lag3Total = 0;
    private int _lag4Total = 0;
    private int _lag5Total = 0;
    private boolean _comment;

    public SequentialAnalysisSequenceResultFile(FocalDataFile data, String focalMasterFileName,
    List ignoredCodes, List modifiedCodes, String oos, boolean canFollowSelf, List collapsedPairs,
    boolean[] printing, boolean[] lags){
        super (data, focalMasterFileName, ignoredCodes, modifiedCodes, oos, canFollowSelf, printing);
        _collapsedPairs = collapsedPairs;
        _lags = lags;
        logger.setLevel(Level.FINEST);
    }

    public String getAbbreviatedTypeName(){
        return "SequentialAnalysisSequenceRestulFile";
    }

    public boolean[] getPrintingPattern(){
        return this._printing;
    }

    public int process(LogFile log){
        //ok to proceed?
        int value = checkFmf(log);
        if (value != 2){
            return value;
        }

        //get the codes from the file
        List codes = this._dataFile.getLog().getEntries();

        //cache the behaviors and modifiers of the focal master file
        this._fmfBehaviors = this._dataFile.getFocalMasterFile().getCodeMaps(true);
        this._modifiers = this._dataFile.getFocalMasterFile().getCodeMaps(false);

        //create a list of tokenized codes
        this._codes = SequentialAnalysisUtility.tokenizeSequence(codes, this._fmfBehaviors,
            this._modifiers, this._modified, log, false);
        this._noIgnored = SequentialAnalysisUtility.getNumberOfIgnoredCodes(this._codes,
            this._ignored, this._canFollowSelf);

        //collapse the sequence with respect to the ignored codes
        this._codes = SequentialAnalysisUtility.collapseSequence(this._codes, this._ignored);

        //collapse repeated codes if a code cannot follow itself
        if (!this._canFollowSelf){
            this._codes = SequentialAnalysisUtility.collapseTalliedInSequence(this._codes);
        }

        //make sure there are now valid codes (eg. there might be no OOS codes selected)
        if (this._codes.size() == 0){
            log.addErrorLine("There are no codes to analyze in the data file " +
                this._dataFile.getCurrentBaseName() + ". Skipping this file.");
            return 1;
        }

        if ((this._oos != null) && !this._oos.equals("")){
            this._noOos = SequentialAnalysisUtility.countCodesInSequence(this._codes, this._oos);
            this._runs = SequentialAnalysisUtility.countContinuousSequences(this._codes,
                this._oos);
        }
        else {
            //if no OOS, the whole sequence is one run
            this._runs = 1;
        }

        //find all the behaviors: from FMF and from log
        this._behaviors = SequentialAnalysisUtility.getDistinctBehaviors(this._codes, this._oos,
            this._fmfBehaviors);

        //find all the events: behaviors, modifiers, events (including modified, not divided)
        this._events = SequentialAnalysisUtility.getDistinctCodes(this._codes,
            this._oos);

        //need a list of _events, including the abbreviations of the modified behaviors
        this._eventsWithTotals = new TreeSet(this._events);
        for (int i=0; i<this._behaviors.size(); i++){
            Code code = (Code)this._behaviors.get(i);
            //modified behaviors get their own total row
            if (this._modified.contains(code.getKey())){
                this._eventsWithTotals.add(code);
            }
        }

        //tally behaviors and get general stats
        SequentialMap map = new SequentialMap(log);
        this._generalMatrix = calculateGeneralMatrix(map);

        //create the observed matrices if necessary
        if (this._printing[0]){
            calculateObservedMatrices(map);
        }

        //create the simple probability matrices if necessary
        if (this._printing[1]){
            calculateSimpleProbabilityMatrices(map);
        }

        //create the transitional matrices if necessary
        if (this._printing[2]){
            calculateTransitionalMatrices(map);
        }

        //create collapsed matrices, odds ratio, and yules q if necessary
        if (this._printing[3] || this._printing[4]){
            calculateCollapsedMatrices_OddsRatio_And_YulesQ(map);
        }

        //create the expected, z-score, and p-value matrices if necessary
        if (this._printing[5]){
            calculateExpected_ZScore_And_PValueMatrices(map);
        }

        return 2;
    }

    public String getTypeName(){
        return "Sequential Analysis Sequence Result File";
    }

    public List[][] getCollapsedMatrices(){return this._collapsedMatrices;}
    public double[][] getOddsRatio(){return this._oddsRatio;}
    public double[][] getYulesQ(){return this._yulesQ;}
    public List[] getExpectedMatrices(){return this._expectedMatrices;}
    public List getGeneralMatrix(){return this._generalMatrix;}
    public List[] getSimpleProbabilityMatrices(){return this._simpleProbabilityMatrices;}
    public List[] getTransitionalMatrices(){return this._transitionalMatrices;}
    public List[] getObservedMatrices(){return this._observedMatrices;}
    public List[] getZScoreMatrices(){return this._zScoreMatrices;}
    public List[] getPValueMatrices(){return this._pValueMatrices;}
    public boolean[] getLags(){return this._lags;}

    ///////// private methods to calculate the results ////////

    //this gets the general matrix for the data file
    private List calculateGeneralMatrix(SequentialMap map){
        List matrix = new ArrayList(this._events.size() + 1);
        List row = new ArrayList(4);
        row.add("Behavior/Modifier");
        row.add("Description");
        row.add("Count");
        row.add("Probability");
        matrix.add(row);

        int count = 0;
        Code code;
        for (Iterator it = this._eventsWithTotals.iterator(); it.hasNext();){
            row = new ArrayList(4);
            code = (Code)it.next();

            //modified codes are treated as though they are independent events, so their
            //count is the total of all their combinations
            if (this._modified.contains(code.getKey())){
                row.add(code.getKey());
                row.add(code.getDescription());
                count = map.getRowTotalForCode(code.getKey(), 0);
            }

            else{
                row.add(code.getKey());
                row.add(code.getDescription());
                count = map.getCountForKey(code.getKey(), 0);
            }

            row.add(String.valueOf(count));
            double result = (double)count;
            if (this._total != 0) result = result / (double)this._total;
            row.add(String.valueOf(PrinterUtility.toFourPlaces(result)));
            matrix.add(row);
        }

        if (this._comment){
            row = new ArrayList();
            row.add("*Unmodified behaviors are treated as distinct events for sequence analysis.");
            matrix.add(row);
        }
        return matrix;
    }

    private void calculateObservedMatrices(SequentialMap map){
        List row = null;
        Code code0 = null;
        Code code1 = null;
        Iterator colIt = null;
        Iterator rowIt = null;
        int count = 0;
        List matrix = null;
        for (int lagCounter=0; lagCounter < this._lags.length; lagCounter++){
            //get a new matrix
            matrix = new ArrayList();

            //if this lag needs to be printed:
            if (this._lags[lagCounter]){

                //get row header
                if (lagCounter ==0){
                    matrix.add(getLagHeaderRow("", "Lag1"));
                }
                else if (lagCounter ==1){
                    matrix.add(getLagHeaderRow("", "Lag2"));
                }
                else if (lagCounter ==2){
                    matrix.add(getLagHeaderRow("", "Lag3"));
                }
                else if (lagCounter ==3){
                    matrix.add(getLagHeaderRow("", "Lag4"));
                }
                else if (lagCounter ==4){
                    matrix.add(getLagHeaderRow("", "Lag5"));
                }
                //get event header
                matrix.add(getEventsHeaderRowWithTotals(true));

                //loop through all the rows
                rowIt = this._eventsWithTotals.iterator();
                int counter = 0;
                while (rowIt.hasNext()){
                    row = new ArrayList();
                    //add the lag first, than each of the row observations
                    if (counter == 0){
                        row.add("Lag0");
                    }
                    else{
                        row.add("");
                    }

                    //check if the row event is modified or not
                    code0 = (Code)rowIt.next();
                    //if it is modified
                    if (this._modified.contains(code0.getKey())){
                        row.add(code0.getKey());

                        //loop through cols for behaviors, put down total for event
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();
                            //if the code is a behavior, get the observed value, and add
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(),
                            this._behaviors)){
                                count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                row.add(Integer.toString(count));
                            }

                            //else leave blank
                            else{
                                row.add("");
                            }
                        }
                    }

                    //the row event is not modified, so we have to treat it slightly differently
                    //check if it is a real behavior, or just a modifier/code on its own
                    else if (SequentialAnalysisUtility.isBehavior(code0.getKey(), this._behaviors)){
                        row.add(code0.getKey());

                        //get values for all codes in columns
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();
                            count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                code1.getKey(), lagCounter + 1);
                            row.add(Integer.toString(count));
                        }
                    }

                    //last case: a code alone, with no behavior, eg. M
                    else{
                        //get row code
                        row.add(code0.getKey());

                        //get values for col codes
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();

                            //if the row code begins with the col code but is not the same
                            //code, leave blank for empty value
                            if ((code0.getKey().startsWith(code1.getKey())) &&
                            !(code0.getKey().equals(code1.getKey()))){
                                row.add("");
                            }

                            //modified col codes are left blank
                            else if (this._modified.contains(code1.getKey())){
                                row.add("");
                            }
                            else{
                                count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                row.add(Integer.toString(count));
                            }
                        }
                    }

                    //get row totals for any case
                    count = map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                    row.add(Integer.toString(count));
                    logger.finest("get row total for " + code0.getKey() + ": " + count);

                    //add row to matrix for given lag
                    matrix.add(row);

                    //increment counter to know if I'm on the first one
                    counter++;
                }

                //get total rows - begin a new row
                row = new ArrayList();
                //add a blank for lag column
                row.add("");
                //get the row header for the total column
                row.add("total");
                //now get all totals for each column
                 rowIt = this._eventsWithTotals.iterator();
                 while (rowIt.hasNext()){
                     Code code = (Code)rowIt.next();
                     count = map.getColumnTotalForCode(code.getKey(), lagCounter+1);
                     row.add(Integer.toString(count));
                 }
                 //get final total
                 count = map.getTotal(lagCounter+1);
                 row.add(Integer.toString(count));

                 //add row to matrix for given lag
                 matrix.add(row);
            }
            //set the matrix for these data to the array
            this._observedMatrices[lagCounter] = matrix;
        }
    }

    private void calculateSimpleProbabilityMatrices(SequentialMap map){
        List row = null;
        Code code0 = null;
        Code code1 = null;
        Iterator colIt = null;
        Iterator rowIt = null;
        int count = 0;
        List matrix = null;
        for (int lagCounter=0; lagCounter < this._lags.length; lagCounter++){
            //get a new matrix
            matrix = new ArrayList();

            //if this lag needs to be printed:
            if (this._lags[lagCounter]){

                //get row header
                if (lagCounter ==0){
                    matrix.add(getLagHeaderRow("", "Lag1"));
                }
                else if (lagCounter ==1){
                    matrix.add(getLagHeaderRow("", "Lag2"));
                }
                else if (lagCounter ==2){
                    matrix.add(getLagHeaderRow("", "Lag3"));
                }
                else if (lagCounter ==3){
                    matrix.add(getLagHeaderRow("", "Lag4"));
                }
                else if (lagCounter ==4){
                    matrix.add(getLagHeaderRow("", "Lag5"));
                }
                //get event header
                matrix.add(getEventsHeaderRowWithTotals(true));

                //loop through all the rows
                rowIt = this._eventsWithTotals.iterator();
                int counter = 0;
                while (rowIt.hasNext()){
                    row = new ArrayList();
                    //add the lag first, than each of the row observations
                    if (counter == 0){
                        row.add("Lag0");
                    }
                    else{
                        row.add("");
                    }

                    //check if the row event is modified or not
                    code0 = (Code)rowIt.next();
                    //if it is modified
                    if (this._modified.contains(code0.getKey())){
                        row.add(code0.getKey());

                        //loop through cols for behaviors, put down total for event
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();
                            //if the code is a behavior, get the observed value, and add
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(),
                            this._behaviors)){
                                count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                double result = (double)count;
                                if (map.getTotal(lagCounter + 1) != 0) result = result / (double)map.getTotal(lagCounter + 1);
                                row.add(PrinterUtility.toFourPlaces(result));
                            }

                            //else leave blank
                            else{
                                row.add("");
                            }
                        }
                    }

                    //the row event is not modified, so we have to treat it slightly differently
                    //check if it is a real behavior, or just a modifier/code on its own
                    else if (SequentialAnalysisUtility.isBehavior(code0.getKey(), this._behaviors)){
                        row.add(code0.getKey());

                        //get values for all codes in columns
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();
                            count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                code1.getKey(), lagCounter + 1);
                            double result = (double)count;
                            if (map.getTotal(lagCounter + 1) != 0) result = result / (double)map.getTotal(lagCounter + 1);
                            row.add(PrinterUtility.toFourPlaces(result));
                        }
                    }

                    //last case: a code alone, with no behavior, eg. M
                    else{
                        //get row code
                        row.add(code0.getKey());

                        //get values for col codes
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();

                            //if the row code begins with the col code but is not the same
                            //code, leave blank for empty value
                            if ((code0.getKey().startsWith(code1.getKey())) &&
                            !(code0.getKey().equals(code1.getKey()))){
                                row.add("");
                            }

                            //modified col codes are left blank
                            else if (this._modified.contains(code1.getKey())){
                                row.add("");
                            }
                            else{
                                count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                double result = (double)count;
                                if (map.getTotal(lagCounter + 1) != 0) result = result / (double)map.getTotal(lagCounter + 1);
                                row.add(PrinterUtility.toFourPlaces(result));
                            }
                        }
                    }

                    //get row totals for any case
                    count = map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                    double result = (double)count;
                    if (map.getTotal(lagCounter + 1) != 0) result = result / (double)map.getTotal(lagCounter + 1);
                    row.add(PrinterUtility.toFourPlaces(result));

                    //add row to matrix for given lag
                    matrix.add(row);

                    //increment counter to know if I'm on the first one
                    counter++;
                }

                //get total rows - begin a new row
                row = new ArrayList();
                //add a blank for lag column
                row.add("");
                //get the row header for the total column
                row.add("total");
                //now get all totals for each column
                 rowIt = this._eventsWithTotals.iterator();
                 while (rowIt.hasNext()){
                     Code code = (Code)rowIt.next();
                     double result = map.getColumnTotalForCode(code.getKey(), lagCounter+1);
                     if (map.getTotal(lagCounter+1) != 0) result = result / (double)map.getTotal(lagCounter+1);
                     row.add(PrinterUtility.toFourPlaces(result));
                 }
                 //get final total
                 double result = map.getTotal(lagCounter+1);
                 if (map.getTotal(lagCounter+1) != 0) result = result / (double)map.getTotal(lagCounter+1);
                 row.add(PrinterUtility.toFourPlaces(result));

                 //add row to matrix for given lag
                 matrix.add(row);
            }
            //set the matrix for these data to the array
            this._simpleProbabilityMatrices[lagCounter] = matrix;
        }
    }

    private void calculateTransitionalMatrices(SequentialMap map){
        List row = null;
        Code code0 = null;
        Code code1 = null;
        Iterator colIt = null;
        Iterator rowIt = null;
        int count = 0;
        List matrix = null;
        for (int lagCounter=0; lagCounter < this._lags.length; lagCounter++){
            //get a new matrix
            matrix = new ArrayList();

            //if this lag needs to be printed:
            if (this._lags[lagCounter]){

                //get row header
                if (lagCounter ==0){
                    matrix.add(getLagHeaderRow("", "Lag1"));
                }
                else if (lagCounter ==1){
                    matrix.add(getLagHeaderRow("", "Lag2"));
                }
                else if (lagCounter ==2){
                    matrix.add(getLagHeaderRow("", "Lag3"));
                }
                else if (lagCounter ==3){
                    matrix.add(getLagHeaderRow("", "Lag4"));
                }
                else if (lagCounter ==4){
                    matrix.add(getLagHeaderRow("", "Lag5"));
                }
                //get event header
                matrix.add(getEventsHeaderRowWithTotals(true));

                //loop through all the rows
                rowIt = this._eventsWithTotals.iterator();
                int counter = 0;
                while (rowIt.hasNext()){
                    row = new ArrayList();
                    //add the lag first, than each of the row observations
                    if (counter == 0){
                        row.add("Lag0");
                    }
                    else{
                        row.add("");
                    }

                    //check if the row event is modified or not
                    code0 = (Code)rowIt.next();
                    //if it is modified
                    if (this._modified.contains(code0.getKey())){
                        row.add(code0.getKey());

                        //loop through cols for behaviors, put down total for event
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();
                            //if the code is a behavior, get the observed value, and add
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(),
                            this._behaviors)){
                                count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                double result = (double)count;
                                if (map.getRowTotalForCode(code0.getKey(), lagCounter + 1) != 0) result = result / (double)map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                                row.add(PrinterUtility.toFourPlaces(result));
                            }

                            //else leave blank
                            else{
                                row.add("");
                            }
                        }
                    }

                    //the row event is not modified, so we have to treat it slightly differently
                    //check if it is a real behavior, or just a modifier/code on its own
                    else if (SequentialAnalysisUtility.isBehavior(code0.getKey(), this._behaviors)){
                        row.add(code0.getKey());

                        //get values for all codes in columns
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();
                            count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                code1.getKey(), lagCounter + 1);
                            double result = (double)count;
                            if (map.getRowTotalForCode(code0.getKey(), lagCounter + 1) != 0) result = result / (double)map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                            row.add(PrinterUtility.toFourPlaces(result));
                        }
                    }

                    //last case: a code alone, with no behavior, eg. M
                    else{
                        //get row code
                        row.add(code0.getKey());

                        //get values for col codes
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();

                            //if the row code begins with the col code but is not the same
                            //code, leave blank for empty value
                            if ((code0.getKey().startsWith(code1.getKey())) &&
                            !(code0.getKey().equals(code1.getKey()))){
                                row.add("");
                            }

                            //modified col codes are left blank
                            else if (this._modified.contains(code1.getKey())){
                                row.add("");
                            }
                            else{
                                count = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                double result = (double)count;
                                if (map.getRowTotalForCode(code0.getKey(), lagCounter + 1) != 0) result = result / (double)map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                                row.add(PrinterUtility.toFourPlaces(result));
                            }
                        }
                    }

                    //get row totals for any case
                    count = map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                    double result = (double)count;
                    if (count != 0) result = result / (double)count;
                    row.add(PrinterUtility.toFourPlaces(result));

                    //add row to matrix for given lag
                    matrix.add(row);

                    //increment counter to know if I'm on the first one
                    counter++;
                }

            }
            //set the matrix for these data to the array
            this._transitionalMatrices[lagCounter] = matrix;
        }
    }

    private void calculateExpected_ZScore_And_PValueMatrices(SequentialMap map){
        List rowExp = null;
        List rowZScore = null;
        List rowPValue = null;
        Code code0 = null;
        Code code1 = null;
        Iterator colIt = null;
        Iterator rowIt = null;
        List matrixExp;
        List matrixZScore;
        List matrixPValue;
        double rowTotal;
        double colTotal = 0;
        for (int lagCounter=0; lagCounter < this._lags.length; lagCounter++){
            //get a new matrix
            matrixExp = new ArrayList();
            matrixZScore = new ArrayList();
            matrixPValue = new ArrayList();

            //if this lag needs to be printed:
            if (this._lags[lagCounter]){

                //get row header
                if (lagCounter ==0){
                    matrixExp.add(getLagHeaderRow(COLUMN_EXPECTED, "Lag1"));
                    matrixZScore.add(getLagHeaderRow(COLUMN_Z_SCORE, "Lag1"));
                    matrixPValue.add(getLagHeaderRow(COLUMN_P_VALUE, "Lag1"));
                }
                else if (lagCounter ==1){
                    matrixExp.add(getLagHeaderRow(COLUMN_EXPECTED, "Lag2"));
                    matrixZScore.add(getLagHeaderRow(COLUMN_Z_SCORE, "Lag2"));
                    matrixPValue.add(getLagHeaderRow(COLUMN_P_VALUE, "Lag2"));
                }
                else if (lagCounter ==2){
                    matrixExp.add(getLagHeaderRow(COLUMN_EXPECTED, "Lag3"));
                    matrixZScore.add(getLagHeaderRow(COLUMN_Z_SCORE, "Lag3"));
                    matrixPValue.add(getLagHeaderRow(COLUMN_P_VALUE, "Lag3"));
                }
                else if (lagCounter ==3){
                    matrixExp.add(getLagHeaderRow(COLUMN_EXPECTED, "Lag4"));
                    matrixZScore.add(getLagHeaderRow(COLUMN_Z_SCORE, "Lag4"));
                    matrixPValue.add(getLagHeaderRow(COLUMN_P_VALUE, "Lag4"));
                }
                else if (lagCounter ==4){
                    matrixExp.add(getLagHeaderRow(COLUMN_EXPECTED, "Lag5"));
                    matrixZScore.add(getLagHeaderRow(COLUMN_Z_SCORE, "Lag5"));
                    matrixPValue.add(getLagHeaderRow(COLUMN_P_VALUE, "Lag5"));
                }
                //get event header
                matrixExp.add(getEventsHeaderRowWithTotals(false));
                matrixZScore.add(getEventsHeaderRowWithTotals(false));
                matrixPValue.add(getEventsHeaderRowWithTotals(false));

                //loop through all the rows
                rowIt = this._eventsWithTotals.iterator();
                int counter = 0;
                while (rowIt.hasNext()){
                    //rows
                    rowExp = new ArrayList();
                    rowZScore = new ArrayList();
                    rowPValue = new ArrayList();

                    //add the lag first, than each of the row observations
                    if (counter == 0){
                        rowExp.add("Lag0");
                        rowZScore.add("Lag0");
                        rowPValue.add("Lag0");
                    }
                    else{
                        rowExp.add("");
                        rowZScore.add("");
                        rowPValue.add("");
                    }

                    //check if the row event is modified or not
                    code0 = (Code)rowIt.next();
                    //if it is modified
                    if (this._modified.contains(code0.getKey())){
                        rowExp.add(code0.getKey());
                        rowZScore.add(code0.getKey());
                        rowPValue.add(code0.getKey());

                        //loop through cols for behaviors, put down total for event
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();

                            //if the code is a behavior, get the observed value, and add
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(),
                            this._behaviors)){
                                double observed = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                rowTotal = map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                                colTotal = map.getColumnTotalForCode(code1.getKey(), lagCounter + 1);
                                //first get expected
                                double result = rowTotal * colTotal;
                                if (map.getTotal(lagCounter +1) != 0) result = result / (double)map.getTotal(lagCounter +1);
                                rowExp.add(PrinterUtility.toFourPlaces(result));

                                //now get z-score
                                double numerator = observed - result;
                                //only divide by the standard deviation when it is defined
                                if ((result != 0) &&
                                (rowTotal != map.getTotal(lagCounter +1)) &&
                                (colTotal != map.getTotal(lagCounter + 1))){
                                    double denominator = result *
                                    (1 - (rowTotal/map.getTotal(lagCounter +1))) *
                                    (1 - (colTotal/map.getTotal(lagCounter +1)));
                                    denominator = Math.sqrt(denominator);
                                    numerator = numerator/denominator;
                                }
                                rowZScore.add(PrinterUtility.toFourPlaces(numerator));

                                //now get p-value - this is where we get the significance
                                //from the z-score
                                double p_value = 1 - (2 * (SequentialAnalysisUtility.pValueLookup(Math.abs(numerator))));
                                rowPValue.add(PrinterUtility.toFourPlaces(p_value));
                            }

                            //else leave blank
                            else{
                                rowExp.add("");
                                rowZScore.add("");
                                rowPValue.add("");
                            }
                        }
                    }

                    //the row event is not modified, so we have to treat it slightly differently
                    //check if it is a real behavior, or just a modifier/code on its own
                    else if (SequentialAnalysisUtility.isBehavior(code0.getKey(), this._behaviors)){
                        rowExp.add(code0.getKey());
                        rowZScore.add(code0.getKey());
                        rowPValue.add(code0.getKey());

                        //get values for all codes in columns
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();
                            double observed = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                code1.getKey(), lagCounter + 1);
                            rowTotal = map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                            colTotal = map.getColumnTotalForCode(code1.getKey(), lagCounter + 1);
                            //first get expected
                            double result = rowTotal * colTotal;
                            if (map.getTotal(lagCounter +1) != 0) result = result / (double)map.getTotal(lagCounter +1);
                            rowExp.add(PrinterUtility.toFourPlaces(result));

                            //now get z-score
                            double numerator = observed - result;
                            //only divide by the standard deviation when it is defined
                            if ((result != 0) &&
                            (rowTotal != map.getTotal(lagCounter +1)) &&
                            (colTotal != map.getTotal(lagCounter + 1))){
                                double denominator = result *
                                (1 - (rowTotal/map.getTotal(lagCounter +1))) *
                                (1 - (colTotal/map.getTotal(lagCounter +1)));
                                denominator = Math.sqrt(denominator);
                                numerator = numerator/denominator;
                            }
                            rowZScore.add(PrinterUtility.toFourPlaces(numerator));

                            //now get p-value - this is where we get the significance
                            //from the z-score
                            double p_value = 1 - (2 * (SequentialAnalysisUtility.pValueLookup(Math.abs(numerator))));
                            rowPValue.add(PrinterUtility.toFourPlaces(p_value));
                        }
                    }

                    //last case: a code alone, with no behavior, eg. M
                    else{
                        //get row code
                        rowExp.add(code0.getKey());
                        rowZScore.add(code0.getKey());
                        rowPValue.add(code0.getKey());

                        //get values for col codes
                        colIt = this._eventsWithTotals.iterator();
                        while (colIt.hasNext()){
                            code1 = (Code)colIt.next();

                            //if the row code begins with the col code but is not the same
                            //code, leave blank for empty value
                            if ((code0.getKey().startsWith(code1.getKey())) &&
                            !(code0.getKey().equals(code1.getKey()))){
                                rowExp.add("");
                                rowZScore.add("");
                                rowPValue.add("");
                            }

                            //modified col codes are left blank
                            else if (this._modified.contains(code1.getKey())){
                                rowExp.add("");
                                rowZScore.add("");
                                rowPValue.add("");
                            }
                            else{
                                double observed = map.getTotalForEventsBeginningAndEndingWith(code0.getKey(),
                                    code1.getKey(), lagCounter + 1);
                                rowTotal = map.getRowTotalForCode(code0.getKey(), lagCounter + 1);
                                colTotal = map.getColumnTotalForCode(code1.getKey(), lagCounter + 1);
                                //first get expected
                                double result = rowTotal * colTotal;
                                if (map.getTotal(lagCounter +1) != 0) result = result / (double)map.getTotal(lagCounter +1);
                                rowExp.add(PrinterUtility.toFourPlaces(result));

                                //now get z-score
                                double numerator = observed - result;
                                //only divide by the standard deviation when it is defined
                                if ((result != 0) &&
                                (rowTotal != map.getTotal(lagCounter +1)) &&
                                (colTotal != map.getTotal(lagCounter + 1))){
                                    double denominator = result *
                                    (1 - (rowTotal/map.getTotal(lagCounter +1))) *
                                    (1 - (colTotal/map.getTotal(lagCounter +1)));
                                    denominator = Math.sqrt(denominator);
                                    numerator = numerator/denominator;
                                }
                                rowZScore.add(PrinterUtility.toFourPlaces(numerator));

                                //now get p-value - this is where we get the significance
                                //from the z-score
                                double p_value = 1 - (2 * (SequentialAnalysisUtility.pValueLookup(Math.abs(numerator))));
                                rowPValue.add(PrinterUtility.toFourPlaces(p_value));
                            }
                        }
                    }

                    //add row to matrix for given lag
                    matrixExp.add(rowExp);
                    matrixZScore.add(rowZScore);
                    matrixPValue.add(rowPValue);

                    //increment counter to know if I'm on the first one
                    counter++;
                }
            }
            //set the matrices for these data to the array
            this._expectedMatrices[lagCounter] = matrixExp;
            this._zScoreMatrices[lagCounter] = matrixZScore;
            this._pValueMatrices[lagCounter] = matrixPValue;
        }
    }

    //each collapsed pair is given as column|row
    private void calculateCollapsedMatrices_OddsRatio_And_YulesQ(SequentialMap map){
        List row = null;
        List matrix = null;
        double rowOnlyCount = 0.0;
        double colOnlyCount = 0.0;
        double neitherCount = 0.0;
        double bothCount = 0.0;
        this._collapsedMatrices = new List[this._collapsedPairs.size()][5];
        this._oddsRatio = new double[this._collapsedPairs.size()][5];
        this._yulesQ = new double[this._collapsedPairs.size()][5];

        for (int pairCounter = 0; pairCounter < this._collapsedPairs.size(); pairCounter++){

            //split up the collapsed pair: the first token is the column code,
            //the second the row code
            StringTokenizer tok = new StringTokenizer(((String)this._collapsedPairs.get(pairCounter)), "|");
            String  col = tok.nextToken();
            String  row_str = tok.nextToken();

            for (int lagCounter = 0; lagCounter<this._lags.length; lagCounter++){

                //create the matrix
                matrix = new ArrayList();

                if (this._lags[lagCounter]){
                //get row header
                    if (lagCounter ==0){
                        matrix.add(getLagHeaderRow(((String)this._collapsedPairs.get(pairCounter)),
                        "Lag1"));
                    }
                    else if (lagCounter ==1){
                        matrix.add(getLagHeaderRow(((String)this._collapsedPairs.get(pairCounter)),
                        "Lag2"));
                    }
                    else if (lagCounter ==2){
                        matrix.add(getLagHeaderRow(((String)this._collapsedPairs.get(pairCounter)),
                        "Lag3"));
                    }
                    else if (lagCounter ==3){
                        matrix.add(getLagHeaderRow(((String)this._collapsedPairs.get(pairCounter)),
                        "Lag4"));
                    }
                    else if (lagCounter ==4){
                        matrix.add(getLagHeaderRow(((String)this._collapsedPairs.get(pairCounter)),
                        "Lag5"));
                    }
                //get column header row of matrix
                    matrix.add(getCollapsedMatrixHeading(col));
                //lag of 0
                    row = new ArrayList();
                    row.add("Lag0");
                //get header of row
                    row.add(row_str);
                //observed counts
                    bothCount = map.getTotalForEventsBeginningAndEndingWith(
                        row_str, col, lagCounter + 1);
                    int rowTotal = map.getRowTotalForCode(row_str, lagCounter+1);
                    int colTotal = map.getColumnTotalForCode(col, lagCounter+1);
                    int total = map.getTotal(lagCounter+1);
                    rowOnlyCount = rowTotal - bothCount;
                    colOnlyCount = colTotal - bothCount;
                    neitherCount = total - rowTotal - colTotal + bothCount;
                //get the actual counts into the matrix
                    row.add(Double.toString(bothCount));
                    row.add(Double.toString(rowOnlyCount));
                    row.add(Double.toString(rowTotal));
                    matrix.add(row);

                //second row has the counts for all other row codes
                    row = new ArrayList();
                    row.add("");
                    row.add("not " + row_str);
                //add the counts - not computed here, but above
                    row.add(Double.toString(colOnlyCount));
                    row.add(Double.toString(neitherCount));
                    row.add(Double.toString(total - rowTotal));
                    matrix.add(row);

                //last row has the totals in it
                    row = new ArrayList();
                    row.add("");
                    row.add("total");
                //add the counts - not computed here, but above
                    row.add(Integer.toString(colTotal));
                    row.add(Integer.toString(total - colTotal));
                    row.add(Integer.toString(total));
                    matrix.add(row);
                }

                //now turn the matrix into the matrix in the results list
                this._collapsedMatrices[pairCounter][lagCounter] = matrix;

                //get the odds ratio if need to
                if (this._printing[3]){
                    this._oddsRatio[pairCounter][lagCounter] =
                       (bothCount * neitherCount) /
                        (rowOnlyCount * colOnlyCount);
                }
                //if need to get q statistic
                if (this._printing[4]){
                        this._yulesQ[pairCounter][lagCounter] =
                        ((bothCount * neitherCount) - (rowOnlyCount * colOnlyCount)) /
                        ((bothCount * neitherCount) + (rowOnlyCount * colOnlyCount));
                }
            }
        }
    }

    //counts used only for calculating results; these codes are either
    //behaviors, modifiers, or codes along with their modifiers. Each code
    //only counts as one event. Eg. BQ is counted separately from B, or Q.
    private class SequentialMap{
        private Map _lag0 = new HashMap();
        private Map _lag1 = new HashMap();
        private Map _lag2 = new HashMap();
        private Map _lag3 = new HashMap();
        private Map _lag4 = new HashMap();
        private Map _lag5 = new HashMap();

        //this calculates the values for each, basic box in each matrix; these are used
        //to calculate the probabilities, etc in the methods above.
        public SequentialMap(LogFile log){

            //find out how many, total codes in the different categories
            Code code = null;
            int count = 0;
            //put a value in for every event, so that a key exists for each of them
            for (Iterator it = SequentialAnalysisSequenceResultFile.this._events.iterator(); it.hasNext();){
                code = (Code)it.next();
                //returns 0 if not there
                count = SequentialAnalysisUtility.countCodesInSequence(SequentialAnalysisSequenceResultFile.this._codes, code.getKey());
                //if is a behavior and is modified, then must use modified abbr.
                if (SequentialAnalysisUtility.isBehavior(code.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                SequentialAnalysisSequenceResultFile.this._modified.contains(code.getKey())){
                    this._lag0.put(code.getKey()+"*", new Integer(count));
                    SequentialAnalysisSequenceResultFile.this._comment = true;
                }
                //else is regular unmoded behavior, or is modifier, just use normal abbr.
                else{
                    this._lag0.put(code.getKey(), new Integer(count));
                    //true if the code is a modified behavior (includes quantifiers)
                    if (code.getKey().indexOf("*") >= 0){
                        SequentialAnalysisSequenceResultFile.this._comment = true;
                    }
                }
                SequentialAnalysisSequenceResultFile.this._total = SequentialAnalysisSequenceResultFile.this._total + count;
            }

            //lag 1: get frequency of all code combinations
            if (SequentialAnalysisSequenceResultFile.this._lags[0]){
                Iterator rowIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                while(rowIt.hasNext()){
                    Code code0 = (Code)rowIt.next();
                    Iterator colIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                    while(colIt.hasNext()){
                        Code code1 = (Code)colIt.next();
                        count = SequentialAnalysisUtility.countCodesInSequenceWithLag(SequentialAnalysisSequenceResultFile.this._codes,
                        code0.getKey(), code1.getKey(), 1, SequentialAnalysisSequenceResultFile.this._oos);

                        //row code is a modified behavior
                        if (SequentialAnalysisUtility.isBehavior(code0.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code0.getKey())){
                            //case: TT
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                            SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                                this._lag1.put(code0.getKey()+"*"+code1.getKey()+"*", new Integer(count));
                            }
                            //case: TM
                            else{
                                this._lag1.put(code0.getKey()+"*"+code1.getKey(), new Integer(count));
                            }
                        }
                        //only col code is a modified behavior
                        else if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                            //case: BT
                            this._lag1.put(code0.getKey()+code1.getKey()+"*", new Integer(count));
                        }
                        //neither code is a modified behavior
                        else{
                            //case MM
                            this._lag1.put(code0.getKey()+code1.getKey(), new Integer(count));
                        }

                        SequentialAnalysisSequenceResultFile.this._lag1Total = SequentialAnalysisSequenceResultFile.this._lag1Total + count;
                    }
                }
            }

            if (SequentialAnalysisSequenceResultFile.this._lags[1]){
                //lag 2:
                Iterator rowIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                while(rowIt.hasNext()){
                    Code code0 = (Code)rowIt.next();
                    Iterator colIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                    while(colIt.hasNext()){
                        Code code1 = (Code)colIt.next();
                        count = SequentialAnalysisUtility.countCodesInSequenceWithLag(SequentialAnalysisSequenceResultFile.this._codes,
                        code0.getKey(), code1.getKey(), 2, SequentialAnalysisSequenceResultFile.this._oos);

                        //row code is a modified behavior
                        if (SequentialAnalysisUtility.isBehavior(code0.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code0.getKey())){
                            //case: TT
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                            SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                                this._lag2.put(code0.getKey()+"*"+code1.getKey()+"*", new Integer(count));
                            }
                            //case: TM
                            else{
                                this._lag2.put(code0.getKey()+"*"+code1.getKey(), new Integer(count));
                            }
                        }
                        //only col code is a modified behavior
                        else if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                            //case: BT
                            this._lag2.put(code0.getKey()+code1.getKey()+"*", new Integer(count));
                        }
                        //neither code is a modified behavior
                        else{
                            //case MM
                            this._lag2.put(code0.getKey()+code1.getKey(), new Integer(count));
                        }

                        SequentialAnalysisSequenceResultFile.this._lag2Total = SequentialAnalysisSequenceResultFile.this._lag2Total + count;
                    }
                }
            }

            if (SequentialAnalysisSequenceResultFile.this._lags[2]){
                //lag 3:
                Iterator rowIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                while(rowIt.hasNext()){
                    Code code0 = (Code)rowIt.next();
                    Iterator colIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                    while(colIt.hasNext()){
                        Code code1 = (Code)colIt.next();
                        count = SequentialAnalysisUtility.countCodesInSequenceWithLag(SequentialAnalysisSequenceResultFile.this._codes,
                        code0.getKey(), code1.getKey(), 3, SequentialAnalysisSequenceResultFile.this._oos);

                        //row code is a modified behavior
                        if (SequentialAnalysisUtility.isBehavior(code0.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code0.getKey())){
                            //case: TT
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                            SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                                this._lag3.put(code0.getKey()+"*"+code1.getKey()+"*", new Integer(count));
                            }
                            //case: TM
                            else{
                                this._lag3.put(code0.getKey()+"*"+code1.getKey(), new Integer(count));
                            }
                        }
                        //only col code is a modified behavior
                        else if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                            //case: BT
                            this._lag3.put(code0.getKey()+code1.getKey()+"*", new Integer(count));
                        }
                        //neither code is a modified behavior
                        else{
                            //case MM
                            this._lag3.put(code0.getKey()+code1.getKey(), new Integer(count));
                        }

                        SequentialAnalysisSequenceResultFile.this._lag3Total = SequentialAnalysisSequenceResultFile.this._lag3Total + count;
                    }
                }
            }

            if (SequentialAnalysisSequenceResultFile.this._lags[3]){
                //lag 4:
                Iterator rowIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                while(rowIt.hasNext()){
                    Code code0 = (Code)rowIt.next();
                    Iterator colIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                    while(colIt.hasNext()){
                        Code code1 = (Code)colIt.next();
                        count = SequentialAnalysisUtility.countCodesInSequenceWithLag(SequentialAnalysisSequenceResultFile.this._codes,
                        code0.getKey(), code1.getKey(), 4, SequentialAnalysisSequenceResultFile.this._oos);

                        //row code is a modified behavior
                        if (SequentialAnalysisUtility.isBehavior(code0.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code0.getKey())){
                            //case: TT
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                            SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                                this._lag4.put(code0.getKey()+"*"+code1.getKey()+"*", new Integer(count));
                            }
                            //case: TM
                            else{
                                this._lag4.put(code0.getKey()+"*"+code1.getKey(), new Integer(count));
                            }
                        }
                        //only col code is a modified behavior
                        else if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                            //case: BT
                            this._lag4.put(code0.getKey()+code1.getKey()+"*", new Integer(count));
                        }
                        //neither code is a modified behavior
                        else{
                            //case MM
                            this._lag4.put(code0.getKey()+code1.getKey(), new Integer(count));
                        }

                        SequentialAnalysisSequenceResultFile.this._lag4Total = SequentialAnalysisSequenceResultFile.this._lag4Total + count;
                    }
                }
            }

            if (SequentialAnalysisSequenceResultFile.this._lags[4]){
                //lag 5:
                Iterator rowIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                while(rowIt.hasNext()){
                    Code code0 = (Code)rowIt.next();
                    Iterator colIt = SequentialAnalysisSequenceResultFile.this._events.iterator();
                    while(colIt.hasNext()){
                        Code code1 = (Code)colIt.next();
                        count = SequentialAnalysisUtility.countCodesInSequenceWithLag(SequentialAnalysisSequenceResultFile.this._codes,
                        code0.getKey(), code1.getKey(), 5, SequentialAnalysisSequenceResultFile.this._oos);

                        //row code is a modified behavior
                        if (SequentialAnalysisUtility.isBehavior(code0.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code0.getKey())){
                            //case: TT
                            if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                            SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                                this._lag5.put(code0.getKey()+"*"+code1.getKey()+"*", new Integer(count));
                            }
                            //case: TM
                            else{
                                this._lag5.put(code0.getKey()+"*"+code1.getKey(), new Integer(count));
                            }
                        }
                        //only col code is a modified behavior
                        else if (SequentialAnalysisUtility.isBehavior(code1.getKey(), SequentialAnalysisSequenceResultFile.this._behaviors) &&
                        SequentialAnalysisSequenceResultFile.this._modified.contains(code1.getKey())){
                            //case: BT
                            this._lag5.put(code0.getKey()+code1.getKey()+"*", new Integer(count));
                        }
                        //neither code is a modified behavior
                        else{
                            //case MM
                            this._lag5.put(code0.getKey()+code1.getKey(), new Integer(count));
                        }

                        SequentialAnalysisSequenceResultFile.this._lag5Total = SequentialAnalysisSequenceResultFile.this._lag5Total + count;
                    }
                }
            }
        }

        //sums the counts of all keys beginning with the given code
        public int getRowTotalForCode(String abbr, int lag){
            int total = 0;
            if (lag == 0){
                Set haystack = this._lag0.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(abbr)){
                        Integer value = (Integer)this._lag0.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 1){
                Set haystack = this._lag1.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(abbr)){
                        Integer value = (Integer)this._lag1.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 2){
                Set haystack = this._lag2.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(abbr)){
                        Integer value = (Integer)this._lag2.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 3){
                Set haystack = this._lag3.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(abbr)){
                        Integer value = (Integer)this._lag3.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 4){
                Set haystack = this._lag4.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(abbr)){
                        Integer value = (Integer)this._lag4.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 5){
                Set haystack = this._lag5.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(abbr)){
                        Integer value = (Integer)this._lag5.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else return -1;
            return total;
        }

        //sums the counts of all keys that end with the given code, or whose
        //last two characters begin with it
        public int getColumnTotalForCode(String abbr, int lag){
            int total = 0;
            if (lag == 0){
                Set haystack = this._lag0.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.endsWith(abbr) ||
                            (key.length() != 2 && key.substring(key.length()-2).startsWith(abbr))){
                        Integer value = (Integer) this._lag0.get(key);
                        total = total + value.intValue();
                    }
                }

            }
            else if (lag == 1){
                Set haystack = this._lag1.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.endsWith(abbr) ||
                            (key.length() != 2 && key.substring(key.length()-2).startsWith(abbr))){
                        Integer value = (Integer) this._lag1.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 2){
                Set haystack = this._lag2.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.endsWith(abbr) ||
                            (key.length() != 2 && key.substring(key.length()-2).startsWith(abbr))){
                        Integer value = (Integer) this._lag2.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 3){
                Set haystack = this._lag3.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.endsWith(abbr) ||
                            (key.length() != 2 && key.substring(key.length()-2).startsWith(abbr))){
                        Integer value = (Integer) this._lag3.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 4){
                Set haystack = this._lag4.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.endsWith(abbr) ||
                            (key.length() != 2 && key.substring(key.length()-2).startsWith(abbr))){
                        Integer value = (Integer) this._lag4.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 5){
                Set haystack = this._lag5.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.endsWith(abbr) ||
                            (key.length() != 2 && key.substring(key.length()-2).startsWith(abbr))){
                        Integer value = (Integer) this._lag5.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else return -1;
            return total;
        }

        public int getTotal(int lag){
            if (lag == 0){
                return SequentialAnalysisSequenceResultFile.this._total;
            }
            if (lag == 1){
                return SequentialAnalysisSequenceResultFile.this._lag1Total;
            }
            if (lag == 2){
                return SequentialAnalysisSequenceResultFile.this._lag2Total;
            }
            if (lag == 3){
                return SequentialAnalysisSequenceResultFile.this._lag3Total;
            }
            if (lag == 4){
                return SequentialAnalysisSequenceResultFile.this._lag4Total;
            }
            if (lag == 5){
                return SequentialAnalysisSequenceResultFile.this._lag5Total;
            }
            return -1;
        }

        //note: only lag 0 key is just abbr of code, others have id of column added to row as their key
        public int getCountForKey(String key, int lag){
            if (lag == 0){
                return ((Integer)this._lag0.get(key)).intValue();
            }
            if (lag == 1){
                return ((Integer)this._lag1.get(key)).intValue();
            }
            if (lag == 2){
                return ((Integer)this._lag2.get(key)).intValue();
            }
            if (lag == 3){
                return ((Integer)this._lag3.get(key)).intValue();
            }
            if (lag == 4){
                return ((Integer)this._lag4.get(key)).intValue();
            }
            if (lag == 5){
                return ((Integer)this._lag5.get(key)).intValue();
            }
            return -1;
        }

        //gets the states for all combinations
        public int getTotalForEventsBeginningAndEndingWith(String beginning, String ending, int lag){

            int total = 0;
            //at lag 0 only the beginning code is matched
            if (lag == 0){
                Set haystack = this._lag0.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(beginning)){
                        Integer value = (Integer) this._lag0.get(key);
                        total = total + value.intValue();
                    }
                }
            }

            //the key must begin with the beginning code and contain the ending code
            //after its first character
            else if (lag == 1){
                Set haystack = this._lag1.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(beginning) && (key.substring(1).indexOf(ending) >= 0)){
                        Integer value = (Integer) this._lag1.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 2){
                Set haystack = this._lag2.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(beginning) && (key.substring(1).indexOf(ending) >= 0)){
                        Integer value = (Integer) this._lag2.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 3){
                Set haystack = this._lag3.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(beginning) && (key.substring(1).indexOf(ending) >= 0)){
                        Integer value = (Integer) this._lag3.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 4){
                Set haystack = this._lag4.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(beginning) && (key.substring(1).indexOf(ending) >= 0)){
                        Integer value = (Integer) this._lag4.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else if (lag == 5){
                Set haystack = this._lag5.keySet();
                final Iterator rowIt = haystack.iterator();
                while (rowIt.hasNext()){
                    String key = (String)rowIt.next();
                    if (key.startsWith(beginning) && (key.substring(1).indexOf(ending) >= 0)){
                        Integer value = (Integer) this._lag5.get(key);
                        total = total + value.intValue();
                    }
                }
            }
            else{
                System.out.println("invalid code, returning -1");
                return -1;
            }
            return total;
        }
    }
}
