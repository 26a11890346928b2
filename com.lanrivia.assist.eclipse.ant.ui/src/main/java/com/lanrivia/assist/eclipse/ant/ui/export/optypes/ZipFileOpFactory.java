/*
 * Factory for zip export operations: it converts between the operation's XML element and a
 * CPZipFileOp, and it sets up ZipFileOpWizard for adding or editing. Through Resources, the known
 * and the unknown export resources are both read and both written back, unless editing discards
 * the unknown ones. createModel and createNode share attribute names and boolean defaults, and the
 * destination goes through ExportResourcesAntModel's path decoding and encoding.
 */
package com.lanrivia.assist.eclipse.ant.ui.export.optypes;

import com.lanrivia.assist.eclipse.ant.ui.export.ExportOp;
import com.lanrivia.assist.eclipse.ant.ui.export.ExportSet;
import com.lanrivia.assist.eclipse.ant.ui.model.ExportResourcesAntModel;
import com.lanrivia.assist.eclipse.core.ant.data.Resources;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.datatransfer.CPZipFileOp;

public class ZipFileOpFactory extends ExportResourceOpFactory
{

	public String getShortDescriptionFor(final ExportOp op)
	{
		return ((XMLElement) op.getNode()).getValue("destinationFilename", "<unknown destination>");
	}

	public IWizard createWizard()
	{
		return new ZipFileOpWizard();
	}

	public void initAddWizard(final ExportSet exportSet, final IWizard wizard, final IWorkbench workbench, final IStructuredSelection selection)
	{
		((ZipFileOpWizard) wizard).init(exportSet, workbench, selection);
	}
	
	public void initEditWizard(final ExportSet exportSet, final IWizard wizard, final IWorkbench workbench, final Object object)
	{
		final CPZipFileOp model = (CPZipFileOp) object;

    // When the inherited check returns true, the unknown resources are cleared from the model
    // before the wizard is initialized with it.
    if (checkDiscardUnknownResources(model.getUnknownResources()))
      model.setUnknownResources(null);

		((ZipFileOpWizard) wizard).init(exportSet, workbench, model);
	}

	public Object createModel(final ExportSet exportSet, final XMLNode node) throws XMLException
	{
		final XMLElement elem = (XMLElement) node;

		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		final String resourcePathname = elem.getValue("resource", "");
		// An empty or absent resource attribute gives a null resource, and findMember also yields
		// null for a path that is not in the workspace.
		final IResource res = resourcePathname.length() > 0 ? root.findMember(resourcePathname) : null;
		final String destinationFilename = ExportResourcesAntModel.decodePath(elem.getValue("destinationFilename", "")).toString();

		final Resources resources = new Resources();
		// Splits the listed resources into known ones, which are passed to the operation, and
		// unknown ones, which are kept on it so createNode can write them back.
		resources.decode(elem);

		final CPZipFileOp model = new CPZipFileOp(res, resources.getKnown(), destinationFilename);
    model.setUnknownResources(resources.getUnknown());

		// These defaults match those used in createNode: lead-up structure and compression on,
		// manifest and overwrite off.
		model.setCreateLeadupStructure(elem.getBooleanValue("createLeadupStructure", true));
		model.setGenerateManifestFile(elem.getBooleanValue("generateManifestFile", false));
		model.setOverwriteFile(elem.getBooleanValue("overwriteFile", false));
		model.setUseCompression(elem.getBooleanValue("useCompression", true));
		return model;
	}	

	public XMLNode createNode(final ExportSet exportSet, final Object modelObj)
	{
		final String id = getType().getIdentifier();

		final CPZipFileOp model = (CPZipFileOp) modelObj;
		final XMLElement elem = new XMLElement(id);
		final IResource res = model.getResource();
		// No resource attribute is written when there is no resource, and createModel reads that
		// absence back as a null resource.
		if (res != null)
			elem.setValue("resource", res.getFullPath().toString());
		elem.setValue("destinationFilename", ExportResourcesAntModel.encodePath(new Path(model.getDestinationFilename())));
		elem.setValue("createLeadupStructure", model.getCreateLeadupStructure(), true);
		elem.setValue("generateManifestFile", model.getGenerateManifestFile(), false);
		elem.setValue("overwriteFile", model.getOverwriteFile(), false);
		elem.setValue("useCompression", model.getUseCompression(), true);

		new Resources(model.getResourcesToExport(), model.getUnknownResources()).encode(elem);

    return elem;
	}
}
