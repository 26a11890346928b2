/*
 * Flags each form element in a validation.xml file whose name attribute repeats a name seen
 * earlier in the same document, and attaches a resolution that deletes the repeated declaration.
 * The list of seen names exists only between visiting the document and ending it, so names never
 * carry over from one file to the next. The first occurrence is kept and every later one is
 * reported.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Duplicate form name in validation.xml.
 */
public class DuplicateValidationFormAuditRule extends XMLFileAuditRule {
  protected final static String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.duplicateValidationForm.duplicateForm";
  
  public Analyzer createAnalyzer(AnalysisContext context) {
    return new com.lanrivia.eclipse.analysis.audit.rule.struts.DuplicateValidationFormAuditRule.DuplicateValidationFormCodeAuditor(
        this, context, this);
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    if (super.isAppropriateFor(target)) {
      String name = target.getName();
      // Only targets whose name ends in /validation.xml are audited, and only after the base XML
      // file checks pass.
      if (name.endsWith("/validation.xml")) {
        return true;
      }
    }
    return false;
  }

  public static class DuplicateValidationFormCodeAuditor extends XMLFileAuditor implements ResolutionParameterNames {
    private List formList;
    final DuplicateValidationFormAuditRule rule;

    /**
     * @param context
     * @param item
     */
    public DuplicateValidationFormCodeAuditor(DuplicateValidationFormAuditRule rule, AnalysisContext context,
        AnalysisItem item) {
      super(context, item);
      this.rule=rule;
    }

    public boolean visit(XMLDocument node) {
      formList = new ArrayList();
      return true;
    }

    public void endVisit(XMLDocument node) {
      formList = null;
    }

    /**
     * The children of every element are visited, so nested form elements are reached.
     */
    public boolean visit(XMLElement element) {
      if (element.getTagName().equals("form")) {
        XMLAttribute[] attributes = element.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
          if (attributes[i].getKey().equals("name")) {
            String formName = attributes[i].getValue();
            // Duplicates are counted across all formsets of the document, not per formset; a form
            // element with several name attributes has each one checked.
            if (formList.contains(formName)) {
              createViolation(element);
            } else {
              formList.add(formName);
            }
          }
        }
      } else {
        return true;
      }
      return true;
    }

    private void createViolation(XMLElement element) {
      // The range spans the element's full source text: at source position 51 with 30 characters
      // of source, the violation covers 50 to 80.
      int startIndex = element.getSourcePosition()-1;
      int endIndex = startIndex + element.getSource().length();
      
      AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex,
          AbstractAuditRule.EMPTY_PARAMETERS);
      
      // The replacement end is one less than the violation end, so in the example above characters
      // 50 through 79 are replaced by the empty string, which removes the whole declaration.
      violation.setResolutionParameter("replacementStart", new Integer(startIndex));
      violation.setResolutionParameter("replacementEnd", new Integer(endIndex-1));
      violation.setResolutionParameter("com.lanrivia.assist.eclipse.struts.duplicateValidationForm.duplicateForm.removeDeclaration.replacementText", "");
      
      this.addViolation(violation);
    }
  }
}
