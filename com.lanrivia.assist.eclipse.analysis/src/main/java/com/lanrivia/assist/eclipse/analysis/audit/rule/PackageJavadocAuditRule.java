package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;

/**
 * Reports at most once per package a package declaration whose package folder has no package.html
 * member.
 */
public class PackageJavadocAuditRule extends CompilationUnitAuditRule {

	/**
	 * @see CodeAuditRule#getDefaultSeverity()
	 */
	public int getDefaultSeverity() {
		return LOW_SEVERITY;
	}
	
	/**
	 * @see Rule#createAnalyzer
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new PackageJavadocCodeAuditor(this, context, this);
	}
	
	/**
	 * This auditor looks for package declarations, and then checks whether
	 * or not it is missing a package.html file.
	 */
	public static class PackageJavadocCodeAuditor extends AbstractCodeAuditor {
		/**
		 * The set of package names that have already been checked.
		 */
		protected HashSet checkedPackages;
		
		/**
		 * The rule that created this auditor.
		 */
		final PackageJavadocAuditRule rule;
		
		/**
		 * Constructs a new instance of the PackageJavadocCodeAuditor.
		 */
		public PackageJavadocCodeAuditor(PackageJavadocAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			
			checkedPackages = new HashSet();
		}
		
		/**
		 * @see ASTVisitor#visit(PackageDeclaration)
		 */
		public boolean visit(PackageDeclaration node) {
			// The package comes from the compilation unit's Java model ancestor, not from the
			// declared name text. A unit with no package-fragment ancestor is skipped.
			IPackageFragment pkg = (IPackageFragment)getCompilationUnit().getAncestor(IJavaElement.PACKAGE_FRAGMENT);//fetch package from model;			

			if (pkg == null)
				return true;
				
			String packageName = pkg.getElementName(); 
				
			// Each package name is checked once per auditor, so several units of one package give
			// at most one report from this auditor.
			if (!checkedPackages.contains(packageName)) {
				checkedPackages.add(packageName);
				
				IResource r = pkg.getResource();
				// Only packages backed by a container resource are checked. A package with no
				// resource or a non-container resource is never reported.
				if (r instanceof IContainer) {
					IContainer container = (IContainer)r;
					r = container.findMember("package.html");
					
					if (r == null) { // missing package.html
						Name nameNode = node.getName();
						
						// The violation covers only the name node. For example, a name at offset 8
						// with length 7 spans 8 to 15.
						int start = nameNode.getStartPosition();
						int end = start + nameNode.getLength();
				
						AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.packageJavadoc.missing", getContext(), start, end, new String[] {packageName});
						addViolation(violation);
					}
				}
			}

			return true;
		}
	}
}
