/*
 * Audits struts-config.xml and reports each form-bean whose type class, found as source under
 * WEB-INF/src, does not extend any of the Struts validator form classes while
 * WEB-INF/validation.xml declares rules for that form name. For each form-bean, the auditor asks a
 * ProjectBasedCache for the class's AST and checks its top-level types. It then asks the same
 * cache for the form names collected from validation.xml. The cache keeps those names and the ASTs
 * per project and clears them when the current target's project changes. Classes whose source
 * cannot be found are treated as valid, so nothing is reported for them.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTCache;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormDoesNotExtendValidatorClassAuditRule extends XMLFileAuditRule {
  protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.formDoesNotExtendValidatorClass.notValidatorForm";
  private static final String WEB_INF_VALIDATION_XML = "/WEB-INF/validation.xml";
  /**
   * A type passes if it is, or extends, any one of these four classes.
   */
  protected final static String[] VALIDATION_CLASS_NAMES = {
      "org.apache.struts.validator.DynaValidatorActionForm", "org.apache.struts.validator.DynaValidatorForm",
      "org.apache.struts.validator.ValidatorActionForm", "org.apache.struts.validator.ValidatorForm" };

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new com.lanrivia.eclipse.analysis.audit.rule.struts.FormDoesNotExtendValidatorClassAuditRule.FormDoesNotExtendValidatorClassCodeAuditor(
        this, context, this);
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    if (super.isAppropriateFor(target)) {
      String name = target.getName();
      // The whole target name must equal struts-config.xml, so a name that carries any folder
      // prefix is not audited.
      if (name.equals("struts-config.xml")) {
        return true;
      }
    }
    return false;
  }

  public int getDefaultSeverity() {
    return HIGH_SEVERITY;
  }

  public static class FormDoesNotExtendValidatorClassCodeAuditor extends XMLFileAuditor {
    private ProjectBasedCache cachedData;
    final FormDoesNotExtendValidatorClassAuditRule rule;

    /**
     * @param context
     * @param item
     */
    public FormDoesNotExtendValidatorClassCodeAuditor(FormDoesNotExtendValidatorClassAuditRule rule,
        AnalysisContext context, AnalysisItem item) {
      super(context, item);
      this.rule=rule;
      this.cachedData = new ProjectBasedCache();
    }

    public boolean visit(XMLElement element) {
      if (element.getTagName().equals("form-bean")) {
        // The form name comes from the form-bean's name attribute and is matched against the form
        // names in validation.xml.
        String formName = element.getValue("name");
        XMLAttribute[] attributes = element.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
          if (attributes[i].getKey().equals("type")) {
            String classFullName = attributes[i].getValue();
            this.cachedData.setTarget(getContext().getCurrentTarget());
            // A violation needs both conditions: the class is not a validator form, and
            // validation.xml has rules for this form; a form-bean without a type attribute is
            // never checked.
            if (!checkForRealForm(classFullName)) {
              if (cachedData.getAllForms().contains(formName)) {
                createViolation(attributes[i]);
              }
            }
          }
        }
      }
      return true;
    }

    private void createViolation(XMLAttribute attribute) {
      // The offsets cover just the attribute value: a value at position 200 reading com.x.MyForm,
      // which is 12 characters, is marked from 201 to 213.
      int startIndex = attribute.getValueSourcePosition() + 1;
      int endIndex = startIndex + attribute.getValue().length();
      AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex,
          new String[] { attribute.getValue() });
      addViolation(violation);
    }

    public boolean checkForRealForm(String classFullName) {
      cachedData.setTarget(getContext().getCurrentTarget());
      CompilationUnit compilationUnit = cachedData.getAST(classFullName);
      // the source of the form class is not in the project, so it cannot be checked
      if (compilationUnit == null) {
        return true;
      }
      // Only top-level types are inspected, and any one of them extending a validator class is
      // enough to accept the file.
      List types = compilationUnit.types();
      for (int i = 0; i < types.size(); i++) {
        Object typeDeclaration = types.get(i);
        if (typeDeclaration instanceof TypeDeclaration) {
          if (checkType((TypeDeclaration) typeDeclaration)) {
            return true;
          }
        }
      }
      return false;
    }

    private boolean checkType(TypeDeclaration node) {
      for (int i = 0; i < VALIDATION_CLASS_NAMES.length; i++) {
        if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), VALIDATION_CLASS_NAMES[i])) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Holds the shared state for one auditor: the current project, its cached ASTs and its form
   * names; setTarget must run before the other methods, because they read cachedProject.
   */
  public static class ProjectBasedCache {
    private IProject cachedProject;
    private ASTCache cachedASTs;
    private List allForms;

    public ProjectBasedCache() {
      cachedASTs = new ASTCache(5);
    }

    public void setTarget(AnalysisTarget target) {
      IProject project = this.getProject(target);
      // Switching projects drops the form names and flushes the AST cache, so nothing from the
      // previous project is reused.
      if (cachedProject != project) {
        cachedProject = project;
        allForms = null;
        cachedASTs.flush();
      }
    }

    public List getAllForms() {
      if (allForms == null) {
        try {
          // The list is assigned before reading, so a missing or unreadable validation.xml leaves
          // an empty list cached and no form-bean in this project is reported.
          allForms = new ArrayList();
          File file = new File(getConfigFileName());
          if (file.exists()) {
            Document doc = XMLUtilities.parseDocument(file);
            doc.getDocumentElement().normalize();
            NodeList nodeLst = doc.getElementsByTagName("formset");
            for (int s = 0; s < nodeLst.getLength(); s++) {
              Node fstNode = nodeLst.item(s);
              if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                Element fstElmnt = (Element) fstNode;
                // Forms are gathered from every formset, including form elements nested at any
                // depth, because getElementsByTagName searches all descendants.
                NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("form");
                for (int i = 0; i < fstNmElmntLst.getLength(); i++) {
                  Element fstNmElmnt = (Element) (fstNmElmntLst.item(i));
                  allForms.add(fstNmElmnt.getAttribute("name"));
                }
              }
            }
          }
        } catch (Exception exception) {
          Logger.log("Could not read form names from config file", exception);
        }
      }
      return allForms;
    }

    public CompilationUnit getAST(String classFullName) {
      // convert the class full name into file relative to project content directory
      String javaFileName = "WEB-INF/src/" + classFullName.replace('.', '/') + ".java";

      // use the file to get the java project
      IResource resource = cachedProject.findMember(javaFileName);
      // For com.x.MyForm the member looked up is WEB-INF/src/com/x/MyForm.java relative to the
      // project root; a class kept anywhere else is not found, and null is returned.
      if (resource instanceof IFile && resource.exists()) {
        // use the resource to get an ICompilationUnit
        IJavaElement element = JavaCore.create(resource);
        // Files that JavaCore maps to a compilation unit go through the AST cache; any other file
        // is parsed from its text without caching.
        if (element instanceof ICompilationUnit) {
          return cachedASTs.get((ICompilationUnit) element);
        } else {
          return ASTParsingUtilities.parse(getJavaSource((IFile) resource), true, new NullProgressMonitor());
        }
      }
      return null;
    }

    private IProject getProject(AnalysisTarget target) {
      IProject project = null;
      if (target != null) {
        IResource resource = target.getResource();
        if (resource != null) {
          project = resource.getProject();
        }
      }
      return project;
    }

    private String getConfigFileName() {
      // The name is built from the project's file system location, giving WEB-INF/validation.xml
      // under the project root.
      return cachedProject.getLocation().toString() + WEB_INF_VALIDATION_XML;
    }

    /**
     * Reads one char at a time and replaces tab with a space, so the text keeps its
     * length and offsets. A missing file yields "".
     */
    private String getJavaSource(IFile javaFile) {
      String javaUri = javaFile.getLocation().toString();
      String content = "";
      try {
        FileReader stream = new FileReader(javaUri);
        StringBuffer buffer = new StringBuffer();
        try {
          char[] cbuf = new char[1];
          while (stream.read(cbuf) != -1) {
            if (cbuf[0] == '\t') {
              buffer.append(' ');
            } else {
              buffer.append(cbuf);
            }
          }
        } catch (IOException ioException) {
          Logger.log("Could not read source from " + javaFile.getProjectRelativePath().toOSString(), ioException);
        } finally {
          try {stream.close();} catch (IOException e) {}
        }
        // Any text read before an IOException is still returned, because the buffer is converted
        // after the error is logged.
        content = buffer.toString();
      } catch (FileNotFoundException e) {
      }
      return content;
    }
  }
}
