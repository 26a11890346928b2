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
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Encapsulates a rule to detect inconsistent suffix usage
 */
public class ConsistentSuffixUsageAuditRule extends CompilationUnitAuditRule {

    /**
     * Appended to the preference identifier to form the name of the suffix list preference
     */
    protected static final String SUFFIX_LIST_PREFERENCE_SUFFIX = ".suffixList";

    /**
     * The suffixes to catch
     */
    protected SuffixInfo[] suffixInfo;
    
    /**
     * Returns the list of suffixes
     */
    public SuffixInfo[] getSuffixInfo() {
        // The list is read from preferences only once and then cached. Later edits to the
        // preference store are not seen unless setGlobalDomainNames replaces the cache.
        if ( suffixInfo == null ) {
            String propName = getPreferenceIdentifier()+SUFFIX_LIST_PREFERENCE_SUFFIX;
            // The default is registered before reading, so a preference that was never set yields
            // the default suffix list.
            getPreferenceStore().setDefault(propName, getDefaultSuffixString());
            String suffixListValue = getPreferenceStore().getString(propName);
            // An empty stored value means no suffixes, and the rule then reports nothing.
            if (suffixListValue .length() == 0){
                suffixInfo = new SuffixInfo[0];
            } else
                suffixInfo = convertToArray(suffixListValue);
        }
        return suffixInfo;
    }
    
    /**
     * Returns the default list of suffixes.
     */
    public SuffixInfo[] getDefaultSuffixInfo() {
        return convertToArray(getDefaultSuffixString());
    }
    
    /**
     * Stores the given list of suffixes in the preferences
     */
    public void setGlobalDomainNames(SuffixInfo[] suffixList){
        // This builds the format that convertToArray parses: entries are separated by ';', and
        // each suffix is separated from its type name by ','. For example:
        // "Error,java.lang.Error;Exception,java.lang.Exception". A suffix or type name that
        // contains ';' or ',' will not parse back the same way.
        StringBuffer buf =  new StringBuffer();
        for (int i = 0; i < suffixList.length; i++){
            if (i > 0) 
                buf.append(';');
            buf.append(suffixList[i].getSuffix());
            buf.append(',');
            buf.append(suffixList[i].getTypeName());
        }
        
        String propName = getPreferenceIdentifier()+SUFFIX_LIST_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(propName, buf.toString());
        // The given array itself becomes the cache, so the next getSuffixInfo returns it without
        // reading preferences again.
        suffixInfo  = suffixList;
    }
    
    /**
     * Returns whether or not this rule is enabled by default.
     * <p>
     * Subclasses may override this method.  
     * </p>
     * 
     * @return <code>true</code> if enabled by default; <code>false</code> otherwise
     */
    public boolean isEnabledByDefault() {
        return true;
    }
    
    /**
     * Indicates whether or not the specified type of element is appropriate to be analyzed.
     * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTargetType}s
     * and {@link JSPDeclarationAnalysisTargetType}s.
     *
     * @param   candidateType a candidate analysis target type
     *
     * @return  <code>true</code> if the specified type is appropriate
     */
    public boolean isAppropriateFor( AnalysisTargetType candidateType ) {
        return candidateType instanceof CompilationUnitAnalysisTargetType ||
                candidateType instanceof JSPDeclarationAnalysisTargetType;
    }
    
    /**
     * Indicates whether or not the specified element is appropriate to be analyzed.
     * This implementation only returns <code>true</code> for {@link CompilationUnitAnalysisTarget}s
     * and {@link JSPDeclarationAnalysisTarget}s.
     *
     * @param   candidateTarget a candidate analysis target 
     *
     * @return  <code>true</code> if the specified target is appropriate
     */
    public boolean isAppropriateFor( AnalysisTarget candidateTarget ) {
        return candidateTarget instanceof CompilationUnitAnalysisTarget ||
                candidateTarget instanceof JSPDeclarationAnalysisTarget;
    }

    /**
     * Creates and returns a new analyzer for this rule.
     *  
     * @param context The context for an analyzer
     * 
     * @return A new analyzer for this audit
     */
    public Analyzer createAnalyzer( AnalysisContext context ) {
        return new ConsistentSuffixUsageCodeAuditor( this, context, this );
    }
    
    /**
     * Returns the default list of suffixes and their types, as a preference string
     * 
     * @return The default list of suffixes and their types
     */
    protected String getDefaultSuffixString() {
        // Each entry is suffix,fully-qualified type name, and entries are separated by ';'.
        return 		"Error,java.lang.Error;" +
                "Exception,java.lang.Exception";
    }

    /**
     * Converts the preference string into an array of <code>SuffixInfo</code>
     */
    protected SuffixInfo[] convertToArray(String suffixListValue){
        String[] patterns =StringUtilities.splitString(suffixListValue, ";", true);
        int count = patterns.length;
        SuffixInfo[] results = new SuffixInfo[count];
        for (int i = 0; i < count; i++) {
            // Each entry must contain a ',' between the suffix and the type name, because parts[1]
            // is read for every entry.
            String[] parts = StringUtilities.splitString(patterns[i], ",", true);
            results[i] = new SuffixInfo(parts[0], parts[1]);
        }
        return results;
    }

    /**
     * Holder for suffix information
     */
    public static class SuffixInfo {
        
        /**
         * The suffix to catch
         */
        protected String suffix;
        
        /**
         * The name of the type that classes with the suffix should derive from
         */
        protected String typeName;

        /**
         * Creates a new instance of the receiver with the specified attributes
         * @param theSuffix
         * @param theTypeName
         */
        public SuffixInfo(String theSuffix, String theTypeName) {
            this.suffix = theSuffix;
            this.typeName = theTypeName;
        }
        /**
         * Returns the suffix
         */
        public String getSuffix() {
            return suffix;
        }
        
        /**
         * Returns the type name
         */
        public String getTypeName(){
            return typeName;
        }
        
        /**
         * Returns whether the receiver matches the provided element
         */
        public boolean matches(TypeDeclaration node){
            // This is a case-sensitive test on the simple name. "IOError" and "Error" itself both
            // match the suffix "Error".
            return node.getName().getIdentifier().endsWith(suffix);
        }

        /**
         * Returns whether the provided element is derived from the receiver's type
         */
        public boolean isDerivedFrom(TypeDeclaration node){
            // The type itself counts, so a declaration of the named type is treated as derived
            // from it.
            return ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), typeName);
        }
        
        
    }    /**
     * Encapsulates an auditor for a <code>ConsistentSuffixUsageAuditRule</code>
     */
    public static class ConsistentSuffixUsageCodeAuditor extends AbstractCodeAuditor {
        
        final ConsistentSuffixUsageAuditRule rule;
        
        /**
         * Creates a new ConsistentSuffixUsageCodeAuditor
         * 
         * @param rule The audit rule associated with this code auditor
         * @param context The context for this code auditor
         * @param item The audit rule that produced this analyzer
         */
        public ConsistentSuffixUsageCodeAuditor( ConsistentSuffixUsageAuditRule rule, AnalysisContext context, AnalysisItem item ) {
            super( context, item );
            this.rule = rule;
        }
        
        
        /**
         * A violation is reported whenever the name and the inheritance disagree for a suffix. One
         * type can collect one violation for each suffix it disagrees with.
         */
        public boolean visit(TypeDeclaration node){
            SuffixInfo[] infos = rule.getSuffixInfo();
            for (int i = 0; i < infos.length; i++) {
                SuffixInfo si = infos[i];
                boolean shouldMatch = si.isDerivedFrom(node);
                boolean matches = si.matches(node);
                if (matches != shouldMatch){
                    int startIndex = node.getName().getStartPosition();
                    int endIndex;
                    // A negative name position means the name has no source range, so the whole
                    // declaration range is used instead.
                    if (startIndex < 0) {
                        startIndex = node.getStartPosition();
                        endIndex = startIndex + node.getLength();
                    } else {
                        endIndex=startIndex + node.getName().getLength();
                    }
                    String msgKey;
                    String recommendation;
                    if (shouldMatch) {
                        msgKey = "com.lanrivia.assist.eclipse.audit.consistentSuffixUsage.missing";
                        // The suffix is missing, so it is appended. For example, "Failure"
                        // deriving from java.lang.Exception becomes "FailureException".
                        recommendation = node.getName().getIdentifier()+si.getSuffix();
                    }
                    else {
                        msgKey = "com.lanrivia.assist.eclipse.audit.consistentSuffixUsage.extra";
                        recommendation = node.getName().getIdentifier();
                        // Here matches is true, so the name ends with the suffix and the cut is in
                        // range. For example, "ParseError" not derived from java.lang.Error
                        // becomes "Parse".
                        recommendation=recommendation.substring(0, recommendation.length()-si.getSuffix().length());
                    }
                    // The message parameters are ordered suffix, type name, then the current type
                    // name.
                    AuditViolationImpl violation = new AuditViolationImpl(
                            msgKey, //$NON-NLS-1$
                            getContext(),
                            startIndex,
                            endIndex,
                            new String[]{si.getSuffix(), si.getTypeName(), node.getName().getIdentifier()}
                    );
                    
                    // Parameters for a correction proposal that renames the type
                    violation.setResolutionParameter("elementToRename", getJavaElement(node));
                    violation.setResolutionParameter("originalName", node.getName().getIdentifier());
                    // The suggested name adds or removes the suffix
                    violation.setResolutionParameter("suggestedName", recommendation);
                    
                    addViolation(violation);
                }
            }
            // Returning true continues into member and local types, so they are checked as well.
            return true;
        }
        

    }

}
