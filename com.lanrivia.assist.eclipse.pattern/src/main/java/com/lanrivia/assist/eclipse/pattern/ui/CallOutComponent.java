/*
 * Computes one value through a registered call-out handler and publishes it for other components.
 * computeValue fetches the handler for handlerId from the PatternManager singleton, evaluates each
 * parameter script in the given context and passes the raw results to the handler. It then checks
 * the result against valueType. On success the value is kept and failureMessage is cleared; on any
 * failure the value is dropped and a message is recorded. addBindingsTo and validate only read
 * that state, so until computeValue succeeds the component adds no binding and validates as an
 * error.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.core.CallOutException;
import com.lanrivia.assist.eclipse.pattern.core.CallOutHandler;
import com.lanrivia.assist.eclipse.pattern.core.PatternManager;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationException;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;

import java.util.Map;

/**
 * Dummy user interface component whose sole purpose is to invoke a
 * callout handler to compute a value and place it in the bindings,
 * for use by other interface components.
 */
public class CallOutComponent extends AbstractComponent
{
	protected String variableName;
	protected String handlerId;
	protected Script[] parameterScripts;
	protected Type valueType;
	/**
	 * When true, only the first computeValue call does any work, whether it succeeded or not.
	 */
	protected boolean runOnce = false;

	protected boolean hasBeenRun = false;
	protected TypedValue value = null;
	/**
	 * Null means the last computation succeeded; the initial text makes validate fail until
	 * computeValue has run successfully.
	 */
	protected String failureMessage = "Not yet computed.";
	

	public String getVariableName()
	{
		return variableName;
	}
	
	public void setVariableName(String name)
	{
		variableName = name;
	}
	
	public String getHandlerId()
	{
		return handlerId;
	}
	
	public void setHandlerId(String id)
	{
		handlerId = id;
	}
	
	public Script[] getParameterScripts()
	{
		return parameterScripts;
	}
	
	public void setParameterScripts(Script[] scripts)
	{
		parameterScripts = scripts;
	}
	
	public Type getValueType()
	{
		return valueType;
	}
	
	public void setValueType(Type type)
	{
		valueType = type;
	}
	
	public boolean isRunOnce()
	{
		return runOnce;
	}
	
	public void setRunOnce(boolean oneTime)
	{
		runOnce = oneTime;
	}

	
	public void addBindingsTo(Map bindings)
	{
		// A failed or not-yet-run call-out leaves whatever the map already holds under
		// variableName untouched.
		if (value != null)
			bindings.put(variableName, value);
	}

	public void saveToMetadata(MetadataBlock metadata)
	{
		// Never saved or restored
	}
	
	public void restoreFromMetadata(MetadataBlock metadata)
	{
		// Never saved or restored
	}
	
	public ValidationResult validate()
	{
		if (failureMessage != null)
			return ValidationResult.error(failureMessage);
		else
			return ValidationResult.valid();
	}

	public void setFocus()
	{
	}

	public void computeValue(EvaluationContext context)
	{
		if (hasBeenRun && runOnce)
			return;
		// Set before the handler lookup, so with runOnce a first attempt that fails is never
		// retried.
		hasBeenRun = true;
		CallOutHandler handler =
			PatternManager.getInstance().getCallOutHandler(handlerId);
		if (handler == null)
		{
			value = null;
			failureMessage = "No handler found";
			return;
		}
		int count = parameterScripts.length;
		Object[] parameterValues = new Object[count];
		for (int i = 0; i < count; i++)
		{
			try
			{
				// Each script's result is unwrapped to its raw value; the first evaluation failure
				// aborts and discards values already computed.
				parameterValues[i] = parameterScripts[i].evaluate(context).getValue();
			}
			catch (EvaluationException exception)
			{
				value = null;
				failureMessage = exception.getMessage();
				return;
			}
		}
		try
		{
			Object rawValue = handler.computeValue(parameterValues);
			// A result the declared type rejects is treated as a failure rather than bound.
			if (valueType.isValid(rawValue))
			{
				value = new TypedValue(valueType, rawValue);
				failureMessage = null;
			}
			else
			{
				value = null;
				failureMessage = "Invalid value returned by handler";
			}
		}
		catch (CallOutException exception)
		{
			value = null;
			failureMessage = exception.getMessage();
		}
	}
}
