package org.eclipse.ui.wizards.datatransfer;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.internal.wizards.datatransfer.ArchiveFileExportOperation;

/**
 * The workbench's export of resources to a zip file, keeping the settings it is given so that an
 * export set can write them back (the manifest and overwrite settings are those of the Ant task,
 * which the workbench operation does not have), and the resources of the set that are not in the
 * workspace.
 */
public class CPZipFileOp extends ArchiveFileExportOperation
{
   private final IResource _resource;
   private final List _resourcesToExport;
   private final String _destinationFilename;
   private boolean _createLeadupStructure = true;
   private boolean _generateManifestFile = false;
   private boolean _overwriteFile = false;
   private boolean _useCompression = true;
   private List _unknownResources;

   public CPZipFileOp(IResource res, List resources, String filename)
   {
      super(res, resources, filename);
      _resource = res;
      _resourcesToExport = resources;
      _destinationFilename = filename;
   }

   public IResource getResource()
   {
      return _resource;
   }

   public List getResourcesToExport()
   {
      return _resourcesToExport;
   }

   public String getDestinationFilename()
   {
      return _destinationFilename;
   }

   public boolean getCreateLeadupStructure()
   {
      return _createLeadupStructure;
   }

   public void setCreateLeadupStructure(boolean value)
   {
      _createLeadupStructure = value;
      super.setCreateLeadupStructure(value);
   }

   public boolean getUseCompression()
   {
      return _useCompression;
   }

   public void setUseCompression(boolean value)
   {
      _useCompression = value;
      super.setUseCompression(value);
   }

   public boolean getGenerateManifestFile()
   {
      return _generateManifestFile;
   }

   public void setGenerateManifestFile(boolean value)
   {
      _generateManifestFile = value;
   }

   public boolean getOverwriteFile()
   {
      return _overwriteFile;
   }

   public void setOverwriteFile(boolean value)
   {
      _overwriteFile = value;
   }

   public List getUnknownResources()
   {
      return _unknownResources != null ? _unknownResources : java.util.Collections.EMPTY_LIST;
   }

   public void setUnknownResources(List unknownResources)
   {
      _unknownResources = unknownResources;
   }
}
