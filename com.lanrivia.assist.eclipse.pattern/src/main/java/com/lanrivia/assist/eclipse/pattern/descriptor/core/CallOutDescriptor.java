package com.lanrivia.assist.eclipse.pattern.descriptor.core;

import com.lanrivia.assist.eclipse.pattern.core.CallOutException;
import com.lanrivia.assist.eclipse.pattern.core.CallOutHandler;
import com.lanrivia.assist.eclipse.pattern.core.PatternManager;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.CompilationUnitElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.JavadocElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.ModifierContainingDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.java.TypeElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLFileElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagElementDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationException;
import com.lanrivia.assist.eclipse.pattern.script.Script;
import com.lanrivia.assist.eclipse.pattern.script.Type;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

/**
 * Takes every descriptor role so it can be placed wherever a descriptor is accepted. It never adds
 * content, imports, tags or other output; its only effect is computing a value that scripts and
 * bindings can read under variableName.
 */
public class CallOutDescriptor
                            implements
                              CompilationUnitElementDescriptor,
                              ContentElementDescriptor,
                              JavadocElementDescriptor,
                              MethodElementDescriptor,
                              ModifierContainingDescriptor,
                              TopLevelDescriptor,
                              TypeElementDescriptor,
                              XMLFileElementDescriptor,
                              XMLTagElementDescriptor
{

  protected String variableName;
  protected String handlerId;
  protected Script[] parameterScripts;
  protected Type valueType;
  protected boolean runOnce = false;

  /**
   * Together with runOnce this decides whether computeValue does any work. It is never reset, so a
   * run-once instance computes at most once in its lifetime.
   */
  protected boolean hasBeenRun = false;
  protected TypedValue value = null;
  /**
   * Holds the reason for the latest failed computation; a successful computation sets it to null.
   */
  protected String failureMessage = "Not yet computed.";

  /**
   * @return Returns  returns the variableName
   */
  public String getVariableName() {
    return variableName;
  }

  /**
   * @param variableName  the variableName to set
   */
  public void setVariableName( String variableName ) {
    this.variableName = variableName;
  }

  /**
   * @return Returns  the handler id (the value that identifies the handler)
   */
  public String getHandlerId() {
    return handlerId;
  }

  /**
   * @param handlerId  the handler id (the value that identifies the handler)
   */
  public void setHandlerId( String handlerId ) {
    this.handlerId = handlerId;
  }

  /**
   * @return Returns  the parameter value scripts
   */
  public Script[] getParameterScripts() {
    return parameterScripts;
  }

  /**
   * @param parameterScripts  the parameter value scripts to set
   */
  public void setParameterScripts( Script[] parameterScripts ) {
    this.parameterScripts = parameterScripts;
  }

  /**
   * @return Returns  the value type
   */
  public Type getValueType() {
    return valueType;
  }

  /**
   * @param valueType  the value type to set
   */
  public void setValueType( Type valueType ) {
    this.valueType = valueType;
  }

  /**
   * @return  whether this call out is only to be run once
   */
  public boolean isRunOnce() {
    return runOnce;
  }

  /**
   * Specifies whether this call out is to be run only once
   *
   * @param runOnce  the setting whether the call out is only to be run once
   */
  public void setRunOnce( boolean runOnce ) {
    this.runOnce = runOnce;
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentElementDescriptor#addBindingsTo(Map)
   */
  public void addBindingsTo( Map bindings ) {
    // Binds only the result of the latest computation. After a failed run nothing is added, even
    // if an earlier run succeeded.
    if ( value != null ) {
      bindings.put( variableName, value );
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentElementDescriptor#addContentTo(StringBuffer, RealizationContext)
   */
  public void addContentTo( StringBuffer content,
                            RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodElementDescriptor#addExceptionsTo(ArrayList, RealizationContext)
   */
  public void addExceptionsTo( ArrayList exceptionTypeNames,
                               RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.TypeElementDescriptor#addImplementedTypesTo(ArrayList, RealizationContext)
   */
  public void addImplementedTypesTo( ArrayList typeNames,
                                     RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.CompilationUnitElementDescriptor#addImportsTo(ArrayList, RealizationContext)
   */
  public void addImportsTo( ArrayList importNames,
                            RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagElementDescriptor#addKeysTo(Map, RealizationContext)
   */
  public void addKeysTo( Map keyMap,
                         RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.ModifierContainingDescriptor#addModifiersTo(ArrayList, RealizationContext)
   */
  public void addModifiersTo( ArrayList modifierNames,
                              RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodElementDescriptor#addParametersTo(ArrayList, RealizationContext)
   */
  public void addParametersTo( ArrayList parameterDescriptions,
                               RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.JavadocElementDescriptor#addTagsTo(ArrayList, RealizationContext)
   */
  public void addTagsTo( ArrayList tags,
                         RealizationContext context )
    throws RealizationException
  {
    // Nothing, since the values will be `put' into the evaluation context
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor#realizeIn(IJavaProject, RealizationContext)
   */
  public void realizeIn( IJavaProject project,
                         RealizationContext context )
    throws RealizationException
  {
    // Every realizeIn overload ignores its target and only computes the value, so the result does
    // not depend on where this descriptor is placed.
    computeValue( context.getEvaluationContext() );
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.CompilationUnitElementDescriptor#realizeIn(ICompilationUnit, RealizationContext)
   */
  public void realizeIn( ICompilationUnit unit,
                         RealizationContext context )
    throws RealizationException
  {
    computeValue( context.getEvaluationContext() );
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.TypeElementDescriptor#realizeIn(IType, RealizationContext)
   */
  public void realizeIn( IType type,
                         RealizationContext context )
    throws RealizationException
  {
    computeValue( context.getEvaluationContext() );
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLFileElementDescriptor#realizeIn(XMLDocument, RealizationContext)
   */
  public void realizeIn( XMLDocument document,
                         RealizationContext context )
    throws RealizationException
  {
    computeValue( context.getEvaluationContext() );
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagElementDescriptor#realizeIn(XMLElement, RealizationContext)
   */
  public void realizeIn( XMLElement tag,
                         RealizationContext context )
    throws RealizationException
  {
    computeValue( context.getEvaluationContext() );
  }

  /**
   * Evaluates the scripts and computes the value of this call out.
   *
   * @param evaluationContext  the evaluation context to use for the script evaluation
   */
  public void computeValue( EvaluationContext evaluationContext ) {
    // If this call out is only computed once, and we've already done the computing, don't repeat it
    if ( hasBeenRun && runOnce ) {
      return;
    }
    // Marked as run before any failure exit. A run-once call out whose handler is missing, or
    // whose scripts or handler fail, is therefore not retried, and value stays null on later
    // calls.
    hasBeenRun = true;

    // Get the handler
    PatternManager manager = PatternManager.getInstance();
    CallOutHandler handler = manager.getCallOutHandler( handlerId );
    if ( handler == null ) {
      // Clears any value from an earlier run so addBindingsTo does not bind it.
      value = null;
      failureMessage = "No handler found";
      return;
    }

    // Evaluate the scripts to get the parameter values
    int numParameters = parameterScripts.length;
    Object[] parameterValues = new Object[ numParameters ];
    for ( int i = 0 ; i < numParameters ; i++ ) {
      try {
        TypedValue parameterValue = parameterScripts[i].evaluate( evaluationContext );
        // The handler receives raw values, not TypedValues, in the same order as parameterScripts.
        parameterValues[i] = parameterValue.getValue();
      } catch ( EvaluationException e ) {
        // Set the message on failure
        value = null;
        failureMessage = e.getMessage();
        // The first failing script stops the computation: later scripts are not evaluated and the
        // handler is not called.
        return;
      }
    }

    // Invoke the call out handler
    try {
      Object rawValue = handler.computeValue( parameterValues );
      // valueType must be set. A result it rejects is dropped rather than stored under the wrong
      // type.
      if ( valueType.isValid( rawValue ) ) {
        value = new TypedValue( valueType, rawValue );
        failureMessage = null;
      } else {
        value = null;
        failureMessage = "Invalid value returned by handler";
      }
    } catch ( CallOutException e ) {
      // Set the message on failure
      value = null;
      failureMessage = e.getMessage();
    }

    // If the value isn't null, put it into the evaluation context for others to use
    if ( value != null ) {
      // Only a successful computation updates the evaluation context. After a failure, whatever
      // the context already holds under variableName is left in place.
      evaluationContext.setValueOf( variableName, value );
    }
  }
}
