/*
 * Flags code that relies on `java.net.URL` equality or hashing, for compilation units and JSP
 * scriptlets, at medium severity by default. The auditor's constructor fills four name tables that
 * the helper methods consult. `visit(MethodInvocation)` reports `equals` or `hashCode` called on a
 * URL receiver. It also reports a URL passed as first argument to a lookup or insert method on a
 * Map, Set or Dictionary receiver, and at most one of these two violations is added per
 * invocation. The two type visits hand each simple or qualified type to `process`, which reports a
 * parameterized type whose first type argument is a URL, and they do not descend into the type's
 * children.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Implementation of the BewareOfURLEqualsAndHashCode audit rule.  This
 * audit rule looks for several problems involving hashed collections and
 * java.net.URL objects.
 */
public class BewareOfURLEqualsAndHashCodeAuditRule extends CompilationUnitAuditRule
{
    // Implement
    //=============================================================================

    public boolean isAppropriateFor( AnalysisTargetType targetType )
    {
             // Compilation-unit and JSP-scriptlet target types are accepted; everything else,
             // including null, returns false.
             if (    !(targetType instanceof CompilationUnitAnalysisTargetType)
                  && !(targetType instanceof JSPScriptletAnalysisTargetType) ) return false;
             else return true;
    }


    public boolean isAppropriateFor( AnalysisTarget target )
    {
             // Same gate as above, applied to a concrete target.
             if (    !(target instanceof CompilationUnitAnalysisTarget)
                  && !(target instanceof JSPScriptletAnalysisTarget) ) return false;
             else return true;
    }


    public int getDefaultSeverity()
    {
        // Overrides the inherited default so this rule reports at medium severity unless
        // configured otherwise.
        return MEDIUM_SEVERITY;
    }


    public Analyzer createAnalyzer( AnalysisContext context )
    {
        return new BewareOfURLEqualsAndHashCodeCodeAuditor( this, context, this );
    }


    // BewareOfURLEqualsAndHashCode implementation
    //=========================================================================

	public static class BewareOfURLEqualsAndHashCodeCodeAuditor extends AbstractCodeAuditor
    {
        public BewareOfURLEqualsAndHashCodeCodeAuditor( BewareOfURLEqualsAndHashCodeAuditRule rule, AnalysisContext context, AnalysisItem parent )
        {
            super( context, parent );

            this.rule = rule;

            // Each name is tested with `isTypeOrSubtype`, so implementing or extending types on
            // the receiver side also match; the capacity argument is only a sizing hint.
            hashedCollections = new ArrayList(2);
            hashedCollections.add("java.util.Map");
            hashedCollections.add("java.util.Set");
            hashedCollections.add("java.util.Dictionary");

            urlClasses = new ArrayList(1);
            urlClasses.add("java.net.URL");

            // Matched against the bound method's simple name only, with no check of parameter
            // types, so any overload named `equals` or `hashCode` on a URL counts.
            badMethods = new ArrayList(2);
            badMethods.add("equals");
            badMethods.add("hashCode");

            // A set, since it is only probed by `contains` on the bound method name.
            badCollectionMethods = new HashSet();
            badCollectionMethods.add("put");
            badCollectionMethods.add("get");
            badCollectionMethods.add("contains");
            badCollectionMethods.add("containsKey");
            badCollectionMethods.add("remove");
            badCollectionMethods.add("add");
        }

        public boolean visit( org.eclipse.jdt.core.dom.MethodInvocation node )
        {
            // An unresolved call skips both checks. The else-if means a URL receiver check wins,
            // so one invocation never yields two violations.
            if ( node.resolveMethodBinding() != null )
            {
                 if (    isInvokedOnOneOf(node, urlClasses)
                      && isBadMethod( node ) )
                 { // equals() or hashCode() called on a URL
                       addViolation( makeInvokedOnUrlViolation( node ) );
                 }
                 else if (    firstParameterIsUrl( node )
                           && isInvokedOnOneOf( node, hashedCollections )
                           && isBadCollectionMethod( node ) )
                 { // URL used as a key or element of a hashed collection
                       addViolation( makeStoredInCollectionViolation( node ) );
                 }
            }

            // Recurse
            return true;
        }


        /**
         * Returning false stops the walk from visiting this type's child nodes, so a qualified
         * type is judged once as a whole.
         */
        public boolean visit( org.eclipse.jdt.core.dom.QualifiedType node )
        {
        	// Process the node
        	process( node );

        	// Don't recurse
        	return false;
        }


        public boolean visit( org.eclipse.jdt.core.dom.SimpleType node )
        {
        	// Process the node
        	process( node );

        	// Don't recurse
        	return false;
        }


        /**
         * JLS2 ASTs carry no type arguments, so they are skipped. A type whose parent is a
         * QualifiedType is also skipped, leaving the check to the enclosing qualified type.
         */
        private void process( org.eclipse.jdt.core.dom.Type node )
        {
        	// Skip JLS2 ASTs
        	if ( node.getAST().apiLevel() == org.eclipse.jdt.core.dom.AST.JLS2 )
        	{
        		;
        	}
        	// Handle simple type qualification
        	else if ( node.getParent() instanceof org.eclipse.jdt.core.dom.QualifiedType )
        		;
        	
        	// Process the type node
        	else
        	{
        		// Process type binding
        		process( node.resolveBinding(), node );
        	}
        }


        private void process( ITypeBinding bind, org.eclipse.jdt.core.dom.Type node )
        {
	    	if ( bind != null )
        	{
	    		// For a binding that is not a parameterized type this array is empty, so plain
	    		// types fall through without a violation.
	    		ITypeBinding[] typeArgs = bind.getTypeArguments();
	
	    		// Check whether the first type argument is a URL type
	        	if ( typeArgs.length > 0 )
	        	{
	            	// Only the first type argument decides, and the outer type is not compared
	            	// with `hashedCollections`: `Map<URL,String>` is reported but
	            	// `Map<String,URL>` is not.
	            	boolean isURLClass = isASubtypeOfOneOf( typeArgs[0], urlClasses );
	
	            	if ( isURLClass == true )
	        		{
	            		addViolation( makeTypeParameterViolation( bind, node ) );
	        		}
	        	}
        	}	
        }
          
        
        private AuditViolationImpl makeTypeParameterViolation( ITypeBinding type, org.eclipse.jdt.core.dom.Type node )
        {
        	// A parameterized binding's name contains angle brackets, which are escaped before
        	// becoming the message parameter.
        	String typeName = escapeAngleBrackets( type.getName() );
            return new AuditViolationImpl( "com.lanrivia.assist.eclipse.audit.bewareOfURLEqualsAndHashCode.typeParameter", getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(), new String[]{ typeName } );
        }

        
        public boolean isBadCollectionMethod( org.eclipse.jdt.core.dom.MethodInvocation node )
        {
            boolean answer = false;
            IMethodBinding methodBind = node.resolveMethodBinding();
            if ( methodBind != null )
            {
                 // Only the method name is compared, so a same-named method on any receiver passes
                 // this test; the receiver's type is checked separately by `isInvokedOnOneOf`.
                 if ( badCollectionMethods.contains(methodBind.getName()))
                 { answer = true;  }
                    // - put()           ---  puts a URL key into a collection that does use equals() and hashCode() to do look up
                    // - get()           ---  gets a value based on a URL key into a collection that does use equals() and hashCode() to do look up
                    // - containsKey()   ---  does the collection contains a value based on a URL key
                    // - remove()        ---  removes a value based on a URL key
                    // - add() ---  add a URL into a collection

            }
            return answer;
        }


        public boolean isBadMethod( org.eclipse.jdt.core.dom.MethodInvocation node )
        {
            boolean answer = false;
            IMethodBinding methodBind = node.resolveMethodBinding();
            if ( methodBind != null )
            {
                 if ( badMethods.contains( methodBind.getName() ))
                 { answer = true;  }
            }
            return answer;
        }
          

        public boolean firstParameterIsUrl( org.eclipse.jdt.core.dom.MethodInvocation node )
        {
            boolean answer = false;
            // A call with no arguments yields false. JDT keeps method arguments as Expression
            // nodes, so the cast below holds.
            List args = node.arguments();
            if ( args.size() > 0 )
                    answer = isASubtypeOfOneOf(((org.eclipse.jdt.core.dom.Expression)args.get(0)).resolveTypeBinding(), urlClasses);

            return answer;
        }


        public boolean isInvokedOnOneOf( org.eclipse.jdt.core.dom.MethodInvocation node, List targets )
        {
            boolean answer = false;
            // `getExpression` is null for an unqualified call such as a bare `hashCode()`, which
            // leaves the answer false.
            if ( node.getExpression() != null )
            {
                 ITypeBinding invokedOn = node.getExpression().resolveTypeBinding();
                 if ( invokedOn != null )
                      answer = isASubtypeOfOneOf( invokedOn, targets );
            }
            return answer;
        }


        /**
         * A null binding always yields false. Otherwise the names are tried in list order and the
         * first type-or-subtype match returns true.
         */
        public boolean isASubtypeOfOneOf( ITypeBinding bind, List types )
        {
            if ( bind != null )
            {
                for ( Iterator it = types.iterator(); it.hasNext(); )
                {
                    String current = (String)it.next();
                    if ( ITypeBindingUtilities.isTypeOrSubtype( bind, current ) )
                        return true;
                }
            }

            return false;
        }

        private AuditViolationImpl makeInvokedOnUrlViolation( org.eclipse.jdt.core.dom.MethodInvocation node )
        {
            String methodName = "";
            // `visit` reaches this method only after confirming that the method binding resolves,
            // so `bind` is not null here.
            IMethodBinding bind = node.resolveMethodBinding();
            methodName = bind.getName();

            AuditViolationImpl violation = new AuditViolationImpl( "com.lanrivia.assist.eclipse.audit.bewareOfURLEqualsAndHashCode.invokedOnURL", getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(), new String[]{ methodName } );
            // The method name is supplied both as the message argument and as a resolution
            // parameter for the recommendation text.
            violation.setResolutionParameter( "recommendationParam1", methodName );
            return violation;
        }

        private AuditViolationImpl makeStoredInCollectionViolation( org.eclipse.jdt.core.dom.MethodInvocation node )
        {
            // Reached only when `isInvokedOnOneOf` returned true, which requires both a receiver
            // expression and a resolved type binding for it.
            ITypeBinding type = node.getExpression().resolveTypeBinding();
            String typeName = escapeAngleBrackets( type.getName() );
            return new AuditViolationImpl( "com.lanrivia.assist.eclipse.audit.bewareOfURLEqualsAndHashCode.storedInCollection", getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(), new String[]{ typeName } );
        }
          
          private String escapeAngleBrackets( String toEscape )
        {
        	// Parameterized type names carry angle brackets, e.g. "HashMap<URL,String>" becomes
        	// "HashMap&lt;URL,String&gt;" in the message parameter. The escaped patterns match the
        	// literal bracket characters.
        	return toEscape.replaceAll( "\\<", "&lt;").replaceAll("\\>", "&gt;");
        }
        

        /**
         * Assigned once in the constructor; `final` fixes the references, but the lists themselves
         * stay modifiable.
         */
        public final List hashedCollections;
        public final List urlClasses;

        public final List badMethods;
        public final Set  badCollectionMethods;

        final BewareOfURLEqualsAndHashCodeAuditRule rule;
    }
}
