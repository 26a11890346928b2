/*
 * Loads a strategy's wizard pages and top-level descriptors from an XML definition on first use
 * and caches them. mustBeInitialized reads the document at getFileUrl() and replaces each include
 * element with the children of the document it names. It then hands the root to ComponentParser
 * and DescriptorParser. The getters trigger this load, and markForReInitialization clears the flag
 * so the next getter call reloads. Components reach the current wizard through the single
 * WizardBasedAccessor given to ComponentParser; setWizard fills it and wizardClosed clears it.
 */
package com.lanrivia.assist.eclipse.pattern.strategy;

import com.lanrivia.assist.eclipse.pattern.core.StrategyImpl;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.DescriptorParser;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.ui.ComponentPage;
import com.lanrivia.assist.eclipse.pattern.ui.ComponentParser;
import com.lanrivia.assist.eclipse.pattern.ui.SelectionAccessor;
import com.lanrivia.assist.eclipse.pattern.util.ParseException;
import com.lanrivia.assist.eclipse.pattern.wizard.DefaultStrategyWizard;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.IWorkbench;

public class DefaultStrategy extends StrategyImpl
{
	/**
	 * Pages and descriptors start as the shared empty arrays and stay that way if the document has
	 * no root element or every load attempt fails.
	 */
	protected ComponentPage[] pages;
	protected boolean hasBeenInitialized;
	protected TopLevelDescriptor[] topLevelDescriptors;
	/**
	 * One accessor lives as long as the strategy, so components parsed on any reload see whichever
	 * wizard is set later.
	 */
	protected WizardBasedAccessor accessor;

	protected static final ComponentPage[] EmptyPages = new ComponentPage[ 0 ];
	protected static final TopLevelDescriptor[] EmptyDescriptors = new TopLevelDescriptor[ 0 ];

	public DefaultStrategy()
	{
		super();

		hasBeenInitialized = false;
		pages = EmptyPages;
		topLevelDescriptors = EmptyDescriptors;

		accessor = new WizardBasedAccessor();
	}

	public ComponentPage[] getPages()
	{
		mustBeInitialized();
		return this.pages;
	}

	public TopLevelDescriptor[] getTopLevelDescriptors()
	{
		mustBeInitialized();
		return this.topLevelDescriptors;
	}

	public void setWizard( DefaultStrategyWizard wizard )
	{
		accessor.setWizard( wizard );
	}

	/**
	 * Calls init with the workbench and selection before addPages, and returns the wizard with its
	 * pages already added.
	 */
	public IWizard createWizard( IWorkbench workbench, IStructuredSelection selection )
	{
		DefaultStrategyWizard wizard = new DefaultStrategyWizard( this );
		wizard.init( workbench, selection );
		wizard.addPages();
		return wizard;
	}

	public void wizardClosed()
	{
		accessor.setWizard( null );
	}

	/**
	 * Loads at most once until markForReInitialization. A ParseException is only logged and leaves
	 * the flag false, so the next getter call tries again. Until then getters see the previous
	 * arrays, which are empty on the first load.
	 */
	protected void mustBeInitialized()
	{
		if ( ! hasBeenInitialized )
		{
			try
			{
				URL fileURL = getFileUrl();
				XMLElement root = getDocumentRoot( fileURL );
				// A document without a root element still counts as loaded, keeping the current
				// arrays.
				if ( root != null )
				{
					// Includes must be spliced in before either parser walks the tree, so the
					// parsers see one merged document.
					resolveIncludes( root, fileURL );
					pages = new ComponentParser( accessor ).parseComponentPages( root );
					topLevelDescriptors = new DescriptorParser().parseDescriptors( root );
				}
				hasBeenInitialized = true;
			}
			catch ( ParseException e )
			{
				Logger.log( e );
			}
		}
	}


	/**
	 * The cached pages and descriptors are kept until the next getter call replaces them.
	 */
	public void markForReInitialization()
	{
		hasBeenInitialized = false;
	}

	/**
	 * Walks the children backwards, so splicing an include's children in at position i only shifts
	 * nodes that were already visited.
	 */
	protected void resolveIncludes( XMLElement parent, URL baseUrl )
		throws ParseException
	{
		XMLNode[] children = parent.getChildren();
		for ( int i = children.length - 1; i >= 0; i -- )
		{
			XMLNode child = children[ i ];
			if ( child instanceof XMLElement )
			{
				XMLElement element = (XMLElement )child;
				String tagName = element.getTagName();
				if ( "include".equals( tagName ) )
				{
					URL url = getUrlForInclude( element, baseUrl );
					XMLElement includedRoot = getDocumentRoot( url );
					if ( includedRoot == null )
					{
						throw new ParseException( "The document at \"" + url + "\" has no root element." );
					}
					// Nested includes resolve against the included file's own URL, not the top
					// document's.
					resolveIncludes( includedRoot, url );
					// The included root element itself is dropped; only its children take the
					// include element's place.
					parent.replaceChild( element, includedRoot.getChildren() );
				}
				else
				{
					resolveIncludes( element, baseUrl );
				}
			}
		}
	}


	/**
	 * Resolves the file attribute relative to the including document. For example, base
	 * file:/defs/main.xml with file="parts/a.xml" gives file:/defs/parts/a.xml, while an absolute
	 * URL replaces the base.
	 */
	protected URL getUrlForInclude( XMLElement include, URL baseUrl )
		throws ParseException
	{
		String fileAttribute = include.getValue( "file" );
		if ( fileAttribute == null )
		{
			throw new ParseException( "Missing required attribute 'file' in 'include'." );
		}

		try
		{
			return new URL( baseUrl, fileAttribute );
		}
		catch ( MalformedURLException e )
		{
			throw new ParseException( "The value of the 'file' attribute (" + fileAttribute + ") is not a valid URL." );
		}
	}

	/**
	 * Returns the document's primary element, which may be null. I/O and XML errors are logged and
	 * rethrown as ParseException, and the stream is closed in every case, with close errors
	 * ignored.
	 */
	protected XMLElement getDocumentRoot( URL documentUrl )
		throws ParseException
	{
		XMLElement result;
		InputStream stream = null;
		try
		{
			stream = documentUrl.openStream();
			XMLDocument document = XMLDocument.fromInputStream( stream );
			result = document.getPrimaryElement();
		}
		catch ( IOException e )
		{
			Logger.log( e );
			throw new ParseException( "Unable to access document at \"" + documentUrl +"\"." );
		}
		catch ( XMLException e )
		{
			Logger.log( e );
			throw new ParseException( "Unable to access document at \"" + documentUrl +"\"." );
		}
		finally
		{
			if ( stream != null )
			{
				try { stream.close(); }
				catch ( IOException ignored ) {}
			}
		}
		return result;
	}

	/**
	 * Each getter forwards to the wizard last passed to setWizard, so calls need a wizard to be
	 * set, which holds between setWizard and wizardClosed.
	 */
	static public class WizardBasedAccessor
		implements SelectionAccessor
	{
		protected DefaultStrategyWizard wizard;

		public WizardBasedAccessor()
		{
			super();
		}

		public DefaultStrategyWizard getWizard()
		{
			return wizard;
		}

		public void setWizard( DefaultStrategyWizard wizard )
		{
			this.wizard = wizard;
		}

		public IJavaProject getProject()
		{
			return wizard.getProject();
		}

		public IPackageFragmentRoot getPackageFragmentRoot()
		{
			return getWizard().getPackageFragmentRoot();
		}

		public IPackageFragment getPackageFragment()
		{
			return getWizard().getPackageFragment();
		}

		public IType getType()
		{
			return getWizard().getType();
		}
	}
}
