/*
 * Flags whitespace on either side of the period in qualified names, field accesses and qualified
 * method calls within compilation units and JSP expressions. The rule holds one boolean
 * preference, true by default, that lets a period begin a line, and creates an auditor that
 * consults it through isAllowed. Each visit takes the text between the left part and the part
 * after the period and finds the first period in it. Any text before that period is reported as
 * invalidBefore and any after it as invalidAfter, with ranges converted back to source offsets.
 * Violations carry no parameters and no replacement text.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;

public class SpaceAroundPeriodsAuditRule extends CompilationUnitAuditRule 
{
    //~ Static fields/initializers ---------------------------------------------

    protected final static String ALLOW_AT_START_OF_LINE = ".allowAtStartOfLine";
    
    //~ Methods ----------------------------------------------------------------

    public boolean getAllowAtStartOfLine()
    {
        // Defaults to true, so a period that begins a continuation line is not reported unless the
        // user stores false.
        String preferenceName = getPreferenceIdentifier() + ALLOW_AT_START_OF_LINE; 
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    public void setAllowAtStartOfLine(boolean allowed)
    {
        String preferenceName = getPreferenceIdentifier() + ALLOW_AT_START_OF_LINE; 
        // Stored under the same key the getter reads; the auditor asks the rule on each check, so
        // later visits see the change.
        getPreferenceStore().setValue(preferenceName, allowed);
    }

    public int getDefaultSeverity()
    {
        return LOW_SEVERITY;
    }
    
    /**
     * {@inheritDoc} Only compilation units and JSP expressions are supported.
     */
    @Override
    public boolean isAppropriateFor(AnalysisTargetType targetType)
    {
        // A target type passes when it is either of the two supported kinds; anything else, null
        // included, gets false.
        if (   !(targetType instanceof CompilationUnitAnalysisTargetType)
        	&& !(targetType instanceof JSPExpressionAnalysisTargetType))
        {
            return false;
        }
        return true;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    //
    //  IAuditRule implementation
    //
    /////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc} Only compilation units and JSP expressions are supported.
     */
    @Override
    public boolean isAppropriateFor(AnalysisTarget target)
    {
        if (   !(target instanceof CompilationUnitAnalysisTarget)
            && !(target instanceof JSPExpressionAnalysisTarget))
        {
            return false;
        }
        return true;
    }	

    /**
     * {@inheritDoc}
     * 
     * @param context
     */
    @Override
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed both as the rule whose preference isAllowed reads and as the
        // AnalysisItem for the base auditor.
        return new SpaceAroundPeriodsCodeAuditor(this, context, this);
    }

    //~ Inner Classes ----------------------------------------------------------

    public static class SpaceAroundPeriodsCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * Read by isAllowed on each check so the start-of-line preference is always current.
         */
        final SpaceAroundPeriodsAuditRule rule;
        
	    ///////////////////////////////////////////////////////////////////
	    //
	    //  Constructor
	    //
	    ///////////////////////////////////////////////////////////////////
	
	    /**
	     * Constructs an auditor for the given rule.
	     *
	     * @param rule
	     * @param context
	     * @param item
	     */
	    public SpaceAroundPeriodsCodeAuditor(SpaceAroundPeriodsAuditRule rule, 
	        						  	 	 AnalysisContext context, 
	                                     	 AnalysisItem item)
	    {
	        super(context, item);
	        this.rule = rule;
	    }

        /**
         * For "a . b" the text between is " . " and leftIndex is 1, so invalidBefore runs from the
         * end of a to one past it. rightIndex 2 differs from length 3, so invalidAfter covers the
         * space from just past the period to the start of b.
         */
        public boolean visit(QualifiedName node)
        {
            Name left = node.getQualifier();
            Name right = node.getName();
            String source = getSourceBetween(left, right);
            int leftIndex = source.indexOf("."); //$NON-NLS-1$
			// test for preceding spaces
            if (leftIndex > 0
            	&& !isAllowed(source, leftIndex))
            {
                int startIndex = left.getStartPosition() + left.getLength();
                int endIndex = startIndex + leftIndex;
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundPeriods.invalidBefore",
                    getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }
			// test for following spaces
            int rightIndex = leftIndex + 1;
            if (rightIndex != source.length())
            {
                int endIndex = right.getStartPosition();
                // The between text ends at right's start, so subtracting its length gives the left
                // operand's end, and adding leftIndex + 1 moves just past the period: for " . "
                // that is end of a plus 2.
                int startIndex = endIndex - source.length() + leftIndex + 1;
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundPeriods.invalidAfter",
                    getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }
            return true;
        }
        
        /**
         * Same checks as for qualified names, applied to expr.field forms whose left side can be
         * any expression, such as a call or this.
         */
        public boolean visit(FieldAccess node)
        {
            Expression left = node.getExpression();
            Name right = node.getName();
            String source = getSourceBetween(left, right);
            int leftIndex = source.indexOf("."); //$NON-NLS-1$
			// test for preceding spaces
            if (leftIndex > 0
            	&& !isAllowed(source, leftIndex))
            {
                int startIndex = left.getStartPosition() + left.getLength();
                int endIndex = startIndex + leftIndex;
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundPeriods.invalidBefore",
                    getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }
			// test for following spaces
            int rightIndex = leftIndex + 1;
            if (rightIndex != source.length())
            {
                int endIndex = right.getStartPosition();
                int startIndex = endIndex - source.length() + leftIndex + 1;
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundPeriods.invalidAfter",
                    getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }
            return true;
        }

        /**
         * Calls with no receiver, such as foo(), have no period and are skipped. With explicit
         * type arguments the right bound becomes the first type argument, so for this.<String>m()
         * the text between is ".<".
         */
        public boolean visit(MethodInvocation node)
        {
            Expression left = node.getExpression();
            if (left == null) return true;
            ASTNode right = node.getName();
            List typeArguments = node.typeArguments();
            if (typeArguments.size() > 0)
            {
                right = (ASTNode)typeArguments.get(0);
            }
            String source = getSourceBetween(left, right);
            int leftIndex = source.indexOf("."); //$NON-NLS-1$
			// test for preceding spaces
            if (leftIndex > 0
            	&& !isAllowed(source, leftIndex))
            {
                int startIndex = left.getStartPosition() + left.getLength();
                int endIndex = startIndex + leftIndex;
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundPeriods.invalidBefore",
                    getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }
			// test for following spaces
            int rightIndex = leftIndex + 1;
            if (rightIndex != source.length())
            {
            	// In the ".<" case leftIndex is 0 and rightIndex 1 points at '<', so the after
            	// check is skipped for that form while the before check above has already run.
            	if (typeArguments.size() > 0
        		&& source.charAt(rightIndex) == '<')

                // ignore the following case: this.<String>method();
                return true;
                
                int endIndex = right.getStartPosition();
                int startIndex = endIndex - source.length() + leftIndex + 1;
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundPeriods.invalidAfter",
                    getContext(), startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
            }
            return true;
        }

        /**
         * Whitespace before a period passes only when the preference is true and nothing but
         * whitespace, back to a line break, precedes the period in the between text.
         */
        protected boolean isAllowed(String source, int index)
        {
        	if (   rule.getAllowAtStartOfLine() 
        	    && isFirstOnLine(source, index)) 
        	{
        		return true;
        	}
        	return false;
        }

        /**
         * Scans backward from just before index: a CR or LF met before any non-whitespace means
         * the period starts its line. Reaching the start of the text first gives false, so "a .b"
         * on one line is reported. For "\n  ." with index 3 the scan passes two spaces, meets '\n'
         * and returns true.
         */
        protected boolean isFirstOnLine(String source, int index)
        {
            for (int i = index - 1; i >= 0; i--)
            {
                char currentChar = source.charAt(i);
                if (   currentChar == '\r'
                	|| currentChar == '\n')
                {
                	return true;
                }
                if (!Character.isWhitespace(currentChar))
                {
                	return false;
                }
            }
            return false;
        }
    }
}
