package com.lanrivia.eclipse.analysis.similarcode.refactoring.cases;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Class which collects all changes requested by different processors.
 */
public class ChangeManager
{
	/**
	 * The key is the unit's path, so units with the same file name in different packages get
	 * different keys.
	 */
	private Object getKey( ICompilationUnit iunit )
	{
		return iunit.getPath();
	}

	private Object getKey( ICompilationUnit iunit, String changeName )
	{
		return iunit.getElementName() + " - " + changeName;
	}
	
	/**
	 * Map of compilation unit path->TextFileChange
	 */
	LinkedHashMap changesByUnitMap = new LinkedHashMap();

	/**
	 * Array list of all registered changes.
	 */
	ArrayList changes = new ArrayList();
	
	LinkedHashMap groups = new LinkedHashMap();
	
	TextFileChange findChange( String name )
	{
		return null;
	}
	
	/**
	 * Every change gets a MultiTextEdit root, so edits attach as its children.
	 */
	public void registerEdit( ICompilationUnit iunit, String changeName, TextEdit edit )
	{
		Object key = getKey( iunit );

		TextFileChange change = (TextFileChange)changesByUnitMap.get( key );
		if( change == null )
		{
			change = new TextFileChange( changeName, (IFile)iunit.getResource() );
			change.setTextType( "java" ); //$NON-NLS-1$
			MultiTextEdit medit= new MultiTextEdit();
			change.setEdit(medit);
			// changes keeps registration order; that order is what getChanges returns.
			changesByUnitMap.put( key, change );
			changes.add( change );
		}
		
		change.getEdit().addChild( edit );		
	}

	public void registerEdit( ICompilationUnit iunit, String changeName, TextEdit[] replaceTextEditArray )
	{
		for( int i=0; i<replaceTextEditArray.length; i++ )
		{
			registerEdit( iunit, changeName, replaceTextEditArray[i] );
		}		
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Collection getChanges()
	{
		return changes;
	}
}
