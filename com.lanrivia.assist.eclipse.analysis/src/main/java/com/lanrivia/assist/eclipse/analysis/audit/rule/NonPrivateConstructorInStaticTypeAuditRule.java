/*
 * Reports constructors of classes that act only as holders of static members. The auditor keeps
 * two parallel boolean stacks with one entry per open type declaration above a base entry. The top
 * of the first says the innermost type can still count as static, and the top of the second says
 * it has at least one static field or method. Field and method visits update those top entries,
 * and endVisit for a type pops both and then judges its constructors. Non-private constructors get
 * a fix that rewrites the visibility modifier to private. Private constructors that take
 * parameters and are never called within the outermost type get a fix that deletes them.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.util.CharacterRange;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.HashSet;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class NonPrivateConstructorInStaticTypeAuditRule extends CompilationUnitAuditRule
{
	public boolean isEnabledByDefault()
	{
		return true;
	}
	public boolean isAppropriateFor(AnalysisTargetType targetType)
	{
		// Only compilation units and JSP declaration targets are accepted; every other target type
		// yields false.
		if (!(targetType instanceof CompilationUnitAnalysisTargetType)
			&& !(targetType instanceof JSPDeclarationAnalysisTargetType)) return false;
		return true;
	}
	public boolean isAppropriateFor(AnalysisTarget target)
	{
		if (!(target instanceof CompilationUnitAnalysisTarget)
			&& !(target instanceof JSPDeclarationAnalysisTarget)) return false;
		return true;
	}
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule object is passed twice, once as the rule and once as the analysis item.
		return new NonPrivateConstructorInStaticTypeCodeAuditor(this, context, this);
	}

	public static class NonPrivateConstructorInStaticTypeCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * Top entry stays true only while the innermost type is a concrete class that inherits no
		 * instance members and has shown no instance field or method so far.
		 */
		private BooleanStack isStatic;
		private BooleanStack atLeastOne;

		/**
		 * Constructor bindings named by instance creations anywhere inside the outermost type; it
		 * is set when that type starts and set to null when it ends.
		 */
		HashSet usedConstructors;

		final NonPrivateConstructorInStaticTypeAuditRule rule;

		public NonPrivateConstructorInStaticTypeCodeAuditor(NonPrivateConstructorInStaticTypeAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context,item);
			this.rule = rule;
			isStatic = new BooleanStack();
			atLeastOne = new BooleanStack();
			// The base entries mean size() == 1 marks "no type open", and a member visited outside
			// any type still has an entry to update.
			isStatic.push(false);
			atLeastOne.push(false);
		}

		public boolean visit(FieldDeclaration node)
		{
			// A single instance field permanently disqualifies the current type, while each static
			// field satisfies the at-least-one-static-member test.
			if(!Modifier.isStatic(node.getModifiers()))
				isStatic.replaceTop(false);
			else
				atLeastOne.replaceTop(true);
			return true;
		}

		public boolean visit(MethodDeclaration node)
		{
			// Constructors are skipped so that a class whose only instance member is a constructor
			// can still count as static.
			if(!node.isConstructor())
			{
				if(!Modifier.isStatic(node.getModifiers()))
					isStatic.replaceTop(false);
				else
					atLeastOne.replaceTop(true);
			}
			return true;
		}

		public boolean visit(TypeDeclaration node)
		{
			// At the outermost type the whole subtree, nested types included, is scanned before
			// any child is visited, so a call that appears after a constructor in the source is
			// already recorded.
			if(isStatic.size() == 1)
			{
				usedConstructors = new HashSet();
				node.accept(new ASTVisitor()
				{
					public boolean visit(ClassInstanceCreation node)
					{
						usedConstructors.add(node.resolveConstructorBinding());
						return true;
					}
				});
			}
			isStatic.push(!node.isInterface() && !Flags.isAbstract(node.getModifiers()) && !inheritsNonStatic(node));
			atLeastOne.push(false);
			return true;
		}
		public void endVisit(TypeDeclaration node)
		{
			// The non-short-circuit | pops both stacks every time; with || the atLeastOne entry
			// would stay pushed whenever isStatic was false, and later types would read the wrong
			// entries.
			if(!isStatic.pop() | !atLeastOne.pop())
			{
				// After the pops, size() == 1 means the type just closed was the outermost one.
				if(isStatic.size() == 1)
					usedConstructors = null;
				return;
			}
			MethodDeclaration[] methods = node.getMethods();
			for(int i = 0; i < methods.length; i++)
			{
				if(!methods[i].isConstructor())
					continue;
				int startIndex = methods[i].getName().getStartPosition();
				int endIndex;
				// A negative start means the name has no source position, so the whole declaration
				// is highlighted instead; for example, a name at 120 with length 6 gives the range
				// 120 to 126.
				if(startIndex < 0)
				{
					startIndex = methods[i].getStartPosition();
					endIndex = startIndex + methods[i].getLength();
				}
				else
				{
					endIndex = startIndex + methods[i].getName().getLength();
				}
				if(!Flags.isPrivate(methods[i].getModifiers()))
				{
					// The fix replaces the range of the current visibility modifier with "private
					// ".
					CharacterRange range = getRangeOfVisibilityModifier(methods[i]);
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit" //$NON-NLS-1$
						+ ".nonPrivateConstructorInStaticType" //$NON-NLS-1$
						+ ".nonPrivateConstructor", //$NON-NLS-1$
						getContext(), 
						startIndex, 
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS				
						);
					violation.setResolutionParameter("replacementStart", new Integer(range.getStartIndex()));
					violation.setResolutionParameter("replacementEnd", new Integer(range.getEndIndex()));
					violation.setResolutionParameter("replacementText", "private ");
					addViolation(violation);
				}
				else if(!methods[i].parameters().isEmpty() && !usedConstructors.contains(methods[i].resolveBinding()))
				{
					AuditViolationImpl violation = new AuditViolationImpl(
						"com.lanrivia.assist.eclipse.audit" //$NON-NLS-1$
						+ ".nonPrivateConstructorInStaticType" //$NON-NLS-1$
						+ ".hasArguments", //$NON-NLS-1$
						getContext(), 
						startIndex, 
						endIndex,
						AbstractAuditRule.EMPTY_PARAMETERS				
						);
					addResolutionToDelete(violation, methods[i]);
					addViolation(violation);
				}
			}

			// usedConstructors is cleared when the outermost type ends, so a later top-level type
			// starts with a fresh scan.
			if(isStatic.size() == 1)
				usedConstructors = null;

		}
		
		/**
		 * The superclass chain is walked upward, stopping at Object. For example, if A extends B
		 * and B declares an instance field, A is not treated as static.
		 */
		private boolean inheritsNonStatic(TypeDeclaration node)
		{
			ITypeBinding typeBinding = node.resolveBinding();
			if(typeBinding == null)
			{
				// Without a binding the type is reported as having incomplete bindings and is
				// treated as inheriting nothing.
				addIncompleteBindingsViolation();
				return false;
			}
			ITypeBinding superclass = typeBinding.getSuperclass();
			while(superclass != null)
			{
				if(ITypeBindingUtilities.isObject(superclass))
					return false;
				if(isNonStatic(superclass))
					return true;
				superclass = superclass.getSuperclass();
			}
			return false;
		}
		
		private boolean isNonStatic(ITypeBinding type)
		{
			IVariableBinding[] declaredFields = type.getDeclaredFields();
			for(int i = 0; i < declaredFields.length; i++)
			{
				if(!Modifier.isStatic(declaredFields[i].getModifiers()))
					return true;
			}
			IMethodBinding[] declaredMethods = type.getDeclaredMethods();
			for(int i = 0; i < declaredMethods.length; i++)
			{
				// Constructors are ignored here for the same reason as in
				// visit(MethodDeclaration).
				if(!declaredMethods[i].isConstructor() && !Modifier.isStatic(declaredMethods[i].getModifiers()))
					return true;
			}
			return false;
		}
	}
	
}
