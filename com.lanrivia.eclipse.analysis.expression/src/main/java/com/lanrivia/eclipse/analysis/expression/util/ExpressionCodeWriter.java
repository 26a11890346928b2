/*
 * Renders expression model trees as Java source text, printing every fragment through a wrapped
 * target writer while the class itself serves as the visitor. Each visit method prints its node
 * and returns false, recursing into children on its own so that it controls separators,
 * parentheses and casts. Shared state spans calls: two maps keep distinct variables from printing
 * under the same name, a set records build sequences already emitted, and a flag switches type
 * printing to raw form. Calling preStatement before printing a statement emits the build sequences
 * of its mock objects as separate statements and marks them written, so the statement itself then
 * prints only their primary variables.
 */
package com.lanrivia.eclipse.analysis.expression.util;

import com.lanrivia.eclipse.analysis.expression.model.AbstractExpressionVisitor;
import com.lanrivia.eclipse.analysis.expression.model.ArrayAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayInitializationExpression;
import com.lanrivia.eclipse.analysis.expression.model.ArrayTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.AssignmentExpression;
import com.lanrivia.eclipse.analysis.expression.model.EmptyExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExecutableExpression;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionSequence;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionVisitor;
import com.lanrivia.eclipse.analysis.expression.model.FieldAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.InstanceCreationExpression;
import com.lanrivia.eclipse.analysis.expression.model.LiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.MethodInvocationExpression;
import com.lanrivia.eclipse.analysis.expression.model.MockObjectExpression;
import com.lanrivia.eclipse.analysis.expression.model.ParameterizedTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.PrimitiveTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.SimpleTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.ThisKeywordExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeCastExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeLiteralExpression;
import com.lanrivia.eclipse.analysis.expression.model.VariableAccessExpression;
import com.lanrivia.eclipse.analysis.expression.model.WildcardTypeExpression;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A code writer for the expressions.
 *
 */
public class ExpressionCodeWriter extends CodeWriter implements ExpressionVisitor {
 
  /**
   * Target that receives all output; the print, indent and body methods of this class delegate to
   * it, and the superclass is constructed with null.
   */
  private CodeWriter writer;
  private CompilationContext context;
  /**
   * When true, parameterized types print only their base type and wildcards print only their
   * bound; writeRawExpression sets it temporarily.
   */
  private boolean writeRawTypes = false;
  /**
   * Printed name to the VariableAccessExpression that claimed it, so that two distinct variables
   * never share a printed name.
   */
  private Map usedVariableNames = new HashMap();
  /**
   * VariableAccessExpression to the substitute name it must print, consulted before any other
   * naming rule.
   */
  private Map variableRenameMap = new HashMap();
  /**
   * ExpressionSequences already emitted for the current statement; a later reference to one prints
   * only its primary variable instead of the whole sequence.
   */
  private Set writtenExpressions = new HashSet();
  
  public ExpressionCodeWriter(CodeWriter writer, CompilationContext context) {
    super(null);
    this.writer = writer;
    this.context = context;
  }

  /**
   * A taken name is replaced by a numbered variant, even when its current owner is this same
   * expression, e.g. "list" already used gives "list1"; both maps are updated so later visits
   * print the chosen name.
   */
  public void renameLocalVariable(VariableAccessExpression variableExpression, String newName) {
    if(usedVariableNames.containsKey(newName)) {
      newName = createNonConflictingName(newName);
    }
    usedVariableNames.put(newName, variableExpression);
    variableRenameMap.put(variableExpression, newName);
  }

  /**
   * Forgets every name claim and rename, so a name used earlier may be claimed again by a
   * different variable.
   */
  public void resetLocalVariables() {
    usedVariableNames.clear();
    variableRenameMap.clear();
  }

  /**
   * Output depends on which visit overload the node's accept method calls back.
   */
  public void writeExpression(ExecutableExpression expression) {
    expression.accept(this);
  }

  public void preVisit(ExecutableExpression object) {}
  public void postVisit(ExecutableExpression object) {}

  public boolean visit(ArrayAccessExpression expression) {
    writeExpression(expression.getArrayExpression());
    writer.print('[');
    writeExpression(expression.getIndexExpression());
    writer.print(']');
    return false;
  }

  /**
   * With sizes, one bracketed size is printed per dimension and no initializer follows, e.g. sizes
   * {2, 3} gives "new int[2][3]"; sizes then needs at least dimensions entries. Without sizes,
   * empty brackets precede the initializer: "new int[] {1, 2}". The element type is written raw
   * because Java rejects generic array creation.
   */
  public boolean visit(ArrayCreationExpression expression) {
    int[] sizes = expression.getSizes();
    int dimensions = expression.getDimensions();
    
    writer.print("new "); //$NON-NLS-1$
    writeRawExpression(expression.getElementType());
    if(sizes != null) {
      for(int i = 0; i < dimensions; i++) {
        writer.print('[');
        writer.print(sizes[i]);
        writer.print(']');
      }
      return false;
    }
    
    for(int i = 0; i < dimensions; i++) {
      writer.print("[]"); //$NON-NLS-1$
    }
    writer.print(' ');
    expression.getInitializer().accept(this);
    return false;
  }

  public boolean visit(ArrayInitializationExpression expression) {
    ExecutableExpression[] expressions = expression.getExpressions();
    int count = expressions.length;
    
    // An empty initializer prints "{}".
    writer.print('{');
    for(int i = 0; i < count; i++) {
      if(i > 0) writer.print(", "); //$NON-NLS-1$
      expressions[i].accept(this);
    }
    writer.print('}');
    return false;
  }

  public boolean visit(ArrayTypeExpression expression) {
    int dimensions = expression.getDimensions();
    expression.getElementType().accept(this);
    for(int i = 0; i < dimensions; i++) {
      writer.print("[]"); //$NON-NLS-1$
    }
    return false;
  }

  public boolean visit(AssignmentExpression expression) {
    // A variable on the left has its type printed first, turning every variable assignment into a
    // declaration such as "List<String> list = ...".
    if(expression.getLeftHandSide() instanceof VariableAccessExpression) {
      ((VariableAccessExpression) expression.getLeftHandSide()).getType().accept(this); 
      writer.print(' ');
    }
    expression.getLeftHandSide().accept(this);
    writer.print(" = "); //$NON-NLS-1$
    expression.getRightHandSide().accept(this);
    return false;
  }

  public boolean visit(EmptyExpression expression) {
    return false;
  }

  public boolean visit(ExpressionSequence expression) {
    ExecutableExpression[] expressions = expression.getExpressions();
    for (int i = 0; i < expressions.length; i++) {
      // Elements are separated by ";" and a newline, with no semicolon after the last one; callers
      // that emit a sequence as a statement add it themselves.
      if(i > 0) writer.println(';');
      expressions[i].accept(this);
    }
    return false;
  }

  public boolean visit(FieldAccessExpression expression) {
    writeExpression(expression.getTargetExpression());
    writer.print('.');
    writer.print(expression.getFieldName());
    return false;
  }

  public boolean visit(InstanceCreationExpression expression) {
    ExecutableExpression outerInstance = expression.getOuterInstance();
    String className;
    // With an outer instance, the text after the last '$' of the binary name is kept, because a
    // qualified creation such as "outer.new Inner()" requires the simple name: "a.b.Outer$Inner"
    // becomes "Inner".
    if(outerInstance == null) className = expression.getDefiningClass().getTypeName(context);
    else {
      className = expression.getDefiningClass().getTypeName();
      int index = className.lastIndexOf('$');
      if (index >= 0) {
        className = className.substring(index + 1);
      }
    }
    TypeExpression[] parameterTypes = expression.getParameterTypes();
    ExecutableExpression[] argumentExpressions = expression.getArgumentExpressions();
    int argumentCount = argumentExpressions.length;
    
    //if an argument is a mock, print out the mock's build
    for(int i = 0; i < argumentCount; ++i)
    {
      ExecutableExpression argument = argumentExpressions[i];
      if(argument instanceof MockObjectExpression)
      {
        argument = ((MockObjectExpression)argument).getGeneratedExpression();
      }
      if(argument instanceof ExpressionSequence)
      {
        ExpressionSequence sequence = (ExpressionSequence) argument;
        if(!isWrittenExpression(sequence))
        {
	        writeExpression(sequence);
	        writer.println(';');
	        if(argumentExpressions[i] instanceof MockObjectExpression)
	        {
	          ((MockObjectExpression)argumentExpressions[i]).writeReplayMode(this, null);
	        }
        }
      }
    }

    if(outerInstance != null) {
      // A non-primary outer instance is parenthesized so that ".new" binds to the whole
      // expression, e.g. "(a ? b : c).new Inner()".
      if(outerInstance.isPrimary()) {
        writeExpression(outerInstance);
        writer.print('.');
      }
      else {
        writer.print('(');
        writeExpression(outerInstance);
        writer.print(").");
      }
    }   
    writer.print("new ");
    writeTypeName(className);
    writer.print('(');
    // Second pass prints the argument list, where a sequence is represented only by its primary
    // variable.
    for(int i = 0; i < argumentCount; i++) {
      if(i > 0) writer.print(", "); //$NON-NLS-1$
      ExecutableExpression argument = argumentExpressions[i];
      if(argument instanceof MockObjectExpression)
      {
        argument = ((MockObjectExpression)argument).getGeneratedExpression();
      }
      // A null argument whose parameter type is visible gets a cast, e.g. "(String) null", which
      // selects the intended overload when several constructors accept a reference at that
      // position.
      if(argument.isNull() && context.isVisible(parameterTypes[i])) {
        writer.print('(');
        writeExpression(parameterTypes[i]);
        writer.print(") ");
        writeExpression(argument);
      }
      else if(argument instanceof ExpressionSequence)
      {
        ExpressionSequence sequence = (ExpressionSequence) argument;
        writeExpression(sequence.getPrimaryVariable());
      }
      else
      {
        writeExpression(argument);         
      }
    }
    writer.print(')');
    return false;
  }

  public boolean visit(LiteralExpression expression) {
    // The literal prints itself through this writer, so its output also passes through the
    // delegating print methods.
    expression.writeOn(this, context);
    return false;
  }

  public boolean visit(MethodInvocationExpression expression) {
    
    TypeExpression[] parameterTypes = expression.getParameterTypes();
    ExecutableExpression[] argumentExpressions = expression.getArgumentExpressions();
    int argumentCount = argumentExpressions.length;
    ExecutableExpression targetExpression = expression.getTargetExpression();
    
    //if an argument is a mock, print out the mock's build
    for(int i = 0; i < argumentCount; ++i)
    {
      ExecutableExpression argument = argumentExpressions[i];
      if(argument instanceof MockObjectExpression)
      {
        argument = ((MockObjectExpression)argument).getGeneratedExpression();
      }
      if(argument instanceof ExpressionSequence && !isWrittenExpression(argument))
      {
  	    ExpressionSequence sequence = (ExpressionSequence) argument;
        writeExpression(sequence);
        writer.println(';');
        if(argumentExpressions[i] instanceof MockObjectExpression)
        {
          ((MockObjectExpression)argumentExpressions[i]).writeReplayMode(this, null);
        }
      }
    }
        
    // No target means a static call qualified by the defining class, "Foo.bar(...)"; a this target
    // prints the bare method name.
    if(targetExpression == null) {
      writeExpression(expression.getDefiningClass());
      writer.print('.');
      writer.print(expression.getMethodName());
    }
    else if(targetExpression instanceof ThisKeywordExpression)
    {
      writer.print(expression.getMethodName());
    }
    else
    {
      writeExpression(targetExpression);
      writer.print('.');
      writer.print(expression.getMethodName());
    }
    writer.print('(');
    for(int i = 0; i < argumentCount; i++) {
      if(i > 0) writer.print(", "); //$NON-NLS-1$
      ExecutableExpression argument = argumentExpressions[i];
      if(argument instanceof MockObjectExpression)
      {
        argument = ((MockObjectExpression)argument).getGeneratedExpression();
      }
      // Unlike the constructor case, visibility is checked against the parameter type's fully
      // qualified name before a cast is added to a null argument.
      if(argument.isNull() && context.isVisible(parameterTypes[i].getFullyQualifiedName())) {
        writer.print('(');
        writeExpression(parameterTypes[i]);
        writer.print(") ");
        writeExpression(argument);
      }
      else if(argument instanceof ExpressionSequence)
      {
        ExpressionSequence sequence = (ExpressionSequence) argument;
        writeExpression(sequence.getPrimaryVariable());
      }
      else
      {
        writeExpression(argument);         
      }
    }
    writer.print(')');
    return false;
  }

  public boolean visit(MockObjectExpression expression) {
    ExecutableExpression generatedExpression = expression.getGeneratedExpression();
    // A sequence already marked written (only sequences are ever added, by preStatement) is
    // replaced by its primary variable; otherwise the full generated expression is printed in
    // place.
    if(isWrittenExpression(generatedExpression))
    {
      ExpressionSequence sequence = (ExpressionSequence) generatedExpression;
      VariableAccessExpression primaryVariable = sequence.getPrimaryVariable();
      primaryVariable.accept(this);
    }
    else
    {
      generatedExpression.accept(this);
    }
    return false;
  }
  
  public boolean visit(ParameterizedTypeExpression expression) {
    TypeExpression[] parameters = expression.getParameters();
    writeExpression(expression.getBaseType());
    // Raw mode drops the arguments: "List" instead of "List<String>".
    if(!writeRawTypes) {
      writer.print('<');
      for(int i = 0; i < parameters.length; i++) {
        if(i > 0) {
          writer.print(", "); //$NON-NLS-1$
        }
        writeExpression(parameters[i]);
      }
      writer.print('>');
    }
    return false;
  }

  public boolean visit(PrimitiveTypeExpression expression) {
    writer.print(expression.getTypeName());
    return false;
  }

  public boolean visit(SimpleTypeExpression expression) {
    String packageName = expression.getPackageName();
    String typeName = expression.getTypeName();
    
    // The simple name is enough when the type has no package, lies in java.lang or has been
    // imported; otherwise it is qualified, e.g. "java.util.Map$Entry" without an import prints
    // "java.util.Map.Entry".
    if(packageName == null || packageName.equals("java.lang") || context.hasBeenImported(packageName, typeName)) { //$NON-NLS-1$
      writeTypeName(typeName);
    }
    else {
      writer.print(packageName);
      writer.print('.');
      writeTypeName(typeName);
    }

    return false;
  }

  public boolean visit(ThisKeywordExpression expression) {
    writer.print("this");
    return false;
  }

  public boolean visit(TypeCastExpression expression) {
    writer.print('(');
    writeExpression(expression.getType());
    writer.print(") ");
    writeExpression(expression.getExpression());
    return false;
  }

  public boolean visit(TypeLiteralExpression expression) {
    // The type is written raw, since a literal such as "List<String>.class" is not valid Java;
    // "List.class" results.
    writeRawExpression(expression.getType());
    writer.print(".class");
    return false;
  }

  public boolean visit(VariableAccessExpression expression) {
    // A recorded rename wins over the variable's own name.
    if(variableRenameMap.containsKey(expression)) {
      writer.print((String) variableRenameMap.get(expression));
      return false; 
    }
    
    // The first expression to print a name claims it; a different expression with the same name
    // receives a numbered name, and that rename is kept. Two distinct variables named "x" print as
    // "x" and "x1", and the second prints "x1" on every later visit.
    String variableName = expression.getVariableName();
    VariableAccessExpression mappedVariable = (VariableAccessExpression) usedVariableNames.get(variableName);
    if(mappedVariable == null) usedVariableNames.put(variableName, expression);
    else if(mappedVariable != expression) {
      variableName = createNonConflictingName(variableName);
      usedVariableNames.put(variableName, expression);
      variableRenameMap.put(expression, variableName);
    }
    writer.print(variableName);
    
    return false;
  }

  public boolean visit(WildcardTypeExpression expression) {
    TypeExpression bound = expression.getBound();
    // Raw mode prints the bound itself in place of the wildcard; otherwise "?" or "? extends T" is
    // printed.
    if(writeRawTypes) writeExpression(bound);
    else if(bound == null) writer.print('?');
    else {
      writer.print("? extends "); //$NON-NLS-1$
      writeExpression(bound);
    }
    return false;
  }

  /**
   * All output happens in the visit methods, so nothing remains to do after a node.
   */
  public void endVisit(ArrayAccessExpression object) {}
  public void endVisit(ArrayCreationExpression object) {}
  public void endVisit(ArrayInitializationExpression object) {}
  public void endVisit(ArrayTypeExpression object) {}
  public void endVisit(AssignmentExpression object) {}
  public void endVisit(EmptyExpression object) {}
  public void endVisit(ExpressionSequence object) {}
  public void endVisit(FieldAccessExpression object) {}
  public void endVisit(InstanceCreationExpression object) {}
  public void endVisit(LiteralExpression object) {}
  public void endVisit(MethodInvocationExpression object) {}
  public void endVisit(MockObjectExpression object) {}
  public void endVisit(ParameterizedTypeExpression object) {}
  public void endVisit(PrimitiveTypeExpression object) {}
  public void endVisit(SimpleTypeExpression object) {}
  public void endVisit(ThisKeywordExpression object) {}
  public void endVisit(TypeCastExpression object) {}
  public void endVisit(TypeLiteralExpression object) {}
  public void endVisit(VariableAccessExpression object) {}
  public void endVisit(WildcardTypeExpression object) {}
  
  public void endMethodBody() {
    writer.endMethodBody();
  }

  public void endTypeBody() {
    writer.endTypeBody();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object other) {
    // Two writers are equal when they wrap equal target writers; hashCode below uses the same
    // target so both stay consistent.
    if(other == null) return false;
    if(other == this) return true;
    if(!(other instanceof ExpressionCodeWriter)) return false;
    return writer.equals(((ExpressionCodeWriter) other).writer);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    return writer.hashCode();
  }

  /**
   * Returns the text collected by the target writer, since this class stores none itself.
   */
  public String getString() {
    return writer.getString();
  }

  public void indent() {
    writer.indent();
  }

  public void print(char character) {
    writer.print(character);
  }

  public void print(int value) {
    writer.print(value);
  }

  public void print(String string) {
    writer.print(string);
  }

  public void println() {
    writer.println();
  }

  public void println(char character) {
    writer.println(character);
  }

  public void println(int value) {
    writer.println(value);
  }

  public void println(String string) {
    writer.println(string);
  }

  public void startMethodBody() {
    writer.startMethodBody();
  }

  public void startTypeBody() {
    writer.startTypeBody();
  }

  public void unindent() {
    writer.unindent();
  }

  /**
   * Suffixes 1, 2, ... are tried until one is unclaimed: with "x" and "x1" used, "x" yields "x2".
   * The result is not registered here; callers add it to the maps.
   */
  private String createNonConflictingName(String variableName) {
    int index = 1;
    String newName = new StringBuffer(String.valueOf(variableName)).append(index).toString();

    while(usedVariableNames.containsKey(newName)) {
      index++;
      newName = new StringBuffer(String.valueOf(variableName)).append(index).toString();
    }

    return newName;
  }

  /**
   * Binary nested names are printed with '.' in place of '$', e.g. "Map$Entry" becomes
   * "Map.Entry".
   */
  private void writeTypeName(String typeName) {
    char c;

    int length = typeName.length();
    for(int i = 0; i < length; i++) {
      if((c = typeName.charAt(i)) == '$') writer.print('.');
      else writer.print(c);
    }
  }

  public void preStatement(final ExecutableExpression statement)
  {
    // Clears the written set first, so each statement starts with no sequences marked.
    preStatement(statement, true);
  }

  /**
   * Walks the statement, and after each mock node whose generated expression is a sequence with a
   * primary variable, marks that sequence written and then prints it as its own statement ending
   * in ";". Because marking comes first, later visits of the same mock print only the variable.
   * Passing false for clearCache keeps earlier marks, so sequences already emitted for previous
   * statements are not printed again.
   */
  public void preStatement(final ExecutableExpression statement, boolean clearCache)
  {
    if(clearCache)
    {
      clearWrittenExpressions();
    }
    statement.accept(new AbstractExpressionVisitor() {
      public void endVisit(MockObjectExpression mo) {
        ExecutableExpression ex = mo.getGeneratedExpression();
        if(ex instanceof ExpressionSequence)
        {
          ExpressionSequence sequence = (ExpressionSequence)ex;
          if(sequence.getPrimaryVariable() != null)
          {
            addWrittenExpression(ex);
            writeExpression(ex);
            println(";");
          }
        }
      }
    });
  }

  private void clearWrittenExpressions()
  {
    writtenExpressions.clear();
  }

  private void addWrittenExpression(ExecutableExpression expression)
  {
    writtenExpressions.add(expression);
  }

  private boolean isWrittenExpression(ExecutableExpression writtenExpression)
  {
    return writtenExpressions.contains(writtenExpression);
  }

	/**
	 * Writes out the given Expression as a raw expression. 
	 */
	public void writeRawExpression(ExecutableExpression expr) {
		// The previous flag is restored in finally, so nested raw writes and exceptions leave the
		// caller's mode unchanged.
		boolean prevWriteRawTypes = writeRawTypes;
		writeRawTypes = true;
		try {
			writeExpression(expr);
		} finally {
			writeRawTypes = prevWriteRawTypes;
		}
	}

}
