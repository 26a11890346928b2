package com.lanrivia.assist.eclipse.junit.execution.conversion;

import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.XMLUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exports an instance of ExecutionResponse as an XML string.
 */
public class ExecutionResponseExporter {
  /**
   * Construct a new ExecutionResponseExporter.
   */
  public ExecutionResponseExporter() {
  }

  /**
   * Exports the specified ExecutionResponse as an XML string.
   *
   * @param response the ExecutionResponse to export
   *
   * @return an XML string representing the specified ExecutionResponse
   */
  public String exportResponse(ExecutionResponse response) {
    // PrintWriter over a StringWriter adds no buffer of its own, so toString sees everything the
    // overload wrote without a flush.
    StringWriter stringWriter = new StringWriter();
    PrintWriter writer = new PrintWriter(stringWriter);

    exportResponse(response, writer);

    return stringWriter.toString();
  }

  /**
   * Exports the specified ExecutionResponse as an XML string.
   *
   * @param response the ExecutionResponse to export
   * @param writer the PrintWriter to which to export the ExecutionResponse
   */
  public void exportResponse(ExecutionResponse response, PrintWriter writer) {
    ProposedUnitTestAssertion[] assertions = response.getAssertions();

    // The result element comes first, then one assertion element per assertion; an empty assertion
    // array still gives a well-formed element. The importer matches children by tag name, not
    // position.
    writer.write("<executionResponse>");
    exportResult(response.getResult(), writer);

    for (int i = 0; i < assertions.length; i++) {
      exportAssertion(assertions[i], writer);
    }

    writer.write("</executionResponse>");
  }

  /**
   * Exports the specified ExecutionResult as an XML string.
   *
   * @param result ExecutionResult
   * @param writer PrintWriter
   */
  public void exportResult(ExecutionResult result, PrintWriter writer) {
    writer.write("<executionResult status=\"");
    writer.write(Integer.toString(result.getStatus()));
    writer.write("\" hierarchy=\"");
    // The hierarchy is joined with ';' and split on ';' again on import, which works because Java
    // class names cannot contain ';'.
    writer.write(encode(StringUtilities.mergeStrings(result.getExceptionHierarchy(), ";")));
    writer.write("\" message=\"");
    writer.write(encode(result.getExceptionMessage()));
    writer.write("\" exceptionExpected=\"");
    // Written as the literal "true" or "false" because the importer compares the attribute against
    // "true".
    writer.write(result.getExceptionExpected() ? "true" : "false");
    writer.write("\">");
    // The stack trace goes in element text rather than an attribute, since XML attribute values
    // have their line breaks normalized away.
    writer.write(encode(result.getStackTrace()));
    writer.write("</executionResult>");
  }

  /**
   * Exports the specified assertion as an XML element.
   *
   * @param assertion ProposedUnitTestAssertion
   * @param writer PrintWriter
   */
  private void exportAssertion(ProposedUnitTestAssertion assertion, PrintWriter writer) {
    String methodName = assertion.getMethodName();
    String message = assertion.getMessage();
    String expected = assertion.getExpected();
    String actual = assertion.getActual();
    String delta = assertion.getDelta();
    String[] requiredImports = assertion.getRequiredImports();

    writer.write("<assertion");

    // Null fields are left out rather than written empty, so an absent value and an empty string
    // stay distinct in the XML.
    if (methodName != null) {
      writer.write(" methodName=\"");
      writer.write(encode(methodName));
      writer.write("\"");
    }

    if (message != null) {
      writer.write(" message=\"");
      writer.write(encode(message));
      writer.write("\"");
    }

    if (expected != null) {
      writer.write(" expected=\"");
      writer.write(encode(expected));
      writer.write("\"");
    }

    if (actual != null) {
      writer.write(" actual=\"");
      writer.write(encode(actual));
      writer.write("\"");
    }

    if (delta != null) {
      writer.write(" delta=\"");
      writer.write(encode(delta));
      writer.write("\"");
    }

    writer.write(">");

    for (int i = 0; i < requiredImports.length; i++) {
      writer.write("<requiredImport name=\"");
      writer.write(requiredImports[i]);
      writer.write("\"/>");
    }

    writer.write("</assertion>");
  }

  /**
   * Encodes the specified string as XML data; null becomes an empty string.
   *
   * @param string String
   * @return String
   */
  private String encode(String string) {
    // Null becomes "" so every attribute gets a value; as a result a null and an empty string
    // export the same way.
    if (string == null) {
      return "";
    } else {
      return XMLUtilities.encodeData(string);
    }
  }
}
