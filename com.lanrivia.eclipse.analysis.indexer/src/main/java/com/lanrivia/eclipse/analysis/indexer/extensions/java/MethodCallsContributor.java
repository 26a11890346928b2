/*
 * Records, for each method, initializer and initialized field, a reference to every method or
 * constructor its code invokes, resolved through AST bindings. The updater already has the
 * declared element as its source, so each recorded reference becomes an edge from that element to
 * the called method. Type declarations add nothing. The checked IndexRequestFailed of the updater
 * cannot leave the visitor's visit methods, so it is wrapped in IndexRequestFailedUnchecked and
 * unwrapped where the walk ends. The caller therefore sees the declared checked exception.
 */
package com.lanrivia.eclipse.analysis.indexer.extensions.java;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailed;
import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailedUnchecked;
import com.lanrivia.eclipse.analysis.indexer.index.updating.LocationUpdater;
import com.lanrivia.eclipse.analysis.indexer.locations.java.MethodLocation;
import com.lanrivia.eclipse.analysis.indexer.utils.BindingUtils;
import com.lanrivia.eclipse.analysis.indexer.utils.NoInnerTypesVisitor;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Fills {@link JavaLayers#METHOD_CALLS}: an edge to every method or constructor called.
 */
public class MethodCallsContributor implements JavaContributor
{
	/**
	 * Types add no call edges of their own; the calls in their members arrive through the other
	 * process methods.
	 */
	public void processClass(AbstractTypeDeclaration typeDeclaration, LocationUpdater requestor)
	{
	}

	public void processClass(AnonymousClassDeclaration node, LocationUpdater requestor)
	{
	}

	/**
	 * A field without initializer calls nothing; only its initializer expression is walked, so for
	 * int x = compute(); the edge goes to compute.
	 */
	public void processField(FieldDeclaration node, VariableDeclarationFragment fragment, LocationUpdater requestor) throws IndexRequestFailed
	{
		if (fragment.getInitializer() != null)
			visit(fragment.getInitializer(), requestor);
	}

	public void processInitializer(Initializer node, LocationUpdater requestor) throws IndexRequestFailed
	{
		visit(node, requestor);
	}

	public void processMethod(MethodDeclaration node, LocationUpdater requestor) throws IndexRequestFailed
	{
		visit(node, requestor);
	}

	/**
	 * The one walk shared by methods, initializers and field initializers.
	 */
	private static void visit(ASTNode node, final LocationUpdater requestor) throws IndexRequestFailed
	{
		try
		{
			node.accept(new NoInnerTypesVisitor()
			{
				public boolean visit(MethodInvocation call)
				{
					// Returning true goes on into the arguments, so a(b()) records both a and b.
					return register(call.resolveMethodBinding());
				}

				public boolean visit(SuperMethodInvocation call)
				{
					return register(call.resolveMethodBinding());
				}

				// new C() records the constructor of C called.
				public boolean visit(ClassInstanceCreation call)
				{
					return register(call.resolveConstructorBinding());
				}

				public boolean visit(ConstructorInvocation call)
				{
					return register(call.resolveConstructorBinding());
				}

				public boolean visit(SuperConstructorInvocation call)
				{
					return register(call.resolveConstructorBinding());
				}

				// If the binding yields no method, nothing is recorded and the walk still goes on.
				private boolean register(IMethodBinding binding)
				{
					IMethod method = BindingUtils.getJavaElement(binding);
					try
					{
						if (method != null)
							requestor.hasReferenceTo(new MethodLocation(method));
					}
					catch (IndexRequestFailed exception)
					{
						// Wrapped because visit methods cannot throw a checked exception; the
						// first failure stops the walk.
						throw new IndexRequestFailedUnchecked(exception);
					}
					return true;
				}
			});
		}
		catch (IndexRequestFailedUnchecked exception)
		{
			// Restores the checked exception the process methods declare; any other runtime
			// exception passes through unchanged.
			throw exception.unwrap();
		}
	}
}
