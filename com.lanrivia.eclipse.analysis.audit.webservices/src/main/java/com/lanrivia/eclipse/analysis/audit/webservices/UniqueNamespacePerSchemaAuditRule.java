/*
 * Reports schemas that repeat a targetNamespace already used by an earlier schema within one WSDL
 * definitions element. The outer auditor looks only for definitions elements. For each one it
 * creates a fresh DefinitionsAnalyser and passes it to node.accept. That analyser records each
 * schema targetNamespace it visits in its own list and reports the second and later occurrences.
 * Because the list lives in the analyser, namespaces are compared only among schemas seen for one
 * definitions element.
 */
package com.lanrivia.eclipse.analysis.audit.webservices;

import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.LinkedList;

public class UniqueNamespacePerSchemaAuditRule extends XMLFileAuditRule {
	private static final String DEFINITIONS_TAG = "definitions";
	private static final String SCHEMA_TAG = "schema";
	private static final String TARGET_NAMESPACE = "targetNamespace";

	private static final String VIOLATION_ID = "com.lanrivia.eclipse.analysis.audit.webservices.uniqueNamespacePerSchema.uniq";

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new UniqueNamespacePerSchemaCodeAuditor(this, context, this);
	}

	private static class DefinitionsAnalyser extends SimpleViolationForXMLCodeAuditor {
		final UniqueNamespacePerSchemaAuditRule rule;

		/**
		 * Holds the namespaces seen so far, in visiting order. contains scans the list one entry
		 * at a time, and only targetNamespace strings are ever added.
		 */
		private LinkedList schemasTargertNamespace;

		public DefinitionsAnalyser(UniqueNamespacePerSchemaAuditRule rule,
				AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			this.schemasTargertNamespace = new LinkedList();
		}

		public boolean visit(XMLElement node) {
			// Skip tag names that split into nothing
			String tagName = node.getTagName();
			String[] splitTagName = StringUtilities.splitString(tagName, ":", true);
			if (splitTagName.length == 0)
				return true;

			String focus = splitTagName[splitTagName.length - 1];

			if (SCHEMA_TAG.equals(focus)) {
				String targetNamespace = node.getValue(TARGET_NAMESPACE);
				// A schema without a targetNamespace is neither recorded nor reported.
				if (targetNamespace == null)
					return true;

				// The first schema with a given namespace is recorded silently. Two schemas
				// sharing a namespace give one violation, and three give two.
				if (!schemasTargertNamespace.contains(targetNamespace)) {
					schemasTargertNamespace.add(targetNamespace);
				} else {
					// calculate targetNamespace pos
					String source = node.getSource();
					int start = source.indexOf(TARGET_NAMESPACE);
					int tagStart = source.indexOf(tagName);
					int sourcePos = node.getSourcePosition();
					// This simplifies to sourcePos + start - tagStart, which moves the element
					// position by the attribute's distance from the tag name. Example: with the
					// tag name at index 1, targetNamespace at 12 and sourcePos 100, the range is
					// 111 to 126.
					int startPos = sourcePos - 1 + start
							- (tagStart - 1);
					int endPos = startPos + TARGET_NAMESPACE.length();

					createViolation(startPos, endPos, VIOLATION_ID, EMPTY_PARAMETERS);
				}
			}
			return true;
		}

	}

	private static class UniqueNamespacePerSchemaCodeAuditor extends
			SimpleViolationForXMLCodeAuditor {
		final UniqueNamespacePerSchemaAuditRule rule;

		public UniqueNamespacePerSchemaCodeAuditor(
				UniqueNamespacePerSchemaAuditRule rule, AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(XMLElement node) {
			// Skip tag names that split into nothing
			String tagName = node.getTagName();
			String[] splitTagName = StringUtilities.splitString(tagName, ":", true);
			if (splitTagName.length == 0)
				return true;

			String focus = splitTagName[splitTagName.length - 1];
			if (DEFINITIONS_TAG.equals(focus)) {
				// Each definitions element gets a new analyser whose namespace list starts empty.
				DefinitionsAnalyser analyser = new DefinitionsAnalyser(rule, context,
						item);
				node.accept(analyser);
			}
			return true;
		}
	}
}
