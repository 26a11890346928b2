/*
 * Base for components that edit one named variable. It holds the variable's name, label, required
 * condition and missing-value message, and notifies its own edit listeners. An editor can be
 * computed from others: updateAfterChangesTo records the other editor in a private evaluation
 * context and listens for its edits. Each such edit reruns update, which evaluates the computedBy
 * script against that context and stores the result through setValue. addBindingsTo then exposes
 * the current typed value under the variable name.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditEvent;
import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationException;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

public abstract class AbstractVariableEditor
	extends AbstractComponent
	implements VariableEditor
{
	protected Shell shell;
	protected String variableName;
	protected String label;
	protected BooleanAccessor required;
	protected String missingValueMessage;
	protected Script computedByScript;
	protected EditorBasedEvaluationContext evaluationContext;
	/**
	 * Listeners are called in registration order by fireEditedEvent.
	 */
	protected ArrayList editListeners;

	protected AbstractVariableEditor()
	{
		super();
		editListeners = new ArrayList();
	}


	public void addEditListener( EditListener editListener )
	{
		editListeners.add( editListener );
	}

	public void removeEditListener( EditListener editListener )
	{
		editListeners.remove( editListener );
	}

	public Shell getShell()
	{
		return shell;
	}

	public void setShell( Shell shell )
	{
		this.shell = shell;
	}

	public String getVariableName()
	{
		return variableName;
	}

	public void setVariableName( String variableName )
	{
		this.variableName = variableName;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel( String label )
	{
		this.label = label;
	}

	public BooleanAccessor getRequiredAccessor()
	{
		return required;
	}

	public void setRequiredAccessor( BooleanAccessor required )
	{
		this.required = required;
	}

	/**
	 * Falls back to a message built from the label; for example, label Name gives "Missing value
	 * for 'Name' field.".
	 */
	public String getMissingValueMessage()
	{
		if ( missingValueMessage == null )
		{
			return "Missing value for '" + getLabel() + "' field.";
		}
		return missingValueMessage;
	}

	public void setMissingValueMessage( String missingValueMessage )
	{
		this.missingValueMessage = missingValueMessage;
	}

	public Script getComputedByScript()
	{
		return computedByScript;
	}

	public void setComputedByScript( Script computedByScript )
	{
		this.computedByScript = computedByScript;
	}

	/**
	 * Receives the result of the computedBy script each time update evaluates it successfully.
	 */
	abstract protected void setValue( TypedValue value );

	/**
	 * Does nothing without a computedBy script. An EvaluationException leaves the current value
	 * unchanged.
	 */
	public void update()
	{
		Script computedBy = getComputedByScript();
		if ( computedBy == null )
		{
			return;
		}

		try
		{
			TypedValue value = computedBy.evaluate( getEvaluationContext() );
			setValue( value );
		}
		catch ( EvaluationException ignored )
		{
		}
	}

	/**
	 * Created lazily and then kept, so every editor registered through updateAfterChangesTo lands
	 * in the same context.
	 */
	protected EditorBasedEvaluationContext getEvaluationContext()
	{
		if ( this.evaluationContext == null )
		{
			this.evaluationContext = new EditorBasedEvaluationContext();
		}
		return this.evaluationContext;
	}

	/**
	 * The editor is added to the context before the listener, so its value is readable by the time
	 * an edit triggers update. Registering does not run update immediately.
	 */
	public void updateAfterChangesTo( VariableEditor editor )
	{
		getEvaluationContext().addEditor( editor );
		editor.addEditListener( new EditListener() {
			public void edited( EditEvent event )
			{
				update();
			}
		});
	}

	public void addBindingsTo( Map bindings )
	{
		bindings.put( getVariableName(), getTypedValue() );
	}

	public void releaseControls()
	{
		setShell( null );
	}


	/**
	 * Creates one event shared by all listeners, and only if there is at least one listener. The
	 * listener count is read once, so a listener added while firing is not called in this round.
	 */
	protected void fireEditedEvent()
	{
		EditEvent editEvent = null;
		for ( int i=0, count=editListeners.size(); i < count; i++ )
		{
			if ( editEvent == null )
			{
				editEvent = new EditEvent( this );
			}
			( ( EditListener )editListeners.get( i ) ).edited( editEvent );
		}
	}



	/**
	 * Has a set of VariableEditors and implements EvaluationContext based on them.
	 */
	static public class EditorBasedEvaluationContext
		implements EvaluationContext
	{
		protected HashMap editors;

		public EditorBasedEvaluationContext()
		{
			super();
			this.editors = new HashMap();
		}

		/**
		 * Editors are keyed by variable name, so a second editor with the same name replaces the
		 * first.
		 */
		public void addEditor( VariableEditor editor )
		{
			editors.put( editor.getVariableName(), editor );
		}

		/**
		 * Unknown names are logged and return null rather than throwing.
		 */
		public TypedValue getValueOf( String variableName )
		{
			VariableEditor editor = ( VariableEditor )editors.get( variableName );
			if ( editor == null )
			{
				Logger.log( "Unknown editor name: " + variableName );
				return null;
			}
			return editor.getTypedValue();
		}

		public void setValueOf( String variableName, TypedValue value )
		{
		}

		public void removeVariable( String variableName )
		{
		}
	}
}
