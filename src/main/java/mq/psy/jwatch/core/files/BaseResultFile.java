package mq.psy.jwatch.core.files;

/**
 * Base of the result files made by the processors.
 */
public abstract class BaseResultFile extends JWatchFile {

	/**
	 * Analyzes the subject data, reporting problems to the log.
	 * @return Whether there is a result.
	 */
	public abstract boolean analyze(LogFile log);

	/**
	 * Processes the subject data, reporting problems to the log.
	 * @return 0 to abort all files, 1 to skip this file, 2 when done.
	 */
	public abstract int process(LogFile log);
}
