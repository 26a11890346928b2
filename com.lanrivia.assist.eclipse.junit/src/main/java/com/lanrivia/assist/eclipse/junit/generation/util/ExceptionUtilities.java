/*
 * Turns a throwable into stack-trace text and shortens it: getStackTrace prints the trace into a
 * PrintStringWriter, and trimStackTrace keeps the first line indented by three spaces plus the
 * following frames indented by six. It stops at the first sun.reflect or java.lang.reflect frame.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Utility class for manipulating exceptions.
 * 
 */
public class ExceptionUtilities
{
	private ExceptionUtilities()
	{}
	
    public static String getStackTrace( Throwable exception )
    {
        final PrintStringWriter writer = new PrintStringWriter();
        exception.printStackTrace(writer);
        return writer.toString();
    }

    public static String trimStackTrace( Throwable exception )
    {
        return trimStackTrace( getStackTrace(exception) );
    }

    public static String trimStackTrace( String exception )
    {
        final PrintStringWriter writer = new PrintStringWriter();
        final BufferedReader reader = new BufferedReader(new StringReader(exception));
        
        try
        {
            String current;
            
            // The first line, the exception's own description, is always kept; the input needs at
            // least one line, since readLine gives null on an empty string.
            writer.println("   " + reader.readLine().trim()); 

            //stop at the end of the trace or at the first reflection frame
            do
            {
                current = reader.readLine();
                
                // Example: three application frames followed by a sun.reflect frame yield the
                // header plus those three frames. Everything after the cut is dropped, including
                // any later Caused by sections.
                if ((current != null)
                    && (current.indexOf("sun.reflect.") < 0)
                    && (current.indexOf("java.lang.reflect.") < 0))
                {
                	writer.println("      " + current.trim());
                }
                else
                {
                    break;
                }
            }
            while (true);
        }
        catch (IOException exc)
        {
        	//ignore the IO exception, continue with what we've got.
        }
        
        return writer.toString();
    }
}
