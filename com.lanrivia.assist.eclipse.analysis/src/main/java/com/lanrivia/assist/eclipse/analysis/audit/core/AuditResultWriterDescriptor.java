/*
 * Wraps one Eclipse extension configuration element that describes an audit result writer. The
 * getters read its id, name and file extension attributes with fallbacks, and createWriter
 * instantiates the writer class when asked. Nothing is cached, so every getter reads the element
 * again. Two comparators order descriptors. One sorts by display name. The other ranks ids by
 * their place in preferredIds and breaks ties by name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.Comparator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class AuditResultWriterDescriptor
{
	/* descriptors are sorted by name */
	public static final Comparator SORT_BY_NAME = new Comparator()
	{
		public int compare(Object object1, Object object2)
		{
			String name1 = ((AuditResultWriterDescriptor)object1).getName();
			String name2 = ((AuditResultWriterDescriptor)object2).getName();
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			return name1.compareTo(name2);
		}
	};
	
	/* special descriptors are preferred and sorted by name */
	public static final Comparator SORT_FOR_MENU = new Comparator()
	{
		// preferredIds is read only when compare runs, so it does not matter that the field is
		// declared after this comparator.
		public int compare(Object object1, Object object2)
		{
			int index1 = JLibUtils.indexOfEqualArrayElement(preferredIds, ((AuditResultWriterDescriptor)object1).getId(), preferredIds.length);
			int index2 = JLibUtils.indexOfEqualArrayElement(preferredIds, ((AuditResultWriterDescriptor)object2).getId(), preferredIds.length);
			// Descriptors whose ids get different indexes in preferredIds are ordered by those
			// indexes. Equal indexes fall through to name ordering.
			if (index1 != index2) {
				return index1 - index2;
			} else {
				return SORT_BY_NAME.compare(object1, object2);
			}
		}
	};
	
	/* preferred ids, in order of preference */
	private static final String[] preferredIds = {
		"com.lanrivia.assist.eclipse.audit.textResultWriter",
		"com.lanrivia.assist.eclipse.audit.tabSeparatedDataResultWriter",
		"com.lanrivia.assist.eclipse.audit.commaSeparatedDataResultWriter"
	};
	
	public static final String DEFAULT_FILE_NAME_PREFIX = "AuditViolations";
	
	private static final String ID_PREFIX = "com.lanrivia.assist.eclipse.audit.";
	private static final String ID_SUFFIX = "ResultWriter";
	
	private final IConfigurationElement _configurationElement;
	
	public AuditResultWriterDescriptor(IConfigurationElement configurationElement)
	{
		_configurationElement = configurationElement;
	}
	
	public String getId()
	{
		// A missing or empty id attribute becomes "unknown". getShortId and getName build on this
		// fallback.
		String id = _configurationElement.getAttribute("id");
		if (id != null && id.length() > 0) {
			return id;
		} else {
			return "unknown";
		}
	}
	
	/**
	 * Strips the common prefix and suffix independently, so an id that has only one of them loses
	 * just that part. For example, "com.lanrivia.assist.eclipse.audit.textResultWriter"
	 * gives "text".
	 */
	public String getShortId()
	{
		String result = getId();
		if (result.startsWith(ID_PREFIX)) {
			result = result.substring(ID_PREFIX.length());
		}
		if (result.endsWith(ID_SUFFIX)) {
			result = result.substring(0, result.length() - ID_SUFFIX.length());
		}
		return result;
	}
	
	public String getName()
	{
		String name = _configurationElement.getAttribute("name");
		if (name != null && name.length() > 0) {
			return name;
		} else {
			// A descriptor with neither a name nor an id therefore shows as "unknown".
			return getId();
		}
	}
	
	public String getFileExtension()
	{
		// A missing or empty fileExtension attribute gives "txt".
		String ext = _configurationElement.getAttribute("fileExtension");
		if (ext != null && ext.length() > 0) {
			return ext;
		} else {
			return "txt";
		}
	}
	
	public AuditResultWriter createWriter() {
		try {
			// The platform builds a new instance of the class named by the "class" attribute on
			// each call.
			return (AuditResultWriter) _configurationElement.createExecutableExtension("class");
		} catch (CoreException e) {
			// A failure is logged together with the class attribute value and reported as null, so
			// callers must check the result.
			Logger.log("Failed to instantiate audit result writer: " + _configurationElement.getAttribute("class"));
			return null;
		}
	}
}
