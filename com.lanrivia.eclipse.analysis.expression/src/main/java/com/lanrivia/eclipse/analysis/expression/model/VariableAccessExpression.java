package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.util.List;

/**
 * A <code>VariableAccessExpression</code> represents the access of a local variable
 */
public class VariableAccessExpression extends LeftHandSideExpression {

	private TypeExpression variableType;
	private String variableName;
	private boolean canBeRenamed;
	
	/**
	 * Construct a new VariableAccessExpression whose name is derived from the type name.
	 * 
	 * @param variableType the type of the variable.
	 */
	public VariableAccessExpression(TypeExpression variableType) {
		this.variableType = variableType;
		// The variable name is the type name with its first character lowercased. For example,
		// "StringBuffer" gives "stringBuffer" and "T" gives "t". An empty type name gives an empty
		// variable name.
		String typeName = variableType.getTypeName();
		if (typeName.length() > 1) {
			this.variableName = new StringBuffer().append(Character.toLowerCase(typeName.charAt(0))).append(typeName.substring(1)).toString();
		} else {
			this.variableName = typeName.toLowerCase();
		}
		// Names derived from the type may later be renamed.
		this.canBeRenamed = true;
	}
	
	/**
	 * Construct a new VariableAccessExpression.
	 * 
	 * @param variableType the type of the variable.
	 * @param variableName the name of the variable.
	 */
	public VariableAccessExpression(TypeExpression variableType, String variableName) {
		this(variableType, variableName, true);
	}
	
	/**
	 * Construct a new VariableAccessExpression.
	 * 
	 * @param variableType the type of the variable.
	 * @param variableName the name of the variable.
	 * @param canBeRenamed whether the variable can be renamed.
	 */
	public VariableAccessExpression(TypeExpression variableType, String variableName, boolean canBeRenamed) {
		this.variableType = variableType;
		this.variableName = variableName;
		this.canBeRenamed = canBeRenamed;
	}
	
	/**
	 * This is a primary expression.
	 */
	public boolean isPrimary() {
		return true;
	}
	
	/**
	 * Answer the type of the variable.
	 * 
	 * @return the type of the variable.
	 */
	public TypeExpression getType() {
		return variableType;
	}
	
	/**
	 * Answer the type of the variable.
	 * 
	 * @return the type of the variable.
	 */
	public TypeExpression getVariableType() {
		return variableType;
	}
	
	/**
	 * Answer the variableName of this variable.
	 * 
	 * @return the name of the variable.
	 */
	public String getVariableName() {
		return variableName;
	}
	
	/**
	 * Set the name of this variable.
	 * 
	 * @param name the name of the variable.
	 */
	public void setVariableName(String name) {
		variableName = name;
	}
	
	/**
	 * Indicates whether this variable access can be renamed.
	 * 
	 * @return boolean indicating if the argument can be renamed.
	 */
	public boolean canBeRenamed() {
		return canBeRenamed;
	}
	

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#copyReplacing(ExecutableExpression, ExecutableExpression)
	 */
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		if (this == existing)
			return replacement;

		TypeExpression newVariableType = (TypeExpression) variableType.copyReplacing(existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
		if (newVariableType == variableType && !assertionCopy.copyRequired()) {
			return this;
		}
		// The name and rename flag carry over unchanged, so replacing the type keeps the same
		// variable name.
		VariableAccessExpression copy = new VariableAccessExpression(newVariableType, this.variableName, this.canBeRenamed);
		copy.setSymbolicName(getSymbolicName());
		copy.setComment(getComment());
		copy.addAssertionValues(assertionCopy.getResult());
		return copy;
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#writeOn(CodeWriter, CompilationContext)
	 */
	public void writeOn(CodeWriter writer, CompilationContext context) {
		// Only the name is written. The type never appears in the output.
		writer.print(variableName);
	}

	/**
	 * Equality is identity. Two accesses with the same name and type still count as different
	 * variables.
	 */
	public boolean equals(Object object) {
		if (this == object)
			return true;
		
		return false;
	}
	
	public int hashCode() {
		return primitiveHashCode();
	}
	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#accept(ExpressionVisitor)
	 */
	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			variableType.accept(visitor);
		}
		visitor.endVisit(this);
		visitor.postVisit(this);
	}

	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#execute(ExecutionContext)
	 **/
	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		try {
			// The access object itself, not its name, is handed to the context for lookup.
			return context.getVariable(this);
		} catch (ExecutionException exception) {
			// An ExecutionException passes through untouched. Any other exception is wrapped, so
			// callers only ever see ExecutionException.
			throw exception;
		} catch (Exception exception) {
			throw new ExecutionException(exception);
		}
	}
	
	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.LeftHandSideExpression#assign(ExecutableExpression, ExecutionContext)
	 */
	public ExecutionResult assign(ExecutableExpression expression, ExecutionContext context) throws ExecutionException {
		ExecutionResult result = expression.execute(context);
		// The variable is updated only when the right side completed without an exception. The
		// result is returned either way, so the exception still reaches the caller.
		if (result.getExceptionClassName() == null) {
			context.setVariable(this, result);
		}
		return result;
	}
	
	/**
	 * @see com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression#addAllCommentsTo(List)
	 */
	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		variableType.addAllCommentsTo(comments);
	}

	protected void writeDebugString(StringBuffer buffer) {
		buffer.append(variableName);
	}
}
