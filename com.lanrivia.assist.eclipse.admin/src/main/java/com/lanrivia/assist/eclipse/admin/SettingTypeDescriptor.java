package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.jlib.util.JLibUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor containing an instance of a setting type.
 * <p>
 * Since setting types can represent different setting descriptor classes, the
 * two types are separated to avoid artificial sub-classing.
 * <p>
 * All descriptors with the same type identifier will use the same descriptor
 * type instance.
 */
public class SettingTypeDescriptor
	extends JLibUtils
{
	/**
	 * Attribute names read from the setting type extension element.
	 */
	static final String ID_TAG = "id";
	static final String CLASS_TAG = "class";

	/** Underlying XML extension representing this type. */
	private final IConfigurationElement _extension;

	/** Descriptor type unique identifier. */
	private final String _identifier;

	/** Descriptor type instance. */
	private SettingType _type;


	/**
	 * Requires non-empty id and class attributes. The class is only checked for presence here and
	 * is not loaded until getType.
	 */
	public SettingTypeDescriptor(IConfigurationElement extension)
	{
		checkParameter("extension", extension != null);
		_extension = extension;

		_identifier = _extension.getAttribute(ID_TAG);
		checkParameter(ID_TAG, _identifier != null && _identifier.length() > 0);

		String className = _extension.getAttribute(CLASS_TAG);
		checkParameter(CLASS_TAG, className != null && className.length() > 0);
	}

	public String getIdentifier()
	{
		return _identifier;
	}

	/**
	 * Creates the type on the first call and caches it. If creation throws, nothing is cached, so
	 * a later call tries again.
	 */
	public SettingType getType() throws CoreException
	{
		if (_type == null)
		{
			_type = (SettingType) _extension.createExecutableExtension(CLASS_TAG);
			_type.setDescriptor(this);
		}
		return _type;
	}
}
