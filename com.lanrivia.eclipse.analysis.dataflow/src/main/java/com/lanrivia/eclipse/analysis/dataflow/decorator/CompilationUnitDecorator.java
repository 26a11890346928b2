/*
 * Walks a parsed compilation unit and hands each top-level type to a new TypeDecorator built with
 * this object, through which it can read the shared options, type info manager, variable map and
 * parser. Callers should use decorateCompilationUnit rather than accept directly, since that
 * method sets up the DBC expression parser from the unit's source before the walk and clears it
 * afterward. The TypeInfoManager and VariableMap are created once in the constructor and shared by
 * every unit this decorator handles.
 */
package com.lanrivia.eclipse.analysis.dataflow.decorator;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.eclipse.analysis.dataflow.debug.DataflowDebugOptions;
import com.lanrivia.eclipse.analysis.dataflow.util.DBCExpressionParser;
import com.lanrivia.eclipse.analysis.dataflow.util.TypeInfoManager;
import com.lanrivia.eclipse.analysis.dataflow.variables.VariableMap;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.List;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Decorates each type declared in a compilation unit.
 */
public class CompilationUnitDecorator
	extends ASTVisitor
{
	private DataflowOptions dataflowOptions;
	private TypeInfoManager typeInfoManager;
	private VariableMap variableMap;
	/**
	 * Non-null only during a decorateCompilationUnit call whose source could be read.
	 */
	private DBCExpressionParser dbcParser;

	public CompilationUnitDecorator(DataflowOptions dataflowOptions, IJavaProject javaProject)
	{
		this.dataflowOptions = dataflowOptions;
 		this.typeInfoManager = new TypeInfoManager(javaProject);
		this.variableMap = new VariableMap();
	}

	public DataflowOptions getDataflowOptions()
	{
		return this.dataflowOptions;
	}

	public TypeInfoManager getTypeInfoManager()
	{
		return this.typeInfoManager;
	}

	public VariableMap getVariableMap()
	{
		return this.variableMap;
	}

	/**
	 * Returns null outside a decorate call or when the source was unavailable, so callers must
	 * allow for null.
	 */
	public DBCExpressionParser getDBCParser()
	{
		return this.dbcParser;
	}

	/**
	 * Decorate all the nodes for the unit that 'unitAST' represents.
	 */
	public void decorateCompilationUnit(ICompilationUnit unit, CompilationUnit unitAST)
	{
		// A null unit or unreadable source leaves this null; the tree is still walked, just
		// without a parser, and the read failure is traced.
		String sourceCode = null;
		if (unit != null) {
			try {
				sourceCode = unit.getSource();
			} catch(JavaModelException ex) {
				Tracer.trace(DataflowDebugOptions.INCOMPLETE_INFORMATION,
					new StringBuffer("Could not access source code for ")
						.append(unit.getElementName()).toString(), ex);
			}
		}
		try {
			if (sourceCode != null) {
				this.dbcParser = new DBCExpressionParser(
					unitAST, sourceCode, CodeProCorePlugin.getDefault().getJavaDocPreferences());
			}
			unitAST.accept(this);
		} finally {
			this.dbcParser = null;
		}
	}

	/**
	 * Decorate all the nodes for the unit that 'unitAST' represents.
	 */
	public void decorateCompilationUnit(IClassFile unit, CompilationUnit unitAST)
	{
		// Same steps as the ICompilationUnit overload, with the source taken from the class file.
		String sourceCode = null;
		if (unit != null) {
			try {
				sourceCode = unit.getSource();
			} catch(JavaModelException ex) {
				Tracer.trace(DataflowDebugOptions.INCOMPLETE_INFORMATION,
					new StringBuffer("Could not access source code for ")
						.append(unit.getElementName()).toString(), ex);
			}
		}
		try {
			if (sourceCode != null) {
				this.dbcParser = new DBCExpressionParser(
					unitAST, sourceCode, CodeProCorePlugin.getDefault().getJavaDocPreferences());
			}
			unitAST.accept(this);
		} finally {
			this.dbcParser = null;
		}
	}

	/**
	 * Returns false so the visitor does not go on into the unit's children itself; each top-level
	 * type gets its own fresh TypeDecorator.
	 */
	public boolean visit(CompilationUnit compilationUnitAST)
	{
		List types = compilationUnitAST.types();
		for (int i = 0, length = types.size(); i < length; i++) {
			TypeDecorator typeDecorator = new TypeDecorator(this);
			((ASTNode) types.get(i)).accept(typeDecorator);
		}
		return false;
	}
}
