/*
 * Reports imports of the style the rule's preferences disallow. When demand imports are not
 * allowed, each on-demand import is reported unless the unit references at least the configured
 * minimum number of distinct types from that package. When they are allowed, each single-type
 * import is reported instead. While the unit is traversed, the visits of instance creations,
 * qualified names and simple names resolve type bindings. They record each referenced type's fully
 * qualified name under its package in packageMap. visit(CompilationUnit) creates that map and
 * endVisit reads it and then drops it, so references without a resolved binding never count.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Checks for lack of 'single-type import' or 'import on demand' style. Can be
 * customized to allow 'import on demand' (the default is disallow).  The rule can also be
 * customized to accept 'import on demand' if at least N types of a particular package
 * are referenced.
 */
public class ImportStyleAuditRule
	extends CompilationUnitAuditRule {

protected static final String ALLOW_DEMAND_IMPORTS_PREFERENCE_SUFFIX = ".allowDemandImports";
protected static final String MINIMUM_TYPE_COUNT_PREFERENCE_SUFFIX = ".minimumTypeCount";

public boolean getAllowDemandImports() {
	String preferenceName = getPreferenceIdentifier() + ALLOW_DEMAND_IMPORTS_PREFERENCE_SUFFIX;
	// This defaults to false, so on-demand imports are disallowed unless configured otherwise.
	getPreferenceStore().setDefault(preferenceName, false);
	return getPreferenceStore().getBoolean(preferenceName);
}

public void setAllowDemandImports(boolean allow) {
	String preferenceName = getPreferenceIdentifier() + ALLOW_DEMAND_IMPORTS_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, allow);
}

public int getMinimumTypeCount() {
	String preferenceName = getPreferenceIdentifier() + MINIMUM_TYPE_COUNT_PREFERENCE_SUFFIX;
	// This defaults to 0, which hasMinimumTypeCount treats as never met, so the count then excuses
	// no on-demand import.
	getPreferenceStore().setDefault(preferenceName, 0);
	return getPreferenceStore().getInt(preferenceName);
}

public void setMinimumTypeCount(int count) {
	String preferenceName = getPreferenceIdentifier() + MINIMUM_TYPE_COUNT_PREFERENCE_SUFFIX;
	getPreferenceStore().setValue(preferenceName, count);
}

public Analyzer createAnalyzer(AnalysisContext context) {
	return new ImportStyleCodeAuditor(this, context, this);
}

public static class ImportStyleCodeAuditor
		extends AbstractCodeAuditor {

	final ImportStyleAuditRule rule;

	/**
	 * Maps each referenced package name to the set of fully qualified names
	 * of the types referenced from that package.
	 */
	private HashMap packageMap;

public ImportStyleCodeAuditor(
		ImportStyleAuditRule ___rule, AnalysisContext context,
		AnalysisItem parent) {
	super(context, parent);
	this.rule = ___rule;
}

public boolean visit(CompilationUnit node) {
	// A fresh map per unit keeps one unit's references from counting toward another's imports.
	this.packageMap = new HashMap();
	return true;
}

public void endVisit(CompilationUnit node) {
	// The check runs at end of visit, after every child node has been seen, so the map holds all
	// references in the unit.
	int minimumTypeCount = this.rule.getMinimumTypeCount();
	List imports = node.imports();
	int importCount = imports.size();
	for (int i = 0; i < importCount; ++i) {
		ImportDeclaration declaration = (ImportDeclaration) imports.get(i);
		// Example: with demand imports disallowed and a minimum of 3, "java.util.*" passes when
		// List, ArrayList and Map are referenced. It is reported when only two of them are.
		if (declaration.isOnDemand()) {
			String packageName = ASTNodeUtilities.toString(declaration.getName());
			if (! this.rule.getAllowDemandImports()
					&& ! hasMinimumTypeCount(packageName, minimumTypeCount)) {
				int startIndex = declaration.getStartPosition();
				int endIndex = startIndex + declaration.getLength();
				AuditViolationImpl v =
					new AuditViolationImpl
						("com.lanrivia.assist.eclipse.audit.importStyle.demandImport",
						 getContext(),
						 startIndex,
						 endIndex,
						 new String[] { packageName });
				addViolation(v);
			}
		} else {
			// This branch reports single-type imports only when demand imports are allowed.
			if (this.rule.getAllowDemandImports()) {
				int startIndex = declaration.getStartPosition();
				int endIndex = startIndex + declaration.getLength();
				AuditViolationImpl v =
					new AuditViolationImpl
						("com.lanrivia.assist.eclipse.audit.importStyle.typeImport",
						 getContext(),
						 startIndex,
						 endIndex,
						 new String[] { ASTNodeUtilities.toString(declaration.getName()) });
				addViolation(v);
			}
		}
	}
	// Dropping the map releases the per-unit reference data.
	this.packageMap = null;
}

public boolean visit(ClassInstanceCreation node) {
	IMethodBinding constructor = node.resolveConstructorBinding();
	if (constructor != null) {
		ITypeBinding declaringClass = constructor.getDeclaringClass();
		// An anonymous class's binding has an empty name, so its superclass binding is recorded in
		// its place.
		if (declaringClass.getName().length() == 0) {
			declaringClass= declaringClass.getSuperclass();
		}
		processBinding(declaringClass);
	}
	return true;
}

public boolean visit(QualifiedName node) {
	// Names inside import declarations are skipped, so an import does not count as a reference to
	// the types it names.
	if (! isChildOfImportDeclaration(node)) {
		IBinding binding = node.resolveBinding();
		if (binding instanceof ITypeBinding) {
			processBinding((ITypeBinding) binding);
		}
	}
	return true;
}

public boolean visit(SimpleName node) {
	if (! isChildOfImportDeclaration(node)) {
		IBinding binding = node.resolveBinding();
		if (binding instanceof ITypeBinding) {
			processBinding((ITypeBinding) binding);
		}
	}
	return true;
}

private boolean isChildOfImportDeclaration(ASTNode node) {
	// This walks every ancestor up to the root, whose parent is null.
	for (ASTNode currentNode = node; currentNode != null; currentNode = currentNode.getParent()) {
		if (currentNode instanceof ImportDeclaration) {
			return true;
		}
	}
	return false;
}

private void processBinding(ITypeBinding binding) {
	if (binding == null) {
		return;
	}
	ITypeBinding baseTypeBinding;
	// Array types are reduced to their element type, so String[][] is recorded as
	// java.lang.String.
	if (binding.isArray()) {
		baseTypeBinding = binding.getElementType();
	} else {
		baseTypeBinding = binding;
	}
	IPackageBinding packageBinding = baseTypeBinding.getPackage();
	// Bindings without a package, such as primitive types, are ignored.
	if (packageBinding == null) {
		return;
	}
	String packageName = packageBinding.getName();
	String typeName = ASTNodeUtilities.getFullyQualifiedName(baseTypeBinding);
	HashSet importedTypes = (HashSet) this.packageMap.get(packageName);
	if (importedTypes == null) {
		importedTypes = new HashSet();
		this.packageMap.put(packageName, importedTypes);
	}
	// The set keeps each type once, so ten references to List add one entry to its package's
	// count.
	importedTypes.add(typeName);
}

private boolean hasMinimumTypeCount(String packageName, int minimumTypeCount) {
	// A threshold of zero or less is never met.
	if (minimumTypeCount <= 0) {
		return false;
	}
	HashSet importedTypes = (HashSet) this.packageMap.get(packageName);
	if (importedTypes == null) {
		return false;
	}
	// The count is of distinct fully qualified type names recorded under the package, compared
	// inclusively against the minimum.
	if (importedTypes.size() >= minimumTypeCount) {
		return true;
	}
	return false;
}

}	//	End of ImportStyleCodeAuditor class

}	//	End of ImportStyleAuditRule class
