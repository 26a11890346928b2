/*
 * Records the package and imports of one compilation unit, with java.lang always treated as
 * imported. From these it decides whether a fully qualified type name may be written in its short
 * form, and whether a type is accessible from the defining package. Lookups go through the unit's
 * Java project. With no unit, project lookups find nothing, the package is the default one and the
 * source level is taken as 1.3.
 */
package com.lanrivia.eclipse.analysis.expression.util;

import com.lanrivia.eclipse.analysis.expression.model.AbstractExpressionVisitor;
import com.lanrivia.eclipse.analysis.expression.model.ExpressionVisitor;
import com.lanrivia.eclipse.analysis.expression.model.SimpleTypeExpression;
import com.lanrivia.eclipse.analysis.expression.model.TypeExpression;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;

public class CompilationContext {
	private IJavaProject project;
	private String definingPackageName;
	private HashSet importedPackages = new HashSet();
	private HashSet importedTypes = new HashSet();

	public CompilationContext(ICompilationUnit source) {
		if(source == null) {
			this.project = null;
			this.definingPackageName = "";
		} else {
			this.project = source.getJavaProject();
			IPackageFragment pfFragment = (IPackageFragment) source.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
			if (pfFragment == null) {
				this.definingPackageName = "";
			} else {
				this.definingPackageName = pfFragment.getElementName();
			}
	
			try {
				IImportDeclaration[] imports = source.getImports();
				for(int fLoop = 0; fLoop < imports.length; fLoop++) {
					String name = imports[fLoop].getElementName();
					if(name.endsWith(".*")) {
						// An import such as "java.util.*" is stored as the package "java.util".
						addPackageImport(name.substring(0, name.length() - 2));
					} else {
						addTypeImport(name);
					}
				}
			} catch(JavaModelException jme) {}
		}
		
		addPackageImport("java.lang");
	}
	
	public boolean areGenericsSupported() {
		String sourceLevel = getCompilerSourceLevel();
		// Any level other than 1.3 or 1.4 counts as supporting generics, so a context without a
		// project reports false.
		return ! (sourceLevel.equals("1.3") || sourceLevel.equals("1.4"));		
	}

	public String getCompilerSourceLevel() {
		if(project == null) {
			return "1.3";
		}
		String sourceLevel = project.getOption(JavaCore.COMPILER_SOURCE, true);
		if(sourceLevel == null) {
			return "1.3";
		} else {
			return sourceLevel;
		}
	}

	public IType findType(String name) {
		if(project == null) {
			return null;
		}
		
		try {
			return project.findType(name);
		} catch(JavaModelException jme) {
			return null;
		}
	}
	
	public void addPackageImport(String imp) {
		importedPackages.add(imp);
	}
	
	public void addTypeImport(String imp) {
		importedTypes.add(imp);
	}
	
	public boolean hasBeenImported(String packageName, String shortName) {
		if(importedTypes.contains(packageName + '.' + shortName)) {
			return true;
		}
		// a type with the same simple name imported from elsewhere hides this one
		String target = '.' + shortName;
		// The leading dot keeps an import of x.MyList from matching List, while an import of
		// a.List blocks java.util.List.
		for(Iterator i = importedTypes.iterator(); i.hasNext(); ) {
			String importedType = (String) i.next();
			if(importedType.endsWith(target)) {
				return false;
			}
		}
		
		// The defining package and package imports apply only when no single-type import claims the same simple name.
		return definingPackageName.equals(packageName) || importedPackages.contains(packageName);
	}
	
	public boolean hasBeenImported(String name) {
		String[] parts = splitName(name);
		return hasBeenImported(parts[0], parts[1]);
	}
	
	public String getShortestValidName(String name) {
		String[] parts = splitName(name);
		String packageName = parts[0];
		String shortName = parts[1];
		if(hasBeenImported(packageName, shortName)) {
			// Nested types keep their outer name. For example, "java.util.Map$Entry" splits into
			// the package "java.util" and the short name "Map", and when that is imported the
			// result is "Map.Entry".
			return name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
		} else {
			return name;
		}
	}
	
	public boolean isVisible(ITypeBinding type) {
		// Arrays are judged by their element type, generic instances by their erasure and
		// wildcards by their bound. An unbounded wildcard counts as visible.
		if(type.isArray()) {
			type = type.getElementType();
		}
		
		if(type.isPrimitive() || type.isNullType()) {
			return true;
		}
		
		if(type.isParameterizedType() || type.isRawType()) {
			type = type.getErasure();
		} else if(type.isWildcardType()) {
			type = type.getBound();
			if(type == null) {
				return true;
			}
		}
		
		int modifiers = type.getModifiers();
		if(Modifier.isPublic(modifiers)) {
			return true;
		} else if(Modifier.isPrivate(modifiers)) {
			return false;
		} else {
			IPackageBinding pbPackage = type.getPackage();
			if(pbPackage == null) {
				return false;
			} else {
				return definingPackageName.equals(pbPackage.getName());
			}
		}
	}
	
	public boolean isVisible(TypeExpression expression) {
		// The one-element array lets the anonymous visitor record a result. Any simple type that
		// is not visible makes the whole expression invisible, and an expression with no simple
		// type stays visible.
		final boolean[] visible = new boolean[] { true };
		ExpressionVisitor visitor = new AbstractExpressionVisitor() {
			public boolean visit(SimpleTypeExpression stExpression) {
				if(! CompilationContext.this.isVisible(stExpression.getFullyQualifiedName())) {
					visible[0] = false;
				}
				// Returning false stops the visitor from descending below this simple type.
				return false;
			}
		};
		expression.accept(visitor);
		return visible[0];
	}
	
	public boolean isVisible(String typeName) {
		IType type = findType(typeName);
		// Types the project cannot find count as not visible, and so does every name when there is
		// no project.
		if(type == null) {
			return false;
		}
		int modifiers;
		try {
			modifiers = type.getFlags();
		} catch(JavaModelException jme) {
			return false;
		}
		
		if(Modifier.isPublic(modifiers)) {
			return true;
		} else if(Modifier.isPrivate(modifiers)) {
			return false;
		} else {
			// package-private: visible only when declared directly in the defining package
			if(definingPackageName.length() == 0) {
				// In the default package, only a name without any dot qualifies.
				return typeName.indexOf('.') < 0;
			}
			if(typeName.startsWith(definingPackageName)) {
				int dLength = definingPackageName.length();
				if(typeName.length() <= dLength + 1) {
					return false;
				}
				
				// With the package "com.a", "com.a.Foo" passes, "com.a.b.Foo" fails on its second
				// dot, and "com.ab.Foo" fails because character 5 is 'b'. A nested name such as
				// "com.a.Foo$Bar" still passes.
				return typeName.charAt(dLength) == '.' && typeName.indexOf('.', dLength + 1) < 0;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Splits at the last dot and cuts the short name at the first '$' after it. For example,
	 * "Outer$Inner" with no package gives "" and "Outer".
	 */
	private String[] splitName(String name) {
		int lastDot = name.lastIndexOf('.');
		int lastDollar;
		String packageName;
		if(lastDot < 0) {
			packageName = "";
			lastDollar = name.indexOf('$');
		} else {
			packageName = name.substring(0, lastDot);
			lastDollar = name.indexOf('$', lastDot + 1);
		}
		String shortName;
		if(lastDollar < 0) {
			shortName = name.substring(lastDot + 1);
		} else {
			shortName = name.substring(lastDot + 1, lastDollar);
		}
		return new String[] { packageName, shortName };
	}

}
