/*
 * Top of the existing-test model for one test source file. It holds the Java model unit, its
 * parsed syntax tree, and an ASTEditor created for that pair, either directly or by a supplied
 * factory. Test cases are appended in order and returned as its children. getParent returns null,
 * marking it as the root.
 */
package com.lanrivia.assist.eclipse.junit.model.existing;

import com.lanrivia.eclipse.ast.editor.core.ASTEditor;
import com.lanrivia.eclipse.ast.editor.core.ASTEditorFactory;

import java.util.ArrayList;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

public class ExistingUnitTestCompilationUnit extends ExistingUnitTestElement
{
	private ICompilationUnit testCaseCompilationUnit;
	private CompilationUnit testCaseCompilationUnitAST;
	private ASTEditor astEditor;

	private ArrayList testCases = new ArrayList();
	
	public ExistingUnitTestCompilationUnit(ICompilationUnit testCaseCompilationUnit, CompilationUnit testCaseCompilationUnitAST)
	{
		this.testCaseCompilationUnit = testCaseCompilationUnit;
		this.testCaseCompilationUnitAST = testCaseCompilationUnitAST;
		// Same as the factory constructor except that the editor is built directly.
		astEditor = new ASTEditor(testCaseCompilationUnit, testCaseCompilationUnitAST);
	}
	
	public ExistingUnitTestCompilationUnit(ICompilationUnit testCaseCompilationUnit, CompilationUnit testCaseCompilationUnitAST, ASTEditorFactory factory)
	{
		this.testCaseCompilationUnit = testCaseCompilationUnit;
		this.testCaseCompilationUnitAST = testCaseCompilationUnitAST;
		this.astEditor = factory.createEditorFor(testCaseCompilationUnit, testCaseCompilationUnitAST);
	}
	
	public ExistingUnitTestElement getParent()
	{
		return null;
	}
	
	public IJavaElement getJavaElement()
	{
		return testCaseCompilationUnit;
	}
	
	public Object[] getChildren()
	{
		return getTestCases();
	}
	
	public ICompilationUnit getTestCaseCompilationUnit()
	{
		return testCaseCompilationUnit;
	}
	
	public CompilationUnit getTestCaseCompilationUnitAST()
	{
		return testCaseCompilationUnitAST;
	}

	public ASTNode getASTNode()
	{
		return getTestCaseCompilationUnitAST();
	}
	
	public ASTEditor getASTEditor()
	{
		return astEditor;
	}
	
	public ExistingUnitTestCase[] getTestCases()
	{
		// Returns a fresh array, so cases added later do not appear in one already returned.
		return (ExistingUnitTestCase[]) testCases.toArray(new ExistingUnitTestCase[testCases.size()]);
	}
	
	public void addTestCase(ExistingUnitTestCase testCase)
	{
		testCases.add(testCase);
	}

	/**
	 * Sums the unit test counts of every case, each of which counts only its groups.
	 */
	public int getUnitTestCount()
	{
		int count = 0;
		ExistingUnitTestCase[] cases = getTestCases();
		for (int i = 0; i < cases.length; i++)
		{
			count += cases[i].getUnitTestCount();
		}
		return count;
	}
}
