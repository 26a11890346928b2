/*
 * Walks a parsed Java compilation unit and writes an XML call graph: a type element per class,
 * enum, annotation type or anonymous class, holding field, initializer, method and constructor
 * elements, which in turn hold the invocation and creation elements found in them. Callers run
 * beginCallGraph once, process for each unit, then endCallGraph, because the first opens and the
 * last closes the root element. Only an outermost type is written in place; deeper types are
 * queued in typeList and replayed as separate type elements after the rest of the unit, with
 * typeDepth tracking nesting. When a binding cannot be resolved the element gets resolved=false,
 * text rebuilt from syntax, and problem elements taken from compiler problems or synthesized by
 * ProblemGenerator.
 */
package com.lanrivia.assist.eclipse.analysis.callGraph.core;

import com.lanrivia.assist.eclipse.analysis.audit.util.LineInfoBuilder;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.analysis.util.XMLWriter;
import com.lanrivia.common.core.Products;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Relies on ASTVisitor calling endVisit even when visit returned false, which keeps typeDepth
 * balanced for types that were only queued.
 */
public class CallGraphWriter extends ASTVisitor
{
	private XMLWriter writer;
	/**
	 * When true every element also gets a signature attribute; the description attribute is
	 * written either way.
	 */
	private boolean includeSignature;
	/**
	 * Problem columns treat a tab as advancing to the next multiple of this width; 1 makes columns
	 * plain character counts.
	 */
	private int tabWidth;
	/**
	 * Raw list of ASTNode type declarations deferred by the visit methods; drained in
	 * endVisit(CompilationUnit), and it can grow while being drained.
	 */
	private ArrayList typeList;
	/**
	 * Number of non-interface type declarations currently entered; an element is open only for the
	 * one entered at depth 1.
	 */
	private int typeDepth;
	/**
	 * Source and line lookup for the unit being processed; non-null only inside process, which
	 * writeProblemsFor, getSource and Problem depend on.
	 */
	private LineInfoBuilder builder;
	/**
	 * Compiler problems of the most recently processed unit, scanned by ProblemIterator; it is not
	 * cleared after process returns.
	 */
	private IProblem[] problems;
	
	public CallGraphWriter(PrintWriter printWriter)
	{
		this.includeSignature = true;
		this.tabWidth = 1;
		this.typeList = new ArrayList();
		this.typeDepth = 0;
		this.writer = new XMLWriter(printWriter);
	}
	
	public void setIncludeSignature(boolean include)
	{
		this.includeSignature = include;
	}
	
	public void setTabWidth(int width)
	{
		this.tabWidth = width;
	}
	
	public void beginCallGraph()
	{
		// Writes the file header with a product name looked up at call time, then opens the root
		// element that endCallGraph closes.
		this.writer.writeFileHeader(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
		this.writer.startTag("call-graph");
	}
	
	public void process(ICompilationUnit compilationUnit)
	{
		// A null unit writes nothing and leaves all state unchanged.
		if (compilationUnit == null)
		{
			return;
		}
		CompilationUnit compilationUnitAST = ASTParsingUtilities.parse(compilationUnit);
		if (compilationUnitAST == null)
		{
			// A unit that cannot be parsed fails before builder or problems are touched.
			throw new IllegalArgumentException();
		}
		
		// Must be set before accept, since problem columns and synthesized problem messages read
		// the source through it.
		this.builder = new LineInfoBuilder(compilationUnit);
		this.problems = compilationUnitAST.getProblems();
		try
		{
			// endVisit(CompilationUnit) runs inside this call, so queued nested types are also
			// written while builder is still set.
			compilationUnitAST.accept(this);
		}
		finally
		{
			// Cleared even when visiting throws, so a later Problem or getSource call outside
			// process cannot reach a stale source.
			this.builder = null;
		}
	}
	
	public void endCallGraph()
	{
		// Closes the root element opened by beginCallGraph; every process call must come before
		// it.
		this.writer.endTag();
	}
	
	public boolean visit(AnnotationTypeDeclaration node)
	{
		// Each type kind shares this logic: past depth 1 the node is queued and its subtree
		// skipped, and endVisit then only decrements. For class A { class B {} }, A enters at
		// depth 1 and writes its element, B enters at 2 and is queued, and later replays starting
		// from depth 0 as its own element.
		this.typeDepth++;
		if (this.typeDepth > 1)
		{
			this.typeList.add(node);
			return false;
		}
		
		// The binding is dereferenced here without the null check made in the anonymous and class
		// cases.
		ITypeBinding binding = node.resolveBinding();
		ITypeBinding[] interfaces = binding.getInterfaces();
		int count = interfaces.length;
		String[] interfaceNames = new String[count];
		for (int i = 0; i < count; i++)
		{
			interfaceNames[i] = ASTNodeUtilities.getFullyQualifiedName(interfaces[i]);
		}
		
		this.writer.startTag("type");
		this.writer.writeAttribute("modifiers", printModifiers(node.getModifiers()));
		this.writer.writeAttribute("name", ASTNodeUtilities.getFullyQualifiedName(binding));
		this.writer.writeAttribute("superclass", ASTNodeUtilities.getFullyQualifiedName(binding.getSuperclass()));
		// One fully qualified name per implemented interface; an empty array when there are none.
		this.writer.writeAttribute("superinterfaces", interfaceNames);
		return true;
	}
	
	public void endVisit(AnnotationTypeDeclaration node)
	{
		// Only the declaration entered at depth 1 opened a tag, so only it closes one; queued ones
		// opened nothing.
		if (this.typeDepth == 1)
		{
			this.writer.endTag();
		}
		this.typeDepth--;
	}
	
	public boolean visit(AnnotationTypeMemberDeclaration node)
	{
		// Written as a field element and left open until endVisit, so calls in a default value
		// become its children.
		this.writer.startTag("field");
		this.writer.writeAttribute("modifiers", printModifiers(node.getModifiers()));
		this.writer.writeAttribute("name", node.getName().getIdentifier());
		return true;
	}
	
	public void endVisit(AnnotationTypeMemberDeclaration node)
	{
		this.writer.endTag();
	}
	
	public boolean visit(AnonymousClassDeclaration node)
	{
		this.typeDepth++;
		// An anonymous class in a method or field of a class, enum or annotation type reaches
		// depth 2 or more and is queued; one under a top-level interface reaches only 1 and is
		// written in place.
		if (this.typeDepth > 1)
		{
			this.typeList.add(node);
			return false;
		}
		
		this.writer.startTag("type");
		ITypeBinding binding = node.resolveBinding();
		if (binding != null)
		{
			ITypeBinding[] interfaces = binding.getInterfaces();
			int count = interfaces.length;
			String[] interfaceNames = new String[count];
			for (int i = 0; i < count; i++)
			{
				interfaceNames[i] = ASTNodeUtilities.getFullyQualifiedName(interfaces[i]);
			}
			this.writer.writeAttribute("name", ASTNodeUtilities.getFullyQualifiedName(binding));
			this.writer.writeAttribute("superclass", ASTNodeUtilities.getFullyQualifiedName(binding.getSuperclass()));
			this.writer.writeAttribute("superinterfaces", interfaceNames);
		}
		else
		{
			// Without a binding no name is written, and the superclass is guessed from the
			// surrounding syntax.
			this.writer.writeAttribute("resolved", false);
			ASTNode parent = node.getParent();
			if (parent instanceof ClassInstanceCreation)
			{
				// For new Runnable() { ... } this writes the name as typed, even when that names
				// an interface.
				this.writer.writeAttribute("superclass", ASTNodeUtilities.toString(((ClassInstanceCreation)parent).getName()));
			}
			else if (parent instanceof EnumConstantDeclaration)
			{
				// A constant's class body: the constant's parent is the enum declaration, whose
				// simple name is used as the superclass.
				this.writer.writeAttribute("superclass", ((AbstractTypeDeclaration)parent.getParent()).getName().getIdentifier());
			}
			writeProblemsFor(node);
		}
		return true;
	}
	
	public void endVisit(AnonymousClassDeclaration node)
	{
		if (this.typeDepth == 1)
		{
			this.writer.endTag();
		}
		this.typeDepth--;
	}
	
	public boolean visit(ClassInstanceCreation node)
	{
		IMethodBinding methodBinding = node.resolveConstructorBinding();
		// The creation element is closed before visit returns, so calls among the arguments are
		// written after it as siblings inside the enclosing member, not as its children.
		this.writer.startTag("creation");
		if (methodBinding == null)
		{
			this.writer.writeAttribute("resolved", false);
			StringBuffer buffer = new StringBuffer();
			if (this.includeSignature)
			{
				buffer.append(getCreatedType(node, true));
				appendArguments(buffer, node.arguments(), true);
				this.writer.writeAttribute("signature", buffer.toString());
				buffer.setLength(0);
			}
			buffer.append(getCreatedType(node, false));
			appendArguments(buffer, node.arguments(), false);
			this.writer.writeAttribute("description", buffer.toString());
			writeProblemsFor(node);
		}
		else
		{
			if (this.includeSignature)
			{
				this.writer.writeAttribute("signature", ASTNodeUtilities.computeSignature(methodBinding, true, true));
			}
			this.writer.writeAttribute("description", computeDescription(methodBinding));
		}
		this.writer.endTag();
		return true;
	}
	
	public void endVisit(CompilationUnit node)
	{
		// Each queued node is accepted with typeDepth back at 0, so it opens its own type element;
		// types it queues are appended and handled by this same loop, so output follows discovery
		// order.
		while (!this.typeList.isEmpty())
		{
			ASTNode type = (ASTNode)this.typeList.remove(0);
			type.accept(this);
		}
	}
	
	public boolean visit(ConstructorInvocation node)
	{
		// A this(...) call; when unresolved it is described with the enclosing type's simple name.
		IMethodBinding methodBinding = node.resolveConstructorBinding();
		this.writer.startTag("creation");
		if (methodBinding == null)
		{
			this.writer.writeAttribute("resolved", false);
			StringBuffer buffer = new StringBuffer();
			if (this.includeSignature)
			{
				buffer.append(getEnclosingTypeName(node));
				appendArguments(buffer, node.arguments(), true);
				this.writer.writeAttribute("signature", buffer.toString());
				buffer.setLength(0);
			}
			buffer.append(getEnclosingTypeName(node));
			appendArguments(buffer, node.arguments(), false);
			this.writer.writeAttribute("description", buffer.toString());
			writeProblemsFor(node);
		}
		else
		{
			if (this.includeSignature)
			{
				this.writer.writeAttribute("signature", ASTNodeUtilities.computeSignature(methodBinding, true, true));
			}
			this.writer.writeAttribute("description", computeDescription(methodBinding));
		}
		this.writer.endTag();
		return true;
	}
	
	public boolean visit(EnumConstantDeclaration node)
	{
		// Left open until endVisit, so calls in the constant's arguments become its children; a
		// constant class body is queued as an anonymous type.
		this.writer.startTag("field");
		this.writer.writeAttribute("modifiers", printModifiers(node.getModifiers()));
		this.writer.writeAttribute("name", node.getName().getIdentifier());
		return true;
	}
	
	public void endVisit(EnumConstantDeclaration node)
	{
		this.writer.endTag();
	}
	
	public boolean visit(EnumDeclaration node)
	{
		this.typeDepth++;
		if (this.typeDepth > 1)
		{
			this.typeList.add(node);
			return false;
		}
		
		ITypeBinding binding = node.resolveBinding();
		ITypeBinding[] interfaces = binding.getInterfaces();
		int count = interfaces.length;
		String[] interfaceNames = new String[count];
		for (int i = 0; i < count; i++)
		{
			interfaceNames[i] = ASTNodeUtilities.getFullyQualifiedName(interfaces[i]);
		}
		
		this.writer.startTag("type");
		this.writer.writeAttribute("modifiers", printModifiers(node.getModifiers()));
		this.writer.writeAttribute("name", ASTNodeUtilities.getFullyQualifiedName(binding));
		this.writer.writeAttribute("superclass", ASTNodeUtilities.getFullyQualifiedName(binding.getSuperclass()));
		this.writer.writeAttribute("superinterfaces", interfaceNames);
		return true;
	}
	
	public void endVisit(EnumDeclaration node)
	{
		if (this.typeDepth == 1)
		{
			this.writer.endTag();
		}
		this.typeDepth--;
	}
	
	public boolean visit(Initializer node)
	{
		// Left open until endVisit so calls in the block nest inside; modifiers are "static" for a
		// static block and empty otherwise.
		this.writer.startTag("initializer");
		this.writer.writeAttribute("modifiers", printModifiers(node.getModifiers()));
		return true;
	}
	
	public void endVisit(Initializer node)
	{
		this.writer.endTag();
	}
	
	public boolean visit(MethodDeclaration node)
	{
		// The member element stays open until endVisit, so every invocation and creation in the
		// body becomes its child.
		IMethodBinding methodBinding = node.resolveBinding();
		if (node.isConstructor())
		{
			this.writer.startTag("constructor");
		}
		else
		{
			this.writer.startTag("method");
		}
		this.writer.writeAttribute("modifiers", printModifiers(node.getModifiers()));
		
		if (methodBinding == null)
		{
			// Unresolved declaration: both texts are built as Type.name(params) with ',' and no
			// space; for void bar(int a, long b) in class Foo the description is
			// "Foo.bar(int,long)". The description uses only the declared parameter type, while
			// the signature also passes extra dimensions as in int a[].
			List parameters = node.parameters();
			int parameterCount = parameters.size();
			String typeName = getEnclosingTypeName(node);
			
			this.writer.writeAttribute("resolved", false);
			StringBuffer buffer = new StringBuffer();
			if (this.includeSignature)
			{
				buffer.append(typeName);
				buffer.append('.');
				buffer.append(node.getName().getIdentifier());
				buffer.append('(');
				for (int i = 0; i < parameterCount; i++)
				{
					if (i > 0)
					{
						buffer.append(',');
					}
					SingleVariableDeclaration parameter = (SingleVariableDeclaration)parameters.get(i);
					buffer.append(ASTNodeUtilities.computeSignature(parameter.getType(), parameter.getExtraDimensions(), true));
				}
				buffer.append(')');
				this.writer.writeAttribute("signature", buffer.toString());
				buffer.setLength(0);
			}
			buffer.append(typeName);
			buffer.append('.');
			buffer.append(node.getName().getIdentifier());
			buffer.append('(');
			for (int i = 0; i < parameterCount; i++)
			{
				if (i > 0)
				{
					buffer.append(',');
				}
				SingleVariableDeclaration parameter = (SingleVariableDeclaration)parameters.get(i);
				buffer.append(computeDescription(parameter.getType()));
			}
			buffer.append(')');
			this.writer.writeAttribute("description", buffer.toString());
			
			writeProblemsFor(node);
		}
		else
		{
			if (this.includeSignature)
			{
				this.writer.writeAttribute("signature", ASTNodeUtilities.computeSignature(methodBinding, true, true));
			}
			this.writer.writeAttribute("description", computeDescription(methodBinding));
		}
		return true;
	}
	
	public void endVisit(MethodDeclaration node)
	{
		this.writer.endTag();
	}
	
	public boolean visit(MethodInvocation node)
	{
		// Closed before visit returns, so calls in the receiver or arguments follow as siblings.
		this.writer.startTag("invocation");
		IMethodBinding methodBinding = node.resolveMethodBinding();
		if (methodBinding == null)
		{
			this.writer.writeAttribute("resolved", false);
			// Without a receiver no type prefix is written, so an unqualified foo(x) yields text
			// starting "foo("; with one, its type name comes from getExpressionTypeName and is "?"
			// when nothing can be derived.
			Expression expression = node.getExpression();
			
			String typeName;
			if (expression != null)
			{
				typeName = getExpressionTypeName(expression, true);
			}
			else
			{
				typeName = null;
			}
			
			StringBuffer buffer = new StringBuffer();
			if (this.includeSignature)
			{
				if (expression != null)
				{
					buffer.append(typeName);
					buffer.append('.');
				}
				buffer.append(node.getName().getIdentifier());
				appendArguments(buffer, node.arguments(), true);
				this.writer.writeAttribute("signature", buffer.toString());
				buffer.setLength(0);
			}
			if (expression != null)
			{
				buffer.append(typeName);
				buffer.append('.');
			}
			buffer.append(node.getName().getIdentifier());
			appendArguments(buffer, node.arguments(), false);
			this.writer.writeAttribute("description", buffer.toString());
			writeProblemsFor(node);
		}
		else
		{
			if (this.includeSignature)
			{
				this.writer.writeAttribute("signature", ASTNodeUtilities.computeSignature(methodBinding, true, true));
			}
			this.writer.writeAttribute("description", computeDescription(methodBinding));
		}
		this.writer.endTag();
		return true;
	}
	
	public boolean visit(SuperConstructorInvocation node)
	{
		IMethodBinding methodBinding = node.resolveConstructorBinding();
		this.writer.startTag("creation");
		if (methodBinding == null)
		{
			this.writer.writeAttribute("resolved", false);
			StringBuffer buffer = new StringBuffer();
			if (this.includeSignature)
			{
				// A super(...) call; when unresolved it is named after the enclosing class's
				// declared superclass.
				buffer.append(getEnclosingSuperclassName(node));
				appendArguments(buffer, node.arguments(), true);
				this.writer.writeAttribute("signature", buffer.toString());
				buffer.setLength(0);
			}
			buffer.append(getEnclosingSuperclassName(node));
			appendArguments(buffer, node.arguments(), false);
			this.writer.writeAttribute("description", buffer.toString());
			writeProblemsFor(node);
		}
		else
		{
			if (this.includeSignature)
			{
				this.writer.writeAttribute("signature", ASTNodeUtilities.computeSignature(methodBinding, true, true));
			}
			this.writer.writeAttribute("description", computeDescription(methodBinding));
		}
		this.writer.endTag();
		return true;
	}
	
	public boolean visit(SuperMethodInvocation node)
	{
		this.writer.startTag("invocation");
		IMethodBinding methodBinding = node.resolveMethodBinding();
		if (methodBinding == null)
		{
			this.writer.writeAttribute("resolved", false);
			StringBuffer buffer = new StringBuffer();
			if (this.includeSignature)
			{
				// The receiver is written literally as "super." because no type is looked up on
				// this path.
				buffer.append("super.");
				buffer.append(node.getName().getIdentifier());
				appendArguments(buffer, node.arguments(), true);
				this.writer.writeAttribute("signature", buffer.toString());
				buffer.setLength(0);
			}
			buffer.append("super.");
			buffer.append(node.getName().getIdentifier());
			appendArguments(buffer, node.arguments(), false);
			this.writer.writeAttribute("description", buffer.toString());
			writeProblemsFor(node);
		}
		else
		{
			if (this.includeSignature)
			{
				this.writer.writeAttribute("signature", ASTNodeUtilities.computeSignature(methodBinding, true, true));
			}
			this.writer.writeAttribute("description", computeDescription(methodBinding));
		}
		this.writer.endTag();
		return true;
	}
	
	public boolean visit(TypeDeclaration node)
	{
		// Interfaces get no type element and do not change typeDepth, yet their subtree is still
		// visited, so their members are written into whatever element is open, directly under the
		// root for a top-level interface.
		if (!node.isInterface())
		{
			this.typeDepth++;
			if (this.typeDepth > 1)
			{
				this.typeList.add(node);
				return false;
			}
			
			this.writer.startTag("type");
			this.writer.writeAttribute("modifiers", printModifiers(node.getModifiers()));
			ITypeBinding binding = node.resolveBinding();
			if (binding != null)
			{
				ITypeBinding[] interfaces = binding.getInterfaces();
				int count = interfaces.length;
				String[] interfaceNames = new String[count];
				for (int i = 0; i < count; i++)
				{
					interfaceNames[i] = ASTNodeUtilities.getFullyQualifiedName(interfaces[i]);
				}
				this.writer.writeAttribute("name", ASTNodeUtilities.getFullyQualifiedName(binding));
				this.writer.writeAttribute("superclass", ASTNodeUtilities.getFullyQualifiedName(binding.getSuperclass()));
				this.writer.writeAttribute("superinterfaces", interfaceNames);
			}
			else
			{
				this.writer.writeAttribute("resolved", false);
				// Without a binding the name is the simple identifier and super types are the
				// names as written.
				this.writer.writeAttribute("name", node.getName().getIdentifier());
				this.writer.writeAttribute("superclass", ASTNodeUtilities.getSuperclassName(node));
				this.writer.writeAttribute("superinterfaces", ASTNodeUtilities.getSuperInterfaceNames(node));
				writeProblemsFor(node);
			}
		}
		return true;
	}
	
	public void endVisit(TypeDeclaration node)
	{
		if (!node.isInterface())
		{
			if (this.typeDepth == 1)
			{
				this.writer.endTag();
			}
			this.typeDepth--;
		}
	}
	
	public boolean visit(VariableDeclarationFragment node)
	{
		ASTNode parent = node.getParent();
		// Only fragments of field declarations produce elements, one per fragment, so int a, b;
		// writes two field elements with the same modifiers; local variable fragments write
		// nothing but their initializers are still visited.
		if (parent instanceof FieldDeclaration)
		{
			this.writer.startTag("field");
			this.writer.writeAttribute("modifiers", printModifiers(((FieldDeclaration)parent).getModifiers()));
			this.writer.writeAttribute("name", node.getName().getIdentifier());
		}
		
		return true;
	}
	
	public void endVisit(VariableDeclarationFragment node)
	{
		ASTNode parent = node.getParent();
		if (parent instanceof FieldDeclaration)
		{
			this.writer.endTag();
		}
	}
	
	private String printModifiers(int modifiers)
	{
		// Emits modifiers in this fixed order whatever their source order, comma-joined; public
		// final static gives "public,static,final" and 0 gives "".
		StringBuffer buffer = new StringBuffer();
		if (Modifier.isPublic(modifiers))
		{
			buffer.append("public");
		}
		if (Modifier.isProtected(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("protected");
		}
		if (Modifier.isPrivate(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("private");
		}
		if (Modifier.isAbstract(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("abstract");
		}
		if (Modifier.isStatic(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("static");
		}
		if (Modifier.isFinal(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("final");
		}
		if (Modifier.isSynchronized(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("synchronized");
		}
		if (Modifier.isNative(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("native");
		}
		if (Modifier.isTransient(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("transient");
		}
		if (Modifier.isVolatile(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("volatile");
		}
		if (Modifier.isStrictfp(modifiers))
		{
			if (buffer.length() > 0)
			{
				buffer.append(',');
			}
			buffer.append("strictfp");
		}
		return buffer.toString();
	}
	
	private String getEnclosingTypeName(ASTNode node)
	{
		// Simple name of the nearest enclosing type declaration, or "?" when getEnclosingType
		// yields anything else.
		ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
		if (enclosingType instanceof AbstractTypeDeclaration)
		{
			return ((AbstractTypeDeclaration)enclosingType).getName().getIdentifier();
		}
		else
		{
			return "?";
		}
	}
	
	private String getEnclosingSuperclassName(ASTNode node)
	{
		ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
		if (enclosingType instanceof TypeDeclaration)
		{
			// A class without an extends clause calls the constructor of Object.
			String superclassName = ASTNodeUtilities.getSuperclassName((TypeDeclaration)enclosingType);
			return superclassName == null ? "Object" : superclassName;
		}
		// Enums, annotation types and anything else that is not a TypeDeclaration give "?".
		return "?";
	}
	
	private void appendArguments(StringBuffer buffer, List arguments, boolean signature)
	{
		// An empty list gives "()"; arguments are joined with ',' for signatures and ", " for
		// descriptions, so two unresolvable arguments give "(?,?)" versus "(?, ?)".
		int argumentCount = arguments.size();
		
		buffer.append('(');
		for (int i = 0; i < argumentCount; i++)
		{
			if (i > 0)
			{
				if (signature)
				{
					buffer.append(',');
				}
				else
				{
					buffer.append(", ");
				}
			}
			buffer.append(getExpressionTypeName((Expression)arguments.get(i), signature));
		}
		buffer.append(')');
	}
	
	private String getExpressionTypeName(Expression expression, boolean signature)
	{
		// With no binding it falls back by syntax: a creation uses its created type, parentheses
		// are unwrapped recursively, a cast uses its target type, and anything else is "?"; ((Foo)
		// x) unwraps to the cast and reports Foo.
		ITypeBinding typeBinding = expression.resolveTypeBinding();
		if (typeBinding == null)
		{
			if (expression instanceof ClassInstanceCreation)
			{
				return getCreatedType((ClassInstanceCreation)expression, signature);
			}
			else if (expression instanceof ParenthesizedExpression)
			{
				return getExpressionTypeName(((ParenthesizedExpression)expression).getExpression(), signature);
			}
			else if (expression instanceof CastExpression)
			{
				if (signature)
				{
					return ASTNodeUtilities.computeSignature(((CastExpression)expression).getType(), true);
				}
				else
				{
					// Resolves the cast's type; a null binding gives "?" through
					// appendDescription.
					return computeDescription(((CastExpression)expression).getType().resolveBinding());
				}
			}
			else
			{
				return "?";
			}
		}
		else
		{
			if (signature)
			{
				return ASTNodeUtilities.computeSignature(typeBinding, true);
			}
			else
			{
				return computeDescription(typeBinding);
			}
		}
	}
	
	private String getCreatedType(ClassInstanceCreation node, boolean signature)
	{
		// API level 3: the created type is available as a Type node
		if (node.getAST().apiLevel() == 3)
		{
			if (signature)
			{
				return ASTNodeUtilities.computeSignature(node.getType(), true);
			}
			else
			{
				return computeDescription(node.getType().resolveBinding());
			}
		}
		else
		{
			// Below API level 3 the created type is only available as a Name, used as written for
			// both forms.
			return ASTNodeUtilities.toString(node.getName());
		}
	}
	
	private String computeDescription(IMethodBinding method)
	{
		// The three computeDescription overloads wrap the matching appendDescription in a fresh
		// buffer.
		StringBuffer buffer = new StringBuffer();
		appendDescription(buffer, method);
		return buffer.toString();
	}
	
	private String computeDescription(ITypeBinding type)
	{
		StringBuffer buffer = new StringBuffer();
		appendDescription(buffer, type);
		return buffer.toString();
	}
	
	private String computeDescription(Type type)
	{
		StringBuffer buffer = new StringBuffer();
		appendDescription(buffer, type);
		return buffer.toString();
	}
	
	private void appendDescription(StringBuffer buffer, IMethodBinding method)
	{
		// A null method appends nothing, so its description is an empty string.
		if (method == null)
		{
			return;
		}
		
		// Produces declaringType.name(p1, p2), with ", " between parameters; for a constructor JDT
		// reports the class's simple name as the method name, giving Type.Type(...).
		appendDescription(buffer, method.getDeclaringClass());
		buffer.append('.');
		buffer.append(method.getName());
		buffer.append('(');
		ITypeBinding[] parameters = method.getParameterTypes();
		for (int i = 0; i < parameters.length; i++)
		{
			if (i > 0)
			{
				buffer.append(", ");
			}
			ITypeBinding parameter = parameters[i];
			appendDescription(buffer, parameter);
		}
		buffer.append(')');
	}
	
	private void appendDescription(StringBuffer buffer, ITypeBinding type)
	{
		// A null binding or the type of the null literal gives '?'; an array writes its element
		// type plus one "[]" per dimension, so a two-dimensional int array yields the element
		// description followed by "[][]".
		if ((type == null) || type.isNullType())
		{
			buffer.append('?');
		}
		else if (type.isPrimitive())
		{
			buffer.append(ASTNodeUtilities.getFullyQualifiedName(type));
		}
		else if (type.isArray())
		{
			appendDescription(buffer, type.getElementType());
			int dimensions = type.getDimensions();
			for (int i = 0; i < dimensions; i++)
			{
				buffer.append("[]");
			}
		}
		else
		{
			buffer.append(ASTNodeUtilities.getFullyQualifiedName(type));
		}
	}
	
	private void appendDescription(StringBuffer buffer, Type type)
	{
		// A primitive code maps to its keyword; a simple type gives its qualified name when
		// resolvable and the name as written otherwise; each array level recurses and adds one
		// "[]", so String[][] recurses twice; any other kind, such as a qualified or parameterized
		// type, gives '?'.
		if (type.isPrimitiveType())
		{
			PrimitiveType.Code code = ((PrimitiveType)type).getPrimitiveTypeCode();
			if (code == PrimitiveType.VOID)
			{
				buffer.append("void");
			}
			else if (code == PrimitiveType.BOOLEAN)
			{
				buffer.append("boolean");
			}
			else if (code == PrimitiveType.BYTE)
			{
				buffer.append("byte");
			}
			else if (code == PrimitiveType.CHAR)
			{
				buffer.append("char");
			}
			else if (code == PrimitiveType.SHORT)
			{
				buffer.append("short");
			}
			else if (code == PrimitiveType.INT)
			{
				buffer.append("int");
			}
			else if (code == PrimitiveType.LONG)
			{
				buffer.append("long");
			}
			else if (code == PrimitiveType.FLOAT)
			{
				buffer.append("float");
			}
			else if (code == PrimitiveType.DOUBLE)
			{
				buffer.append("double");
			}
		}
		else if (type.isSimpleType())
		{
			ITypeBinding binding = type.resolveBinding();
			if (binding == null)
			{
				buffer.append(ASTNodeUtilities.toString(((SimpleType)type).getName()));
			}
			else
			{
				buffer.append(ASTNodeUtilities.getFullyQualifiedName(binding));
			}
		}
		else if (type.isArrayType())
		{
			appendDescription(buffer, ((ArrayType)type).getComponentType());
			buffer.append("[]");
		}
		else
		{
			buffer.append('?');
		}
	}
	
	private String getSource(ASTNode node)
	{
		// Source text of the node from its start offset and length; needs builder, so it works
		// only during process.
		int startIndex = node.getStartPosition();
		int endIndex = startIndex + node.getLength();
		return this.builder.getSource().substring(startIndex, endIndex);
	}
	
	private String getSource(int startIndex, int endIndex)
	{
		// Used for the text between a line's start and a problem's start, from which the column is
		// measured.
		return this.builder.getSource().substring(startIndex, endIndex);
	}
	
	private void writeProblemsFor(ASTNode node)
	{
		// Compiler problems lying inside the node come first; synthesized "cannot be resolved"
		// problems are used only when there are none.
		Iterator problemIterator = new ProblemIterator(node);
		if (!problemIterator.hasNext())
		{
			problemIterator = new ProblemGenerator(this).generateProblemsFor(node).iterator();
		}
		if (!problemIterator.hasNext())
		{
			// With no problem of either kind nothing is written for the node and the writer is
			// only flushed.
			this.writer.flush();
		}
		while (problemIterator.hasNext())
		{
			IProblem problem = (IProblem)problemIterator.next();
			int lineNumber = problem.getSourceLineNumber();
			// Problem line numbers are one-based while the builder indexes lines from zero.
			int lineStart = this.builder.getLineInfoForIndex(lineNumber - 1).getLineStart();
			this.writer.startTag("problem");
			this.writer.writeAttribute("message", problem.getMessage());
			this.writer.writeAttribute("lineNumber", lineNumber);
			// The one-based column is the tab-expanded width of the text before the problem on its
			// line; with tab width 4 and a line "\tfoo(" whose problem starts at f, the width is 4
			// and the column 5.
			this.writer.writeAttribute("column", computeWidth(getSource(lineStart, problem.getSourceStart())) + 1);
			this.writer.endTag();
		}
	}
	
	private int computeWidth(String string)
	{
		int length = string.length();
		// A width of 1 makes every tab advance by exactly one, so the plain length is the answer.
		if (this.tabWidth == 1)
		{
			return length;
		}
		else
		{
			int width = 0;
			for (int i = 0; i < length; i++)
			{
				if (string.charAt(i) == '\t')
				{
					// Jumps to the next tab stop: at width 2 with tabWidth 4, ((2/4)+1)*4 = 4, and
					// at width 4 it gives 8. A tabWidth of 0 throws ArithmeticException on the
					// first tab.
					width = ((width / this.tabWidth) + 1) * this.tabWidth;
				}
				else
				{
					width++;
				}
			}
			return width;
		}
	}
	
	/**
	 * Inner class reading the outer problems array, so it yields compiler problems of the unit
	 * being processed whose range lies inside one node.
	 */
	public class ProblemIterator implements Iterator
	{
		private int nodeStart;
		private int nodeEnd;
		private int problemIndex;
		
		public ProblemIterator(ASTNode node)
		{
			this.nodeStart = node.getStartPosition();
			if (node instanceof MethodDeclaration)
			{
				Block body = ((MethodDeclaration)node).getBody();
				if (body == null)
				{
					this.nodeEnd = node.getStartPosition() + node.getLength();
				}
				else
				{
					// A method with a body is limited to its header, so body problems are left to
					// the nodes visited inside the body.
					this.nodeEnd = body.getStartPosition() - 1;
				}
			}
			else
			{
				this.nodeEnd = node.getStartPosition() + node.getLength();
			}
			
			// Starting at -1 and advancing places the index on the first matching problem, so
			// hasNext is just a bound check.
			this.problemIndex = -1;
			advance();
		}
		
		public boolean hasNext()
		{
			if (this.problemIndex < problems.length)
			{
				return true;
			}
			
			return false;
		}
		
		public Object next()
		{
			if (this.problemIndex >= problems.length)
			{
				throw new NoSuchElementException();
			}
			
			IProblem problem = problems[this.problemIndex];
			advance();
			return problem;
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
		
		private void advance()
		{
			this.problemIndex++;
			while ((this.problemIndex < problems.length) && !isValidProblem())
			{
				this.problemIndex++;
			}
		}
		
		private boolean isValidProblem()
		{
			IProblem problem = problems[this.problemIndex];
			int problemStart = problem.getSourceStart();
			// The range is half-open: the start must lie in [nodeStart, nodeEnd), and so must the
			// end unless it is negative.
			if ((problemStart < this.nodeStart) || (problemStart >= this.nodeEnd))
			{
				return false;
			}
			
			// a negative end position means the end is unknown
			int problemEnd = problem.getSourceEnd();
			if ((problemEnd >= 0) && ((problemEnd < this.nodeStart) || (problemEnd >= this.nodeEnd)))
			{
				return false;
			}
			
			return true;
		}
	}

	/**
	 * Each visit returns false, so a matching node is checked as a whole and not entered; an
	 * unresolved a.b.c is reported once as a QualifiedName, not per part. Kinds not overridden
	 * here, such as MethodInvocation, are entered by default. A new instance per node keeps the
	 * list empty at start.
	 */
	public static class ProblemGenerator extends ASTVisitor
	{
		private ArrayList problems;
		/**
		 * Used to create Problem inner instances, which read this writer's builder.
		 */
		final CallGraphWriter callGraphWriter;
		
		public ProblemGenerator(CallGraphWriter callGraphWriter)
		{
			this.callGraphWriter = callGraphWriter;
			this.problems = new ArrayList();
		}
		
		public List generateProblemsFor(ASTNode node)
		{
			// The node itself is visited as well, so a node of a checked kind can report itself.
			node.accept(this);
			return this.problems;
		}
		
		public boolean visit(FieldAccess node)
		{
			if (ASTNodeUtilities.resolveFieldBinding(node) == null)
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			return false;
		}
		
		public boolean visit(QualifiedName node)
		{
			IBinding binding = node.resolveBinding();
			if (binding == null)
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			else if ((binding instanceof IVariableBinding) && (((IVariableBinding)binding).getType() == null))
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			return false;
		}
		
		public boolean visit(QualifiedType node)
		{
			if (node.resolveBinding() == null)
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			return false;
		}
		
		public boolean visit(SimpleName node)
		{
			ASTNode parent = node.getParent();
			// The method name of an invocation is skipped; its receiver and arguments are still
			// visited, since MethodInvocation uses the default visit.
			if ((parent instanceof MethodInvocation) && (((MethodInvocation)parent).getName() == node))
			{
				return false;
			}
			IBinding binding = node.resolveBinding();
			if (binding == null)
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			else if ((binding instanceof IVariableBinding) && (((IVariableBinding)binding).getType() == null))
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			return false;
		}
		
		public boolean visit(SimpleType node)
		{
			if (node.resolveBinding() == null)
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			return false;
		}
		
		public boolean visit(SuperFieldAccess node)
		{
			if (ASTNodeUtilities.resolveFieldBinding(node) == null)
			{
				this.problems.add(this.callGraphWriter.new Problem(node));
			}
			return false;
		}
	}
	
	/**
	 * Synthetic problem for an unresolved node; its message and line come from the outer writer's
	 * builder, so it is only usable during process, where writeProblemsFor consumes it at once.
	 */
	public class Problem implements IProblem
	{
		private ASTNode node;
		
		public Problem(ASTNode node)
		{
			this.node = node;
		}
		
		public String getMessage()
		{
			// Message is the node's source text plus " cannot be resolved", such as "foo.bar
			// cannot be resolved".
			return new StringBuffer(String.valueOf(getSource(this.node))).append(" cannot be resolved").toString();
		}
		
		public int getSourceLineNumber()
		{
			// The builder returns a zero-based line index for the offset; one is added to match
			// compiler problem numbering.
			return builder.getIndexForOffset(this.node.getStartPosition()) + 1;
		}
		
		public int getSourceStart()
		{
			return this.node.getStartPosition();
		}
		
		public String[] getArguments()
		{
			return null;
		}
		
		public int getID()
		{
			return 0;
		}
		
		public char[] getOriginatingFileName()
		{
			return null;
		}
		
		public int getSourceEnd()
		{
			// Fixed at 0; writeProblemsFor reads only the message, line and start, and the setters
			// below ignore their arguments since all values come from the node.
			return 0;
		}
		
		public boolean isError()
		{
			return false;
		}
		
		public boolean isWarning()
		{
			return false;
		}
		
		public boolean isInfo()
		{
			return false;
		}
		
		public void setSourceEnd(int sourceEnd)
		{
		}
		
		public void setSourceLineNumber(int lineNumber)
		{
		}
		
		public void setSourceStart(int sourceStart)
		{
		}
	}
}
