package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.assist.eclipse.javadoc.action.SaveElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * JavaDocEditSet holds an array of <code>JavaDocSet</code>s and
 * accumulates the <code>JavadocInfo</code> for the types, methods
 * and fields it visits.
 * 
 * This is explicitly created for a mutator-style visit. It is not
 * suitable for use in collecting classes or methods of particular
 * types.
 * 
 * The edits are composed with <code>composeEdit</code> and applied
 * with <code>completeEdit</code>.
 */
public class JavaDocEditSet extends AbstractJDTVisitor {
	protected JavaDocSet[] contents;

	private ArrayList types = new ArrayList();
	private ArrayList methods = new ArrayList();
	private ArrayList fields = new ArrayList();
	/**
	 * Keyed by ICompilationUnit, so all members of one unit share one proxy and one text buffer.
	 */
	private HashMap proxies = new HashMap();

/**
 * Answer an initialized instance of the receiver.
 */
public JavaDocEditSet(JavaDocSet[] edits){
	contents = edits;
	}
/**
 * Answer a CompilationUnitProxy
 */
private CompilationUnitProxy getCompilationUnitProxyFor(IMember member){
	ICompilationUnit cu= member.getCompilationUnit();
	CompilationUnitProxy result = (CompilationUnitProxy) proxies.get(cu);
	if (result == null){
		result = new CompilationUnitProxy(cu);
		proxies.put(cu,result);
	}
	return result;
}
/**
 * Answers an array of <code>CompilationUnitProxy</code>s that are synchronized
 * with the file system and have modified sources. The text buffers of all
 * proxies are released.
 */
public CompilationUnitProxy[] release(){
	ArrayList result = new ArrayList();
	Iterator iter = proxies.values().iterator();
	while (iter.hasNext()) {
		CompilationUnitProxy proxy = (CompilationUnitProxy)iter.next();
		// Out-of-sync resources prompt the user to resynchronize. A proxy is returned only if it
		// ends up synchronized and its text changed.
		if (proxy.isSynchronized(true, true) && proxy.hasModifiedSource())
			result.add(proxy);
		// Every buffer is released, including those of proxies left out of the result.
		proxy.releaseTextBuffer();
	}
	return CompilationUnitProxy.toArray(result);
}
public void completeEdit(final JavadocPreferences prefs){
	// Apply changes from the end of the file backwards so earlier offsets stay valid
	Comparator comp = new Comparator() {
		public int compare(Object x, Object y){
			JavadocInfo a = (JavadocInfo)x; 
			JavadocInfo b = (JavadocInfo)y; 
			return a.getInsertionPoint() > b.getInsertionPoint()? -1 : b.getInsertionPoint() > a.getInsertionPoint() ? 1 : 0;
		}
		
		public boolean equals(Object x){
			return getClass().equals(x.getClass());
		}
	};
	List all = new ArrayList();
	// Collections.sort is stable. Infos with equal insertion points keep this order: methods, then
	// types, then fields.
	all.addAll(methods);
	all.addAll(types);
	all.addAll(fields);
	Collections.sort(all, comp);
	Iterator iter = all.iterator();
	while (iter.hasNext()) {
		JavadocInfo info = (JavadocInfo)iter.next();
		info.performChanges(prefs);
	}
}
/**
 * Each <code>JavaDocEditor</code> of each JavaDocSet is applied
 * to the collected methods, fields and types it may edit.
 */
public void composeEdit(final JavadocPreferences prefs){
	// Editors run in set order, then in order within each set. Each editor sees methods, then
	// fields, then types.
	for (int i = 0 ;i < contents.length ;i++) {
		JavaDocSet set = contents[i];
		JavaDocEditor[] editors = set.getContents();
		for (int j = 0 ;j < editors.length ;j++) {
			composeEdit(prefs, editors[j]);
		}
	}
}
void composeEdit(final JavadocPreferences prefs, JavaDocEditor editor){
	Iterator iter = methods.iterator();
	while (iter.hasNext()) {
		MethodJavadocInfo info = (MethodJavadocInfo)iter.next();
		if (canEditMethod(prefs, editor, info)){
			editor.edit(prefs,info);
		}
	}
	iter = fields.iterator();
	while (iter.hasNext()) {
		FieldJavadocInfo info = (FieldJavadocInfo)iter.next();
		if (canEditField(prefs, editor, info)) {
			editor.edit(prefs,info);
		}
	}
	iter = types.iterator();
	while (iter.hasNext()) {
		TypeJavadocInfo info = (TypeJavadocInfo)iter.next();
		if (canEditType(prefs, editor, info)) {
			editor.edit(prefs,info);
		}
	}
}

boolean canEditMethod(JavadocPreferences prefs, JavaDocEditor editor, MethodJavadocInfo info){
	// Ignore if there's a solo @see tag (non-javadoc or not) and the preference is set...
	// Ignore if we don't meet an accessor test and the preference is set...
	// Ignore if we are an overriding method and we are ignoring overriding...
	// if there's a special tag the info must also have that tag
	String specialTag = prefs.getRequiredSpecialTag();
	// An empty special tag means no tag is required. Otherwise the method must carry the tag with
	// "@" prefixed.
	if (specialTag.length() > 0) {
		if (info.getTags(prefs, new String[]{ "@" +specialTag}).length == 0) {
			return false;
		}
	} 
	if (prefs.getAllowNonJavadocSoloSeeTag() && info.hasNonJavadocSoloSeeTag(prefs)) {
		return false;
	}
	if (prefs.getAllowSoloSeeTag() && info.hasSoloSeeTag(prefs)) {
		return false;
	}
	try {
		if (prefs.getIgnoreAccessorMethods() && info.isAccessorMethod()) {
			return false;
		}
	} catch (JavaModelException e) {}		// ignore... default to not ignoring
	if (prefs.getIgnoreOverridingMethods() && info.isOverridingMethod()) {
		return false;
	}
	return canEdit(prefs, editor, info);
}
boolean canEditField(JavadocPreferences prefs, JavaDocEditor editor, FieldJavadocInfo info){
	return canEdit(prefs, editor, info);
}
boolean canEditType(JavadocPreferences prefs, JavaDocEditor editor, TypeJavadocInfo info){
	return canEdit(prefs, editor, info);
}
	
boolean canEdit(JavadocPreferences prefs, JavaDocEditor editor, JavadocInfo info){
	
	// Ignore if the audit rule is disabled for the element
	// (unless disable directives are ignored) 
	if (! prefs.getIgnoreAuditDisableDirectives()) {
		if (info.isJavadocAuditRuleDisabled()) {
			return false;
		}
	}

	// elements with a dirty editor cannot be edited.
	IJavaElement element = info.getElement();
	// The element's openable is wrapped in a one-element list for the dirty-editor check.
	List cu = new ArrayList(1);
	cu.add(element.getOpenable());
	if (!SaveElements.getDirtyEditors(cu).isEmpty()){
		return false;
	}
	
	return editor.isAppropriateFor(prefs, element);
}
	
/**
 * This visit cannot be cancelled.
 */
public boolean wasCancelled() {
	return false;
}
/**
 * Answer false if we should not recurse into an archive under any circumstances
 */
public boolean visit(IPackageFragmentRoot node) {
	return ! node.isArchive();
}
public boolean visit(IType node) {
	try {
		// Returning false also keeps the visitor out of the anonymous type's members. A type whose
		// check fails is skipped the same way.
		if (node.isAnonymous()) {
			return false;		// skip anonymous types
		}
	} catch (JavaModelException e) {
		return false;
	}
	
	CompilationUnitProxy proxy = getCompilationUnitProxyFor(node);
	types.add(new TypeJavadocInfo(proxy, node));
	return true;
}
public boolean visit(IField node) {
	CompilationUnitProxy proxy = getCompilationUnitProxyFor(node);
	fields.add(new FieldJavadocInfo(proxy, node));
	return true;
}
public boolean visit(IInitializer node) {
	return true;
}
public boolean visit(IMethod node) {
	CompilationUnitProxy proxy = getCompilationUnitProxyFor(node);
	methods.add(new MethodJavadocInfo(proxy, node));
	return true;
}

}
