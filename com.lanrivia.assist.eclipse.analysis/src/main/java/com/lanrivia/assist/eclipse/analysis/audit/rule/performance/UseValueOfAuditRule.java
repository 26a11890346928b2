/*
 * Flags construction of boxed primitives such as new Integer(i) and proposes the type's static
 * valueOf call instead. The rule accepts compilation-unit and JSP-expression targets and creates
 * an auditor for each context, which fills a table of qualifying constructor signatures. For each
 * class instance creation, shouldBeFixed checks the constructor signature, the exact argument type
 * and whether a matching valueOf overload exists. A match becomes a violation over the whole
 * creation expression, with replacement text such as Integer.valueOf(x) built from the argument's
 * source.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class UseValueOfAuditRule extends CompilationUnitAuditRule
{
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && 
			!(targetType instanceof JSPExpressionAnalysisTargetType))
			return false;
	
		return true;	
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{				
		if (!(target instanceof CompilationUnitAnalysisTarget) &&
			!(target instanceof JSPExpressionAnalysisTarget))
			return false;
		
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseValueOfCodeAuditor(this, context, this);		
	}

	public static class UseValueOfCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Keys must match the exact text that ASTNodeUtilities.computeSignature produces for a
		 * constructor binding; otherwise no creation will ever be found.
		 */
		private Map _primTargs;	// keys: constructor signature / values: fully qualified type to pass to valueOf.

		final UseValueOfAuditRule auditRule;
		
		public UseValueOfCodeAuditor(UseValueOfAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			auditRule = rule;
			_primTargs = new TreeMap();
			_primTargs.put("java.lang.Boolean.Boolean(Z)",           "boolean");
			// Boolean is the only wrapper whose String constructor is listed, so new Integer("5")
			// has no key and is not reported.
			_primTargs.put("java.lang.Boolean.Boolean(Qjava.lang.String;)", "java.lang.String");
			_primTargs.put("java.lang.Character.Character(C)",       "char");
			_primTargs.put("java.lang.Integer.Integer(I)",           "int");
			_primTargs.put("java.lang.Byte.Byte(B)",                 "byte");
			_primTargs.put("java.lang.Short.Short(S)",               "short");
			_primTargs.put("java.lang.Long.Long(J)",                 "long");
			_primTargs.put("java.lang.Double.Double(D)",             "double");
			_primTargs.put("java.lang.Float.Float(F)",               "float");
		}

		public boolean visit(ClassInstanceCreation node)
		{
			if (shouldBeFixed(node))
			{
	            // shouldBeFixed has already ensured a resolved type and exactly one argument, so
	            // getName and get(0) have a value here; for example, new Long(n) becomes
	            // Long.valueOf(n), with n copied from source.
	            StringBuffer replacementText = new StringBuffer(node.resolveTypeBinding().getName());
	            replacementText.append(".valueOf(");
	            replacementText.append(getSource( (ASTNode) node.arguments().get(0) ));
	            replacementText.append(')');

				// The message takes no parameters, and the span covers the whole creation
				// expression, including any anonymous class body.
				AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.performance.useValueOf.usedConstructor",
                        getContext(),
                        node.getStartPosition(),
                        node.getStartPosition() + node.getLength(),
                        AbstractAuditRule.EMPTY_PARAMETERS);
				violation.setResolutionParameter("replacementText", replacementText.toString());
				addViolation(violation);
			}
			// Returning true continues into the children, so in new Integer(new Integer(1)) both
			// creations are examined.
			return true;
		}

		public boolean shouldBeFixed(ClassInstanceCreation node)
		{
			ITypeBinding   type = node.resolveTypeBinding();
			IMethodBinding constrBind = node.resolveConstructorBinding();
			if (type == null || constrBind == null)
				return false;

			// A null type or constructor binding has already returned false, so the signature
			// lookup always has a binding to work from.
			String methodSig = ASTNodeUtilities.computeSignature(constrBind);
			List   args = node.arguments();
			// see if this constructor is one of those to qualify.
			if (_primTargs.containsKey(methodSig) && args.size() == 1)
			{
				// see if it's Foo.valueOf(Bar) accepts parameter type Bar for targetTypeName of Bar
				String targetParamTypeName = (String) _primTargs.get(methodSig);
				// The argument's static type must equal the mapped type exactly: new
				// Integer(boxed) with a java.lang.Integer argument resolves to the int constructor
				// but has type java.lang.Integer, so it is rejected.
				ITypeBinding paramType = ((Expression) args.get(0)).resolveTypeBinding();
				if (paramType == null || !ASTNodeUtilities.getFullyQualifiedName(paramType).equals(targetParamTypeName))
					return false;	// can't go any further.
				// Only methods declared on the wrapper type itself are searched, and one of them
				// must be a valueOf with a single parameter of the mapped type. If the resolved
				// library has no such overload, no violation is raised.
				IMethodBinding[] methods = type.getDeclaredMethods();
				for (int i = 0; i < methods.length; i++)
					if (methods[i].getName().equals("valueOf"))
					{
						ITypeBinding acceptedParams[] = methods[i].getParameterTypes();
						if (acceptedParams.length == 1 && ASTNodeUtilities.getFullyQualifiedName(acceptedParams[0]).equals(targetParamTypeName))
							return true;
					}
			}
			return false;
		}
	}
}
