/*
 * Holds shared millisecond unit sizes, the literal words for now, today and tomorrow, and the date
 * and time formats that DateTime uses to parse and print times.
 */
package com.lanrivia.jlib.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Constants related to dates and time.
 */
public interface DateTimeConstants
{
	long MILLISECONDS_PER_SECOND = 1000L;
	long MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;
	long MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000, the step DateTime adds to move a time by whole days.
	 */
	long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;
	
	String NOW_STRING = "Now";
	String TODAY_STRING = "Today";
	String TOMORROW_STRING = "Tomorrow";
	String DATE_FORMAT_STRING = "MM/dd/yyyy";

	public static final DateFormat DATE_TIME_FORMAT
		= new SimpleDateFormat();
	public static final DateFormat WEEKDAY_FORMAT
		= new SimpleDateFormat( "EEE" );
	public static final DateFormat SHORT_DATE_FORMAT
		= DateFormat.getDateInstance( DateFormat.SHORT );
	public static final DateFormat DATE_FORMAT
		= new SimpleDateFormat( DATE_FORMAT_STRING );
	public static final DateFormat TIME_FORMAT
		= new SimpleDateFormat( "h:mm a" );
	/**
	 * Tried in this order by DateTime.parse, so a date followed by 5:30 PM matches the first
	 * pattern, while a date followed by 17 only matches the last, 24-hour one.
	 */
	public static final DateFormat[] DATE_TIME_FORMATS = {
		new SimpleDateFormat( DATE_FORMAT_STRING + " h:mm a" ),
		new SimpleDateFormat( DATE_FORMAT_STRING + " h a" ),
		new SimpleDateFormat( DATE_FORMAT_STRING + " H:mm" ),
		new SimpleDateFormat( DATE_FORMAT_STRING + " H" )
	};
}
