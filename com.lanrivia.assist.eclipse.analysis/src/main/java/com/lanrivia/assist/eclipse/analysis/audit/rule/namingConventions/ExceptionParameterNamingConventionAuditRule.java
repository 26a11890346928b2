/*
 * Reports catch-clause parameters whose names are neither in a configurable list of accepted names
 * nor, when derivation is enabled, built from the upper-case letters of the caught type's
 * qualified name. Both settings live in the rule's preference store under keys formed from the
 * rule's preference identifier plus a suffix. The name list is stored as one comma-separated
 * string, defaults to e, ex and exception, and is cached in the rule after its first read. The
 * rule accepts compilation-unit and JSP-scriptlet targets. Its nested auditor checks every catch
 * clause, first against the list, then by derivation.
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

import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

public class ExceptionParameterNamingConventionAuditRule extends CompilationUnitAuditRule {
	
	/**
	 * Cache of the parsed name list; null until getNameList first reads the preference store or
	 * setNameList assigns it.
	 */
	private String[] nameList;

	// Preference Suffixes (local to the Rule)
	protected static final String CAN_BE_DERIVED_PREFERENCE_SUFFIX = ".canBeDerived";
	protected static final String NAME_LIST_PREFERENCE_SUFFIX       = ".nameList";
	
	
	
	/**
	 * Registers true as the default before reading, so an unset preference yields true. Unlike the
	 * name list, this value is read from the store on each call.
	 */
	public boolean getCanBeDerived(){
		String preferenceName = getPreferenceIdentifier() + CAN_BE_DERIVED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Writes only the store; the next getCanBeDerived call picks the new value up, since it is not
	 * cached.
	 */
	public void setCanBeDerived(boolean canBeDerived){
		String preferenceName = getPreferenceIdentifier() + CAN_BE_DERIVED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, canBeDerived);
	}
	
	/**
	 * After the first call, the cached array is returned without consulting the store; only
	 * setNameList replaces it.
	 */
	public String[] getNameList(){
		if(nameList == null){
			String preferenceName = getPreferenceIdentifier() + NAME_LIST_PREFERENCE_SUFFIX;
			getPreferenceStore().setDefault(preferenceName, getDefaultNameListEncoding());
			nameList = StringUtilities.splitString(getPreferenceStore().getString(preferenceName), ",", false);
		}
		return nameList;
	}
	
	/**
	 * Parses the built-in default directly and ignores whatever is stored in the preferences.
	 */
	public String[] getDefaultNameList(){
		return StringUtilities.splitString(getDefaultNameListEncoding(), ",", false);
	}
	
	/**
	 * Writes the comma-joined names and updates the cache together, so the next getNameList call
	 * returns the new list.
	 */
	public void setNameList(String[] names){
		String preferenceName = getPreferenceIdentifier()+ NAME_LIST_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, StringUtilities.mergeStrings(names, ","));
		nameList = names;
	}



	/**
	 * Accepts compilation-unit and JSP-scriptlet target types; declaration targets are not
	 * accepted here.
	 */
	public boolean isAppropriateFor(AnalysisTargetType targetType) {
		   if(!(targetType instanceof CompilationUnitAnalysisTargetType) && 
		      !(targetType instanceof JSPScriptletAnalysisTargetType))
		      return false;
		   else  
		      return true;
	}
	
	public boolean isAppropriateFor(AnalysisTarget target) {
	   if(!(target instanceof  CompilationUnitAnalysisTarget) && 
         !(target instanceof JSPScriptletAnalysisTarget))
         return false;
      else
         return true;
	}

	private String getDefaultNameListEncoding(){
		return "e,ex,exception";
	}
	
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ExceptionParameterNamingConventionCodeAuditor(this, context, this);
	}
	
	public static class ExceptionParameterNamingConventionCodeAuditor extends AbstractCodeAuditor {

			final ExceptionParameterNamingConventionAuditRule rule;
			
			public ExceptionParameterNamingConventionCodeAuditor(ExceptionParameterNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item) {
				super(context, item);
				this.rule = rule;
			}
			
			/**
			 * The list check runs first, so a listed name is accepted without resolving the
			 * exception type's binding.
			 */
			public boolean visit(CatchClause node) {
				SingleVariableDeclaration parameter = node.getException();
				SimpleName simpleName  = parameter.getName();
				String name = simpleName.getIdentifier();
				
				if(isInList(name)){
					return true;
				}
				else if(rule.getCanBeDerived()){
					// Derivation is tried only when enabled; a name that is not derived falls
					// through to the violation below.
					if(isDerived(name, ASTNodeUtilities.getFullyQualifiedName(parameter.resolveBinding().getType()))){
						return true;
					}
				}
					// Reached when the name is not listed and derivation is either off or fails.
					// The range covers the parameter identifier, and the message carries the name.
					int startIndex = simpleName.getStartPosition();
					int endIndex = startIndex + simpleName.getLength();
				
					AuditViolationImpl violation = new AuditViolationImpl
					("com.lanrivia.assist.eclipse.audit.exceptionParameterNamingConvention.invalidName", getContext(), startIndex, endIndex, 
					new String[] {name});
				
					addViolation(violation);
				return true;
			}
			
			/**
			 * The match is exact and case-sensitive: with the default list, ex passes but Ex and
			 * exc do not.
			 */
			private boolean isInList(String parameterName){
				String[] nameList = rule.getNameList();
				for(int i=0;i<nameList.length;i++){
					if(nameList[i].equals(parameterName))
						return true;
				}
				return false;
			}
			
			// The parameter name must consist of the lower-cased upper-case letters of the class name, in order.
			private boolean isDerived(String parameterName, String className){

				// Walks the class name once. Characters that are not upper case, including dots
				// and lower-case package segments, are skipped, while each upper-case letter must
				// equal the next parameter character. For java.io.IOException the letters I, O and
				// E give ioe, so ioe passes while ie fails at O. The loop stops once the parameter
				// is used up, so a prefix such as io also passes, and any remaining upper-case
				// letters are not checked.
				int parameterLength = parameterName.length();
				int parameterIndex = 0;
				int classLength = className.length();
				
				for(int classIndex = 0;classIndex<classLength && parameterIndex < parameterLength;classIndex++){
					char currentChar =  className.charAt(classIndex); 
					if (Character.isUpperCase(currentChar)){
						if(parameterIndex < parameterLength && parameterName.charAt(parameterIndex) == Character.toLowerCase(currentChar)){
							parameterIndex++;
						} 
						else 
							return false;
					}
				}
				// True only if every parameter character was matched: ioex against IOException
				// consumes ioe, leaves x unmatched and returns false.
				if(parameterIndex == parameterLength)
					return true;
				else
					return false;
			}
		}
}
