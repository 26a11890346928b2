/*
 * Utility routines for spelling audits: splitting identifiers into word parts, spotting words that
 * look like identifiers or contain digits, building and merging exclusion pattern lists, and
 * running the platform spelling engine over text. The string-based spellCheck overloads wrap their
 * text in a Document and a SpellingProblemCollector, then pass both to the document-based
 * spellCheck. That method does nothing unless a user dictionary is set. Otherwise it brackets the
 * run with beginCollecting and endCollecting and runs the active engine inside SafeRunner. All
 * checks share one NullProgressMonitor and are serialized by locking it.
 */
package com.lanrivia.eclipse.analysis.spelling.audit.util;

import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellingProblemCollector;
import com.lanrivia.eclipse.analysis.spelling.audit.core.SpellingViolationProcessor;
import com.lanrivia.eclipse.analysis.spelling.audit.resolution.SpellingResolutionParameterNames;
import com.lanrivia.eclipse.analysis.spelling.audit.rule.SpellCheckAnalyzer;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.spelling.ISpellingEngine;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingContext;
import org.eclipse.ui.texteditor.spelling.SpellingEngineDescriptor;
import org.eclipse.ui.texteditor.spelling.SpellingService;

/**
 * Every member shown is static, so the class is used without creating an instance.
 */
public class SpellingUtilities 
    implements SpellingResolutionParameterNames, ResolutionParameterNames
{
    /**
     * Shared zero-length result of divideIdentifier for input with no letters; every such call
     * returns this same instance, and a zero-length array has no elements to change.
     */
    public static final IdentifierPart[] EMPTY_PARTS = new IdentifierPart[0];

    /**
     * One monitor for every spell check; spellCheck also locks on it, so concurrent checks run one
     * at a time.
     */
    private static final IProgressMonitor MONITOR = new NullProgressMonitor();

    /**
     * Determines if the specified word <em>might</em> be taken from an identifier.
     *
     * @param aWord The word that is to be checked.
     * @return <code>true</code> if the word might be from an identifier.
     */
    public static boolean mightBeIdentifier(String aWord) {
        int n = aWord.length();
        // Scanning starts at index 1, so a capital first letter alone does not count: "Hello"
        // gives false, while "fooBar", "a_b" and "x$y" give true. An empty or one-character word
        // gives false, and null throws NullPointerException.
        for (int i = 1; i < n; i++) {
            char c = aWord.charAt(i);
            if (Character.isUpperCase(c) || c == '_' || c == '$') return true;
        }

        return false;
    }


    /**
     * Splits an identifier into parts. A new part begins at every character
     * that is not a lower case letter; characters that are not letters are
     * skipped, and parts of a single letter are dropped.
     */
    public static IdentifierPart[] divideIdentifier(String anIdentifierName){
        // Skip leading non-letters, so for "__foo" the first part starts at index 2.
        int start = 0;
        while (    start < anIdentifierName.length()
                && !Character.isLetter(anIdentifierName.charAt(start))) {
            start++;
        }
        // Input with no letters at all, such as "" or "_1_", yields the shared EMPTY_PARTS.
        if (start >= anIdentifierName.length()) return EMPTY_PARTS;

        ArrayList strings = new ArrayList();
        // start marks the first letter of the current part and k scans ahead, so a part is one
        // letter of any case followed by lowercase letters.
        int k = start + 1;

        while (k < anIdentifierName.length()) {
            // Trace for "getXMLValue": at k=3 ('X') the span 0..3, "get", is added. 'X', 'M' and
            // 'L' each open a part that closes after one letter and is dropped. The span 6..11,
            // "Value", is added after the loop, giving two parts.
            if (!Character.isLowerCase(anIdentifierName.charAt(k))) {
                if (k - start > 1) strings.add(new IdentifierPart(anIdentifierName, start, k));

                start = k;
                // Digits, '_' and '$' are skipped here, so they never join a part: "foo2bar"
                // yields "foo" and "bar".
                while (    start < anIdentifierName.length()
                        && !Character.isLetter(anIdentifierName.charAt(start))) {
                    start++;
                }
                // If skipping reached the end, start equals the length and k is one past it. The
                // loop then ends, and the final check sees a length of 1 and adds nothing, as with
                // "foo_".
                k = start + 1;
            } else {
                k++;
            }
        }

        // The last part has no following non-lowercase character to close it, so it is added here
        // when its length is at least 2.
        if (k - start > 1) strings.add(new IdentifierPart(anIdentifierName, start, k));
        return (IdentifierPart[])strings.toArray(new IdentifierPart[strings.size()]);
    }


    /**
     * Builds a fresh array on each call, so a caller may change or sort it without affecting later
     * calls.
     */
    public static ExclusionPattern[] getDefaultExclusionPatterns() {
        return new ExclusionPattern[] {
                new ExclusionPattern("alt"),                        // abbreviation for "alternative"
                new ExclusionPattern("accessor[s]"),
                new ExclusionPattern("backslash[es]"),
                new ExclusionPattern("bitwise"),
                new ExclusionPattern("boolean[s]"),
                new ExclusionPattern("char[s]"),
                new ExclusionPattern("classpath[s]"),
                new ExclusionPattern("codepro"),
                new ExclusionPattern("comparator"),
                new ExclusionPattern("constructor[s]"),
                new ExclusionPattern("ctrl"),                    // keyboard control key
                new ExclusionPattern("decremented"),
                new ExclusionPattern("deselect[ed]"),
                new ExclusionPattern("download"),
                new ExclusionPattern("enum"),
                new ExclusionPattern("EJB"),
                new ExclusionPattern("enabler"),
                new ExclusionPattern("followup"),
                new ExclusionPattern("HTML"),
                new ExclusionPattern("implementor[s]"),
                new ExclusionPattern("incremented"),
                new ExclusionPattern("init"),
                new ExclusionPattern("initializer[s]"),
                new ExclusionPattern("inline"),
                new ExclusionPattern("instantiate[s]"),
                new ExclusionPattern("instantiated"),
                new ExclusionPattern("instantiating"),
                new ExclusionPattern("instantiation[s]"),
                new ExclusionPattern("int[s]"),
                new ExclusionPattern("iterator"),
                new ExclusionPattern("Javadoc[s]"),
                new ExclusionPattern("metadata"),
                new ExclusionPattern("mapping[s]"),
                new ExclusionPattern("newline"),
                new ExclusionPattern("non"),
                new ExclusionPattern("overflow"),
                new ExclusionPattern("placeholder"),
                new ExclusionPattern("plugin[s]"),
                new ExclusionPattern("popup[s]"),
                new ExclusionPattern("prepend[ed]"),
                new ExclusionPattern("pulldown[s]"),
                new ExclusionPattern("recurse"),
                new ExclusionPattern("refactoring[s]"),
                new ExclusionPattern("runtime"), 
                new ExclusionPattern("servlet"),
                new ExclusionPattern("severities"),
                new ExclusionPattern("scoped"), 
                new ExclusionPattern("src"), 
                new ExclusionPattern("standalone"),
                new ExclusionPattern("startup"), 
                new ExclusionPattern("subclassed"),
                new ExclusionPattern("subgraph[s]"),
                new ExclusionPattern("submenu[s]"),
                new ExclusionPattern("substring[s]"),
                new ExclusionPattern("subtree[s]"),
                new ExclusionPattern("subtype[s]"),
                new ExclusionPattern("superinterface[s]"),
                new ExclusionPattern("supertype[s]"),
                new ExclusionPattern("toolbar[s]"),
                new ExclusionPattern("tooltip[s]"),
                new ExclusionPattern("transitioned"),
                new ExclusionPattern("uncategorized"),
                new ExclusionPattern("underflow"),
                new ExclusionPattern("unsaved"),
                new ExclusionPattern("unschedule"),
                new ExclusionPattern("unsynchonized"),
                new ExclusionPattern("visibilities"),
                new ExclusionPattern("whitespace[s]"),
                new ExclusionPattern("wildcard[s]"),
                new ExclusionPattern("workaround"),
                new ExclusionPattern("wrappered"),
                new ExclusionPattern("wrappering"),
                new ExclusionPattern("XML"),
        };
    }

    /**
     * Determines whether or not the input contains digits.
     */
    public static boolean containsDigits(String aString) {
        // Any Unicode digit counts, not only 0-9, because Character.isDigit is used; an empty
        // string gives false.
        for (int i = 0; i < aString.length(); i++) {
            if (Character.isDigit(aString.charAt(i))) return true;
        }
        return false;
    }


    public static String toString(ExclusionPattern[] patterns) {
        // Patterns are joined with commas, with no spaces and no escaping: "alt" and "ctrl" give
        // "alt,ctrl", and an empty array gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < patterns.length; i++) {
            if (i > 0) buf.append(',');
            buf.append(patterns[i].getPattern());
        }
        return buf.toString();
    }


    public static ExclusionPattern[] mergePatterns(
        ExclusionPattern[] patterns1, ExclusionPattern[] patterns2) {
            
        // Concatenates both arrays into a new one and sorts it by pattern, leaving both inputs
        // unchanged. Duplicates are kept, and because Arrays.sort on objects is stable, equal
        // patterns keep the patterns1-before-patterns2 order. A null argument throws
        // NullPointerException.
        int n1 = patterns1.length;
        int n2 = patterns2.length;
        
        ExclusionPattern[] result = new ExclusionPattern[n1 + n2];
        System.arraycopy(patterns1, 0, result, 0, n1);
        System.arraycopy(patterns2, 0, result, n1, n2);
        
        Arrays.sort(result, ExclusionPattern.SORT_BY_PATTERN);
        return result;
    }
    
    
    /**
     * Checks whether the user has set a user dictionary in the spelling preferences.
     */
    public static boolean hasSpellingDictionary() {
        try {
        	
            // Reads the user dictionary setting from the JDT UI preference store; only a non-empty
            // value counts as set.
            IPreferenceStore preferences = PreferenceConstants.getPreferenceStore();
            String dictionary = preferences.getString("spelling_user_dictionary");
            if (dictionary != null && dictionary.length() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Any failure to reach the store is logged and treated as no dictionary, which makes
            // spellCheck skip checking.
            Logger.log("Could not access spelling dictionary", ex);
            return false;
        }
    }
       

    public static void spellCheck(final IDocument document, final ISpellingProblemCollector problemCollector) {
        // Without a dictionary the method returns before beginCollecting, so the collector sees
        // neither begin nor end.
        if (!hasSpellingDictionary()) return;

        SpellingService service = EditorsUI.getSpellingService();
        try {
            // beginCollecting runs before the engine is created, so the endCollecting in finally
            // always pairs with it, even when the engine is null or createEngine throws.
            problemCollector.beginCollecting();
            final ISpellingEngine engine = createEngine(service);
            if (engine != null) {
                ISafeRunnable runnable = new ISafeRunnable() {
                    public void run() throws Exception {
                        SpellingContext context = new SpellingContext();
                        // Tells the engine to treat the text as the plain-text content type.
                        context.setContentType(Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.text"));

                        // checks are serialized on the shared monitor
                        synchronized (MONITOR) {
                            // A single region from 0 to the document length, so the whole text is
                            // checked in one call.
                            engine.check(document, new Region[] { new Region(0, document.getLength()) },
                                context, problemCollector, MONITOR);
                        }
                    }
                    public void handleException(Throwable throwable) {
                        Logger.log("Could not perform spell check", throwable);
                    }
                };

                // SafeRunner hands any exception from run to handleException, so engine errors are
                // logged and never reach the caller.
                SafeRunner.run(runnable);
            }
        } catch (CoreException e) {
            // A CoreException from createEngine is logged through its status.
            Logger.log(e.getStatus());
        } catch (Exception ex) {
            Logger.log("Could not spell check", ex);
        } finally {
            problemCollector.endCollecting();
        }
    }
    

    private static ISpellingEngine createEngine(SpellingService service) throws CoreException {
        // Uses the engine chosen in the editors' preference store and creates a new instance on
        // each call. A null result means no engine is active, and spellCheck then checks nothing.
        SpellingEngineDescriptor descriptor = service.getActiveSpellingEngineDescriptor(EditorsUI.getPreferenceStore());
        if (descriptor != null) {
            return descriptor.createEngine();
        } else {
            return null;
        }
    }


    public static void spellCheck(String statement, SpellCheckAnalyzer analyzer, int position, String violationId) {
        // The statement becomes a document starting at offset 0. The analyzer, position and
        // violationId go to the collector, which decides what is reported.
        IDocument document = new Document(statement);
        ISpellingProblemCollector collector = new SpellingProblemCollector(
            analyzer, document, position, violationId);
        spellCheck(document, collector);
    }


    public static void spellCheck(String wordWithPossibleIdentifier, SpellCheckAnalyzer analyzer,
        int position, int identifierResponse, int mnemonicIndex, String violationId) {
        
        // Same as the statement overload, except that the collector also receives
        // identifierResponse and mnemonicIndex.
        IDocument document = new Document(wordWithPossibleIdentifier);
        ISpellingProblemCollector collector = new SpellingProblemCollector(
            analyzer, document, position, identifierResponse, mnemonicIndex, violationId);
        spellCheck(document, collector);
    }


    public static void spellCheck(String wordWithPossibleIdentifier, SpellCheckAnalyzer analyzer,
        int position, int identifierResponse, int mnemonicIndex, String violationId, SpellingViolationProcessor violationProcessor) {
        
        // Same as the previous overload, plus a violationProcessor handed to the collector.
        IDocument document = new Document(wordWithPossibleIdentifier);

        ISpellingProblemCollector collector = new SpellingProblemCollector(
            analyzer, document, position, identifierResponse, mnemonicIndex, violationId, violationProcessor);

        spellCheck(document, collector);
    }
}
