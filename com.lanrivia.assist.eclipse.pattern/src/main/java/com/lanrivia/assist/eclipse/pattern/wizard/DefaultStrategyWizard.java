/*
 * Drives a pattern-generation wizard for a DefaultStrategy. It builds one DefaultStrategyPage per
 * component page of the strategy and skips disabled pages during navigation. On finish it merges
 * the pages' variable bindings with pseudo-variables into a RealizationContext and realizes every
 * top-level descriptor of the strategy inside one WorkspaceModifyOperation. It may then write a
 * metadata block, keyed by pattern and strategy id, into each primary compilation unit. Last,
 * depending on the open-behavior preference, the generated units and resources are revealed in the
 * package explorer and opened in editors.
 */
package com.lanrivia.assist.eclipse.pattern.wizard;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.pattern.core.Pattern;
import com.lanrivia.assist.eclipse.pattern.core.PatternManager;
import com.lanrivia.assist.eclipse.pattern.core.PatternPreferences;
import com.lanrivia.assist.eclipse.pattern.core.Strategy;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.metadata.Metadata;
import com.lanrivia.assist.eclipse.pattern.metadata.MetadataBlock;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.strategy.DefaultStrategy;
import com.lanrivia.assist.eclipse.pattern.ui.ComponentPage;
import com.lanrivia.eclipse.debug.Logger;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

public class DefaultStrategyWizard extends PatternWizard {

	protected DefaultStrategy strategy;

	/**
	 * Links the strategy back to this wizard, and enables the progress monitor that performFinish
	 * uses for its workspace operation.
	 */
	public DefaultStrategyWizard(DefaultStrategy strategy) {
		this.strategy = strategy;
		setWindowTitle(strategy.getName());
		setNeedsProgressMonitor(true);
		strategy.setWizard(this);
	}

	/**
	 * Keeps advancing past DefaultStrategyPages whose isEnabled() is false. It stops at the first
	 * enabled page, at a page of another type, or at null when the end is reached.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		while (nextPage instanceof DefaultStrategyPage && !((DefaultStrategyPage) nextPage).isEnabled()) {
			nextPage = super.getNextPage(nextPage);
		}
		return nextPage;
	}

	/**
	 * Pages are added in the strategy's component-page order, before whatever super.addPages adds.
	 */
	public void addPages() {
		ComponentPage[] componentPages = strategy.getPages();

		for (int i = 0; i < componentPages.length; i++) {
			DefaultStrategyPage page = new DefaultStrategyPage(componentPages[i], strategy, this);
			addPage(page);
		}

		super.addPages();
	}

	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);

		// Update every page once its controls exist, e.g. for default
		// field values.
		IWizardPage[] pages = getPages();

		// The cast requires every page returned by getPages to be a DefaultStrategyPage, or a
		// ClassCastException is thrown.
		for (int i = 0; i < pages.length; i++) {
			((DefaultStrategyPage) pages[i]).update();
		}
	}

	public boolean performFinish() {

		final TopLevelDescriptor[] descriptors = strategy.getTopLevelDescriptors();
		// With no descriptors there is nothing to generate, and the wizard simply closes.
		if (descriptors.length <= 0)
			return true;

		final RealizationContext context = new RealizationContext(getVariableBindings());

		try {
			// fork=false runs the operation in the UI thread and cancelable=false offers no
			// cancel. WorkspaceModifyOperation batches all resource changes made while realizing.
			getContainer().run(false, false, new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException {
					Map bindings = context.getVariableBindings();
					// A "%project%" binding supplied by a page takes precedence over the wizard's
					// own project.
					IJavaProject project = (IJavaProject) bindings.get("%project%");
					if(project == null)
						project = getProject();
					if(project == null)
						Logger.log(new RealizationException("No project available"));

					context.setProgressMonitor(monitor);
					// -1 equals IProgressMonitor.UNKNOWN, so the task shows as indeterminate.
					monitor.beginTask(new StringBuffer("Generating ").append(strategy.getPattern().getName()).toString(), -1);
					for (int i = 0; i < descriptors.length; i++) {
						// A RealizationException is logged per descriptor, so the remaining
						// descriptors are still realized.
						try {
							descriptors[i].realizeIn(project, context);
						} catch (RealizationException e) {
							Logger.log(e);
						}
					}

					List primaryCompilationUnits = context.getPrimaryCompilationUnits();

					// add metadata
					if (primaryCompilationUnits.size() > 0 && PatternPreferences.getGenerateMetadata()) {						
						for (int i = 0; i < primaryCompilationUnits.size(); i++) {
							ICompilationUnit compilationUnit = (ICompilationUnit) primaryCompilationUnits.get(i);
							addMetadataTo(compilationUnit, context);
						}
					}
				}
			});
		} catch (Exception e) {
			String errMsg = "Unexpected exception while generating code.";
			CodeProUI.showError(errMsg, e);
			Logger.log(errMsg, e);
		}
		
		String openBehavior = PatternPreferences.getOpenBehavior();
		// Recognised values are "none", "primary" and "all"; any other value opens and selects
		// nothing.
		if (openBehavior.equals("none")) 
			return true;
		
		List createdCompilationUnits = context.getCreatedCompilationUnits();
		List primaryCompilationUnits = context.getPrimaryCompilationUnits();
		List createdResources = context.getCreatedResources();
		List primaryResources = context.getPrimaryResources();
		
		IWorkbenchPage workbenchPage = workbench.getActiveWorkbenchWindow().getActivePage();
		IPackagesViewPart packageExplorer = getPackageExplorer(workbench);
		if (openBehavior.equals("primary")) 
			openAndSelect(primaryCompilationUnits, primaryResources, workbenchPage, packageExplorer);
		else if (openBehavior.equals("all")) 
			openAndSelect(createdCompilationUnits, createdResources, workbenchPage, packageExplorer);

		return true;
	}

	// Finds the package explorer among the views of the active page.
	protected IPackagesViewPart getPackageExplorer(IWorkbench workbench) {
		IViewReference[] viewReferences = workbench.getActiveWorkbenchWindow().getActivePage().getViewReferences();

		for (int i = 0; i < viewReferences.length; i++) {
			// getView(false) does not restore views that have not been created, so such a package
			// explorer is not found and null is returned.
			IViewPart view = viewReferences[i].getView(false);
			if (view instanceof IPackagesViewPart)
				return (IPackagesViewPart) view;
		}
		return null;
	}
	
	/**
	 * Overrides superclass definition to include bindings for pseudo-variables.
	 */
	public Map getVariableBindings() {
		// Pseudo-variables are included here, unlike getVariableBindings(false).
		return getVariableBindings(true);
	}
	
	/**
	 * Gets the variable bindings for this wizard, including
	 * bindings of all variables in pages returned by getPages() up to,
	 * but not including, the given page.
	 */
	public Map getVariableBindingsForPage(DefaultStrategyPage page) {
		HashMap bindings = new HashMap();
		addPseudoVariables(bindings);
		IWizardPage[] pages = getPages();
		for (int i = 0; i < pages.length; i++) {
			// Stops before the given page, so a page sees only the bindings of the pages ahead of
			// it plus the pseudo-variables.
			if (pages[i] == page)
				return bindings;
			((DefaultStrategyPage) pages[i]).addBindingsTo(bindings);
		}
		return bindings;
	}

	protected Map getVariableBindings(boolean includePseudoVariables) {
		HashMap bindings = new HashMap();
		// Pseudo-variables go into the map before any page bindings are added.
		if (includePseudoVariables)
			addPseudoVariables(bindings);

		IWizardPage[] pages = getPages();
		for (int i = 0; i < pages.length; i++)
			((DefaultStrategyPage) pages[i]).addBindingsTo(bindings);
		return bindings;
	}

	/**
	 * Adds pseudo variables.
	 */
	public void addPseudoVariables(Map bindings) {
		bindings.put("user", new TypedValue(TypeManager.STRING_TYPE, System.getProperty("user.name")));
		bindings.put("copyright", new TypedValue(TypeManager.STRING_TYPE, PatternPreferences.getCopyright()));
		bindings.put("userDefinedStubBody", new TypedValue(TypeManager.STRING_TYPE,
				PatternPreferences.getIncludeUserDefinedStubBody() ? PatternPreferences.getUserDefinedStubBody() : ""));
		// Each of the three date values creates its own Date and formats it with the default
		// locale's style.
		bindings.put("timestamp", new TypedValue(TypeManager.STRING_TYPE, DateFormat.getInstance().format(new Date())));
		bindings.put("date", new TypedValue(TypeManager.STRING_TYPE, DateFormat.getDateInstance().format(new Date())));
		bindings.put("time", new TypedValue(TypeManager.STRING_TYPE, DateFormat.getTimeInstance().format(new Date())));
		bindings.put("isEclipse", new TypedValue(TypeManager.BOOLEAN_TYPE, CodeProCorePlugin.isEclipse() ? Boolean.TRUE : Boolean.FALSE));
		// Always the negation of isEclipse.
		bindings.put("isWebSphere", new TypedValue(TypeManager.BOOLEAN_TYPE, CodeProCorePlugin.isEclipse() ? Boolean.FALSE : Boolean.TRUE));
	}
	
	protected void openAndSelect(List compilationUnits, List resources, IWorkbenchPage workbenchPage, IPackagesViewPart packageExplorer) {
		
		// Each unit is revealed in the explorer even when it has no file. A unit whose resource
		// lookup fails is treated as having no file and gets no editor.
		for (int i = 0; i < compilationUnits.size(); i++) {			
			ICompilationUnit compilationUnit = (ICompilationUnit) compilationUnits.get(i);
			IResource resource;
			try {
				resource = compilationUnit.getCorrespondingResource();
			} catch (JavaModelException e) {
				resource = null;
			}
			if (packageExplorer != null) 
				packageExplorer.selectAndReveal(compilationUnit);
			if (resource instanceof IFile) 
				try {
					// An editor that fails to open is skipped without interrupting the remaining
					// items.
					IDE.openEditor(workbenchPage, (IFile) resource, true);
				} catch (PartInitException e) {
				}
		}

		for (int i = 0; i < resources.size(); i++) {			
			IResource resource = (IResource) resources.get(i);
			if (packageExplorer != null)
				packageExplorer.selectAndReveal(resource);
			if (resource instanceof IFile) 
				try {
					IDE.openEditor(workbenchPage, (IFile) resource, true);
				} catch (PartInitException e) {
				}
		}
	}
	
	/**
	 * Returns null when the pattern id is unknown, or when the strategy id names nothing or a
	 * strategy that is not a DefaultStrategy.
	 */
	protected static DefaultStrategy findStrategy(String patternId, String strategyId) {
		Pattern pattern = PatternManager.getInstance().getPattern(patternId);
		if (pattern == null)
			return null;
		Strategy strategy = pattern.getStrategy(strategyId);
		return (strategy instanceof DefaultStrategy) ? (DefaultStrategy) strategy : null;
	}
	
	protected void addMetadataTo(ICompilationUnit compilationUnit, RealizationContext context) {
		IResource resource;
		try {
			resource = compilationUnit.getCorrespondingResource();
		} catch (JavaModelException e) {
			// Units without a readable underlying file get no metadata.
			return;
		}
		if (!(resource instanceof IFile))
			return;
		Metadata metadata = Metadata.getMetadata((IFile) resource);
		MetadataBlock block = getBlock(metadata);
		ComponentPage[] componentPages = strategy.getPages();
		for (int i = 0; i < componentPages.length; i++) 
			componentPages[i].saveToMetadata(block);
		// The sort followed by these two moves gives patternId first, strategyId second and the
		// rest sorted. For example, keys {name, Alpha, patternId, strategyId} become patternId,
		// strategyId, Alpha, name. Moving patternId last is what puts it ahead of strategyId.
		block.sortKeys(String.CASE_INSENSITIVE_ORDER);	
		block.moveKeyToHead("strategyId");
		block.moveKeyToHead("patternId");
		metadata.updateFile(context.getProgressMonitor());
	}
	
	protected MetadataBlock getBlock(Metadata metadata) {
		String patternId = strategy.getPattern().getUniqueId();
		String strategyId = strategy.getUniqueId();
		MetadataBlock[] blocks = metadata.getBlocks();
		// Reuses the block whose patternId and strategyId both match, so generating into the same
		// file again updates one block instead of appending another.
		for (int i = 0; i < blocks.length; i++) {
			if (patternId.equals(blocks[i].get("patternId")) && 
				strategyId.equals(blocks[i].get("strategyId"))) 
				return blocks[i];
		}
		// A new block is stamped with both ids so the lookup above finds it next time.
		MetadataBlock block = metadata.addBlock();
		block.put("patternId", patternId);
		block.put("strategyId", strategyId);
		return block;
	}

}
