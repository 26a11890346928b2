/*
 * Flags every public static final field declared outside an interface or annotation type, with one
 * violation for each declared variable. The auditor walks the JDT tree and keeps a stack of
 * booleans, one for each open type body. Interfaces and annotation types push true; classes, enums
 * and anonymous classes push false; each matching endVisit pops. The field check reads only the
 * top of the stack, so the innermost enclosing type decides. Every push must be paired with a pop,
 * or later fields would be judged against the wrong type.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.codingStyle;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class DefineConstantsInInterfacesAuditRule extends CompilationUnitAuditRule
{

	public DefineConstantsInInterfacesAuditRule()
	{
		super();
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DefineConstantsInInterfacesCodeAuditor(this,context,this);
	}

	public static class DefineConstantsInInterfacesCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * One entry per type body currently open, true when that body is an interface or
		 * annotation type; fields are only met inside a type, so the stack is never empty when
		 * visit(FieldDeclaration) peeks it.
		 */
		private BooleanStack inInterface;

		final DefineConstantsInInterfacesAuditRule rule;

		public DefineConstantsInInterfacesCodeAuditor(DefineConstantsInInterfacesAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			inInterface = new BooleanStack();
		}

		/**
		 * Members of an annotation type count as interface members, so constants declared there
		 * are not flagged.
		 */
		public boolean visit(AnnotationTypeDeclaration node)
		{
			inInterface.push(true);
			return true;
		}

		public void endVisit(AnnotationTypeDeclaration node)
		{
			inInterface.pop();
		}

		/**
		 * An anonymous class body is a class body, so its constants are reported even when it sits
		 * inside an interface.
		 */
		public boolean visit(AnonymousClassDeclaration node)
		{
			inInterface.push(false);
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node)
		{
			inInterface.pop();
		}

		public boolean visit(EnumDeclaration node)
		{
			inInterface.push(false);
			return true;
		}

		public void endVisit(EnumDeclaration node)
		{
			inInterface.pop();
		}

		public boolean visit(FieldDeclaration node)
		{
			// Only the innermost type matters: for a class nested in an interface the top entry is
			// false, so that class's constants are reported.
			if (!inInterface.peek())
			{
				int modifiers = node.getModifiers();
				// All three modifiers must be present; for example, public static int X is not
				// reported.
				if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers))
				{
					List fragments = node.fragments();
					int count = fragments.size();
					// Each fragment gets its own violation, so public static final int A = 1, B =
					// 2; yields two violations, each spanning one name and its initializer.
					for (int i = 0; i < count; i++)
					{
						VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.get(i);
						int startIndex = fragment.getStartPosition();
						int endIndex = startIndex + fragment.getLength();

						addViolation(new AuditViolationImpl(
								"com.lanrivia.assist.eclipse.audit.defineConstantsInInterfaces.definedInClass", this.getContext(),
								startIndex, endIndex, AbstractAuditRule.EMPTY_PARAMETERS));
					}
					// Both branches return true so traversal continues into initializers, where an
					// anonymous class pushes its own entry.
					return true;
				}
			}
			return true;
		}

		public boolean visit(TypeDeclaration node)
		{
			inInterface.push(node.isInterface());
			return true;
		}

		public void endVisit(TypeDeclaration node)
		{
			inInterface.pop();
		}
	}
}
