package com.lanrivia.assist.eclipse.analysis.audit.rule.semanticErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithMethodList;
import com.lanrivia.assist.eclipse.analysis.audit.util.MethodDescriptor;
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
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;

/**
 * @see UnhashableClassInHashedCollectionCodeAuditor
 */
public class UnhashableClassInHashedCollectionAuditRule extends AuditRuleWithMethodList
{
	/**
	 * These are fully qualified names, matched against a type and its supertypes, so subclasses of
	 * these collections are covered too. The list grows beyond its initial capacity of 3.
	 */
	private static final List hashedCollections;
	private static final MethodDescriptor EQUALS_DESCRIPTOR = new MethodDescriptor("java.lang.Object.equals(java.lang.Object)");
	private static final MethodDescriptor HASHCODE_DESCRIPTOR = new MethodDescriptor("java.lang.Object.hashCode()");
	
	static
	{
		hashedCollections = new ArrayList(3);
		hashedCollections.add("java.util.HashSet");
		hashedCollections.add("java.util.HashMap");
		hashedCollections.add("java.util.LinkedHashSet");
		hashedCollections.add("java.util.LinkedHashMap");
		hashedCollections.add("java.util.WeakHashMap");
		hashedCollections.add("java.util.concurrent.ConcurrentHashMap");
		hashedCollections.add("java.util.Hashtable");
	}

	/**
	 * @see AuditRuleWithMethodList#getDefaultMethods()
	 */
	public MethodDescriptor[] getDefaultMethods()
	{
		// These are the key or element methods of each hashed collection. Only the first argument
		// of a matching call is checked, so the value passed to put is ignored.
		return new MethodDescriptor[] {
			new MethodDescriptor("java.util.HashMap.put"),
			new MethodDescriptor("java.util.HashMap.get"),
			new MethodDescriptor("java.util.HashMap.containsKey"),
			new MethodDescriptor("java.util.HashMap.remove"),
			new MethodDescriptor("java.util.LinkedHashMap.put"),
			new MethodDescriptor("java.util.LinkedHashMap.get"),
			new MethodDescriptor("java.util.LinkedHashMap.containsKey"),
			new MethodDescriptor("java.util.LinkedHashMap.remove"),
			new MethodDescriptor("java.util.WeakHashMap.put"),
			new MethodDescriptor("java.util.WeakHashMap.get"),
			new MethodDescriptor("java.util.WeakHashMap.containsKey"),
			new MethodDescriptor("java.util.WeakHashMap.remove"),
			new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.put"),
			new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.get"),
			new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.containsKey"),
			new MethodDescriptor("java.util.concurrent.ConcurrentHashMap.remove"),
			new MethodDescriptor("java.util.Hashtable.put"),
			new MethodDescriptor("java.util.Hashtable.get"),
			new MethodDescriptor("java.util.Hashtable.containsKey"),
			new MethodDescriptor("java.util.Hashtable.remove"),
			new MethodDescriptor("java.util.HashSet.add"),
			new MethodDescriptor("java.util.HashSet.remove"),
			new MethodDescriptor("java.util.HashSet.contains"),
			new MethodDescriptor("java.util.LinkedHashSet.add"),
			new MethodDescriptor("java.util.LinkedHashSet.remove"),
			new MethodDescriptor("java.util.LinkedHashSet.contains")
		};
	}

	/*
	 * @see AbstractAuditRule#isAppropriateFor(AnalysisTargetType)
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if(!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPScriptletAnalysisTargetType))
			return false;
		return true;
	}

	/*
	 * @see AbstractAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if(!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPScriptletAnalysisTarget))
			return false;
		return true;
	}

	/**
	 * @see AbstractAnalysisItem#getDefaultSeverity()
	 */
	public int getDefaultSeverity()
	{
		return HIGH_SEVERITY;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UnhashableClassInHashedCollectionCodeAuditor(this, context, this);
	}

	/**
	 * UnhashableClassInHashedCollectionCodeAuditor examines the data type of elements
	 * added to and removed from hash collections and ensures that none of the types override a
	 * subset of the appropriate set of methods: either (equals, hashcode) or neither.
	 *
	 * This audit rule does not examine instances of collection classes that are cast to other
	 * declaration types such as <code>Object</code> nor does it maintain a mapping between
	 * explicit (declared) types and inferred types (from context). As such, there may be errors
	 * in the results than can be discovered through data-flow analysis.
	 *
	 * @see AuditRuleWithMethodList
	 */
	public static class UnhashableClassInHashedCollectionCodeAuditor extends AbstractCodeAuditor
	{
		final UnhashableClassInHashedCollectionAuditRule rule;

		public UnhashableClassInHashedCollectionCodeAuditor(UnhashableClassInHashedCollectionAuditRule rule,
		                                                    AnalysisContext context,
		                                                    AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(MethodInvocation node)
		{
			IMethodBinding methodBind = node.resolveMethodBinding();
			// A non-null result means the invoked method matches one of the configured methods.
			if (rule.getIncludingMethod(methodBind) != null)
			{
				// For maps the first argument is the key, for sets the element. A call with no
				// arguments yields null and is never reported.
				ITypeBinding firstParam = getFirstParameter(node);
				if (firstParam != null && !isHashable(firstParam))
					addViolation(makeViolation(node, firstParam));
			}
			return true; // continue visiting subnodes
		}

		public boolean visit(QualifiedType node)
		{
			process(node);
			// Returning false stops descent into this type's children, so a type's own parts are
			// not processed again as separate types.
			return false;
		}

		public boolean visit(SimpleType node)
		{
		    process(node);
			return false;
		}

		/**
		 * Extract the type binding and pass it to the processSimpleOrQualifiedType method.
		 *
		 * @param node the <code>Type</code> to validate
		 */
		private void process(Type node)
		{
		    // Types are skipped when the AST level is JLS2.
		    if (node.getAST().apiLevel() == AST.JLS2) return;
		    // A type whose parent is a QualifiedType is only the qualifier part of a longer name.
		    // Only the outermost type is checked, so each reference is reported once.
		    if (!(node.getParent() instanceof QualifiedType)) {
		        process(node.resolveBinding(), node);
		    }
		}

		/**
		 * If the specified type is a hashed collection type with type arguments
		 * and its first type argument is not hashable, add a violation report.
		 *
		 * @param bind the <code>ITypeBinding</code> of the collection type
		 * @param node the <code>Type</code> to validate
		 */
		private void process(ITypeBinding bind, Type node)
		{
		    if (bind != null)
			{
				// check for ParametricType
				ITypeBinding[] typeArgs = bind.getTypeArguments();
		        // Raw and non-generic types have no type arguments and are skipped. Only the first
		        // argument is checked; for HashMap<Key, Value> that is Key.
		        if (isASubtypeOfOneOf(bind, hashedCollections) && typeArgs.length > 0)
				{
		            if (!isHashable(typeArgs[0]))
		                addViolation(makeViolation(node, bind, typeArgs[0]));
		        }
		    }
		}

		/**
		 * Returns <code>true</code> if <code>bind</code> or any of it's supertypes is any one of the
		 * specified types.
		 *
		 * @param bind the type
		 * @param types the specified list of <code>String</code> type names to check
		 * @return <code>true</code> if type is a subtype or matches one of the specified list of types
		 */
		public boolean isASubtypeOfOneOf(ITypeBinding bind, List types)
		{
		    if (bind != null) {
		        for (Iterator it = types.iterator(); it.hasNext();) {
		            String current = (String) it.next();
		            if (ITypeBindingUtilities.isTypeOrSubtype(bind, current)) return true;
		        }
		    }
		    return false;
		}

		/**
		 * Returns the data type of the first parameter of the specified <code>MethodInvocation</code>.
		 *
		 * @param node the <code>MethodInvocation</code> node
		 * @return the binding for the type of object to check or <code>null</code> if <code>node</code>
		 *         contains no parameters.
		 */
		public ITypeBinding getFirstParameter(MethodInvocation node)
		{
			List args = node.arguments();
			if (args.size() > 0)
			{
				// This can be null when the argument's type does not resolve; callers then treat
				// the argument as hashable.
				return ((Expression)node.arguments().get(0)).resolveTypeBinding();
			}
			return null;
		}

		/**
		 * Returns <code>true</code> if <code>typeBind</code> declares either both or neither of the
		 * <code>equals</code> and <code>hashCode</code> methods.
		 *
		 * @param typeBind
		 *            the <code>ITypeBinding</code> to check
		 * @return <code>true</code> if <code>typeBind</code> is considered hashable
		 */
		public boolean isHashable(ITypeBinding typeBind)
		{
			// An unresolved type is never reported.
			if (typeBind == null) return true;

			// interfaces are treated as hashable
			if (typeBind.isInterface()) return true;

			// Only methods declared on the type itself are found, not inherited ones. A subclass
			// declaring equals alone is reported even when its superclass declares hashCode.
			IMethodBinding equalsMethod = findLocalMethod(typeBind, EQUALS_DESCRIPTOR);
			IMethodBinding hashCodeMethod = findLocalMethod(typeBind, HASHCODE_DESCRIPTOR);

			// acceptable when equals and hashCode are both declared or both absent
			if ((equalsMethod == null) == (hashCodeMethod == null)) return true;

			return false;
		}

		protected boolean isEqualsMethod(IMethodBinding method)
		{
			if (!method.getName().equals("equals")) return false;
			ITypeBinding[] parameters = method.getParameterTypes();
			if (parameters.length != 1) return false;
			ITypeBinding parameter = parameters[0];
			// getDimensions() == 0 rejects equals(Object[]), which is an overload and not an
			// override.
			if (parameter.getDimensions() == 0 && ITypeBindingUtilities.isObject(parameter))
				return true;
			return false;
		}

		private IMethodBinding findLocalMethod(ITypeBinding type, MethodDescriptor descriptor)
		{
			IMethodBinding[] declaredMethods = type.getDeclaredMethods();
			for (int i = 0; i < declaredMethods.length; ++i)
			{
				if (descriptor.isIncluded(declaredMethods[i])) return declaredMethods[i];
			}
			return null;
		}

		protected boolean isHashCodeMethod(IMethodBinding method)
		{
			if (method.getName().equals("hashCode") && method.getParameterTypes().length == 0)
				return true;
			return false;
		}

		/**
		 * Return a new violation for the invocation <code>node</code>, reporting the unhashable
		 * parameter type and the collection type.
		 *
		 * @return a new <code>AuditViolationImpl</code> located at <code>node</code>
		 */
		private AuditViolationImpl makeViolation(MethodInvocation node, ITypeBinding paramType)
		{
			// Escaping turns angle brackets into entities. For example, "List<Foo>" becomes
			// "List&lt;Foo&gt;".
			String typeName = escapeAngleBrackets(paramType.getName());
			Expression receiver = node.getExpression();
			// an unqualified call has no receiver; use the class declaring the invoked method
			ITypeBinding collectionBind = receiver != null ? receiver.resolveTypeBinding() : node.resolveMethodBinding().getDeclaringClass();
			// For a parameterized type the name can include its type arguments, so both the plain
			// and the escaped form are passed to the violation.
			String collectionType = collectionBind.getName();
			AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.unhashableClassInHashedCollection.found",
			                                            getContext(),
			                                            node.getStartPosition(),
			                                            node.getStartPosition() + node.getLength(),
			                                            new String[] { typeName, collectionType, escapeAngleBrackets(collectionType) });
			violation.setResolutionParameter("recommendationParam1", typeName);
			violation.setResolutionParameter("recommendationParam2", collectionType);
			violation.setResolutionParameter("recommendationParam3", escapeAngleBrackets(collectionType));
			return violation;
		}

		/**
		 * Return a new violation for the type reference <code>type</code>, reporting the unhashable
		 * type argument and the collection type.
		 *
		 * @return a new <code>AuditViolationImpl</code> located at <code>type</code>
		 */
		private AuditViolationImpl makeViolation(Type type, ITypeBinding collectionType, ITypeBinding paramType)
		{
			String typeName = escapeAngleBrackets(paramType.getName());
			String collectionTypeName = collectionType.getName();

		    AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.unhashableClassInHashedCollection.found",
			                                            			getContext(),
				                                        			type.getStartPosition(),
				                                        			type.getStartPosition() + type.getLength(),
		                                            			new String[] { typeName, collectionTypeName, escapeAngleBrackets(collectionTypeName) });
			violation.setResolutionParameter("recommendationParam1", typeName);
			violation.setResolutionParameter("recommendationParam2", collectionTypeName);
			violation.setResolutionParameter("recommendationParam3", escapeAngleBrackets(collectionTypeName));
			return violation;
		}

        private String escapeAngleBrackets(String toEscape) {
            // Both patterns are regular expressions. The replacements contain no brackets, so the
            // order of the two passes does not matter. For example, "Map<K,V>" becomes
            // "Map&lt;K,V&gt;".
            return toEscape.replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;");
        }
	}
}
