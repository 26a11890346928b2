/*
 * Shares one workspace project across tests. Each test writes a WSDL or schema file and audits it
 * with a set that holds one web services rule. Results are compared as rule.violation@line
 * strings, or as an empty list when the file passes. For the schema rule only the file name
 * differs between cases, since both files hold the same empty schema.
 */
package com.lanrivia.eclipse.analysis.audit.webservices.tests;

import com.lanrivia.assist.eclipse.analysis.testsupport.RuleTestProject;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web services rules as Eclipse joins them: registered by the pack's plug-in, they audit the
 * WSDL and schema files of a workspace project.
 */
public class WebServicesRulesTest
{
  private static final String PREFIX = "com.lanrivia.eclipse.analysis.audit.webservices.";
  /**
   * An empty schema, so only the file name can decide the schema rule's result.
   */
  private static final String SCHEMA = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/>\n";

  private static RuleTestProject project;

  @BeforeClass
  public static void createProject() throws Exception
  {
    project = new RuleTestProject("wsrules");
  }

  @Test
  public void wsdlFileIsAudited() throws Exception
  {
    IFile wsdl = project.write("service.wsdl",
        "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:wsdlsoap=\"http://schemas.xmlsoap.org/wsdl/soap/\">\n"
      + "  <wsdl:binding name=\"b\">\n"
      + "    <wsdl:operation name=\"get\"><wsdlsoap:operation soapAction=\"get\"/></wsdl:operation>\n"
      + "    <wsdl:operation name=\"put\"><wsdlsoap:operation/></wsdl:operation>\n"
      + "  </wsdl:binding>\n"
      + "</wsdl:definitions>\n");
    // The operation on the third line has a soapAction and passes. The "put" operation on the
    // fourth line has none and is reported.
    assertEquals(Arrays.asList(PREFIX + "specifySOAPActionsForWSDLOperations.specify@4"),
      project.audit(wsdl, RuleTestProject.ruleSet(PREFIX + "specifySOAPActionsForWSDLOperations")));
  }

  @Test
  public void responseNamedAfterItsOperationPassesTheRequestRule() throws Exception
  {
    IFile wsdl = project.write("messages.wsdl",
        "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\">\n"
      + "  <wsdl:portType name=\"p\">\n"
      + "    <wsdl:operation name=\"get\"><wsdl:input name=\"get\"/><wsdl:output name=\"getResponse\"/></wsdl:operation>\n"
      + "  </wsdl:portType>\n"
      + "</wsdl:definitions>\n");
    // The input is named after the operation and the output adds "Response", so the request naming
    // rule reports nothing.
    assertEquals(Collections.emptyList(),
      project.audit(wsdl, RuleTestProject.ruleSet(PREFIX + "requestMessageNamingConvention")));
  }

  @Test
  public void onlyVersionedEnterpriseSchemasAreReported() throws Exception
  {
    String rule = PREFIX + "avoidUsingEnterpriseSchemasVersion";
    // The versioned name is reported on the file's first line. The same schema under a name
    // without "_v2" gives no violation.
    assertEquals(Arrays.asList(rule + ".avoid@1"),
      project.audit(project.write("Enterprise_Order_v2.xsd", SCHEMA), RuleTestProject.ruleSet(rule)));
    assertEquals(Collections.emptyList(),
      project.audit(project.write("Enterprise_Order.xsd", SCHEMA), RuleTestProject.ruleSet(rule)));
  }
}
