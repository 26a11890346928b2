/*
 * Finds every constructor call (`new`, `this(...)` and `super(...)`) in field initializers,
 * initializer blocks and methods, and records a reference to the type that declares the called
 * constructor. Each process method builds a fresh InstanceCreationVisitor around the given
 * LocationUpdater and runs it over the node, while class declarations are left untouched. The
 * visitor's callbacks cannot throw checked exceptions, so an IndexRequestFailed raised while
 * recording is wrapped in IndexRequestFailedUnchecked and unwrapped again by the process method
 * that started the walk.
 */
package com.lanrivia.eclipse.analysis.deadcode.indexer;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailed;
import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailedUnchecked;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaContributor;
import com.lanrivia.eclipse.analysis.indexer.index.updating.LocationUpdater;
import com.lanrivia.eclipse.analysis.indexer.locations.java.TypeLocation;
import com.lanrivia.eclipse.analysis.indexer.utils.BindingUtils;
import com.lanrivia.eclipse.analysis.indexer.utils.NoInnerTypesVisitor;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class NewInstanceContributor implements JavaContributor
{
	/**
	 * Holds only the updater it reports to, so a new instance is made for each processed node.
	 */
	private static final class InstanceCreationVisitor extends NoInnerTypesVisitor
	{
		private final LocationUpdater requestor;

		public InstanceCreationVisitor(LocationUpdater requestor)
		{
			this.requestor = requestor;
		}

		@Override
		public boolean visit(ClassInstanceCreation node)
		{
			// A constructor binding may fail to resolve; register then ignores the null instead of
			// failing.
			register(node.resolveConstructorBinding());
			// Returning true keeps descending, so in `new A(new B())` both A and B are recorded.
			return true;
		}

		@Override
		public boolean visit(ConstructorInvocation node)
		{
			register(node.resolveConstructorBinding());
			return true;
		}

		@Override
		public boolean visit(SuperConstructorInvocation node)
		{
			register(node.resolveConstructorBinding());
			return true;
		}

		/**
		 * Records the constructor's declaring type rather than the constructor itself, so any
		 * instantiation marks that type as referenced.
		 */
		private void register(IMethodBinding calledMethod)
		{
			if (calledMethod != null)
			{
				try
				{
					IType type = BindingUtils.getJavaElement(calledMethod.getDeclaringClass());
					if (type != null)
					{
						requestor.hasReferenceTo(new TypeLocation(type));
					}
				}
				catch (IndexRequestFailed exception)
				{
					// The visitor API allows no checked exceptions, so the failure is carried out
					// unchecked and restored by the caller.
					throw new IndexRequestFailedUnchecked(exception);
				}
			}
		}
	}

	public NewInstanceContributor()
	{
	}

	@Override
	public void processClass(AbstractTypeDeclaration typeDeclaration,
			LocationUpdater requestor)
	{
		// NOOP
	}

	@Override
	public void processClass(AnonymousClassDeclaration node,
			LocationUpdater requestor)
	{
		// NOOP
	}

	@Override
	public void processField(FieldDeclaration node,
			VariableDeclarationFragment fragment, LocationUpdater requestor)
			throws IndexRequestFailed
	{
		// The check works per declarator, so in `int a = f(), b;` only `a` is scanned, and `b` has
		// nothing to visit.
		Expression initializer = fragment.getInitializer();
		if (initializer != null)
		{
			try
			{
				initializer.accept(new InstanceCreationVisitor(requestor));
			}
			catch (IndexRequestFailedUnchecked exception)
			{
				// Rethrows the original checked IndexRequestFailed declared by this method.
				throw exception.unwrap();
			}
		}
	}

	@Override
	public void processInitializer(Initializer node, LocationUpdater requestor)
			throws IndexRequestFailed
	{
		try
		{
			node.accept(new InstanceCreationVisitor(requestor));
		}
		catch (IndexRequestFailedUnchecked exception)
		{
			throw exception.unwrap();
		}
	}

	@Override
	public void processMethod(MethodDeclaration methodDeclaration,
			LocationUpdater requestor) throws IndexRequestFailed
	{
		try
		{
			// Visits the whole declaration, so constructor calls anywhere in the method body are
			// recorded.
			methodDeclaration.accept(new InstanceCreationVisitor(requestor));
		}
		catch (IndexRequestFailedUnchecked exception)
		{
			throw exception.unwrap();
		}
	}

}
