/*
 * Checks that class names written in XML files resolve to existing Java types in the workspace. A
 * concrete subclass supplies a map from tag name to an array of attribute names. The key ".*" adds
 * attributes checked on every tag, and the entry "_" means the element's text content. The map is
 * built lazily once and cached. For each element the auditor collects the names to check and looks
 * each one up through the Java model. Every name that doesn't resolve is reported under the rule's
 * preference identifier plus ".missing", with the class name as the message argument.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public abstract class MissingClassAuditRule extends XMLFileAuditRule {

	private HashMap attributeMap;


	public static class MissingClassCodeAuditor extends XMLFileAuditor {

		// The rule associated with this auditor.
		final MissingClassAuditRule rule;


		public MissingClassCodeAuditor(MissingClassAuditRule rule, AnalysisContext context, AnalysisItem owner) {
			super(context, owner);
			this.rule = rule;
		}

		public boolean visit(XMLElement element) {
			ArrayList listOfAttributes = rule.attributesForTag(element.getTagName());
			// Tags with no entry, and no ".*" entry either, are skipped without reading their
			// attributes; returning true still visits child elements.
			if (listOfAttributes.isEmpty()) return true;
			XMLAttribute[] attributeArray = element.getAttributes();
			for (int i = 0; i < attributeArray.length; i++) {
				String attributeKey = attributeArray[i].getKey();
				if (listOfAttributes.contains(attributeKey)) {
					String className = attributeArray[i].getValue();
					if (!classExists(className)) {
						// The range starts one character after the attribute's value source
						// position and spans the class name's length. A value position of 40 with
						// "com.x.A" gives 41 to 48.
						int issueStartPosition = attributeArray[i].getValueSourcePosition() + 1;
						int issueEndPosition = issueStartPosition + className.length();
						AuditViolationImpl violation = new AuditViolationImpl(
							rule.getPreferenceIdentifier() + ".missing",
							getContext(),
							issueStartPosition,
							issueEndPosition,
							new String[] { className } );
						addViolation(violation);
					}
				}
			}
			// "_" stands for the character data inside the element
			if (listOfAttributes.contains("_")) {
				XMLNode[] charDataArray = element.getChildren();
				for (int i = 0; i < charDataArray.length; i++) {
					if (charDataArray[i] instanceof XMLCharData) {
						XMLCharData charData = (XMLCharData) charDataArray[i];
						String className = charData.getData();
						if (!classExists(className)) {
							int issueStartPosition = charData.getSourcePosition();
							// The range length comes from the raw source of the text node rather
							// than from its data, so it spans the text as written in the file.
							int issueEndPosition = issueStartPosition + charData.getSource().length();
							AuditViolationImpl violation = new AuditViolationImpl(
								rule.getPreferenceIdentifier() + ".missing",
								getContext(),
								issueStartPosition,
								issueEndPosition,
								new String[] { className } );
							addViolation(violation);
						}
					}
				}
			}

			return true;
		}

		protected boolean classExists(String typeName) {
			IResource resource = getContext().getCurrentTarget().getResource();
			// Without a resource there is no project to search, so the name counts as missing and
			// gets reported.
			if (resource == null) return false;
			IProject project;
			// A '/' separates a project name from the type. "other/com.x.A" is looked up as
			// com.x.A in project "other", but only when the rule allows project-qualified names
			// and that project exists.
			int p = typeName.indexOf('/');
			if (p < 0) {
				project = resource.getProject();
			} else {
				if (!rule.allowsProjectQualifiedNames()) return false;
				String projectName = typeName.substring(0, p);
				project = resource.getWorkspace().getRoot().getProject(projectName);
				if (!project.exists()) return false;
				typeName = typeName.substring(p + 1);
			}
			IJavaProject javaProject = JavaCore.create(project);
			IType javaType;
			try {
				// '$' is turned into '.' so binary nested names such as com.x.Outer$Inner are
				// looked up in the dotted form. A Java model error counts as the type not
				// existing.
				javaType = javaProject.findType(typeName.replace('$', '.'));
			} catch (JavaModelException e) {
				return false;
			}
			if (javaType == null) return false;
			return (javaType.exists());
		}

	}


	/**
	 * Subclasses return tag names mapped to String arrays of attribute names, optionally with ".*"
	 * and "_" entries. It is called at most once per rule instance.
	 */
	protected abstract HashMap createAttributeMap();


	protected boolean allowsProjectQualifiedNames() {
		return false;
	}

	/**
	 * @return java.util.HashMap
	 */
	public HashMap getAttributeMap() {
		// The map is built on first use and kept for the life of the rule, so later changes in
		// createAttributeMap's source aren't picked up.
		if (attributeMap == null) {
			attributeMap = createAttributeMap();
		}
		return attributeMap;
	}

	/**
	 * Returns a new list with the tag's own attributes followed by the ".*" attributes. A name
	 * present in both appears twice, which doesn't matter to the contains checks. An empty list
	 * means nothing is checked for that tag.
	 */
	public ArrayList attributesForTag(String tagName) {
		HashMap map = getAttributeMap();
		ArrayList attrList = new ArrayList();
		String[] attributeArray = (String[]) map.get(tagName);
		if (attributeArray != null) {
			for (int i = 0; i < attributeArray.length; i++) {
				attrList.add(attributeArray[i]);
			}
		}
		// ".*" holds the attributes checked on every tag
		attributeArray = (String[]) map.get(".*");
		if (attributeArray != null) {
			for (int i = 0; i < attributeArray.length; i++) {
				attrList.add(attributeArray[i]);
			}
		}
		return attrList;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new MissingClassCodeAuditor(this, context, this);
	}

}
