/*
 * Parses a type at the latest language level, takes the space-after-commas rule from the registry,
 * and checks that the rule's auditor visits a method with a throws clause and returns true, so the
 * method's children are also visited.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.rule.SpaceAfterCommasAuditRule;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.Test;

/**
 * The space after commas rule on trees of the current language level.
 */
public class SpaceAfterCommasTest
{
  @Test
  public void aMethodThatThrowsIsVisitedInATreeOfTheCurrentLevel()
  {
    // The parser's default kind produces a whole compilation unit, hence the casts to
    // CompilationUnit and then to its first type.
    ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
    parser.setSource("class Io { void read() throws Exception { } }".toCharArray());
    TypeDeclaration type = (TypeDeclaration) ((CompilationUnit) parser.createAST(null)).types().get(0);
    // The rule object is the item registered under its id in a set where only that rule is
    // enabled.
    SpaceAfterCommasAuditRule rule = (SpaceAfterCommasAuditRule) AuditTestProject.ruleSet(
      "com.lanrivia.assist.eclipse.audit.spaceAfterCommas").getAnalysisItem("com.lanrivia.assist.eclipse.audit.spaceAfterCommas");
    // A true return from visit means the walk continues into the method's children.
    assertTrue(new SpaceAfterCommasAuditRule.SpaceAfterCommasCodeAuditor(rule, null, rule).visit(type.getMethods()[0]));
  }
}
