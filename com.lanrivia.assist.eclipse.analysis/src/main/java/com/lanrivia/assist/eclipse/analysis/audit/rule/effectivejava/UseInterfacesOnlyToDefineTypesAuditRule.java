/*
 * Reports interfaces that declare fields but no methods, that is, interfaces used only to hold
 * constants rather than to define a type. Two parallel stacks hold an entry for each enclosing
 * type being visited. The entry is a list of member declarations when that type is an interface,
 * or null for a class, enum, annotation type or anonymous class. Each type visit pushes onto both
 * stacks and its endVisit pops both, so member visits always add to the innermost type's lists.
 * When an interface's visit ends, its lists are inspected and any violation is placed on its name.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class UseInterfacesOnlyToDefineTypesAuditRule extends CompilationUnitAuditRule
{
	protected static final String NOTATYPE_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.useInterfacesOnlyToDefineTypes.notAType"; //$NON-NLS-1$

	public boolean isEnabledByDefault()
	{
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseInterfacesOnlyToDefineTypesCodeAuditor(this, context, this);
	}

	public static class UseInterfacesOnlyToDefineTypesCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Entries are Lists of declarations for an interface, or null where members are not
		 * recorded; the two stacks are pushed and popped together, so they always have the same
		 * depth.
		 */
		protected SimpleStack methodLists;
		protected SimpleStack fieldLists;
		final UseInterfacesOnlyToDefineTypesAuditRule rule;
		
		public UseInterfacesOnlyToDefineTypesCodeAuditor(UseInterfacesOnlyToDefineTypesAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			this.methodLists = new SimpleStack();
			this.fieldLists = new SimpleStack();
			// This bottom null gives peek an entry to return outside any type and marks that level
			// as not collecting.
			this.methodLists.push(null);
			this.fieldLists.push(null);
		}
		
		public boolean visit(AnnotationTypeDeclaration node)
		{
			// Annotation types are not checked, so stop collecting members
			methodLists.push(null);
			fieldLists.push(null);
			return true;
		}
	
		public void endVisit(AnnotationTypeDeclaration node)
		{
			methodLists.pop();
			fieldLists.pop();
		}
	
		public boolean visit(AnonymousClassDeclaration node)
		{
			// An anonymous class cannot be an interface, so stop collecting members
			methodLists.push(null);
			fieldLists.push(null);
			return true;
		}
	
		public void endVisit(AnonymousClassDeclaration node)
		{
			methodLists.pop();
			fieldLists.pop();
		}
	
		public boolean visit(EnumDeclaration node)
		{
			// An enum cannot be an interface, so stop collecting members
			methodLists.push(null);
			fieldLists.push(null);
			return true;
		}
	
		public void endVisit(EnumDeclaration node)
		{
			methodLists.pop();
			fieldLists.pop();
		}
	
		public boolean visit(MethodDeclaration node)
		{
			// Only the innermost entry is checked, so a method in a class nested inside an
			// interface is not counted for that interface.
			if (methodLists.peek() != null)
				((List)methodLists.peek()).add(node);
			return true;
		}
	
		public boolean visit(TypeDeclaration node)
		{
			// Every type pushes, not only interfaces, so that each push matches the pop in
			// endVisit.
			if (node.isInterface())
			{
				methodLists.push(new ArrayList());
				fieldLists.push(new ArrayList());
			}
			else
			{
				methodLists.push(null);
				fieldLists.push(null);
			}
			return true;
		}
		
		public void endVisit(TypeDeclaration node)
		{
			// Both pops happen before the interface test, so the stacks stay balanced for classes
			// too.
			final List methodList = (List) methodLists.pop();
			final List fieldList = (List) fieldLists.pop();
	
			if (!node.isInterface())
				return;
			
			// An interface with no methods and at least one field is flagged; an empty marker
			// interface, or one with any method, is not. For example, an interface holding only
			// int MAX = 10; is reported.
			if (methodList.isEmpty() && !fieldList.isEmpty())
				createNotATypeViolation(node.getName());
		}
	
		public boolean visit(FieldDeclaration node)
		{
			if (fieldLists.peek() != null)
				((List)fieldLists.peek()).add(node);
			return true;
		}
	
		/**
		 * The violation covers only the type's simple name and passes its identifier as the single
		 * message parameter.
		 */
		public void createNotATypeViolation(SimpleName node)
		{
			final String name = node.getIdentifier();
			final int startIndex = node.getStartPosition();
			final int endIndex = startIndex + node.getLength();
			final AuditViolationImpl violation = new AuditViolationImpl(
					NOTATYPE_VIOLATION_ID,
					getContext(),
					startIndex,
					endIndex,
					new String[] { name });
			addViolation(violation);
		}
	}
}
