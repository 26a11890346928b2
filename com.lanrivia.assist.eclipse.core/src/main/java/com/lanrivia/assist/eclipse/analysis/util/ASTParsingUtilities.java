/*
 * Parses Java source into JDT DOM trees at the JLS3 level, either from workspace compilation units
 * and class files or from loose source fragments. Fragment methods wrap the text in a synthetic
 * class named Fake, sometimes with import lines, a method body or a println call around it. They
 * parse the result through the string overload, pull out the wanted nodes and shift every node's
 * start position so it points into the caller's document. They then either return the nodes as
 * they are or copy them into a caller-supplied AST. Each parse path falls back to
 * AST.parseCompilationUnit when the ASTParser path throws, and the static SourceLevel, when set,
 * overrides compiler options for compilation-unit parsing only.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ASTParsingUtilities {

  /**
   * Zero-length array handed in by the overloads that take no imports, so the wrapper starts
   * directly with the class header.
   */
  private static String[] EMPTY_IMPORTS = new String[0];


  /**
   * A holder for parsing utility methods.
   */
  private ASTParsingUtilities() {
  }

  /**
   * Resolves bindings and passes no progress monitor.
   */
  public static CompilationUnit parse(ICompilationUnit compilationUnit) {
    return parse(compilationUnit, true, null);
  }

  /**
   * Returns null, after logging, when the unit is null or does not exist in the Java model.
   */
  public static CompilationUnit parse(ICompilationUnit compilationUnit, boolean resolveBindings, IProgressMonitor monitor) {
    if (compilationUnit == null || !compilationUnit.exists()) {
      Logger.log("Compilation unit does not exist: "+(compilationUnit == null ? "null" : compilationUnit.getElementName()));
      return null;
    }
    // A failure to open is logged but does not stop parsing; the parser is still given the unit.
    if (!compilationUnit.isOpen()) {
      try {
        compilationUnit.open(null);
      } catch (JavaModelException jme) {
        Logger.log("Java model exception while opening :"+compilationUnit.getElementName());
        Logger.log(jme);
      }
    }
    // Stays null unless SourceLevel is set, in which case no compiler options are passed to the
    // parser explicitly.
    Map options = null;
    if (SourceLevel != null) {
      // getOptions(true) includes inherited workspace options, and both compliance and source are
      // then forced to the same level.
      options = compilationUnit.getJavaProject().getOptions(true);
      options.put("org.eclipse.jdt.core.compiler.compliance", SourceLevel);
      options.put("org.eclipse.jdt.core.compiler.source", SourceLevel);
    }

    try {
      ASTParser parser = ASTParser.newParser(AST.JLS3);
      parser.setSource(compilationUnit);
      parser.setResolveBindings(resolveBindings);
      if (options != null) { parser.setCompilerOptions(options); }
      return (CompilationUnit)parser.createAST(monitor);
    } catch (Throwable t) {
      try {
        return AST.parseCompilationUnit(compilationUnit, resolveBindings);
      } catch (Throwable t2) {
        Logger.log("Inner Exception while parsing compilation unit:"+compilationUnit.getElementName());
        Logger.log(t2);
        return null;
      }
    }
  }

  /**
   * Parses without a project, so binding resolution has no project context to work from.
   */
  public static CompilationUnit parse(String string, boolean resolveBindings, IProgressMonitor monitor) {
    return parse(null, string, resolveBindings, monitor);
  }

  /**
   * A null string yields null, and the project is applied only when given. The fallback path
   * ignores resolveBindings and fails silently with null.
   */
  public static CompilationUnit parse(IJavaProject project, String string, boolean resolveBindings, IProgressMonitor monitor) {
    if (string == null) { return null; }

    try {
      ASTParser parser = ASTParser.newParser(AST.JLS3);
      if (project != null) { parser.setProject(project); }
      parser.setSource(string.toCharArray());
      parser.setResolveBindings(resolveBindings);
      return (CompilationUnit)parser.createAST(monitor);
    } catch (Throwable t) {
      try {
        return AST.parseCompilationUnit(string.toCharArray());
      } catch (Throwable t2) {
        return null;
      }
    }
  }

  /**
   * Returns the first of the parsed imports, or null when the text held none.
   */
  public static ImportDeclaration parseImportDeclaration(AST ast, String importDeclaration, int offset) throws JavaModelException {
    List decls = parseImportDeclarations(ast, importDeclaration, offset);
    if (decls.size() == 0) { return null; }
    return (ImportDeclaration) decls.get(0);
  }

  /**
   * A dummy class is appended so the text forms a complete unit. Because the imports come first,
   * their positions already start at 0 and adding sourceOffset maps them straight into the
   * caller's document: "import a.B;" with offset 100 gets start 100.
   */
  public static List parseImportDeclarations(AST ast, String importDeclarations, int sourceOffset) throws JavaModelException {
    // first, correct the source to encompass the present offset. We do this by creating:
    //   class Fake {}
    String originalSource = importDeclarations+" class Fake {}";
    CompilationUnit unit = parse(originalSource, true, null);

    // we now have our import declarations
    List decls = unit.imports();
    int size = decls.size();
    List declarations = new ArrayList(size);
    for (int d=0; d<size; d++) {
      ImportDeclaration decl = (ImportDeclaration)decls.get(d);
      // preVisit runs for every node in the subtree, so all descendants are shifted, and Math.max
      // clamps a negative result to 0.
      decl.accept(new ASTVisitor() {
        public void preVisit(ASTNode node) {
          node.setSourceRange(Math.max(0, node.getStartPosition() + sourceOffset), node.getLength());
        }
      });
      // With a null AST the returned nodes still belong to the temporary unit; otherwise
      // copySubtree makes copies owned by the given AST, which is needed before they can be
      // inserted into that tree.
      if (ast == null) {
        declarations.add(decl);
      } else {
        declarations.add(ASTNode.copySubtree(ast, decl));
      }
    }
    return declarations;
  }

  /**
   * The text is parsed as a whole unit with no wrapper, so no length is subtracted, and the first
   * top-level type is taken.
   */
  public static TypeDeclaration parseType(AST ast, String typeDeclaration, int sourceOffset) {
    CompilationUnit unit = parse(typeDeclaration, true, null);
    TypeDeclaration decl = (TypeDeclaration) unit.types().get(0);
    decl.accept(new ASTVisitor() {
      public void preVisit(ASTNode node) {
        node.setSourceRange(Math.max(0, node.getStartPosition() + sourceOffset), node.getLength());
      }
    });
    if (ast == null) {
      return decl;
    } else {
      return (TypeDeclaration) ASTNode.copySubtree(ast, decl);
    }
  }

  public static List parseDeclarations(String source, int sourceOffset) {
    return parseDeclarations(null, EMPTY_IMPORTS, source, sourceOffset);
  }
  public static List parseDeclarations(String[] imports, String source, int sourceOffset) {
    return parseDeclarations(null, imports, source, sourceOffset);
  }
  public static List parseDeclarations(AST ast, String source, int sourceOffset) {
    return parseDeclarations(ast, EMPTY_IMPORTS, source, sourceOffset);
  }
  /**
   * The offset subtracts the wrapper length so that wrapped position wrapper.length()+k maps to
   * sourceOffset+k. With no imports the wrapper "class Fake { " is 13 characters, so sourceOffset
   * 50 gives offset 37 and a declaration parsed at 13 ends up at 50.
   */
  public static List parseDeclarations(AST ast, String[] imports, String source, int sourceOffset) {
    StringBuffer mySource = new StringBuffer();
    for (int i=0; i<imports.length; i++) {
      mySource.append("import ");
      mySource.append(imports[i]);
      mySource.append(";\n");
    }
    mySource.append("class Fake { ");
    String wrapper = mySource.toString();
    final int offset = sourceOffset - wrapper.length();
    // The trailing brace closes the synthetic class.
    String originalSource = wrapper+source+"}";
    CompilationUnit unit = parse(originalSource, true, null);

    // we now have our body declarations
    List decls = ((TypeDeclaration)unit.types().get(0)).bodyDeclarations();
    int size = decls.size();
    List declarations = new ArrayList(size);
    for (int d=0; d<size; d++) {
      final BodyDeclaration decl = (BodyDeclaration)decls.get(d);
      decl.accept(new ASTVisitor() {
        public void preVisit(ASTNode node) {
          node.setSourceRange(Math.max(0, node.getStartPosition() + offset), node.getLength());
        }
      });
      if (ast == null) {
        declarations.add(decl);
      } else {
        declarations.add(ASTNode.copySubtree(ast, decl));
      }
    }
    return declarations;
  }

  /**
   * Uses the same 13-character wrapper as parseDeclarations and casts the first body declaration
   * to a field.
   */
  public static FieldDeclaration parseField(AST ast, String fieldDeclaration, int sourceOffset) {
    String wrapper = "class Fake { ";
    final int offset = sourceOffset - wrapper.length();

    String originalSource = wrapper+fieldDeclaration+"}";
    CompilationUnit unit = parse(originalSource, true, null);

    // we now have our field declaration
    List decls = ((TypeDeclaration)unit.types().get(0)).bodyDeclarations();
    FieldDeclaration decl = (FieldDeclaration) decls.get(0);
    decl.accept(new ASTVisitor() {
      public void preVisit(ASTNode node) {
        node.setSourceRange(Math.max(0, node.getStartPosition() + offset), node.getLength());
      }
    });
    if (ast == null) {
      return decl;
    } else {
      return (FieldDeclaration) ASTNode.copySubtree(ast, decl);
    }
  }


  /**
   * Delegates without a project.
   */
  public static MethodDeclaration parseMethod(AST ast, String methodDeclaration, int sourceOffset) {
    return parseMethod(null, ast, methodDeclaration, sourceOffset);
  }

  /**
   * Unlike the other fragment parsers, this one passes the project so bindings can resolve against
   * it. When the first body declaration is not a method, it logs the source and returns null.
   */
  public static MethodDeclaration parseMethod(IJavaProject javaProject, AST ast, String methodDeclaration, int sourceOffset) {
    String wrapper = "class Fake { ";
    final int offset = sourceOffset - wrapper.length();

    String originalSource = wrapper+methodDeclaration+"}";
    CompilationUnit unit = parse(javaProject, originalSource, true, null);

    // we now have our method declaration
    List decls = ((TypeDeclaration)unit.types().get(0)).bodyDeclarations();
    if (!(decls.get(0) instanceof MethodDeclaration)) {
      Logger.log("Invalid method source: "+methodDeclaration);
      return null;
    }
    MethodDeclaration decl = (MethodDeclaration) decls.get(0);
    decl.accept(new ASTVisitor() {
      public void preVisit(ASTNode node) {
        node.setSourceRange(Math.max(0, node.getStartPosition() + offset), node.getLength());
      }
    });
    if (ast == null) {
      return decl;
    } else {
      return (MethodDeclaration) ASTNode.copySubtree(ast, decl);
    }
  }

  /**
   * Expects an initializer block such as a static block as the first member of the synthetic
   * class.
   */
  public static Initializer parseInitializer(AST ast, String initializerDeclaration, int sourceOffset) {
    String wrapper = "class Fake { ";
    final int offset = sourceOffset - wrapper.length();

    String originalSource = wrapper+initializerDeclaration+"}";
    CompilationUnit unit = parse(originalSource, true, null);

    // we now have our initializer
    List decls = ((TypeDeclaration)unit.types().get(0)).bodyDeclarations();
    Initializer decl = (Initializer) decls.get(0);
    decl.accept(new ASTVisitor() {
      public void preVisit(ASTNode node) {
        node.setSourceRange(Math.max(0, node.getStartPosition() + offset), node.getLength());
      }
    });
    if (ast == null) {
      return decl;
    } else {
      return (Initializer) ASTNode.copySubtree(ast, decl);
    }
  }

  /**
   * Parses a single statement.
   */
  public static Statement parseStatement(AST ast, String statement, int sourceOffset) {
    // Returns only the first statement of the parsed list.
    List statements = parseStatements(ast, statement, sourceOffset);
    return (Statement)statements.get(0);
  }

  public static List parseStatements(String statement, int sourceOffset) {
    return parseStatements(null, EMPTY_IMPORTS, statement, sourceOffset);
  }
  public static List parseStatements(String[] imports, String statement, int sourceOffset) {
    return parseStatements(null, imports, statement, sourceOffset);
  }
  public static List parseStatements(AST ast, String statement, int sourceOffset) {
    return parseStatements(ast, EMPTY_IMPORTS, statement, sourceOffset);
  }
  /**
   * The wrapper opens a method named foo so the statements parse as its body, and the trailing
   * "}}" closes the method and then the class. The offset again subtracts the whole wrapper,
   * import lines included.
   */
  public static List parseStatements(AST ast, String[] imports, String statement, int sourceOffset) {
    StringBuffer mySource = new StringBuffer();
    for (int i=0; i<imports.length; i++) {
      mySource.append("import ");
      mySource.append(imports[i]);
      mySource.append(";\n");
    }
    mySource.append("class Fake { public void foo() {");
    String wrapper = mySource.toString();
    final int offset = sourceOffset - wrapper.length();
    String wrappedSource = wrapper+statement+"}}";

    CompilationUnit unit = parse(wrappedSource, true, null);

    TypeDeclaration classDecl = (TypeDeclaration)unit.types().get(0);
    MethodDeclaration decl = (MethodDeclaration)classDecl.bodyDeclarations().get(0);
    List stmts = decl.getBody().statements();
    int size = stmts.size();
    List statements = new ArrayList(size);
    for (int s=0; s<size; s++) {
      Statement stmt = (Statement) stmts.get(s);
      stmt.accept(new ASTVisitor() {
        public void preVisit(ASTNode node) {
          node.setSourceRange(Math.max(0, node.getStartPosition() + offset), node.getLength());
        }
      });
      if (ast == null) {
        statements.add(stmt);
      } else {
        statements.add(ASTNode.copySubtree(ast, stmt));
      }
    }
    return statements;
  }

  public static Expression parseExpression(String expression, int sourceOffset) {
    return parseExpression(null, expression, sourceOffset);
  }

  /**
   * Non-strict, so parse problems come back as null instead of an exception.
   */
  public static Expression parseExpression(AST ast, String expression, int sourceOffset) {
    try {
      return parseExpression(ast, expression, sourceOffset, false);
    } catch (ASTParsingException ase) {
      return null;
    }
  }

  public static Expression parseExpression(String expression, int sourceOffset, boolean strict) throws ASTParsingException {
    return parseExpression(null, EMPTY_IMPORTS, expression, sourceOffset, strict);
  }
  public static Expression parseExpression(String[] imports, String expression, int sourceOffset, boolean strict) throws ASTParsingException {
    return parseExpression(null, imports, expression, sourceOffset, strict);
  }
  public static Expression parseExpression(AST ast, String expression, int sourceOffset, boolean strict) throws ASTParsingException {
    return parseExpression(ast, EMPTY_IMPORTS, expression, sourceOffset, strict);
  }
  /**
   * The expression is placed as the single argument of System.out.println so that it parses as an
   * expression and not as a statement. If the parser reports any problem for the wrapped unit,
   * strict mode throws with the expression and problems, and non-strict mode returns null.
   */
  public static Expression parseExpression(AST ast, String[] imports, String expression, int sourceOffset, boolean strict) throws ASTParsingException {
    StringBuffer mySource = new StringBuffer();
    for (int i=0; i<imports.length; i++) {
      mySource.append("import ");
      mySource.append(imports[i]);
      mySource.append(";\n");
    }
    mySource.append("class Fake { public void foo() {System.out.println(");
    String wrapper = mySource.toString();
    // Same offset rule as the statement wrapper, measured to just after the opening parenthesis of
    // println.
    final int offset = sourceOffset - wrapper.length();
    String wrappedSource = wrapper+expression+");}}";

    CompilationUnit unit = parse(wrappedSource, true, null);

    IProblem problems[] = unit.getProblems();
    if (problems.length > 0) {
      if (strict) { throw new ASTParsingException(expression, problems); }
      return null;
    }

    TypeDeclaration classDecl = (TypeDeclaration)unit.types().get(0);
    MethodDeclaration decl = (MethodDeclaration)classDecl.bodyDeclarations().get(0);
    List stmts = decl.getBody().statements();
    // Walks from the body's first statement to the println invocation and then to its first
    // argument, which is the caller's expression.
    ExpressionStatement stmt = (ExpressionStatement)stmts.get(0);
    MethodInvocation mi = (MethodInvocation)stmt.getExpression();
    Expression expr = (Expression)mi.arguments().get(0);
    expr.accept(new ASTVisitor() {
      public void preVisit(ASTNode node) {
        node.setSourceRange(Math.max(0, node.getStartPosition() + offset), node.getLength());
      }
    });
    if (ast == null) {
      return expr;
    } else {
      return (Expression) ASTNode.copySubtree(ast, expr);
    }
  }

  /**
   * Resolves bindings and passes no progress monitor.
   */
  public static CompilationUnit parse(IClassFile classFile) {
    return parse(classFile, true, null);
  }

  /**
   * A missing or nonexistent class file yields null.
   */
  public static CompilationUnit parse(IClassFile classFile, boolean resolveBindings, IProgressMonitor monitor) {
    if (classFile == null || !classFile.exists()) { return null; }

    // Open failures are ignored without logging, and parsing still proceeds.
    if (!classFile.isOpen()) {
      try {
        classFile.open(null);
      } catch (JavaModelException jme) {
      }
    }

    // Unlike the compilation-unit path, SourceLevel is not applied here.
    try {
      ASTParser parser = ASTParser.newParser(AST.JLS3);
      parser.setSource(classFile);
      parser.setResolveBindings(resolveBindings);
      return (CompilationUnit)parser.createAST(monitor);
    } catch (Throwable t) {
      try {
        return AST.parseCompilationUnit(classFile, resolveBindings);
      } catch (Throwable t2) {
        return null;
      }
    }

  }

  /**
   * When non-null, used as both the compliance and source level for ICompilationUnit parsing;
   * string and class-file parsing do not read it, and it must be set before the parse call to take
   * effect.
   */
  public static String SourceLevel;
}
