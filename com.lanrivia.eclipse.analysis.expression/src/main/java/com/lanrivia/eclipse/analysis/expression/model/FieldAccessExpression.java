/*
 * Models a Java field read or write, `target.name`, so that it can be printed as source, visited,
 * copied, and run by reflection against live objects. The static-field factories pass a type
 * expression as the target. At run time a target whose value is a Class is taken as the class
 * itself, so static and instance fields share one code path. Both execute and assign evaluate the
 * target first, then find the field by walking the superclass chain, so fields of any visibility
 * in superclasses are reached.
 */
package com.lanrivia.eclipse.analysis.expression.model;

import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionContext;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionException;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.IVariableBinding;

public class FieldAccessExpression extends LeftHandSideExpression {
	
	//-----
	// Instance Property Values
	//-----
	private ExecutableExpression targetExpression;
	/**
	 * Declared type of the field, which getType also reports, so the expression's static type is
	 * known without running it.
	 */
	private TypeExpression fieldType;
	private String fieldName;
	
	//-----
	// Constructors
	//-----
	public FieldAccessExpression(ExecutableExpression targetExpression, 
								 TypeExpression fieldType,
								 String fieldName) {
		// A null target reference passes this check, but a target that is the null literal is
		// rejected, since `null.name` has no field to reach.
		if (targetExpression != null && targetExpression.isNull())
			throw new IllegalArgumentException("targetExpression cannot have a value of null");
		if (fieldType == null)
			throw new IllegalArgumentException("fieldType cannot be null");
		if (fieldName == null || fieldName.length() == 0)
			throw new IllegalArgumentException("fieldName must be a non-empty string");
		
		this.targetExpression = targetExpression;
		this.fieldType = fieldType;
		this.fieldName = fieldName;
	}
	
	
	//-----
	// Factory
	//-----
	public static FieldAccessExpression forInstanceField(ExecutableExpression targetExpression,
							 							 IVariableBinding field) {
		return new FieldAccessExpression(targetExpression, TypeExpression.forType(field.getType()), field.getName());
	}
	
	public static FieldAccessExpression forStaticField(String packageName,
	 												   String typeName,
	 												   TypeExpression fieldType,
	 												   String fieldName) {
		// The target is the named declaring type, which evaluates to a Class, so at run time the
		// access becomes static.
		return new FieldAccessExpression(TypeExpression.forType(packageName, typeName), fieldType, fieldName);
	}
	
	public static FieldAccessExpression forStaticField(IVariableBinding field) {
		return new FieldAccessExpression(TypeExpression.forType(field.getDeclaringClass()),
		 		  						 TypeExpression.forType(field.getType()),
			   							 field.getName());
	}
	
	public static FieldAccessExpression forStaticField(IField field) {
		try {
			// A qualified signature such as "Ljava.lang.String;" gives qualifier "java.lang" and
			// simple name "String", and these build the field type.
			String typeSignature = field.getTypeSignature(); 
			// An unqualified signature (source "QString;" or a primitive) has no package.
			String qualifier = Signature.getSignatureQualifier(typeSignature);
			return new FieldAccessExpression(TypeExpression.forType(field.getDeclaringType()),
											 TypeExpression.forType(qualifier.length() == 0 ? null : qualifier,
											 Signature.getSignatureSimpleName(typeSignature)),
											 field.getElementName());
		} catch (JavaModelException jme) {
			// Callers get null, not an exception, when the Java model cannot supply the signature.
			return null;
		}
	}

	
	//-----
	// Properties
	//-----
	public TypeExpression getType() {
		return fieldType;
	}
	
	public ExecutableExpression getTargetExpression() {
		return targetExpression;
	}
	
	public TypeExpression getFieldType() {
		return fieldType;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	
	
	//-----
	// Copy
	//-----
	public ExecutableExpression copyReplacing(ExecutableExpression existing, ExecutableExpression replacement) {
		// Replacement is decided by identity, not equality, and a match returns the replacement as
		// is.
		if (this == existing)
			return replacement;
		
		ExecutableExpression newTargetExpression = targetExpression.copyReplacing(existing, replacement);
		TypeExpression newFieldType = (TypeExpression)fieldType.copyReplacing(existing, replacement);
		ExpressionArrayCopyResult assertionCopy = copyReplacing(getAssertionValues(), existing, replacement);
		// Untouched children return themselves, so reference comparison shows whether anything
		// below changed; if nothing did, this instance is reused rather than copied.
		if (newTargetExpression != targetExpression ||
			newFieldType != fieldType ||    
			assertionCopy.copyRequired()) {
			FieldAccessExpression copy = new FieldAccessExpression(newTargetExpression, newFieldType, fieldName);
			// The copy carries over the symbolic name, the comment and the already-replaced
			// assertion values.
			copy.setSymbolicName(getSymbolicName());
			copy.setComment(getComment());
			copy.addAssertionValues(assertionCopy.getResult());
			return copy;
		}
		return this; 
	}
	
	
	//-----
	// Compilation
	//-----
	public void writeOn(CodeWriter writer, CompilationContext context) {
		// The target is written without parentheses, then `.name`; for example, a target printing
		// `obj` with field `count` gives `obj.count`.
		targetExpression.writeOn(writer, context);
		writer.print('.');
		writer.print(fieldName);
	}
	
	
	//-----
	// Analysis
	//-----
	public void accept(ExpressionVisitor visitor) {
		visitor.preVisit(this);
		boolean visitChildren = visitor.visit(this);
		if (visitChildren) {
			// Children are visited field type first, then target, the reverse of source order.
			fieldType.accept(visitor);
			targetExpression.accept(visitor);
		}
		visitor.endVisit(this);
		visitor.postVisit(this);
	}
	
	
	//-----
	// Execution
	//-----
	public ExecutionResult execute(ExecutionContext context) throws ExecutionException {
		ExecutionResult targetResult = targetExpression.execute(context);
		Object target = targetResult.getResultValue();
		// A Class value means static access: the field is looked up on that class, and Field.get
		// ignores its object argument for static fields.
		Class targetClass = (target instanceof Class) ? (Class)target : target.getClass();
		
		try {
			Field field = findField(targetClass, fieldName);
			// findField returns fields of any visibility, so access checks are lifted before
			// reading.
			field.setAccessible(true);
			return ExecutionResult.normalCompletion(field.getType(), field.get(target));
		} catch (Exception e) {
			throw new ExecutionException(false, e);
		} 
	}
	
	public ExecutionResult assign(ExecutableExpression expression, ExecutionContext context) throws ExecutionException {
		ExecutionResult targetResult = targetExpression.execute(context);
		Object target = targetResult.getResultValue();
		Class targetClass = (target instanceof Class) ? (Class)target : target.getClass();
		
		try {
			// The field is looked up before the value expression runs, so a missing field fails
			// without evaluating the value.
			Field field = findField(targetClass, fieldName);
			ExecutionResult valueResult = expression.execute(context);
			Object value = valueResult.getResultValue();
			field.setAccessible(true);
			field.set(target, value);
			
			// The result is the stored value, typed by the field's declared type.
			return ExecutionResult.normalCompletion(field.getType(), value);
		} catch (ExecutionException ee) {
			// Failures from the value expression pass through unchanged instead of being wrapped
			// again.
			throw ee;
		} catch (Exception e) {
			throw new ExecutionException(false, e);
		} 
	}
	
	
	//-----
	// Comments
	//-----
	protected void addAllCommentsTo(List comments) {
		super.addAllCommentsTo(comments);
		fieldType.addAllCommentsTo(comments);
		targetExpression.addAllCommentsTo(comments);
	}
	

	//-----
	// Debug
	//-----
	protected void writeDebugString(StringBuffer buffer) {
		targetExpression.writeDebugString(buffer);
		buffer.append('.');
		buffer.append(fieldName);
	}
	
	
	//-----
	// Helper
	//-----
	private Field findField(Class startingClass, String fieldName) 
		throws NoSuchFieldException, SecurityException {
		// The declared fields of each class are checked from startingClass up through
		// getSuperclass, nearest first, so a subclass field hides a same-named superclass field;
		// interfaces are not searched.
		Class targetClass = startingClass;
		while (targetClass != null) {
			Field field;
			try {
				field = targetClass.getDeclaredField(fieldName);
			} catch (NoSuchFieldException nsfe) {
				field = null;
			} 
			if (field != null)
				return field;
			
			targetClass = targetClass.getSuperclass();
		}
		
		// Reached once the chain ends above Object with no match.
		throw new NoSuchFieldException(fieldName);
	}
}
