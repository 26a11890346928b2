/*
 * Finds execute methods in subclasses of org.apache.struts.action.Action that return a new
 * ActionForward built from a string literal which is also a path listed under global-forwards in
 * the project's WEB-INF/struts-config.xml. During the syntax-tree walk, parallel stacks record
 * whether the enclosing type is an Action, whether the current method qualifies, and, per method,
 * the matching literal, the variable it was stored in and a violation flag. A return of that
 * creation, or of that variable, sets the flag, and the violation is reported when the method's
 * visit ends. ProjectBasedCache reads the path list lazily and discards it when the analysed
 * resource's project changes.
 */
package com.lanrivia.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.XMLUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This rule checks execute(...) methods of actions that create forwards to paths which are already defined as global
 * forwards in the struts-config.xml file.
 */
public class UseDefinedInConfigFileForwardsAuditRule extends CompilationUnitAuditRule
{
	/**
	 * Defines the violation id used to check if the current rule is in violation.
	 */
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.struts.useGlobalForwards.pageDefined"; //$NON-NLS-1$

	/**
	 * Defines the action class.
	 */
	protected final static String ACTION_CLASS_NAME = "org.apache.struts.action.Action"; //$NON-NLS-1$

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#isEnabledByDefault()
	 */
	public boolean isEnabledByDefault()
	{
		return true;
	}

	/**
	 * @see com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule#createAnalyzer(com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		// The rule is passed twice: once as the owning rule and once as the audit source.
		return new UseGlobalForwardsCodeAuditor(this, context, this);
	}

	/**
	 * This is the actual class that analyzes a given execute method of a class that extends
	 * org.apache.struts.action.Action.
	 */
	public static class UseGlobalForwardsCodeAuditor extends AbstractCodeAuditor
	{
		/**
		 * One cache per auditor, re-targeted before every lookup so the path list always belongs
		 * to the project of the resource being analysed.
		 */
		private ProjectBasedCache cachedData;

		/**
		 * inActionClass gets one entry per enclosing type, while inExecuteMethod gets one per type
		 * or method. Each visit push needs a matching endVisit pop, or later peeks read the wrong
		 * level.
		 */
		private BooleanStack inActionClass;
		private BooleanStack inExecuteMethod;
		/**
		 * hasViolation, forwardStack and literalStack get one entry per method, so a nested
		 * method's findings stay separate from the outer method's.
		 */
		private BooleanStack hasViolation;
		private SimpleStack forwardStack;
		private SimpleStack literalStack;
		final UseDefinedInConfigFileForwardsAuditRule rule;

		/**
		 * Creates an instance of UseGlobalForwardsCodeAuditor.
		 * 
		 * @param context the context beeing evaluated.
		 * @param auditSource the source of the auditing process.
		 */
		public UseGlobalForwardsCodeAuditor(	UseDefinedInConfigFileForwardsAuditRule rule, AnalysisContext context,
												AnalysisItem auditSource)
		{
			super(context, auditSource);
			this.rule = rule;

			this.cachedData = new ProjectBasedCache();

			this.inActionClass = new BooleanStack();
			this.inExecuteMethod = new BooleanStack();
			this.hasViolation = new BooleanStack();
			this.forwardStack = new SimpleStack();
			this.literalStack = new SimpleStack();
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public boolean visit(AnnotationTypeDeclaration node)
		{
			inActionClass.push(ITypeBindingUtilities.isTypeOrSubtype(	node.resolveBinding(),
																		ACTION_CLASS_NAME));
			// Pushing false means code directly in a nested type, such as an initializer inside an
			// anonymous class within execute, is not checked as part of the outer execute method.
			inExecuteMethod.push(false);

			return true;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
		 */
		public void endVisit(AnnotationTypeDeclaration node)
		{
			inExecuteMethod.pop();
			inActionClass.pop();
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public boolean visit(AnonymousClassDeclaration node)
		{
			inActionClass.push(ITypeBindingUtilities.isTypeOrSubtype(	node.resolveBinding(),
																		ACTION_CLASS_NAME));
			inExecuteMethod.push(false);

			return true;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
		 */
		public void endVisit(AnonymousClassDeclaration node)
		{
			inExecuteMethod.pop();
			inActionClass.pop();
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public boolean visit(EnumDeclaration node)
		{
			inActionClass.push(ITypeBindingUtilities.isTypeOrSubtype(	node.resolveBinding(),
																		ACTION_CLASS_NAME));
			inExecuteMethod.push(false);

			return true;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
		 */
		public void endVisit(EnumDeclaration node)
		{
			inExecuteMethod.pop();
			inActionClass.pop();
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node)
		{
			inActionClass.push(ITypeBindingUtilities.isTypeOrSubtype(	node.resolveBinding(),
																		ACTION_CLASS_NAME));
			inExecuteMethod.push(false);

			return true;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node)
		{
			inExecuteMethod.pop();
			inActionClass.pop();
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node)
		{
			// Only the name and the parameter count are checked, not the parameter types. For
			// example, execute(mapping, form, request, response) in an Action subclass gives true,
			// and a three-argument execute gives false.
			inExecuteMethod.push(	inActionClass.peek() && node.getName().getIdentifier().equals("execute") //$NON-NLS-1$
									&& node.parameters().size() == 4);

			// A null entry means no matching literal or variable has been seen yet in this method.
			// Later steps replace the top entry by popping and pushing.
			forwardStack.push(null);
			literalStack.push(null);
			hasViolation.push(false);

			return true;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public void endVisit(MethodDeclaration node)
		{
			// The violation is reported here rather than at each return, so a method with several
			// matching returns gets one violation.
			if (((Boolean) hasViolation.peek()).booleanValue() == true)
			{
				createViolation(node);
			}

			inExecuteMethod.pop();
			forwardStack.pop();
			hasViolation.pop();
			literalStack.pop();
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
		 */
		public boolean visit(ClassInstanceCreation node)
		{
			// This is not limited to execute methods: any matching creation updates the entries of
			// the method that contains it.
			ITypeBinding type = node.resolveTypeBinding();

			// The type must be exactly ActionForward, and the first argument must itself be a
			// string literal, without the unwrapping that visit(ReturnStatement) applies.
			if (type != null && type.getQualifiedName().equals("org.apache.struts.action.ActionForward") //$NON-NLS-1$
				&& !node.arguments().isEmpty() && node.arguments().get(0) instanceof StringLiteral)
			{
				/*
				 * We have an instance creation of the type org.apache.struts.action.ActionForward with a literal as
				 * first argument.
				 */
				StringLiteral literal = (StringLiteral) node.arguments().get(0);
				cachedData.setTarget(getContext().getCurrentTarget());

				if (cachedData.getDefinedInConfigFileForwards().contains(literal.getLiteralValue()))
				{
					// The top literal is replaced, so the last matching literal in a method is the
					// one createViolation highlights.
					literalStack.pop();
					literalStack.push(literal.getLiteralValue());

					// Climbs through conditional expressions. For f = c ? new ActionForward("/a")
					// : g, the parent of the creation is the ConditionalExpression, and climbing
					// reaches the assignment or declaration of f.
					ASTNode parent = node.getParent();
					while (parent instanceof ConditionalExpression)
					{
						parent = parent.getParent();
					}
					IVariableBinding forwardVariable = null;

					/*
					 * Is the creation, directly or as a branch of a conditional expression, the
					 * initializer for a variable ?
					 */
					if (parent instanceof VariableDeclarationFragment)
					{
						VariableDeclarationFragment fragment = (VariableDeclarationFragment) parent;
						forwardVariable = (IVariableBinding) fragment.getName().resolveBinding();

						forwardStack.pop();
						forwardStack.push(forwardVariable);
					}

					/*
					 * Is the creation part of an assignment to a variable ?
					 */
					if (parent instanceof Assignment)
					{
						Assignment assignment = (Assignment) parent;
						// Is this a field access ?
						if (assignment.getLeftHandSide() instanceof FieldAccess)
						{
							// Covers assignments such as this.forward = new ActionForward("/a"),
							// recording the field's binding.
							forwardVariable = (IVariableBinding) ((FieldAccess) assignment.getLeftHandSide()).getName()
																												.resolveBinding();

							forwardStack.pop();
							forwardStack.push(forwardVariable);
						}

						// or is it a simple name ?
						if (assignment.getLeftHandSide() instanceof SimpleName)
						{
							// Covers forward = new ActionForward("/a"). A qualified name on the
							// left is neither FieldAccess nor SimpleName and records nothing.
							forwardVariable = (IVariableBinding) ((SimpleName) assignment.getLeftHandSide()).resolveBinding();

							forwardStack.pop();
							forwardStack.push(forwardVariable);
						}
					}
				}
			}

			// Returning false stops the walk into the arguments and any anonymous class body of
			// the creation, so no type or method visits occur inside it.
			return false;
		}

		/**
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ReturnStatement)
		 */
		public boolean visit(ReturnStatement node)
		{
			// Outside a qualifying execute method nothing is checked, but returning true still
			// lets nested types and methods be visited.
			if (!inExecuteMethod.peek())
			{
				return true;
			}

			Expression expression = ASTNodeUtilities.unwrap(node.getExpression());

			/*
			 * Check if we are passing a new org.apache.struts.action.ActionForward(<literal>)
			 */
			if (expression instanceof ClassInstanceCreation)
			{
				ClassInstanceCreation creation = (ClassInstanceCreation) expression;
				ITypeBinding createdType = creation.resolveTypeBinding();

				if (ITypeBindingUtilities.isType(	createdType, "org.apache.struts.action",
													"ActionForward")) //$NON-NLS-1$//$NON-NLS-2$
				{
					/*
					 * Check the first parameter.
					 */
					List arguments = creation.arguments();

					if (arguments.size() > 0)
					{
						Expression argument = ASTNodeUtilities.unwrap((Expression) arguments.get(0));

						if (argument instanceof StringLiteral)
						{
							StringLiteral literal = (StringLiteral) argument;
							cachedData.setTarget(getContext().getCurrentTarget());

							if (cachedData.getDefinedInConfigFileForwards().contains(literal.getLiteralValue()))
							{
								// Returning true lets the visitor reach the creation itself. That
								// visit records the literal that createViolation highlights,
								// provided the literal is the direct first argument.
								hasViolation.replaceTop(true);

								return true;
							}
						}
					}
				}
			}

			/*
			 * Check if the returned item is simple name or field access.
			 */
			IVariableBinding forwardBinding;

			// With no recorded variable, a returned name cannot match, so the check stops here.
			if (forwardStack.peek() == null)
			{
				return true;
			}
			else
			{
				forwardBinding = (IVariableBinding) forwardStack.peek();
			}

			if (expression instanceof SimpleName)
			{
				SimpleName simpleName = (SimpleName) expression;
				IVariableBinding binding = (IVariableBinding) simpleName.resolveBinding();

				// Compares bindings, so ActionForward f = new ActionForward("/home"); ... return
				// f; matches even when other code lies between the two statements.
				if (forwardBinding.equals(binding))
				{
					hasViolation.replaceTop(true);
				}
			}
			else
				if (expression instanceof FieldAccess)
				{
					IVariableBinding binding = (IVariableBinding) ((FieldAccess) expression).getName().resolveBinding();

					if (forwardBinding.equals(binding))
					{
						hasViolation.replaceTop(true);
					}
				}

			return true;
		}

		/**
		 * Creates a violation.
		 */
		private void createViolation(MethodDeclaration node)
		{
			// The highlighted range comes from the method node and the recorded literal. The
			// method's identifier is the only message argument.
			int startIndex = highlight(	node, (String) literalStack.peek()).getStartIndex();
			int endIndex = highlight(	node, (String) literalStack.peek()).getEndIndex();

			AuditViolationImpl violation = new AuditViolationImpl(
																	VIOLATION_ID, getContext(),
																	startIndex, endIndex,
																	new String[] { node.getName().getIdentifier() });

			addViolation(violation);
		}
	}

	/**
	 * This class is used to load and cache data that is norrmally to time consuming to access.
	 */
	public static class ProjectBasedCache
	{
		/**
		 * target is the last one set and is needed by getConfigFileName. cachedProject keys the
		 * cache, and a null list means not loaded yet.
		 */
		private AnalysisTarget target;
		private IProject cachedProject;
		private List definedInConfigFileForwards;

		/**
		 * This method is used to set the AnalysisTarget which is being analyzed.
		 */
		public void setTarget(AnalysisTarget target)
		{
			// The target is stored even when the project is unchanged, because the config file
			// name is derived from the target's name.
			this.target = target;
			IProject project = getProject(target);

			// Compares references, so moving between a target without a resource (null project)
			// and one with a resource also clears the list.
			if (cachedProject != project)
			{
				cachedProject = project;
				definedInConfigFileForwards = null;
			}
		}

		/**
		 * This method returns the defined forwards in the struts-config.xml file.
		 */
		public List getDefinedInConfigFileForwards()
		{
			if (definedInConfigFileForwards == null)
			{
				try
				{
					// The list is assigned before reading, so a missing file or a failure leaves
					// an empty or partial list. It is not reloaded until the project changes.
					definedInConfigFileForwards = new ArrayList();

					// Get the name of the struts-config.xml file
					File file = new File(getConfigFileName());

					if (file.exists())
					{
						Document doc = XMLUtilities.parseDocument(file);
						doc.getDocumentElement().normalize();

						NodeList nodeLst = doc.getElementsByTagName("global-forwards"); //$NON-NLS-1$

						// Collects the forward elements under every global-forwards element in the
						// document.
						for (int s = 0; s < nodeLst.getLength(); s++)
						{

							Node fstNode = nodeLst.item(s);

							if (fstNode.getNodeType() == Node.ELEMENT_NODE)
							{
								Element fstElmnt = (Element) fstNode;
								NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("forward"); //$NON-NLS-1$

								for (int i = 0; i < fstNmElmntLst.getLength(); i++)
								{
									Element fstNmElmnt = (Element) fstNmElmntLst.item(i);
									definedInConfigFileForwards.add(fstNmElmnt.getAttribute("path")); //$NON-NLS-1$
								}
							}
						}
					}
				}
				catch (Exception exception)
				{
					// Any exception while locating or parsing the file is logged rather than
					// thrown, and the forwards added before it are kept.
					Logger.log("Could not read config file", exception); //$NON-NLS-1$
				}
			}

			return definedInConfigFileForwards;
		}

		private IProject getProject(AnalysisTarget target)
		{
			// A null target or a target without a resource yields a null project.
			if (target != null)
			{
				IResource resource = target.getResource();

				if (resource != null)
				{
					return resource.getProject();
				}
			}

			return null;
		}

		private String getConfigFileName()
		{
			// Get the project name
			String targetName = target.getName();
			// Example: for the target name "/shop/src/Foo.java", the text after the first slash is
			// "shop/src/Foo.java", cut at the next slash to give "shop".
			String projectName = targetName.substring(targetName.indexOf('/') + 1);
			projectName = projectName.substring(0, projectName.indexOf('/'));

			// Get the targetName without the project prefix
			String locPath = targetName.substring(targetName.indexOf(projectName) + projectName.length());

			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

			// Check if the project contains this resource
			IResource file = project.findMember(locPath);

			// The config path is built only when the project contains the target's resource. It is
			// the project's file-system location plus /WEB-INF/struts-config.xml.
			if (file != null)
			{
				IPath path = project.getLocation();
				return new StringBuffer(path.toString()).append("/WEB-INF/struts-config.xml").toString(); //$NON-NLS-1$
			}
			else
			{
				return ""; //$NON-NLS-1$
			}
		}
	}
}
