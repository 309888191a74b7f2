package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import mq.psy.jwatch.core.code.CodeEntry;
import mq.psy.jwatch.util.MillisecondFormatter;

public class ReliabilityResultFile extends BaseResultFile{
 
    /* column headings and row headings */
    public static final String KEY_CODES = "Key Codes";
    public static final String NO_ENTRY = "no entry";
    public static final String TOTAL = "total";
    public static final String BOTH_AGREE = "both agree";
    public static final String YN = "YN";
    public static final String NY = "NY";
    public static final String DISAGREE = "disagree";
    public static final String PAGREEMENT = "% agreement";
    public static final String KAPPA = "kappa";
    
 // column headings for the list by line
    public static final String SEQUENCE_NO = "sequence no.";
    public static final String KEY_CODE = "key code";
    public static final String TIMESTAMP = "timestamp";
    
    private FocalDataFile _first;
    private FocalDataFile _second;
    private List _confusionMatrixColumns;   // List 
    private List _confusionMatrixRows;      // Lists of Lists 
    private List _statColumns;              // List            
    private List _statRows;                 // Lists of Lists 
    private List _byLineColumns;            // List
    private List _byLineRows;               // Lists of Lists
    private boolean _noEntry = false;      // true if the counts of transcribed sequential codes is different
    private List _total1;                  // row totals of the confusion matrix, grand total last
    private List _total2;                             
    private List _bothAgree;               // boths rater agree comparison 
    private Set _codes;                    // ordered DataSet of codes
        
    public ReliabilityResultFile(FocalDataFile first, FocalDataFile second){
        super();
        _first = first;  
        _second = second;
        
        _confusionMatrixColumns = new ArrayList();
        _confusionMatrixRows = new ArrayList();
        _statColumns = new ArrayList();
        _statRows = new ArrayList();
        _byLineColumns = new ArrayList();
        _byLineRows = new ArrayList();
        
        _total1 = new ArrayList();
        _total2 = new ArrayList();
        _bothAgree = new ArrayList();
        
        _codes = new TreeSet();
        
        if (_first.getLog().getEntries().size() != _second.getLog().getEntries().size()){
            _noEntry = true;
        }
       
    }
    
    public String getAbbreviatedTypeName(){
        return "ReliabilityRestulFile";
    }
    public String getTypeName(){
        return "Reliability Restul File";
    }
    public FocalDataFile getFirstDataFile(){
        return _first;
    }
    public FocalDataFile getSecondDataFile(){
        return _second;
    }
    public List getConfusionMatrixColumns(){
        return _confusionMatrixColumns;
    }
    public List getConfusionMatrixRows(){
        return _confusionMatrixRows;
    }
    public List getStatisticsColumns(){
        return _statColumns;
    }
    public List getStatisticsRows(){
        return _statRows;
    }
    public List getListColumns(){
        return _byLineColumns;
    }
    public List getListRows(){
        return _byLineRows;
    }
    
    public boolean analyze(LogFile log){
        /* Allow for two different lengths in key code sequences. The shorter one
           will have a no entry row or column in the matrix. The statistics
           will have a no entry row
        */
        generateConfusionMatrix(log); // Fills Lists of Lists
        generateStatistics(log);      // Fills Lists of Lists
        generateListByLine(log);         // Fills Lists of Lists
        
        return true;     
    }
    
    class Buckets{
        private Map _buckets;
        public Buckets(Set codes, boolean noEntry){
            /* init all buckets to zero */
            _buckets = new HashMap();
            Iterator c1 = codes.iterator();
            Iterator c2 = null;
            String code = null;
            
            while(c1.hasNext()){
                code = (String)c1.next();
                c2 = codes.iterator();
                while (c2.hasNext()){
                    _buckets.put(code + "\t" + (String)c2.next(), new Integer(0));
                }
            }
            
            if (noEntry){
                /* for no entry marker */
                c1 = codes.iterator();
                while(c1.hasNext()){
                    code = (String)c1.next();
                    _buckets.put(code + "\t#", new Integer(0));
                    _buckets.put("#\t" + code, new Integer(0));
                }
                _buckets.put("#\t#", new Integer(0));
            }
        }
        public void addToBucket(String name){
            Integer value = (Integer)_buckets.get(name);
            value = new Integer(value.intValue()+1);
            _buckets.put(name, value);
        }
        public Integer getBucket(String name){
            return (Integer)_buckets.get(name);
        }
    }
     
    private void generateConfusionMatrix(LogFile log) {
        // Get the total transcribed codes in order sequence    
        Iterator f = _first.getLog().getEntries().iterator();
        while(f.hasNext()){
            _codes.add(((CodeEntry)f.next()).getCodeLabel());
        }
        Iterator s = _second.getLog().getEntries().iterator();
        while(s.hasNext()){
            _codes.add(((CodeEntry)s.next()).getCodeLabel());
        }
        
        _confusionMatrixColumns.add(KEY_CODES);
        
        Iterator c = _codes.iterator();        
        while(c.hasNext()){
            _confusionMatrixColumns.add(c.next());
        }
        if (_noEntry){
            _confusionMatrixColumns.add(NO_ENTRY);
        }
        _confusionMatrixColumns.add(TOTAL + " " + _first.getCurrentBaseName());
        
        String firstCode = null;
        String secondCode = null;
        Integer value = null;
        
        Buckets buckets = new Buckets(_codes,_noEntry);
        
        f = _first.getLog().getEntries().iterator();
        s = _second.getLog().getEntries().iterator();
        
        /* Matched sequence */
        while(f.hasNext() && 
                s.hasNext() ){
            firstCode = ((CodeEntry)f.next()).getCodeLabel();
            secondCode = ((CodeEntry)s.next()).getCodeLabel();

            /* Form all possible bucket heading
             * Increment the correct occurence of two code transcribed at same
             * time.
             */
            buckets.addToBucket(firstCode + "\t" + secondCode);
        }
        /* first mismatched sequence */
        while (f.hasNext() && !s.hasNext()){
            firstCode = ((CodeEntry)f.next()).getCodeLabel();
            secondCode = "#"; // no entry
            buckets.addToBucket(firstCode + "\t" + secondCode);
        }
        /* second mismatched sequence */
        while (!f.hasNext() && s.hasNext()){
            firstCode = "#"; // no entry
            secondCode = ((CodeEntry)s.next()).getCodeLabel();
            buckets.addToBucket(firstCode + "\t" + secondCode);
        }
        
        /* Fill in the confusion matrix rows: Lists */
        c = _codes.iterator();
        int total = 0;
        int bothAgreeTotal = 0;
        List row = null;
        
        while(c.hasNext()){
            row = new ArrayList();
            firstCode = (String)c.next();            
            row.add(firstCode);
            total = 0;
            
            for (int i=1; i<_confusionMatrixColumns.size(); i++){
                secondCode = (String)_confusionMatrixColumns.get(i);  
                if (secondCode.startsWith(TOTAL)){
                    row.add(new Integer(total));
                    _total1.add(new Integer(total));
                } else{
                    if (secondCode.equals(NO_ENTRY)){
                        secondCode = "#";
                    }
                    value = buckets.getBucket(firstCode + "\t" + secondCode);
                    total += value.intValue();
                    row.add(value);
                    /* add to the both agree array list */
                    if (firstCode.equals(secondCode)){
                        _bothAgree.add(value);
                        bothAgreeTotal += value.intValue();
                    }
                }
            }
            _confusionMatrixRows.add(row);
        }
        if (_noEntry){
            row = new ArrayList();
            row.add(NO_ENTRY);
            total = 0;
            firstCode = "#";
            for (int i=1; i<_confusionMatrixColumns.size(); i++){
                secondCode = (String)_confusionMatrixColumns.get(i);  
                if (secondCode.startsWith(TOTAL)){
                    row.add(new Integer(total));
                    _total1.add(new Integer(total));

                } else{
                    if (secondCode.equals(NO_ENTRY)){
                        secondCode = "#";
                    }
                    value = buckets.getBucket(firstCode + "\t" + secondCode);
                    total += value.intValue();
                    row.add(value);
                    /* add to the both agree array list */
                    if (firstCode.equals(secondCode)){
                        _bothAgree.add(value);
                        bothAgreeTotal += value.intValue();
                    }
                }
            }
            _confusionMatrixRows.add(row);
        }
        
        /* Elaborate for all other rows to get the total figure */
        row = new ArrayList();
        row.add(TOTAL + " " + _second.getCurrentBaseName());
        total = 0;
        
        for (int i=1; i<_confusionMatrixColumns.size(); i++){
             total = 0;
             List workingRow = null;
             
             for (int j=0; j<_confusionMatrixRows.size(); j++){
                 workingRow = (List)_confusionMatrixRows.get(j);
                 total += ((Integer)workingRow.get(i)).intValue();
             }
             row.add(new Integer(total));
        }
        _total2 = row;
        /* need the last value for kappa calculation */
        _total1.add(row.get(row.size() - 1));
        _bothAgree.add(new Integer(bothAgreeTotal));
        _confusionMatrixRows.add(row);
    }
    
    private void generateStatistics(LogFile log){
        /* build headers */
        _statColumns.add(KEY_CODES);
        _statColumns.add(_first.getCurrentBaseName());
        _statColumns.add(_second.getCurrentBaseName());
        _statColumns.add(BOTH_AGREE);
        _statColumns.add(YN);
        _statColumns.add(NY);
        _statColumns.add(DISAGREE);
        _statColumns.add(PAGREEMENT);
        _statColumns.add(KAPPA);
                
        /* for discrepancy analyasis */
        int agree = 0, yn = 0, ny = 0; 
        
        /* build the rows list of statistics */
        Iterator c = _codes.iterator();
        List row = null;
        int i = 0;  // for indexing _total for kappa
        
        /* for kappa calculation */
        double pobs = 0, pexp = 0;
        int exp = 0;
        
        while (c.hasNext()){
            row = new ArrayList();
            row.add(c.next());
                                    
            // retrieve the confusion table value for both total
            Integer total1 = (Integer) _total1.get(i);
            Integer total2 = (Integer) _total2.get(i+1);
            
            // for kappa calculation
            exp += total1.intValue() * total2.intValue();               
            
            // calculate discrepancies
            agree = ((Integer)_bothAgree.get(i)).intValue();
            yn = total1.intValue() - agree;
            ny = total2.intValue() - agree;
            
            // Fill the rows ArrayList
            row.add(total1);
            row.add(total2);
            row.add(new Integer(agree));
            row.add(new Integer(yn));
            row.add(new Integer(ny));
            row.add(new Integer(yn + ny));
            row.add(new Double(100.0*agree/ (agree + yn + ny)));
            
            i++;
            _statRows.add(row);
        }
        
        /* a fake code for creating statistics row regarding to the no entry 
           requires special handling to complete the confusion matrix. In this
           part, the no entry row is just to fill the statistical arrays like 
           the above. Nothing special here.
        */
        if (_noEntry){
            row = new ArrayList();
            row.add(NO_ENTRY);
                                    
            // retrieve the confusion table value for both total
            Integer total1 = (Integer) _total1.get(i);
            Integer total2 = (Integer) _total2.get(i+1);
            
            // for kappa calculation
            exp += total1.intValue() * total2.intValue();            
            
            // calculate discrepancies
            agree = ((Integer)_bothAgree.get(i)).intValue();
            yn = total1.intValue() - agree;
            ny = total2.intValue() - agree;
            
            // Fill the rows ArrayList
            row.add(total1);
            row.add(total2);
            row.add(new Integer(agree));
            row.add(new Integer(yn));
            row.add(new Integer(ny));
            row.add(new Integer(yn + ny));
            row.add(new Double(100.0*agree/ (agree + yn + ny)));
            
            i++;
            _statRows.add(row);
        }
        
        // add totals row
        row = new ArrayList();
        row.add(TOTAL);
        
        // retrieve the confusion table value for both total
        Integer total1 = (Integer) _total1.get(i);
        Integer total2 = (Integer) _total2.get(i+1);
            
        // calculate discrepancies
        agree = ((Integer)_bothAgree.get(i)).intValue();
        yn = total1.intValue() - agree;
        ny = total2.intValue() - agree;
            
        // Fill the rows ArrayList
        row.add(total1);
        row.add(total2);
        row.add(new Integer(agree));
        row.add(new Integer(yn));
        row.add(new Integer(ny));
        row.add(new Integer(yn + ny));
        row.add(new Double((double)100*agree/ total1.intValue()));
        
        // need rough kappa calc here
        pobs = (double)agree/ total1.intValue();
        pexp = (double)exp/ ((double)total1.intValue() * total2.intValue());
        
        row.add(new Double((pobs-pexp)/(1-pexp)));
        _statRows.add(row);
    }
    
    private void generateListByLine(LogFile log){
        boolean firstEOF;  /* controlled the generation of one EOF marker needed in ListByLine file to indicate the end of seqiuence */
        boolean secondEOF;
        
        boolean firstHasComma = false;
        boolean secondHasComma = false;
        
        // Column headers
        _byLineColumns.add(SEQUENCE_NO);
        _byLineColumns.add(_first.getCurrentBaseName() + " " + KEY_CODE);
        _byLineColumns.add(_second.getCurrentBaseName() + " " + KEY_CODE);
        _byLineColumns.add(_first.getCurrentBaseName() + " " + TIMESTAMP);
        _byLineColumns.add(_second.getCurrentBaseName() + " " + TIMESTAMP);
        
        List row = null;
        int i = 0;
        firstEOF = true;
        secondEOF = true;
        int size = 0;
        if ( _first.getLog().getEntries().size() > 
             _second.getLog().getEntries().size()){
             size = _first.getLog().getEntries().size() + 1;
        } else {
            size = _second.getLog().getEntries().size() + 1;           
        }
        while (i < size){
            row = new ArrayList();
            row.add( new Integer (i+1) );
            /* can use the common i for entry sequenence */
            String firstCode = null, secondCode = null, firstTime = null, secondTime = null;
            try{
                firstCode = ((CodeEntry)_first.getLog().getEntries().get(i)).getCodeLabel();
                if (firstCode.equals(",")){
                    firstHasComma = true;
                }
                firstTime = ((CodeEntry)_first.getLog().getEntries().get(i)).getObservationTimeString();
            } catch (IndexOutOfBoundsException ioobe){
                // probably a shorter sequence
                if (firstEOF){  /* generate one EOF marker only */
                    firstCode = "EOF";
                    firstTime = MillisecondFormatter.getTimeString(_first.getLog().getDuration());
                    firstEOF = false;
                } else{
                    firstCode = "";
                    firstTime = "";
                }
            }
            try{
                secondCode = ((CodeEntry)_second.getLog().getEntries().get(i)).getCodeLabel();
                if (secondCode.equals(",")){
                    secondHasComma = true;
                }
                secondTime = ((CodeEntry)_second.getLog().getEntries().get(i)).getObservationTimeString();
            } catch (IndexOutOfBoundsException ioobe){
                // probably a shorter sequence
                 if (secondEOF){ /* generate one EOF marker only */
                     secondCode = "EOF";
                     secondTime = MillisecondFormatter.getTimeString(_second.getLog().getDuration());;
                     secondEOF = false;
                 } else {
                     secondCode = "";
                     secondTime = "";
                 }
            }
            row.add(firstCode);
            row.add(secondCode);
            row.add(firstTime);
            row.add(secondTime);
                 
            _byLineRows.add(row);
            
            i++;
        }
        
        /* Generate warning for non-representable character such as comma
           or possibly other character which cause the data line to be 
           misinterpreted. 
        */
        if (firstHasComma){
            log.addWarningLine("At least one of the key code entries in " + _first.getCurrentBaseName() + " contains a comma. Commas will alter the format of the reliability results file. Analyzing anyway");            
        }
        if (secondHasComma){
            log.addWarningLine("At least one of the key code entries in " + _second.getCurrentBaseName() + " contains a comma. Commas will alter the format of the reliability results file. Analyzing anyway");
        }
    }
    
    public final int process(LogFile dataLog){return 0;}
}
