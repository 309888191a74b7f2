package mq.psy.jwatch.core.files;

import mq.psy.jwatch.core.code.CodeLog;
import quicktime.io.QTFile;

/**
 * The data of one focal observation session: its focal master, the logged
 * codes with start and stop times, the answers to the master's questions
 * and the video observed, if any.
 */
public class FocalDataFile extends JWatchFile {

	private FocalMasterFile focalMasterFile = new FocalMasterFile();
	private CodeLog log = new CodeLog();
	private QTFile videoFile = null;
	private String[] answers = new String[6];

	public FocalMasterFile getFocalMasterFile() { return focalMasterFile; }

	/**
	 * Sets the focal master; null gives an empty one.
	 */
	public void setFocalMasterFile(FocalMasterFile fmf) {
		focalMasterFile = fmf == null ? new FocalMasterFile() : fmf;
	}

	public CodeLog getLog() { return log; }

	/**
	 * @return The video observed, or null when there is none.
	 */
	public QTFile getVideoFile() { return videoFile; }

	public void setVideoFile(QTFile videoFile) { this.videoFile = videoFile; }

	/**
	 * @return The six answers to the focal master's questions (entries may be null).
	 */
	public String[] getAnswers() { return answers; }

	public void setAnswers(String[] answers) { this.answers = answers; }

	public String getTypeName() { return "Focal Data File"; }

	public String getAbbreviatedTypeName() { return "DAT"; }
}
