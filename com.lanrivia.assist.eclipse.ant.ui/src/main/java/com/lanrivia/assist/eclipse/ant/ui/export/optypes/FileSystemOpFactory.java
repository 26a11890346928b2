/*
 * Converts a file-system export operation between its XML element and a CPFileSystemOp model, and
 * sets up the wizard for adding or editing one. createModel reads the destination path, the
 * resources and three flags, using defaults for missing values. createNode writes the same keys
 * with the same defaults. Resources are split into known and unknown ones. The unknown ones are
 * kept on the model so createNode can write them out again after an edit.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.model.ExportToFileSystemAntModel;
import com.lanrivia.assist.eclipse.core.ant.data.Resources;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.CPFileSystemOp;

/** Factory to present and create the file system export operation. */
public class FileSystemOpFactory extends ExportResourceOpFactory {
  /**
   * A missing destination shows as "<unknown destination>" in the list of operations.
   */
  public String getShortDescriptionFor(ExportOp op) {
    return ((XMLElement)op.getNode()).getValue("destinationPath", "<unknown destination>");
  }
  
  public IWizard createWizard() {
    return new FileSystemOpWizard();
  }
  
  public void initAddWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench, IStructuredSelection selection) {
    ((FileSystemOpWizard)wizard).init(exportSet, workbench, selection);
  }
  
  public void initEditWizard(ExportSet exportSet, IWizard wizard, IWorkbench workbench, Object object) {
    final CPFileSystemOp model = (CPFileSystemOp)object;
    // When checkDiscardUnknownResources returns true, the unknown resources are cleared before
    // editing, so a later createNode no longer writes them.
    if (checkDiscardUnknownResources(model.getUnknownResources())) model.setUnknownResources(null);
    ((FileSystemOpWizard)wizard).init(exportSet, workbench, model);
  }

  public Object createModel(ExportSet exportSet, XMLNode node) throws XMLException {
    final XMLElement elem = (XMLElement)node;
    // A missing attribute is decoded from an empty string. The decoded path is kept as a string
    // because CPFileSystemOp takes it in that form.
    final String destinationPath = ExportToFileSystemAntModel.decodePath(elem.getValue("destinationPath", "")).toString();
    final Resources resources = new Resources();
    resources.decode(elem);
    // Only known resources go into the operation. The unknown ones are set on the model separately
    // so they are not lost.
    final CPFileSystemOp model = new CPFileSystemOp(resources.getKnown(), destinationPath, null);
    model.setUnknownResources(resources.getUnknown());
	model.setCreateContainerDirectories(elem.getBooleanValue("createContainerDirectories", true));
	model.setCreateLeadupStructure(elem.getBooleanValue("createLeadupStructure", true));
	model.setOverwriteFiles(elem.getBooleanValue("overwriteFiles", false));
	return model;
  }

  public XMLNode createNode(ExportSet exportSet, Object modelObj) {
    // The element is named after this factory's type identifier.
    final String id = getType().getIdentifier();
    final CPFileSystemOp model = (CPFileSystemOp)modelObj;
    final XMLElement elem = new XMLElement(id);
	elem.setValue("destinationPath", ExportToFileSystemAntModel.encodePath(new Path(model.getDestinationPath())));
	// Each third argument matches the default createModel uses for the same key: true, true and
	// false.
	elem.setValue("createContainerDirectories", model.getCreateContainerDirectories(), true);
	elem.setValue("createLeadupStructure", model.getCreateLeadupStructure(), true);
	elem.setValue("overwriteFiles", model.getOverwriteFiles(), false);
    // Known and unknown resources are written together, mirroring the decode in createModel.
    new Resources(model.getResourcesToExport(), model.getUnknownResources()).encode(elem);
    return elem;
  }
}
