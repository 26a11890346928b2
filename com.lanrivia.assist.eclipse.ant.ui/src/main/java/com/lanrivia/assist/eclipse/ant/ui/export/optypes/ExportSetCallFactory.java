/*
 * Factory for export operations that call another export set's Ant file. createModel reads the
 * element's antfile, path, output, target, inheritAll and nested property children into an
 * ExportSetCallAntModel. createNode writes the model back and turns the model's workspace file
 * into a path relative to the calling export set's base location. Both directions resolve antfile
 * against that base location first.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportOpFactory;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.model.ExportSetCallAntModel;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

public class ExportSetCallFactory extends ExportOpFactory
{
  public String getShortDescriptionFor(ExportOp op)
  {
    // Shows the antfile value if it is present, otherwise the path value, otherwise a fixed
    // placeholder.
    XMLElement elem = (XMLElement) op.getNode();
    String description = elem.getValue("antfile", null);
    if (description == null) {
      description = elem.getValue("path", "<unknown export set>");
    }
    return description;
  }

  public IWizard createWizard()
  {
    return new ExportSetCallWizard();
  }
  
  public void initAddWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench,
    IStructuredSelection selection)
  {
    ((ExportSetCallWizard) wizard).init(workbench, selection);
  }
    
  public void initEditWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench,
    Object model)
  {
    ((ExportSetCallWizard) wizard).init(workbench, (ExportSetCallAntModel) model);
  }
  
  public Object createModel(ExportSet exportSet, XMLNode node) throws XMLException
  {
    XMLElement elem = (XMLElement) node;
    ExportSetCallAntModel model = new ExportSetCallAntModel();
    initModelAntfile(exportSet, elem, model);
    model.setOutput(elem.getValue("output", null));
    model.setTarget(elem.getValue("target", null));
    // inheritAll defaults to true when the attribute is absent.
    model.setInheritAll(elem.getBooleanValue("inheritAll", true));

    XMLNode[] children = elem.getChildren();

    for (int i=0; i < children.length; i++) {
      XMLNode eachNode = children[i];
      if (eachNode instanceof XMLElement) {
        XMLElement eachElem = (XMLElement) eachNode;
        if (eachElem.getTagName().equals("property")) {
          // Property children without a name are skipped, and a missing value is stored as
          // "<unknown>" so the name is kept.
          String name = eachElem.getValue("name");
          if ((name != null) && (name.length() > 0)) {
            String value = eachElem.getValue("value");
            if (value == null) value = "<unknown>";
            model.setPropertyValue(name, value);
          }
        }
      }
    }

    return model;
  }

  /**
   * Resolution order: a file found at base location + antfile, then the same antfile taken
   * relative to the project that holds the export set file, then the raw antfile string; path is
   * used only when antfile is empty.
   */
  private void initModelAntfile(
    ExportSet exportSet, XMLElement elem, ExportSetCallAntModel model)
  {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    String antfile = elem.getValue("antfile", null);
    IFile file = getExistingFileForAntfile(exportSet, elem) ;
    if (file != null) {
      model.setFile(file);
      return;
    }
    if ((antfile != null) && (antfile.length() != 0)) {
      // failed to find an existing file for the antfile name, so guess 
      // that it resides in the same project as the export set which
      // called it
      String pathName = exportSet.getFile().getAbsolutePath();
      if ((pathName != null) && (pathName.length() > 0)) {
        // Maps the export set's disk location back to a workspace file so its project can be
        // found.
        file = root.getFileForLocation(new Path(pathName));
      }
      if ((file != null) && file.exists()) {
        IProject proj = file.getProject();
        if (proj != null) {
          // Here antfile is taken as a project-relative path, e.g. "build/call.xml" becomes
          // /Proj/build/call.xml.
          file = proj.getFile(antfile);
          if ((file != null) && file.exists()) {
            model.setFile(file);
            return;
          }
        }
      }
      // Nothing resolved, so the unresolved name is kept and getAntfile later writes it back
      // unchanged.
      model.setAntfile(antfile);
    }
    else {
      model.setPath(elem.getValue("path", null));
    }
  }
  
  public XMLNode createNode(ExportSet exportSet, Object modelObj)
  {
    String id = getType().getIdentifier();
    ExportSetCallAntModel model = (ExportSetCallAntModel) modelObj;
    XMLElement elem = new XMLElement(id);
    // getAntfile prefers a path computed from the model's existing file over the stored antfile
    // string.
    elem.setValue("antfile", getAntfile(exportSet, model), "");
    elem.setValue("output", model.getOutput(), "");
    elem.setValue("target", model.getTarget(), "");
    elem.setValue("inheritAll", model.getInheritAll(), true);

    // Names are sorted through a TreeSet so the written property order is stable; empty names and
    // null values are left out.
    Iterator iter = new TreeSet(Arrays.asList(model.getPropertyNames())).iterator();
    while (iter.hasNext()) {
      String eachName = (String) iter.next();
      if ((eachName == null) || (eachName.length() <= 0)) continue;
      String eachValue = model.getPropertyValue(eachName);
      if (eachValue == null) continue;
      XMLElement eachElem = new XMLElement("property");
      eachElem.setValue("name", eachName);
      eachElem.setValue("value", eachValue);
      elem.addChild(eachElem);
    }

    return elem;
  }

  /**
   * Walks up from the base location until it contains the file, adding one ".." per step. Example:
   * base /w/a/b and file /w/a/x/build.xml. /w/a/b is not a prefix, so it moves to /w/a with count
   * 1; that is a prefix, giving x/build.xml and then ../x/build.xml.
   */
  private String getAntfile(ExportSet exportSet, ExportSetCallAntModel model)
  {
    IFile   file = model.getFile();
    if ((file != null) && file.exists()) {
      IPath filePath = file.getLocation();
      IPath dirPath = exportSet.getBaseLocation();
      int count = 0;
      while (dirPath.segmentCount() > 0) {
        if (dirPath.isPrefixOf(filePath)) {
          // The device is cleared so the relative result carries no drive letter.
          IPath relPath = filePath.setDevice(null).removeFirstSegments(dirPath.segmentCount());
          for (; count > 0; count--) {
            relPath = new Path("..").append(relPath);
          }
          return relPath.toString();
        }
        dirPath = dirPath.removeLastSegments(1);
        count ++;
      }
    }
    // Used when there is no existing file or no shared ancestor is found before the path runs out
    // of segments.
    return model.getAntfile();
  }

  private IFile getExistingFileForAntfile(ExportSet exportSet, XMLElement elem)
  {
    String antfile = elem.getValue("antfile", null);
    if ((antfile == null) || (antfile.length() == 0)) return null;
    
    IPath dirPath = exportSet.getBaseLocation();
    IPath filePath = dirPath.append(antfile);
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IFile file = root.getFileForLocation(filePath);
    if ((file != null) && file.exists()) {
      return file;
    }

    return null;
  }

  public boolean shouldConvert(ExportSet exportSet, XMLElement elem)
  {
    if (super.shouldConvert(exportSet, elem)) return true;
    // Beyond the base rule, an element is converted only when its antfile does not resolve to an
    // existing workspace file relative to the base location, including when antfile is empty.
    if (getExistingFileForAntfile(exportSet, elem) != null) return false;
    return true;
  }
}
