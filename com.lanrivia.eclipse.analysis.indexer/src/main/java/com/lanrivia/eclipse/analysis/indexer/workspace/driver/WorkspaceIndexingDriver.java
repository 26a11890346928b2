/*
 * Rebuilds every contributor's layer from the Java source of all workspace projects when a query
 * arrives after a Java model change, then answers the query. A change event only clears upToDate;
 * execute runs update and then evaluate under the driver's lock, so no other query can start a
 * rebuild in between. A rebuild parses each project's source units with bindings and walks each
 * tree with IndexingVisitor, which turns every type, method, field variable and initializer into a
 * Location and hands it to each contributor with a LocationUpdater for that contributor's layer.
 */
package com.lanrivia.eclipse.analysis.indexer.workspace.driver;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailed;
import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexTemporarilyNonOperational;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaContributor;
import com.lanrivia.eclipse.analysis.indexer.index.configuration.IndexConfigurationInstance;
import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.index.layers.LayerQuery;
import com.lanrivia.eclipse.analysis.indexer.index.updating.LocationUpdater;
import com.lanrivia.eclipse.analysis.indexer.internal.Activator;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;
import com.lanrivia.eclipse.analysis.indexer.locations.java.JavaElementLocationImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTRequestor;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.RecordDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Keeps the layers of the index filled from the source of every Java project in the workspace.
 * Any change of the Java model makes the index stale; the next query rebuilds it.
 */
public class WorkspaceIndexingDriver implements IElementChangedListener
{
	/**
	 * Lets the per-declaration lambdas throw the checked IndexRequestFailed, which the standard
	 * functional interfaces would not allow; contribute catches it per contributor.
	 */
	private interface Contribution
	{
		void run(JavaContributor contributor, LocationUpdater updater) throws IndexRequestFailed;
	}

	/**
	 * Supplies the map from contributor to layer; clear is called on it at the start of each
	 * rebuild, before any unit is parsed.
	 */
	private final IndexConfigurationInstance configuration;

	/**
	 * Written without the lock by elementChanged on the Java model's notification thread and read
	 * under the lock by update; volatile makes that write visible to the next query.
	 */
	private volatile boolean upToDate;

	public WorkspaceIndexingDriver(IndexConfigurationInstance configuration)
	{
		this.configuration = configuration;
		// Only POST_CHANGE events arrive, that is, changes already applied to the Java model.
		JavaCore.addElementChangedListener(this, ElementChangedEvent.POST_CHANGE);
	}

	public IndexConfigurationInstance getConfiguration()
	{
		return configuration;
	}

	public void execute(LayerQuery query) throws IndexTemporarilyNonOperational
	{
		// Holding the lock across both steps keeps another caller from rebuilding between update
		// and evaluate; update takes the same monitor again, which Java allows because monitors
		// are reentrant.
		synchronized (this)
		{
			update();
			query.evaluate();
		}
	}

	public void elementChanged(ElementChangedEvent event)
	{
		// Every event counts and its delta is not read, so even a change outside source folders
		// forces a full rebuild on the next query.
		upToDate = false;
	}

	private synchronized void update() throws IndexTemporarilyNonOperational
	{
		// With no contributors nothing is built and upToDate stays false, so each later query
		// checks again.
		if (upToDate || configuration.getContributors().isEmpty())
			return;
		// Set first, so a change while indexing makes the next query index again.
		upToDate = true;
		configuration.clear();
		try
		{
			IJavaProject[] projects = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
			for (int i = 0; i < projects.length; i++)
			{
				List<ICompilationUnit> units = new ArrayList<ICompilationUnit>();
				IPackageFragmentRoot[] roots = projects[i].getPackageFragmentRoots();
				for (int j = 0; j < roots.length; j++)
				{
					// Binary roots such as jars hold no source to parse, so only K_SOURCE roots
					// supply units.
					if (roots[j].getKind() != IPackageFragmentRoot.K_SOURCE)
						continue;
					// The children of a source root are its package fragments, hence the cast
					// below.
					IJavaElement[] fragments = roots[j].getChildren();
					for (int k = 0; k < fragments.length; k++)
						units.addAll(List.of(((IPackageFragment) fragments[k]).getCompilationUnits()));
				}
				// Projects with no source units are skipped before any parser is made for them.
				if (units.isEmpty())
					continue;
				// One parser per project: setProject makes bindings resolve against that project's
				// classpath, and parsing all its units in one createASTs call lets references
				// between those units resolve.
				ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
				parser.setProject(projects[i]);
				parser.setResolveBindings(true);
				// No binding keys and no progress monitor are passed; each tree is walked inside
				// acceptAST as soon as it is produced.
				parser.createASTs(units.toArray(new ICompilationUnit[units.size()]), new String[0], new ASTRequestor()
				{
					public void acceptAST(ICompilationUnit source, CompilationUnit ast)
					{
						ast.accept(new IndexingVisitor(source));
					}
				}, null);
			}
		}
		catch (JavaModelException exception)
		{
			// Reset so the next query tries the whole rebuild again instead of treating a partial
			// one as current.
			upToDate = false;
			throw new IndexTemporarilyNonOperational(exception);
		}
	}

	/**
	 * Hands each declaration of a compilation unit to every contributor.
	 */
	private class IndexingVisitor extends ASTVisitor
	{
		/**
		 * Needed for initializers, for which the DOM gives no binding, so their element is looked
		 * up in this unit.
		 */
		private final ICompilationUnit unit;

		IndexingVisitor(ICompilationUnit unit)
		{
			this.unit = unit;
		}

		/**
		 * The four kinds of type declaration all go through type(); like every visit here it
		 * returns true, so nested, local and anonymous types inside are reached by the same walk.
		 */
		public boolean visit(TypeDeclaration node)
		{
			return type(node);
		}

		public boolean visit(EnumDeclaration node)
		{
			return type(node);
		}

		public boolean visit(AnnotationTypeDeclaration node)
		{
			return type(node);
		}

		public boolean visit(RecordDeclaration node)
		{
			return type(node);
		}

		private boolean type(final AbstractTypeDeclaration node)
		{
			// resolveBinding is null when the declaration cannot be resolved; contribute then
			// skips it.
			contribute(node.resolveBinding(), (contributor, updater) -> contributor.processClass(node, updater));
			return true;
		}

		public boolean visit(final AnonymousClassDeclaration node)
		{
			contribute(node.resolveBinding(), (contributor, updater) -> contributor.processClass(node, updater));
			return true;
		}

		public boolean visit(final MethodDeclaration node)
		{
			contribute(node.resolveBinding(), (contributor, updater) -> contributor.processMethod(node, updater));
			return true;
		}

		public boolean visit(final FieldDeclaration node)
		{
			// One contribution per declared variable: for int a, b; the same FieldDeclaration node
			// is passed twice, first with the fragment of a, then with that of b.
			for (Object fragment : node.fragments())
			{
				final VariableDeclarationFragment variable = (VariableDeclarationFragment) fragment;
				contribute(variable.resolveBinding(), (contributor, updater) -> contributor.processField(node, variable, updater));
			}
			return true;
		}

		public boolean visit(final Initializer node)
		{
			try
			{
				// The element at the body's start offset is looked up in the unit's Java model;
				// anything there other than an IInitializer is skipped.
				IJavaElement element = unit.getElementAt(node.getBody().getStartPosition());
				if (element instanceof IInitializer)
					contribute(element, (contributor, updater) -> contributor.processInitializer(node, updater));
			}
			catch (JavaModelException exception)
			{
				// Logged so that one failing lookup does not stop the walk of the rest of the
				// unit.
				Activator.unexpectedError(exception);
			}
			return true;
		}

		private void contribute(IBinding binding, Contribution contribution)
		{
			// getJavaElement may return null as well, which the overload below handles.
			if (binding != null)
				contribute(binding.getJavaElement(), contribution);
		}

		private void contribute(IJavaElement element, Contribution contribution)
		{
			if (element == null)
				return;
			// One Location per declaration, shared by all contributors; create makes it a
			// MethodLocation or TypeLocation where the element kind allows.
			Location source = JavaElementLocationImpl.create(element);
			for (Map.Entry<JavaContributor, Layer> entry : configuration.getContributors().entrySet())
			{
				try
				{
					// Each contributor gets a fresh LocationUpdater bound to its own layer, so
					// edges it records land only in that layer.
					contribution.run(entry.getKey(), new LocationUpdater(entry.getValue(), source));
				}
				catch (IndexRequestFailed | RuntimeException exception)
				{
					// A failing contributor is logged and the loop goes on, so one contributor
					// cannot keep the others from seeing this declaration.
					Activator.unexpectedError(exception);
				}
			}
		}
	}
}
