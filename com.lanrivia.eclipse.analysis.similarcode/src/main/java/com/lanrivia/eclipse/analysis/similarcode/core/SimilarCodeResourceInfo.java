package com.lanrivia.eclipse.analysis.similarcode.core;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;

import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/**
 * This class provides information about a specific resource within the context of
 * matches and other SimilarCode results.
 */
public class SimilarCodeResourceInfo implements SimilarCodeCounts, IAdaptable {
	private final IFile file;
	private final SCSequence[] sequences;
	private final SimilarCodeMatch[] matches;
	/**
	 * Soft references let the compilation unit and the document be reclaimed under memory
	 * pressure. Each is rebuilt on its next access.
	 */
	private SoftReference javaModel;
	private SoftReference document;
	private String className;
	private String packageName;
	/**
	 * A separate flag is needed because null names are a valid cached result (no primary type).
	 * This way the lookup runs only once either way.
	 */
	private boolean namesFetched = false;
	
	public SimilarCodeResourceInfo(IFile file, SCSequence[] sequences, SimilarCodeMatch[] matches) {
		if (file == null) {
			throw new IllegalArgumentException();
		}
		this.file = file;
		this.sequences = sequences;
		this.matches = matches;
	}

	/** Return the underlying file for this resource information. */
	public IFile getFile() {
		return file;
	}
	
	/** 
	 * Get all the sequences for this file.
	 * 
	 * @return the sequences, in some unspecified order.
	 * @see #getMatches()
	 */
	public SCSequence[] getSequences() {
		return sequences;
	}
	
	/**
	 * Get all the SimilarCode matches that applied to this file.
	 *
	 * @return the matches, in some unspecified order.
	 */
	public SimilarCodeMatch[] getMatches() {
		return matches;
	}
	
	/**
	 * Get the size of {@link #getSequences()}.
	 *  
	 * @return the size of {@link #getSequences()}.
	 */
	public int getSequenceCount() {
		return sequences.length;
	}
	
	/**
	 * Get the size of {@link #getMatches()}.
	 *  
	 * @return the size of {@link #getMatches()}.
	 */
	public int getMatchCount() {
		return matches.length;
	}

	/**
	 * Return the Java model for this resource, which may be cached.
	 * 
	 * @return the ICompilationUnit for this resource.
	 */
	public ICompilationUnit getJavaModel() {
		if (javaModel != null && javaModel.get() != null) {
			return (ICompilationUnit) javaModel.get(); 
		}
		// This runs when the model was never created or has been reclaimed.
		ICompilationUnit model = (ICompilationUnit) JavaCore.create(file);
		javaModel =  new SoftReference(model);
		return model;
	}
	
	private void needNames() {
		if (!namesFetched) {
			ICompilationUnit unit = getJavaModel();
			IType type = unit.findPrimaryType();
			if (type == null) {
				className = null;
				packageName = null;
			} else {
				className = type.getElementName();
				packageName = type.getPackageFragment().getElementName();
			}
			namesFetched = true;
		}
	}
	
	/**
	 * Return the name of the class defined in the file (the last part of the
	 * name, not including the package).  This result may be cached.
	 *
	 * @return the class name, or <code>null</code> if this cannot be determined.
	 */
	public String getClassName() {
		needNames();
		return className;
	}
	
	/**
	 * Return the name of the package this resource is defined in.
	 * This result may be cached.
	 * 
	 * @return the package name, or <code>null</code> if this cannot be determined.
	 */
	public String getPackageName() {
		needNames();
		return packageName;
	}

	private String readText() {
		ResourceNode node = new ResourceNode(file);
		byte[] content = node.getContent();
		String text;
		try {
			text = new String(content, node.getCharset());
		} catch (UnsupportedEncodingException e) {
			SimilarCodeAnalyzer.swallow(e, "Cannot parser contents of " + file + " into a String.");
			// If the charset is unsupported, the document holds this placeholder text instead of
			// the file contents.
			text = "Unsupported charset: " + node.getCharset();
		}
		return text;
	}
	
	/**
	 * Return an IDocument for the underlying resource, perhaps cached.
	 * 
	 * @return the cached document.
	 */
	public IDocument getDocument() {
		// The referent is read once into a local variable, so a reclaim after the check cannot
		// turn the result into null.
		IDocument o = null;
		if (document != null) {
			o = (IDocument) document.get(); 
		}
		if (o == null) {
			o = new Document(readText());
			document = new SoftReference(o);
		}
		return o;
	}

	/**
	 * The class objects are looked up by name on first use and cached here.
	 */
	private static Class iFileClass;
	private static Class iResourceClass;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		{
			// Only IFile and IResource adapters are answered, both with the file; any other
			// adapter gets null.
			Class fileClass = iFileClass; 
			if (fileClass == null) {
				try {
					fileClass = Class.forName("org.eclipse.core.resources.IFile");
				} catch (ClassNotFoundException e) {
					// A missing class is rethrown as an error, not returned as null.
					throw new NoClassDefFoundError(e.getMessage());
				}
				iFileClass = fileClass;
			}
			if (adapter != fileClass) {
				Class resourceClass = iResourceClass; 
				if (resourceClass == null) {
					try {
						resourceClass = Class.forName("org.eclipse.core.resources.IResource");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					iResourceClass = resourceClass;
				}
				if (adapter != resourceClass) {
					return null;
				}
			}
		}
		return file;
	}	
}
