/*
 * Generates a test for a class whose getter returns null when its owner field is identical to the
 * literal "" and inspects the generated test for that getter. The test must construct Account with
 * "" and assert a null result. That holds only if the "" passed during generation is the same
 * interned instance that the == in getOwner compares against.
 */
package com.lanrivia.assist.eclipse.junit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.Test;

/**
 * A string literal the generator passes in is the JVM's interned one, so a method comparing a
 * field with "" by identity answers during generation as it does when the test runs.
 */
public class StringLiteralExpectationTest
{
    @Test
    public void emptyOwnerIsExpectedToGiveNull() throws Exception
    {
        IJavaProject project = TestProjects.create("Bank", "17");
        ICompilationUnit account = TestProjects.addSource(project, "demo", "Account", "package demo;\n"
            + "public class Account {\n  private String owner;\n  private int balance;\n"
            + "  public Account(String owner, int balance) {\n    this.owner = owner;\n    this.balance = balance;\n  }\n"
            + "  public String getOwner() {\n    if (owner == \"\") return null;\n    return owner;\n  }\n}\n");
        TestProjects.build();

        assertEquals(new ArrayList<String>(), TestProjects.generateTests(account));

        IFile testFile = ResourcesPlugin.getWorkspace().getRoot().getProject("BankTest").getFile("src/demo/AccountTest.java");
        String source = new String(testFile.getContents().readAllBytes(), testFile.getCharset());
        // Finds the first getOwner test by its method name and cuts its text up to the next
        // @generatedBy marker, so the checks below see only that one test.
        int start = source.indexOf("void testGetOwner_1");
        // indexOf gives -1 when no such test was written; a test method cannot start the file, so
        // 0 is ruled out too.
        assertTrue(source, start > 0);
        String test = source.substring(start, source.indexOf("@generatedBy", start));
        assertTrue(test, test.contains("new Account(\"\"") && test.contains("assertEquals(null, result);"));
    }
}
