/*
 * Checks that variables declared in a for statement's initializer use one of the names allowed for
 * their type, and reports every other name as a violation. The allowed names are kept in a map
 * from type name to name array. The map is stored in the preference store in a compact text form,
 * which decodeNameMap and encodeNameMap convert in both directions and getNameMap loads lazily.
 * createAnalyzer builds a per-context auditor that visits each ForStatement and resolves each
 * declared variable's type. It then looks that type up in the rule's map, falling back to the
 * superclass chain and then the interfaces.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPScriptletAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This audit rule detects loops with variables that do not have particular names.
 */
public class LoopVariableNamingConventionAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Decoded name map, keyed by type name with String[] values. It is null until getNameMap first
	 * loads it; after that the preference store is not read again unless setNameMap replaces the
	 * map.
	 */
	private HashMap nameMap;
	
 	protected final static String NAME_MAP_PREFERENCE_SUFFIX   = ".nameMap";

 	public HashMap getNameMap()
 	{
 		if (nameMap == null)
 		{
 			String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(NAME_MAP_PREFERENCE_SUFFIX).toString();
 			// Registering the default first means getString returns the default encoding when
 			// nothing has been stored under this key.
 			getPreferenceStore().setDefault(preferenceIdentifier, getDefaultNameMapEncoding());
 			String nameMapEncoding = getPreferenceStore().getString(preferenceIdentifier);
 			nameMap = decodeNameMap(nameMapEncoding);
 		}
 		
 		return nameMap;
 	}
 	
 	/**
 	 * Builds a fresh map from the default encoding on each call, without touching the cached map
 	 * or the preference store.
 	 */
 	public HashMap getDefaultNameMap()
 	{
 		return decodeNameMap(getDefaultNameMapEncoding());
 	}
 	
 	/**
 	 * Writes the encoded form to the preference store, then caches the given map object itself
 	 * rather than a copy. Later changes to that object therefore reach the auditor but not the
 	 * stored preference.
 	 */
 	public void setNameMap(HashMap newNameMap)
 	{
 		String preferenceIdentifier = new StringBuffer(String.valueOf(getPreferenceIdentifier())).append(NAME_MAP_PREFERENCE_SUFFIX).toString();
		getPreferenceStore().setValue(preferenceIdentifier, encodeNameMap(newNameMap));
		
		nameMap = newNameMap;
	}
	
	/**
	 * Accepts only compilation-unit and JSP-scriptlet target types; any other type is rejected.
	 */
	public boolean isAppropriateFor (AnalysisTargetType type)
	{
		if ((type instanceof CompilationUnitAnalysisTargetType) == false &&
		    (type instanceof JSPScriptletAnalysisTargetType) == false)
		    return false;
		    
		return true;
	}

	public boolean isAppropriateFor (AnalysisTarget item)
	{
		if ((item instanceof CompilationUnitAnalysisTarget) == false &&
		    (item instanceof JSPScriptletAnalysisTarget) == false)
		    return false;

		return true;
	}
	
	public Analyzer createAnalyzer (final AnalysisContext context)
	{
		// The rule is passed both as the rule and as the auditor's AnalysisItem queue argument.
		return new LoopVariableNamingConventionCodeAuditor(this, context, this);
	}

	/**
	 * The default is a single entry with type name int and allowed names i, j and k.
	 */
	private String getDefaultNameMapEncoding ()
	{
		return "int:i,j,k";
	}

  	/**
  	 * Parses entries separated by ';', each made of a type name, a ':' and a ','-separated list of
  	 * allowed names. For example, "int:i,j,k;long:n" yields int -> [i, j, k] and long -> [n]. A
  	 * later entry with the same type name replaces an earlier one.
  	 */
  	private HashMap decodeNameMap (String encodedMap)
  	{
  		HashMap map = new HashMap();
  		String[] entries = StringUtilities.splitString(encodedMap, ";", false);
  		for (int i = 0; i < entries.length; i++)
  		{
  			String entry = entries[i];
  			// Each entry must contain ':'; without one, indexOf returns -1 and substring(0, -1)
  			// throws.
  			int index = entry.indexOf(':');
  			String typeName = entry.substring(0, index);
  			String[] validNames = StringUtilities.splitString(entry.substring(index + 1), ",", false);
  			map.put(typeName, validNames);
  		}
  		
  		return map;
  	}
  	
  	/**
  	 * Inverse of decodeNameMap, so keys must be Strings and values String[]. Entries are joined
  	 * with ';' only between them, so an empty map encodes to an empty string. Key order follows
  	 * HashMap iteration, so it is not stable between encodings.
  	 */
  	private String encodeNameMap (HashMap map)
  	{
  		StringBuffer buffer = new StringBuffer();
  		Iterator entries = map.keySet().iterator();
	    while (entries.hasNext())
	    {
	    	if (buffer.length() > 0)
	    		buffer.append(';');
	    		
	    	String typeName = (String)entries.next();
	    	String[] validNames = (String[])map.get(typeName);
	    	buffer.append(typeName);
			buffer.append(':');
	    	for (int i = 0; i < validNames.length; i++)
	    	{
	    		if (i > 0)
		    		buffer.append(',');
	    		buffer.append(validNames[i]);
	    	}
	    }
	    
	    return buffer.toString();
  	}

	/**
	 * Created once per analysis context. It reads the allowed names through the owning rule, so it
	 * always sees the rule's current cached map.
	 */
	public static class LoopVariableNamingConventionCodeAuditor extends AbstractCodeAuditor
	{
	  	final LoopVariableNamingConventionAuditRule rule;
	  	
	  	public LoopVariableNamingConventionCodeAuditor (
	  		LoopVariableNamingConventionAuditRule rule,
			AnalysisContext context,
			AnalysisItem queue)
		{
	  		super(context, queue);
	  		this.rule= rule;
		}

		/**
		 * Only a for statement with exactly one initializer that is a variable declaration is
		 * checked. For example, for (int i = 0, j = 0; ...) is one declaration with two fragments,
		 * and each fragment is checked. By contrast, for (i = 0, j = 0; ...) has two assignment
		 * initializers and is skipped.
		 */
		public boolean visit(final ForStatement node)
		{
			List initializers = node.initializers();
			if (initializers.size() != 1)
				return true;
			Expression initializer = (Expression)initializers.get(0);
			if (initializer instanceof VariableDeclarationExpression == false)
				return true;
			
			List fragments = ((VariableDeclarationExpression)initializer).fragments();
			int fragmentCount = fragments.size();
			for (int i = 0; i < fragmentCount; i++)
			{
				VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.get(i);
				IVariableBinding fragmentBinding = fragment.resolveBinding();
				SimpleName simpleName = fragment.getName();
				String name = simpleName.getIdentifier();
				
				// A fragment whose binding cannot be resolved is skipped, since its type is needed
				// to choose the allowed names.
				if (fragmentBinding != null && isValidName(fragmentBinding.getType(), name) == false)
				{
                    // The violation spans only the variable's name, from its start offset to start
                    // plus length, and passes the name as the message parameter.
                    final int startIndex = simpleName.getStartPosition();
                    final int endIndex = startIndex + simpleName.getLength();
                    final AuditViolationImpl violation =
                        new AuditViolationImpl(
    				        "com.lanrivia.assist.eclipse.audit.loopVariableNamingConvention.invalidName",
                            getContext(),
                            startIndex,
                            endIndex,
                            new String[]{ name });
                    addViolation(violation);
				}
			}
			
			// Returning true lets the visitor descend into the loop body, so nested for statements
			// are checked as well.
			return true;
		}

		/**
		 * A name is valid when neither its type nor any supertype has configured names, or when it
		 * exactly equals one of the configured names, case included.
		 */
		private boolean isValidName (ITypeBinding typeBinding, String name)
		{
			String[] validNames = getValidNames(typeBinding);
			if (validNames == null || validNames.length == 0)
				return true;
			
			for (int i = 0; i < validNames.length; i++)
				if (validNames[i].equals(name))
					return true;
			
			return false;
		}

		/**
		 * Looks up the type's fully qualified name first, then recursively the superclass chain,
		 * then each interface in declaration order, and returns the first hit. Null means no entry
		 * was found anywhere. With the default map, a type whose lookup name is int gets i, j and
		 * k.
		 */
		private String[] getValidNames (ITypeBinding typeBinding)
		{
			if (typeBinding == null)
				return null;
			
			HashMap map = rule.getNameMap();
			String[] validNames = (String[])map.get(ASTNodeUtilities.getFullyQualifiedName(typeBinding));
			if (validNames != null)
				return validNames;

			// check super type
			validNames = getValidNames(typeBinding.getSuperclass());
			if (validNames != null)
				return validNames;
				
			// check interfaces			
			ITypeBinding[] interfaces = typeBinding.getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
			{
				validNames = getValidNames(interfaces[i]);
				if (validNames != null)
					return validNames;
			}
				
			return null;
		}
	}
}
