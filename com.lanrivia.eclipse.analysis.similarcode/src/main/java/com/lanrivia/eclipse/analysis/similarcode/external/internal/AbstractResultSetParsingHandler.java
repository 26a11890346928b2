/*
 * Drives SAX parsing of result-set XML through a stack of TagHandler scopes, one for each open
 * element. startElement asks the handler on top of the stack which of its possible children claims
 * the new tag, then pushes that handler. endElement calls finish on the top handler and then pops
 * it, so a handler has seen all its children by the time finish runs. Any tag that no child
 * handler claims is counted and gets VOID_SCOPE, which also takes every element nested inside it,
 * so unknown subtrees are skipped. Subclasses supply the top element's handler, and problems are
 * collected as violation strings.
 */
package com.lanrivia.eclipse.analysis.similarcode.external.internal;

import com.lanrivia.eclipse.analysis.similarcode.external.UnsupportedVersionException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractResultSetParsingHandler extends DefaultHandler {

	/**
	 * One scope of the parse; a subclass accepts or refuses a tag in selfElement and lists the
	 * handlers allowed beneath it in createPossibleChildren.
	 */
	protected abstract class TagHandler {
		
		private TagHandler[] possibleChildren;
		
		public abstract boolean selfElement(TagHandler parent, String tag, Attributes attributes) throws SAXException;
		
		/**
		 * Offers the tag to each possible child in order, and the first one whose selfElement
		 * returns true wins; so when two handlers would accept the same tag, the order of the
		 * array decides.
		 */
		public TagHandler childElement(String tag, Attributes attributes) throws SAXException {
			TagHandler handler;
			
			TagHandler[] children = getPossibleChildren();
			for (int i = 0; i < children.length; i++) {
				handler = children[i];
				if (handler.selfElement(this, tag, attributes)) {
					return handler;
				}
			};

			// No child matched, for example an unknown tag; it is counted, and its whole subtree
			// goes to VOID_SCOPE.
			skippedTag();
			return VOID_SCOPE;
		}
		
		protected TagHandler[] createPossibleChildren() throws SAXException {
			return new TagHandler[0];
		}

		/**
		 * Built once on first use and then cached, so each handler instance keeps the same child
		 * handlers for the whole parse.
		 */
		private TagHandler[] getPossibleChildren() throws SAXException {
			if (possibleChildren == null) {
				possibleChildren = createPossibleChildren();
			};

			return possibleChildren;
		}
	
		public void finish() throws SAXException {
		}
	}
	
	private static final String MISSING_ATTRIBUTE_VIOLATION_FORMAT = "<{0}> is missing attribute \"{1}\"";

	private static final String MISSING_TAG_VIOLATION_FORMAT = "<{0}> is missing child <{1}>";

	/**
	 * The format supported by this class.
	 */
	private static final int CUR_VERSION = DTD.RESULT_SET_VERSION_1;
	
	/**
	 * Version of last file parsed.
	 */
	private int fileVersion = -1;
	
	private Collection violations = new ArrayList();

	private int skippedTags = 0;

	/**
	 * Bottom of the stack; its only child is the subclass's top-element handler, so a root tag
	 * that handler refuses is skipped as a whole.
	 */
	protected final TagHandler ROOT_SCOPE = new TagHandler() {
	
		public boolean selfElement(TagHandler parent, String tag, Attributes attributes) throws SAXException {
			throw new AssertionError("Cannot be called");
		}
	
		protected TagHandler[] createPossibleChildren() throws SAXException {
			return new TagHandler[] { createTopElementHandler() };
		}
	};
	
	/**
	 * Has no possible children, so every tag nested under a skipped tag is also counted and mapped
	 * back to this scope.
	 */
	protected final TagHandler VOID_SCOPE = new TagHandler() {
	
		public boolean selfElement(TagHandler parent, String tag, Attributes attributes)
			throws SAXException {
			
			return true;
		}
	};
	
	abstract protected TagHandler createTopElementHandler();

	/**
	 * Stack of open scopes; the last entry is the current handler, and ROOT_SCOPE must be at the
	 * bottom before the first startElement.
	 */
	private List states = new LinkedList();

	public AbstractResultSetParsingHandler() {
		super();
		
		states.add(ROOT_SCOPE);
	}
	
	void violation(String violation) {
		violations.add(violation);
	}
	
	void missingAttributeViolation(final String elementName, final String attributeName) {
		violations.add(MessageFormat.format(MISSING_ATTRIBUTE_VIOLATION_FORMAT, new Object[] { elementName, attributeName}));
	}
	
	void missingTagViolation(final String elementName, final String childName) {
		violations.add(MessageFormat.format(MISSING_TAG_VIOLATION_FORMAT, new Object[] { elementName, childName }));
	}
	
	void skippedTag() {
		skippedTags++;
	}
	
	private void pushState(TagHandler state) {
		states.add(state);
	}

	/**
	 * finish runs while the handler is still on top, before it is removed.
	 */
	private void popState() throws SAXException {
		getHandler().finish();
		states.remove(states.size() - 1);
	}
	
	private TagHandler getHandler() {
		return (TagHandler)states.get(states.size() - 1);
	}
	
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
		TagHandler childHandler = getHandler().childElement(tag, attributes);
		if (childHandler == null) {
			throw new AssertionError("childElement() must not return null");
		};
		pushState(childHandler);
	}

	public void endElement(String uri, String localName, String tag) throws SAXException {
		popState();
	}
	
	/**
	 * Finishes any scopes still open, ending with ROOT_SCOPE, which leaves the stack empty.
	 */
	public void endDocument() throws SAXException {
		while (states.size() > 0) {
			popState();
		}
	}
	
	// Rejects files whose required minimum version is newer than the supported format
	protected void checkVersions(Attributes attributes) throws SAXException {
		String minVersion = attributes.getValue(DTD.RESULT_SET_MIN_VERSION_ATTR);
		if (minVersion == null) {
			missingAttributeViolation(DTD.RESULT_SET_TAG, DTD.RESULT_SET_MIN_VERSION_ATTR);
		} else {
			// A value that is not an integer makes Integer.valueOf throw NumberFormatException,
			// which this method does not catch; a min-version of 2 against a supported version of
			// 1 is rejected below.
			int minVersionInt = Integer.valueOf(minVersion).intValue();
			if (minVersionInt > CUR_VERSION) {
				throw new SAXException(new UnsupportedVersionException(minVersionInt, CUR_VERSION));
			};
		};

		String curVersion = attributes.getValue(DTD.RESULT_SET_VERSION_ATTR);
		if (curVersion == null) {
			missingAttributeViolation(DTD.RESULT_SET_TAG, DTD.RESULT_SET_VERSION_ATTR);
			// With no version attribute, a violation is recorded and the file is treated as
			// version 1.
			fileVersion = DTD.RESULT_SET_VERSION_1;
		} else {
			fileVersion = Integer.valueOf(curVersion).intValue();
		};
	}

	public String[] getViolations() {
		return (String[])violations.toArray(new String[violations.size()]);
	}
	
	/**
	 * The version number of the last file parsed or -1 if no
	 * file parsed. 
	 * @return int file version
	 */
	public int getFileVersion() {
		return fileVersion;
	}
}
