/*
 * Reports import declarations that name java.lang or the compilation unit's own package, whether
 * as an on-demand import of that package or as a single-type import whose qualifier is that
 * package. The rule builds one auditor per analysis context. visit(CompilationUnit) records the
 * declared package name before the unit's import declarations are visited, and endVisit clears it.
 * Each violation spans the whole import declaration, carries the package (and the simple type name
 * for single-type imports) as message arguments, and has a delete resolution attached before it is
 * added.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;

/**
 * Checks for unnecessary imports of packages that are already in scope
 * (java.lang and the current compilation unit's package).
 */
public class ImportOfImplicitPackageAuditRule
	extends CompilationUnitAuditRule {

public boolean isEnabledByDefault() {
	return true;
}

public Analyzer createAnalyzer(AnalysisContext context) {
	return new ImportOfImplicitPackageCodeAuditor(this, context, this);
}

public static class ImportOfImplicitPackageCodeAuditor
		extends AbstractCodeAuditor {

	protected String declaredPackageName;

	final ImportOfImplicitPackageAuditRule rule;

public ImportOfImplicitPackageCodeAuditor(
	ImportOfImplicitPackageAuditRule ___rule,
	AnalysisContext context,
	AnalysisItem parent) {
	super(context, parent);
	this.rule = ___rule;
}

public boolean visit(CompilationUnit node) {
	PackageDeclaration packageDeclaration = node.getPackage();
	// With no package declaration the recorded name is empty, and no import name or qualifier
	// equals it, so such a unit only gets java.lang imports reported.
	if (packageDeclaration == null) {
		declaredPackageName = "";
	} else {
		declaredPackageName = ASTNodeUtilities.toString(packageDeclaration.getName());
	}
	return true;
}

public void endVisit(CompilationUnit node) {
	// Clearing here keeps one unit's package name from being compared against the next unit's
	// imports.
	declaredPackageName = null;
}

public boolean visit(ImportDeclaration node) {
	String name = ASTNodeUtilities.toString(node.getName());
	// For an on-demand import the name is the package itself, so "import java.lang.*;" gives
	// "java.lang".
	if (node.isOnDemand()) {
		if (name.equals("java.lang")) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			// The range runs from the declaration's start offset to start plus length, covering
			// the whole declaration.
			AuditViolationImpl violation = new AuditViolationImpl
				("com.lanrivia.assist.eclipse.audit.importOfImplicitPackage.demandImport",
				 getContext(),
				 startIndex,
				 endIndex,
				 new String[] { "java.lang" });
			addResolutionToDelete(violation, node);
			addViolation(violation);
		} else if (name.equals(declaredPackageName)) {
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl
				("com.lanrivia.assist.eclipse.audit.importOfImplicitPackage.demandImport",
				 getContext(),
				 startIndex,
				 endIndex,
				 new String[] { declaredPackageName });
			addResolutionToDelete(violation, node);
			addViolation(violation);
		}
	} else {
		// A single-type name is split at its last period, so "java.lang.String" gives qualifier
		// "java.lang" and type "String". A name with no period is skipped. A nested type such as
		// "java.lang.Thread.State" has qualifier "java.lang.Thread" and is not reported.
		int lastPeriod = name.lastIndexOf('.');
		if (lastPeriod >= 0) {
			String qualifier = name.substring(0, lastPeriod);
			if (qualifier.equals("java.lang")) {
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl
					("com.lanrivia.assist.eclipse.audit.importOfImplicitPackage.typeImport",
					 getContext(),
					 startIndex,
					 endIndex,
					 new String[] { "java.lang", name.substring(lastPeriod + 1) });
				addResolutionToDelete(violation, node);
				addViolation(violation);
			} else if (qualifier.equals(declaredPackageName)) {
				int startIndex = node.getStartPosition();
				int endIndex = startIndex + node.getLength();
				AuditViolationImpl violation = new AuditViolationImpl
					("com.lanrivia.assist.eclipse.audit.importOfImplicitPackage.typeImport",
					 getContext(),
					 startIndex,
					 endIndex,
					 new String[] { declaredPackageName, name.substring(lastPeriod + 1) });
				addResolutionToDelete(violation, node);
				addViolation(violation);
			}
		}
	}
	return true;
}

}	//	End of ImportOfImplicitPackageCodeAuditor class

}	//	End of ImportOfImplicitPackageAuditRule class
