package mq.psy.jwatch.core.code;

import mq.psy.jwatch.util.MillisecondFormatter;

/**
 * One logged code with its observation time in milliseconds from the
 * start of the log. Entries are ordered by time.
 */
public class CodeEntry implements Comparable {

	private Code code;
	private long time;

	public CodeEntry(Code code, long time) {
		this.code = code;
		this.time = time;
	}

	public Code getCode() { return code; }

	public void setCode(Code code) { this.code = code; }

	/**
	 * @return The key of the code.
	 */
	public String getCodeLabel() { return code.getKey(); }

	public long getObservationTime() { return time; }

	public String getObservationTimeString() { return MillisecondFormatter.getTimeString(time); }

	public int compareTo(Object o) {
		long other = ((CodeEntry) o).time;
		return time < other ? -1 : (time == other ? 0 : 1);
	}
}
