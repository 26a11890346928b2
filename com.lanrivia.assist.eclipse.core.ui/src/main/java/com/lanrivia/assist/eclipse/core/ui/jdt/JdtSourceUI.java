package com.lanrivia.assist.eclipse.core.ui.jdt;

import com.lanrivia.assist.eclipse.core.jdt.JdtSourceUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.ui.CodeGeneration;

/**
 * This class provides some static utility methods that can be used
 * to generate Java source from the Eclipse code generation preferences.
 * @see com.lanrivia.assist.eclipse.core.jdt.JdtSourceUtils
 */
public class JdtSourceUI {
    private static final String COMMENT_END = "*/";
    private static final String COMMENT_START = "/*";
    
    // The File Comments line separator will be correctly generated
    // based on which platform this is running on.
    private static String getLineSeparator() {
        // Falls back to "\n" when the property is not set.
        return System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    private JdtSourceUI() {
    	// Nothing to construct
    }
	
	/**
     * Returns the file comment that should be generated for this file.
     * If file comments are turned off in JDT code generation preferences
     * then this method will generate a null value. 
     * <code>CodeGeneration.getCompilationUnitContent(...)</code>
     * <p>
     * @param compilationUnit the compilation unit.
     * @return file comment, else null if they are turned off
     */
    public static String getFileComment(ICompilationUnit compilationUnit) {
        if (doFileComments()) {
            String source;
            try {
                source = CodeGeneration.getCompilationUnitContent(compilationUnit, null, "", getLineSeparator()).trim();
                if (source.startsWith(COMMENT_START)) {
                    int end = source.indexOf(COMMENT_END, COMMENT_START.length());
                    // An unterminated comment gives -1 and falls through to null.
                    if (end > 0) {
                        end += COMMENT_END.length();
                        return source.substring(0, end);
                    }
                }
            }
            catch (CoreException e) { /* Do nothing */ }
        }
        return null;
    }
    
    /**
     * @return boolean true if file comments are turned on
     * in JDT code generation preferences, false otherwise. 
     */
    public static boolean doFileComments() {
        Plugin p = Platform.getPlugin("org.eclipse.jdt.ui");
        // If the JDT UI plug-in is absent, file comments are treated as enabled.
        if (p == null)
            return true;
        Preferences pref = p.getPluginPreferences();
        return pref.getBoolean("org.eclipse.jdt.ui.filecomments");
    }
    
    static final String JAVADOC_TAG_AUTHOR = "@author";//$NON-NLS-1$
    
    /**
     * Gets the name of the author that should be assigned to new Java types.
     * The author is generated from the {@literal @}author property found in the type comment.
     * If this JavaDoc property is not found, then
     * <code>JdtSourceUtils.getAuthorNameDefault(ICompilationUnit)</code> will be used.
     * @param compilationUnit 
     * 
     * @return String the author
     * @see com.lanrivia.assist.eclipse.core.jdt.JdtSourceUtils#getAuthorNameDefault(ICompilationUnit)
     */
    public static String getAuthorName(ICompilationUnit compilationUnit) {
        if (compilationUnit != null) {
            String comment = getTypeComment(compilationUnit);
            if (comment != null) {
                int comLen = comment.length();
                // Only the first @author tag is used.
                int at = comment.indexOf(JAVADOC_TAG_AUTHOR);
                if (at >= 0) {
                    int start = at + JAVADOC_TAG_AUTHOR.length();
                    while (start < comLen && Character.isWhitespace(comment.charAt(start)))
                        start++;
                    int end;
                    // end is the last character before the first CR or LF after the name, or the
                    // last character of the comment.
                    int i = comment.indexOf('\r', start);
                    if (i < 0)
                        end = comLen - 1;
                    else
                        end = i - 1;

                    i = comment.indexOf('\n', start);
                    if (i >= 0 && i < end)
                        end = i - 1;

                    // Trailing whitespace is trimmed. Example: "@author Bob\n" gives start 8 and
                    // end 10, which returns "Bob".
                    while (end >= start && Character.isWhitespace(comment.charAt(end)))
                        end--;    
                    // start must be strictly below end, so a one-character name falls back to the
                    // default.
                    if (start < end)
                        return comment.substring(start, end + 1);
                }
            }
        }
        return JdtSourceUtils.getAuthorNameDefault(compilationUnit);
    }  
    
    /**
     * Gets the type comment for a compilation unit according to the JDT code
     * generation preferences.  If the type comment cannot be found, then
     * <code>JdtSourceUtils.getTypeCommentDefault(ICompilationUnit)</code>
     * will be used.
     * 
     * @param compilationUnit the compilation unit
     * @return the type comment
     */
    public static String getTypeComment(ICompilationUnit compilationUnit) {
        if (compilationUnit != null) {
            try {
                IPackageFragment packageFragment = (IPackageFragment) compilationUnit.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
                String packageName = packageFragment == null ? "" : packageFragment.getElementName(); //$NON-NLS-1$;
                String typeName = compilationUnit.getElementName();
                // Strips the 5-character ".java" suffix: "Foo.java" in package p becomes "p.Foo",
                // and a unit in the default package gives just "Foo".
                if (typeName.endsWith(".java"))
                    typeName = typeName.substring(0, typeName.length() - 5);//$NON-NLS-1$
                String qualifiedTypeName = (packageName.length() > 0) ? (packageName + "." + typeName) : typeName;//$NON-NLS-1$
                String comment = CodeGeneration.getTypeComment(compilationUnit, qualifiedTypeName, getLineSeparator());
                // Both a null comment and a CoreException fall back to the default.
                if (comment != null)
                    return comment;
            }
            catch (CoreException e) { /* Do nothing */ }
        }
        return JdtSourceUtils.getTypeCommentDefault(compilationUnit);
    }
    
    static final String JAVADOC_CONTEXT_NAME = "javadoc";//$NON-NLS-1$
}
