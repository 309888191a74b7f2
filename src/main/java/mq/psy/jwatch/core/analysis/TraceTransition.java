/*
 * Value object for a trace transition: two transitions are equal when both time and truncated flag
 * match, and hashCode is built from the same two fields.
 */
package mq.psy.jwatch.core.analysis;

/**
* A transition in a trace.  Contains
* the time and whether or not the
* transition was truncated.
*/
public class TraceTransition implements Comparable {
	private long _time;
	private boolean _truncated;
	
	public TraceTransition(long time, boolean truncated) {
		this._time = time;
		this._truncated = truncated;
	}

	public long getTime() { return _time; }
	
	public boolean getTruncated() { return _truncated; }

	public boolean equals(Object obj) {
		if(obj instanceof TraceTransition){
			TraceTransition trace = (TraceTransition)obj;
			if(((this._time == trace.getTime()) && (this._truncated == trace.getTruncated()))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	} 
	
	public int hashCode() {
		return (new Long(_time)).hashCode() + (new Boolean(_truncated).hashCode());
	}	


	/**
	 * Orders by time first, then puts a non-truncated transition before a truncated one at the
	 * same time, so (5, false) against (5, true) gives -1. Passing anything other than a
	 * TraceTransition throws ClassCastException.
	 */
	public int compareTo(Object obj) {
		if(!(obj instanceof TraceTransition)) {
			throw new ClassCastException(
					"This object cannot be compared to an object of class TraceTransition.");
		} else {
			TraceTransition trace = (TraceTransition)obj;
			if(this.equals(trace)) return 0;

			if(this.getTime() < trace.getTime()) return -1;
			else if(this.getTime() > trace.getTime()) return 1;

			// Same time: a non-truncated transition sorts before a truncated one.
			if((this.getTime() == trace.getTime()) && (this.getTruncated() != trace.getTruncated())) {
				if((!this.getTruncated()) && (trace.getTruncated())) {
					return -1;
				} else {
					return 1;
				}
			}

			return 1;
		}
	}
	
	/**
	 * Prints only the time, so two transitions that differ only in truncation look alike.
	 */
	public String toString() {
		return "" + this.getTime();
	}
}
