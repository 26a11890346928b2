/*
 * Tests an AST editor against real compilation units in a workspace Java project, and tests a
 * ShadowBuffer against a proxied base buffer. Most tests create their own unit through unit(),
 * edit it through an editor from ASTEditorFactory.DEFAULT, and check both the unit's saved source
 * and the text the editor reports for nodes of its tree. Edit sessions run in the order startEdit,
 * edits, commitEdit, endEdit, and calling endEdit without commitEdit is expected to leave the unit
 * unchanged. The ShadowBuffer test expects an edit that the base buffer refuses on save to stay
 * pending and to survive a reload.
 */
package com.lanrivia.eclipse.ast.editor.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrivia.eclipse.ast.editor.core.ASTEditor;
import com.lanrivia.eclipse.ast.editor.core.ASTEditorFactory;
import com.lanrivia.eclipse.ast.editor.core.ShadowBuffer;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.Test;

public class ASTEditorTest {

    /**
     * Shared template for every unit. unit() swaps "class A" for the file name, so B.java declares
     * class B. In f, three declarations are followed by a return that calls g twice, and the
     * rename and move tests rely on that shape.
     */
    private static final String SOURCE = "package p;\n\npublic class A {\n"
        + "    int f() {\n        int a = 1;\n        int b = 2;\n        int c = 3;\n        return g(a) + g(b + c);\n    }\n"
        + "    int g(int x) {\n        return x;\n    }\n}\n";

    /**
     * The "editor" project is created only on the first call and reused by later calls. Because
     * createCompilationUnit is forced, a unit with the same name is replaced rather than rejected.
     */
    private static ICompilationUnit unit(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("editor");
        if (!project.exists()) {
            project.create(null);
            project.open(null);
            IProjectDescription description = project.getDescription();
            description.setNatureIds(new String[] {JavaCore.NATURE_ID});
            project.setDescription(description, null);
            // The src folder is made only together with the project, so later calls depend on it
            // already existing.
            project.getFolder("src").create(true, true, null);
        }
        IJavaProject javaProject = JavaCore.create(project);
        IFolder src = project.getFolder("src");
        // The raw classpath is reset on every call to the source folder plus the default JRE
        // container, so each unit compiles against a JRE.
        javaProject.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(src.getFullPath()),
            JavaRuntime.getDefaultJREContainerEntry()}, null);
        return javaProject.getPackageFragmentRoot(src).createPackageFragment("p", true, null)
            .createCompilationUnit(name, SOURCE.replace("class A", "class " + name.replace(".java", "")), true, null);
    }

    /**
     * This reads the first top-level type from the editor's current tree each time rather than
     * caching it, because edits in the session may change the tree.
     */
    private static TypeDeclaration type(ASTEditor editor) {
        return (TypeDeclaration) editor.getCompilationUnitAST().types().get(0);
    }

    private static List statements(MethodDeclaration method) {
        return method.getBody().statements();
    }

    @Test
    public void editsAreWrittenToTheUnitAndTheTreeFollowsThem() throws Exception {
        ICompilationUnit unit = unit("A.java");
        ASTEditor editor = ASTEditorFactory.DEFAULT.createEditorFor(unit);
        editor.startEdit();
        // Index 1 is g, the second method in SOURCE. Renaming it is expected to rewrite both calls
        // in f as well as the declaration.
        MethodDeclaration g = type(editor).getMethods()[1];
        editor.renameMethod(g, "twice");
        editor.ensureTypeImport("java.util", "List");
        // The inserted text is expected back from getSource exactly as given, indentation
        // included.
        MethodDeclaration h = editor.insertMethod(type(editor), "int h() {\n        return 3;\n    }");
        editor.commitEdit();
        editor.endEdit();

        String source = unit.getSource();
        assertTrue(source, source.contains("import java.util.List;"));
        assertTrue(source, source.contains("return twice(a) + twice(b + c);"));
        assertTrue(source, source.contains("int twice(int x)"));
        // The nodes h and g were obtained before commitEdit and endEdit but must still map to the
        // text committed to the unit.
        assertEquals("int h() {\n        return 3;\n    }", editor.getSource(h));
        assertEquals("twice", editor.getSource(g.getName()));
        assertEquals("return x;", editor.getSource((Statement) statements(g).get(0)));
    }

    @Test
    public void movedStatementsKeepTheirRanges() throws Exception {
        ICompilationUnit unit = unit("B.java");
        ASTEditor editor = ASTEditorFactory.DEFAULT.createEditorFor(unit);
        // These nodes are taken before the edit starts, and the test checks that they still map to
        // their own text after being moved.
        MethodDeclaration f = type(editor).getMethods()[0];
        List statements = statements(f);
        Statement a = (Statement) statements.get(0);
        Statement c = (Statement) statements.get(2);
        Statement returned = (Statement) statements.get(3);

        editor.startEdit();
        // Statement c goes to the start of a's line, which gives the order c, a, b, return. Then a
        // goes to the start of the return's line, which gives c, b, a, return, the order the final
        // assertion checks.
        editor.moveStatement(editor.getStartOfLine(a), c, false);    // toward the start
        editor.moveStatement(editor.getStartOfLine(returned), a, false);    // toward the end
        assertEquals("int c = 3;", editor.getSource(c));
        assertEquals("int a = 1;", editor.getSource(a));
        // After both moves, index 1 holds b, so the list read before the edit is expected to
        // reflect the new order.
        assertEquals("int b = 2;", editor.getSource((Statement) statements.get(1)));
        assertEquals("return g(a) + g(b + c);", editor.getSource(returned));
        editor.commitEdit();
        editor.endEdit();

        String source = unit.getSource();
        assertTrue(source, source.indexOf("int c") < source.indexOf("int b") && source.indexOf("int b") < source.indexOf("int a"));
    }

    @Test
    public void statementsAddedToAnEmptyBlockKeepTheirRanges() throws Exception {
        ICompilationUnit unit = unit("D.java");
        ASTEditor editor = ASTEditorFactory.DEFAULT.createEditorFor(unit);
        editor.startEdit();
        // The body starts empty. The first insertion fills it, and the second insertion after it
        // must not shift the range of x.
        MethodDeclaration e = editor.insertMethod(type(editor), "void e() {}");
        Statement x = editor.insertStatementAtEnd(e.getBody(), "int x = 1;");
        editor.insertStatementAtEnd(e.getBody(), "int y = 2;");
        assertEquals("int x = 1;", editor.getSource(x));
        editor.commitEdit();
        editor.endEdit();
    }

    @Test
    public void staticImportOfOneMemberIsNotOnDemand() throws Exception {
        ICompilationUnit unit = unit("E.java");
        ASTEditor editor = ASTEditorFactory.DEFAULT.createEditorFor(unit);
        // No startEdit is called here, yet the source is read straight afterwards, so these
        // imports are expected to reach the unit directly. The single-member static import must
        // stay as written and coexist with the on-demand form added next.
        assertTrue(editor.ensureClassImport("static java.util.Collections.emptyList"));
        assertTrue(editor.ensureClassImport("static java.util.Collections.*"));
        String source = unit.getSource();
        assertTrue(source, source.contains("import static java.util.Collections.emptyList;"));
        assertTrue(source, source.contains("import static java.util.Collections.*;"));
    }

    @Test
    public void uncommittedEditIsDiscarded() throws Exception {
        ICompilationUnit unit = unit("C.java");
        ASTEditor editor = ASTEditorFactory.DEFAULT.createEditorFor(unit);
        String before = unit.getSource();
        editor.startEdit();
        // The edit session ends without commitEdit.
        editor.insertField(type(editor), "int y;");
        editor.endEdit();
        assertEquals(before, unit.getSource());
    }

    @Test
    public void editsTheBaseBufferRefusesStayUnsaved() throws Exception {
        // The base buffer reports "abc" with length 3, is never closed, and throws on every
        // replace. Any other method returns null.
        IBuffer base = (IBuffer) Proxy.newProxyInstance(IBuffer.class.getClassLoader(), new Class[] {IBuffer.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getContents": return "abc";
                    case "getLength": return 3;
                    case "isClosed": return false;
                    case "replace": throw new IllegalStateException("read-only");
                    default: return null;
                }
            });
        ShadowBuffer shadow = new ShadowBuffer(base);
        // This replaces one character at offset 1: "abc" becomes "axc".
        shadow.replace(1, 1, "x");
        shadow.save();
        assertTrue(shadow.hasUnsavedChanges());
        // A change notification from the base buffer must not overwrite the pending edit, so the
        // contents stay "axc" rather than "abc".
        shadow.bufferChanged(null);    // a reload from the base buffer
        assertEquals("axc", shadow.getContents());
    }
}
