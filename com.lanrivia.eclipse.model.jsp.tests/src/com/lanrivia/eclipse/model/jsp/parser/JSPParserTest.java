/*
 * Checks JSPParser by writing each page to a temporary file, parsing it and walking the single
 * top-level node with Recorder. Recorder turns the walk into a flat list of entry and exit events.
 * During the walk it asserts that each node's text is found in the page at that node's start
 * position and length. The tests cover a standard-syntax page, tag-file and descriptor taglibs, an
 * XML-syntax page, and malformed input that must raise JasperException with a position.
 */
package com.lanrivia.eclipse.model.jsp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrivia.eclipse.model.jsp.ast.AbstractJspVisitor;
import com.lanrivia.eclipse.model.jsp.ast.JasperException;
import com.lanrivia.eclipse.model.jsp.ast.Node;
import com.lanrivia.eclipse.model.jsp.ast.Nodes;
import com.lanrivia.eclipse.model.jsp.ast.PageDirective;
import com.lanrivia.eclipse.model.jsp.ast.TemplateText;
import com.lanrivia.eclipse.model.jsp.ast.UseBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JSPParserTest
{
    /**
     * Records "Class:text" for each node on entry and "/Class" on exit, skips the children of
     * &lt;jsp:useBean&gt;, and checks that every node's range holds its text.
     */
    static class Recorder extends AbstractJspVisitor
    {
        final String page;
        final List<String> events = new ArrayList<String>();
        /**
         * Set when a page directive is visited, so a test can read its attributes after the walk;
         * a later directive would replace an earlier one.
         */
        PageDirective pageDirective;

        Recorder(String page)
        {
            this.page = page;
        }

        public void preVisit(Node node)
        {
            // Fails the test at the first node whose recorded range does not hold its text.
            assertEquals(node.getText(), page.substring(node.getStartPosition(), node.getStartPosition() + node.getLength()));
            events.add(node.getClass().getSimpleName() + ":" + node.getText());
        }

        public void postVisit(Node node)
        {
            events.add("/" + node.getClass().getSimpleName());
        }

        public boolean visit(PageDirective directive)
        {
            pageDirective = directive;
            return true;
        }

        public boolean visit(UseBean useBean)
        {
            return false;
        }
    }

    private static Recorder parse(String page) throws Exception
    {
        File file = File.createTempFile("page", ".jsp");
        file.deleteOnExit();
        // ISO-8859-1 writes one byte per character, so byte positions in the file equal the
        // character indices preVisit checks in the page.
        Files.write(file.toPath(), page.getBytes(StandardCharsets.ISO_8859_1));
        Nodes nodes = new JSPParser().parse(file.getAbsolutePath());
        // Each page must parse to exactly one top-level node, and the walk starts from it.
        assertEquals(1, nodes.size());
        Recorder recorder = new Recorder(page);
        nodes.getNode(0).accept(recorder);
        return recorder;
    }

    @Test
    public void standardPageGivesNodesAtTheirOffsets() throws Exception
    {
        String page = "<%@ page session=\"false\" %><%-- note --%>\n"
            + "<p><%! int n; %><% n++; %><%= n %> ${user.name}</p>\n"
            + "<jsp:useBean id=\"b\" class=\"X\"><jsp:setProperty name=\"b\" property=\"*\"/></jsp:useBean>";
        Recorder recorder = parse(page);
        // Comment, scripting and EL nodes record only their content, without delimiters. The
        // newline after the comment is a TemplateText of its own, separate from "<p>". The
        // jsp:setProperty inside jsp:useBean gives no event because Recorder skips that element's
        // children.
        assertEquals(List.of("Root:" + page,
            "PageDirective:<%@ page session=\"false\" %>", "/PageDirective",
            "Comment: note ", "/Comment",
            "TemplateText:\n", "/TemplateText",
            "TemplateText:<p>", "/TemplateText",
            "Declaration: int n; ", "/Declaration",
            "Scriptlet: n++; ", "/Scriptlet",
            "Expression: n ", "/Expression",
            "TemplateText: ", "/TemplateText",
            "ELExpression:user.name", "/ELExpression",
            "TemplateText:</p>\n", "/TemplateText",
            "UseBean:<jsp:useBean id=\"b\" class=\"X\"><jsp:setProperty name=\"b\" property=\"*\"/></jsp:useBean>",
            "/UseBean",
            "/Root"), recorder.events);
        assertEquals("false", recorder.pageDirective.getAttributeValue("session"));
        // An attribute the directive does not set reads as null.
        assertEquals(null, recorder.pageDirective.getAttributeValue("errorPage"));
    }

    @Test
    public void tagFileTagsAreCustomTagsAndDescriptorLibraryTagsStayText() throws Exception
    {
        String page = "<%@ taglib prefix=\"t\" tagdir=\"/WEB-INF/tags\" %>"
            + "<%@ taglib prefix=\"html\" uri=\"/tags/struts-html\" %>"
            + "<t:box title='${\"}\"}'><html:errors/></t:box>";
        List<String> events = parse(page).events;
        // subList(5, 13) skips the Root entry and the entry and exit events of the two taglib
        // directives. The tagdir prefix makes t:box a CustomTag, and its EL attribute keeps the
        // quoted "}" inside the expression. html:errors, from the uri-based library, stays
        // template text.
        assertEquals(List.of("CustomTag:<t:box title='${\"}\"}'><html:errors/></t:box>",
            "AttributeWithELExpression:${\"}\"}", "ELExpression:\"}\"", "/ELExpression", "/AttributeWithELExpression",
            "TemplateText:<html:errors/>", "/TemplateText", "/CustomTag"), events.subList(5, 13));
    }

    @Test
    public void xmlPageGivesJspRoot() throws Exception
    {
        String page = "<?xml version=\"1.0\"?>\n<jsp:root xmlns:jsp=\"http://java.sun.com/JSP/Page\" version=\"2.0\">\n"
            + "  <jsp:directive.page errorPage=\"e.jsp\"/>\n"
            + "  <div><jsp:scriptlet>int i = 0;</jsp:scriptlet></div>\n"
            + "  <!-- dropped --><jsp:text>Hi</jsp:text>\n</jsp:root>\n";
        Recorder recorder = parse(page);
        // JspRoot's text runs from "<jsp:root" up to the final newline, leaving out the XML
        // declaration. The XML comment and the whitespace between elements give no events. The div
        // becomes an UninterpretedTag holding the scriptlet, and jsp:text wraps its content as
        // TemplateText.
        assertEquals(List.of("JspRoot:" + page.substring(page.indexOf("<jsp:root"), page.length() - 1),
            "PageDirective:<jsp:directive.page errorPage=\"e.jsp\"/>", "/PageDirective",
            "UninterpretedTag:<div><jsp:scriptlet>int i = 0;</jsp:scriptlet></div>",
            "Scriptlet:int i = 0;", "/Scriptlet", "/UninterpretedTag",
            "JspText:<jsp:text>Hi</jsp:text>", "TemplateText:Hi", "/TemplateText", "/JspText",
            "/JspRoot"), recorder.events);
        assertEquals("e.jsp", recorder.pageDirective.getAttributeValue("errorPage"));
    }

    @Test
    public void malformedPagesRaiseJasperException() throws Exception
    {
        String[] pages = { "<% int i;", "<%-- open", "</jsp:body>",
            "<%@ taglib prefix=\"t\" tagdir=\"/t\" %><t:x>", "<%@ pages %>", "<jsp:unknown/>", "${a", "<jsp:param name=\"a\" value=\"b/>",
            "<jsp:root><div></jsp:root>" };
        // Each page is malformed in its own way: an unclosed scriptlet, comment, EL expression or
        // attribute quote, a stray end tag, an unclosed custom tag, an unknown directive or jsp
        // action, or mismatched XML elements. Each must fail with a message that gives a position.
        for (String page : pages)
        {
            try
            {
                parse(page);
                fail(page);
            }
            catch (JasperException e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains(" at line "));
            }
        }
        try
        {
            parse("<p>\n  <jsp:useBean id=\"b\" class=\"X\">");
            fail();
        }
        catch (JasperException e)
        {
            assertEquals("Unterminated <jsp:useBean> tag at line 2, column 3", e.getMessage());
        }
    }
}
