package com.lanrivia.assist.eclipse.analysis.audit.rule.eclipseSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.JDTAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;

/**
 * This class represents undesired files.  Any file whose
 * name matches a disallowed file name will be flagged as
 * an error and it will be suggested that it be deleted.
 * By default, only Thumbs.db is disallowed.  The list of
 * names is stored as a semicolon separated list in the
 * preference store.  It is stored as follows:
 * 
 * preference_id.disallowedFileNames = name1;name2;name3...
 * 
 * No wild card characters are accepted.
 *
 */
public class DisallowedFileAuditRule extends JDTAuditRule {

	private String[] disallowedFileNames;
	private static final String DISALLOWED_FILE_NAMES_PREFERENCE_SUFFIX = ".disallowedFileNames"; //$NON-NLS-1$
	
	
	/**
	 * This method returns the file names that are
	 * disallowed by this rule.
	 * @return A String array of disallowed file names.
	 */
	public String[] getDisallowedFileNames() {
		// The names are read once and cached. Later store changes are seen only through
		// setDisallowedFileNames.
		if (disallowedFileNames == null) {
			// The key is the preference identifier plus ".disallowedFileNames"; a null identifier
			// becomes "null.disallowedFileNames".
			StringBuffer buffer = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
			buffer.append(DISALLOWED_FILE_NAMES_PREFERENCE_SUFFIX);
			String preferenceName = buffer.toString();
			// The default list is joined with ";" so that it has the same format as the stored
			// value it falls back to.
			getPreferenceStore().setDefault(preferenceName,StringUtilities.mergeStrings(getDefaultDisallowedFileNames(),";")); //$NON-NLS-1$
			String mergedNames = getPreferenceStore().getString(preferenceName);
			disallowedFileNames = StringUtilities.splitString(mergedNames,";",false); //$NON-NLS-1$
		}
		return disallowedFileNames;
	}
	
	public String[] getDefaultDisallowedFileNames() {
		return new String[] {"Thumbs.db"}; //$NON-NLS-1$
	}
	
	public void setDisallowedFileNames(String[] names) {
		// The cache and the store are updated together so the getter returns the new names without
		// reading again.
		disallowedFileNames = names;
		StringBuffer buffer = new StringBuffer(String.valueOf(getPreferenceIdentifier()));
		buffer.append(DISALLOWED_FILE_NAMES_PREFERENCE_SUFFIX);
		String preferenceName = buffer.toString();
		getPreferenceStore().setValue(preferenceName,StringUtilities.mergeStrings(names,";")); //$NON-NLS-1$
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new DisallowedFileCodeAuditor(this, context);
	}

	/**
	 * This class represents a code auditor that checks for
	 * disallowed file names.
	 *
	 */
	public static class DisallowedFileCodeAuditor extends JDTAnalyzer implements ResolutionParameterNames {
		
		final DisallowedFileAuditRule rule;
		
		public DisallowedFileCodeAuditor(DisallowedFileAuditRule rule, AnalysisContext context) {
			super(context, rule);
			this.rule = rule;
		}
		
		/* 
		 * @see org.eclipse.jdt.core.ITypeDefVisitor#visit(org.eclipse.jdt.core.IJavaProject)
		 */
		public boolean visit(IJavaProject project) {
			try {
				Object[] resources = project.getNonJavaResources();
				for (int i = 0; i < resources.length; i++) {
					checkResource(resources[i]);
				}
				return true;
			}
			catch (Exception e) {
				// Errors are swallowed and true is returned so the traversal still descends. A
				// failure stops checking the remaining resources of this container only.
				return true; // may visit resources, if possible
			}
		}
		
		/* 
		 * @see org.eclipse.jdt.core.ITypeDefVisitor#visit(org.eclipse.jdt.core.IPackageFragmentRoot)
		 */
		public boolean visit(IPackageFragmentRoot fragmentRoot) {
			try {
				Object[] resources = fragmentRoot.getNonJavaResources();
				for (int i = 0; i < resources.length; i++) {
					checkResource(resources[i]);
				}
				return true;
			}
			catch (Exception e) {
				return true; // may visit resources, if possible
			}
		}
		
		/* 
		 * @see org.eclipse.jdt.core.ITypeDefVisitor#visit(org.eclipse.jdt.core.IPackageFragment)
		 */
		public boolean visit(IPackageFragment fragment) {
			try {
				Object[] resources = fragment.getNonJavaResources();
				for (int i = 0; i < resources.length; i++) {
					checkResource(resources[i]);
				}
				return true;
			}
			catch (Exception e) {
				return true; // may visit resources, if possible
			}
		}

		private void checkResource(Object object) throws CoreException {
			if (object instanceof IFile) {
				checkFile((IFile)object);
			}
			else if (object instanceof IFolder) {
				checkFolder((IFolder)object);
			}
			else if (object instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable)object;
				IResource resource = (IResource)adaptable.getAdapter(IResource.class);
				if (resource instanceof IFile) {
					checkFile((IFile)resource);
				}
				else if (resource instanceof IFolder) {
					checkFolder((IFolder)resource);
				}
			}
		}
		
		private void checkFolder(IFolder folder) throws CoreException {
			// This recurses through all nested folders under the non-Java resource.
			IResource[] children = folder.members();
			for (int i = 0; i < children.length; i++) {
				checkResource(children[i]);
			}
		}
		
		private void checkFile(IFile file) throws CoreException {
			String fileName = file.getName();
			String[] disallowedNames = rule.getDisallowedFileNames();
			for (int i = 0; i < disallowedNames.length; i++) {
				// The match is exact and case-sensitive on the simple name. A name listed twice
				// gives two violations for the same file.
				if (fileName.equals(disallowedNames[i])) {
					AuditContext context = (AuditContext) getContext();
					// Offsets 0..0 are used because the violation concerns the whole file, not a
					// text range.
					AuditViolationImpl violation = new AuditViolationImpl(
															"com.lanrivia.assist.eclipse.audit.disallowedFile.disallowed", //$NON-NLS-1$
															context,
															0,
															0,
															new String[] {file.getFullPath().toString()});
					// The file is handed to the resolution as the resource to delete.
					violation.setResolutionParameter("resourceToDelete",file); //$NON-NLS-1$
					context.addViolation(violation);
				}
			}
		}

	}

}
