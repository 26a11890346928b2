package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.assist.eclipse.ant.data.NameValueList;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;
import com.lanrivia.assist.eclipse.core.ui.dialog.InputCountDownPrompter;
import com.lanrivia.jlib.util.JLibUtils;

import java.util.Collection;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.window.Window;

/**
 * This ant model prompts for the values of one or more ant properties using the count-down prompter
 * ({@link com.lanrivia.assist.eclipse.core.ui.dialog.InputCountDownPrompter}).
 */
public class PropertyPromptAntModel extends AbstractBuildAntModel
{
	/** Xml tag title */
	public final static String TITLE_TAG = "title";
	/** Default title value */
	public final static String TITLE_DEFAULT = "";
	/** Xml tag message */
	public final static String MESSAGE_TAG = "message";
	/** Default message value */
	public final static String MESSAGE_DEFAULT = "";
	/** Xml tag seconds */
	public final static String SECONDS_TAG = "seconds";
	/** Default seconds value */
	public final static int SECONDS_DEFAULT = 0;
	/** Xml tag property */
	public final static String PROPERTY_TAG = "property";
	/** Default property value */
	public final static String PROPERTY_DEFAULT = "";
	/** Xml tag initial value */
	public final static String INITIAL_VALUE_TAG = "initialValue";
	/** Default initial value */
	public final static String INITIAL_VALUE_DEFAULT = "";

	/** The name used when an ant property value is not known */
	private final static String UNKNOWN_PROPERTY_NAME = "_unknown_property_";
	/** The ant property name prefix used for storing and retrieving ant properties from preferences */
	private static final String PROPERTY_VALUE_PREF_STORE_PREFIX = "ant.property.prompt.value.";

	/** The list of name-value pairs used for each property to be prompt */
	private NameValueList _nameValueList = NameValueList.newEmbeddedList();
	/** The property name used for backward compat with older scripts */
	private String _singlePropertyName;
	/** The initial value used for backward compat with older scripts */
	private String _singlePropertyValue;

	/** The prompter title */
	private String _title = TITLE_DEFAULT;
	/** The prompter message */
	private String _message = MESSAGE_DEFAULT;
	/** The seconds until closing the prompter */
	private int _seconds = SECONDS_DEFAULT;
	/** The prompted values */
	private String[] _finalValues;

	/**
	 * Public constructor
	 */
	public PropertyPromptAntModel()
	{
		super();
	}

	/**
	 * @return the title of the prompter.
	 */
	public String getTitle()
	{
		return _title;
	}

	/**
	 * @param title the title for the prompter.
	 */
	public void setTitle(String title)
	{
		_title = title;
	}

	/**
	 * @return the message used for the prompter.
	 */
	public String getMessage()
	{
		return _message;
	}

	/**
	 * @param message the message to display in the prompter.
	 */
	public void setMessage(String message)
	{
		_message = message;
	}

	/**
	 * @return the number of seconds until closing the prompter automatically.
	 */
	public int getSeconds()
	{
		return _seconds;
	}

	/**
	 * @param seconds the number of seconds until closing the prompter automatically.
	 */
	public void setSeconds(int seconds)
	{
		_seconds = seconds;
	}

	/**
	 * @param property the ant property name (backward compat).
	 */
	public void setProperty(String property)
	{
		// Ant reports a missing or empty name as a build failure here, before anything is stored.
		if( property == null || property.length() == 0 )
			throw new BuildException("Invalid property name");
		_singlePropertyName = property;
		// The property and initialValue attributes may come in either order. The value is held
		// until the name is known, and a later value rewrites the entry.
		initSingleProperty();
	}

	/**
	 * @param value the ant property value (backward compat).
	 */
	public void setInitialValue(String value)
	{
		if( value == null )
			throw new BuildException("Invalid initial value");
		_singlePropertyValue = value;
		initSingleProperty();
	}

	/** Initialize the nameValueList with the single property (backward compat) */
	private void initSingleProperty()
	{
		// Without a name there is no entry to write; setProperty calls this again once the name
		// arrives.
		if( _singlePropertyName != null )
			_nameValueList.setValue(_singlePropertyName, _singlePropertyValue);
	}

	/**
	 * @param elem Appends additional ant properties.
	 */
	public void addText(String elem)
	{
		_nameValueList.addText(elem);
	}

	/**
	 * @return the nameValueList containing the ant properties and initial values.
	 */
	public NameValueList getNameValueList()
	{
		return _nameValueList;
	}

	/**
	 * @param nameValueList the list of properties and initial values.
	 */
	public void setNameValueList(NameValueList nameValueList)
	{
		JLibUtils.checkParameter("nameValueList", nameValueList != null);
		_nameValueList = nameValueList;
	}

	/**
	 * Called before executing the operation to validate the ant attributes.
	 */
	protected void validateOperation() throws BuildException
	{
		// At least one name is needed, whether from the property attribute, addText or
		// setNameValueList.
		if( _nameValueList.getNames().size() == 0 )
			throw new BuildException("No property specified");
	}

	/**
	 * Executes the operation.
	 */
	protected void executeOperation() throws BuildException
	{
		// Retrieve the ant properties names, values, and preference keys (if $-format)
		Preferences prefs = CodeProCorePlugin.getDefault().getPluginPreferences();
		// The TreeSet sorts the names alphabetically. propNames, initValues, prefKeys and
		// _finalValues all share this index order.
		final Collection sortedNames =
			new TreeSet(_nameValueList.getNames()); /* This list keeps the prompter sorted */
		final String[] propNames = (String[])sortedNames.toArray(new String[sortedNames.size()]);
		final String[] initValues = new String[propNames.length];
		final String[] prefKeys = new String[propNames.length];
		for( int i = 0; i < propNames.length; i++ )
		{
			String eachName = propNames[i];
			String eachValue = _nameValueList.getValue(eachName);
			// A value such as "${last.dir}" gives the pref key
			// "ant.property.prompt.value.last.dir". A value not in this form keeps a null pref key
			// and is never saved back.
			if( eachValue != null && eachValue.startsWith("${") && eachValue.endsWith("}") )
			{
				// Build pref key
				String eachPrefKey = new StringBuffer(
					PROPERTY_VALUE_PREF_STORE_PREFIX).
						append(eachValue.substring(2, eachValue.length() - 1)).toString();
				logAttribute("pref key", eachPrefKey);
				prefKeys[i] = eachPrefKey;
				// Load new value
				eachValue = prefs.getString(eachPrefKey);
				// An empty stored preference counts as absent, so the current ant property value
				// is used instead.
				if( eachValue != null && eachValue.length() == 0 )
					eachValue = null; /* Fall back to current ant property value */
			}
			// A literal initial value is used as is. A null falls back to the project property,
			// which may also be null.
			if( eachValue == null ) /* Maybe previously assigned in this execution... */
				eachValue = getProject().getProperty(eachName);
			initValues[i] = eachValue;
		} // for each prop name
		// Complete prompter data
		if( _title == null || _title.length() == 0)
			_title = "Property Prompt";
		// Like the title above, an empty message is replaced in the field itself, so getMessage
		// returns the default after execution.
		if( _message == null || _message.length() == 0)
			_message = "Please enter a value";
		// Prompt for properties
		CodeProUI.syncExec(
			new Runnable()
			{
				public void run()
				{
					// The dialog is built inside the runnable given to CodeProUI.syncExec. Its
					// results come back only through _finalValues, which is read right after the
					// call.
					InputCountDownPrompter prompter = new InputCountDownPrompter(
						CodeProUI.getShell(), _title, _message, propNames,
						initValues, 0, _seconds);
					// Any result other than OK leaves _finalValues null, which the check below
					// turns into a BuildException.
					if( prompter.open() == Window.OK )
						_finalValues = prompter.getValues();
					else
						_finalValues = null;
				}
			});
		// On cancel, no property is set and no preference is saved.
		if( _finalValues == null )
			throw new BuildException(
				"User cancel");
		// Assign property values, and save preferences
		for( int i = 0; i < propNames.length; i++ )
		{
			String eachName = propNames[i];
			String eachValue = _finalValues[i];
			String eachPrefKey = prefKeys[i];
			// Only entries given as "${...}" are remembered, so the next run offers the value
			// entered now.
			if( eachPrefKey != null )
			{
				prefs.setValue(eachPrefKey, eachValue);
			}
			if( eachValue != null ) /* The original value may have been null if there was no default */
			{
				getProject().setProperty(eachName, eachValue);
			}
		}
	}

}
