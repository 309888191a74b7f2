package mq.psy.jwatch.util;

/**
 * Splits a time in milliseconds into hours, minutes within the hour and
 * seconds within the minute (each at least two digits, as the timer shows "00"),
 * and formats it as H:MM:SS.mmm.
 */
public class MillisecondFormatter {

	public static String getHoursString(long ms) {
		return two(ms / 3600000L);
	}

	public static String getMinutesString(long ms) {
		return two((ms / 60000L) % 60);
	}

	public static String getSecondsString(long ms) {
		return two((ms / 1000L) % 60);
	}

	public static String getTimeString(long ms) {
		String sign = ms < 0 ? "-" : "";
		ms = Math.abs(ms);
		return sign + (ms / 3600000L) + ":" + two((ms / 60000L) % 60) + ":" + two((ms / 1000L) % 60)
				+ "." + String.valueOf(1000 + ms % 1000).substring(1);
	}

	private static String two(long n) {
		return n < 10 ? "0" + n : Long.toString(n);
	}
}
