package com.lanrivia.jlib.task;

import com.lanrivia.jlib.util.JavaSpec;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Start a task before another task is launched.
 */
public class TaskStartBeforeLaunch
    extends TaskStart
{
    /**
     * Null means the task starts before a launch of any class.
     */
    private final String _className;



    /**
     * @param className The short or fully qualified class name of
     * the task, or null to launch <any> class.
     */
    public TaskStartBeforeLaunch(String className)
    {
        _className = className;
    }



    //*************************************************************************
    // TaskStartBeforeLaunch accessors
    //*************************************************************************



    /**
     * @return String
     *      The short or fully qualified class name of the task, or null.
     */
    public String getClassName()
    {
        return _className;
    }



    //*************************************************************************
    // Override TaskStart methods
    //*************************************************************************



    /**
     * @see com.lanrivia.jlib.task.TaskStart#getRepeatDescription()
     */
    public String getRepeatDescription()
    {
        // Empty because this start has no repetition to describe.
        return "";
    }



    /**
     * @see com.lanrivia.jlib.task.TaskStart#getNextRunDescription()
     */
    public String getNextRunDescription()
    {
        if ( _className == null )
        {
            return "launch <any>";
        }

        String unqualified = JavaSpec.getUnqualifiedPartOf( _className );
        String qualified = JavaSpec.getQualifiedPartOf( _className );
        // An empty qualified part means the name has no package part, so the description says
        // "(default package)" instead of leaving it blank.
        if ( qualified.length() == 0 )
        {
            qualified = "(default package)";
        }

        // Produces text of the form "launch <unqualified> in <qualified>".
        return new StringBuffer()
                    .append( "launch " )
                    .append( unqualified )
                    .append( " in " )
                    .append( qualified )
                    .toString();
    }



    /**
     * @see com.lanrivia.jlib.task.TaskStart#schedule(com.lanrivia.jlib.task.PersistentTaskManager, com.lanrivia.jlib.task.PersistentTask, boolean)
     */
    protected void schedule(PersistentTaskManager scheduler,
                            PersistentTask task,
                            boolean startup)
    {
        /*
         * Nothing to do.
         */
    }



    /**
     * @see com.lanrivia.jlib.task.TaskStart#unschedule(com.lanrivia.jlib.task.PersistentTaskManager, com.lanrivia.jlib.task.PersistentTask)
     */
    protected void unschedule(PersistentTaskManager scheduler,
                              PersistentTask task)
    {
        /*
         * Nothing to do.
         */
    }



    /**
     * @see com.lanrivia.jlib.task.TaskStart#toXML()
     */
    public XMLElement toXML()
    {
        final XMLElement xml = new XMLElement( "Start" );
        // "when" holds the literal "launch" instead of a date. That marks this as a
        // launch-triggered start inside the same "Start" element used by timed starts.
        xml.setValue( "when",
                      "launch" );
        // "class" may be null when the start applies to any class.
        xml.setValue( "class",
                      _className );
        return xml;
    }
}
