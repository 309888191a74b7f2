package mq.psy.jwatch.core.code;

/**
 * One line of a focal master's code list: a code and whether it is
 * a behaviour or a modifier.
 */
public class CodeMap implements Comparable {

	private Code code;
	private boolean behavior;

	public CodeMap(Code code, boolean behavior) {
		this.code = code;
		this.behavior = behavior;
	}

	public Code getCode() { return code; }

	/**
	 * @return The code this map gives, whose name is its description.
	 */
	public Code getValue() { return code; }

	public boolean isBehavior() { return behavior; }

	public void setBehavior(boolean behavior) { this.behavior = behavior; }

	public int compareTo(Object o) { return code.compareTo(((CodeMap) o).code); }
}
