package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * Reports mapped classes whose proxy attribute names a class other than the class itself.
 */
public class SpecifyClassItselfForProxyAuditRule extends XMLFileAuditRule
{

	//The violation ID
    protected static final String VIOLATION_ID =
        "com.lanrivia.assist.eclipse.hibernate.classesShouldBeTheirOwnProxy.differentProxy";


	/**
	 * Initialize this rule.
	 */
	public SpecifyClassItselfForProxyAuditRule()
	{
		super();
	}

	/**
	 * This rule provides a {@link SpecifyClassItselfForProxyCodeAuditor}.
	 */
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		return new SpecifyClassItselfForProxyCodeAuditor( this, context, this );
	}


    /**
     * Override to restrict analysis to specific XML files.
     */
    public boolean isAppropriateFor( AnalysisTarget target )
    {
        // Besides the superclass checks, only files whose name ends with ".hbm.xml" are audited.
        if( super.isAppropriateFor( target ) && target.getName().endsWith( ".hbm.xml" ) )
        {
            return true;
        }
        return false;
    }

	/**
	 * Extends the {@link XMLFileAuditor} for this rule.
	 */
	public static class SpecifyClassItselfForProxyCodeAuditor
		extends XMLFileAuditor
		implements ResolutionParameterNames
	{
		/**
		 * Initialize this Analyzer.
		 */
		public SpecifyClassItselfForProxyCodeAuditor(
			SpecifyClassItselfForProxyAuditRule rule,
			AnalysisContext context,
			AnalysisItem cause )
		{
			super( context, cause );
		}


		/**
		 * Checks the proxy attribute of each class element against its name attribute.
		 */
		public boolean visit( XMLElement element )
		{
			if( element.getTagName().equals( "class" ) )
			{
				XMLAttribute[] attributes = element.getAttributes();
				XMLAttribute nameAttribute = null;
				XMLAttribute proxyAttribute = null;
				// With these empty defaults, a class element without a proxy attribute, or whose
				// proxy equals its name, produces no violation.
				String className = "";
				String proxyName = "";
				// If a key appears twice, the last occurrence wins.
				for( int i = 0; i < attributes.length; ++i )
				{
					if( attributes[i].getKey().equals( "name" ) )
					{
						className = attributes[i].getValue();
						nameAttribute = attributes[i];
					}
					else if( attributes[i].getKey().equals( "proxy" ) )
					{
						proxyName = attributes[i].getValue();
						proxyAttribute = attributes[i];				
					}
				}
				//If there is no name attribute, the proxy attribute has no value, or the value is equal to the class name, return
				if( nameAttribute == null || proxyName.equals( "" ) || proxyName.equals( className ) )
				{
					return false;
				}
				createViolation( nameAttribute, proxyAttribute );
				//handle and return false to avoid looking at inner classes
				return false;
			}
			return true;
		}
		

		/**
		 * Creates a rule violation.
		 */
		private void createViolation( XMLAttribute nameAttribute, XMLAttribute proxyAttribute )
		{
			// For example, proxy="Foo" with the quote at 40 gives start 41 and end 44, the offset
			// just past the last character.
			int startIndex = proxyAttribute.getValueSourcePosition() + 1; //+ 1 to get "inside" the sourcePosition of the value
			int endIndex = startIndex + proxyAttribute.getValue().length();
			AuditViolationImpl violation =
				new AuditViolationImpl(
				SpecifyClassItselfForProxyAuditRule.VIOLATION_ID,
				getContext(),
				startIndex,
				endIndex,
				new String[] { proxyAttribute.getValue() });
			violation.setResolutionParameter( "replacementStart", new Integer(startIndex) );
			// The replacement end is inclusive and points at the last character of the value: 43
			// in the example above.
			violation.setResolutionParameter( "replacementEnd", new Integer(endIndex - 1) );
			// The replacement text is the class name, so applying it makes the proxy equal the
			// class.
			violation.setResolutionParameter( VIOLATION_ID + ".specifyProxy.replacementText", nameAttribute.getValue() );
			addViolation( violation );
		}
	}
}
