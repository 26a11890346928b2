package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;

/**
 * An abstract base class for audit rules that disallow certain exceptions from
 * being used.
 */
public abstract class DisallowedExceptionsAuditRule extends
		CompilationUnitAuditRule {
	/**
	 * Cache, null until the first read. After that the preference store is not reread; only
	 * setDisallowedExceptions replaces it.
	 */
	protected ExceptionInfo[] disallowedExceptions;
	
	protected static final String DISALLOWED_EXCEPTIONS_PREFERENCE_SUFFIX = ".disallowedExceptions";

	/**
	 * Gets the list of disallowed exceptions.
	 * 
	 * @return An array of exception descriptors for the disallowed exceptions.
	 */
	public ExceptionInfo[] getDisallowedExceptions() {
		if (disallowedExceptions == null) {
			// Get or initialize the property depending on its existence
			String property = getPreferenceIdentifier()
				+ DISALLOWED_EXCEPTIONS_PREFERENCE_SUFFIX;
			// The default is the encoded default list:
			// java.lang.Error*,java.lang.Exception,java.lang.RuntimeException,java.lang.Throwable.
			getPreferenceStore().setDefault(property, toString(getDefaultDisallowedExceptions()));

			// Get the value and parse the exception info if it's not empty
			String value = getPreferenceStore().getString(property);
			// An empty preference means nothing is disallowed. This gives an empty array, never
			// null.
			if (value.length()!=0) {
				String[] infoStrings = StringUtilities.splitString(value, ",",
						true);
				disallowedExceptions = new ExceptionInfo[infoStrings.length];
				for (int index = 0; index < infoStrings.length; index++) {
					// Each comma-separated entry is parsed on its own; a trailing '*' marks a
					// subclass entry.
					disallowedExceptions[index] = new ExceptionInfo(
							infoStrings[index]);
				}
			} else {
				disallowedExceptions = new ExceptionInfo[0];
			}
		}

		// Return the exceptions
		return disallowedExceptions;
	}

	/**
	 * Only Error carries '*' and also matches its subclasses. The other three match only that
	 * exact class.
	 */
	public ExceptionInfo[] getDefaultDisallowedExceptions() {
		return new ExceptionInfo[] {
				new ExceptionInfo("java.lang.Error*"),
				new ExceptionInfo("java.lang.Exception"),
				new ExceptionInfo("java.lang.RuntimeException"),
				new ExceptionInfo("java.lang.Throwable") };
	}

	/**
	 * Sets the list of disallowed exceptions.
	 * 
	 * @param exceptions
	 *            The exceptions to be disallowed
	 */
	public void setDisallowedExceptions(ExceptionInfo[] exceptions) {
		String value = getPreferenceIdentifier()
			+ DISALLOWED_EXCEPTIONS_PREFERENCE_SUFFIX;
		// The stored string and the cache are updated together. The cache keeps the caller's array
		// itself, not a copy.
		getPreferenceStore().setValue(value, toString(exceptions));

		this.disallowedExceptions = exceptions;
	}

	/**
	 * Returns the exception info describing the disallowed exception that this
	 * name describes.
	 * 
	 * @param name
	 *            The exception name to check
	 * @return The exception info for the exception if the exception should not
	 *         be used, or <code>null</code> if otherwise
	 */
	public ExceptionInfo getDisallowingException(Name name) {
		// Entries are tried in list order, and the first one that matches is returned.
		ExceptionInfo[] exceptions = getDisallowedExceptions();
		for (int index = 0; index < exceptions.length; index++) {
			if (exceptions[index].isDisallowed(name)) {
				return exceptions[index];
			}
		}
		return null;
	}

	/**
	 * Returns the exception info describing the disallowed exception that this
	 * type binding describes.
	 * 
	 * @param binding
	 *            The exception binding to check
	 * @return The exception info for the exception if the exception should not
	 *         be used, or <code>null</code> if otherwise
	 */
	public ExceptionInfo getDisallowingException(ITypeBinding binding) {
		ExceptionInfo[] exceptions = getDisallowedExceptions();
		for (int index = 0; index < exceptions.length; index++) {
			if (exceptions[index].isDisallowed(binding)) {
				return exceptions[index];
			}
		}
		return null;
	}

	/**
	 * Returns the exception info describing the disallowed exception that this
	 * type describes.
	 * 
	 * @param type
	 *            The exception type to check
	 * @return The exception info for the exception if the exception should not
	 *         be used, or <code>null</code> if otherwise
	 */
	public ExceptionInfo getDisallowingException(Type type) {
		ExceptionInfo[] exceptions = getDisallowedExceptions();
		for (int index = 0; index < exceptions.length; index++) {
			if (exceptions[index].isDisallowed(type)) {
				return exceptions[index];
			}
		}
		return null;
	}

	/**
	 * Returns a string representation of the given exception info array,
	 * suitable for storage/retrieval from a preference store.
	 * 
	 * @param info
	 *            The exception info array to be encoded as a string
	 * @return The string representation
	 */
	protected String toString(ExceptionInfo[] info) {
		// Inverse of the parsing above: encodings joined by commas, e.g.
		// "java.lang.Error*,java.lang.Exception".
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < info.length; i++) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(info[i].getEncoding());
		}
		return buf.toString();
	}

	/**
	 * A wrapper for information about a disallowed exception.
	 */
	public class ExceptionInfo {
		/**
		 * The fully qualified name of the exception.
		 */
		protected String className;

		/**
		 * An indication of whether subclasses of the exception are also
		 * disallowed.
		 */
		protected boolean includesSubclasses;

		/**
		 * Creates a new exception info.
		 * 
		 * @param className
		 *            The fully qualified name of the exception
		 * @param includesSubclasses
		 *            true if subclasses of the exception should be disallowed
		 */
		public ExceptionInfo(String className, boolean includesSubclasses) {
			this.className = className;
			this.includesSubclasses = includesSubclasses;
		}

		/**
		 * Creates a new exception info by parsing given info that represents
		 * the information encoded into a string format. The general information
		 * is that the className may be suffixed with a '*' to indicate that
		 * subclasses of the exception are also disallowed.
		 * 
		 * @param info
		 *            The exception information
		 */
		public ExceptionInfo(String info) {
			if (info.endsWith("*")) //$NON-NLS-1$
			{
				// "java.lang.Error*" becomes className "java.lang.Error" with subclasses included.
				this.className = info.substring(0, info.length() - 1);
				this.includesSubclasses = true;
			} else {
				this.className = info;
				this.includesSubclasses = false;
			}
		}

		/**
		 * Gets the fully qualified name of the exception.
		 * 
		 * @return The fully qualified name of the exception
		 */
		public String getClassName() {
			return className;
		}

		/**
		 * Gets the indication of whether subclasses of the exception are also
		 * disallowed.
		 * 
		 * @return true if subclasses of the exception should be disallowed, or
		 *         false otherwise
		 */
		public boolean getIncludesSubclasses() {
			return includesSubclasses;
		}

		/**
		 * Returns an indication of whether the given class identifier represents
		 * a disallowed exception.
		 * 
		 * @param name
		 *            The identifier to check
		 * @return <code>true</code> if the identifier represents a
		 *         disallowed exception, <code>false</code> if otherwise
		 */
		public boolean isDisallowed(Name name) {
			// If we have a resolved type binding, use it
			IBinding binding = name.resolveBinding();
			// A name can resolve to a non-type binding. Only type bindings take the exact path;
			// everything else falls back to text matching.
			if (binding instanceof ITypeBinding) {
				return isDisallowed((ITypeBinding) binding);
			}

			// Otherwise, let's try to use the name.
			String simpleName = ASTNodeUtilities.toString(name);

			// If it exactly equals the name of the class we are checking
			// against,
			// return true.
			if (simpleName.equals(className)) {
				// The text fallback ignores includesSubclasses; it never walks a hierarchy.
				return true;
			}

			// If the name can be on the right side of the class we are
			// checking
			// as long as the extra doesn't take us to the right of an
			// additional
			// '.', return true.
			int index = className.length() - simpleName.length() - 1;
			if (index >= 0) {
				if (className.charAt(index) == '.' && className.endsWith(simpleName)) {
					return true;
				}
			}

			// Well, it's not disallowed.
			return false;
		}

		/**
		 * Returns an indication of whether the given type represents a
		 * disallowed exception.
		 * 
		 * @param type
		 *            The exception type to check
		 * @return <code>true</code> if the exception is disallowed,
		 *         <code>false</code> if otherwise
		 */
		public boolean isDisallowed(Type type) {
			// If unable to resolve, we'll have to revert to guessing
			ITypeBinding binding = type.resolveBinding();
			if (binding != null) {
				// A resolved binding always takes precedence over guessing from the source text.
				return isDisallowed(binding);
			}
	
			// Correct type cast based on node type
			if (type.isSimpleType()) {
				// Let's try to guess.
				return isDisallowed(((SimpleType) type).getName());
			} else {
				// Other unresolved types are never reported.
				return false;
			}
		}

		/**
		 * Returns an indication of whether the given type represents a
		 * disallowed exception.
		 * 
		 * @param binding
		 *            The exception binding to check
		 * @return <code>true</code> if the exception is disallowed,
		 *         <code>false</code> if otherwise
		 */
		public boolean isDisallowed(ITypeBinding binding) {
			// If we don't allow subclasses, then just match against the fully
			// qualified name using a simple string comparison.

			if (!includesSubclasses) {
				// The fully qualified name includes enclosing types, e.g. "java.io.IOException".
				String qualifiedName = binding.getQualifiedName();
				return qualifiedName.equals(className.replace('$', '.'));
			}

			// If we allow subclasses, we have to check our type and all super
			// classes against the fully qualified name. If any contain the
			// disallowed fully qualified name, then it should be disallowed.
			for (ITypeBinding currentBinding = binding; currentBinding!=null; currentBinding = currentBinding
				.getSuperclass()) {
				String qualifiedName = currentBinding.getQualifiedName();
				if (qualifiedName.equals(className.replace('$', '.'))) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Get the String that represents this exception info.
		 * 
		 * @return The String that represents this exception info.
		 */
		public String getEncoding() {
			// Round-trips with the parsing constructor: the '*' suffix is restored only for
			// subclass entries.
			if (this.includesSubclasses) {
				return className + "*"; //$NON-NLS-1$
			} else {
				return className;
			}
		}
	}

}
