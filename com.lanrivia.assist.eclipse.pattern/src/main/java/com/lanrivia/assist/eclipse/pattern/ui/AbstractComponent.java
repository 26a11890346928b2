/*
 * Base for wizard UI components, supplying do-nothing defaults for listeners, bindings,
 * validation, control creation and release, plus shared helpers. Enablement is driven by other
 * components. beEnabledBy collects conditions and listens for edits on the driving component,
 * after which setEnabled receives the AND of all conditions. The name checks apply Java identifier
 * rules, and resolveType looks up a type name as seen from another type.
 */
package com.lanrivia.assist.eclipse.pattern.ui;

import com.lanrivia.assist.eclipse.pattern.event.EditEvent;
import com.lanrivia.assist.eclipse.pattern.event.EditListener;
import com.lanrivia.assist.eclipse.pattern.util.ValidationResult;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Map;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractComponent
	implements UserInterfaceComponent
{
	/**
	 * Grows by one per beEnabledBy call; when empty, the component counts as enabled.
	 */
	protected BooleanAccessor[] enablementAccessors;

	protected static final BooleanAccessor[] EMPTY_ENABLEMENT_ACCESSORS = new BooleanAccessor[ 0 ];

	protected AbstractComponent()
	{
		super();
		enablementAccessors = EMPTY_ENABLEMENT_ACCESSORS;
	}

	public void addEditListener( EditListener editListener )
	{
		// default does nothing
	}

	public void removeEditListener( EditListener editListener )
	{
		// default does nothing
	}

	/**
	 * Enablement is recomputed only when the editor fires an edit event, not at registration. An
	 * editor whose addEditListener is the default no-op never triggers it.
	 */
	public void beEnabledBy( UserInterfaceComponent editor, BooleanAccessor accessor )
	{
		int currentCount = enablementAccessors.length;
		BooleanAccessor[] newAccessors = new BooleanAccessor[ currentCount + 1 ];
		System.arraycopy( enablementAccessors, 0, newAccessors, 0, currentCount );
		newAccessors[ currentCount ] = accessor;
		enablementAccessors = newAccessors;

		editor.addEditListener( new EditListener() {
			public void edited( EditEvent event )
			{
				setEnabled( shouldBeEnabled() );
			}
		});
	}

	public boolean isSingleElementComponent()
	{
		return false;
	}

	public void addBindingsTo( Map bindings )
	{
		// the default implementation doesn't add any
	}

	public ValidationResult validate()
	{
		return ValidationResult.valid();
	}

	public void setEnabled( boolean enabled )
	{
		// default implementation does nothing
	}

	public int preferedColumnCount()
	{
		return 1;
	}

	public void createControls( Composite parent, int requiredColumnCount )
	{
		// default does nothing
	}

	public void update()
	{
		// the default implementation doesn't do anything
	}

	public void releaseControls()
	{
		// the default implementation doesn't need to do anything
	}

	/**
	 * True only if every condition holds; with no conditions it returns true.
	 */
	protected boolean shouldBeEnabled()
	{
		for ( int i=0; i < this.enablementAccessors.length; i++ )
		{
			if ( ! this.enablementAccessors[ i ].getValue() )
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * Checks for a full Java identifier: non-empty, a valid start character, then identifier parts
	 * only. "a1" passes, "1a" fails.
	 */
	protected boolean isValidIdentifier( String name )
	{
		int length = name.length();
		if ( length == 0 ) return false;

		if ( ! Character.isJavaIdentifierStart( name.charAt( 0 )))
		{
			return false;
		}

		for ( int i=1; i < length; i++ )
		{
			if ( ! Character.isJavaIdentifierPart( name.charAt( i )))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Each dot-separated piece must be a full identifier, so "java.util" passes and "java.1x"
	 * fails.
	 */
	protected boolean isValidQualifiedName( String name )
	{
		String components[] = StringUtilities.splitString( name, ".", false );
		for ( int i=0; i < components.length; i++ )
		{
			if ( ! isValidIdentifier( components[ i ] ))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Looser check for text still being typed. Empty text passes and any identifier character may
	 * come first, so "1a" passes here.
	 */
	protected boolean isPartialIdentifier( String name )
	{
		int length = name.length();
		if ( length == 0 ) return true;

		for ( int i=0; i < length; i++ )
		{
			char ch = name.charAt( i );
			if ( ! Character.isJavaIdentifierStart( ch ) && ! Character.isJavaIdentifierPart( ch ))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Like isPartialIdentifier but also allows dots anywhere, so "java.ut" and "a..b" both pass.
	 */
	protected boolean isPartialQualifiedName( String name )
	{
		int length = name.length();
		if ( length == 0 ) return true;

		for ( int i=0; i < length; i++ )
		{
			char ch = name.charAt( i );
			if ( ch != '.' && ! Character.isJavaIdentifierStart( ch ) && ! Character.isJavaIdentifierPart( ch ))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the type only when the name resolves to exactly one candidate in context. No match,
	 * several matches, a failed lookup or a JavaModelException all yield null. Each candidate is a
	 * package name and a type name, both passed to findType.
	 */
	protected IType resolveType( String typeName, IType context )
	{
		try
		{
			String[][] resolvedTypes = context.resolveType( typeName );
			if ( resolvedTypes == null || resolvedTypes.length == 0 )
			{
				return null;
			}

			if ( resolvedTypes.length > 1 )
			{
				return null;
			}
			IType result = context.getJavaProject().findType( resolvedTypes[ 0 ][ 0 ], resolvedTypes[ 0 ][ 1 ] );
			if ( result != null )
			{
				return result;
			}
			return null;
		}
		catch ( JavaModelException e )
		{
			return null;
		}
	}
}
