package mq.psy.jwatch.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Watch that measures running time (paused time left out) against a planned duration, and
 * ticks its client on the event dispatch thread while it runs. All times are in ms; instants
 * are wall-clock times. The watch does not stop itself: the client stops it when nothing remains.
 */
public class Stopwatch implements ActionListener {
	private StopwatchClient client;
	private long duration;
	private Timer timer;
	private long start;
	private long resumed;
	private long lastElapsed;
	private boolean running;

	public Stopwatch(StopwatchClient client, long tickInterval, long duration) {
		this.client = client;
		this.duration = duration;
		timer = new Timer((int) tickInterval, this);
	}

	public void start() {
		start = System.currentTimeMillis();
		resumed = start;
		lastElapsed = 0;
		running = true;
		timer.start();
	}

	public void actionPerformed(ActionEvent e) {
		if (running)
			client.tick(this);
	}

	public long getStart() {
		return start;
	}

	private long getElapsedAt(long time) {
		return running ? lastElapsed + time - resumed : lastElapsed;
	}

	public long getTotalElapsed() {
		return getElapsedAt(System.currentTimeMillis());
	}

	public long getRemainingAt(long time) {
		return Math.max(0, duration - getElapsedAt(time));
	}

	public long getRemaining() {
		return getRemainingAt(System.currentTimeMillis());
	}

	/**
	 * Running time at the last pause or stop.
	 */
	public long getLastElapsed() {
		return lastElapsed;
	}

	public void doPause(long time) {
		lastElapsed = getElapsedAt(time);
		running = false;
		timer.stop();
	}

	public void outPause(long time) {
		resumed = time;
		running = true;
		timer.start();
	}

	public void doStop() {
		doPause(System.currentTimeMillis());
	}
}
