/*
 * Audits concrete classes that implement java.io.Externalizable so that their state cannot be
 * overwritten by a later readExternal call. Each such class must declare a public
 * readExternal(ObjectInput) that is synchronized. When the preference is ALL, its body must also
 * be the guard "if (!init) { init = true; ... } else { throw new IllegalStateException(); }". The
 * rule reports which targets it handles and creates the nested auditor, which walks the AST.
 * visit(TypeDeclaration) runs the checks, and isFormat1 stores the guard field in initFieldName,
 * which visit(Assignment) then uses to flag writes to that field. Per-type state is pushed on
 * entry and popped in endVisit, so nested types restore the enclosing type's state.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.security;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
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

import java.util.List;
import java.util.Stack;

import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class PreventOverwritingOfExternalizableObjectsAuditRule
		extends CompilationUnitAuditRule {
    
    /**
     * Appended to the rule's preference identifier to form the key that holds the readExternal
     * pattern setting.
     */
    protected static final String READEXTERNALPATTERNS_PREFERENCE_SUFFIX =
        ".readExternalPatterns";
    
    /**
     * The only two values the pattern setting may take: NONE turns the body-shape check off and
     * ALL turns it on.
     */
    private final static int NONE = 0;
    private final static int ALL = 255;
	
	public PreventOverwritingOfExternalizableObjectsAuditRule() {
		super();
	}
	
	/**
	 * Accepts both compilation units and JSP expressions; the isAppropriateFor(AnalysisTarget)
	 * overload below applies the same test to target instances.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if (targetType instanceof CompilationUnitAnalysisTargetType
        		|| targetType instanceof JSPExpressionAnalysisTargetType)
            return true;
        
        return false;
    }
	
	public boolean isAppropriateFor(AnalysisTarget target) {
		if (target instanceof CompilationUnitAnalysisTarget
				|| target instanceof JSPExpressionAnalysisTarget)
			return true;
		
		return false;
	}
    
    /**
     * The rule is passed twice, once as the owning rule whose preference the auditor reads and
     * once as the analysis item of its violations.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
        return new PreventOverwritingOfExternalizableObjectsCodeAuditor(this, context, this);
    }
    
    /**
     * setDefault runs before getInt, so an unset key reads as ALL and the pattern check is on by
     * default.
     */
    private int getReadExternalPatternsRequired() {
        // The preference id is the preference identifier plus the readExternalPatterns suffix.
        String preferenceName = getPreferenceIdentifier()
                + READEXTERNALPATTERNS_PREFERENCE_SUFFIX;
        
        getPreferenceStore().setDefault(preferenceName, ALL);
        
        return getPreferenceStore().getInt(preferenceName);
    }
    
    /**
     * Only NONE or ALL are stored and any other value throws IllegalArgumentException, which keeps
     * the setting within what visit(TypeDeclaration) accepts.
     */
    private void setReadExternalPatternsRequired(int rule) {
        if ((rule == NONE) || (rule == ALL)) {
            String preferenceName = getPreferenceIdentifier()
                    + READEXTERNALPATTERNS_PREFERENCE_SUFFIX;
            getPreferenceStore().setValue(preferenceName, rule);
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static class PreventOverwritingOfExternalizableObjectsCodeAuditor
    		extends AbstractCodeAuditor {
        
        final PreventOverwritingOfExternalizableObjectsAuditRule rule;
        
        /**
         * Contains the current type being analyzed, or null if not inside a type.
         */
		private TypeDeclaration currentType;
        
		/**
		 * Contains the name of the init boolean field,
		 * (exp in "if (!exp) { ... } else { throw new IllegalStateException(); }"),
		 * or null if no such expression can be found.
		 */
		private String initFieldName;
		
		/**
		 * Set while a method declaration is being visited; visit(Assignment) inspects assignments
		 * only while it is true.
		 */
		private boolean isInMethodDeclaration;
		
		/**
		 * Counts accepted writes to the init field in the current method, so the second write
		 * inside readExternal is flagged; it is reset when the method ends.
		 */
		private int initBooleanReAssignCounter;
		
		/**
		 * Holds one {currentType, initFieldName} pair for each type being visited, restored in
		 * endVisit(TypeDeclaration).
		 */
		private final Stack typeStateStack = new Stack();

        /**
         * Creates a new instance of
         * <CODE>PreventOverwritingOfExternalizableObjectsCodeAuditor</CODE>.
         */
        public PreventOverwritingOfExternalizableObjectsCodeAuditor(
        		PreventOverwritingOfExternalizableObjectsAuditRule rule,
        		AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
            currentType = null;
            initFieldName = null;
            isInMethodDeclaration = false;
            initBooleanReAssignCounter = 0;
        }

		public boolean visit(TypeDeclaration node) {
			// The push comes before every early return, so each visit has exactly one matching pop
			// in endVisit. Interfaces, abstract types and types that are not Externalizable keep
			// the enclosing type's values.
			typeStateStack.push(new Object[] { currentType, initFieldName });
			if (node.isInterface())
				return true;
			
			int modifiers = node.getModifiers();
			if (Modifier.isAbstract(modifiers))
				return true;
			
			ITypeBinding typeBinding = node.resolveBinding();
			if ( ! isExternalizableObject(typeBinding))
				return true;
			
			// Set only for concrete Externalizable types; getLocalThisAccessFieldName and
			// visit(Assignment) return or do nothing while it is null.
			currentType = node;
			MethodDeclaration[] methods = node.getMethods();
			MethodDeclaration readExternalMethod = null;
			// Takes the first method that isReadExternalMethod accepts. A readExternal that is not
			// public or has the wrong parameters does not count, so its class gets the
			// not-declared violation.
			for (int i = 0; i < methods.length; i++) {
				IMethodBinding mb = methods[i].resolveBinding();
				if (isReadExternalMethod(mb)) {
					readExternalMethod = methods[i];
					break;
				}
			}
			
			// if readExternal method not found then create violation.
			if (readExternalMethod == null) {
				createReadExternalNotDeclaredViolation(node);
				return true;
			}
			
			// check that readExternal is public. (done in method binding)
			
			// check that readExternal is synchronized.
			if ( ! Modifier.isSynchronized(readExternalMethod.getModifiers())) {
				// Returning here skips the pattern check, so a type gets at most one of the
				// not-declared, not-synchronized or wrong-format violations.
				createReadExternalNotSynchronizedViolation(readExternalMethod);
				return true;
			}
			
			// The preference is read again for each audited type; a stored value other than NONE
			// or ALL makes the visit throw IllegalStateException.
			int rpattern = rule.getReadExternalPatternsRequired();
			if (rpattern == rule.NONE) {
				// flag is off, don't audit.
				return true;
			} else if (rpattern == rule.ALL) {
				// flag is on, the pattern is checked below.
			} else {
				// programming error.
				throw new IllegalStateException();
			}
			
			// at this point we must check for the readExternal pattern.
			
			// check whether readExternal matches one of the patterns.
			if (isFormat1(readExternalMethod)) {
				// readExternal matches one of the patterns, clear and go.
				return true;
			} else {
				// isFormat1 may already have set initFieldName before failing a later check, so
				// assignment checks can still run for this type.
				createReadExternalWrongFormatViolation(readExternalMethod, node.getName().getIdentifier());
				return true;
			}
		}
		
		/**
		 * Each pop matches the push made in visit(TypeDeclaration) for the same node.
		 */
		public void endVisit(TypeDeclaration node) {
			// restore the enclosing type's state.
			Object[] saved = (Object[]) typeStateStack.pop();
			currentType = (TypeDeclaration) saved[0];
			initFieldName = (String) saved[1];
		}
		
		public boolean visit(MethodDeclaration node) {
			isInMethodDeclaration = true;
			return true;
		}
		
		public void endVisit(MethodDeclaration node) {
			isInMethodDeclaration = false;
			initBooleanReAssignCounter = 0;
		}
		
		/**
		 * isFormat1 runs during the type visit, before the type's methods are visited, so
		 * initFieldName is known here. Example: inside readExternal the first "init = true" raises
		 * the counter to 1, and a later "this.init = false" there is flagged. Any write to init in
		 * another method is flagged at once.
		 */
		public boolean visit(Assignment node) {
			if (currentType != null && initFieldName != null && isInMethodDeclaration) {
				if (isLHSExpressionThisSimpleName(node.getLeftHandSide(), initFieldName)) {
					// The IMethodBinding comes from the declaration that
					// ASTNodeUtilities.getMethod returns for this assignment.
					IMethodBinding mb = ASTNodeUtilities.getMethod(node).resolveBinding();
					if ( ! isReadExternalMethod(mb)) {
						// a method other than readExternal is trying to set init.
						createCannotReassignInitBoolean(node);
					} else if (initBooleanReAssignCounter != 0) {
						// too many readExternal re-assignments.
						createCannotReassignInitBoolean(node);
					} else {
						initBooleanReAssignCounter++;
					}
				}
			}
			return true;
		}
		
		/**
		 * Highlights the type's name and passes its simple name as the message parameter.
		 */
		private void createReadExternalNotDeclaredViolation(TypeDeclaration node) {
			CharacterRange characterRange = highlightName(node);
			
    	    int startIndex = characterRange.getStartIndex();
    	    int endIndex = characterRange.getEndIndex();
    	    
    	    AuditViolationImpl violation = new AuditViolationImpl(
    	        "com.lanrivia.assist.eclipse.analysis.preventOverwritingOfExternalizableObjects.readExternalNotDeclared",
    	        getContext(), startIndex, endIndex, new String[] { node.getName().getIdentifier() });
    	    
    	    addViolation(violation);
		}
		
		/**
		 * Throws IllegalStateException if given a method that is not readExternal. The resolution
		 * writes " synchronized" at the end offset of the visibility modifier, turning "public
		 * void" into "public synchronized void".
		 */
		private void createReadExternalNotSynchronizedViolation(MethodDeclaration node) {
			IMethodBinding methodBinding = node.resolveBinding();
			if ( ! isReadExternalMethod(methodBinding))
				throw new IllegalStateException();
			
			CharacterRange characterRangeHighlight = highlightName(node);
    	    int startHighlightIndex = characterRangeHighlight.getStartIndex();
    	    int endHighlightIndex = characterRangeHighlight.getEndIndex();
    	    
    	    int startReplaceIndex = getRangeOfVisibilityModifier(node).getEndIndex();
    	    
    	    AuditViolationImpl violation = new AuditViolationImpl(
    	        "com.lanrivia.assist.eclipse.analysis.preventOverwritingOfExternalizableObjects.readExternalNotSynchronized",
    	        getContext(), startHighlightIndex, endHighlightIndex, AbstractAuditRule.EMPTY_PARAMETERS);
	        
	        violation.setReplaceTextResolutionParameters("com.lanrivia.assist.eclipse.analysis.preventOverwritingOfExternalizableObjects.readExternalNotSynchronized.makeSynchronized",
	                startReplaceIndex, startReplaceIndex - 1, " synchronized");
	        
	        addViolation(violation);
		}
		
		/**
		 * Highlights the method name and passes the enclosing type's simple name as the message
		 * parameter.
		 */
		private void createReadExternalWrongFormatViolation(MethodDeclaration node, String typeName) {
			IMethodBinding methodBinding = node.resolveBinding();
			if ( ! isReadExternalMethod(methodBinding))
				throw new IllegalStateException();
			
			CharacterRange characterRangeHighlight = highlightName(node);
			int startHighlightIndex = characterRangeHighlight.getStartIndex();
			int endHighlightIndex = characterRangeHighlight.getEndIndex();
			
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.analysis.preventOverwritingOfExternalizableObjects.readExternalWrongFormat",
				getContext(), startHighlightIndex, endHighlightIndex, new String[] { typeName });
			
			addViolation(violation);
		}
		
		/**
		 * Highlights the whole assignment, from its start offset to start plus length.
		 */
		private void createCannotReassignInitBoolean(Assignment node) {
			int startHighlightIndex = node.getStartPosition();
			int endHighlightIndex = startHighlightIndex + node.getLength();
			
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.analysis.preventOverwritingOfExternalizableObjects.cannotReassignInitBoolean",
				getContext(), startHighlightIndex, endHighlightIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			
			addViolation(violation);
		}
		
		/**
		 * A null binding means the type could not be resolved, so it is treated as not
		 * Externalizable and skipped.
		 */
		private boolean isExternalizableObject(ITypeBinding typeBinding) {
			if (typeBinding == null)
				return false;
			
			return ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.io", "Externalizable");
		}
		
		/**
		 * A match needs the name readExternal, the public modifier and exactly one parameter whose
		 * type is java.io.ObjectInput or a subtype; the return type is not checked.
		 */
		private boolean isReadExternalMethod(IMethodBinding methodBinding) {
            if (methodBinding == null)
                return false;

             if ( ! "readExternal".equals(methodBinding.getName()))
                return false;
             
             int modifiers = methodBinding.getModifiers();
             
             if ( ! Modifier.isPublic(modifiers))
            	 return false;
             
             ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
             if (parameterTypes.length != 1)
            	 return false;
             else if (ITypeBindingUtilities.isTypeOrSubtype(parameterTypes[0], "java.io", "ObjectInput"))
            	 return true;
             else
            	 return false;
         }
		
		/**
		 * Accepts only a body made of one if statement whose then and else branches are both
		 * blocks. Each branch below a failed check returns false.
		 */
		private boolean isFormat1(MethodDeclaration node) {
			
			Block block = node.getBody();
			List statements = block.statements();
			
			if (statements.size() != 1)
				return false;
			
			Statement singleStatement = ((Statement)statements.get(0));
			IfStatement ifStatement = null;
			
			// check if singleStatement is an IfStatement
			if (singleStatement instanceof IfStatement)
				ifStatement = (IfStatement) singleStatement;
			
			// return false if singleStatement is not an IfStatement
			if (ifStatement == null)
				return false;
			
			Expression ifExpression = ifStatement.getExpression();
			Statement thenStatement = ifStatement.getThenStatement();
			Statement elseStatement = ifStatement.getElseStatement();
			// return false if argument is null.
			if (ifExpression == null || thenStatement == null || elseStatement == null)
				return false;
			
			// 'then' and 'else' statements should now be Blocks.
			if ( ! (thenStatement instanceof Block && elseStatement instanceof Block))
				return false;
			
			Block thenBlock = (Block) thenStatement;
			Block elseBlock = (Block) elseStatement;
			
			String operator = null;
			// The condition must be a "!" prefix on a boolean operand, so "if (init == false)" or
			// "if (!(init))" are rejected.
			if (ifExpression instanceof PrefixExpression) {
				PrefixExpression prefixExpression = ((PrefixExpression)ifExpression);
				operator = prefixExpression.getOperator().toString();
				if ( ! operator.equals("!"))
					return false;
				
				// expression must be boolean typed
				if ( ! ITypeBindingUtilities.isBoolean(prefixExpression.resolveTypeBinding()))
					return false;
				
				// init field name is to be resolved.
				if (prefixExpression.getOperand() instanceof SimpleName) {
					// The operand is either a bare name or this.name on the current type; its
					// identifier becomes initFieldName.
					SimpleName booleanSimpleName = (SimpleName)prefixExpression.getOperand();
					initFieldName = booleanSimpleName.getIdentifier();
				} else {
					initFieldName = getLocalThisAccessFieldName(prefixExpression.getOperand());
				}
				
				// return false, init name can't be resolved.
				if (initFieldName == null)
					return false;
				
				// check if block contains only one statement
				if (elseBlock.statements().size() != 1)
					return false;
				
				// expect a throw statement
				if (elseBlock.statements().get(0) instanceof ThrowStatement) {
				
					// The else block must hold exactly one "throw new X(...)" where X is
					// IllegalStateException or a subtype; throwing a variable fails the check.
					ThrowStatement throwStatement = (ThrowStatement)elseBlock.statements().get(0);
					if (throwStatement.getExpression() instanceof ClassInstanceCreation) {
						ClassInstanceCreation instanceCreation = (ClassInstanceCreation) throwStatement.getExpression();
						ITypeBinding typeBinding = instanceCreation.resolveTypeBinding();
						if (!ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.lang", "IllegalStateException"))
							return false;
						
						// Expect at least one assignment statement, if no
						// assignment statement then return false.
						if (thenBlock.statements().size() < 1)
							return false;
						
						// Only the first then-block statement is checked: it must set the init
						// field to the literal true, and any later statements are accepted as they
						// are.
						Statement firstStatementInThenBlock = (Statement) thenBlock.statements().get(0);
						Assignment assignmentInThenBlock = null;
						
						if (firstStatementInThenBlock instanceof ExpressionStatement)
							if (((ExpressionStatement)firstStatementInThenBlock).getExpression() instanceof Assignment)
								assignmentInThenBlock = (Assignment)((ExpressionStatement)firstStatementInThenBlock).getExpression();
						
						// return false, if the first statement is not an assignment statement.
						if (assignmentInThenBlock == null)
							return false;
						
						Expression thenBlockLHS = assignmentInThenBlock.getLeftHandSide();
						Expression thenBlockRHS = assignmentInThenBlock.getRightHandSide();
						
						// check that LHS is the field name being reset.
						if ( ! isLHSExpressionThisSimpleName(thenBlockLHS, initFieldName))
							return false;
						
						// check that initField is assigned to true.
						if (thenBlockRHS instanceof BooleanLiteral) {
							BooleanLiteral thenBlockRHSBooleanLiteral = (BooleanLiteral) thenBlockRHS;
							if ( ! thenBlockRHSBooleanLiteral.booleanValue())
								return false;
							
							// if it passes all of that it _might_ be right.
							return true;
						}
						
						// the init field must be assigned a boolean literal.
						return false;
						
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		/**
		 * Compares identifiers only, so a bare name matches whenever its identifier equals
		 * fieldName, and a null lhs or fieldName gives false.
		 */
		private boolean isLHSExpressionThisSimpleName(Expression lhs, String fieldName) {
			String lhsStr = null;
			if (lhs == null || fieldName == null)
				return false;
			
			if (lhs instanceof SimpleName)
				lhsStr = ((SimpleName)lhs).getIdentifier();
			else
				lhsStr = getLocalThisAccessFieldName(lhs);
			
			return (fieldName.equals(lhsStr));
		}
		
		/**
		 * Returns the field identifier only for "this.x" whose this-expression resolves to
		 * currentType's fully qualified name; it returns null otherwise, including when
		 * currentType is null.
		 */
		private String getLocalThisAccessFieldName(Expression expression) {
			if (expression == null || currentType == null)
				return null;
			
			if ((expression instanceof FieldAccess)
					&& ((FieldAccess)expression).getExpression() instanceof ThisExpression
					&& ITypeBindingUtilities.isType(((ThisExpression) ((FieldAccess) expression).getExpression()).resolveTypeBinding(), ASTNodeUtilities.getFullyQualifiedName(currentType.resolveBinding()))) {
				return ((FieldAccess)expression).getName().getIdentifier();
			} else {
				return null;
			}
		}
    }
}
