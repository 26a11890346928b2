package com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.debug.Logger;

public class UseValidSWTStylesAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Listing format: entries are separated by ';', each as "qualified.Name=groups". Groups are
	 * separated by ',' and the styles within one group by '|'. An entry with nothing after '='
	 * lists no styles. Entries are looked up only by exact name, so Button gets only its own three
	 * groups and nothing from Control or Widget. The last entry has no trailing ';'.
	 */
	public static final String VALID_WIDGET_STYLES_v3_5 = 
		"org.eclipse.swt.widgets.Widget=" +
			"SWT.None|SWT.NONE|SWT.NULL;" +
		"org.eclipse.swt.widgets.Caret=;" +
		"org.eclipse.swt.widgets.Control=" +
			"SWT.BORDER," +
			"SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.Button=" +
			"SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE," +
			"SWT.FLAT," +
			"SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.Label=" +
			"SWT.SEPARATOR," +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE," +
			"SWT.CENTER|SWT.LEFT|SWT.RIGHT," +
			"SWT.WRAP;" +
		"org.eclipse.swt.widgets.Link=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.ProgressBar=" + 
			"SWT.SMOOTH," +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.INDETERMINATE;" +
		"org.eclipse.swt.widgets.Sash=" +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SMOOTH;" +
		"org.eclipse.swt.widgets.Scale=" +
			"SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.widgets.Scrollable=" +
			"SWT.H_SCROLL," +
			"SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Composite=" +
			"SWT.NO_BACKGROUND," +
			"SWT.NO_FOCUS," +
			"SWT.NO_MERGE_PAINTS," +
			"SWT.NO_REDRAW_RESIZE," +
			"SWT.NO_RADIO_GROUP," +
			"SWT.EMBEDDED," +
			"SWT.DOUBLE_BUFFERED;" +
		"org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
		"org.eclipse.swt.widgets.Canvas=;" +// no styles apply to this class
		"org.eclipse.swt.custom.AnimatedProgress=" +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.BORDER;" +
		"org.eclipse.swt.custom.CLabel=" +
			"SWT.LEFT|SWT.RIGHT|SWT.CENTER," +
			"SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.widgets.Decorations=" +
			"SWT.SHELL_TRIM|SWT.DIALOG_TRIM," +
			"SWT.BORDER," +
			"SWT.CLOSE," +
			"SWT.MIN," +
			"SWT.MAX," +
			"SWT.NO_TRIM," +
			"SWT.RESIZE," +
			"SWT.TITLE," +
			"SWT.ON_TOP," +
			"SWT.TOOL;" +
		"org.eclipse.swt.widgets.Shell=" +
			"SWT.SHELL_TRIM|SWT.DIALOG_TRIM," +
			"SWT.BORDER," +
			"SWT.CLOSE," +
			"SWT.MIN," +
			"SWT.MAX," +
			"SWT.NO_TRIM," +
			"SWT.RESIZE," +
			"SWT.TITLE," +
			"SWT.ON_TOP," +
			"SWT.TOOL," +
			"SWT.SHEET," +
			"SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
		"org.eclipse.swt.opengl.GLCanvas=;" +// no styles apply to this class
		"org.eclipse.swt.custom.StyledText=" +
			"SWT.FULL_SELECTION," +
			"SWT.MULTI," +
			"SWT.READ_ONLY," +
			"SWT.SINGLE," +
			"SWT.WRAP;" +
		"org.eclipse.swt.custom.TableCursor=" +
			"SWT.BORDER;" +
		"org.eclipse.swt.custom.CBanner=;" +// no styles apply to this class
		"org.eclipse.swt.custom.CCombo=" +
			"SWT.BORDER," +
			"SWT.READ_ONLY," +
			"SWT.FLAT;" +
		"org.eclipse.swt.widgets.Combo=" +
			"SWT.DROP_DOWN|SWT.SIMPLE," +
			"SWT.READ_ONLY;" +
		"org.eclipse.swt.widgets.CoolBar=" +
			"SWT.FLAT," +
			"SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.custom.CTabFolder=" +
			"SWT.CLOSE," +
			"SWT.TOP|SWT.BOTTOM," +
			"SWT.FLAT," +
			"SWT.BORDER," +
			"SWT.SINGLE," +
			"SWT.MULTI;" +		
		"org.eclipse.swt.widgets.DateTime=" + 
			"SWT.DATE|SWT.TIME|SWT.CALENDAR," + 
			"SWT.SHORT|SWT.MEDIUM|SWT.LONG," +
			"SWT.DROP_DOWN;" +
		"org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Group=" +
			"SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.ole.win32.OleClientSite=" +
			"SWT.BORDER;" +
		"org.eclipse.swt.ole.win32.OleControlSite="+ 
			"SWT.BORDER;" +	
		"org.eclipse.swt.ole.win32.OleFrame="+
			"SWT.BORDER;" +
		"org.eclipse.swt.custom.SashForm=" +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SMOOTH;" +
		"org.eclipse.swt.custom.ScrolledComposite=" +
			"SWT.H_SCROLL," +
			"SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Spinner=" +
			"SWT.READ_ONLY," +
			"SWT.WRAP;" +
		"org.eclipse.swt.widgets.TabFolder=" +
			"SWT.TOP|SWT.BOTTOM;" +
		"org.eclipse.swt.widgets.Table=" +
			"SWT.SINGLE|SWT.MULTI," +
			"SWT.CHECK," +
			"SWT.FULL_SELECTION," +
			"SWT.HIDE_SELECTION," +
			"SWT.VIRTUAL," + 
			"SWT.NO_SCROLL;" +
		"org.eclipse.swt.custom.TableTree=" +
			"SWT.SINGLE|SWT.MULTI," +
			"SWT.CHECK," +
			"SWT.FULL_SELECTION;" +
		"org.eclipse.swt.widgets.ToolBar=" +
			"SWT.FLAT," +
			"SWT.WRAP," +
			"SWT.RIGHT," +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SHADOW_OUT;" +
		"org.eclipse.swt.widgets.Tree=" +
			"SWT.SINGLE|SWT.MULTI," +
			"SWT.CHECK," +
			"SWT.FULL_SELECTION," +
			"SWT.VIRTUAL," + 
			"SWT.NO_SCROLL;" +
		"org.eclipse.swt.custom.ViewForm=" +
			"SWT.BORDER," +
			"SWT.FLAT;" +
		"org.eclipse.swt.widgets.List=" +
			"SWT.SINGLE|SWT.MULTI;" +
		"org.eclipse.swt.widgets.Text=" +
			"SWT.CENTER|SWT.LEFT|SWT.RIGHT," +
			"SWT.MULTI|SWT.SINGLE," +
			"SWT.PASSWORD," +
			"SWT.READ_ONLY," +
			"SWT.WRAP," +
			"SWT.SEARCH," +
			"SWT.ICON_CANCEL," +
			"SWT.ICON_SEARCH;" +
		"org.eclipse.swt.widgets.Slider=" +
			"SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.dnd.DragSource=" +
			"DND.DROP_NONE|DND.DROP_COPY," +
			"DND.DROP_NONE|DND.DROP_MOVE," +
			"DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.dnd.DropTarget=" +
			"DND.DROP_NONE|DND.DROP_COPY," +
			"DND.DROP_NONE|DND.DROP_MOVE," +
			"DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.widgets.IME=;" + // no styles apply to this class
		"org.eclipse.swt.widgets.Item=;" + /* no styles apply to this class */
		"org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
		"org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
		"org.eclipse.swt.widgets.ExpandItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.MenuItem=" +
			"SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
		"org.eclipse.swt.widgets.TabItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.TableColumn=" +
			"SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TableItem=;" +// no styles apply to this class
		"org.eclipse.swt.custom.TableTreeItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.ToolItem=" +
			"SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
		"org.eclipse.swt.widgets.TrayItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.TreeColumn=" +
			"SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TreeItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.Menu=" +
			"SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP," +
			"SWT.NO_RADIO_GROUP," +
			"SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
		"org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
		"org.eclipse.swt.widgets.Tray=";// no styles apply to this class

	// -- Methods from the Abstract and Interface hierarchies -------------

	public int getDefaultSeverity( )
	{
		return 2;
	}

	// -- Other Utility Methods -------------------------------------------

	/**
	 * Get the valid widget styles from a preference store.
	 * @return The valid widget styles, in string listing format
	 */
	public String getWidgetStyles( )
	{
		// Register the default value, then read the stored preference.
		String ruleID = getPreferenceIdentifier( );
		// The key is the rule's preference identifier plus ".validWidgetSets", shared with
		// setValidWidgetStyles.
		String inStyleSetting = ruleID + ".validWidgetSets";
		String identifiedValidWidgetStyles = null;
		// Registering the default before reading means a store with no value for this key returns
		// the built-in table instead of the store's empty default. Any value saved by
		// setValidWidgetStyles overrides it.
		getPreferenceStore( ).setDefault( inStyleSetting,this.getDefaultWidgetStyles( ) );
		identifiedValidWidgetStyles = getPreferenceStore( ).getString( inStyleSetting );
		return identifiedValidWidgetStyles;
	}
	
	/**
	 * The default valid widget styles, currently the Eclipse 3.5 set.
	 * @return The default valid widget styles in string listing format.
	 */
	public String getDefaultWidgetStyles( )
	{
		// This logs on every call, and every read through getWidgetStyles() registers the default
		// again, so each lookup writes a log entry.
		Logger.log( "Do not yet have default Widgets styles for your version of Eclipse, using Eclipse 3.5 version." );
		return VALID_WIDGET_STYLES_v3_5;
	}

	/**
	 * Set the valid widget style settings in the preference store.
	 * @param validWidgetSets The valid widget style settings.
	 */
	public void setValidWidgetStyles( String validWidgetSets )
	{
		// The key must stay identical to the one built in getWidgetStyles(), or saved settings
		// will not be read back.
		getPreferenceStore( ).setValue( getPreferenceIdentifier( ) + ".validWidgetSets",
										validWidgetSets );
	}

	/**
	 * Get the widget fully qualified names.
	 * @return The qualified names of the widgets in the valid widget styles.
	 */
	public String[ ] getWidgetQualifiedNames( )
	{
		// An empty stored listing yields no names instead of one empty entry.
		if ( getWidgetStyles( ).length( ) == 0 )
		{
			return new String[ 0 ];
		}

		String[ ] widgetsSplitApart = StringUtilities.splitString( getWidgetStyles( ),
																   ";",
																   false );
		String[ ] widgetQualifiedNames = new String[ widgetsSplitApart.length ];
		for ( int i = 0 ; i < widgetQualifiedNames.length ; i++ )
		{
			// Same rule as the lookup below: every entry needs an '=' because the substring uses
			// its index.
			int indexOfEquals = widgetsSplitApart[ i ].indexOf( '=' );
			if ( indexOfEquals == -1 )
			{
				Logger.log( "The valid widget styles String set is in an incorrect format, no '=' character found between ';' characters, "
							+ System.getProperty( "line.separator" )
							+ "getValidWidgetStyles() = "
							+ getWidgetStyles( ) );
			}
			widgetQualifiedNames[ i ] = widgetsSplitApart[ i ].substring( 0,
																		  indexOfEquals );
		}

		return widgetQualifiedNames;
	}

	/**
	 * Get the valid widget styles in String listing format that matches the passed in
	 * qualified name.
	 * @param qualifiedName The Class qualified name.
	 * @return The valid widget styles in String listing format, never <code>null</code>,
	 *         just empty.
	 */
	public String getWidgetStyles( String qualifiedName )
	{
		// The stored listing is read again on each call, so changes made through
		// setValidWidgetStyles take effect on the next lookup.
		String validWidgetSets = getWidgetStyles( );
		String[ ] widgetsSplitApart = StringUtilities.splitString( validWidgetSets,
																   ";",
																   false );
		for ( int i = 0 ; i < widgetsSplitApart.length ; i++ )
		{
			int indexOfEquals = widgetsSplitApart[ i ].indexOf( '=' );
			if ( indexOfEquals == -1 )
			{
				Logger.log( "The valid widget styles String set is in an incorrect format, no '=' character found between ';' characters, getValidWidgetStyles() = "
							+ getWidgetStyles( ) );
			}
			// Every entry must contain '=' because its index is used in this substring; a missing
			// '=' is only logged above. The first entry whose name matches exactly wins, so a
			// later duplicate of the same widget name is never read.
			if ( widgetsSplitApart[ i ].substring( 0, indexOfEquals )
									   .equals( qualifiedName ) )
			{
				return widgetsSplitApart[ i ].substring( indexOfEquals + 1,
														 widgetsSplitApart[ i ].length( ) );
			}
		}
		// An unknown name and an entry such as "Link=" both give "", so callers cannot tell a
		// missing widget from one with no styles.
		return "";
	}

	/**
	 * Get the valid widget settings for a particular widget, where the first level Array
	 * holds the style groups and each second level Array lists the styles of one group.
	 * @param qualifiedName The fully qualified String name of the Widget to get the
	 *            settings for.
	 * @return The valid setting for the widget represented by the qualifiedName, never
	 *         <code>null</code>, just empty.
	 */
	public String[ ][ ] getDoubleArrayWidgetValidStyles( String qualifiedName )
	{
		String validWidgetSettings = getWidgetStyles( qualifiedName );
		if ( validWidgetSettings.length( ) == 0 )
		{
			// No listing, or an empty one, yields zero groups, with the same result for unknown
			// and styleless widgets.
			return new String[ 0 ][ 0 ];
		}

		String[ ] stylesGrouped = StringUtilities.splitString( validWidgetSettings,
															   ",",
															   false );
		// One row per ',' group. For example, Label yields 5 rows and its first row holds only
		// SWT.SEPARATOR.
		String[ ][ ] returnedValidStyleSet = new String[ stylesGrouped.length ][ ];
		for ( int i = 0 ; i < returnedValidStyleSet.length ; i++ )
		{
			returnedValidStyleSet[ i ] = StringUtilities.splitString( stylesGrouped[ i ],
																	  "|",
																	  false );
		}
		return returnedValidStyleSet;
	}

	/**
	 * Get the valid widget settings for a particular widget as a one level array,
	 * without the grouping, purely a listing of the styles.
	 * @param qualifiedName The fully qualified String name of the Widget to get the
	 *            settings for.
	 * @return The valid setting for the widget represented by the qualifiedName, never
	 *         <code>null</code>, just empty.
	 */
	public String[ ] getSingleArrayWidgetValidStyles( String qualifiedName )
	{
		String[ ][ ] doubleArrayWidgetValidStyles = getDoubleArrayWidgetValidStyles( qualifiedName );
		if ( doubleArrayWidgetValidStyles.length == 0 )
		{
			return new String[ 0 ];
		}
		else
		{
			// Count the number of values
			int numberOfStyles = 0;
			// The first pass counts the styles so that the flat array can be sized exactly before
			// the second pass copies them. For example, Button has 5 + 1 + 5 = 11 styles.
			for ( int i = 0 ; i < doubleArrayWidgetValidStyles.length ; i++ )
			{
				for ( int j = 0 ; j < doubleArrayWidgetValidStyles[ i ].length ; j++ )
				{
					numberOfStyles++;
				}
			}

			int index = 0;
			String[ ] singleArrayWidgetValidStyles = new String[ numberOfStyles ];
			// Group order and style order are kept, and duplicates are not removed. DragSource
			// flattens to 6 entries, with DND.DROP_NONE appearing three times.
			for ( int i = 0 ; i < doubleArrayWidgetValidStyles.length ; i++ )
			{
				for ( int j = 0 ; j < doubleArrayWidgetValidStyles[ i ].length ; j++ )
				{
					singleArrayWidgetValidStyles[ index ] = doubleArrayWidgetValidStyles[ i ][ j ];
					index++;
				}
			}
			return singleArrayWidgetValidStyles;
		}
	}
}
