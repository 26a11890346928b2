/*
 * Reports a Struts message key passed as a string literal to an ActionMessage constructor inside
 * an Action or ActionForm subclass when no properties file named by the project's
 * struts-config.xml defines that key. The auditor walks the AST and keeps a stack of flags, one
 * per enclosing type declaration, and it checks ClassInstanceCreation nodes only while the top
 * flag is true. Each checked key goes through a ProjectBasedCache, which reads the
 * message-resources entries from WEB-INF/struts-config.xml, collects the matching .properties
 * files from the project tree and loads each file lazily. The cache resets whenever the current
 * target belongs to a different project.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DontUseNonExistentMessageKeyAuditRule extends CompilationUnitAuditRule {
   protected final static String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.undefinedMessageKey.undefined";

   protected final static String ACTION_CLASS_NAME = "org.apache.struts.action.Action";
   protected final static String ACTION_FORM_CLASS_NAME = "org.apache.struts.action.ActionForm";
   protected final static String ACTION_MESSAGE_CLASS_NAME = "org.apache.struts.action.ActionMessage";

  public DontUseNonExistentMessageKeyAuditRule() {
    super();
  }

  public Analyzer createAnalyzer(AnalysisContext context) {
    return new DontUseNonExistentMessageKeyCodeAuditor(this, context, this);
  }

  /**
   * Built by createAnalyzer for each analysis, with the rule passed both as the owning rule and as
   * the analysis item.
   */
  public static class DontUseNonExistentMessageKeyCodeAuditor extends AbstractCodeAuditor {
    /**
     * Holds one entry per enclosing type declaration, true only for a class that is or extends
     * Action or ActionForm; every visit pushes and its endVisit pops, so the top entry always
     * describes the innermost type.
     */
    private BooleanStack inProperType;
    /**
     * Lives as long as this auditor, so the parsed config and the loaded properties are reused
     * across compilation units of the same project.
     */
    private ProjectBasedCache cachedData;
    final DontUseNonExistentMessageKeyAuditRule rule;

    /**
     * @param context
     * @param item
     */
    public DontUseNonExistentMessageKeyCodeAuditor(DontUseNonExistentMessageKeyAuditRule rule,
        AnalysisContext context, AnalysisItem item) {
      super(context, item);
      this.rule=rule;
      inProperType = new BooleanStack();
      cachedData = new ProjectBasedCache();
      inProperType.push(false); // need this in case of a compilation unit with no type
    }

    public boolean visit(AnnotationTypeDeclaration node) {
      inProperType.push(false);
      return true;
    }

    public void endVisit(AnnotationTypeDeclaration node) {
      inProperType.pop();
    }

    /**
     * Anonymous classes push false even inside an Action, so ActionMessage creations in their
     * bodies are not checked.
     */
    public boolean visit(AnonymousClassDeclaration node) {
      inProperType.push(false);
      return true;
    }

    public void endVisit(AnonymousClassDeclaration node) {
      inProperType.pop();
    }

    public boolean visit(EnumDeclaration node) {
      inProperType.push(false);
      return true;
    }

    public void endVisit(EnumDeclaration node) {
      inProperType.pop();
    }

    public boolean visit(TypeDeclaration node) {
      // A nested member class gets its own flag, so a nested class that does not extend Action or
      // ActionForm is skipped even when it sits inside one that does.
      inProperType.push(ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_CLASS_NAME)
          || ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), ACTION_FORM_CLASS_NAME));
      return true;
    }

    public void endVisit(TypeDeclaration node) {
      inProperType.pop();
    }

    public boolean visit(ClassInstanceCreation node) {
      // Returning false outside a checked type stops the visitor from descending into that node's
      // arguments.
      if (inProperType.peek()) {
        if (node.resolveTypeBinding() != null && node.resolveTypeBinding().getQualifiedName().equals(ACTION_MESSAGE_CLASS_NAME)) {
          // Only single-argument constructors given a literal string are examined; a key held in a
          // variable or constant, or passed with replacement arguments, is not checked.
          if (node.arguments().size() == 1) {
            if (node.arguments().get(0) instanceof StringLiteral) {
              StringLiteral literal = (StringLiteral) node.arguments().get(0);
              if (hasMissingMessageKey(literal.getLiteralValue())) {
                createViolation(node);
              }
            }
          }
        }
        return true;
      } else {
        return false;
      }
    }

    private boolean hasMissingMessageKey(String messageKey) {
      // The target is refreshed for every key so the cache can notice a change of project and drop
      // its stale data before the lookup.
      cachedData.setTarget(getContext().getCurrentTarget());
      return !cachedData.hasPropertyName(messageKey);
    }

    private void createViolation(ClassInstanceCreation node) {
      // The offsets skip the quote marks: a literal "a.b" at position 100 has length 5, so the
      // marked range is 101 to 104 and covers only the key text.
      int startIndex = ((StringLiteral)(node.arguments().get(0))).getStartPosition() + 1;
      int endIndex = startIndex + ((StringLiteral)(node.arguments().get(0))).getLength() - 2;
      AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, getContext(), startIndex, endIndex,
          new String[]{ getSource(node) });
      addViolation(violation);
    }
  }
  
  /**
   * Built lazily per project; setTarget must be called before hasPropertyName, because
   * getPropertyFiles reads the stored target and project.
   */
  public static class ProjectBasedCache {
    private AnalysisTarget target;
    private IProject cachedProject;
    private List cachedPropertyFiles;
    private Properties[] cachedProperties;
    
    public void setTarget(AnalysisTarget target) {
      this.target = target;
      IProject project = this.getProject(this.target);
      // Projects are compared by reference, and a switch clears both the file list and the loaded
      // properties so they are rebuilt for the new project.
      if (cachedProject != project) {
        cachedProject = project;
        cachedPropertyFiles = null;
        cachedProperties = null;
      }
    }
    
    public boolean hasPropertyName(String propertyName) {
      FileInputStream stream = null;
      List propertyFiles = this.getPropertyFiles();
      int fileCount = propertyFiles.size();
      // The array is sized once from the file list, and since that list is only rebuilt when this
      // array is also reset, the indexes stay aligned.
      if (cachedProperties == null) {
        cachedProperties = new Properties[fileCount];
      }
      for (int i=0; i < fileCount; i++) {
        if (cachedProperties[i] == null) {
          // A file that fails to open or load keeps an empty Properties, so it is not retried and
          // never supplies a key.
          cachedProperties[i] = new Properties();
          try {
            stream = new FileInputStream((String)propertyFiles.get(i));
            cachedProperties[i].load(stream);
          } catch (Exception e) {
            // property file not found
          } finally {
            if (stream != null) {
              try {stream.close();} catch (Exception e) {}
              stream = null;
            }
          }
        }
        // Files are searched in list order and the first one that defines the key ends the search;
        // when no files were found, every key counts as missing.
        String property = cachedProperties[i].getProperty(propertyName);
        if (property != null) {
          return true;
        }
      }
      return false;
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
    
    private List getPropertyFiles() {
      if (cachedPropertyFiles == null) {
        try {
          // The list is assigned before parsing, so if parsing fails the empty or partial list
          // stays cached and the config is not read again for this project.
          cachedPropertyFiles = new ArrayList();
          File file = new File(getConfigFileName(target.getName()));
          Document doc = XMLUtilities.parseDocument(file);
          doc.getDocumentElement().normalize();
          NodeList nodeLst = doc.getElementsByTagName("message-resources");
          for (int s = 0; s < nodeLst.getLength(); s++) {
            Element element = (Element) nodeLst.item(s);
            String path = element.getAttribute("parameter");
            if (path != null) {
              // Only the part after the last dot is used as a name fragment: a parameter of
              // com.example.AppResources gives AppResources, which also matches locale variants
              // such as AppResources_fr.properties.
              String template = path.substring(path.lastIndexOf('.') + 1, path.length());
              getFiles(template, cachedProject.members());
            }
          }
        } catch (Exception exception) {
          Logger.log("Could not parse property file names from config file in " + cachedProject.getName(), exception);
        }
      }
      return cachedPropertyFiles;
    }

    private String getConfigFileName(String name) {
      // The target name is read as a workspace path: for /MyWeb/src/a/B.java the project name is
      // MyWeb and the path inside it is /src/a/B.java; when that path is not a member of the
      // project, an empty name is returned.
      String projectName = name.substring(name.indexOf('/') + 1);
      projectName = projectName.substring(0, projectName.indexOf('/'));
      String locPath = name.substring(name.indexOf(projectName) + projectName.length());
      IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
      IResource file =  project.findMember(locPath);
      if (file != null) {
        IPath path = project.getLocation();
        // The config is always taken from WEB-INF/struts-config.xml under the project's file
        // system location.
        return path.toString() + "/WEB-INF/struts-config.xml";
      }
      return "";
    }
    
    /**
     * Walks the project tree recursively and adds the file system path of each properties file
     * whose name contains the template; a folder whose members cannot be read is logged and
     * skipped.
     */
    private void getFiles(String template, IResource[] members) {
      for (int i = 0; i < members.length; i++) {
        if (members[i] instanceof IFile) {
          IFile file = (IFile)members[i];
          if ("properties".equalsIgnoreCase(file.getFileExtension())) {
            if (file.getName().indexOf(template) != -1) {
              cachedPropertyFiles.add(file.getLocation().toString());
            }
          }
        } else if (members[i] instanceof IFolder) {
          try {
            getFiles(template, ((IFolder)members[i]).members());
          } catch (CoreException exception) {
            Logger.log("Could not get members of " + members[i].getProjectRelativePath().toOSString(), exception);
          }
        }
      }
    }
  }
}
