package com.lanrivia.jlib.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utility class for parsing and formatting dates and times.
 * 
 */

public class DateTime extends JLibUtils implements DateTimeConstants
{
	/**
	 * Midnight at the start of today in the default time zone.
	 */
	public static Date startOfDay()
	{
		Calendar cal;
		
		cal = Calendar.getInstance();
		cal.set( Calendar.HOUR_OF_DAY, 0 );
		cal.set( Calendar.MINUTE, 0 );
		cal.set( Calendar.SECOND, 0 );
		cal.set( Calendar.MILLISECOND, 0 );
		
		return cal.getTime();
	}
	
	public static String[] getFutureRelativeDayNames()
	{
		String[] dayNames;
		long millis;
		
		// Nine entries: Today, Tomorrow, then seven weekday abbreviations starting two days ahead.
		// The index equals the day offset, which translateDateString relies on.
		dayNames = new String[9];
		dayNames[0] = TODAY_STRING;
		dayNames[1] = TOMORROW_STRING;
		millis = System.currentTimeMillis() + 2 * MILLISECONDS_PER_DAY;
		for ( int i = 2; i < 9; i++ )
		{
			dayNames[i] = WEEKDAY_FORMAT.format( new Date( millis ) );
			millis += MILLISECONDS_PER_DAY;
		}
		
		return dayNames;
	}
	
	public static String[] getFutureRelativeTimes()
	{
		List<String> times;
		Calendar cal;
		
		times = new ArrayList<String>();

		cal = Calendar.getInstance();
		int minutes = cal.get( Calendar.MINUTE );
		// Rounds up to the next quarter hour, e.g. 10:07 adds 8 to give 10:15. An exact quarter
		// such as 10:15 adds 15 to give 10:30. Seconds are left as they are.
		cal.add( Calendar.MINUTE, ( ( minutes / 15 ) * 15 ) + 15 - minutes );
		times.add( DateTime.TIME_FORMAT.format( cal.getTime() ) );
		cal.add( Calendar.MINUTE, 15 );
		times.add( DateTime.TIME_FORMAT.format( cal.getTime() ) );
		cal.add( Calendar.MINUTE, 15 );
		times.add( DateTime.TIME_FORMAT.format( cal.getTime() ) );
		cal.add( Calendar.MINUTE, 15 );
		times.add( DateTime.TIME_FORMAT.format( cal.getTime() ) );
		// After four quarter-hour entries, drop to the whole hour and add 22 hourly entries, 26 in
		// all. Example: 10:07 gives 10:15, 10:30, 10:45, 11:00, then 12:00 onward.
		cal.set( Calendar.MINUTE, 0 );
		for ( int i = 0; i < 22; i++ )
		{
			cal.add( Calendar.HOUR_OF_DAY, 1 );
			times.add( DateTime.TIME_FORMAT.format( cal.getTime() ) );
		}

		return times.toArray( new String[0] );
	}
	
	/**
	 * Attempts to read a date and/or time from the given strings.
	 * A <code>null</code> value is treated the same as
	 * if the user left blank.
	 * 
	 * @param dateSpec The date spec, which may describe a day of the week,
	 * the literal <code>Today</code> or <code>Tomorrow</code>.
	 * @param timeSpec The time.
	 * @throws ParseException If no known date/time format matches.
	 */
	public static Date parse( final String dateSpec,
	                              final String timeSpec )
		throws ParseException
	{
		// "Now" in either field wins and the other field is ignored.
		if ( NOW_STRING.equalsIgnoreCase( dateSpec )
		     || NOW_STRING.equalsIgnoreCase( timeSpec ) )
		{
			return new Date();
		}

		String dateTimeString;
		
		dateTimeString = new StringBuffer()
			.append( translateDateString( dateSpec ) )
			.append( " " )
			.append( translateTimeString( timeSpec ) )
			.toString();
		ParseException exception = null;
		// Formats are tried in order and the first successful parse wins. If all fail, the last
		// format's exception is thrown.
		for ( int i = 0; i < DATE_TIME_FORMATS.length; i++ )
		{
			try
			{
				Date value = DATE_TIME_FORMATS[i].parse( dateTimeString );
				// Only when a time but no date was given does a time already past move one day forward.
				if ( value.before( new Date() )
				     && ( timeSpec != null ) && ( timeSpec.trim().length() > 0 )
				     && ( ( dateSpec == null )
				          || ( dateSpec.trim().length() == 0 ) ) )
				{
					/*
					 * He probably meant tomorrow
					 */
					value = new Date( value.getTime() + MILLISECONDS_PER_DAY );
				}
				return value;
			}
			catch ( ParseException ex )
			{
				exception = ex;
			}
		}
		
		throw exception;
	}
	
	/**
	 * Translates a date string.
	 * 
	 * @param aString the date string to translate.
	 * @return String The translated date string.
	 */
	private static String translateDateString(
			final String aString)
	{
		String dateString;
		String[] dayNames;
		
		dateString = aString != null ? aString.trim() : "";
		if ( dateString.length() == 0 )
		{
			return DATE_FORMAT.format( new Date() );
		}

		dayNames = getFutureRelativeDayNames();
		for ( int day = 0; day < dayNames.length; day++ )
		{
			if ( dateString.equals( dayNames[day] ) )
			{
				// The matched index is the number of days ahead, matching
				// getFutureRelativeDayNames.
				return DATE_FORMAT.format( new Date( System.currentTimeMillis()
				                                     + ( day * MILLISECONDS_PER_DAY ) ) );
			}
		}
		
		return dateString;
	}
	
	/**
	 * Translates a time string.
	 * 
	 * @param aString the time string to translate.
	 * @return String The translated time string.
	 */
	private static String translateTimeString(
			final String aString)
	{
		String timeString;
		
		timeString = aString != null ? aString.trim() : "";
		// timeString is never null here; only the length test matters.
		if ( ( timeString == null ) || ( timeString.length() == 0 ) )
		{
			return TIME_FORMAT.format( new Date() );
		}
		
		return timeString;
	}
	
	/**
	 * Formats the given date in the "Today", "Tomorrow", weekday name
	 * style, or as a plain date if it is further away.
	 * 
	 * @param date the date to format.
	 * @return String The formatted date.
	 */
	public static String formatFutureRelativeDate(final Date date)
	{
		long days;
		
		// Whole days from local midnight today, e.g. 9 AM tomorrow is 33 hours ahead, giving 1.
		days = Math.floorDiv( date.getTime() - startOfDay().getTime(),
				MILLISECONDS_PER_DAY );

		if ( days == 0 )
		{
			return TODAY_STRING;
		}
		if ( days == 1 )
		{
			return TOMORROW_STRING;
		}
		// Offsets 2 to 8 are the weekdays listed by getFutureRelativeDayNames; further dates get a
		// plain date.
		if ( ( days > 1 ) && ( days < 9 ) )
		{
			return WEEKDAY_FORMAT.format( date );	
		}
		return formatDate( date );
	}
	
	/**
	 * Formats the date part of a date.
	 * 
	 * @param date the date to format.
	 * @return String
	 */
	public static String formatDate( final Date date )
	{
		return DATE_FORMAT.format( date );
	}
	
	/**
	 * Formats the time part of a date.
	 * 
	 * @param date the date to format.
	 * @return String
	 */
	public static String formatTime( final Date date )
	{
		
		return TIME_FORMAT.format( date );
	}
}
