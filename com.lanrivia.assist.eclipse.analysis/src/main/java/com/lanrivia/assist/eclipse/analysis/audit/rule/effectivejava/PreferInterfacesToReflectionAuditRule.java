/*
 * Flags reflective calls in Java compilation units and JSP declarations: invoking a method through
 * java.lang.reflect.Method.invoke, creating an object through Constructor.newInstance, and reading
 * or writing a field through the get and set family on Field. The rule states which target types
 * it accepts and creates an auditor for each analysis context. The auditor visits each method
 * invocation and resolves its binding to find the declaring class and package. When the call
 * matches, it asks the rule for the matching preference switch before recording a violation over
 * the whole call. The switches are read from the preference store on every match, so a changed
 * switch applies to the next call visited without a new auditor.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class PreferInterfacesToReflectionAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Declaring types are matched on package name and simple name separately, and both must agree;
	 * a class named Method in some other package is ignored.
	 */
	protected static final String JAVA_LANG_REFLECT = "java.lang.reflect";
	protected static final String METHOD_CLASS_NAME = "Method";
	protected static final String FIELD_CLASS_NAME = "Field";
	protected static final String CONSTRUCTOR_CLASS_NAME = "Constructor";
	
	protected static final String INVOKE_NAME = "invoke";
	protected static final String NEWINSTANCE_NAME = "newInstance";
	protected static final String GET_PREFIX = "get";
	protected static final String SET_PREFIX = "set";
	/**
	 * The first entry is the bare prefix, so the untyped Field.get itself matches, and the other
	 * entries cover each primitive. A name is flagged only on an exact match in this list, so a
	 * Field method such as getType, which merely starts with the prefix, is passed over.
	 */
	protected static final String[] GET_METHOD_NAMES =  { GET_PREFIX, "getBoolean", "getByte", "getChar", "getDouble", "getFloat", "getInt", "getLong", "getShort" };
	protected static final String[] SET_METHOD_NAMES =  { SET_PREFIX, "setBoolean", "setByte", "setChar", "setDouble", "setFloat", "setInt", "setLong", "setShort" };

	protected static final String REFLECTIVEMETHODINVOCATION_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.preferInterfacesToReflection.reflectiveMethodInvocation"; //$NON-NLS-1$
	protected static final String REFLECTIVECONSTRUCTORINVOCATION_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.preferInterfacesToReflection.reflectiveConstructorInvocation"; //$NON-NLS-1$
	protected static final String REFLECTIVEFIELDACCESS_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.preferInterfacesToReflection.reflectiveFieldAccess"; //$NON-NLS-1$
	/**
	 * Each suffix is appended to the rule's preference identifier to form its own boolean key, so
	 * the three checks are switched independently.
	 */
	protected static final String CHECKMETHODINVOCATION_PREFERENCE_SUFFIX = ".checkMethodInvocation"; //$NON-NLS-1$
	protected static final String CHECKCONSTRUCTORINVOCATION_PREFERENCE_SUFFIX = ".checkConstructorInvocation"; //$NON-NLS-1$
	protected static final String CHECKFIELDACCESS_PREFERENCE_SUFFIX = ".checkFieldAccess"; //$NON-NLS-1$
	
	public boolean getCheckMethodInvocation()
	{
		// setDefault runs on every read, so the default is registered even if nothing was ever
		// stored; with no stored value getBoolean then returns true, so method invocations are
		// checked unless switched off.
		final String preferenceName = getPreferenceIdentifier() + CHECKMETHODINVOCATION_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setCheckMethodInvocation(boolean checkMethodInvocation)
	{
		final String preferenceName = getPreferenceIdentifier() + CHECKMETHODINVOCATION_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkMethodInvocation);
	}

	
	public boolean getCheckConstructorInvocation()
	{
		// Like method invocation, reflective construction is checked by default.
		final String preferenceName = getPreferenceIdentifier() + CHECKCONSTRUCTORINVOCATION_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setCheckConstructorInvocation(boolean checkConstructorInvocation)
	{
		final String preferenceName = getPreferenceIdentifier() + CHECKCONSTRUCTORINVOCATION_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkConstructorInvocation);
	}

	
	public boolean getCheckFieldAccess()
	{
		// Unlike the other two checks, this one defaults to false, so Field get and set calls are
		// reported only after the preference is set to true.
		final String preferenceName = getPreferenceIdentifier() + CHECKFIELDACCESS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setCheckFieldAccess(boolean checkFieldAccess)
	{
		final String preferenceName = getPreferenceIdentifier() + CHECKFIELDACCESS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, checkFieldAccess);
	}


	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}

	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only Java compilation units and JSP declaration blocks are audited; any other target
		// type is rejected.
		if ((targetType instanceof CompilationUnitAnalysisTargetType) || (targetType instanceof JSPDeclarationAnalysisTargetType))
			return true;
		return false;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if ((target instanceof CompilationUnitAnalysisTarget) || (target instanceof JSPDeclarationAnalysisTarget))
			return true;
		return false;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once as the typed rule the auditor reads its switches from,
		// and once as the generic analysis item.
		return new PreferInterfacesToReflectionCodeAuditor(this, context, this);
	}

	public static class PreferInterfacesToReflectionCodeAuditor extends AbstractCodeAuditor
	{
		final PreferInterfacesToReflectionAuditRule rule;
		
		public PreferInterfacesToReflectionCodeAuditor(PreferInterfacesToReflectionAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		public boolean visit(MethodInvocation node)
		{
			// A binding can be null when the call does not resolve, for example on an unknown
			// type; each null in this chain skips the check for this node while still returning
			// true like every other path.
			final IMethodBinding methodBinding = node.resolveMethodBinding();
			if (methodBinding == null)
				return true;
			
			final ITypeBinding declaringType = methodBinding.getDeclaringClass();
			if (declaringType == null)
				return true;
			
			final IPackageBinding packageBinding = declaringType.getPackage();
			if (packageBinding == null)
				return true;

			// The package name must equal this string exactly, so a subpackage such as one ending
			// in .foo does not match.
			if (!JAVA_LANG_REFLECT.equals(packageBinding.getName()))
				return true;
			
			// Each class branch returns as soon as its class matches, even when the method name
			// does not, since a declaring class can satisfy at most one of the three tests.
			if (METHOD_CLASS_NAME.equals(declaringType.getName()))
			{
				// Only invoke counts; other Method calls such as getName pass without a violation.
				if (INVOKE_NAME.equals(methodBinding.getName()))
				{
					if (rule.getCheckMethodInvocation())
						createReflectiveMethodInvocationViolation(node);
				}
				return true;
			}
			
			if (CONSTRUCTOR_CLASS_NAME.equals(declaringType.getName()))
			{
				if (NEWINSTANCE_NAME.equals(methodBinding.getName()))
				{
					if (rule.getCheckConstructorInvocation())
						createReflectiveConstructorInvocationViolation(node);
				}
				return true;
			}
			
			if (FIELD_CLASS_NAME.equals(declaringType.getName()))
			{
				final String methodName = methodBinding.getName();
				if (methodName == null)
					return true;
				
				String[] methodNames;
				// The prefix picks which list to search. getInt selects the get list and matches
				// an entry, so it is reported when field checks are on. getModifiers also selects
				// the get list but matches nothing, so it falls through to return true.
				if (methodName.startsWith(GET_PREFIX))
					methodNames = GET_METHOD_NAMES;
				else if (methodName.startsWith(SET_PREFIX))
					methodNames = SET_METHOD_NAMES;
				else
					return true;

				final int n = methodNames.length;
				for (int i = 0; i < n; i++)
				{
					if (methodName.equals(methodNames[i]))
					{
						// The preference is read only after a name matches, so calls that are not
						// reflective field access never read the store.
						if (rule.getCheckFieldAccess())
							createReflectiveFieldAccessViolation(node);
						return true;
					}
				}
				
				return true;
			}
		
			return true;
		}
		
		public void createReflectiveMethodInvocationViolation(ASTNode node)
		{
			// The violation spans the whole invocation: a call starting at offset 120 with length
			// 25 gives start 120 and end 145, and it carries no message parameters.
			final int startIndex = node.getStartPosition();
			final int endIndex = startIndex + node.getLength();
			final AuditViolationImpl violation = new AuditViolationImpl(
					REFLECTIVEMETHODINVOCATION_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}

		public void createReflectiveConstructorInvocationViolation(ASTNode node)
		{
			// Same span as the method invocation violation, under the constructor violation id.
			final int startIndex = node.getStartPosition();
			final int endIndex = startIndex + node.getLength();
			final AuditViolationImpl violation = new AuditViolationImpl(
					REFLECTIVECONSTRUCTORINVOCATION_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}

		public void createReflectiveFieldAccessViolation(ASTNode node)
		{
			// Same span again, under the field access violation id.
			final int startIndex = node.getStartPosition();
			final int endIndex = startIndex + node.getLength();
			final AuditViolationImpl violation = new AuditViolationImpl(
					REFLECTIVEFIELDACCESS_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}

	}

}
