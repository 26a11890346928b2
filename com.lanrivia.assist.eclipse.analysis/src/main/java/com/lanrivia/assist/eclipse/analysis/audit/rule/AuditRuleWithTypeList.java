package com.lanrivia.assist.eclipse.analysis.audit.rule;

/**
 * This abstract audit rule encapsulates an audit rule with preferences 
 * that support a list of type names.
 * 
 */

public abstract class AuditRuleWithTypeList extends CompilationUnitAuditRule 
{
	/**
	 * Cache of the decoded preference list; null means it has not yet been read from the
	 * preference store.
	 */
	protected TypeInfo[] typeList;
	
	protected static final String TYPE_LIST = ".typeList";

/**
 * Returns the type list for this rule.
 * @return the list of types that this rule is configured with
 */

public TypeInfo[] getTypes()
{
	// The list is loaded once and then cached. Later changes to the preference store not made
	// through setTypes are not seen by this instance.
	if ( typeList == null )
	{
		String preferenceName = getPreferenceIdentifier() + TYPE_LIST;
		// The default is registered before reading, so an unset preference yields the encoded
		// default list.
		getPreferenceStore().setDefault(preferenceName, toString(getDefaultTypes()));
		String value = getPreferenceStore().getString(preferenceName);
		// An empty value gives an empty array rather than one entry with an empty type name.
		if ( value.length() != 0 )
		{
			String[] info = com.lanrivia.eclipse.analysis.utilities.StringUtilities.splitString(value, ",", true);
			typeList = new TypeInfo[info.length];
			// Each entry is decoded by TypeInfo(String). For example, "java.lang.Exception*"
			// becomes root java.lang.Exception with subtypes included.
			for (int i = 0; i < info.length; ++i)
				typeList[i] = new TypeInfo(info[i]);
		}
		else
			typeList = new TypeInfo[0];
	}
	return typeList;
}

/** 
 * Returns the default list of values for this audit rule.
 **/

public abstract TypeInfo[] getDefaultTypes();

/**
 * Sets the type list for this rule.
 * 
 * @param types an array of type infos, each representing a type name
  */

public void setTypes(TypeInfo[] types)
{
	String preferenceName = getPreferenceIdentifier() + TYPE_LIST;
	getPreferenceStore().setValue(preferenceName, toString(types));
	// The caller's array itself is cached, so later changes to that array affect this rule.
	typeList = types;
}

/**
 * Returns the first entry in list order that includes the name, or null when none does.
 */
public TypeInfo getIncludingType(org.eclipse.jdt.core.dom.Name name)
{
	TypeInfo[] exceptions = getTypes();
	for (int i = 0; i < exceptions.length; ++i)
	{
		if (exceptions[i].isIncluded(name))
			return exceptions[i];
	}
	return null;
}

public TypeInfo getIncludingType(org.eclipse.jdt.core.dom.Type type)
{
	TypeInfo[] exceptions = getTypes();
	for (int i = 0; i < exceptions.length; ++i)
	{
		if ( exceptions[i].isIncluded(type) )
			return exceptions[i];
	}
	return null;
}

public TypeInfo getIncludingType(org.eclipse.jdt.core.dom.ITypeBinding typeBinding)
{
	TypeInfo[] exceptions = getTypes();
	for (int i = 0; i < exceptions.length; ++i)
	{
		if (exceptions[i].isIncluded(typeBinding))
			return exceptions[i];
	}
	return null;
}

/**
 * Inverse of the parsing in getTypes. For example, entries Error and Exception* encode as
 * "java.lang.Error,java.lang.Exception*".
 */
protected String toString(TypeInfo[] types)
{
	StringBuffer buffer = new StringBuffer();
	for (int i = 0; i < types.length; ++i)
	{
		if ( i > 0 )
			buffer.append(',');
		buffer.append(types[i].getEncoding());
	}
	return buffer.toString();
}

/**
 * Non-static inner class, so every instance needs an enclosing rule instance.
 */
public class TypeInfo
{
	protected String rootTypeName;
	protected boolean includesSubtypes;

/**
 * Create a new info object for the specified type name
 */

public TypeInfo(String rootTypeName, boolean includesSubtypes)
{
	this.rootTypeName = rootTypeName;
	this.includesSubtypes = includesSubtypes;
}

public TypeInfo(String information)
{
	// A trailing "*" is the only marker for subtypes and is stripped from the stored root name.
	if (information.endsWith("*"))
	{
		this.rootTypeName = information.substring(0, information.length() - 1);
		this.includesSubtypes = true;
	}
	else
	{
		this.rootTypeName = information;
		this.includesSubtypes = false;		
	}
}

public String getTypeName()
{
	return rootTypeName;
}

public boolean getIncludesSubtypes()
{
	return includesSubtypes;
}

public boolean isIncluded(org.eclipse.jdt.core.dom.Name name)
{
	org.eclipse.jdt.core.dom.IBinding binding = name.resolveBinding();
	if (binding instanceof org.eclipse.jdt.core.dom.ITypeBinding)
		return isIncluded((org.eclipse.jdt.core.dom.ITypeBinding)binding);
	else
	{
		// Best effort, based on the name that has been provided rather than the
		// fully qualified
		String typeName = com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities.toString(name);
		// Without a type binding, subtypes cannot be checked, so includesSubtypes is ignored here.
		if ( rootTypeName.equals(typeName) )
			return true;
		
		// Does the full string of this type info end with the string representation of this type name
		// with a dot separating the two? For, example, does java.lang.IllegalArgumentException end with
		// .IllegalArgumentException
		
		int index = rootTypeName.length() - typeName.length() - 1;
		// Worked example: root "java.lang.IllegalArgumentException" (34 chars) and name
		// "IllegalArgumentException" (24 chars) give index 34-24-1 = 9, which is the last '.'.
		// index >= 0 keeps charAt in range.
		return ( index >= 0 ) && rootTypeName.charAt(index) == '.' && rootTypeName.endsWith(typeName);
	}
}

public boolean isIncluded(org.eclipse.jdt.core.dom.Type type)
{
	org.eclipse.jdt.core.dom.ITypeBinding binding = type.resolveBinding();
	if (binding != null) 
		return isIncluded(binding);
	// Best effort guess when bindings do not exist
	if (!type.isSimpleType())
		return false;
	else 
		return isIncluded(((org.eclipse.jdt.core.dom.SimpleType)type).getName());
}

/**
 * Is the specified type this type, or a subtype of it when subtypes are included.
 */

public boolean isIncluded(org.eclipse.jdt.core.dom.ITypeBinding typeBinding)
{

	// Exact match unless the entry was encoded with a trailing "*".
	if ( !includesSubtypes )
		return com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities.isType(typeBinding, rootTypeName);
	else
		return com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities.isTypeOrSubtype(typeBinding, rootTypeName);			
}

/**
 * Round-trips with TypeInfo(String): the root name plus "*" when subtypes are included.
 */
public String getEncoding()
{
	if ( includesSubtypes )
		return rootTypeName + "*";
	return rootTypeName;
}
}

}
