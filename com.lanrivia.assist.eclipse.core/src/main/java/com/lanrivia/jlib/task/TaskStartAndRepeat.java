/*
 * Base for starts that may repeat at a fixed interval, where 0 means no repeat. It builds the
 * "Every ..." repeat text and a human-readable next-run text that subclasses can reuse.
 */
package com.lanrivia.jlib.task;

import java.util.Date;
import java.util.TimeZone;

public abstract class TaskStartAndRepeat extends TaskStart implements PersistentTaskConstants {
	
	private final long _repeatInterval;

	protected TaskStartAndRepeat(long repeatInterval) {
		checkParameter("invalid repeat interval", repeatInterval >= 0);
		_repeatInterval = repeatInterval;
	}

	public long getRepeatInterval() {
		return _repeatInterval;
	}

	public String getRepeatDescription() {
		if (_repeatInterval <= 0) return "";
		StringBuffer buf = new StringBuffer(40);
		buf.append("Every");
		long interval = _repeatInterval;
		// Splits the interval across REPEAT_INTERVAL_UNITS in array order. Each unit that fits
		// takes as many whole units as it can and passes the remainder on. A unit with a count
		// above 1 gets an "s".
		for (int i = 0; i < REPEAT_INTERVAL_UNITS.length; i++) {
			if (interval >= REPEAT_INTERVAL_UNITS[i]) {
				int value = (int) (interval / REPEAT_INTERVAL_UNITS[i]);
				interval -= value * REPEAT_INTERVAL_UNITS[i];
				buf.append(' ');
				buf.append(Integer.toString(value));
				buf.append(' ');
				buf.append(REPEAT_INTERVAL_UNIT_NAMES[i]);
				if (value > 1) buf.append('s');
			}
		}
		return buf.toString();
	}
	
	String getNextRunDescription(long nextStartTime) {
		// A start time of 0 means nothing is scheduled, and gives empty text.
		if (nextStartTime == 0) return "";
		Date date = new Date(nextStartTime);
		String timeString = TIME_FORMAT.format(date);
		// difference in whole days (milliseconds per day)
		long now = System.currentTimeMillis();
		TimeZone tz = TimeZone.getDefault();
		// Both instants are shifted by the local zone offset before dividing by milliseconds per
		// day, so this counts calendar days. 23:00 today and 01:00 tomorrow give 1, "Tomorrow",
		// although they are two hours apart.
		int days = (int) ((nextStartTime + tz.getOffset(nextStartTime)) / 86400000L) -
					(int) ((now + tz.getOffset(now)) / 86400000L);
		String dateString;
		if (days == 0) {
			dateString = "Today";
		} else if (days == 1) {
			dateString = "Tomorrow";
		} else if (days < 7) {
			dateString = WEEKDAY_FORMAT.format(date);
		} else {
			dateString = SHORT_DATE_FORMAT.format(date);
		}
		return dateString + " at " + timeString;		
	}
	
}
