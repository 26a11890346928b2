/*
 * Reports abstract classes whose public methods are not all covered by their interfaces. The
 * auditor keeps a stack with one entry per type declaration: visit pushes a fresh list for an
 * abstract class or null otherwise, visit(MethodDeclaration) adds to whatever list is on top, and
 * endVisit pops that entry and reports the class if anything was collected. Because method visits
 * only look at the top entry, a method counts toward the innermost enclosing type declaration.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Flags an abstract class that declares public methods not already declared by any interface it
 * implements. Such methods suggest the type could be an interface.
 */
public class PreferInterfacesToAbstractClassesAuditRule extends CompilationUnitAuditRule {

	protected static final String ABSTRACTCLASSTYPE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.preferInterfacesToAbstractClasses.abstractClassType";
	
	public int getDefaultSeverity() { return LOW_SEVERITY; }

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new PreferInterfacesToAbstractClassesCodeAuditor(this, context,
				this);
	}

	public static class PreferInterfacesToAbstractClassesCodeAuditor extends AbstractCodeAuditor {

		final PreferInterfacesToAbstractClassesAuditRule rule;

		/**
		 * Holds a List of uncovered public MethodDeclarations for each abstract class being
		 * visited, or null for other types. Entries are pushed and popped in matching visit and
		 * endVisit calls, above the bottom null.
		 */
		protected SimpleStack methodLists;

		public PreferInterfacesToAbstractClassesCodeAuditor(PreferInterfacesToAbstractClassesAuditRule rule, AnalysisContext context, AnalysisItem item) {
			super(context, item);
			this.rule = rule;

			methodLists = new SimpleStack();
			// A bottom null lets peek() work before any type is entered.
			methodLists.push(null);
		}

		public boolean visit(TypeDeclaration node) {
			// Only abstract classes collect methods. Other types push null, so their methods are
			// ignored even inside an abstract class.
			if (Modifier.isAbstract(node.getModifiers()))
				methodLists.push(new ArrayList());
			else
				methodLists.push(null);

			return true;
		}

		public void endVisit(TypeDeclaration node) {
			List list = (List) methodLists.pop();
			// A violation needs at least one public method that no ancestor interface declares.
			if (list != null && !list.isEmpty())
				createAbstractClassTypeViolation(node.getName());
		}

		public boolean visit(MethodDeclaration node) {
			// Anonymous classes push no entry. So a public method of an anonymous class nested in
			// an abstract class is checked against the anonymous class's interfaces and added to
			// the outer class's list.
			List list = (List) methodLists.peek();
			if (list == null)
				return true;

			if (!Modifier.isPublic(node.getModifiers()))
				return true;

			ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
			ITypeBinding type;
			if (enclosingType instanceof TypeDeclaration)
				type = ((TypeDeclaration) enclosingType).resolveBinding();
			else if (enclosingType instanceof AnonymousClassDeclaration)
				type = ((AnonymousClassDeclaration) enclosingType)
						.resolveBinding();
			else
				return true;

			HashSet interfaces = ASTNodeUtilities
					.getAllAncestorInterfaces(type);

			IMethodBinding method = node.resolveBinding();
			Iterator iter = interfaces.iterator();
			while (iter.hasNext()) {
				ITypeBinding t = (ITypeBinding) iter.next();
				IMethodBinding methods[] = t.getDeclaredMethods();
				for (int i = 0; i < methods.length; i++) {
					// For example, a public int size() matches an interface's int size(). A public
					// Object get() does not match an interface's String get(), because the return
					// types differ.
					IMethodBinding m = methods[i];
					// Bindings are compared by identity, which JDT keeps unique within one AST
					// environment.
					if (method.getName().equals(m.getName())
							&& method.getReturnType() == m.getReturnType()
							&& equal(method.getParameterTypes(), m
									.getParameterTypes()))
						return true;
				}
			}
			// Only public methods with no matching interface method are recorded.
			list.add(node);
			return true;
		}

		/**
		 * Compares parameter lists position by position. A length mismatch, such as (int, String)
		 * against (int), fails before any element is checked, and two empty arrays are equal.
		 */
		private boolean equal(ITypeBinding[] firstTypes,
				ITypeBinding[] secondTypes) {
			if (firstTypes.length != secondTypes.length)
				return false;
			for (int i = 0; i < firstTypes.length; i++) {
				if (firstTypes[i] != secondTypes[i])
					return false;
			}
			return true;
		}

		public void createAbstractClassTypeViolation(SimpleName node) {

			int startIndex = node.getStartPosition();
			// The end is exclusive, so a class name "Shape" starting at offset 40 yields the range
			// 40 to 45.
			int endIndex = startIndex + node.getLength();

			AuditViolationImpl violation = new AuditViolationImpl(
					ABSTRACTCLASSTYPE_VIOLATION_ID, getContext(), startIndex,
					endIndex, AbstractAuditRule.EMPTY_PARAMETERS);
			// The class name goes in as a resolution parameter while the message parameters stay
			// empty.
			violation.setResolutionParameter(
					"recommendationParam1", node
							.getIdentifier());
			addViolation(violation);
		}
	}
}
