/*
 * Reports blank-line counts that differ from configured values in two places: between consecutive
 * body declarations of classes, enums, annotation types and anonymous classes, and in runs of
 * blank lines inside fields, initializers and methods. The rule keeps its settings in its
 * preference store, and the auditor it creates reads them. createAnalysisAssistants registers a
 * LineInfoAssistant with the analysis context, and the auditor's constructor later fetches that
 * assistant, so registration has to come first. For each compilation unit, visit(CompilationUnit)
 * builds replacement texts that are cleared in endVisit. The per-declaration visits and
 * processMember then map character offsets to line indexes through the assistant's LineInfoBuilder
 * and add a violation for each mismatch found.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.formatting;

import com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfo;
import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class BlankLineUsageAuditRule extends CompilationUnitAuditRule 
{
    /**
     * Each key is getPreferenceIdentifier() plus one of these suffixes, so every rule instance
     * sharing an identifier shares the settings; a check flag switches a check on and the matching
     * count is the number of blank lines required.
     */
    protected static final String CHECK_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX = ".checkInterMemberCount"; //$NON-NLS-1$
    protected static final String INTER_MEMBER_COUNT_PREFERENCE_SUFFIX = ".interMemberCount"; //$NON-NLS-1$

    protected static final String CHECK_ANONYMOUS_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX = ".checkAnonymousInterMemberCount"; //$NON-NLS-1$
    protected static final String ANONYMOUS_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX = ".anonymousInterMemberCount"; //$NON-NLS-1$

    protected static final String CHECK_INNER_MEMBER_COUNT_PREFERENCE_SUFFIX = ".checkInnerMemberCount"; //$NON-NLS-1$
    protected static final String INNER_MEMBER_COUNT_PREFERENCE_SUFFIX = ".innerMemberCount"; //$NON-NLS-1$

    public boolean getCheckInterMemberCount() 
    {
        String preference = getPreferenceIdentifier() + CHECK_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        // Registering the default before reading makes an unset key read as true, so the
        // between-members check is on unless switched off; its count defaults to 1 in
        // getInterMemberCount.
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }

    public void setCheckInterMemberCount(boolean value) 
    {
        String preference = getPreferenceIdentifier() + CHECK_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, value);
    }

    public int getInterMemberCount() 
    {
        String preference = getPreferenceIdentifier() + INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, 1);
        return getPreferenceStore().getInt(preference);
    }

    public void setInterMemberCount(int value) 
    {
        String preference = getPreferenceIdentifier() + INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, value);
    }

    public boolean getCheckAnonymousInterMemberCount() 
    {
        String preference = getPreferenceIdentifier() + CHECK_ANONYMOUS_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        // Unlike the other two checks, blank lines between members of anonymous classes are not
        // checked unless the preference is set to true.
        getPreferenceStore().setDefault(preference, false);
        return getPreferenceStore().getBoolean(preference);
    }

    public void setCheckAnonymousInterMemberCount(boolean value) 
    {
        String preference = getPreferenceIdentifier() + CHECK_ANONYMOUS_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, value);
    }

    public int getAnonymousInterMemberCount() 
    {
        String preference = getPreferenceIdentifier() + ANONYMOUS_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, 1);
        return getPreferenceStore().getInt(preference);
    }

    public void setAnonymousInterMemberCount(int value) 
    {
        String preference = getPreferenceIdentifier() + ANONYMOUS_INTER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, value);
    }

    public boolean getCheckInnerMemberCount() 
    {
        String preference = getPreferenceIdentifier() + CHECK_INNER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, true);
        return getPreferenceStore().getBoolean(preference);
    }

    public void setCheckInnerMemberCount(boolean value) 
    {
        String preference = getPreferenceIdentifier() + CHECK_INNER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, value);
    }

    public int getInnerMemberCount() 
    {
        String preference = getPreferenceIdentifier() + INNER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preference, 1);
        return getPreferenceStore().getInt(preference);
    }

    public void setInnerMemberCount(int value) 
    {
        String preference = getPreferenceIdentifier() + INNER_MEMBER_COUNT_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preference, value);
    }

    public int getDefaultSeverity()
    {
        return LOW_SEVERITY;
    }

    /**
     * Lazily loaded Class object for LineInfoAssistant, shared by the rule and every auditor; a
     * ClassNotFoundException from the lookup is rethrown as NoClassDefFoundError.
     */
    static Class lineInfoAssistantClass = null;
    
    public void createAnalysisAssistants(AnalysisContext context)
    {
        Class clazz = lineInfoAssistantClass;
        if( clazz == null ) try {
            clazz = Class.forName( "com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant" ); //$NON-NLS-1$
            lineInfoAssistantClass  = clazz;
        } catch( ClassNotFoundException e ) {
            throw new java.lang.NoClassDefFoundError( e.getMessage() );
        }
        // The context creates the assistant from this class; the auditor's constructor later looks
        // it up by the same class object.
        context.createAnalysisAssistant( clazz );
    }

    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed twice, once as the rule whose preferences the auditor reads and once
        // as the AnalysisItem source of its violations.
        return new BlankLineUsageCodeAuditor( this, context, this );
    }

    public static class BlankLineUsageCodeAuditor extends AbstractCodeAuditor  
    {
        /**
         * The counts are copied from the rule at construction and keep those values for the
         * auditor's lifetime, while the check flags are read from the rule on every visit; the
         * replacement strings are valid only between visit and endVisit of one compilation unit.
         */
        private LineInfoAssistant assistant;    
		private int interMemberCount;
		private String interMemberReplacement;
		private int anonymousInterMemberCount;
		private String anonymousInterMemberReplacement;
		private int innerMemberCount;
		private String innerMemberReplacement;
		private final BlankLineUsageAuditRule rule;

		public BlankLineUsageCodeAuditor(BlankLineUsageAuditRule rule, AnalysisContext context, AnalysisItem source)
		{
			super(context, source );
			this.rule = rule;
			Class clazz = lineInfoAssistantClass;
			if( clazz == null ) try {
				clazz = Class.forName( "com.lanrivia.assist.eclipse.analysis.audit.assistant.LineInfoAssistant" ); //$NON-NLS-1$
				lineInfoAssistantClass  = clazz;
			} catch( ClassNotFoundException e ) {
				throw new java.lang.NoClassDefFoundError( e.getMessage() );
			}
			// The cast assumes the context returns the instance created for this class by
			// createAnalysisAssistants.
			assistant = (LineInfoAssistant) context.getAnalysisAssistant( clazz );
			interMemberCount = rule.getInterMemberCount();
			anonymousInterMemberCount = rule.getAnonymousInterMemberCount();			
			innerMemberCount = rule.getInnerMemberCount();			
		}

		/** 
		 * @see ASTVisitor#visit(AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node) 
		{
			// Returning true even when the check is off still lets child nodes be visited, so
			// members and nested types keep their own checks.
			if( !rule.getCheckInterMemberCount() ) return true;
			
			LineInfoBuilder builder = assistant.getBuilder();
			LineInfo[] lines = builder.getLineInfo();        
        
			List declarations = node.bodyDeclarations();
			int count = declarations.size();
			// With no declarations there is nothing to compare, and a single declaration skips the
			// loop because pairs begin at index 1.
			if( count <= 0 ) return true;
			BodyDeclaration declaration = (BodyDeclaration) declarations.get( 0 );
		   
			for( int i = 1; i < count; i++ ) {
				int offset = declaration.getStartPosition();
				// start is the line holding the previous declaration's last character (offset +
				// length - 1), and end is the line where the next declaration starts; only the
				// lines strictly between them are counted.
				int start = builder.getIndexForOffset( offset + declaration.getLength() - 1 );
			
				BodyDeclaration nextDeclaration = (BodyDeclaration) declarations.get( i );
				int end = builder.getIndexForOffset( nextDeclaration.getStartPosition() );

				int blankLineCount = 0;
				for( int k = start + 1; k < end; k++ ) {
					LineInfo line = builder.getLineInfoForIndex( k );
					if( line.isEmpty() ) blankLineCount++;
				}
				
				if( blankLineCount != interMemberCount ) {
					// When the members are on adjacent lines, no line lies between them, so the
					// range is built from the next member's line start and one past the previous
					// member's line end; otherwise it spans every line between the two members.
					if( (end-1) == start ) {
						offset = lines[end].getLineStart();
						end = lines[start].getLineEnd() + 1;
					} else {
						offset = lines[start + 1].getLineStart();
						end = lines[end - 1].getLineEnd() + 1;
					}
					
					AuditViolationImpl violation = new AuditViolationImpl(
						 "com.lanrivia.assist.eclipse.audit.blankLineUsage.betweenMembers", getContext(), //$NON-NLS-1$
						 offset, end, new String[] { Integer.toString( interMemberCount ) }
					);
					// The replacement is the text built in visit(CompilationUnit) for the same
					// count, so a resolution can substitute exactly interMemberCount line ends.
					violation.setResolutionParameter( "replacementText", interMemberReplacement ); //$NON-NLS-1$
					violation.setResolutionParameter( "recommendationParam1", Integer.toString( interMemberCount ) ); //$NON-NLS-1$
					this.addViolation( violation );
				}
			   
			   declaration = nextDeclaration;
			}
			
		   return true;
		}

		/** 
		 * @see ASTVisitor#visit(AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node) 
		{
			// This visit follows the same pair-by-pair scan as the annotation type visit, but uses
			// the anonymous-class flag and count.
			if( !rule.getCheckAnonymousInterMemberCount() ) return true;
			
			LineInfoBuilder builder = assistant.getBuilder();
			LineInfo[] lines = builder.getLineInfo();        
        
			List declarations = node.bodyDeclarations();
			int count = declarations.size();
			if( count <= 0 ) return true;
			BodyDeclaration declaration = (BodyDeclaration) declarations.get( 0 );
		   
			for( int i = 1; i < count; i++ ) {
				int offset = declaration.getStartPosition();
				int start = builder.getIndexForOffset( offset + declaration.getLength() - 1 );
			
				BodyDeclaration nextDeclaration = (BodyDeclaration) declarations.get( i );
				int end = builder.getIndexForOffset( nextDeclaration.getStartPosition() );

				int blankLineCount = 0;
				for( int k = start + 1; k < end; k++ ) {
					LineInfo line = builder.getLineInfoForIndex( k );
					if( line.isEmpty() ) blankLineCount++;
				}
				
				if( blankLineCount != anonymousInterMemberCount ) {
					if( (end-1) == start ) {
						offset = lines[end].getLineStart();
						end = lines[start].getLineEnd() + 1;
					} else {
						offset = lines[start + 1].getLineStart();
						end = lines[end - 1].getLineEnd() + 1;
					}
					
					AuditViolationImpl violation = new AuditViolationImpl(
						 "com.lanrivia.assist.eclipse.audit.blankLineUsage.betweenMembers", getContext(), //$NON-NLS-1$
						 offset, end, new String[] { Integer.toString( anonymousInterMemberCount ) }
					);
					violation.setResolutionParameter( "replacementText", anonymousInterMemberReplacement ); //$NON-NLS-1$
					violation.setResolutionParameter( "recommendationParam1", Integer.toString( anonymousInterMemberCount ) ); //$NON-NLS-1$
					this.addViolation( violation );
				}
			   
			   declaration = nextDeclaration;
			}
			
		   return true;
		}

			/** 
			 * @see ASTVisitor#visit(CompilationUnit)
			 */
			public boolean visit(CompilationUnit node) 
			{
				// Built once per unit so that every violation in it uses that unit's end-of-line
				// string; with the default count of 1 each replacement is a single line end.
				interMemberReplacement = getReplacement( node, interMemberCount );
				anonymousInterMemberReplacement = getReplacement( node, anonymousInterMemberCount );
				innerMemberReplacement = getReplacement( node, innerMemberCount );
			   return true;
			}
		
			/** 
			 * @see ASTVisitor#endVisit(CompilationUnit)
			 */
			public void endVisit(CompilationUnit node) 
			{
				// Clearing these means a later unit cannot reuse a replacement built from another
				// unit's line endings.
				interMemberReplacement = null;
				anonymousInterMemberReplacement = null;
				innerMemberReplacement = null;
			}

		/** 
		 * @see ASTVisitor#visit(EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node) 
		{
			// In JDT, an enum's bodyDeclarations() does not include its constants, so only members
			// after the constant list are compared pair by pair.
			if( !rule.getCheckInterMemberCount() ) return true;
			
			LineInfoBuilder builder = assistant.getBuilder();
			LineInfo[] lines = builder.getLineInfo();        
        
			List declarations = node.bodyDeclarations();
			int count = declarations.size();
			if( count <= 0 ) return true;
			BodyDeclaration declaration = (BodyDeclaration) declarations.get( 0 );
		   
			for( int i = 1; i < count; i++ ) {
				int offset = declaration.getStartPosition();
				int start = builder.getIndexForOffset( offset + declaration.getLength() - 1 );
			
				BodyDeclaration nextDeclaration = (BodyDeclaration) declarations.get( i );
				int end = builder.getIndexForOffset( nextDeclaration.getStartPosition() );

				int blankLineCount = 0;
				for( int k = start + 1; k < end; k++ ) {
					LineInfo line = builder.getLineInfoForIndex( k );
					if( line.isEmpty() ) blankLineCount++;
				}
				
				if( blankLineCount != interMemberCount ) {
					if( (end-1) == start ) {
						offset = lines[end].getLineStart();
						end = lines[start].getLineEnd() + 1;
					} else {
						offset = lines[start + 1].getLineStart();
						end = lines[end - 1].getLineEnd() + 1;
					}
					
					AuditViolationImpl violation = new AuditViolationImpl(
						 "com.lanrivia.assist.eclipse.audit.blankLineUsage.betweenMembers", getContext(), //$NON-NLS-1$
						 offset, end, new String[] { Integer.toString( interMemberCount ) }
					);
					violation.setResolutionParameter( "replacementText", interMemberReplacement ); //$NON-NLS-1$
					violation.setResolutionParameter( "recommendationParam1", Integer.toString( interMemberCount ) ); //$NON-NLS-1$
					this.addViolation( violation );
				}
			   
			   declaration = nextDeclaration;
			}
			
		   return true;
		}
			/** 
			 * @see ASTVisitor#visit(FieldDeclaration)
			 */
			public boolean visit(FieldDeclaration node) 
			{
				// Each field, initializer and method is checked for inner blank lines, and
				// returning true lets the visitor reach anonymous classes nested inside it.
				processMember( node );
				return true;
			}
		
			/** 
			 * @see ASTVisitor#visit(Initializer)
			 */
			public boolean visit(Initializer node) 
			{
				processMember( node );
				return true;
			}
		
			/** 
			 * @see ASTVisitor#visit(MethodDeclaration)
			 */
			public boolean visit(MethodDeclaration node) 
			{
				processMember( node );
				return true;
			}
		
		/** 
		 * @see ASTVisitor#visit(TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) 
		{
			// Same pair scan as the other declaration visits, with one more case for two members
			// that begin and end on the same line.
			if( !rule.getCheckInterMemberCount() ) return true;
			
			LineInfoBuilder builder = assistant.getBuilder();
			LineInfo[] lines = builder.getLineInfo();        
        
			List declarations = node.bodyDeclarations();
			int count = declarations.size();
			if( count <= 0 ) return true;
			BodyDeclaration declaration = (BodyDeclaration) declarations.get( 0 );
		   
			for( int i = 1; i < count; i++ ) {
				int offset = declaration.getStartPosition();
				int start = builder.getIndexForOffset( offset + declaration.getLength() - 1 );
			
				BodyDeclaration nextDeclaration = (BodyDeclaration) declarations.get( i );
				int end = builder.getIndexForOffset( nextDeclaration.getStartPosition() );

				int blankLineCount = 0;
				for( int k = start + 1; k < end; k++ ) {
					LineInfo line = builder.getLineInfoForIndex( k );
					if( line.isEmpty() ) blankLineCount++;
				}
				
				if( blankLineCount != interMemberCount ) {
					if( (end-1) == start ) {
						offset = lines[end].getLineStart();
						end = lines[start].getLineEnd() + 1;
					} else if( end == start ) {
						// both members share one line: mark the text between them
						offset = declaration.getStartPosition() + declaration.getLength();
						end = nextDeclaration.getStartPosition();
					} else {
						offset = lines[start + 1].getLineStart();
						end = lines[end - 1].getLineEnd() + 1;
					}
					
					AuditViolationImpl violation = new AuditViolationImpl(
						 "com.lanrivia.assist.eclipse.audit.blankLineUsage.betweenMembers", getContext(), //$NON-NLS-1$
						 offset, end, new String[] { Integer.toString( interMemberCount ) }
					);
					violation.setResolutionParameter( "replacementText", interMemberReplacement ); //$NON-NLS-1$
					violation.setResolutionParameter( "recommendationParam1", Integer.toString( interMemberCount ) ); //$NON-NLS-1$
					this.addViolation( violation );
				}
			   
			   declaration = nextDeclaration;
			}
			
		   return true;
		}

     	/** 
	     * @see Analyzer#analysisEnded()
		 */
		public void analysisEnded()
		{
		    // Releasing the assistant ends its use by this auditor; every visit that runs a check
		    // calls assistant.getBuilder(), so none of them can run after this.
		    assistant = null;
		}

        public void processMember( BodyDeclaration declaration )
        {
            // Called for each field, initializer and method; when the flag is off, no line of the
            // member is examined.
            if( !rule.getCheckInnerMemberCount() ) return;
            
			LineInfoBuilder builder = assistant.getBuilder();
			LineInfo[] lines = builder.getLineInfo();        
        
            int offset = declaration.getStartPosition();
            int start = builder.getIndexForOffset( offset  );
            // end is the line holding the character just after the member, so the loop only looks
            // at lines strictly between the member's first line and that line.
            int end = builder.getIndexForOffset( offset + declaration.getLength() );
            
            // each run of blank lines inside the member is checked when the next non-blank line is reached
            int blankLineCount = 0;
            // A run of blank lines is judged only when a non-blank line follows it inside the
            // range, so a run that reaches the end of the range is never reported.
            for( int k = start + 1; k < end; k++ ) {
                LineInfo line = lines[k];
                if( line.isEmpty() ) {
                   blankLineCount++;
                } else {
                    if (blankLineCount != 0 && blankLineCount != innerMemberCount) {
                    	offset = lines[k - blankLineCount].getLineStart();
                        int endOffset = line.getLineStart();
						AuditViolationImpl violation = new AuditViolationImpl(
							 "com.lanrivia.assist.eclipse.audit.blankLineUsage.inMember", getContext(), //$NON-NLS-1$
                             offset, endOffset, new String[] { Integer.toString( innerMemberCount ), Integer.toString( blankLineCount ) }
						);
						violation.setResolutionParameter( "replacementText", innerMemberReplacement ); //$NON-NLS-1$
						violation.setResolutionParameter( "recommendationParam1", Integer.toString( innerMemberCount ) ); //$NON-NLS-1$
						addViolation( violation );                        
                    }
                    blankLineCount = 0;
                }
            }
        }

		private String getReplacement( CompilationUnit compilationUnit, int lineCount )
		{
			// A count of 0 gives an empty replacement, and so does a negative count, because the
			// loop then runs zero times.
			if( lineCount == 0 ) return "";
			String endOfLine = getEndOfLine( compilationUnit );
			StringBuffer buf = new StringBuffer();
			// One end-of-line string is appended per required line, so a count of 2 yields two
			// line ends in a row.
			for( int i = 0; i < lineCount; i++ ) buf.append( endOfLine );
			return buf.toString();
		}
	}
}
