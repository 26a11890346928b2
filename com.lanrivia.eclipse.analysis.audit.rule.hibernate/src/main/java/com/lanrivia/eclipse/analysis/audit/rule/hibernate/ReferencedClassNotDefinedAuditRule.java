/*
 * Checks that the classes named in the name and proxy attributes of class elements in .hbm.xml
 * mapping files exist, using the missing-class checks of MissingClassAuditRule. The auditor
 * remembers the package attribute of the current hibernate-mapping element between visit and
 * endVisit. It then qualifies unqualified class names with that package before asking the base
 * class whether they exist.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.rule.MissingClassAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.HashMap;

public class ReferencedClassNotDefinedAuditRule extends MissingClassAuditRule {

	/*
	 * @see MissingClassAuditRule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return	super.isAppropriateFor(target) &&
				target.getName().endsWith(".hbm.xml");
	}

	/*
	 * @see Rule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ReferencedClassNotDefinedCodeAuditor(this, context, this);
	}

	/*
	 * @see MissingClassAuditRule#createAttributeMap()
	 */
	protected HashMap createAttributeMap() {
		HashMap map = new HashMap();
		// Tells the base auditor to check the name and proxy attributes of each class element.
		map.put("class", new String[] {"name", "proxy"});
		return map;
	}
	
	public static class ReferencedClassNotDefinedCodeAuditor
		extends MissingClassAuditRule.MissingClassCodeAuditor
	{

		private String packageName;
		final ReferencedClassNotDefinedAuditRule rule;

		public ReferencedClassNotDefinedCodeAuditor(final ReferencedClassNotDefinedAuditRule rule, final AnalysisContext context, final AnalysisItem item) {
			super(rule, context, item);
			this.rule = rule;
		}
		
		/*
		 * @see AuditRule.DocumentAuditor#visit(XMLElement)
		 */
		public boolean visit(XMLElement node) {
			String name = node.getTagName();
			// The hibernate-mapping element itself is not passed to the base visit, so its own
			// attributes are never checked as class names.
			if (name.equals("hibernate-mapping")) {
				// package always uses the last occurrence
				packageName = node.getValue("package");
			}
			else {
				super.visit(node);
			}
			return true;
		}

		/*
		 * @see AuditRule.DocumentAuditor#endVisit(XMLElement)
		 */
		public void endVisit(XMLElement node) {
			String name = node.getTagName();
			if (name.equals("hibernate-mapping")) {
				packageName = null;
			}
		}

		/**
		 * A name with no dot is prefixed with the package: under package "com.x", "Cat" is checked
		 * as "com.x.Cat", while "com.y.Dog" is checked as it is. Without a package, every name is
		 * checked unchanged.
		 */
		protected boolean classExists(String className) {

			if (packageName == null) {
				// no package declared, so the name is used as it is
				return super.classExists(className);
			}
			// names already qualified are used as they are
			String dotName = new StringBuffer(packageName).append(".").toString();
			if (className.startsWith(dotName) || className.indexOf('.') >= 0) {
				return super.classExists(className);
			}
			// relative names are resolved against the declared package
			return super.classExists(new StringBuffer(dotName).append(className).toString());
		}
	}
			
}
