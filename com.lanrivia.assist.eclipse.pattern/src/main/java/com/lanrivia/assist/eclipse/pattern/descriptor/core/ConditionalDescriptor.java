package com.lanrivia.assist.eclipse.pattern.descriptor.core;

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
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

/**
 * This class will add its elements contingent upon the success of
 * a conditional expression, which is evaluated each time data is
 * to be passed back to the Pattern Assist Engine.
 *
 */
public class ConditionalDescriptor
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

  /**
   * Must be set before any realization. Only an EvaluationException is caught, so a missing script
   * fails the whole operation instead of counting as false.
   */
  protected Script conditionScript;
  /**
   * Children are kept in insertion order, which is also the order they are realized in. Each
   * operation forwards only to children that implement the matching interface and silently skips
   * the rest.
   */
  protected ArrayList elements = new ArrayList();

  /**
   * @return  the condition script, which, when evaluated against the evaluation context,
   *          should return a Boolean value
   */
  public Script getConditionScript() {
    return conditionScript;
  }

  /**
   * @param conditionScript  the condition script, which, when evaluated against the evaluation context
   *                         should return a Boolean value
   */
  public void setConditionScript( Script conditionScript ) {
    this.conditionScript = conditionScript;
  }

  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( CompilationUnitElementDescriptor element ) {
    // All overloads store into the same list; they exist so that any descriptor kind can be added.
    // If an argument's static type implements two or more of these interfaces, the call is
    // ambiguous to the compiler, so the argument must be cast to one of them. The overload chosen
    // does not limit which operations the element later takes part in. Adding the same element
    // twice makes it receive every forwarded call twice.
    elements.add( element );
  }

  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( ContentElementDescriptor element ) {
    elements.add( element );
  }
  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( JavadocElementDescriptor element ) {
    elements.add( element );
  }
  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( MethodElementDescriptor element ) {
    elements.add( element );
  }
  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( ModifierContainingDescriptor element ) {
    elements.add( element );
  }
  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( TopLevelDescriptor element ) {
    elements.add( element );
  }
  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( TypeElementDescriptor element ) {
    elements.add( element );
  }
  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( XMLFileElementDescriptor element ) {
    elements.add( element );
  }
  /**
   * Adds another descriptor element to this conditional.
   *
   * @param element  the descriptor to add
   */
  public void addElement ( XMLTagElementDescriptor element ) {
    elements.add( element );
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.ContentElementDescriptor#addContentTo(StringBuffer, RealizationContext)
   */
  public void addContentTo( StringBuffer content,
                            RealizationContext context )
    throws RealizationException
  {
    // The condition is evaluated again on every call, once per operation, so its script runs many
    // times during one realization. If the context changes between calls, the same children may
    // contribute to one operation and not to another.
    if ( elementsShouldBeRealized( context ) ) {
      // Size is read once, so children added during the loop are not visited in this pass.
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof ContentElementDescriptor ) {
          ((ContentElementDescriptor)element).addContentTo( content, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodElementDescriptor#addExceptionsTo(ArrayList, RealizationContext)
   */
  public void addExceptionsTo( ArrayList exceptionTypeNames,
                               RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof MethodElementDescriptor ) {
          ((MethodElementDescriptor)element).addExceptionsTo( exceptionTypeNames, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.TypeElementDescriptor#addImplementedTypesTo(ArrayList, RealizationContext)
   */
  public void addImplementedTypesTo( ArrayList typeNames,
                                     RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof TypeElementDescriptor ) {
         ((TypeElementDescriptor)element).addImplementedTypesTo( typeNames, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.CompilationUnitElementDescriptor#addImportsTo(ArrayList, RealizationContext)
   */
  public void addImportsTo( ArrayList importNames,
                            RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof CompilationUnitElementDescriptor ) {
         ((CompilationUnitElementDescriptor)element).addImportsTo( importNames, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagElementDescriptor#addKeysTo(Map, RealizationContext)
   */
  public void addKeysTo( Map keyMap,
                         RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof XMLTagElementDescriptor ) {
         ((XMLTagElementDescriptor)element).addKeysTo( keyMap, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.ModifierContainingDescriptor#addModifiersTo(ArrayList, RealizationContext)
   */
  public void addModifiersTo( ArrayList modifierNames,
                              RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof ModifierContainingDescriptor ) {
         ((ModifierContainingDescriptor)element).addModifiersTo( modifierNames, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.MethodElementDescriptor#addParametersTo(ArrayList, RealizationContext)
   */
  public void addParametersTo( ArrayList parameterDescriptions,
                               RealizationContext context )
    throws RealizationException
  {
    // Exceptions and parameters both go to MethodElementDescriptor children, and the condition is
    // evaluated separately for each of the two passes.
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof MethodElementDescriptor ) {
         ((MethodElementDescriptor)element).addParametersTo( parameterDescriptions, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.JavadocElementDescriptor#addTagsTo(ArrayList, RealizationContext)
   */
  public void addTagsTo( ArrayList tags,
                         RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof JavadocElementDescriptor ) {
         ((JavadocElementDescriptor)element).addTagsTo( tags, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor#realizeIn(IJavaProject, RealizationContext)
   */
  public void realizeIn( IJavaProject project,
                         RealizationContext context )
    throws RealizationException
  {
    // Nested ConditionalDescriptor and CallOutDescriptor children are reached through this branch
    // too. A CallOutDescriptor child computes its value only while this condition holds.
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof TopLevelDescriptor ) {
         ((TopLevelDescriptor)element).realizeIn( project, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.CompilationUnitElementDescriptor#realizeIn(ICompilationUnit, RealizationContext)
   */
  public void realizeIn( ICompilationUnit unit,
                         RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof CompilationUnitElementDescriptor ) {
         ((CompilationUnitElementDescriptor)element).realizeIn( unit, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.java.TypeElementDescriptor#realizeIn(IType, RealizationContext)
   */
  public void realizeIn( IType type,
                         RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof TypeElementDescriptor ) {
         ((TypeElementDescriptor)element).realizeIn( type, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLFileElementDescriptor#realizeIn(XMLDocument, RealizationContext)
   */
  public void realizeIn( XMLDocument document,
                         RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof XMLFileElementDescriptor ) {
         ((XMLFileElementDescriptor)element).realizeIn( document, context );
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.lanrivia.assist.eclipse.pattern.descriptor.xml.XMLTagElementDescriptor#realizeIn(XMLElement, RealizationContext)
   */
  public void realizeIn( XMLElement tag,
                         RealizationContext context )
    throws RealizationException
  {
    if ( elementsShouldBeRealized( context ) ) {
      int n = elements.size();
      for ( int i = 0 ; i < n ; i++ ) {
        Object element = elements.get( i );
        if ( element instanceof XMLTagElementDescriptor ) {
         ((XMLTagElementDescriptor)element).realizeIn( tag, context );
        }
      }
    }
  }

  /**
   * Evaluates the condition script and determines whether or not the
   * elements contained in this descriptor should be realized.
   *
   * @param context  the realization context to use to perform the evaluation
   * @return Returns  true if the evaluation yields a Boolean value of true;
   *                  false if the evaluation yields a value other than Boolean.TRUE
   *                        or if the evaluation fails
   */
  protected boolean elementsShouldBeRealized( RealizationContext context ){
    try {
      EvaluationContext evaluationContext = context.getEvaluationContext();
      TypedValue result = conditionScript.evaluate( evaluationContext );
      Object value = result.getValue();
      // Only a Boolean true passes. Any other value, including null or a string such as "true",
      // counts as false.
      if ( value instanceof Boolean &&
           ((Boolean)value).booleanValue() ){
        return true;
      }
      return false;
    } catch ( EvaluationException e ) {
      // A failing condition is logged and treated as false. Its children are then skipped without
      // raising a RealizationException, and the realization carries on.
      Logger.log( e );
      return false;
    }
  }
}
