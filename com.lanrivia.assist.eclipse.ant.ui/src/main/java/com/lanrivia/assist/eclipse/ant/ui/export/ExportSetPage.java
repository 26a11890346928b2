package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.ui.util.AntTaskUI;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibConstants;
import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Shell;

/**
 * The abstract {@link WizardPage} class that all <code>ExportSetWizard</code>
 * pages should sub-class. This behavior of this class is defined by the assumption that
 * it will be used by the various pages of the Export Set Wizard. Canceling the Wizard
 * calls the {@link #cancel()} method. Finishing the Wizard calls the {@link #finish()}
 * method.
 * <p>
 * Each Page of an Export Set Wizard must sub-class this class. The <code>ExportSetPage</code>
 * implementation ensures that the Page is able to share an {@link ExportSet} through a
 * common {@link Model}.
 * </p><p>
 * In this way, changes made on one page are available to subsequent pages.
 * </p> 
 */
public abstract class ExportSetPage extends WizardPage implements JLibConstants {
	
	/**
	 * The one Model shared by every page of a wizard, so edits made on one page are seen by the
	 * next; it is set once and never replaced.
	 */
	private final Model _model;
	
	
	/**
	 * The model is a required parameter and is checked before it is stored, so getModel() can be
	 * relied on by subclasses.
	 */
	protected ExportSetPage(String pageName, String title, ImageDescriptor titleImage, Model model) {
		super(pageName, title, titleImage);
		JLibUtils.checkParameter("model",model != null);
		_model = model;
	}

	/**
	 * Fix-up the page's Buttons based on the current data within the page. This
	 * method is invoked whenever the data within the page changes is such a way that
	 * the Wizard dialog's buttons should be updated as a result. The updates are assumed
	 * to be made by determining whether or not any of the Wizard Dialog buttons should
	 * be enabled or disabled.
	 */
	protected void updateButtons() {
		IWizardContainer container = getWizard().getContainer();
		// Buttons are only refreshed once the container is showing a page; before that there is
		// nothing to update.
		if (container.getCurrentPage() != null) {
			container.updateButtons();
		}
	}
	
	/**
	 * Following the pattern defined by the parent Eclipse Wizard class, this method
	 * returns true if the Wizard indicated by this Page is prepared to be finished
	 * at the current point. The default behavior returns the result of calling
	 * {@link #isPageComplete()}. Sub-classes with prior knowledge that they will add
	 * no additional pages onto the Wizard can return <code>true</code> regardless of
	 * their completion state;
	 * 
	 * @return	<code>true</code> if the Wizard can finish here.
	 */
	public boolean canFinish() {
		return isPageComplete();
	}
	
	/**
  	 * Method invoked when the user clicks on the Wizards FINISH button.
	 * 
	 * @return	<code>false</code> to prevent the wizard from closing in response to the
	 *			user canceling out of a child dialog (for example, a child dialog 
	 *			the user was prompted for info with).
	 */
	public abstract boolean finish();
	
	/**
	 * Method invoked when the user clicks on the Wizards CANCEL button.
	 * 
	 * @return	<code>false</code> to prevent the wizard from closing in response to the
	 *			user canceling out of a child dialog (for example, a child dialog 
	 *			the user was prompted for info with).
	 */
	public abstract boolean cancel();
	
	/**
	 * Update internal state to be ready to propagate any changes to the Model.
	 */
	public void updateModel() {
		// Default is to have nothing to do prior to propagating changes to the Model.
	}
	
	/**
	 * Execute an Ant task with given name on the {@link ExportSet} identified by the
	 * given {@link IFile} reference. The implementation uses the standard AntTaskUI
	 * functionality to run the ANT task within Eclipse.
	 * 
	 * @param	target								the name of the Ant target to run
	 * @param	exportSetFile						the {@link IFile} of the {@link ExportSet} file to run
	 * @return	<code>true</code> if the export set task was properly run
	 */
	protected boolean executeExportSet(String target, IFile exportSetFile) {
		boolean rc = false;
		// A null or empty target is reported to the user instead of being passed to Ant, and the
		// method then returns false. The file is still needed for the message, so it must not be
		// null.
		if (target == null || target.length() == 0) {
			CodeProUI.showError("No default task specified in "+exportSetFile.getFullPath().toString());
		} else {
			// Runs exactly the one target with no extra arguments, and returns the Ant run's
			// result as is.
			rc = AntTaskUI.runAntBuildTask(new String[]{target}, new String[]{}, true, exportSetFile, null, getContainer());
		}
		return rc;
	}
	
	/**
	 * Access the underlying {@link Model} instance for this Page.
	 * 
	 * @return	the {@link Model} instance used by this page.
	 */
	protected Model getModel() {
		return _model;
	}
	
	/**
	 * The <code>Model</code> manages the underlying information an Export Set has associated
	 * with it while it is edited within the Export Set Wizard.
	 * <p>
	 * This class serves as the <i>Model</i> for an Export Set Wizard page. This model is
	 * expected to be shared by all pages within an Export Set Wizard Instance. The model
	 * contains the definition for the Export Set being created within the Wizard, as well
	 * as the <code>IFile</code> that Export Set is associated with.
	 * </p> 
	 */
	public static class Model {
		/**
		 * True while the model holds an ExportSet made by createExportSet rather than one read by
		 * loadExportSet.
		 */
		private boolean _isNew;
		private ExportSet _exportSet;
		private IFile _exportSetFile;
		
		public Model() {
		}
		
		public ExportSet getExportSet() {
			return _exportSet;
		}
		
		public IFile getExportSetFile() {
			return _exportSetFile;
		}
		
		/**
		 * Associate a new {@link ExportSet} with this {@link Model}. Note that
		 * <b>which</b> <code>IFile</code> is given has no bearing on where the Export Set
		 * will eventually be written to in the event that it's actually saved
		 * (by calling {@link #saveExportSet(Shell)})
		 * 
		 * @param	file								the <code>IFile</code> which the 
		 *														export set is destined to-be-saved 
		 *														within
		 */
		public void createExportSet(IFile file) {
			JLibUtils.checkParameter("exportSetFile",file != null);
			// Calling createExportSet again while a new set is in place keeps that set and its
			// edits and only changes the file. A loaded set, or no set at all, is replaced by a
			// fresh one.
			if (!_isNew || _exportSet == null) {
				_exportSet = new ExportSet(file.getLocation().toFile());
			}
			_isNew = true;
			_exportSetFile = file;
		}
		
		/**
		 * Associate this model with the {@link ExportSet} at the given location.
		 * 
		 * @param	file								the file pointing to the Export Set
		 */
		public void loadExportSet(IFile file) {
			JLibUtils.checkParameter("exportSetFile",file != null);
			// Choosing the current file again keeps the in-memory ExportSet, including unsaved
			// edits, instead of reading it again. With no file yet, equals is false and the file
			// is read.
			if (file.equals(_exportSetFile)) {
				// File selection did not change.
				return;
			}
			
			ExportSet exportSet;
			try {
				exportSet = ExportSet.fromFile(file.getLocation().toFile());
			} catch (Exception ex) {
				Logger.log("Load export set failed",ex);
				CodeProUI.showError("Could not read Export Set from "+file.getFullPath().toOSString(),ex);
				// Returning here leaves the earlier export set, file and new flag as they were, so
				// a failed load does not lose the current state.
				return;
			}
			
			// Only after we know we have the Export Set created do we change this Model's state.
			_exportSet = exportSet;
			_isNew = false;
			_exportSetFile = file;
		}
		
		/**
		 * Write the selected export set file contents out to its associated file. If not yet
		 * assigned to an export set, prompt the user for a new file name.
		 *
		 * @return	<code>true</code> if the file was available to be saved to *and*
		 *				was in fact saved out to.
		 */
		public boolean saveExportSet(Shell shell) {
			// With nothing to save, false is returned without prompting the user.
			if (_exportSet == null) {
				return false;
			}

			if (_exportSetFile == null) {
				// With no file yet, the user is asked for one. Cancelling or choosing an existing
				// file returns false and leaves the file unset, so the next call asks again.
				IFile file = CodeProUI.openFileNameBrowser(shell,null,false,"xml",ExportSettings.FILE_NAME_FILTERS);
				if (file == null) {
					return false;
				} else if (file.exists()) {
					CodeProUI.showError(file.getFullPath().toString()+" already exists");
					return false;
				}
				_exportSetFile = file;
			}
			
			// Only save if don't have an existing file, or the export has been modified in someway.
			if (_exportSetFile.exists() && !_exportSet.isModified()) {
				return true;
			}
			
			try {
				_exportSet.saveToFile(_exportSetFile.getLocation().toFile());
				// The file is written through java.io, so only that one resource is refreshed to
				// make the workspace see the new content.
				_exportSetFile.refreshLocal(IResource.DEPTH_ZERO,null);
				return true;
			} catch (Exception ex) {
				Logger.log("Save export set failed",ex);
				CodeProUI.showError("Could not save the export set: "+ex.toString());
				return false;
			}
		}
	}
	
	/**
	 * Convenience method to get the current {@link ExportSet model} associated with
	 * this page.
	 * 
	 * @return	the {@link ExportSet} being manipulated by this page
	 */
	public ExportSet getExportSet() {
		return getModel().getExportSet();
	}

	/**
	 * Convenience method to get the {@link IFile} of the {@link ExportSet model} associated
	 * with this page.
	 * 
	 * @return	the {@link IFile} pointer to where the ExportSet is (was / will be) located.
	 */
	public IFile getExportSetFile() {
		return getModel().getExportSetFile();
	}
}
