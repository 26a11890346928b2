/*
 * Flags uses of float and double, whether primitive or as the java.lang.Float and java.lang.Double
 * wrappers. It covers declarations, return types, literals, names, field accesses, array and
 * object creation, and method calls. createAnalyzer builds an auditor whose visit callbacks test
 * either a resolved binding or a written Type through one of two isFloatingPoint overloads, then
 * report through reportViolation. Parent checks keep one expression from being reported twice. A
 * literal or name passed straight into a call is left to the call, and the inner parts of a
 * qualified name are left to the whole name. Every visitor returns true, so nested nodes are still
 * examined.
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
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * This rule flags all usages of floats and doubles.
 * 
 * 
 * @see AbstractAuditRule
 * @see org.eclipse.jdt.core.dom.ASTVisitor
 */
public class FloatingPointUseAuditRule extends CompilationUnitAuditRule
{
    public FloatingPointUseAuditRule()
    {
        super();
    }

    /**
     * Accepts compilation-unit and JSP-expression target types only. A null type fails both
     * instanceof tests and yields false.
     */
    public boolean isAppropriateFor( AnalysisTargetType targetType )
    {
        if ( (targetType instanceof CompilationUnitAnalysisTargetType == false)
                && (targetType instanceof JSPExpressionAnalysisTargetType == false) )
        {
            return false;
        }
        return true;
    }

    /**
     * This is the instance-level form of the same filter and accepts the same two kinds of target.
     */
    public boolean isAppropriateFor( AnalysisTarget target )
    {
        if ( (target instanceof CompilationUnitAnalysisTarget == false)
                && (target instanceof JSPExpressionAnalysisTarget == false) )
        {
            return false;
        }
        return true;
    }

    /**
     * The rule is passed both as the owning rule and as the AnalysisItem for the base auditor.
     */
    public Analyzer createAnalyzer( AnalysisContext context )
    {
        return new FloatingPointUseCodeAuditor( this, context, this );
    }

    // //
    // Inner Class
    // //
    public static class FloatingPointUseCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * Holds the rule that created this auditor, and is set once in the constructor.
         */
        final FloatingPointUseAuditRule rule;

        public FloatingPointUseCodeAuditor( FloatingPointUseAuditRule rule, AnalysisContext context, AnalysisItem item )
        {
            super( context, item );
            this.rule = rule;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayCreation)
         */
        public boolean visit( final ArrayCreation node )
        {
            // The binding overload reduces arrays to their element type, so new double[3] and new
            // Double[2][2] are both reported over the whole creation expression.
            ITypeBinding type = node.resolveTypeBinding();
            if ( isFloatingPoint( type ) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.arrayCreation", node );
            }
            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
         */
        public boolean visit( final ClassInstanceCreation node )
        {
            // Flags constructions such as new Double(2.5). The literal 2.5 is skipped by the
            // NumberLiteral visitor, because its parent is this creation node.
            ITypeBinding type = node.resolveTypeBinding();
            if ( isFloatingPoint( type ) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.instanceCreation", node );
            }
            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(FieldAccess)
         */
        public boolean visit( final FieldAccess node )
        {
            // Covers accesses such as this.rate. An access that is a direct argument of a
            // constructor or method call, or the receiver of a call, has that call as its parent
            // and is not reported here.
            ITypeBinding binding = node.resolveTypeBinding();
            if ( isFloatingPoint( binding ) && !(node.getParent() instanceof ClassInstanceCreation)
                    && !(node.getParent() instanceof MethodInvocation) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.variable", node );
            }
            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(NumberLiteral)
         */
        public boolean visit( final NumberLiteral node )
        {
            // A literal's binding is double for 1.5 and float for 1.5f, while 15 is int and never
            // matches. Literals that are direct arguments of a constructor, a method call, or a
            // super call are skipped. In Math.floor(2.5), for example, the call is reported
            // because it returns double, and the literal is not.
            ITypeBinding type = node.resolveTypeBinding();
            if ( isFloatingPoint( type ) && !(node.getParent() instanceof ClassInstanceCreation)
                    && !(node.getParent() instanceof MethodInvocation)
                    && !(node.getParent() instanceof SuperConstructorInvocation)
                    && !(node.getParent() instanceof SuperMethodInvocation) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.literal", node );
            }

            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(MethodDeclaration)
         */
        public boolean visit( final MethodDeclaration node )
        {
            // Constructors have no return type, so only ordinary methods are checked. The Type
            // overload treats a null return type as not floating point.
            if ( !node.isConstructor() )
            {
                Type returnType = ASTNodeUtilities.getReturnType( node );
                if ( isFloatingPoint( returnType ) )
                {
                    reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.returnType", returnType );
                }
            }

            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(MethodInvocation)
         */
        public boolean visit( final MethodInvocation node )
        {
            // Reports on the method name rather than the whole call, so for a.getRate() only
            // getRate is marked. That name is not reported again by the SimpleName visitor,
            // because its binding is a method binding.
            ITypeBinding returnType = node.resolveTypeBinding();
            if ( isFloatingPoint( returnType ) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.invocation", node.getName() );
            }

            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(QualifiedName)
         */
        public boolean visit( final QualifiedName node )
        {
            // For a.b.c only the outermost name is checked. Its qualifier a.b, and the simple
            // names inside it, have a QualifiedName parent and are skipped. A fragment parent also
            // covers a name that is the whole initializer, as in double y = Config.RATE.
            ASTNode parent = node.getParent();
            if ( (parent instanceof SingleVariableDeclaration) || (parent instanceof VariableDeclarationFragment)
                    || (parent instanceof QualifiedName) )
            {
                // We want to skip those that come from variable declarations,
                // enclosing qualified names and SingleVariableDeclarations
                return true;
            }

            // Only variable bindings count, so type names and method names never match. A
            // floating-point variable that is a direct argument of a call or constructor, or the
            // receiver of a call, is not reported here.
            IBinding binding = node.resolveBinding();
            if ( (binding instanceof IVariableBinding) && (isFloatingPoint( ( (IVariableBinding)binding ).getType() ))
                    && !(node.getParent() instanceof ClassInstanceCreation)
                    && !(node.getParent() instanceof MethodInvocation) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.variable", node );
            }

            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(SimpleName)
         */
        public boolean visit( final SimpleName node )
        {
            // This uses the same parent filter as for qualified names. A simple name that is the
            // whole initializer, as in double y = x, has the fragment as its parent and is also
            // skipped.
            ASTNode parent = node.getParent();
            if ( (parent instanceof SingleVariableDeclaration) || (parent instanceof VariableDeclarationFragment)
                    || (parent instanceof QualifiedName) )
            {
                // We want to skip those that come from variable declarations,
                // qualified names and SingleVariableDeclarations
                return true;
            }

            // A float or double variable, whether local, parameter or field, is reported at each
            // use outside the skipped positions. For example, in x * 2.0 both x and the literal
            // are reported.
            IBinding binding = node.resolveBinding();
            if ( (binding instanceof IVariableBinding) && (isFloatingPoint( ( (IVariableBinding)binding ).getType() ))
                    && !(node.getParent() instanceof ClassInstanceCreation)
                    && !(node.getParent() instanceof MethodInvocation) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.variable", node );
            }

            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(SingleVariableDeclaration)
         */
        public boolean visit( final SingleVariableDeclaration node )
        {
            // Covers method parameters and other single declarations, such as catch or
            // enhanced-for variables. The violation marks the written type, so double[] values is
            // reported over the text double[].
            Type type = node.getType();
            if ( isFloatingPoint( type ) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.declaration", type );
            }

            return true;
        }

        /**
         * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(VariableDeclarationFragment)
         */
        public boolean visit( final VariableDeclarationFragment node )
        {
            // A fragment has no type of its own, so the type is taken from the enclosing field,
            // expression or statement declaration. Each fragment reports separately, so double a,
            // b; yields two violations over the same double type range.
            ASTNode parent = node.getParent();
            Type typeNode;
            if ( parent instanceof FieldDeclaration )
            {
                typeNode = ( (FieldDeclaration)parent ).getType();
            }
            else if ( parent instanceof VariableDeclarationExpression )
            {
                typeNode = ( (VariableDeclarationExpression)parent ).getType();
            }
            else if ( parent instanceof VariableDeclarationStatement )
            {
                typeNode = ( (VariableDeclarationStatement)parent ).getType();
            }
            else
            { // Catch oddities.
                // For any other parent the fragment is not reported, but its children are still
                // visited.
                return true;
            }

            if ( isFloatingPoint( typeNode ) )
            {
                reportViolation( "com.lanrivia.assist.eclipse.audit.floatingPointUse.declaration", typeNode );
            }

            return true;
        }

        /**
         * This is the resolved-binding test. A null binding, as for an unresolved expression,
         * gives false. An array binding is replaced by its element type, so double[][] is tested
         * as double. Only float, double, Float and Double match; List<Double> does not, because
         * its binding is the List type.
         */
        private boolean isFloatingPoint( ITypeBinding type )
        {
            if ( type == null )
            {
                return false;
            }

            if ( type.isArray() )
            {
                type = type.getElementType();
            }
            if ( ITypeBindingUtilities.isFloat( type ) || ITypeBindingUtilities.isDouble( type )
                    || ITypeBindingUtilities.isType( type, "java.lang.Float" )
                    || ITypeBindingUtilities.isType( type, "java.lang.Double" ) )
            {
                return true;
            }

            return false;
        }

        /**
         * This is the written-type test. A null type gives false, and an ArrayType is reduced to
         * its element type. Primitives match only by the FLOAT or DOUBLE code. For other types,
         * java.lang.Double matches by its text even without bindings, while Double written without
         * its package matches only if resolveBinding succeeds.
         */
        private boolean isFloatingPoint( Type type )
        {
            if ( type == null )
            {
                return false;
            }

            if ( type.isArrayType() )
            {
                type = ( (ArrayType)type ).getElementType();
            }
            if ( type.isPrimitiveType() )
            {
                PrimitiveType.Code code = ( (PrimitiveType)type ).getPrimitiveTypeCode();
                if ( (code == PrimitiveType.FLOAT) || (code == PrimitiveType.DOUBLE) )
                {
                    return true;
                }
            }
            else
            {
                String typeName = getSource( type );
                // A non-primitive type is matched when the string from getSource equals a fully
                // qualified wrapper name exactly, or when its resolved binding is a wrapper type.
                if ( typeName.equals( "java.lang.Float" ) || typeName.equals( "java.lang.Double" )
                        || isFloatingPoint( type.resolveBinding() ) )
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Records one violation with no message parameters over the node's source range. The end
         * offset is exclusive, so a node at offset 200 with length 6 covers 200 to 206.
         */
        protected void reportViolation( String violationId, ASTNode node )
        {
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();

            AuditViolationImpl violation = new AuditViolationImpl( violationId,
                    this.getContext(),
                    startIndex,
                    endIndex,
                    EMPTY_PARAMETERS );
            addViolation( violation );
        }
    }
}
