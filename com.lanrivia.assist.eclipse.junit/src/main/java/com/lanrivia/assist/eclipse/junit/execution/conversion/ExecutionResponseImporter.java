/*
 * Parses an XML string back into an ExecutionResponse, reading the same layout
 * ExecutionResponseExporter writes: an executionResponse root holding one executionResult element
 * and any number of assertion elements. The public importResponse parses the text and picks a
 * branch from the root tag. The private helpers then walk child nodes and rebuild the result and
 * assertions through their setters. Any failure along the way is logged and turns into a null
 * return.
 */
package com.lanrivia.assist.eclipse.junit.execution.conversion;

import com.lanrivia.assist.eclipse.junit.execution.core.ExecutionResponse;
import com.lanrivia.assist.eclipse.junit.model.proposed.ProposedUnitTestAssertion;
import com.lanrivia.eclipse.analysis.expression.execution.core.ExecutionResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

/**
 * This class is responsible for importing an instance of ExecutionResponse
 * which has been exported as an XML string.
 *
 */
public class ExecutionResponseImporter {
  /**
   * ExecutionResponseImporter constructor.
   */
  public ExecutionResponseImporter() {
  }

  /**
   * Import the specified encoded result.
   *
   * @param encodedResult String
   * @return ExecutionResponse
   */
  public ExecutionResponse importResponse(String encodedResult) {
    // Any exception from parsing or from the helpers is caught here, so callers see null and a log
    // entry holding the raw input instead of an exception.
    try {
      XMLDocument document = XMLDocument.fromSource(encodedResult);
      XMLElement primary = document.getPrimaryElement();

      // A root of executionResponse yields a built response, while a root of exception only logs
      // the reported message; that case and any other root tag fall through to return null.
      if (primary.getTagName().equals("executionResponse")) {
        return importResponse(primary);
      } else if (primary.getTagName().equals("exception")) {
        importException(primary);
      }
    } catch (Exception exception) {
      Logger.log("Unable to import result: " + encodedResult, exception);
    }

    return null;
  }


  /**
   * Import an ExecutionResponse exported as an XML element.
   *
   * @param element XMLElement
   * @return ExecutionResponse
   */
  private ExecutionResponse importResponse(XMLElement element) throws XMLException {
    ExecutionResponse response = new ExecutionResponse();
    XMLNode[] children = element.getChildren();

    // Only element children count, so text between elements is skipped, and unknown tags are
    // skipped too. If several executionResult elements appear, the last one wins.
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof XMLElement) {
        XMLElement child = (XMLElement) children[i];
        String tagName = child.getTagName();

        if (tagName.equals("executionResult")) {
          response.setResult(importResult(child));
        } else if (tagName.equals("assertion")) {
          ProposedUnitTestAssertion assertion = importAssertion(child);

          if (assertion != null) {
            response.addAssertion(assertion);
          }
        }
      }
    }

    return response;
  }

  /**
   * Import an ExecutionResult exported as an XML element.
   *
   * @param element XMLElement
   * @return ExecutionResult
   */
  private ExecutionResult importResult(XMLElement element) throws XMLException {
    String hierachy = element.getValue("hierarchy");
    String[] exceptionHierarchy;
    
    // An empty hierarchy attribute maps to a null hierarchy, which matches how the exporter writes
    // one. Otherwise the value is split on ';', so "a.B;a.C" gives two entries.
    if (hierachy != null && hierachy.length() == 0) {
      exceptionHierarchy = null;
    } else {
      exceptionHierarchy = StringUtilities.splitString(hierachy, ";", false);
    }

    String message = element.getValue("message");
    String expected = element.getValue("exceptionExpected");
    ExecutionResult result = new ExecutionResult();

    // The status attribute is read as an int, with 2 passed as the default value.
    result.setStatus(element.getIntValue("status", 2));
    result.setExceptionHierarchy(exceptionHierarchy);
    result.setExceptionMessage(message);
    // Only the exact text "true" gives true. If the attribute is missing, equals throws a
    // NullPointerException, which the public importResponse catches and turns into null.
    result.setExceptionExpected(expected.equals("true"));

    XMLNode[] children = element.getChildren();

    // Each character-data child overwrites the stack trace, so the last one is kept. With no such
    // child, the stack trace is left unset.
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof XMLCharData) {
        result.setStackTrace(((XMLCharData) children[i]).getData());
      }
    }

    return result;
  }

  /**
   * Import a ProposedUnitTestAssertion exported as an XML element.
   *
   * @param element XMLElement
   * @return ProposedUnitTestAssertion
   */
  private ProposedUnitTestAssertion importAssertion(XMLElement element) {
    // The exporter writes these attributes only when they are non-null, so any of them may be
    // absent here.
    String methodName = element.getValue("methodName");
    String message = element.getValue("message");
    String expected = element.getValue("expected");
    String actual = element.getValue("actual");
    String delta = element.getValue("delta");

    ProposedUnitTestAssertion assertion = new ProposedUnitTestAssertion(methodName, message, expected, actual, delta);
    XMLNode[] children = element.getChildren();

    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof XMLElement) {
        XMLElement child = (XMLElement) children[i];
        String tagName = child.getTagName();

        // Each requiredImport child adds its name in document order, and other child tags are
        // ignored.
        if (tagName.equals("requiredImport")) {
          String typeName = child.getValue("name");
          assertion.addRequiredImport(typeName);
        }
      }
    }

    return assertion;
  }

  /**
   * Logs the message of an exception reported by the server.
   *
   * @param element XMLElement
   */
  private void importException(XMLElement element) {
    String message = element.getValue("message");

    // The message is only logged and nothing is rebuilt, so the caller still returns null.
    Logger.log("Imported exception from server: " + message);
  }
}
