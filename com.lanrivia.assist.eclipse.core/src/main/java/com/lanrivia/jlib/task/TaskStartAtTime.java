package com.lanrivia.jlib.task;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLResolver;

import java.util.Date;

/**
 * Start a task at a given time, optionally repeating every so often.
 */
public class TaskStartAtTime
    extends TaskStartAndRepeat
{
    /**
     * Sentinel for "start as soon as scheduled"; always tested by equality, never compared as a
     * real time. toXML omits "when" for it, and FACTORY maps a missing "when" back to NOW.
     */
    public static final long NOW = Long.MIN_VALUE;

    private long _startTime;



    /**
     * @param startTime Must be absolute time, or NOW.
     * @param repeatInterval Relative time interval in milliseconds.
     */
    public TaskStartAtTime(long startTime,
                           long repeatInterval)
    {
        super( repeatInterval );
        _startTime = startTime;
    }



    //*************************************************************************
    // TaskStartAtTime accessors
    //*************************************************************************



    /**
     * @return long
     *      The absolute time the task was started, or NOW.
     */
    public long getStartTime()
    {
        return _startTime;
    }



    //*************************************************************************
    // Override TaskStart methods
    //*************************************************************************



    /**
     * @see com.lanrivia.jlib.task.TaskStart#getNextRunDescription()
     */
    public String getNextRunDescription()
    {
        if ( _startTime == NOW )
        {
            // Until schedule runs, NOW has no concrete time to describe. After schedule it is
            // replaced by a real time and the branch below is used.
            return "Now";
        }

        return getNextRunDescription( getNextStartTime() );
    }



    /**
     * @return long
     *      The next start time of the task, or 0 if it will not run again.
     */
    private long getNextStartTime()
    {
        // Read the clock once so every branch compares against the same instant.
        long now = System.currentTimeMillis();
        long nextTime;

        if ( _startTime == NOW )
        {
            nextTime = now;
        }
        else if ( _startTime > now )
        {
            nextTime = _startTime;
        }
        else
        {
            long interval = getRepeatInterval();
            // Interval 0 means no repetition, so a start time already past means the task never
            // runs again; 0 signals that to schedule.
            if ( interval == 0 )
            {
                nextTime = 0;
            }
            else
            {
                // First repeat slot strictly after now. Example: start 1000, interval 300, now
                // 1700 gives 1000 + (700/300 + 1)*300 = 1900. If now is exactly on a slot (1600),
                // the result is still 1900, the next slot.
                nextTime = _startTime
                    + ( ( now - _startTime )
                        / interval
                        + 1 ) * interval;
            }
        }

        return nextTime;
    }



    /**
     * @see com.lanrivia.jlib.task.TaskStart#schedule(com.lanrivia.jlib.task.PersistentTaskManager, com.lanrivia.jlib.task.PersistentTask, boolean)
     */
    protected void schedule(PersistentTaskManager scheduler,
                            PersistentTask task,
                            boolean startup)
    {
        long time = getNextStartTime();

        // 0 means no further run, so nothing is queued.
        if ( time <= 0 )
        {
            return;
        }

        /*
         * Update the _startTime, if it is NOW
         */
        if ( _startTime == NOW )
        {
            // Pin NOW to the concrete time. Later calls then compute repeats from it, and toXML
            // writes a "when" date.
            _startTime = time;
        }
        scheduler.scheduleFutureTask( task,
                                      time );
    }



    /**
     * @see com.lanrivia.jlib.task.TaskStart#unschedule(com.lanrivia.jlib.task.PersistentTaskManager, com.lanrivia.jlib.task.PersistentTask)
     */
    protected void unschedule(PersistentTaskManager scheduler,
                              PersistentTask task)
    {
        scheduler.unscheduleFutureTask( task );
    }



    /**
     * @see com.lanrivia.jlib.task.TaskStart#toXML()
     */
    public XMLElement toXML()
    {
        final XMLElement xml = new XMLElement( "Start" );
        if ( getStartTime() != NOW )
        {
            xml.setValue( "when",
                          new Date( getStartTime() ) );
        }
        xml.setValue( "repeat",
                      getRepeatInterval(),
                      0L );
        return xml;
    }



    //*************************************************************************
    // Factory
    //*************************************************************************



    public static final TaskStart.Factory FACTORY = new TaskStart.Factory()
    {
        public TaskStart basicFrom(XMLElement element,
                                   XMLResolver resolver)
        {
            try
            {
                Date when = element.getDateValue( "when",
                                                  null );
                // "repeat" is read as a long; a missing value gives 0, meaning
                // no repetition.
                return new TaskStartAtTime(
                    when != null ? when.getTime() : NOW,
                    element.getLongValue( "repeat",
                                          0L ) );
            }
            catch (XMLException e)
            {
                Logger.log( e.getMessage(), e );
                // Malformed XML is logged and yields NEVER instead of propagating the exception.
                return NEVER;
            }
        }
    };
}
