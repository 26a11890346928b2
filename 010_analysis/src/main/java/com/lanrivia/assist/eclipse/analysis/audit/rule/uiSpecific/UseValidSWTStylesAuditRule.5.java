package com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific;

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
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;

/**
 * Audit rule that checks the style flags passed to SWT widget constructors and
 * reports duplicate, incompatible and invalid styles.
 */
public class UseValidSWTStylesAuditRule extends CompilationUnitAuditRule
{
    public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
    {
        if (!(analysisTargetType instanceof CompilationUnitAnalysisTargetType) && 
            !(analysisTargetType instanceof JSPExpressionAnalysisTargetType))
            return false;
        return true;
    }
    
    public boolean isAppropriateFor(AnalysisTarget analysisTarget)
    {
        if (!(analysisTarget instanceof CompilationUnitAnalysisTarget) && 
            !(analysisTarget instanceof JSPExpressionAnalysisTarget))
            return false;
        return true;
    }
    
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        return new UseValidSWTStylesAuditRuleCodeAuditor(this, context, this);
    }
    
    public static class UseValidSWTStylesAuditRuleCodeAuditor extends AbstractCodeAuditor
    {
        final UseValidSWTStylesAuditRule rule;
        
        public UseValidSWTStylesAuditRuleCodeAuditor(UseValidSWTStylesAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) 
        {
            super(context, analysisItem);
            this.rule = rule;
        }

        /**
         * Reports at most one problem class per creation, in this order: duplicates, then
         * incompatible groups, then styles no class in the hierarchy accepts. The first duplicate
         * or incompatible pair ends the check.
         */
        public boolean visit(ClassInstanceCreation classInstanceCreation)
        {
            IMethodBinding methodBinding = classInstanceCreation.resolveConstructorBinding();
            ITypeBinding instanceTypeBinding;
            
            try
            {
                // A constructor without a binding yields a null here, and the NullPointerException
                // is how that case is detected.
                instanceTypeBinding = methodBinding.getDeclaringClass();
            }
            catch (NullPointerException e)
            {
                // No constructor binding available
                return true;
            }
            
            // Check to see if we are creating an instance of a subclass of widget.
            if (!ITypeBindingUtilities.isTypeOrSubtype(instanceTypeBinding, "org.eclipse.swt.widgets", "Widget"))
                return true;
            
            Object[] arguments = classInstanceCreation.arguments().toArray();
            ArrayList stylesParameterResult = null;
            // Starts at index 1 so that with new Button(parent, SWT.PUSH | SWT.BORDER) the parent
            // is skipped and [SWT.PUSH, SWT.BORDER] is taken. The first argument that parses as
            // styles wins.
            int i = 1;
            while (i < arguments.length && stylesParameterResult == null)
            { 
                //when the parent object is not passed in through
                //the constructor we must skip to the next argument
                //to get the styles. Only an object or a styles
                //argument will be in any of the arguments
                stylesParameterResult = computeStylesParameter((Expression) arguments[i], new ArrayList());
                i++;
            }

            // Index 0 is tried only after every later argument failed, for constructors whose
            // styles come first.
            if (stylesParameterResult == null && arguments.length > 0)
                //styles not found in any of the arguments,
                //so assume styles is first argument
                stylesParameterResult = computeStylesParameter((Expression) arguments[0], new ArrayList());
        
            if (stylesParameterResult != null && stylesParameterResult.size()!=0)
            {
                // Duplicates are checked before any style is removed, so both copies are still in
                // the list.
                if (checkToExcludeDuplicates(stylesParameterResult,classInstanceCreation))
                    return true;

                // Walks up the superclass chain checking incompatible groups for each class.
                // Reaching Object switches to the invalid-style pass, which always returns, so
                // Object's own groups are never fetched.
                for (ITypeBinding binding = instanceTypeBinding; ; binding = binding.getSuperclass())
                {
                    if (ITypeBindingUtilities.isType(binding, Object.class))
                    {
                        // Second walk over the same hierarchy. A style counts as valid if any
                        // class from the widget up to Object lists it.
                        for (ITypeBinding b = instanceTypeBinding; ; b = b.getSuperclass())
                        {
                            if (ITypeBindingUtilities.isType(b, Object.class))
                            {
                                // removeValidStyles shrinks this same list in place, so empty here
                                // means every style was accepted somewhere.
                                if (stylesParameterResult.isEmpty())
                                {
                                    // Every style is valid for the widget hierarchy
                                    return true;
                                }     
                                
                                // Invalid style
                                for (int x = 0; x < stylesParameterResult.size(); x++)
                                    createInvalidStylesFound((QualifiedName)stylesParameterResult.get(x), instanceTypeBinding);
                                
                                return true;
                            }

                            // Lookup is by fully qualified class name. A null or empty result
                            // means the class adds no valid styles.
                            String[] singleStyleSet = rule.getSingleArrayWidgetValidStyles(ASTNodeUtilities.getFullyQualifiedName(b));
                            
                            if (singleStyleSet != null && singleStyleSet.length != 0)
                                stylesParameterResult = removeValidStyles(stylesParameterResult, singleStyleSet); 
                        }
                    }

                    // Each inner array is a group of styles that may not be combined. The groups
                    // are checked against the full source list.
                    String[][] doubleStyleSet = rule.getDoubleArrayWidgetValidStyles(ASTNodeUtilities.getFullyQualifiedName(binding));
                    
                    if (doubleStyleSet != null && doubleStyleSet.length != 0)
                        if (checkToExcludeIncompatibles(stylesParameterResult, doubleStyleSet, binding.getName(), classInstanceCreation))
                            return true;
                }
            }
            
            // Valid Style

            return true;
        }

        /**
         * Returns the int-typed qualified names OR-ed in the expression, or null if any operand is
         * something else. Null means "not a styles argument", not "no styles". Values already
         * added stay in resultStyles, so callers pass a fresh list each time.
         */
        private ArrayList computeStylesParameter(Expression expression, ArrayList resultStyles)
        {
            if (expression instanceof InfixExpression)
            {
                InfixExpression infixExpression = (InfixExpression)expression;
                                
                // Any operator other than | disqualifies the whole argument.
                if (infixExpression.getOperator() != InfixExpression.Operator.OR)
                    return null;
                
                QualifiedName leftResult = verifyIsStyle(infixExpression.getLeftOperand());
                if (leftResult == null)
                    return null;
                resultStyles.add(leftResult);

                QualifiedName rightResult = verifyIsStyle(infixExpression.getRightOperand());
                if (rightResult == null)
                    return null;
                resultStyles.add(rightResult);

                // JDT puts the third and later operands of a chain such as A.X | A.Y | A.Z here.
                // The left and right operands hold only the first two.
                List extendedResult = infixExpression.extendedOperands();
                Iterator it = extendedResult.iterator();

                while (it.hasNext())
                {
                    Expression nth = (Expression)it.next();

                    // A parenthesised or nested operand is rejected rather than expanded.
                    if (!(nth instanceof QualifiedName))
                        return null;
                    
                    QualifiedName qualResult = verifyIsStyle(nth);
                    if (qualResult == null)
                        return null;
                    resultStyles.add(qualResult);
                }
                return resultStyles;
            }
            else if (expression instanceof QualifiedName)
            {
                QualifiedName qualResult = verifyIsStyle(expression);
                if (qualResult == null)
                    return null;
                resultStyles.add(qualResult);
                return resultStyles;
            }
            return null;
        }

        /**
         * Accepts only a qualified name whose resolved type is primitive int, so a name like
         * SWT.PUSH passes and a simple name or method call does not.
         */
        private QualifiedName verifyIsStyle(Expression node)
        {
            if (node instanceof QualifiedName)
            {
                QualifiedName qualName = (QualifiedName)node;
                if (qualName.resolveTypeBinding().isPrimitive() && qualName.resolveTypeBinding().getName().equals("int"))
                {
                    return qualName;
                }
            }
            return null;
        }

        /**
         * Compares the source text of each style. Reports only the first pair found and returns
         * true so the caller stops.
         */
        private boolean checkToExcludeDuplicates(ArrayList styleSetInSource, ClassInstanceCreation node)
        {
            for(int i = 0; i < styleSetInSource.size(); i++)
            {
                String currentStyle = ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(i));
                for(int j = 0; j<styleSetInSource.size(); j++)
                {
                    if ((i != j) & (ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(j)).equals(currentStyle)))
                    {
                        createDuplicateStylesFound((QualifiedName)styleSetInSource.get(i), (QualifiedName)styleSetInSource.get(j), node);
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Matching is textual against the source form of each style. A group entry written
         * differently from the source, such as fully qualified, never matches.
         */
        private boolean checkToExcludeIncompatibles(ArrayList styleSetInSource, String[][] validWidgetStylesForType, String widgetClassName, ClassInstanceCreation classInstanceCreation)
        {
            /* For every possible set of incompatible styles
            this will search through the source styles and find a match
            If a match is found then this will add the incompatible style to the list
            if (intersectingSet.size() >1) then error else continue search
            */
            
            for (int i = 0; i < validWidgetStylesForType.length; i++)
            {   
                // A one-element group cannot conflict with itself, so it is skipped.
                if (validWidgetStylesForType[i].length>1)
                {
                    ArrayList intersectingSet = new ArrayList(1);
                    
                    for (int j = 0; j < validWidgetStylesForType[i].length; j++)
                    {
                        for (int k = 0; k < styleSetInSource.size(); k++)
                        {
                            if (ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(k)).equals(validWidgetStylesForType[i][j]))
                            {
                                intersectingSet.add(styleSetInSource.get(k));
                                // Takes at most one source style per group member. Duplicates were
                                // already reported, so one is enough.
                                break;
                            }
                        }
                    }
                    
                    // With group {A.X, A.Y, A.Z} and source A.X | A.Z, two styles match and the
                    // first two matches are reported.
                    if (intersectingSet.size() > 1)
                    {
                        createIncompatibleStylesFound((QualifiedName)intersectingSet.get(0), (QualifiedName)intersectingSet.get(1), widgetClassName, classInstanceCreation);
                        return true;
                    }
                }
            }
            return false;
        }

        private ArrayList removeValidStyles(ArrayList styleSetInSource, String[] validWidgetStylesForType)
        {
            // Walks backwards so removing index i does not shift entries not yet visited. The same
            // list is mutated and returned.
            for(int i=styleSetInSource.size()-1; i>=0;i--)
            {
                String styleInSet = ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(i));
                for(int j=0; j<validWidgetStylesForType.length; j++)
                    if (styleInSet.equals(validWidgetStylesForType[j]))
                    {
                        styleSetInSource.remove(i);
                        break;
                    }
            }
            return styleSetInSource;
        }
        
        /**
         * The violation is placed on the type name of the creation. Each style gets its own delete
         * resolution, so either copy can be removed.
         */
        public void createDuplicateStylesFound(QualifiedName style1, QualifiedName style2, ClassInstanceCreation classInstanceCreation)
        {
            ASTNode node = getNameNode(classInstanceCreation);
            String className = getName(classInstanceCreation);
            
            int start = node.getStartPosition();
            int end = start + node.getLength();
            AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.duplicateStylesFound", getContext(), start, end, new String[] {ASTNodeUtilities.toString(style1), className});
    
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.duplicateStylesFound.replaceFirstStyle.", style1);
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.duplicateStylesFound.replaceSecondStyle.", style2);
            
            addViolation(violation);
        }
        
        public void createIncompatibleStylesFound(QualifiedName style1, QualifiedName style2, String className, ClassInstanceCreation classInstanceCreation)
        {
            ASTNode node = getNameNode(classInstanceCreation);
            String cName = getName(classInstanceCreation);
    
            int start = node.getStartPosition();
            int end = start + node.getLength();
            AuditViolationImpl violation =  new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.incompatibleStylesFound", getContext(), start, end, new String[] {ASTNodeUtilities.toString(style1), ASTNodeUtilities.toString(style2), className, cName});
            
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.incompatibleStylesFound.replaceFirstStyle.", style1);
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.incompatibleStylesFound.replaceSecondStyle.", style2);
            
            addViolation(violation);
        }
    
        /**
         * Unlike the other two, this violation is placed on the offending style itself, giving one
         * violation per invalid style.
         */
        public void createInvalidStylesFound(QualifiedName node, ITypeBinding widget)
        {
            AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.invalidStyleFound", getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(), new String[] {ASTNodeUtilities.toString(node), widget.getName()});
            
            addResolutionToDeleteWidgetStyle(violation, node);
            
            addViolation(violation);
        }
        
        private ASTNode getNameNode(ClassInstanceCreation classInstanceCreation)
        {
            //start CODE THAT VARIES WITH API LEVEL
            ASTNode node;
            
            // Under JLS2 the created type is reached through getName. Later levels use getType,
            // and calling the wrong one for the AST level throws.
            if (classInstanceCreation.getAST().apiLevel() == AST.JLS2)
            {
                node = classInstanceCreation.getName();
            }
            else
            {
                node = classInstanceCreation.getType();
            }
            //end CODE THAT VARIES WITH API LEVEL
            
            return node;
        }
        
        private String getName(ClassInstanceCreation classInstanceCreation)
        {
            //start CODE THAT VARIES WITH API LEVEL
            String className;
            
            if (classInstanceCreation.getAST().apiLevel() == AST.JLS2)
            {
                className = classInstanceCreation.getName().getFullyQualifiedName();
            }
            else
            {
                // Under JLS3 and later the simple name comes from the resolved type binding rather
                // than the source text.
                className = classInstanceCreation.getType().resolveBinding().getName();
            }
            //end CODE THAT VARIES WITH API LEVEL
            
            return className;
        }
    }
}
