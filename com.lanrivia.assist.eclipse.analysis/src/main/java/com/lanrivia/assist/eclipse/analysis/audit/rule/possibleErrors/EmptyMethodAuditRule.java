/*
 * Reports methods and constructors whose body block holds no statements, marking the method name.
 * Three boolean options narrow the check: skip constructors, skip bodies that contain comment
 * markers, and skip methods that ASTNodeUtilities.overridesMethod reports as overriding. Each
 * option is read from the preference store under the rule's preference identifier plus a suffix,
 * and each defaults to false. The rule accepts Java compilation units and JSP declaration targets.
 * createAnalyzer creates one EmptyMethodAuditor per analysis, and its visit method reads the
 * options afresh for every method it sees.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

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
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class EmptyMethodAuditRule extends CompilationUnitAuditRule 
{
	//------------------------------------------------------------------------------------
	// Rule Properties
	//------------------------------------------------------------------------------------
	private static final String IGNORE_COMMENTS_PREFERENCE_SUFFIX = ".ignoreComments";
	public boolean getIgnoreComments() 
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_COMMENTS_PREFERENCE_SUFFIX;
		// The default of false is registered before every read, so the getter returns false until
		// the setter stores a value under this key.
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreComments(boolean included) 
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_COMMENTS_PREFERENCE_SUFFIX;
		// Writes the same key the getter reads. Because the auditor reads the option on every
		// visit, a new value applies from the next method checked.
		getPreferenceStore().setValue(preferenceName, included);
	}
	
	private static final String IGNORE_OVERRIDE_PREFERENCE_SUFFIX = ".ignoreOverride";
	/**
	 * Same pattern as getIgnoreComments, with its own suffix; it returns false unless a value has
	 * been set.
	 */
	public boolean getIgnoreOverride() 
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_OVERRIDE_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreOverride(boolean included) 
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_OVERRIDE_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, included);
	}
	
	private static final String IGNORE_CONSTRUCTORS_PREFERENCE_SUFFIX = ".ignoreConstructors";
	/**
	 * Same pattern again, for the constructor option, and also false by default.
	 */
	public boolean getIgnoreConstructors() 
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_CONSTRUCTORS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	public void setIgnoreConstructors(boolean included) 
	{
		String preferenceName = getPreferenceIdentifier() + IGNORE_CONSTRUCTORS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, included);
	}
	
	
	//------------------------------------------------------------------------------------
	// Identification
	//------------------------------------------------------------------------------------
	@Override
	public boolean isEnabledByDefault ()
	{
		return true;
	}

	@Override
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Accepts only compilation-unit and JSP-declaration target types; any other type, or null,
		// yields false.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType) && !(targetType instanceof JSPDeclarationAnalysisTargetType) )
		{
			return false;
		}
		return true;
	}

	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget) && !(target instanceof JSPDeclarationAnalysisTarget))
		{
			return false;
		}
		return true;
	}

	//------------------------------------------------------------------------------------
	// Analyzer Creation
	//------------------------------------------------------------------------------------
	@Override
	public Analyzer createAnalyzer(AnalysisContext context) 
	{
		// The rule is passed both as the rule, which the auditor uses to read its options, and as
		// the AnalysisItem.
		return new EmptyMethodAuditor(this, context, this);
	}
	
	public static class EmptyMethodAuditor extends AbstractCodeAuditor 
	{
		final EmptyMethodAuditRule rule;
		
		public EmptyMethodAuditor(EmptyMethodAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}
		
		@Override
		public boolean visit(MethodDeclaration node) 
		{
			// The constructor test comes first, so an ignored empty constructor never reaches the
			// comment or override checks.
			if(rule.getIgnoreConstructors() && node.isConstructor())
			{	
				return true;
			}
			
			Block block = node.getBody();
			// A null body, as for abstract or interface methods, is skipped. Only a present block
			// with zero statements is a candidate.
			if(block != null && block.statements().size() == 0)
			{
				int startIndex = block.getStartPosition();
				int endIndex = startIndex + block.getLength();
				// && binds tighter than ||, so this reads (ignoreComments and hasComments) or
				// (ignoreOverride and overrides). Either pair on its own suppresses the violation.
				// The comment test scans the block's range, braces included.
				if(rule.getIgnoreComments() && hasComments(startIndex, endIndex) || rule.getIgnoreOverride() && ASTNodeUtilities.overridesMethod(node.resolveBinding()))
					return true;

				// The range is moved from the body to the method name. For example, a name at
				// offset 500 with length 7 covers 500 to 507.
				startIndex = node.getName().getStartPosition();
				endIndex = startIndex + node.getName().getLength();
				AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit.emptyMethod.emptyBody", 
						getContext(), 
						startIndex,
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS);
				addViolation(violation);
			}
			return true;
		}
		
		private boolean hasComments(int start, int end)
		{
			String checkit=getSourceBetween(start, end);
			if(checkit.indexOf("/*")!=-1||checkit.indexOf("//")!=-1)
				return true;
			return false;	
		}
	}
}
