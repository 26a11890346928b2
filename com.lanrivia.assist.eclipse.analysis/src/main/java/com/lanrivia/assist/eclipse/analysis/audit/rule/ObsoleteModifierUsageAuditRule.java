/*
 * Reports modifiers written on interfaces and their members that the Java language already
 * implies: abstract on an interface, public or static on a type nested in an interface, public,
 * static or final on an interface field, and public or abstract on an interface method. Each of
 * these checks is switched by its own boolean preference, which defaults to true. The rule builds
 * the analyzer, ObsoleteModifierUsageCodeAuditor, which reads the preferences through the rule as
 * it visits field, method and type declarations. For each modifier that is present and not
 * allowed, checkModifierUse reports a violation over the keyword. It also records a deletion range
 * that runs on through the whitespace after the keyword.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A rule that audits for code with obsolete modifier usages. No compilation
 * unit is in error due strictly to the obsolete modifiers. However, by
 * eliminating the obsolete modifiers the code can be simplified and made
 * more readable.
 */
public class ObsoleteModifierUsageAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Each suffix is appended to getPreferenceIdentifier() to form one preference key. The stored
	 * key is the string value, not the constant name, so changing a value makes any saved setting
	 * unreachable.
	 */
	protected static final String DISALLOW_ABSTRACT_INTERFACE = ".disallowAbstractInterface";
	protected static final String DISALLOW_PUBLIC_TYPE_NESTED_IN_INTERFACE = ".disallowPublicNestedInterface";
	protected static final String DISALLOW_STATIC_TYPE_NESTED_IN_INTERFACE = ".disallowStaticNestedInterface";
	protected static final String DISALLOW_PUBLIC_INTERFACE_FIELD =  ".disallowPublicInterfaceField";
	protected static final String DISALLOW_STATIC_INTERFACE_FIELD =  ".disallowStaticInterfaceField";
	protected static final String DISALLOW_FINAL_INTERFACE_FIELD = ".disallowFinalInterfaceField";
	protected static final String DISALLOW_PUBLIC_INTERFACE_METHOD =  ".disallowPublicInterfaceMethod";
	protected static final String DISALLOW_ABSTRACT_INTERFACE_METHOD = ".disallowAbstractInterfaceMethod";
	
	public boolean getDisallowAbstractInterface() 
	{
		// String.valueOf turns a null identifier into the text "null" rather than throwing. For
		// example, the identifier "rule" gives the key "rule.disallowAbstractInterface".
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_ABSTRACT_INTERFACE ).toString();
		// Registering the default before reading makes an unset key read as true; the default is
		// registered again on every call.
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowAbstractInterface( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_ABSTRACT_INTERFACE ).toString();
		// The setter must build exactly the same key as the getter, or a stored value would never
		// be read back.
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	public boolean getDisallowPublicInterfaceField() 
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_PUBLIC_INTERFACE_FIELD ).toString();
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowPublicInterfaceField( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_PUBLIC_INTERFACE_FIELD ).toString();
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	public boolean getDisallowStaticInterfaceField() 
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_STATIC_INTERFACE_FIELD ).toString();
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowStaticInterfaceField( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_STATIC_INTERFACE_FIELD ).toString();
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	public boolean getDisallowFinalInterfaceField() 
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_FINAL_INTERFACE_FIELD ).toString();
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowFinalInterfaceField( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_FINAL_INTERFACE_FIELD ).toString();
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	public boolean getDisallowPublicInterfaceMethod() 
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_PUBLIC_INTERFACE_METHOD ).toString();
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowPublicInterfaceMethod( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_PUBLIC_INTERFACE_METHOD ).toString();
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	public boolean getDisallowAbstractInterfaceMethod() 
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_ABSTRACT_INTERFACE_METHOD ).toString();
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowAbstractInterfaceMethod( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_ABSTRACT_INTERFACE_METHOD ).toString();
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	/**
	 * Although the constant is named for public nested types, the key it produces ends in
	 * ".disallowPublicNestedInterface".
	 */
	public boolean getDisallowPublicTypeNestedInInterface() 
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_PUBLIC_TYPE_NESTED_IN_INTERFACE ).toString();
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowPublicTypeNestedInInterface( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_PUBLIC_TYPE_NESTED_IN_INTERFACE ).toString();
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	public boolean getDisallowStaticTypeNestedInInterface() 
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_STATIC_TYPE_NESTED_IN_INTERFACE ).toString();
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	public void setDisallowStaticTypeNestedInInterface( boolean disallow )
	{
		String preferenceName = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append( DISALLOW_STATIC_TYPE_NESTED_IN_INTERFACE ).toString();
		getPreferenceStore().setValue(preferenceName, disallow);
	}

	/*
     * (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isEnabledByDefault()
     */
	public boolean isEnabledByDefault()
	{
		// Every check in this rule is on unless the user turns it off.
		return true;
	}

	/*
	 * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType)
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		// Only compilation-unit and JSP-declaration target types are accepted; any other type is
		// rejected.
		if (!( targetType instanceof CompilationUnitAnalysisTargetType ) &&
			!(targetType instanceof JSPDeclarationAnalysisTargetType))
			return false;
		
		return true;
	}
	
    /*
     * (non-Javadoc)
     * @see com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisComponent#isAppropriateFor(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget)
     */
    public boolean isAppropriateFor( AnalysisTarget target )
    {
		// This instance-level test must accept the same two kinds as the type-level overload, so
		// that a target type that passes has targets that pass too.
		if (!( target instanceof CompilationUnitAnalysisTarget ) &&
			!(target instanceof JSPDeclarationAnalysisTarget))
			return false;
		
		return true;
    }
	
	/**
	 * Factory method used to create an Analyzer that implements this
	 * rule when using the default traversal mode.
	 * <p>
	 * @param context The AnalysisContext in which this rule is to be applied.
	 * @return The new Analyzer.
	 */
	public Analyzer createAnalyzer( AnalysisContext context )
	{
		// The rule is passed twice: once as the typed rule the auditor uses to query preferences,
		// and once as the AnalysisItem the base auditor is built with.
		return new ObsoleteModifierUsageCodeAuditor( this, context, this );
	}

	/**
	 * The internal class that implements the functionality of this audit rule.
	 */
	public static class ObsoleteModifierUsageCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Preferences are read through this reference on each visit rather than cached, so a
		 * change applies to declarations visited after it.
		 */
		final ObsoleteModifierUsageAuditRule rule;
		public ObsoleteModifierUsageCodeAuditor( ObsoleteModifierUsageAuditRule rule, AnalysisContext context, AnalysisItem item )
		{
			super( context, item);
			this.rule = rule;
		}
		
	    public boolean visit(FieldDeclaration node)
	    {
	    	// The checks run only when the enclosing node is a TypeDeclaration that is an
	    	// interface; any other result, including null, fails the instanceof test and skips
	    	// them.
	    	ASTNode enclosingType = ASTNodeUtilities.getEnclosingType( node );
	    	if (enclosingType instanceof TypeDeclaration &&
	    		((TypeDeclaration)enclosingType).isInterface())
	    	{
	    		// The modifiers form a bit mask, and each enabled check tests its own bit. A field
	    		// declared "public static final" therefore yields three separate violations.
	    		int modifiers = node.getModifiers();
	    			    		
	    		if (rule.getDisallowPublicInterfaceField())
		    		checkModifierUse( node, modifiers, Modifier.PUBLIC, "public" );
	    		if (rule.getDisallowStaticInterfaceField())
		    		checkModifierUse( node, modifiers, Modifier.STATIC, "static" );
	    		if (rule.getDisallowFinalInterfaceField())
		    		checkModifierUse( node, modifiers, Modifier.FINAL, "final" );
	    	}
	        
	        // Returning true lets the visitor descend into child nodes, so nested declarations are
	        // visited too.
	        return true; // traverse the tree.
	    }
	    
	    public boolean visit(MethodDeclaration node)
	    {		
	    	ASTNode enclosingType = ASTNodeUtilities.getEnclosingType( node );
	    	
	    	// Methods are checked only for public and abstract; other modifiers on interface
	    	// methods are not examined here.
	    	if (enclosingType instanceof TypeDeclaration &&
	    		((TypeDeclaration)enclosingType).isInterface())
	    	{
	    		int modifiers = node.getModifiers();
	    			    		
	    		if (rule.getDisallowPublicInterfaceMethod())
		    		checkModifierUse( node, modifiers, Modifier.PUBLIC, "public" );
	    		if (rule.getDisallowAbstractInterfaceMethod())
		    		checkModifierUse( node, modifiers, Modifier.ABSTRACT, "abstract" );
	    	}
	        
	        return true; // traverse the tree.
	    }
	    
	    public boolean visit( TypeDeclaration node )
	    {
	    	// A type that is itself an interface and is nested in an interface passes both this
	    	// block and the nested-type block below, so it can be reported for abstract, public
	    	// and static on the same node.
	    	if (node.isInterface())
	    	{
	    		int modifiers = node.getModifiers();
	    		
	    		if (rule.getDisallowAbstractInterface())
		    		checkModifierUse( node, modifiers, Modifier.ABSTRACT, "abstract" );
	    	}
	    	
	    	// The nested-type checks apply to any TypeDeclaration, class or interface, whose
	    	// enclosing type is an interface.
	    	ASTNode parentNode = ASTNodeUtilities.getEnclosingType(node);
	    	
	    	if (parentNode instanceof TypeDeclaration &&
	    		((TypeDeclaration)parentNode).isInterface())
	    	{
	    		int modifiers = node.getModifiers();
	    		
	    		if (rule.getDisallowPublicTypeNestedInInterface())
		    		checkModifierUse( node, modifiers, Modifier.PUBLIC, "public" );
	    		if (rule.getDisallowStaticTypeNestedInInterface())
		    		checkModifierUse( node, modifiers, Modifier.STATIC, "static" );
	    	}
	        return true; // traverse the tree.
	    }
	    
	    /**
	     * The node supplies the source text and the absolute offsets, modifiers is the node's full
	     * modifier mask, modifier is the single bit to test, and modifierName is the keyword to
	     * search for and report.
	     */
	    protected void checkModifierUse( ASTNode node, int modifiers, int modifier,
	    		                         String modifierName )
	    {
	    	// A zero result means the keyword is absent and nothing is reported.
	    	if ((modifiers & modifier) != 0)	// then it's present...
	    	{
	    		String source = getSource( node );
	    		// The index is relative to the node's own source text, so it must be added to the
	    		// node's start position to get an absolute offset.
	    		int index = getIndexOfModifier( source, modifierName);
	    		int startIndex = node.getStartPosition() + index;
		    	// The violation covers the keyword alone. For example, a node starting at 100 with
		    	// "public" at index 4 gives startIndex 104 and endIndex 110.
		    	int endIndex   = startIndex + modifierName.length();
		    	// The index is moved past the keyword and then past any whitespace that follows,
		    	// without going past the end of the source. The resulting position is used only
		    	// for the deletion range.
		    	index += modifierName.length();
		        // get rid of the white space between the modifier and the next char.
		        for (; index < source.length() && Character.isWhitespace( source.charAt(index) ); index++) {}
		        
		        // The modifier name is passed as the single message argument.
		        AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.obsoleteModifierUsage.obsolete",
		            getContext(), startIndex, endIndex, new String[] { modifierName }  );
				violation.setResolutionParameter( "deletionStart", new Integer( startIndex ) );
		        // The deletion end is the position of the last whitespace character after the
		        // keyword. For "public  int x;" at offset 100, the index moves from 0 past
		        // "public" to 6 and then past two spaces to 8, giving a range of 100 to 107. With
		        // no trailing whitespace, the end falls on the keyword's last letter.
		        violation.setResolutionParameter( "deletionEnd", new Integer( (node.getStartPosition() + index) -1 ) );
		
		        // Each call can add at most one violation.
		        addViolation( violation );
	    	}
	    }
	}
}
