package mq.psy.jwatch.core.files.sequentialanalysis;

import java.util.ArrayList;
import java.util.List;

import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.JWatchFile;

/**
 *  This class represents a Sequential Analysis master file. It stores
 *  information that is part of the sequential analyses.
 */
public class SequentialAnalysisFile extends JWatchFile {
	// Focal Master File
	private FocalMasterFile _fmf = null;

	// Codes to be modified
	private List _modified = new ArrayList();

	// Codes to be ignored
	private List _ignored = new ArrayList();

	// Out of Sight Code
	private String _oos;

	//Boolean to check if a behavior can follow itself.
	private Boolean _followSelf = new Boolean(true);

	// Pairs for Lag Sequential Analysis
	private List _lagSequentialPairs = new ArrayList();

	// Pairs for Sequence Analysis
	private List _sequenceAnalysisPairs = new ArrayList();

	/**
	 * Initial constructor accepting a reference to the a FocalMasterFile object
	 * @param fmf the reference of the FocalMasterFile object
	 */
	public SequentialAnalysisFile(FocalMasterFile fmf) {
		_fmf = fmf;
	}

	/**
	 * Parameterless constructor.
	 */
	public SequentialAnalysisFile() {
	}
	
	// Some simple methods
	/**
	 * Returns the FocalMasterFile
	 */
	public FocalMasterFile getFocalMasterFile() {
		return _fmf;
	}

	/**
	 * Returns the code to be modified
	 */
	public List getModified() {
		return _modified;
	}

	/**
	 * Returns the codes to be ignored
	 */
	public List getIgnored() {
		return _ignored;
	}
	
	/**
	 * Returns the Out of Sight Code
	 */
	public String getOutOfSightCode() {
		return _oos;
	}
	
	/**
	 * Returns if a behavior can follow himself.
	 */
	public Boolean canBehaviorFollowSelf(){
		return _followSelf;
	}
	
	/**
	 * Setters
	 */
	public void setFocalMasterFile(FocalMasterFile fmf) {
		this._fmf = fmf;
	}

	public void setModified(List modified) {
		_modified = modified;
	}

	public void setIgnored(List ignored) {
		_ignored = ignored;
	}

	public void setOutOfSightCode(String oos) {
		_oos = oos;
	}
	
	public void setCanBehaviorFollowSelf(Boolean followSelf){
		_followSelf = followSelf;
	}

	public void addModified(String mod) {
		_modified.add(mod);
	}
	public void addIgnored(String ign) {
		_ignored.add(ign);
	}
	public void removeModified(String mod) {
		_modified.remove(mod);
	}
	public void removeIgnored(String ign) {
		_ignored.remove(ign);
	}
	public String getAbbreviatedTypeName() {
		return "Sequential Analysis Master";
	}
	public String getTypeName() {
		return "Sequential Analysis Master File";
	}
	public List getLagSequentialPairs() {
		return _lagSequentialPairs;
	}
	public void setLagSequentialPairs(List pairs) {
		_lagSequentialPairs = pairs;
	}
	public void addLagSequentialPair(String pair) {
		_lagSequentialPairs.add(pair);
	}
	public void removeLagSequentialPair(String pair) {
		_lagSequentialPairs.remove(pair);
	}
	public List getSequenceAnalysisPairs() {
		return _sequenceAnalysisPairs;
	}
	

	public void setSequenceAnalysisPairs(List pairs) {
		_sequenceAnalysisPairs = pairs;
	}

	public void addSequenceAnalysisPair(String pair) {
		_sequenceAnalysisPairs.add(pair);
	}

	public void removeSequenceAnalysisPair(String pair) {
		_sequenceAnalysisPairs.remove(pair);
	}

	public void setDirty(boolean flag) {
		/*
		 * always mark this file as not dirty, whatever flag is passed
		 */
		super.setDirty(false);
	}

} // end of class - SequentialAnalysisFile
