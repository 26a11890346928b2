/*
 * Models one fixture proposed for a generated test: a value expression, a field name held in a
 * variable-access expression, optional initialization expressions kept sorted by source, and an
 * optional accessor method name. setExistingFixture copies the field and accessor names from a
 * fixture already in the test class. writeCreationOn prints the statements that create and
 * initialize the fixture. writeReferenceOn prints how later code refers to it: an accessor call,
 * the field name, or the value inline. SORT_BY_VALUE orders fixtures by the source of their value,
 * then by their initializers.
 */
package com.lanrivia.assist.eclipse.junit.model.proposed;

import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixture;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.LeftHandSideExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.ExpressionCodeWriter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.core.IMethod;

/**
 * Represents a fixture proposed for a unit test case.
 *
 */
public class ProposedUnitTestFixture {

	private boolean inherited;
	private ExistingUnitTestFixture existingFixture;
	private VariableAccessExpression fieldAccess;
	private ExecutableExpression value;
	/**
	 * Stays null until the first initialization expression is added. hasSimpleCreation,
	 * asExpression and writeCreationOn treat null as "no initializers", and nothing sets this
	 * field back to an empty list.
	 */
	private ArrayList initializationExpressions = null;
	private String accessorMethodName;
	
	/**
	 * Compares the source of the values first. If they match, the fixture with fewer
	 * initialization expressions comes first. If the counts also match, the initializers are
	 * compared pair by pair by source. For example, two fixtures with the same value and 0 against
	 * 2 initializers give 0 - 2 = -2. The result is 0 only when every source matches, and both
	 * values must be non-null.
	 */
	public static final Comparator SORT_BY_VALUE = new Comparator() {
		public int compare(Object firstValue, Object secondValue) {
			ProposedUnitTestFixture firstFixture = (ProposedUnitTestFixture) firstValue;
			ProposedUnitTestFixture secondFixture = (ProposedUnitTestFixture) secondValue;
			String firstSource = firstFixture.getValue().getSource();
			String secondSource = secondFixture.getValue().getSource();
			int result = firstSource.compareTo(secondSource);
			if (result != 0)
				return result;
			ArrayList firstList = firstFixture.getInitializationExpressions();
			ArrayList secondList = secondFixture.getInitializationExpressions();
			int firstCount = firstList.size();
			result = firstCount - secondList.size();
			if (result != 0)
				return result;
			for (int i = 0; i < firstCount; i++) {
				ExecutableExpression firstExpression = (ExecutableExpression) firstList.get(i);
				ExecutableExpression secondExpression = (ExecutableExpression) secondList.get(i);
				firstSource = firstExpression.getSource();
				secondSource = secondExpression.getSource();
				result = firstSource.compareTo(secondSource);
				if (result != 0)
					return result;
			}
			return 0;
		}
	};
		
	public ProposedUnitTestFixture(TypeExpression type, ExecutableExpression value) {
		// The field starts with a null name until setFieldName or setExistingFixture gives it one.
		// While the name is null, the writers print the value without a name.
		this.fieldAccess = new VariableAccessExpression(type, null);
		this.value = value;
	}
		
	public boolean isInherited() {
		return inherited;
	}
	
	public void setInherited(boolean isInherited) {
		this.inherited = isInherited;
	}

	public ExistingUnitTestFixture getExistingFixture() {
		return existingFixture;
	}
	
	/**
	 * Passing null only drops the link. A field name or accessor name set earlier is kept.
	 */
	public void setExistingFixture(ExistingUnitTestFixture fixture) {
		existingFixture = fixture;
		if (existingFixture != null) {
			setFieldName(existingFixture.getField().getElementName());
			IMethod method = existingFixture.getAccessorMethod();
			if (method != null)
				setAccessorMethodName(method.getElementName());			
		}
	}
	
	public VariableAccessExpression getFieldAccess() {
		return fieldAccess;
	}
	
	public ExecutableExpression getValue() {
		return value;
	}
	
	public boolean hasSimpleCreation() {
		if (initializationExpressions == null)
			return true;
		return false;
	}
	
	/**
	 * When there are no initializers this returns a new empty list, so adding to it does not
	 * change the fixture. Otherwise it returns the live internal list.
	 */
	public ArrayList getInitializationExpressions() {
		if (initializationExpressions == null) {
			return new ArrayList();
		}
		return initializationExpressions;
	}
	
	/**
	 * Inserts the expression before the first existing one that SORT_BY_SOURCE ranks after it,
	 * which keeps the list sorted. An expression that ties goes after the ones already present,
	 * and duplicates are kept. For example, adding b to [a, c] gives [a, b, c].
	 */
	public void addInitializationExpression(ExecutableExpression expression) {
		if (initializationExpressions != null) {
			int count = initializationExpressions.size();
			for (int i = 0; i < count; i++) {
				ExecutableExpression existing = (ExecutableExpression) initializationExpressions.get(i);
				if (ExecutableExpression.SORT_BY_SOURCE.compare(existing, expression) > 0) {
					initializationExpressions.add(i, expression);
					return;
				}
			}
			initializationExpressions.add(expression);
		}
		else {
			initializationExpressions = new ArrayList();
			initializationExpressions.add(expression);
		}
	}
	
	public String getFieldName() {
		return fieldAccess.getVariableName();
	}
	
	public void setFieldName(String name) {
		fieldAccess.setVariableName(name);
	}
	
	public String getAccessorMethodName() {
		return accessorMethodName;
	}
	
	public void setAccessorMethodName(String name) {
		accessorMethodName = name;
	}
	
	/**
	 * With no initializers the fixture is just its value. Otherwise it becomes a sequence: the
	 * value assigned to the field access, then the initializers, with the assignment at primary
	 * index 0.
	 */
	public ExecutableExpression asExpression() {
		if (initializationExpressions == null)
			return getValue();
		ArrayList expressions = new ArrayList();
		expressions.add(getValue().assignTo(getFieldAccess()));
		expressions.addAll(initializationExpressions);
		return new ExpressionSequence(0, expressions);
	}
	
	public void writeCreationOn(ExpressionCodeWriter writer) {
		writeCreationOn(writer, null);
	}
	
	/**
	 * A non-null typeName turns the creation into a declaration, as in "Type name = value;". A
	 * mock value is written as its generated expression, but its comments are still read from the
	 * original value through getValue.
	 */
	public void writeCreationOn(ExpressionCodeWriter writer, String typeName) {
		ExecutableExpression createValue = value;
		if (createValue instanceof MockObjectExpression) {
			createValue = ((MockObjectExpression) createValue).getGeneratedExpression();
		}
		String fieldName = getFieldName();
		// The value and every initializer are passed to preStatement before any text is printed.
		// The initializers are passed with the false flag.
		writer.preStatement(createValue);
		if (initializationExpressions != null) {
			int count = initializationExpressions.size();
			for (int i = 0; i < count; i++) {
				ExecutableExpression expression = (ExecutableExpression) initializationExpressions.get(i);
				writer.preStatement(expression, false);
			}
		}
		// Each element of a sequence becomes its own statement. Only the primary element is bound
		// to the field name. If it is an assignment, its local variable is renamed to the field
		// name; otherwise the "Type name = " prefix is printed. The value's comments go after the
		// last element.
		if (createValue instanceof ExpressionSequence) {
			int primaryIndex = ((ExpressionSequence) createValue).getPrimaryIndex();
			ExecutableExpression[] expressions = ((ExpressionSequence) createValue).getExpressions();
			for (int i = 0; i < expressions.length; i++) {
				ExecutableExpression expression = expressions[i];
				if ((i == primaryIndex) && (fieldName != null)) {
					if (expression instanceof AssignmentExpression) {
						LeftHandSideExpression leftHandSide = ((AssignmentExpression) expression).getLeftHandSide();
						if (leftHandSide instanceof VariableAccessExpression) {
							writer.renameLocalVariable((VariableAccessExpression) leftHandSide, fieldName);
						}
					}
					else {
						if (typeName != null) {
							writer.print(typeName);
							writer.print(' ');
						}
						writer.print(fieldName);
						writer.print(" = ");
					}
				}
				writer.writeExpression(expression);
				if (i == expressions.length - 1)
					writeComments(writer, getValue());
				writer.println(';');
			}
		}
		else {
			// With no field name, the value is printed as a bare expression statement.
			if (fieldName != null) {
				if (typeName != null) {
					writer.print(typeName);
					writer.print(' ');
				}
				writer.print(fieldName);
				writer.print(" = ");
			}
			writer.writeExpression(createValue);
			writeComments(writer, getValue());
			writer.println(';');
		}

		// The initializers come after the creation statements, in their sorted order, and each
		// carries its own comments.
		if (initializationExpressions != null) {
			int count = initializationExpressions.size();
			for (int i = 0; i < count; i++) {
				ExecutableExpression expression = (ExecutableExpression) initializationExpressions.get(i);
				writer.writeExpression(expression);
				writeComments(writer, expression);
				writer.println(';');
			}
		}
	}
	
	/**
	 * Uses the accessor call first, then the field name, and as a last resort prints the whole
	 * value expression.
	 */
	public void writeReferenceOn(ExpressionCodeWriter writer) {
		if (accessorMethodName != null) {
			writer.print(accessorMethodName);
			writer.print("()");
		}
		else {
			String fieldName = getFieldName();
			if (fieldName != null)
				writer.print(fieldName);
			else
				writer.writeExpression(getValue());
		}
	}
	
	public String toString() {
		String fieldName = getFieldName();
		if (fieldName != null) {
			 return new StringBuffer(String.valueOf(fieldName)).append(" = ").append(getValue().getSource()).toString();
		}
		 else
			return getValue().getSource();
	}
	
	/**
	 * There are no children to visit, so the result of visit is ignored, and endVisit is always
	 * called.
	 */
	public void accept(ProposedUnitTestVisitor visitor) {
		visitor.visit(this);
		visitor.endVisit(this);
	}

	private void writeComments(CodeWriter writer, ExecutableExpression expression) {
		List comments = expression.getAllComments();
		int count = comments.size();

		if (count > 0) {
			writer.print(" /* ");
			for (int i = 0; i < count; i++) {
				if (i > 0)
					writer.print(", ");
				writer.print((String) comments.get(i));
			}
			writer.print(" */");
		}
	}
	
}
