package com.lanrivia.eclipse.analysis.indexer.extensions.java;

import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexRequestFailed;
import com.lanrivia.eclipse.analysis.indexer.index.updating.LocationUpdater;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Fills one layer of the index from the resolved AST of each compilation unit in the workspace.
 * Each method is called once per declaration, nested and anonymous types included, with an
 * updater whose source is the declared element. Registered through the extension point
 * com.lanrivia.eclipse.analysis.indexer.javaContributors.
 */
public interface JavaContributor
{
	void processClass(AbstractTypeDeclaration typeDeclaration, LocationUpdater requestor) throws IndexRequestFailed;

	void processClass(AnonymousClassDeclaration node, LocationUpdater requestor) throws IndexRequestFailed;

	void processField(FieldDeclaration node, VariableDeclarationFragment fragment, LocationUpdater requestor) throws IndexRequestFailed;

	void processInitializer(Initializer node, LocationUpdater requestor) throws IndexRequestFailed;

	void processMethod(MethodDeclaration node, LocationUpdater requestor) throws IndexRequestFailed;
}
