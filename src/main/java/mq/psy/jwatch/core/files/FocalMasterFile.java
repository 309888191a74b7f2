package mq.psy.jwatch.core.files;

import java.util.List;

import mq.psy.jwatch.core.code.CodeMapSet;

/**
 * The master of a focal study: its behaviour and modifier codes, the session
 * duration, timer and sound settings and up to six questions to the observer.
 */
public class FocalMasterFile extends JWatchFile {

	private CodeMapSet codes = new CodeMapSet();
	private long duration = 0;
	private boolean countUp = true;
	private boolean soundOn = true;
	private String[] questions = new String[6];

	public CodeMapSet getCodes() { return codes; }

	/**
	 * @param behaviors true for the behaviour maps, false for the modifier maps.
	 * @return List of <code>CodeMap</code> in file order.
	 */
	public List getCodeMaps(boolean behaviors) {
		return behaviors ? codes.getBehaviorList() : codes.getModifierList();
	}

	/**
	 * @return The session duration in ms; 0 or less means open-ended.
	 */
	public long getDuration() { return duration; }

	public void setDuration(long duration) { this.duration = duration; }

	public boolean isCountUp() { return countUp; }

	public void setCountUp(boolean countUp) { this.countUp = countUp; }

	public boolean isSoundOn() { return soundOn; }

	public void setSoundOn(boolean soundOn) { this.soundOn = soundOn; }

	/**
	 * @return The six questions (entries may be null).
	 */
	public String[] getQuestions() { return questions; }

	public String getTypeName() { return "Focal Master File"; }

	public String getAbbreviatedTypeName() { return "FMF"; }
}
