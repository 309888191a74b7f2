package mq.psy.jwatch.core.brokers;

import java.util.Hashtable;

import mq.psy.jwatch.core.files.CDResultFile;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalAnalysisMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.GlobalDefinitionFile;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.files.LogFile;
import mq.psy.jwatch.core.loaders.CDResultLoader;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.CMFLoadSaver;
import mq.psy.jwatch.core.loadsavers.DATLoadSaver;
import mq.psy.jwatch.core.loadsavers.FAFLoadSaver;
import mq.psy.jwatch.core.loadsavers.FMFLoadSaver;
import mq.psy.jwatch.core.loadsavers.GDFLoadSaver;
import mq.psy.jwatch.core.loadsavers.JWatchFileLoadSaver;
import mq.psy.jwatch.core.loadsavers.LogFileLoadSaver;
import mq.psy.jwatch.core.printers.CodesDownPrinter;
import mq.psy.jwatch.core.printers.ReliabilityResultFilePrinter;
import mq.psy.jwatch.core.printers.SummaryResultFilePrinter;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisComplexSequencesFilePrinter;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisLagSequentialFilePrinter;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisMarkovianFilePrinter;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisRunsFilePrinter;
import mq.psy.jwatch.core.printers.sequentialanalysis.SequentialAnalysisSequenceFilePrinter;
import mq.psy.jwatch.util.FileFormat;

/**
 * Broker for handling all loading and saving of JWatch files.
 */ 
public class LoadSaveBroker {

	/**
	 * Cache of default formats for given JWatchFile.
	 * 
	 * Keys: Classes of files (jwatch file objects).
	 * Values: FileFormats for those files.
	 */
	private static Hashtable defaultFormatCache;

	/**
	 * Cache of "incremental save" instances of JWatchFileLoadSaver 
	 * registered for use with given FileFormats.
	 * 
	 * Keys: FileFormat.
	 * Values: JWatchFileLoadSaver (subclass).
	 */
    private static Hashtable incrementalSaveCache;

    /**
     * Cache of instances of JWatchFileLoadSavers registered for use 
     * with given FileFormat for load operations.
     * 
     * Keys: FileFormat instances.
     * Values: JWatchFileLoadSaver (subclass).
     */
    private static Hashtable loadCache;

    /**
     * Cache of instances of JWatchFileLoadSavers registered for use 
     * with given FileFormat for save operations.
     * 
     * Keys: FileFormat instances.
     * Values: JWatchFileLoadSaver (subclass).
     */
    private static Hashtable saveCache;

    //─────────────────────────────────────────────────────────────────────────────────────────────
    /**
     * Default "Format" — i.e., save format version — for given jWatch
     * Class (file type).
     */
    public static FileFormat getformatFor(Class jwFileClass)  {
        // Look up default format in cache.
        if (defaultFormatCache == null) {
            setupDefaultFormatCache();
        }
        
        return (FileFormat) defaultFormatCache.get(jwFileClass);
    }

    
    /**
     * Default save format — format version for given jWatch file (file 
     * object).
     */
    public static FileFormat getformatFor(JWatchFile jwFile)  {
        // Look up default format in cache.
        if (defaultFormatCache == null) {
        	setupDefaultFormatCache();
        }
        
        return (FileFormat) defaultFormatCache.get(jwFile.getClass());
    }

    /**
     * Loads jWatch file in given "structured format" (see FileFormat class) 
     * identified in the load/save option (LoadSaveOption). If the appropriate 
     * loader class for the format can be found, this method will use it to read 
     * in the given file.
     */
    public static void load(LoadSaveOption o) throws LoadSaveException  {
    	// Get the appropriate loader/saver class based on o.getFormat().
    	JWatchFileLoadSaver loader = getLoaderFor(o.getFormat());
    	
    	if (loader == null) {
    		throw new LoadSaveException("Unable to load from the format: " + o.getFormat().getName() + " " + o.getFormat().getVersion());
    	}

    	loader.loadFromFile(o);
    }

    /**
     * Register given load/save instance with the given format for
     * incremental saves.
     */
    public static void registerForIncrementalSave(JWatchFileLoadSaver s, FileFormat f)  {
    	// if necessary, create cache.
    	if (incrementalSaveCache == null) {
    		incrementalSaveCache = new Hashtable();
    	}
    	
    	incrementalSaveCache.put(f, s);    	
    }

    /**
     * Register given load/save instance with the given format for loads.
     */
    public static void registerForLoad(JWatchFileLoadSaver l, FileFormat f)  {
        // if necessary, create cache
        if (loadCache == null) {
        	loadCache = new Hashtable();
        }
    	
        loadCache.put(f, l);
    }

    /**
     * Register given load/save instance with the given format for saves.
     */
    public static void registerForSave(JWatchFileLoadSaver s, FileFormat f)  {
    	// if necessary, create cache.
    	if (saveCache == null) {
    		saveCache = new Hashtable();
    	}
    	
    	saveCache.put(f, s);  
    }

    /**
     * Saves jWatch file in given "structured format" (see FileFormat class) 
     * identified in the load/save option (LoadSaveOption). If the appropriate 
     * saver class for the format can be found, this method will use it to save
     * the file, incrementally if the option asks for it.
     */
    public static void save(LoadSaveOption o) throws LoadSaveException {
    	if (o.isSaveIncremental()) {
    		// Get incremental saver based on o.getFormat().
    		JWatchFileLoadSaver saver = getIncrementalSaverFor(o.getFormat());
    		if (saver == null) {
    			throw new LoadSaveException("Unable to save incrementally in the format: " + o.getFormat().getName() + " " + o.getFormat().getVersion());			
    		}
    		
    		saver.saveIncrementToFile(o);
    	} else {
    		// Get loader/saver class based on o.getFormat().
    		JWatchFileLoadSaver saver = getSaverFor(o.getFormat());
    		
    		if (saver == null) {
    			throw new LoadSaveException("Unable to save in the format: " + o.getFormat().getName() + " " + o.getFormat().getVersion());			
    		}
    		
    		saver.saveToFile(o);
    	}	
    }

    /**
     * Gets the saver object registered with the given format for doing 
     * incremental saves.
     */
    private static JWatchFileLoadSaver getIncrementalSaverFor(FileFormat f) {
        // if necessary, create cache.
        if (incrementalSaveCache == null) {
            setupIncrementalSaveCache();
        }
        
        return (JWatchFileLoadSaver) incrementalSaveCache.get(f);
    }
    
    /**
     * Gets the loader object registered with the given format.
     */
    private static JWatchFileLoadSaver getLoaderFor(FileFormat f) {
        // if necessary, create cache.
        if (loadCache == null) {
    	    setupLoadCache();	
        }
            
        return (JWatchFileLoadSaver) loadCache.get(f);
    }

    /**
     * Gets the saver object registered with the given format.
     */
    private static JWatchFileLoadSaver getSaverFor(FileFormat f) {
    	// if necessary, create cache.
        if (saveCache == null) {
    		setupSaveCache();
        }
        
        return (JWatchFileLoadSaver) saveCache.get(f);
    }

    /**
     * Called from getformatFor, this method registers the default 
     * format for each kind of jWatch file.
     */
    private static void setupDefaultFormatCache() {
        // Create cache (hashtable).
        defaultFormatCache = new Hashtable();
        
        defaultFormatCache.put(GlobalDefinitionFile.class, GDFLoadSaver.getFileFormat());
        defaultFormatCache.put(FocalDataFile.class, DATLoadSaver.getFileFormat());
        defaultFormatCache.put(FocalMasterFile.class, FMFLoadSaver.getFileFormat());
        defaultFormatCache.put(CombinationsMasterFile.class, CMFLoadSaver.getFileFormat());
        defaultFormatCache.put(LogFile.class, LogFileLoadSaver.getFileFormat());
        defaultFormatCache.put(FocalAnalysisMasterFile.class, FAFLoadSaver.getFileFormat());
        defaultFormatCache.put(CDResultFile.class, CDResultLoader.getFileFormat());
    }

    /**
     * Registers the incremental save format for each kind of jWatch file 
     * that can be saved incrementally, with its appropriate load/saver.
     */
    private static void setupIncrementalSaveCache() {
    	// Create a new "load/saver" instance.
        JWatchFileLoadSaver saver = new DATLoadSaver();
        
    	// Register it with its (shared) "format".
        registerForIncrementalSave(saver, DATLoadSaver.getFileFormat());
    	    	
    	// Create a new "load/saver" instance.
		saver = new LogFileLoadSaver();
		
    	// Register it with its (shared) "format".
    	registerForIncrementalSave(saver, LogFileLoadSaver.getFileFormat());
    }

    /**
     * Registers the load format for each kind of jWatch file that
     * can be loaded, with its appropriate load/saver.
     */
    private static void setupLoadCache() {
    	// Create a new "load/saver" instance.
        JWatchFileLoadSaver loader = new DATLoadSaver();
        
    	// Register it with its (shared) "format".
    	registerForLoad(loader, DATLoadSaver.getFileFormat());

    	// Create a new "load/saver" instance.
    	loader = new GDFLoadSaver();
    	
    	// Register it with its (shared) "format".
        registerForLoad(loader, GDFLoadSaver.getFileFormat());

        // Create a new "load/saver" instance.
        loader = new FMFLoadSaver();
    	
        // Register it with its (shared) "format".
        registerForLoad(loader, FMFLoadSaver.getFileFormat());

        // Create a new "load/saver" instance.
        loader = new CMFLoadSaver();
        
        // Register it with its (shared) "format".
        registerForLoad(loader, CMFLoadSaver.getFileFormat());
            
        // Create a new "load/saver" instance.
		loader = new LogFileLoadSaver();
	
		// Register it with its (shared) "format"...
		registerForLoad(loader, LogFileLoadSaver.getFileFormat());

		// Create a new "load/saver" instance.
		loader = new FAFLoadSaver();
		
		// Register it with its (shared) "format"...
		registerForLoad(loader, FAFLoadSaver.getFileFormat());
		
		// Create new "load/saver" instance.
		loader = new CDResultLoader();
		
		// Register it with its (shared) "format"...
		registerForLoad(loader, CDResultLoader.getFileFormat());
    }

    /**
     * Registers the save format for each kind of jWatch file that
     * can be saved, with its appropriate load/saver.
     */
    private static void setupSaveCache() {
    	// Create a new "load/saver" instance.
        JWatchFileLoadSaver saver = new DATLoadSaver();
        
    	// Register it with its (shared) "format".
    	registerForSave(saver, DATLoadSaver.getFileFormat());

    	// Create a new "load/saver" instance.
    	saver = new GDFLoadSaver();
    	
    	// Register it with its (shared) "format".
        registerForSave(saver, GDFLoadSaver.getFileFormat());

        // Create a new "load/saver" instance
        saver = new FMFLoadSaver();
    	
        // Register it with its (shared) "format".
        registerForSave(saver, FMFLoadSaver.getFileFormat());

        // Create a new "load/saver" instance
        saver = new CMFLoadSaver();
        
        // Register it with its (shared) "format".
        registerForSave(saver, CMFLoadSaver.getFileFormat());
        
        // Create new "load/saver" instance.
		saver = new LogFileLoadSaver();
	
		// Register it with its (shared) "format".
		registerForSave(saver, LogFileLoadSaver.getFileFormat());
		
		// Create a new "load/saver" instance.
		saver = new FAFLoadSaver();
		
		// Register it with its (shared) "format".
		registerForSave(saver, FAFLoadSaver.getFileFormat());		
		
		// Create codes-down printer instance. 
		saver = new CodesDownPrinter();
		
		// Register it with its (shared) "format".
		registerForSave(saver, CodesDownPrinter.getFileFormat());
		
		// Register summary result file printer.
		saver = new SummaryResultFilePrinter();
		registerForSave(saver, SummaryResultFilePrinter.getFileFormat());

		// Register inter-rater reliability result file printer.
		saver = new ReliabilityResultFilePrinter();
		registerForSave(saver, ReliabilityResultFilePrinter.getFileFormat());
		
		// Register sequential analysis "Runs" analysis printer.
		saver = new SequentialAnalysisRunsFilePrinter();
		registerForSave(saver, SequentialAnalysisRunsFilePrinter.getFileFormat() );
    
		// Register sequential analysis "Markovian" analysis printer.
		saver = new SequentialAnalysisMarkovianFilePrinter();
		registerForSave(saver, SequentialAnalysisMarkovianFilePrinter.getFileFormat() );

		// Register sequential analysis "Sequence" analysis printer.
		saver = new SequentialAnalysisSequenceFilePrinter();
		registerForSave(saver, SequentialAnalysisSequenceFilePrinter.getFileFormat());

		// Register sequential analysis "Lag Sequential" analysis printer.
		saver = new SequentialAnalysisLagSequentialFilePrinter();
		registerForSave(saver, SequentialAnalysisLagSequentialFilePrinter.getFileFormat());
		
		// Register sequential analysis "Complex Sequences" analysis printer.
		saver = new SequentialAnalysisComplexSequencesFilePrinter();
		registerForSave(saver, SequentialAnalysisComplexSequencesFilePrinter.getFileFormat());		
    }
}
