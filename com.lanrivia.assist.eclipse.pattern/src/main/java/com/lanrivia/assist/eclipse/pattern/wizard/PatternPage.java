/*
 * Base wizard page that revalidates itself on demand and maps the validation result onto its
 * message, its error message and the container's buttons. It also helps generated code name a type
 * by the shortest form that stays correct in a given compilation unit, adding an import to the
 * unit's working copy when one is needed.
 */
package com.lanrivia.assist.eclipse.pattern.wizard;

import com.lanrivia.assist.eclipse.core.ui.jdt.JdtModelUI;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

public abstract class PatternPage extends WizardPage {

	/**
	 * the current Java project of this page
	 */
	private IJavaProject currentProject;

	/**
	 * Meant to be attached to text widgets so every edit revalidates the page.
	 */
	protected ModifyListener ValidAfterModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			validateAndUpdate();
		}
	};

	protected PatternPage(String pageName) {
		super(pageName);
	}

	protected PatternPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	protected abstract String getDefaultDescription();

	/**
	 * Validation runs again on each call, so completeness always follows the current field values.
	 */
	public boolean isPageComplete() {
		return validatePage().isValid();
	}

	protected void validateAndUpdate() {
		ValidationResult result = validatePage();
		if (result.isValid()) {
			setMessage(getDefaultDescription());
			setErrorMessage(null);
		} else if (result.isWarning()) {
			setMessage(result.getMessage());
			setErrorMessage(null);
		} else if (result.isError()) {
			setMessage(getDefaultDescription());
			setErrorMessage(result.getMessage());
		}

		IWizard wizard = getWizard();
		if (wizard != null) {
			IWizardContainer wizardContainer = wizard.getContainer();
			// updateButtons is called only once the container is showing a page.
			if (wizardContainer != null && wizardContainer.getCurrentPage() != null)
				wizardContainer.updateButtons();
		}
	}

	/**
	 * Subclasses override this; the default accepts everything.
	 */
	protected ValidationResult validatePage() {
		return ValidationResult.valid();
	}

	/**
	 * For "java.util.List" the last dot sits at index 9 and "List" is returned. A name with no dot
	 * is returned unchanged.
	 */
	public String extractSimpleTypeName(String fullyQualifiedTypeName) {
		int index = fullyQualifiedTypeName.lastIndexOf(".");
		if (index < 0)
			return fullyQualifiedTypeName;
		return fullyQualifiedTypeName.substring(index + 1);
	}

	public String resolvedTypeName(IType enclosingType, String fullyQualifiedName) {
		String shortName = extractSimpleTypeName(fullyQualifiedName);
		String[][] results;
		try {
			results = enclosingType.resolveType(shortName);

			if (results != null) {
				for (int i = 0; i < results.length; i++) {
					for (int j = 0; j < results[i].length; j++) {

					}
				}
			}
		} 
		catch (JavaModelException jme) {
			Logger.log(jme);
			return fullyQualifiedName;
		}
		if (results == null) {
			// The type could not be resolved, e.g. primitive, array, void...
			return fullyQualifiedName;
		}
		// Candidates from different packages make the simple name ambiguous, so the qualified name
		// is kept. For example, List resolving to both java.awt and java.util.
		boolean ambiguous = false;
		String first = results[0][0];
		for (int i = 0; i < results.length; i++) {
			if (!results[i][0].equals(first)) {
				ambiguous = true;
				break;
			}
		}
		if (ambiguous) {
			return fullyQualifiedName;
		}
		// An empty package yields just the type name.
		String resolvedName = results[0][0].length() > 0 ? results[0][0] + "." + results[0][1] : results[0][1];
		if (!resolvedName.equals(fullyQualifiedName)) {
			// The simple name already stands for another type in this unit.
			return fullyQualifiedName;
		}
		// Only a unique match equal to the requested name may be shortened.
		return visibleType(enclosingType, results[0][0], results[0][1]);
	}

	private String visibleType(IType enclType, String packageName, String typeName) {
		// A type in the unit's own package, or one already imported by exact name or by package
		// wildcard, is used by its simple name.
		if (packageName.equals("java.lang")) // java.lang types need no import
			return typeName;
		ICompilationUnit compilationUnit = enclType.getCompilationUnit();
		String typeNameFQ = packageName + "." + typeName;
		try {
			IPackageDeclaration[] packageDeclarations = compilationUnit.getPackageDeclarations();
			if (packageDeclarations.length > 0) {
				String enclosingPackage = packageDeclarations[0].getElementName();
				if (enclosingPackage.equals(packageName)) 
					return typeName;
			}

			IImportDeclaration[] imports = compilationUnit.getImports();
			String packageNameWC = packageName + ".*";
			for (int i = 0; i < imports.length; i++)
			{
				String importString = imports[i].getElementName();
				if (importString.equals(packageNameWC) || importString.equals(typeNameFQ))
					return typeName;
			}
		} catch (JavaModelException e) {
			// If reading the declarations fails, the code falls through to adding an import.
			Logger.log(e);
		}

		// The simple name is returned only when the import was created; otherwise the fully
		// qualified name is used.
		if (addImport(enclType, typeNameFQ))
			return typeName;
		return typeNameFQ;
	}

	public boolean addImport(IType enclType, String typeName) {
		// The import goes into an existing working copy when there is one, so it lands in the open
		// buffer. Null sibling and monitor take the default position and no progress reporting.
		ICompilationUnit compilationUnit = getWorkingCopyOfCompilationUnit(enclType.getCompilationUnit());
		try {
			compilationUnit.createImport(typeName, null, null);
			return true;
		} catch (JavaModelException e) {
			Logger.log(e);
			return false;
		}
	}
	
	/**
	 * Both helpers prefer an existing working copy and fall back to the element itself.
	 */
	public IType getWorkingCopyOfType(IType type) {
		IType workingCopyType = (IType) JdtModelUI.getExistingWorkingCopy(type);
		return workingCopyType != null ? workingCopyType : type;
	}
	public ICompilationUnit getWorkingCopyOfCompilationUnit(ICompilationUnit compilationUnit) {
		ICompilationUnit workingCopyCU = (ICompilationUnit) JdtModelUI.getExistingWorkingCopy(compilationUnit);
		return workingCopyCU != null ? workingCopyCU : compilationUnit;
	}

	public IJavaProject getCurrentProject() {
		return currentProject;
	}
	public void setCurrentProject(IJavaProject currentProject) {
		this.currentProject = currentProject;
	}

}
