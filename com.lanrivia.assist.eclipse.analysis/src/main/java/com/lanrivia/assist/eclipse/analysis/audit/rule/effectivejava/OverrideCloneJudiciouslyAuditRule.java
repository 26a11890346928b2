/*
 * Audits every parameterless method named clone that sits in a class or interface declaration,
 * reporting up to three problems, each governed by a boolean preference that defaults to true. A
 * clone is reported when it is not public in a type that is neither abstract nor an interface. In
 * a non-final type, it is also reported when it lacks a CloneNotSupportedException throws clause,
 * or when its body never calls super.clone(). The rule hands itself to an auditor that pushes one
 * stack entry per method declaration on entry, marks the entry when super.clone() is seen, and
 * pops it on exit to decide the missing-super report. The non-public and missing-throws reports
 * also carry replacement offsets and text computed from the source.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class OverrideCloneJudiciouslyAuditRule extends CompilationUnitAuditRule
{
	public static final String CLONE_NOT_SUPPORTED_EXCEPTION_NAME = "java.lang.CloneNotSupportedException";

	protected static final String NOSUPERCLONE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.overrideCloneJudiciously.noSuperClone";

	protected static final String NONPUBLICCLONE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.overrideCloneJudiciously.nonPublicClone";

	protected static final String MISSINGTHROWS_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.overrideCloneJudiciously.missingThrows";

	protected static final String MISSINGSUPERCLONE_PREFERENCE_SUFFIX = ".missingSuperClone";

	protected static final String NONPUBLICCLONE_PREFERENCE_SUFFIX = ".nonPublicClone";

	protected static final String MISSINGTHROWSCLAUSE_PREFERENCE_SUFFIX = ".missingThrowsClause";

	public boolean isEnabledByDefault() { return true; }
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice, once as the owning rule whose preferences are read and once as
		// the analysis item.
		return new OverrideCloneJudiciouslyCodeAuditor(this, context, this);
	}
	
	/**
	 * The key is the rule's preference identifier plus a suffix; registering a default of true
	 * first means a never-set preference reads as enabled. The other two getters follow the same
	 * pattern.
	 */
	public boolean getMissingSuperClone() {

		// --- Set Default Value
		String preferenceName = getPreferenceIdentifier() + MISSINGSUPERCLONE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);

		// --- Return Stored Value (or Default if No Value Set)
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Writes under the same key the matching getter reads, so the two must keep the same suffix.
	 */
	public void setMissingSuperClone(boolean missingSuperClone) {
		String preferenceName = getPreferenceIdentifier() + MISSINGSUPERCLONE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, missingSuperClone);
	}
	
	public boolean getNonPublicClone() {

		// --- Set Default Value
		String preferenceName = getPreferenceIdentifier() + NONPUBLICCLONE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);

		// --- Return Stored Value (or Default if No Value Set)
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setNonPublicClone(boolean nonPublicClone) {
		String preferenceName = getPreferenceIdentifier() + NONPUBLICCLONE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, nonPublicClone);
	}
	
	public boolean getMissingThrowsClause() {

		// --- Set Default Value
		String preferenceName = getPreferenceIdentifier() + MISSINGTHROWSCLAUSE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);

		// --- Return Stored Value (or Default if No Value Set)
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setMissingThrowsClause(boolean missingThrowsClause) {
		String preferenceName = getPreferenceIdentifier() + MISSINGTHROWSCLAUSE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, missingThrowsClause);
	}

	public static class OverrideCloneJudiciouslyCodeAuditor extends
			AbstractCodeAuditor
	{

		/**
		 * One entry for each method declaration currently being visited, innermost on top: null
		 * means not an analyzed clone, FALSE means no super.clone() seen yet, and TRUE means one
		 * was seen.
		 */
		protected SimpleStack cloneCallsSuper;

		final OverrideCloneJudiciouslyAuditRule rule;

		public OverrideCloneJudiciouslyCodeAuditor(
				OverrideCloneJudiciouslyAuditRule rule, AnalysisContext context,
				AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			cloneCallsSuper = new SimpleStack();
		}

		public boolean visit(MethodDeclaration node)
		{
			ASTNode type = ASTNodeUtilities.getEnclosingType(node);

			// Pushed value is FALSE until super.clone() is seen, null when
			// the method is not an analyzed clone()
			boolean analyzingClone = isClone(node);
			// An enclosing node that is not a TypeDeclaration turns analysis off.
			if (!(type instanceof TypeDeclaration))
				analyzingClone = false;
			// An entry is pushed for every method, analyzed or not, so the pop in endVisit stays
			// balanced.
			cloneCallsSuper.push(analyzingClone ? Boolean.FALSE : null);

			if (!analyzingClone)
				return true;

			// See if clone should be public
			if (rule.getNonPublicClone() && !isAbstract((TypeDeclaration) type)
					&& !Modifier.isPublic(node.getModifiers()))
				createNonPublicCloneViolation(node.getName(),
						(TypeDeclaration) type);

			// If class is final, CloneNotSupportedException does not need to be
			// thrown
			if (!isFinal((TypeDeclaration) type))
			{
				// Each thrown name is matched through its resolved binding's fully qualified name,
				// so both the short and the qualified spelling count.
				boolean hasThrow = false;
				List exceptions = node.thrownExceptions();
				Iterator iter = exceptions.iterator();
				while (iter.hasNext())
				{
					Name exception = (Name) iter.next();
					ITypeBinding binding = exception.resolveTypeBinding();
					String exceptionName = ASTNodeUtilities
							.getFullyQualifiedName(binding);
					if (CLONE_NOT_SUPPORTED_EXCEPTION_NAME
							.equals(exceptionName))
					{
						hasThrow = true;
					}
				}
				// Only non-final types reach this check; the throws clause is never demanded in a
				// final class.
				if (!hasThrow && rule.getMissingThrowsClause())
				{
					createMissingThrowsViolation(node.getName());
				}
			}
			return true;
		}

		public void endVisit(MethodDeclaration node)
		{
			// Only FALSE, an analyzed clone whose body never called super.clone(), can lead to a
			// report; TRUE and null are dropped.
			Object result = cloneCallsSuper.pop();
			if (result == Boolean.FALSE)
			{
				ASTNode type = ASTNodeUtilities.getEnclosingType(node);
				// The enclosing type is looked up again, so a clone in a final class is never
				// reported for skipping super.clone().
				if (rule.getMissingSuperClone()
						&& type instanceof TypeDeclaration
						&& !isFinal((TypeDeclaration) type))
				{
					createNoSuperCloneViolation(node.getName(),
							(TypeDeclaration) type);
				}
			}
		}

		/**
		 * Only the name and the parameter count are checked; the return type and modifiers play no
		 * part.
		 */
		protected boolean isClone(MethodDeclaration node)
		{
			if ("clone".equals(node.getName().getIdentifier())
					&& node.parameters().isEmpty())
				return true;
			return false;
		}

		/**
		 * Interfaces count as abstract here, so their clone declarations are never reported as
		 * non-public.
		 */
		protected boolean isAbstract(TypeDeclaration type)
		{
			int modifiers = type.getModifiers();
			if (!Modifier.isAbstract(modifiers) && !type.isInterface())
				return false;
			return true;
		}

		protected boolean isFinal(TypeDeclaration type)
		{
			int modifiers = type.getModifiers();
			return Modifier.isFinal(modifiers);
		}

		public boolean visit(SuperMethodInvocation node)
		{
			// A null top entry means the innermost method being visited is not an analyzed clone,
			// so super calls there are ignored.
			if (cloneCallsSuper.isEmpty() || cloneCallsSuper.peek() == null)
				return true;

			if (!"clone".equals(node.getName().getIdentifier()))
				return true;
			if (!node.arguments().isEmpty())
				return true;

			// The call must sit directly in a clone declaration before that method's entry is
			// marked.
			MethodDeclaration method = ASTNodeUtilities
					.getEnclosingMethod(node);
			if (!isClone(method))
				return true;

			// Replacing the top entry with TRUE is idempotent, so several super.clone() calls give
			// the same result.
			cloneCallsSuper.pop();
			cloneCallsSuper.push(Boolean.TRUE);
			return true;
		}

		public void createNoSuperCloneViolation(ASTNode node,
				TypeDeclaration type)
		{
			String name = type.getName().getIdentifier();

			// The reported range spans the method's name node: a name at 100 with length 5 gives
			// 100 to 105.
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					NOSUPERCLONE_VIOLATION_ID, getContext(), startIndex,
					endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			// The enclosing type's simple name is the only recommendation parameter.
			violation.setResolutionParameter(
					"recommendationParam1", name);
			addViolation(violation);
		}

		public void createNonPublicCloneViolation(SimpleName node,
				TypeDeclaration type)
		{
			String name = type.getName().getIdentifier();

			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					NONPUBLICCLONE_VIOLATION_ID, getContext(), startIndex,
					endIndex, new String[]
					{ name });

			try
			{
				MethodDeclaration method = ASTNodeUtilities
						.getEnclosingMethod(node);
				String source = getCompilationUnit().getSource();

				// The search for "protected" starts past the Javadoc so a word inside the doc
				// comment cannot match.
				int index = method.getStartPosition();
				Javadoc doc = method.getJavadoc();
				if (doc != null)
				{
					index += doc.getLength();
				}
				// The hit is kept only if it lies before the method name. For example, a method at
				// 100 with a 40-character Javadoc is searched from 140; a hit at 150 gives start
				// 150 and end 158, an inclusive end over the nine letters.
				index = source.indexOf("protected", index);

				if (index >= 0 && index < node.getStartPosition())
				{
					violation.setResolutionParameter(
							"replacementStart", new Integer(index));
					violation.setResolutionParameter("replacementEnd",
							new Integer(index - 1 + "protected".length()));
					violation.setResolutionParameter(
							"replacementText", "public");
				}
			}
			catch (JavaModelException e)
			{
				//OK, rather not fix...
			}

			// The violation is added even when no replacement could be computed.
			addViolation(violation);
		}

		public void createMissingThrowsViolation(ASTNode node)
		{
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					MISSINGTHROWS_VIOLATION_ID, getContext(), startIndex,
					endIndex, AbstractAuditRule.EMPTY_PARAMETERS);

			try
			{
				String text;
				MethodDeclaration method = ASTNodeUtilities
						.getEnclosingMethod(node);
				Block body = method.getBody();
				// A method without a body, such as an abstract one, uses the end of its whole
				// declaration as the search limit.
				int bodyStart = (body == null) ? method.getStartPosition()
						+ method.getLength() : body.getStartPosition();
				// Cutting the source at the body start stops the "throws" search from matching
				// text inside the body.
				String source = getCompilationUnit().getSource().substring(0,
						bodyStart);

				// The first ')' after the name ends the empty parameter list; with the name ending
				// at 120 and "()" following, index becomes 122.
				int index = source.indexOf(')', endIndex) + 1;
				int throwsIndex = source.indexOf("throws", index);
				// With an existing clause, the text goes right after the keyword with a trailing
				// comma, so "throws IOException" becomes "throws CloneNotSupportedException,
				// IOException".
				if (throwsIndex > 0)
				{
					index = throwsIndex + "throws".length();
					text = " CloneNotSupportedException,";
				}
				else
				{
					text = " throws CloneNotSupportedException";
				}

				violation.setResolutionParameter(
						"replacementStart", new Integer(index));
				// An end one less than the start gives an empty range under the inclusive
				// convention used above, so the text is inserted without replacing anything.
				violation.setResolutionParameter("replacementEnd",
						new Integer(index - 1));
				violation.setResolutionParameter(
						"replacementText", text);
			}
			catch (JavaModelException e)
			{
				//OK, rather not fix...
			}
			addViolation(violation);
		}
	}
}
