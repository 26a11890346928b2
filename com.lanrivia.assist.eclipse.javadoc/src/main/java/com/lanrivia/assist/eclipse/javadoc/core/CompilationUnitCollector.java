package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.core.jdt.JdtModelUtils;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;

/**
 * Collects all <code>CompilationUnit</code>s that are accessible from
 * a set of Java elements.
 */
public class CompilationUnitCollector extends AbstractJDTVisitor {

	/**
	 * A Set, so several members of one compilation unit yield it only once.
	 */
	Set compilationUnits = new HashSet();

/**
 * Answer a <code>Set</code> of <code>CompilationUnit</code>s obtained
 * from each IJavaElement.
 */
public static Set collectFromAll(IJavaElement[] elements) {
	// Every element is visited with one collector, and the result is the union of the units
	// reached from all of them.
	CompilationUnitCollector collector = new CompilationUnitCollector();
	for (int i = 0; i < elements.length; i++ ) 
		collector.beAcceptedBy(elements[i]);
	return collector.getCompilationUnits();
}
/**
 * Answer false if we should not recurse into an archive under any circumstances
 */
public boolean visit(IPackageFragmentRoot node) {
	// Returning false keeps the visit out of archive roots and everything under them.
	return ! node.isArchive();
}
public boolean wasCancelled() {
	return false;
}

public boolean visit(IType node) {
	addCompilationUnit(node);
	return true;
}
public boolean visit(IField node) {
	addCompilationUnit(node);
	return true;
}
/**
 * Initializers are descended into but add no unit themselves.
 */
public boolean visit(IInitializer node) {
	return true;
}
public boolean visit(IMethod node) {
	addCompilationUnit(node);
	return true;
}

public Set getCompilationUnits(){
	return compilationUnits;
}

void addCompilationUnit(IJavaElement element){
	ICompilationUnit compilationUnit = JdtModelUtils.getCompilationUnit(element);
	// Elements with no compilation unit are skipped, so a null is never added.
	if (compilationUnit != null) {
		compilationUnits.add(compilationUnit);
	}
}
}
