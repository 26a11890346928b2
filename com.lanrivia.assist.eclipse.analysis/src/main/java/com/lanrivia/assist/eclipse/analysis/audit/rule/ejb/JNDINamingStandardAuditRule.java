/*
 * Checks JNDI names in .xmi XML files against a configurable structured name pattern. The pattern
 * is stored in the preference store under the rule's preference identifier plus ".namePattern". It
 * is read and cached on first use and replaced by setNamePattern. The auditor visits XML elements,
 * takes the jndiName attribute of each ejbBindings element, and splits the value on "/". It then
 * asks the pattern for the first nonconforming segment and reports that segment's text range,
 * using a violation id chosen by the error kind.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.ejb;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithStructuredNamePattern;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.NameSegment;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.StructureError;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.StructuredName;
import com.lanrivia.assist.eclipse.analysis.audit.util.names.StructuredNamePattern;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

public class JNDINamingStandardAuditRule extends XMLFileAuditRule implements AuditRuleWithStructuredNamePattern 
{
	// **************************************************************************
	// Fields
	// **************************************************************************

	//	 The pattern that EJB JNDI names are checked against.
	private StructuredNamePattern namePattern;

	/** The suffix for the name pattern property of this component audit. */
	private static final String NAME_PATTERN_PREFERENCE_SUFFIX = ".namePattern";
	
	// **************************************************************************
	// Methods
	// **************************************************************************

	public JNDINamingStandardAuditRule()
	{
		super();
	}
	
	
	public StructuredNamePattern getNamePattern() 
	{
		// The pattern is read and parsed once, then cached. Later edits to the preference store
		// are not picked up unless setNamePattern is called.
		if (namePattern == null)
		{
			String pattern = getPreferenceIdentifier() + NAME_PATTERN_PREFERENCE_SUFFIX;
			// A default is registered before reading, so getString returns the default encoding
			// when the user has never set a pattern.
			getPreferenceStore().setDefault(pattern, getDefaultNamePatternEncoding());
			namePattern = StructuredNamePattern.fromEncoding(getPreferenceStore().getString(pattern));
		}
		return namePattern;
	}

	
	public StructuredNamePattern getDefaultNamePattern()
	{
		// Each call parses the default encoding again and returns a new pattern instance, separate
		// from the cached one.
		return StructuredNamePattern.fromEncoding(getDefaultNamePatternEncoding());
	}
	
	
	public void setNamePattern(StructuredNamePattern pattern) 
	{
		String patternKey = getPreferenceIdentifier() + NAME_PATTERN_PREFERENCE_SUFFIX;
		// The encoding is persisted before the cache is updated, so the next getNamePattern
		// returns this exact instance rather than parsing the encoding again.
		getPreferenceStore().setValue(patternKey, pattern.getEncoding());
		this.namePattern = pattern;
	}
	
	/**
	 * Determine if the rule is appropriate for the target
	 * 
	 * @param target The target to check
	 * @return true if appropriate 
	 */
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		// The superclass decides whether this is an XML file target; this override only narrows
		// the accepted targets to names ending in .xmi.
		if (!super.isAppropriateFor(target))
			return false;
		return target.getName().endsWith(".xmi");
	}
	
	protected String getDefaultNamePatternEncoding()
	{
		return "list:";
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new JNDINamingStandardCodeAuditor(this, context, this);
	}
	
	// **************************************************************************
	// Inner Classes
	// **************************************************************************
	
	public static class JNDINamingStandardCodeAuditor extends XMLFileAuditor
	{
		// **************************************************************************
		// Fields
		// **************************************************************************
		
		final JNDINamingStandardAuditRule rule;
		
		// **************************************************************************
		// Methods
		// **************************************************************************
		
		public JNDINamingStandardCodeAuditor(JNDINamingStandardAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		/**
		 * Only the first jndiName attribute of an ejbBindings element is checked. Returning true
		 * in both branches lets traversal continue into child elements.
		 */
		public boolean visit(XMLElement element)
		{
			if (element.getTagName().equals("ejbBindings"))
			{
				XMLAttribute[] attributes = element.getAttributes();
				for (int i = 0; i < attributes.length; i++)
				{
					XMLAttribute attribute = attributes[i];
					String key = attribute.getKey();
					if (key.equals("jndiName"))
					{
						// The name is checked starting one character past the attribute value's
						// source position. Offsets within the name are added to this base in
						// checkName.
						checkName(attribute.getValue(), attribute.getValueSourcePosition()+1);
						return true;
					}
				}
			}
			return true;
		}
		
		private void checkName(String name, int position)
		{
			// Segments are split on "/", so a name such as "ejb/app/Account" yields three
			// segments.
			StructuredName sn = StructuredName.createName(name, "/");
			// Only the first nonconformance is reported, so a name with several bad segments
			// produces one violation per attribute.
			StructureError error = rule.getNamePattern().findNonConformance(sn);
			if (error != null) 
			{
				NameSegment segment = error.getNameSegment();
				String id = segment.getIdentifier();
				// The segment data must be an Integer holding the segment's offset within the
				// name, otherwise the cast fails. For example, a base of 100 with a segment offset
				// of 4 and identifier "app" gives the range 104 to 107.
				position += ((Integer)segment.getData()).intValue();
				int end = position + id.length();
				// The message parameters are the offending segment's text and the name of the
				// pattern segment it failed to match.
				String[] params = { id, error.getPattern().getSegmentName() };
				AuditViolationImpl violation = new AuditViolationImpl(getViolationId(error), getContext(), position, end, params);
				addViolation(violation);
			}
		}

		private String getViolationId(StructureError error)
		{	
			// Kinds 0, 2 and 3 have their own ids. Kind 1 and any other value fall through to
			// invalidSegment.
			switch (error.getKind())
			{
				case 0:
					return "com.lanrivia.assist.eclipse.audit.jndiNamingStandard.invalidPrefix";
				case 2:
					return "com.lanrivia.assist.eclipse.audit.jndiNamingStandard.missingPrefix";			
				case 3:
					return "com.lanrivia.assist.eclipse.audit.jndiNamingStandard.missingSegment";			
				default:
					return "com.lanrivia.assist.eclipse.audit.jndiNamingStandard.invalidSegment";			
			}
		}
	}
}
