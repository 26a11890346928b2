/*
 * Flags spacing problems around Java operators in compilation units and JSP expressions. The rule
 * object holds two boolean preferences and creates an auditor whose visit methods examine infix,
 * prefix and postfix expressions. For binary operators the auditor checks the text between each
 * pair of adjacent operands and reports a missing space before or after the operator. For prefix
 * and postfix operators it reports whitespace between the operator and its operand, and a missing
 * space on the far side, but only while the matching ignore preference is false. Each finding
 * becomes an AuditViolationImpl carrying a message key, a source range and the operator text;
 * missing-space findings also carry a single-space replacementText.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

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

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;

public class SpaceAroundOperatorsAuditRule extends CompilationUnitAuditRule 
{
    //~ Static fields/initializers ---------------------------------------------

    protected final static String IGNORE_PREFIX_OP = ".ignorePrefixOp";
    /**
     * Suffixes appended to the rule's preference identifier to form the keys of the two ignore
     * settings; the getters and setters for one operator kind must use the same suffix or they
     * would read and write different keys.
     */
    protected final static String IGNORE_POSTFIX_OP = ".ignorePostfixOp";
    
    //~ Methods ----------------------------------------------------------------

    public boolean getIgnorePrefixOperator()
    {
        // Registers true as the default before reading, so until a value is stored the prefix
        // check in visit(PrefixExpression) is skipped.
        String preferenceName = getPreferenceIdentifier() + IGNORE_PREFIX_OP; 
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    public void setIgnorePrefixOperator(boolean ignore)
    {
        // Writes under the same key the getter reads; the auditor asks the rule on every visit, so
        // the next PrefixExpression visit sees the new value.
        String preferenceName = getPreferenceIdentifier() + IGNORE_PREFIX_OP; 
        getPreferenceStore().setValue(preferenceName, ignore);
    }

    public boolean getIgnorePostfixOperator()
    {
        // Same default-then-read pattern as the prefix getter, so postfix operators are ignored
        // until the user stores false.
        String preferenceName = getPreferenceIdentifier() + IGNORE_POSTFIX_OP; 
        getPreferenceStore().setDefault(preferenceName, true);
        return getPreferenceStore().getBoolean(preferenceName);
    }

    public void setIgnorePostfixOperator(boolean ignored)
    {
        String preferenceName = getPreferenceIdentifier() + IGNORE_POSTFIX_OP; 
        getPreferenceStore().setValue(preferenceName, ignored);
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
        // A target type passes when it is either of the two supported kinds; any other type,
        // including null, fails both instanceof tests and gets false.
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
        // Same two-kind test as the type-level overload, applied to a concrete target.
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
        // The rule is passed twice: once as the rule whose preferences the auditor reads, and once
        // as the AnalysisItem handed to the base auditor.
        return new SpaceAroundOperatorsCodeAuditor(this, context, this);
    }

    //~ Inner Classes ----------------------------------------------------------

    public static class SpaceAroundOperatorsCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * Kept so each visit reads the current ignore preferences from the rule instead of a value
         * fixed when the auditor was built.
         */
        final SpaceAroundOperatorsAuditRule rule;
        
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
        public SpaceAroundOperatorsCodeAuditor(SpaceAroundOperatorsAuditRule rule, 
        									   AnalysisContext context, 
                                               AnalysisItem item)
        {
            super(context, item);
            this.rule = rule;
        }

        /**
         * JDT stores a + b + c as left a, right b and extended operand c, all sharing one
         * operator, so the first call checks a/b and the loop then checks b/c. Returning true lets
         * the visit continue into the operands, so nested expressions are checked too.
         */
        public boolean visit(InfixExpression node)
        {
            Expression left = node.getLeftOperand();
            Expression right = node.getRightOperand();
            List extendedOperands = node.extendedOperands();
            String operator = node.getOperator().toString();
            testForInfixSpaces(left, right, operator);
            for (int i = 0; i < extendedOperands.size(); i++)
            {
                //shift down the operands array
                left = right;
                right = (Expression) extendedOperands.get(i);
                testForInfixSpaces(left, right, operator);
            }
            return true;
        }

        public boolean visit(PostfixExpression node)
        {
        	// Returns before any source work while postfix operators are ignored, which is the
        	// default.
        	if (rule.getIgnorePostfixOperator()) return true;
            String source = getSource(node.getRoot());
            String operator = node.getOperator().toString();
            // The search runs backward from where the operator would start if it ends the node, so
            // it finds the operator at the end of the node. For "i ++" starting at 10 with length
            // 4, the search starts at 12 and finds "++" at 12, which makes rightIndex 14.
            int leftIndex = source.lastIndexOf(operator,
                node.getStartPosition() + node.getLength() - operator.length());
            int rightIndex = leftIndex + operator.length();
            // test for spaces
            char charBefore = source.charAt(leftIndex - 1);
            // The loop walks back over the whole whitespace run so the reported range starts at
            // its first character. For "i ++" at 10, leftIndex is 12, the char at 11 is a space
            // and the char at 10 is 'i', so the range is 11 to 12.
            if (Character.isWhitespace(charBefore))
            {
            	int firstSpace;
            	for (firstSpace = leftIndex - 1; 
            		 firstSpace > 0 && Character.isWhitespace(source.charAt(firstSpace - 1));
            		 firstSpace--) { }
                // found a violation
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundOperators.invalidBefore",
                    getContext(), firstSpace, leftIndex, new String[] {operator}));
            }
            // The character right after the operator must be whitespace or one of the closing
            // tokens below; otherwise a zero-length range at rightIndex marks where a space should
            // be inserted, and the replacement text supplies it.
            char charAfter = source.charAt(rightIndex);
            // ignore the following cases: field++; field++, field++) field++]
            // test for spaces
            if (   !Character.isWhitespace(charAfter)
            	&& charAfter != ';'
            	&& charAfter != ',' 
            	&& charAfter != ')' 
            	&& charAfter != ']')
            {
                // found a violation
                AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundOperators.missingAfter",
                    getContext(), rightIndex, rightIndex, new String[] {operator}); 
                violation.setResolutionParameter("replacementText", " "); //$NON-NLS-1$
                addViolation(violation);
            }
            return true;            
        }

        public boolean visit(PrefixExpression node)
        {
        	// Returns at once while prefix operators are ignored, which is the default.
        	if (rule.getIgnorePrefixOperator()) return true;
            String source = getSource(node.getRoot());
            String operator = node.getOperator().toString();
            // A prefix operator is the first token of its node, so it spans from the node start
            // for the operator's length; for "-y" at 30, rightIndex is 31.
            int leftIndex = node.getStartPosition();
            int rightIndex = leftIndex + operator.length();
            // test for spaces
            char charBefore = source.charAt(leftIndex - 1);
            // The operator must follow whitespace, '(' or '['; for "x=-y" the '=' before the minus
            // yields an empty range at the minus where a space should go.
            if (   !Character.isWhitespace(charBefore)
            	&& charBefore != '('
            	&& charBefore != '[') 
            {
                // found a violation
                AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundOperators.missingBefore",
                    getContext(), leftIndex, leftIndex, new String[] {operator}); 
                violation.setResolutionParameter("replacementText", " "); //$NON-NLS-1$
				addViolation(violation);
            }
            char charAfter = source.charAt(rightIndex);

            // test for spaces
            if (Character.isWhitespace(charAfter))
            {
            	// Walks forward over the whitespace run so the range covers all of it. For "- y"
            	// at 20, rightIndex is 21, the char at 22 is 'y', so lastSpace stays 21 and the
            	// range is 21 to 22.
            	int lastSpace;
            	for (lastSpace = rightIndex; 
            		 lastSpace < source.length() - 1 && Character.isWhitespace(source.charAt(lastSpace + 1));
            		 lastSpace++) { }
                // found a violation
                addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundOperators.invalidAfter",
                    getContext(), rightIndex, lastSpace + 1, new String[] {operator}));
            }
            return true;
        }
        /**
         * Looks for the operator in the text between two operands: if that text begins with the
         * operator nothing separates it from the left operand, and if it ends with it nothing
         * separates it from the right. For "a+ b" the text is "+ ", so leftIndex 0 gives
         * missingBefore at the end of a; for "a +b" it is " +", so rightIndex 2 equals the length
         * and missingAfter lands at the start of b.
         */
        protected void testForInfixSpaces(
        		Expression left, 
        		Expression right, 
        		String operator)
        {
            String source = getSourceBetween(left, right);
            int leftIndex = source.indexOf(operator);
            if (leftIndex == 0)
            {
                // The empty range sits at the end of the left operand, the spot right before the
                // operator where the space is to be inserted.
                int startIndex = left.getStartPosition() + left.getLength();
                AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundOperators.missingBefore",
                    getContext(), startIndex, startIndex, new String[] {operator}); 
                violation.setResolutionParameter("replacementText", " "); //$NON-NLS-1$
				addViolation(violation);
            }
            int rightIndex = leftIndex + operator.length();
            if (rightIndex == source.length())
            {
                // The empty range sits at the start of the right operand, right after the
                // operator.
                int endIndex = right.getStartPosition();
                AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.spaceAroundOperators.missingAfter",
                    getContext(), endIndex, endIndex, new String[] {operator}); 
                violation.setResolutionParameter("replacementText", " "); //$NON-NLS-1$
				addViolation(violation);
            }
        }
    }
}
