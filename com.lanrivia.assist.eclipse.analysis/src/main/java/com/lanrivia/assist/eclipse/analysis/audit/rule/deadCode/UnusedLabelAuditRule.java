package com.lanrivia.assist.eclipse.analysis.audit.rule.deadCode;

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

import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Reports labels that no labeled break or continue inside their statement names.
 */
public class UnusedLabelAuditRule extends CompilationUnitAuditRule
{

	/**
	 * Default Constructor
	 */
	public UnusedLabelAuditRule()
	{
		super();
	}
	
	/**
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}
	
	/**
	 * Is this rule appropriate for targets of the given type?
	 * 
	 * @param type the type of target to test appropriateness for
	 * @return true if the rule is appropriate for the given target,
	 *         false otherwise
	 */
	public boolean isAppropriateFor(
		AnalysisTargetType type)
	{
		if ( !(type instanceof CompilationUnitAnalysisTargetType) &&
			 !(type instanceof JSPDeclarationAnalysisTargetType) )
			return false;

		return true;
	}

	/**
	 * Is this rule appropriate for the given target?
	 * 
	 * @param target the target to test appropriateness for
	 * @return true if the rule is appropriate for the given target,
	 *         false otherwise
	 */
	public boolean isAppropriateFor(
		AnalysisTarget target)
	{
		if ( !(target instanceof CompilationUnitAnalysisTarget) &&
		 	 !(target instanceof JSPDeclarationAnalysisTarget) )
			return false;

		return true;
	}
	
	/**
	 * Creates a code auditor for this rule.
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UnusedLabelCodeAuditor( this, context, this );
	}
	
	/**
	 * Non-static, so instances are created through a rule instance ("rule.new"). Contexts form a
	 * stack from the innermost enclosing label outward.
	 */
	public class LabelContext
	{
		protected LabelContext previousContext;
		protected SimpleName referencedLabel;
		protected boolean referenced;
		
		public LabelContext( LabelContext prevContext, SimpleName label )
		{
			super();
			this.referenced = false;
			this.previousContext = prevContext;
			this.referencedLabel = label;
		}
		
		public LabelContext getPreviousContext()
		{
			return previousContext;
		}
		
		public SimpleName getLabel()
		{
			return referencedLabel;
		}
		
		public boolean isReferenced()
		{
			return referenced;
		}
		
		/**
		 * A null label means an unlabeled break or continue. Otherwise enclosing labels are
		 * searched outward until one matches by identifier.
		 */
		public void referenceTo( SimpleName label )
		{
			if( label == null )
			{
				// if this is an unlabeled 'break' or 'continue', do nothing
				return;
			}
			// Matching is by identifier text, not by binding.
			if( referencedLabel.getIdentifier().equals( label.getIdentifier() ))
			{
				referenced = true;
			}
			else if( previousContext != null )
			{
				previousContext.referenceTo( label );
			}
		}
	}

	/**
	 * An auditor that searches for labels that are not referenced.
	 */
	public static class UnusedLabelCodeAuditor extends AbstractCodeAuditor
	{
		final UnusedLabelAuditRule rule;
		
		protected LabelContext labelContext;
		
		/**
		 * Constructor
		 */
		public UnusedLabelCodeAuditor( UnusedLabelAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
			labelContext = null;
		}
		
		public boolean visit( LabeledStatement labeledStatement )
		{
			// Pushed here and popped in endVisit. Nested labeled statements therefore see their
			// enclosing labels through previousContext.
			labelContext = rule.new LabelContext( labelContext, labeledStatement.getLabel() );
			return true;
		}
		
		public void endVisit( LabeledStatement labeledStatement )
		{
			// Every visit pushed a context, so labelContext is never null here.
			if( !labelContext.isReferenced() )
			{
				SimpleName labelNode = labelContext.getLabel();
				String src = getSource( labelNode );
				String label = labelNode.getIdentifier();
				// Locates the identifier inside the label node's source text. With the node at
				// offset 40 and the identifier found at index 0, a five-letter label spans 40..45.
				int startIdx = labelNode.getStartPosition() + src.indexOf( label );
				int endIdx   = startIdx + label.length();
				AuditViolationImpl v = new AuditViolationImpl(
										"com.lanrivia.assist.eclipse.audit.unusedLabel.unused", //$NON-NLS-1$
										getContext(),
										startIdx,
										endIdx,
										new String[] {label} );
				// The fix deletes the label and its colon up to the labeled statement, which stays.
				v.setResolutionParameter( "replacementStart", new Integer( labeledStatement.getStartPosition() ) );
				v.setResolutionParameter( "replacementEnd", new Integer( labeledStatement.getBody().getStartPosition() - 1 ) );
				v.setResolutionParameter( "replacementText", "" );
				addViolation( v );
			}
			// The pop must happen even when a violation is added, or outer labels would be checked
			// against the wrong context.
			labelContext = labelContext.getPreviousContext();
		}
		
		public boolean visit( BreakStatement breakStatement )
		{
			// A break or continue outside any labeled statement has nothing to mark.
			if( labelContext != null )
			{
				labelContext.referenceTo( breakStatement.getLabel() );
			}
			return true;
		}
		
		public boolean visit( ContinueStatement continueStatement )
		{
			if( labelContext != null )
			{
				labelContext.referenceTo( continueStatement.getLabel() );
			}
			return true;
		}
		
	}
}
