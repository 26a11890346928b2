/*
 * Checks the Javadoc of annotation types, enums, fields, methods and types for @pre, @post, @inv
 * and @invariant tags. A tag with an empty value gets a missing-value violation. A value that
 * DBCUtilities.parseTag rejects gets an invalid-value violation that carries the parser's problem
 * messages. Control flows from each visit method through checkTags to checkTag, and then to
 * formatProblems when parsing fails. Javadoc preferences are created lazily once per auditor and
 * reused for every comment after that.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.miscellaneous;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.util.JavadocPreferenceUtilities;
import com.lanrivia.assist.eclipse.analysis.dbc.DBCUtilities;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class InvalidDBCTagValueAuditRule extends CompilationUnitAuditRule
{
    //==============================================================*
    //========== Public methods ====================================*

    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        if (targetType instanceof CompilationUnitAnalysisTargetType ||
            targetType instanceof JSPDeclarationAnalysisTargetType) {
            return true;
        }
        
        return false;
    }

    public boolean isAppropriateFor(AnalysisTarget target) {
        if (target instanceof CompilationUnitAnalysisTarget ||
            target instanceof JSPDeclarationAnalysisTarget) {
            return true;
        }
        
        return false;
    }

    public Analyzer createAnalyzer(AnalysisContext context) {
        // A new auditor is created for each analysis context, and the rule doubles as the
        // AnalysisItem it reports under.
        return new InvalidDBCTagValueCodeAuditor(this, context, this);
    }
    
    //==============================================================*
    //========== Inner classes =====================================*
    
    public static class InvalidDBCTagValueCodeAuditor
        extends AbstractCodeAuditor
    {
        final InvalidDBCTagValueAuditRule auditRule;
		/**
		 * Stays null until getJavadocPreferences first runs, which happens at the first
		 * declaration that has a Javadoc.
		 */
		private JavadocPreferences javadocPreferences;
        
        public InvalidDBCTagValueCodeAuditor(InvalidDBCTagValueAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            auditRule = rule;
        }
        
        //===== ASTVisitor methods =======================================*
        
        public boolean visit(AnnotationTypeDeclaration node) {
            // Each visit method returns true, so nested declarations inside this one are checked
            // as well.
            checkTags(node.getJavadoc());
            return true;
        }
        
		public boolean visit(EnumDeclaration node) {
            checkTags(node.getJavadoc());
            return true;
        }
        
        public boolean visit(FieldDeclaration node) {
            checkTags(node.getJavadoc());
            return true;
        }
        
        public boolean visit(MethodDeclaration node) {
            checkTags(node.getJavadoc());
            return true;
        }
        
        public boolean visit(TypeDeclaration node) {
            checkTags(node.getJavadoc());
            return true;
        }
        
        //==============================================================*
        //========== Private methods ===================================*
        
        private void checkTags(Javadoc comment) {
            // Declarations with no Javadoc are skipped.
            if (comment == null) return;
            
            // Tag start positions are added to the comment's start to get file positions, e.g. a
            // comment at 500 with a tag at 12 gives 512. For "@pre" the range then ends at 516.
            int offset = comment.getStartPosition();
            TagAnalyzer tagAnalyzer = new TagAnalyzer(getSource(comment));
            JavadocPreferences preferences = getJavadocPreferences();
            // Only these four tag names are requested from the analyzer; any other tags are not
            // checked.
            TagInfo[] tags = tagAnalyzer.getTags(
            	preferences,
                new String[] {
                    "@pre",
                    "@post",
                    "@inv",
                    "@invariant"
                }
            );
            for (int i=0; i < tags.length; i++) {
                checkTag(tags[i], offset, preferences);
            }
        }
        
        private void checkTag(TagInfo tag, int offset, JavadocPreferences preferences) {
            // The value is trimmed, so a value made only of whitespace counts as empty.
            String description = tag.getDescription(preferences).trim();
            int length = description.length();
            if (length == 0) {
                String name = tag.getName();
                int startIndex = tag.getTagStart() + offset;
                int endIndex = startIndex + name.length();
                AuditViolationImpl violation = new AuditViolationImpl(
                    "com.lanrivia.assist.eclipse.audit.invalidDBCTagValue.missingValue",
                    getContext(),
                    startIndex,
                    endIndex,
                    new String[] {
                        name.substring(1) 
                    }
                );
                addViolation(violation);
            } else {
                try {
                    // The parse result is discarded; the call matters only for whether it throws
                    // ASTParsingException.
                    DBCUtilities.parseTag(description);
                } catch(ASTParsingException exception) {
                    String name = tag.getName();
                    int startIndex = tag.getTagStart() + offset;
                    int endIndex = startIndex + name.length();
                    AuditViolationImpl violation = new AuditViolationImpl(
                        "com.lanrivia.assist.eclipse.audit.invalidDBCTagValue.invalidValue",
                        getContext(),
                        startIndex,
                        endIndex,
                        new String[] {
                            name.substring(1) 
                        }
                    );
                    // The parser's problem messages become the first resolution parameter.
                    violation.setResolutionParameter("recommendationParam1", formatProblems(exception.getProblems()));
                    addViolation(violation);
                }
            }
        }
        
		private JavadocPreferences getJavadocPreferences() {
			// Built on first use from the rule's analysis item set, then cached in the field.
			if (this.javadocPreferences == null) {
				this.javadocPreferences = JavadocPreferenceUtilities.createRepairPreferences(this.auditRule.getAnalysisItemSet());
			}
			return this.javadocPreferences;
		}
		
        private String formatProblems(IProblem[] problems) {
            // Each problem is written as a line break, a tab and its message, so two problems give
            // "\n\tA\n\tB" using the platform line separator. An empty array gives an empty
            // string.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            for (int i=0; i < problems.length; i++) {
                printWriter.println();
                printWriter.print('\t');
                printWriter.print(problems[i].getMessage());
            }
            // The writer is flushed before the buffer is read, so no text is left behind in the
            // PrintWriter.
            printWriter.flush();
            return stringWriter.toString();
        }
    }  
}
