package mq.psy.jwatch.util;

/**
 * Receiver of the ticks of a {@link Stopwatch}.
 */
public interface StopwatchClient {
	/**
	 * Called on the event dispatch thread every tick interval while the watch runs.
	 */
	void tick(Stopwatch watch);
}
