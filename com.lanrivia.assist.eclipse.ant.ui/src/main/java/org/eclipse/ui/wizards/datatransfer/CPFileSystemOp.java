/*
 * Wraps the workbench file-system export operation so each setting is kept in a field of its own
 * as well as forwarded to the superclass. The getters can then report the settings back. The
 * constructor pushes the field defaults into the superclass so both copies start equal, and each
 * setter writes both copies to keep them equal. Resources and destination are fixed at
 * construction. The unknown-resources list is only stored here.
 */
package org.eclipse.ui.wizards.datatransfer;

import java.util.List;

import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.wizards.datatransfer.FileSystemExportOperation;

/**
 * The workbench's export of resources to the file system, keeping the settings it is given so
 * that an export set can write them back, and the resources of the set that are not in the
 * workspace.
 */
public class CPFileSystemOp extends FileSystemExportOperation
{
   private final List _resourcesToExport;
   private final String _destinationPath;
   private boolean _createContainerDirectories = true;
   private boolean _createLeadupStructure = true;
   private boolean _overwriteFiles = false;
   private List _unknownResources;

   public CPFileSystemOp(List resources, String destinationPath, IOverwriteQuery overwriteImplementor)
   {
      // The superclass receives null as its first argument, and the same list and path that the
      // fields keep.
      super(null, resources, destinationPath, overwriteImplementor);
      _resourcesToExport = resources;
      _destinationPath = destinationPath;
      // These three calls give the superclass the same values as the initial fields. Without them,
      // the getters could report values the export does not use.
      super.setCreateContainerDirectories(_createContainerDirectories);
      super.setCreateLeadupStructure(_createLeadupStructure);
      super.setOverwriteFiles(_overwriteFiles);
   }

   public List getResourcesToExport()
   {
      return _resourcesToExport;
   }

   public String getDestinationPath()
   {
      return _destinationPath;
   }

   public boolean getCreateContainerDirectories()
   {
      return _createContainerDirectories;
   }

   public void setCreateContainerDirectories(boolean value)
   {
      _createContainerDirectories = value;
      // Going through this setter keeps the field and the superclass setting in step; a direct
      // superclass call would leave the getter out of date.
      super.setCreateContainerDirectories(value);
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

   public boolean getOverwriteFiles()
   {
      return _overwriteFiles;
   }

   public void setOverwriteFiles(boolean value)
   {
      _overwriteFiles = value;
      super.setOverwriteFiles(value);
   }

   public List getUnknownResources()
   {
      // An unset list reads as Collections.EMPTY_LIST, which is immutable, so callers must not add
      // to the returned list.
      return _unknownResources != null ? _unknownResources : java.util.Collections.EMPTY_LIST;
   }

   public void setUnknownResources(List unknownResources)
   {
      _unknownResources = unknownResources;
   }
}
