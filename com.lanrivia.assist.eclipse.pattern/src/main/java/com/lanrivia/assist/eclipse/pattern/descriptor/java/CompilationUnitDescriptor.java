package com.lanrivia.assist.eclipse.pattern.descriptor.java;

import com.lanrivia.assist.eclipse.core.jdt.FormatSourceException;
import com.lanrivia.assist.eclipse.core.jdt.JdtSourceUtils;
import com.lanrivia.assist.eclipse.core.ui.jdt.JdtSourceUI;
import com.lanrivia.assist.eclipse.pattern.core.PatternPreferences;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationContext;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.RealizationException;
import com.lanrivia.assist.eclipse.pattern.descriptor.core.TopLevelDescriptor;
import com.lanrivia.assist.eclipse.pattern.script.EvaluationContext;
import com.lanrivia.assist.eclipse.pattern.script.TypeManager;
import com.lanrivia.assist.eclipse.pattern.script.TypedValue;
import com.lanrivia.assist.eclipse.pattern.template.Template;

import java.util.ArrayList;

import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Describes one Java source file. Its package and file name come from templates evaluated at
 * realization time, and its elements are realized into the file in the order they were added.
 */
public class CompilationUnitDescriptor implements TopLevelDescriptor

{
protected Template packageNameTemplate;
protected Template nameTemplate;
protected boolean isPrimary = false;
protected ArrayList elements = new ArrayList();
/**
 * Answer the package name template.
 * 
 * @return Template
 */
public Template getPackageNameTemplate() {
	return packageNameTemplate;
}
/**
 * Set the package name template.
 * 
 * @param template a Template
 */
public void setPackageNameTemplate(Template template) {
	packageNameTemplate = template;
}
/**
 * Answer the name template.
 * 
 * @return Template
 */
public Template getNameTemplate() {
	return nameTemplate;
}
/**
 * Set the name template.
 * 
 * @param template a Template
 */
public void setNameTemplate(Template template) {
	nameTemplate = template;
}
/**
 * Answer whether the compilation unit is the primary type of
 * a pattern or instantiator script.
 *
 * @return boolean
 */
public boolean getIsPrimary() {
	return isPrimary;
}
/**
 * Set whether the compilation unit is the primary type of
 * a pattern or instantiator script.
 *
 * @param primary a boolean
 */
public void setIsPrimary(boolean primary) {
	isPrimary = primary;
}
/**
 * Add a new compilation unit element to me.
 * 
 * @param descriptor a CompilationUnitElementDescriptor
 */
public void addElement(CompilationUnitElementDescriptor descriptor) {
	elements.add(descriptor);
}
/**
 * Realize me in the given Java project.
 * 
 * @param javaProject an IJavaProject
 * @param context a RealizationContext
 * @exception RealizationException  Thrown if anything goes wrong.
 */
public void realizeIn(IJavaProject javaProject, RealizationContext context) throws RealizationException
{
	IBuffer buffer = null;
	IPackageFragment packageFragment = realizePackageIn(javaProject, context);
	// The file name is the name template's result plus ".java", so "Foo" gives "Foo.java".
	// String.valueOf turns a null result into the text "null".
	String fileName = new StringBuffer(String.valueOf(getName(context.getEvaluationContext()))).append(".java").toString();
	ICompilationUnit unit = packageFragment.getCompilationUnit(fileName);
	boolean useJavaEditor;
	// An existing file follows the format preference for modified files. A new file follows the
	// preference for new files.
	if (unit.exists()) {
		// ...if it already exists, have its imports and type declarations added.
		useJavaEditor = PatternPreferences.getFormatModified();
		context.editedCompilationUnit(unit, getIsPrimary());
	} else {
		// ...otherwise, create the compilation unit.
		try {
			// This runs only after exists() returned false, so creating with force off does not
			// collide. The unit must exist before the file comment can be inserted into its
			// buffer.
			unit = packageFragment.createCompilationUnit(fileName, getDefaultContents(context), false, context.getProgressMonitor());
			context.createdCompilationUnit(unit, getIsPrimary());
		} catch (JavaModelException exception) {
			throw new RealizationException(new StringBuffer("Unable to create the compilation unit \"").append(fileName).append("\": ").append(exception.getLocalizedMessage()).append(".").toString()
			);
		}
		useJavaEditor = PatternPreferences.getFormatNew();
	}
	// ...save the user's name in the user variable binding.
	context.getVariableBindings().put("user", new TypedValue(TypeManager.STRING_TYPE, JdtSourceUI.getAuthorName(unit)));
	// ...add each of our compilation unit elements in turn.
	int size = elements.size();
	for (int i = 0; i < size; i++) {
		CompilationUnitElementDescriptor element = (CompilationUnitElementDescriptor) elements.get(i);
		element.realizeIn(unit, context);
	}
	// A new unit gets its file comment once its elements are in: a doc comment ahead of the
	// package declaration keeps the Java model from finding that declaration to add imports after.
	if (context.getCreatedCompilationUnits().contains(unit))
		addFileCommentTo(unit, context);
	// Formatting runs once, after every element has been added. If reading, formatting or saving
	// fails, the unit stays as the elements left it. The buffer is closed either way.
	if (useJavaEditor)
	{
		try
		{
			buffer = unit.getBuffer();
			String formattedSource = JdtSourceUtils.formatSource(unit.getSource());
			buffer.setContents(formattedSource);
			buffer.save(context.getProgressMonitor(), true);
		}
		catch (JavaModelException jme)
		{
		}
		catch (FormatSourceException e)
		{
			// if we had an error formatting the source, then just use what we have
			// in the buffer as-is.
		}
		finally
		{
			if (buffer != null)
			{
				buffer.close();
			}
		}
	}
}
/**
 * Answer the package name of the compilation unit by invoking my package
 * name template.
 * 
 * @param context an EvaluationContext
 */
protected String getPackageName(EvaluationContext context) {
	return packageNameTemplate.generateSource(context);
}
/**
 * Evaluate my name template to get the name of the receiver compilation unit.
 * 
 * @param context an EvaluationContext
 */
protected String getName(EvaluationContext context) {
	return nameTemplate.generateSource(context);
}
/**
 * Answer the default contents of the source file.
 * 
 * @param context a RealizationContext
 * @return String
 */
protected String getDefaultContents(RealizationContext context)
{
	String packageName = getPackageName(context.getEvaluationContext());
	// An empty package name means the default package, so the file starts with no package
	// declaration.
	if (packageName.length() > 0)
		return new StringBuffer("package ").append(packageName).append(";\n\n").toString();
	return "";
}
/**
 * Realize the package for the compilation unit in the appropriate package
 * fragment root for the source folder.
 * 
 * @param javaProject an IJavaProject
 * @param context a RealizationContext
 * @return IPackageFragment
 * @exception RealizationException  Thrown if anything goes wrong.
 */
protected IPackageFragment realizePackageIn(IJavaProject javaProject, RealizationContext context) throws RealizationException {
	// First, see if the package fragment already exists.
	String packageName = getPackageName(context.getEvaluationContext());
	IPackageFragmentRoot[] fragmentRoots;
	try {
		fragmentRoots = javaProject.getPackageFragmentRoots();
	} catch (JavaModelException exception) {
		throw new RealizationException(new StringBuffer("Unable to access the package \"").append(packageName).append("\": ").append(exception.getLocalizedMessage()).append(".").toString()
		);
	}
	int size = fragmentRoots.length;
	// First pass: an existing fragment in any root wins, checking roots in the order the project
	// returns them.
	for (int i = 0; i < size; i++) {
		IPackageFragment packageFragment = fragmentRoots[i].getPackageFragment(packageName);
		if (packageFragment.exists())
			return packageFragment;
	}
	// Not in the workspace, so create it.
	for (int i = 0; i < size; i++) {
		try {
			return fragmentRoots[i].createPackageFragment(packageName, false, context.getProgressMonitor());
		} catch (JavaModelException ignored) {
		}
	}
	throw new RealizationException(new StringBuffer("Unable to create the package \"").append(packageName).append("\".").toString()
	);
}
/**
 * Add the file comment to the given compilation unit.
 *
 * @param unit an ICompilationUnit
 */
protected void addFileCommentTo(ICompilationUnit unit, RealizationContext context) {
	String fileComment = JdtSourceUI.getFileComment(unit);
	if (fileComment != null) {
		try {
			IBuffer buffer = unit.getBuffer();
			// The comment goes at offset 0, ahead of the package declaration, followed by a blank
			// line. A null comment, or a failure to edit or save, leaves the unit unchanged.
			buffer.replace(0, 0, new StringBuffer(String.valueOf(fileComment)).append("\n\n").toString());
			buffer.save(context.getProgressMonitor(), false);
		} catch (JavaModelException ignored) {
		}
	}
}
}
