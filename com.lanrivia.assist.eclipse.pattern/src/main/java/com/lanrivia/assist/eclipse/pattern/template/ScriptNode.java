/*
 * Template node that evaluates its parsed script against the evaluation context and prints the
 * result's text.
 */
package com.lanrivia.assist.eclipse.pattern.template;

import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationException;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.eclipse.debug.Logger;

import java.io.PrintWriter;

public class ScriptNode
    implements TemplateNode
{
    protected Script script;

    public ScriptNode( Script script )
    {
        super();
        this.script = script;
    }

    /**
     * An EvaluationException is logged. Both that case and a null result print the marker
     * "<error>" in place of the value, so generation carries on.
     */
    public void generateSource( PrintWriter writer, EvaluationContext context )
    {
        TypedValue value;
        try
        {
            value = script.evaluate( context );
        }
        catch ( EvaluationException e )
        {
            Logger.log( e );
            value = null;
        }

        if ( value != null )
        {
            writer.print( value.toString() );
        }
        else
        {
            writer.print( "<error>" );
        }
    }
}
