/*
 * Fans Java syntax-tree callbacks out to an AnalysisContext's assistants and analyzers and also
 * visits the node model a JSPParser builds from a JSP file. The constructor fills both arrays
 * through setContext; analyze parses the file and hands this object to each top-level JSP node,
 * and the JSP callbacks only return true or do nothing. For a JDT node, opening callbacks run
 * assistants then analyzers and closing callbacks run analyzers then assistants. Before each
 * analyzer call the context's current analyzer is set to it, and each participant call has its own
 * try block that logs a thrown Exception and moves on.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisAssistant;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.model.jsp.ast.AttributeDirective;
import com.lanrivia.eclipse.model.jsp.ast.AttributeGenerator;
import com.lanrivia.eclipse.model.jsp.ast.AttributeWithELExpression;
import com.lanrivia.eclipse.model.jsp.ast.Comment;
import com.lanrivia.eclipse.model.jsp.ast.CustomTag;
import com.lanrivia.eclipse.model.jsp.ast.Declaration;
import com.lanrivia.eclipse.model.jsp.ast.DoBodyAction;
import com.lanrivia.eclipse.model.jsp.ast.ELExpression;
import com.lanrivia.eclipse.model.jsp.ast.Expression;
import com.lanrivia.eclipse.model.jsp.ast.FallBackAction;
import com.lanrivia.eclipse.model.jsp.ast.ForwardAction;
import com.lanrivia.eclipse.model.jsp.ast.GetProperty;
import com.lanrivia.eclipse.model.jsp.ast.IncludeAction;
import com.lanrivia.eclipse.model.jsp.ast.IncludeDirective;
import com.lanrivia.eclipse.model.jsp.ast.InvokeAction;
import com.lanrivia.eclipse.model.jsp.ast.JasperException;
import com.lanrivia.eclipse.model.jsp.ast.JspBody;
import com.lanrivia.eclipse.model.jsp.ast.JspElement;
import com.lanrivia.eclipse.model.jsp.ast.JspOutput;
import com.lanrivia.eclipse.model.jsp.ast.JspRoot;
import com.lanrivia.eclipse.model.jsp.ast.JspText;
import com.lanrivia.eclipse.model.jsp.ast.JspVisitor;
import com.lanrivia.eclipse.model.jsp.ast.NamedAttribute;
import com.lanrivia.eclipse.model.jsp.ast.Node;
import com.lanrivia.eclipse.model.jsp.ast.Nodes;
import com.lanrivia.eclipse.model.jsp.ast.PageDirective;
import com.lanrivia.eclipse.model.jsp.ast.ParamAction;
import com.lanrivia.eclipse.model.jsp.ast.ParamsAction;
import com.lanrivia.eclipse.model.jsp.ast.PlugIn;
import com.lanrivia.eclipse.model.jsp.ast.Root;
import com.lanrivia.eclipse.model.jsp.ast.Scriptlet;
import com.lanrivia.eclipse.model.jsp.ast.SetProperty;
import com.lanrivia.eclipse.model.jsp.ast.TagDirective;
import com.lanrivia.eclipse.model.jsp.ast.TaglibDirective;
import com.lanrivia.eclipse.model.jsp.ast.TemplateText;
import com.lanrivia.eclipse.model.jsp.ast.UninterpretedTag;
import com.lanrivia.eclipse.model.jsp.ast.UseBean;
import com.lanrivia.eclipse.model.jsp.ast.VariableDirective;
import com.lanrivia.eclipse.model.jsp.parser.JSPParser;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.LineComment;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberRef;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.MethodRef;
import org.eclipse.jdt.core.dom.MethodRefParameter;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TextElement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.TypeParameter;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.jdt.core.dom.WildcardType;

/**
 * Visits the nodes parsed from a JSP file and forwards the visited Java AST
 * nodes to the analysis assistants and analyzers of the context, trapping any
 * exceptions so one of them does not prevent the others from performing their
 * analysis.
 */
public abstract class JSPFragmentAnalysisCoordinator extends ASTVisitor implements JspVisitor {

	/**
	 * The context used when visiting the tree containing encapsulation of
	 * resources needed during the analysis process
	 */
	protected AnalysisContext context;

	/**
	 * The analysis assistants that perform some additional analysis on the main
	 * event processor generated events
	 */
	protected CompilationUnitAnalysisAssistant[] assistants;

	/** The analyzers doing the main analysis work */
	protected CompilationUnitAnalyzer[] analyzers;

	/**
	 * Constructs a new analysis engine using the provided context
	 * 
	 * @param context --
	 *            the context to be used for the visitation analysis process
	 */
	public JSPFragmentAnalysisCoordinator(AnalysisContext context) {
		// Every visit method depends on the arrays setContext builds here. Because setContext is
		// protected and overridable, a subclass override runs from this constructor before that
		// subclass's own field initializers, and it still has to fill assistants and analyzers, or
		// the first callback fails on a null array.
		setContext(context);
	}

	/**
	 * This method returns the context that the engine is working within.
	 * 
	 * @return the context the engine is working within
	 */
	public AnalysisContext getAnalysisContext() {
		// Returns the same object given to the constructor or to the last setContext call, not a
		// copy, so callers share the current-analyzer state that the visit methods keep changing.
		return context;
	}

	/**
	 * Visits the node represented by the parse of the passed file with the set
	 * context
	 * 
	 * @param file --
	 *            the file to be visited by the set context
	 * @throws Exception --
	 *             an exception if anything bad happens during the visitation
	 */
	public void analyze(IFile file) throws Exception {
		//we can bypass the process if there are no analysis assistants or analyzers
		if (assistants.length > 0 || analyzers.length > 0) {
			// Parsing happens only after the emptiness check, so with zero assistants and zero
			// analyzers the file is never read. A new JSPParser is made for each call and given
			// the file's file-system path in platform form; any exception from parsing leaves
			// analyze at once, because only the per-participant JDT calls are trapped.
			Nodes nodes = new JSPParser().parse(file.getLocation().toOSString());
			// The count is read once before the loop, so the loop relies on the Nodes list not
			// changing while its nodes are being visited.
			int nodeCount = nodes.size();
			// Only top-level nodes receive this coordinator, in index order: with three nodes,
			// getNode(0), getNode(1) and getNode(2) each get accept(this). An exception thrown out
			// of accept ends analyze at that node and later nodes are not visited.
			for (int i = 0; i < nodeCount; i++)
				nodes.getNode(i).accept(this);
		}
	}

	/**
	 * Does nothing for JSP model nodes.
	 * 
	 * @param node --
	 *            the JSP node being visited
	 * @see JspVisitor#preVisit(Node)
	 */
	public void preVisit(Node node) {
	}

	/**
	 * Does nothing for JSP model nodes.
	 * 
	 * @param node --
	 *            the JSP node being visited
	 * @see JspVisitor#postVisit(Node)
	 */
	public void postVisit(Node node) {
	}

	/**
	 * @see JspVisitor#visit(AttributeDirective)
	 */
	public boolean visit(AttributeDirective attributeDirective) throws JasperException {
		// No assistant or analyzer hears about this JSP node; the method answers true without
		// reading its argument, so even a null argument passes through.
		return true;
	}

	/**
	 * @see JspVisitor#visit(AttributeGenerator)
	 */
	public boolean visit(AttributeGenerator attributeGenerator) throws JasperException {
		// Declared to throw JasperException but never does here; an override that throws it ends
		// analyze, since nothing in this class catches it.
		return true;
	}

	/**
	 * @see JspVisitor#visit(AttributeWithELExpression)
	 */
	public boolean visit(AttributeWithELExpression attributeWithELExpression) throws JasperException {
		// Unlike the JDT callbacks, the JSP visits have no try block and never touch the context's
		// current analyzer.
		return true;
	}

	/**
	 * @see JspVisitor#visit(Comment)
	 */
	public boolean visit(Comment comment) throws JasperException {
		// This is the JSP model's Comment type from the imports, not a JDT comment; nothing routes
		// it to visit(BlockComment) or visit(LineComment).
		return true;
	}

	/**
	 * @see JspVisitor#visit(CustomTag)
	 */
	public boolean visit(CustomTag customTag) throws JasperException {
		// Public and non-final, so a subclass can override it to act on custom tags; the base
		// answer is the same constant true as every JSP visit in this class.
		return true;
	}

	/**
	 * @see JspVisitor#visit(Declaration)
	 */
	public boolean visit(Declaration declaration) throws JasperException {
		// Nothing here turns the declaration's content into JDT nodes, so none of the Java
		// callbacks fire from this method.
		return true;
	}

	/**
	 * @see JspVisitor#visit(DoBodyAction)
	 */
	public boolean visit(DoBodyAction doBodyAction) throws JasperException {
		// The answer does not depend on the assistants or analyzers arrays; analyze never reaches
		// JSP traversal when both are empty anyway.
		return true;
	}

	/**
	 * @see JspVisitor#visit(ELExpression)
	 */
	public boolean visit(ELExpression elExpression) throws JasperException {
		// EL expressions get no forwarding; only JDT node types have participant dispatch in this
		// class.
		return true;
	}

	/**
	 * @see JspVisitor#visit(Expression)
	 */
	public boolean visit(Expression expression) throws JasperException {
		// Expression here is the JSP model type imported from the JSP ast package, not the JDT
		// expression class, which this file does not import.
		return true;
	}

	/**
	 * @see JspVisitor#visit(FallBackAction)
	 */
	public boolean visit(FallBackAction fallBackAction) throws JasperException {
		// The matching endVisit for this type is empty, so the pair has no effect around the
		// node's traversal.
		return true;
	}

	/**
	 * @see JspVisitor#visit(ForwardAction)
	 */
	public boolean visit(ForwardAction forwardAction) throws JasperException {
		// Returns true without recording the node; no field of this coordinator changes during JSP
		// traversal.
		return true;
	}

	/**
	 * @see JspVisitor#visit(GetProperty)
	 */
	public boolean visit(GetProperty getProperty) throws JasperException {
		// A subclass that wants data from this node has to override this method or its endVisit,
		// since the JSP preVisit and postVisit are empty too.
		return true;
	}

	/**
	 * @see JspVisitor#visit(IncludeAction)
	 */
	public boolean visit(IncludeAction includeAction) throws JasperException {
		// Nothing is opened or parsed from this callback; analyze parses only the file passed to
		// it.
		return true;
	}

	/**
	 * @see JspVisitor#visit(IncludeDirective)
	 */
	public boolean visit(IncludeDirective includeDirective) throws JasperException {
		// Handled like the include action above: a constant true and no further resources read.
		return true;
	}

	/**
	 * @see JspVisitor#visit(InvokeAction)
	 */
	public boolean visit(InvokeAction invokeAction) throws JasperException {
		// Answers true with no side effect; the context is not consulted.
		return true;
	}

	/**
	 * @see JspVisitor#visit(JspBody)
	 */
	public boolean visit(JspBody jspBody) throws JasperException {
		// Body nodes get exactly the treatment of their parent elements, with no per-level state
		// kept.
		return true;
	}

	/**
	 * @see JspVisitor#visit(JspElement)
	 */
	public boolean visit(JspElement jspElement) throws JasperException {
		// Has to be public to implement the JspVisitor method; subclasses can replace it while the
		// base keeps returning true.
		return true;
	}

	/**
	 * @see JspVisitor#visit(JspOutput)
	 */
	public boolean visit(JspOutput jspOutput) throws JasperException {
		// Output nodes get no analysis; returning true is the only effect.
		return true;
	}

	/**
	 * @see JspVisitor#visit(JspRoot)
	 */
	public boolean visit(JspRoot jspRoot) throws JasperException {
		// JspRoot and Root are separate types with separate callbacks here, and both answer true.
		return true;
	}

	/**
	 * @see JspVisitor#visit(JspText)
	 */
	public boolean visit(JspText jspText) throws JasperException {
		// Text nodes are passed over; no assistant or analyzer is told about them.
		return true;
	}

	/**
	 * @see JspVisitor#visit(NamedAttribute)
	 */
	public boolean visit(NamedAttribute namedAttribute) throws JasperException {
		// Named attributes get the constant answer; nothing about the attribute is read.
		return true;
	}

	/**
	 * @see JspVisitor#visit(ParamAction)
	 */
	public boolean visit(ParamAction paramAction) throws JasperException {
		// Param actions get no forwarding and no logging.
		return true;
	}

	/**
	 * @see JspVisitor#visit(ParamsAction)
	 */
	public boolean visit(ParamsAction paramsAction) throws JasperException {
		// Treated like the single param action above.
		return true;
	}

	/**
	 * @see JspVisitor#visit(PageDirective)
	 */
	public boolean visit(PageDirective pageDirective) throws JasperException {
		// The directive's settings are not read here; the method returns true without looking at
		// the node.
		return true;
	}

	/**
	 * @see JspVisitor#visit(PlugIn)
	 */
	public boolean visit(PlugIn plugIn) throws JasperException {
		// Constant true; the plug-in node is not inspected.
		return true;
	}

	/**
	 * @see JspVisitor#visit(Root)
	 */
	public boolean visit(Root root) throws JasperException {
		// Root is its own JSP model type, distinct from JspRoot; its visit also just returns true.
		return true;
	}

	/**
	 * @see JspVisitor#visit(Scriptlet)
	 */
	public boolean visit(Scriptlet scriptlet) throws JasperException {
		// Scriptlet content is not handed to any analyzer from here; the JDT callbacks below are
		// the only ones that forward to participants, and they run only when something calls
		// accept with this object on a JDT node.
		return true;
	}

	/**
	 * @see JspVisitor#visit(SetProperty)
	 */
	public boolean visit(SetProperty setProperty) throws JasperException {
		// Returns true; the property being set is not read.
		return true;
	}

	/**
	 * @see JspVisitor#visit(TagDirective)
	 */
	public boolean visit(TagDirective tagDirective) throws JasperException {
		// Tag directives get the same constant answer as page directives.
		return true;
	}

	/**
	 * @see JspVisitor#visit(TaglibDirective)
	 */
	public boolean visit(TaglibDirective taglibDirective) throws JasperException {
		// The taglib directive is not resolved here; apart from returning true the node is
		// ignored.
		return true;
	}

	/**
	 * @see JspVisitor#visit(TemplateText)
	 */
	public boolean visit(TemplateText templateText) throws JasperException {
		// Template text is ignored; with its empty endVisit, visiting it leaves this coordinator
		// unchanged.
		return true;
	}

	/**
	 * @see JspVisitor#visit(UseBean)
	 */
	public boolean visit(UseBean useBean) throws JasperException {
		// Bean declarations are not turned into any analysis call here.
		return true;
	}

	/**
	 * @see JspVisitor#visit(UninterpretedTag)
	 */
	public boolean visit(UninterpretedTag uninterpretedTag) throws JasperException {
		// Uninterpreted tags get the same constant answer as the other JSP nodes.
		return true;
	}

	/**
	 * @see JspVisitor#visit(VariableDirective)
	 */
	public boolean visit(VariableDirective directive) throws JasperException {
		// Last of the JSP visits; like the others it returns true and leaves the context alone.
		return true;
	}

	/**
	 * @see JspVisitor#endVisit(AttributeDirective)
	 */
	public void endVisit(AttributeDirective attributeDirective) {
	}

	/**
	 * @see JspVisitor#endVisit(AttributeGenerator)
	 */
	public void endVisit(AttributeGenerator attributeGenerator) {
	}

	/**
	 * @see JspVisitor#endVisit(AttributeWithELExpression)
	 */
	public void endVisit(AttributeWithELExpression attributeWithELExpression) {
	}

	/**
	 * @see JspVisitor#endVisit(Comment)
	 */
	public void endVisit(Comment comment) {
	}

	/**
	 * @see JspVisitor#endVisit(CustomTag)
	 */
	public void endVisit(CustomTag customTag) {
	}

	/**
	 * @see JspVisitor#endVisit(Declaration)
	 */
	public void endVisit(Declaration declaration) {
	}

	/**
	 * @see JspVisitor#endVisit(DoBodyAction)
	 */
	public void endVisit(DoBodyAction doBodyAction) {
	}

	/**
	 * @see JspVisitor#endVisit(ELExpression)
	 */
	public void endVisit(ELExpression elExpression) {
	}

	/**
	 * @see JspVisitor#endVisit(Expression)
	 */
	public void endVisit(Expression expression) {
	}

	/**
	 * @see JspVisitor#endVisit(FallBackAction)
	 */
	public void endVisit(FallBackAction fallBackAction) {
	}

	/**
	 * @see JspVisitor#endVisit(ForwardAction)
	 */
	public void endVisit(ForwardAction forwardAction) {
	}

	/**
	 * @see JspVisitor#endVisit(GetProperty)
	 */
	public void endVisit(GetProperty getProperty) {
	}

	/**
	 * @see JspVisitor#endVisit(IncludeAction)
	 */
	public void endVisit(IncludeAction includeAction) {
	}

	/**
	 * @see JspVisitor#endVisit(IncludeDirective)
	 */
	public void endVisit(IncludeDirective includeDirective) {
	}

	/**
	 * @see JspVisitor#endVisit(InvokeAction)
	 */
	public void endVisit(InvokeAction invokeAction) {
	}

	/**
	 * @see JspVisitor#endVisit(JspBody)
	 */
	public void endVisit(JspBody jspBody) {
	}

	/**
	 * @see JspVisitor#endVisit(JspElement)
	 */
	public void endVisit(JspElement jspElement) {
	}

	/**
	 * @see JspVisitor#endVisit(JspOutput)
	 */
	public void endVisit(JspOutput jspOutput) {
	}

	/**
	 * @see JspVisitor#endVisit(JspRoot)
	 */
	public void endVisit(JspRoot jspRoot) {
	}

	/**
	 * @see JspVisitor#endVisit(JspText)
	 */
	public void endVisit(JspText jspText) {
	}

	/**
	 * @see JspVisitor#endVisit(NamedAttribute)
	 */
	public void endVisit(NamedAttribute namedAttribute) {
	}

	/**
	 * @see JspVisitor#endVisit(ParamAction)
	 */
	public void endVisit(ParamAction paramAction) {
	}

	/**
	 * @see JspVisitor#endVisit(ParamsAction)
	 */
	public void endVisit(ParamsAction paramsAction) {
	}

	/**
	 * @see JspVisitor#endVisit(PageDirective)
	 */
	public void endVisit(PageDirective pageDirective) {
	}

	/**
	 * @see JspVisitor#endVisit(PlugIn)
	 */
	public void endVisit(PlugIn plugIn) {
	}

	/**
	 * @see JspVisitor#endVisit(Root)
	 */
	public void endVisit(Root root) {
	}

	/**
	 * @see JspVisitor#endVisit(Scriptlet)
	 */
	public void endVisit(Scriptlet scriptlet) {
	}

	/**
	 * @see JspVisitor#endVisit(SetProperty)
	 */
	public void endVisit(SetProperty setProperty) {
	}

	/**
	 * @see JspVisitor#endVisit(TagDirective)
	 */
	public void endVisit(TagDirective tagDirective) {
	}

	/**
	 * @see JspVisitor#endVisit(TaglibDirective)
	 */
	public void endVisit(TaglibDirective taglibDirective) {
	}

	/**
	 * @see JspVisitor#endVisit(TemplateText)
	 */
	public void endVisit(TemplateText templateText) {
	}

	/**
	 * @see JspVisitor#endVisit(UseBean)
	 */
	public void endVisit(UseBean useBean) {
	}

	/**
	 * @see JspVisitor#endVisit(UninterpretedTag)
	 */
	public void endVisit(UninterpretedTag uninterpretedTag) {
	}

	/**
	 * @see JspVisitor#endVisit(VariableDirective)
	 */
	public void endVisit(VariableDirective variableDirective) {
	}

	/**
	 * The passed AST node is pre-visited by the assistants and analyzers; any
	 * exceptions encountered are trapped so any one analyzer does not prevent
	 * the others from performing their analysis
	 * 
	 * @param node --
	 *            the node to be pre-visited by the set of analyzers
	 * @see ASTVisitor#preVisit(ASTNode)
	 */
	public void preVisit(ASTNode node) {
		// JDT calls preVisit before the type-specific visit for every node it traverses, so this
		// runs even for node types this class does not override; assistants go first, in array
		// order.
		for (int i = 0; i < assistants.length; i++) {
			try {
				// An assistant that throws loses only this call: the catch logs it, the loop moves
				// to the next index, and that assistant is still called for later nodes.
				assistants[i].preVisit(node);
			} catch (Exception e) {
				// Logging is the only handling, and no participant is dropped after failing, so
				// one that throws on every node writes one entry per node.
				Logger.log(e);
			}
		}
		// With assistants A0, A1 and analyzers Z0, Z1, one node's preVisit calls A0, A1, Z0, Z1 in
		// that order.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				// Set inside the try, so an exception from setCurrentAnalyzer itself is logged and
				// skips only this analyzer's preVisit.
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].preVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		// Cleared once after the loop rather than after each analyzer, so while Z1 runs the value
		// is Z1 and only here does it become null; an Error, which the catch lets through, skips
		// this reset.
		context.setCurrentAnalyzer(null);
	}

	/**
	 * The passed AST node is post-visited by the analyzers and assistants; any
	 * exceptions encountered are trapped so any one analyzer does not prevent
	 * the others from performing their analysis
	 * 
	 * @param node --
	 *            the node to be post-visited by the set of analyzers
	 * @see ASTVisitor#postVisit(ASTNode)
	 */
	public void postVisit(ASTNode node) {
		// JDT calls postVisit after a node's endVisit, as its last callback; analyzers run first
		// and assistants last, the mirror of preVisit, giving Z0, Z1, A0, A1 for the example
		// above.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].postVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		// Reset before the assistants run, so none of their postVisit calls sees the last analyzer
		// this method named.
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				// Assistants run last, so whatever the analyzers changed for this node is already
				// in place when each assistant's postVisit runs.
				assistants[i].postVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
	 */
	public boolean visit(AnnotationTypeDeclaration node) {
		// Assistants run before analyzers, so whatever an assistant changes while visiting is
		// already in place when each analyzer visits the same @interface declaration.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		// The descent is not decided by any participant: this returns true regardless, so JDT goes
		// on into the declaration's members, whose visits fall between this call and the matching
		// endVisit.
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration)
	 */
	public boolean visit(AnnotationTypeMemberDeclaration node) {
		// An element declared inside an @interface body; its type, name and default value are
		// children visited after all participants finish here.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
	 */
	public boolean visit(AnonymousClassDeclaration node) {
		// JDT reaches an anonymous class body as a child, so the enclosing creation's visit has
		// already run for every participant before this one.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayAccess)
	 */
	public boolean visit(ArrayAccess node) {
		// Example with no assistants and two analyzers: the first loop does nothing, then Z0 is
		// set current and called, then Z1, then the current analyzer is cleared.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		// Without this reset the context would keep naming the last analyzer, and the assistants
		// called first by the next callback would find it still set.
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayCreation)
	 */
	public boolean visit(ArrayCreation node) {
		// A participant that throws here is logged, yet the method still returns true, so the
		// creation's dimensions and initializer are visited by every participant, the failed one
		// included.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayInitializer)
	 */
	public boolean visit(ArrayInitializer node) {
		// Nested initializers such as {{1}, {2}} produce nested calls, each repeating the whole
		// assistant-then-analyzer pass before its own elements are visited.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayType)
	 */
	public boolean visit(ArrayType node) {
		// The arrays iterated here are the ones setContext built; a participant added to the
		// context's lists later is not called until setContext runs again.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AssertStatement)
	 */
	public boolean visit(AssertStatement node) {
		// The catch is for Exception, so checked and runtime exceptions alike are logged; an Error
		// escapes, skipping the remaining participants and the reset below.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Assignment)
	 */
	public boolean visit(Assignment node) {
		// Compound forms such as x += 1 are Assignment nodes too; dispatch never inspects the
		// node, so every participant sees every assignment.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Block)
	 */
	public boolean visit(Block node) {
		// Blocks nest; for a method body holding one inner block, the outer pass here completes,
		// with the current analyzer cleared, before JDT reaches the inner block.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BlockComment)
	 */
	public boolean visit(BlockComment node) {
		// JDT's ordinary child traversal does not reach block or line comments; this runs only
		// when a caller visits the comment node directly, for example while walking the
		// compilation unit's comment list.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BooleanLiteral)
	 */
	public boolean visit(BooleanLiteral node) {
		// A literal has no children, so the true result reaches nothing more; the matching
		// endVisit follows straight after this pass.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BreakStatement)
	 */
	public boolean visit(BreakStatement node) {
		// A labeled break has its label as a SimpleName child, visited after this returns true; a
		// plain break has no children.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CastExpression)
	 */
	public boolean visit(CastExpression node) {
		// The cast's type and operand are children, so participants see the cast before what is
		// being cast.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CatchClause)
	 */
	public boolean visit(CatchClause node) {
		// The catch parameter is a SingleVariableDeclaration child and the handler body a Block
		// child; both are visited after all participants handle the clause.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CharacterLiteral)
	 */
	public boolean visit(CharacterLiteral node) {
		// JDT picks the overload by node type, so character literals land here and in no other
		// visit method, apart from the generic preVisit and postVisit.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
	 */
	public boolean visit(ClassInstanceCreation node) {
		// Participants see the creation before its arguments and any anonymous body, which JDT
		// visits as children once this returns true.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CompilationUnit)
	 */
	public boolean visit(CompilationUnit node) {
		// For a parsed Java file this is the root, so this pass runs before any other
		// type-specific visit in that tree.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				// The context holds analyzers[i] from just before its call until the next analyzer
				// is set or the loop ends.
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		// Returning false here would cut off the whole tree under the unit: package, imports and
		// types would never reach any participant.
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConditionalExpression)
	 */
	public boolean visit(ConditionalExpression node) {
		// With two assistants and three analyzers, one conditional expression costs five visit
		// calls plus four setCurrentAnalyzer calls, three naming an analyzer and one with null.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConstructorInvocation)
	 */
	public boolean visit(ConstructorInvocation node) {
		// This is a this(...) call inside a constructor; super(...) goes to
		// visit(SuperConstructorInvocation), which dispatches the same way.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ContinueStatement)
	 */
	public boolean visit(ContinueStatement node) {
		// A labeled continue has its label as a child name visited afterwards, as with break.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.DoStatement)
	 */
	public boolean visit(DoStatement node) {
		// Body and condition are children, so participants see the loop once per occurrence in the
		// source, not once per iteration.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EmptyStatement)
	 */
	public boolean visit(EmptyStatement node) {
		// Even a lone semicolon gets the full fan-out and costs as many participant calls as any
		// larger node.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnhancedForStatement)
	 */
	public boolean visit(EnhancedForStatement node) {
		// The loop variable is a SingleVariableDeclaration child; it, the iterated expression and
		// the body are visited after this returns true.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumConstantDeclaration)
	 */
	public boolean visit(EnumConstantDeclaration node) {
		// A constant with a class body carries an AnonymousClassDeclaration child, visited after
		// this pass together with the constant's arguments.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EnumDeclaration)
	 */
	public boolean visit(EnumDeclaration node) {
		// Enums are not TypeDeclaration nodes in JDT, so visit(TypeDeclaration) never fires for
		// them; constants and body declarations follow as children.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ExpressionStatement)
	 */
	public boolean visit(ExpressionStatement node) {
		// Wraps an expression used as a statement, such as a call ending in a semicolon; the inner
		// expression gets its own pass right after this one.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldAccess)
	 */
	public boolean visit(FieldAccess node) {
		// Covers accesses such as this.x or foo().x; a plain dotted name like a.b is a
		// QualifiedName and goes to visit(QualifiedName).
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
	 */
	public boolean visit(FieldDeclaration node) {
		// Each variable of the field is a VariableDeclarationFragment child, so int a, b; gives
		// one call here and then two fragment visits.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ForStatement)
	 */
	public boolean visit(ForStatement node) {
		// Initializers, condition, updaters and body are children; all participants finish with
		// the for statement before any of them is visited.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.IfStatement)
	 */
	public boolean visit(IfStatement node) {
		// An else-if chain nests an IfStatement as the else branch, so each link of the chain gets
		// its own full pass through this method.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ImportDeclaration)
	 */
	public boolean visit(ImportDeclaration node) {
		// A compilation unit visits its imports before its types, so participants see every import
		// before the first type declaration.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InfixExpression)
	 */
	public boolean visit(InfixExpression node) {
		// a + b + c may be one InfixExpression with extended operands, so several operators can
		// cost only a single pass here.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Initializer)
	 */
	public boolean visit(Initializer node) {
		// Static and instance initializer blocks both come here; the body is a Block child visited
		// afterwards.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InstanceofExpression)
	 */
	public boolean visit(InstanceofExpression node) {
		// No setCurrentAnalyzer precedes the assistant loop; in this method the current analyzer
		// is set only inside the analyzer loop.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Javadoc)
	 */
	public boolean visit(Javadoc node) {
		// Because this override returns true, JDT descends into the doc comment's tags even though
		// the implicit no-argument ASTVisitor constructor leaves doc-tag visiting off, which only
		// affects ASTVisitor's default for this method; TagElement, TextElement, MemberRef,
		// MethodRef and MethodRefParameter callbacks therefore fire inside Javadoc.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.LabeledStatement)
	 */
	public boolean visit(LabeledStatement node) {
		// The label and the labeled statement are children visited afterwards; a break or continue
		// naming the label is visited wherever it occurs.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.LineComment)
	 */
	public boolean visit(LineComment node) {
		// Like block comments, line comments lie outside the ordinary child traversal, so this
		// runs only when a caller visits the comment node itself.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MarkerAnnotation)
	 */
	public boolean visit(MarkerAnnotation node) {
		// An annotation without parentheses, such as @Override; its type name is a child visited
		// after this.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MemberRef)
	 */
	public boolean visit(MemberRef node) {
		// Found only inside Javadoc tags, which JDT enters because visit(Javadoc) returns true.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MemberValuePair)
	 */
	public boolean visit(MemberValuePair node) {
		// A name = value pair of a NormalAnnotation; the enclosing annotation's pass has finished
		// before this one starts.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodRef)
	 */
	public boolean visit(MethodRef node) {
		// A reference to a method written inside a Javadoc tag, not a method reference expression;
		// reachable because visit(Javadoc) returns true.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodRefParameter)
	 */
	public boolean visit(MethodRefParameter node) {
		// A parameter entry of such a Javadoc method reference; its type is a child visited next.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
	 */
	public boolean visit(MethodDeclaration node) {
		// Parameters, return type, thrown types and body are visited only after every participant
		// has seen the declaration itself.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
	 */
	public boolean visit(MethodInvocation node) {
		// For a().b() the outer invocation b() is visited first and a() after it, because the
		// receiver expression is a child.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Modifier)
	 */
	public boolean visit(Modifier node) {
		// In ASTs built at the JLS3 level or later, keywords such as public or static are separate
		// Modifier nodes, each costing a full round of participant calls.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.NormalAnnotation)
	 */
	public boolean visit(NormalAnnotation node) {
		// Its MemberValuePair children are visited after this returns true, so participants see
		// the annotation before any of its values.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.NullLiteral)
	 */
	public boolean visit(NullLiteral node) {
		// Dispatch does not vary by node kind: a null literal fans out exactly like a method
		// declaration does.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.NumberLiteral)
	 */
	public boolean visit(NumberLiteral node) {
		// One number literal with one assistant A and one analyzer Z: A.visit, then Z set current,
		// Z.visit, then the current analyzer set to null; the closing half is traced at
		// endVisit(NumberLiteral).
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PackageDeclaration)
	 */
	public boolean visit(PackageDeclaration node) {
		// When present, the package declaration is visited before the imports and types of its
		// compilation unit.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ParameterizedType)
	 */
	public boolean visit(ParameterizedType node) {
		// For List<String> this pass runs once, then visit(SimpleType) runs for List and again for
		// String as children.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ParenthesizedExpression)
	 */
	public boolean visit(ParenthesizedExpression node) {
		// Each pair of parentheses adds a node, so (x) causes this pass before the pass for x.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PostfixExpression)
	 */
	public boolean visit(PostfixExpression node) {
		// i++ and i-- arrive here, ++i and --i at visit(PrefixExpression); both dispatch
		// identically.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PrefixExpression)
	 */
	public boolean visit(PrefixExpression node) {
		// Unary operators such as - and ! are PrefixExpression nodes as well, not only ++ and --.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PrimitiveType)
	 */
	public boolean visit(PrimitiveType node) {
		// A leaf type such as int or void; returning true reaches nothing further.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.QualifiedName)
	 */
	public boolean visit(QualifiedName node) {
		// a.b.c is a QualifiedName whose qualifier a.b is another QualifiedName, so one three-part
		// name causes five rounds here and in visit(SimpleName): two qualified names and three
		// simple ones.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.QualifiedType)
	 */
	public boolean visit(QualifiedType node) {
		// A type whose qualifier is itself a type node; the qualifier and simple name are children
		// visited afterwards.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ReturnStatement)
	 */
	public boolean visit(ReturnStatement node) {
		// A returned expression, when present, is a child and gets its own pass after this; a bare
		// return has none.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SimpleName)
	 */
	public boolean visit(SimpleName node) {
		// Identifiers are among the most numerous nodes, so both loops' per-call cost is paid for
		// each name, and a participant that throws on every name writes one log entry per
		// identifier.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SimpleType)
	 */
	public boolean visit(SimpleType node) {
		// Wraps a name used as a type, so each such reference triggers this pass and then one for
		// the name.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SingleMemberAnnotation)
	 */
	public boolean visit(SingleMemberAnnotation node) {
		// An annotation with one unnamed value, such as @Retention with a single argument; the
		// value is a child visited after this.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SingleVariableDeclaration)
	 */
	public boolean visit(SingleVariableDeclaration node) {
		// Serves method parameters, catch parameters and for-each variables alike; a participant
		// that needs to tell them apart has to look at the node's parent.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.StringLiteral)
	 */
	public boolean visit(StringLiteral node) {
		// Dispatch never reads the literal's value, so its content has no effect on which
		// participants run or in what order.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperConstructorInvocation)
	 */
	public boolean visit(SuperConstructorInvocation node) {
		// A super(...) call in a constructor; its arguments are children visited after the
		// fan-out.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperFieldAccess)
	 */
	public boolean visit(SuperFieldAccess node) {
		// super.x arrives here, kept apart from visit(FieldAccess), which handles this.x and other
		// receiver-qualified accesses.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperMethodInvocation)
	 */
	public boolean visit(SuperMethodInvocation node) {
		// super.m() calls arrive here rather than at visit(MethodInvocation), so participants
		// tracking calls are fed through both callbacks.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SwitchCase)
	 */
	public boolean visit(SwitchCase node) {
		// A case or default label; the statements after it are siblings in the switch's statement
		// list, not children, so they are visited after this label closes.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SwitchStatement)
	 */
	public boolean visit(SwitchStatement node) {
		// Participants see the switch before its expression and its interleaved labels and
		// statements.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SynchronizedStatement)
	 */
	public boolean visit(SynchronizedStatement node) {
		// The lock expression and guarded block are children, visited once all participants have
		// handled the statement.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TagElement)
	 */
	public boolean visit(TagElement node) {
		// Reached inside Javadoc because visit(Javadoc) returns true; a tag can hold further tags,
		// text, names and references, each with its own pass.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TextElement)
	 */
	public boolean visit(TextElement node) {
		// Plain text of a doc tag; a multi-line doc comment can produce many of these passes.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThisExpression)
	 */
	public boolean visit(ThisExpression node) {
		// Both this and Outer.this come here; a qualifier, when present, is a child name visited
		// next.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThrowStatement)
	 */
	public boolean visit(ThrowStatement node) {
		// The thrown expression, often a new instance creation, is visited after this pass.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TryStatement)
	 */
	public boolean visit(TryStatement node) {
		// Body, catch clauses and finally block are children, visited only after this returns
		// true.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
	 */
	public boolean visit(TypeDeclaration node) {
		// Classes and interfaces come here; enums and annotation types have their own callbacks.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclarationStatement)
	 */
	public boolean visit(TypeDeclarationStatement node) {
		// A class declared in a method body is wrapped in this statement, so this pass is followed
		// by visit(TypeDeclaration) for the local class.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeLiteral)
	 */
	public boolean visit(TypeLiteral node) {
		// An expression such as String.class; its type child is visited afterwards through the
		// matching type callback.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeParameter)
	 */
	public boolean visit(TypeParameter node) {
		// A generic parameter such as T extends Number; its name and bound are children visited
		// after this.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationExpression)
	 */
	public boolean visit(VariableDeclarationExpression node) {
		// Found mainly in for-loop initializers such as int i = 0; its fragments are children
		// visited after this.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationStatement)
	 */
	public boolean visit(VariableDeclarationStatement node) {
		// A local declaration; int a = 1, b; gives one pass here and then two fragment passes.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationFragment)
	 */
	public boolean visit(VariableDeclarationFragment node) {
		// Shared by fields, local statements and declaration expressions, so fragments from all
		// three parents reach participants through this one callback.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.WhileStatement)
	 */
	public boolean visit(WhileStatement node) {
		// Condition and body are children; the statement is seen once per occurrence in the
		// source.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.WildcardType)
	 */
	public boolean visit(WildcardType node) {
		// The ? of List<?> or of ? extends T; an optional bound is a child type visited
		// afterwards.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeDeclaration)
	 */
	public void endVisit(AnnotationTypeDeclaration node) {
		// Runs after every member of the @interface has been visited and closed; analyzers close
		// first and assistants last, the reverse of the group order in visit.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		// Assistants run after the reset, so this method leaves them a null current analyzer; with
		// A0, A1 and Z0 the closing order is Z0, A0, A1, which reverses the groups but not the
		// order inside the assistant group.
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration)
	 */
	public void endVisit(AnnotationTypeMemberDeclaration node) {
		// Follows the element's type, name and default value; an analyzer whose visit threw for
		// this node is still called here, since nothing records the earlier failure.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
	 */
	public void endVisit(AnonymousClassDeclaration node) {
		// Inner nodes close before outer ones, so the anonymous body closes before the enclosing
		// creation's endVisit.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ArrayAccess)
	 */
	public void endVisit(ArrayAccess node) {
		// Array and index expressions have both been visited and closed by now.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ArrayCreation)
	 */
	public void endVisit(ArrayCreation node) {
		// Runs once dimensions and initializer are done; exceptions are logged per participant
		// just as in visit.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ArrayInitializer)
	 */
	public void endVisit(ArrayInitializer node) {
		// For {{1}, {2}} the two inner closings come first and this outer one last.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ArrayType)
	 */
	public void endVisit(ArrayType node) {
		// The element type has already closed; analyzers, then assistants, close the array type.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.AssertStatement)
	 */
	public void endVisit(AssertStatement node) {
		// Both the condition and the optional message have been traversed before this runs.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Assignment)
	 */
	public void endVisit(Assignment node) {
		// Left and right sides are finished, so analyzers here see the assignment after everything
		// it contains.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Block)
	 */
	public void endVisit(Block node) {
		// Called after the block's last statement closes; in nested blocks the innermost closes
		// first.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.BlockComment)
	 */
	public void endVisit(BlockComment node) {
		// Reached only for a comment node visited directly, as with the matching visit.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.BooleanLiteral)
	 */
	public void endVisit(BooleanLiteral node) {
		// With no children in between, this follows the visit pass at once, and postVisit comes
		// right after.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.BreakStatement)
	 */
	public void endVisit(BreakStatement node) {
		// Closes after the optional label name.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CastExpression)
	 */
	public void endVisit(CastExpression node) {
		// The operand has been fully processed, so any nested casts inside it close before this
		// one.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CatchClause)
	 */
	public void endVisit(CatchClause node) {
		// Follows the parameter and handler block; the enclosing try closes only after all its
		// clauses do.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CharacterLiteral)
	 */
	public void endVisit(CharacterLiteral node) {
		// Same shape as the other literals: no child callbacks separate this from its visit.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
	 */
	public void endVisit(ClassInstanceCreation node) {
		// Arguments and any anonymous body have closed; this is the last type-specific callback
		// for the creation.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.CompilationUnit)
	 */
	public void endVisit(CompilationUnit node) {
		// The last type-specific callback for a compilation unit tree, after its package, imports
		// and types have all closed; only postVisit for the unit follows.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ConditionalExpression)
	 */
	public void endVisit(ConditionalExpression node) {
		// Condition and both branches are done before this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ConstructorInvocation)
	 */
	public void endVisit(ConstructorInvocation node) {
		// The arguments of the this(...) call have all closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ContinueStatement)
	 */
	public void endVisit(ContinueStatement node) {
		// Closes after the optional label name, mirroring break.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.DoStatement)
	 */
	public void endVisit(DoStatement node) {
		// Body and condition have closed; still once per do statement in the source.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EmptyStatement)
	 */
	public void endVisit(EmptyStatement node) {
		// No children, so this follows the visit pass directly.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnhancedForStatement)
	 */
	public void endVisit(EnhancedForStatement node) {
		// The loop variable, iterated expression and body have closed by now.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumConstantDeclaration)
	 */
	public void endVisit(EnumConstantDeclaration node) {
		// Arguments and any constant body close before the constant itself.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.EnumDeclaration)
	 */
	public void endVisit(EnumDeclaration node) {
		// Closes after all constants and body declarations of the enum.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ExpressionStatement)
	 */
	public void endVisit(ExpressionStatement node) {
		// The wrapped expression closes first; this follows.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.FieldAccess)
	 */
	public void endVisit(FieldAccess node) {
		// Receiver expression and field name have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.FieldDeclaration)
	 */
	public void endVisit(FieldDeclaration node) {
		// Every fragment of the field has closed before this runs.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ForStatement)
	 */
	public void endVisit(ForStatement node) {
		// Initializers, condition, updaters and body all close before this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.IfStatement)
	 */
	public void endVisit(IfStatement node) {
		// Both branches, including a nested else-if chain, close before the outer if does.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ImportDeclaration)
	 */
	public void endVisit(ImportDeclaration node) {
		// Closes after the imported name; the next import's visit starts after this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.InfixExpression)
	 */
	public void endVisit(InfixExpression node) {
		// Every operand, extended ones included, has closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Initializer)
	 */
	public void endVisit(Initializer node) {
		// Closes after the initializer's block.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.InstanceofExpression)
	 */
	public void endVisit(InstanceofExpression node) {
		// Left operand and right type have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Javadoc)
	 */
	public void endVisit(Javadoc node) {
		// Because visit(Javadoc) returns true, every tag element inside has closed before this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.LabeledStatement)
	 */
	public void endVisit(LabeledStatement node) {
		// The labeled body, including any breaks naming the label, has closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.LineComment)
	 */
	public void endVisit(LineComment node) {
		// Like its visit, this runs only for a directly visited comment node.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MarkerAnnotation)
	 */
	public void endVisit(MarkerAnnotation node) {
		// Closes after the annotation's type name.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MemberRef)
	 */
	public void endVisit(MemberRef node) {
		// Only reached within a Javadoc tag, after its qualifier and name close.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MemberValuePair)
	 */
	public void endVisit(MemberValuePair node) {
		// Name and value have closed; the enclosing annotation closes after all its pairs.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodRef)
	 */
	public void endVisit(MethodRef node) {
		// Closes after its qualifier, name and parameter entries have been traversed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodRefParameter)
	 */
	public void endVisit(MethodRefParameter node) {
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
	 */
	public void endVisit(MethodDeclaration node) {
		// Called after the whole body has been traversed, so each analyzer closing a method here
		// has already seen every node inside it.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				// As in visit, the current analyzer is switched per call; after the loop it is
				// null again.
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodInvocation)
	 */
	public void endVisit(MethodInvocation node) {
		// Receiver, type arguments, name and arguments have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.Modifier)
	 */
	public void endVisit(Modifier node) {
		// A leaf keyword node; closes right after its visit pass.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.NormalAnnotation)
	 */
	public void endVisit(NormalAnnotation node) {
		// All member-value pairs have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.NullLiteral)
	 */
	public void endVisit(NullLiteral node) {
		// The closing order here is the one every endVisit with a body uses: analyzers, reset,
		// assistants.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.NumberLiteral)
	 */
	public void endVisit(NumberLiteral node) {
		// Second half of the trace at visit(NumberLiteral): Z set current, Z.endVisit, current
		// analyzer set to null, then A.endVisit.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.PackageDeclaration)
	 */
	public void endVisit(PackageDeclaration node) {
		// Closes before the first import is visited.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ParameterizedType)
	 */
	public void endVisit(ParameterizedType node) {
		// For List<String>, both SimpleType children close before this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ParenthesizedExpression)
	 */
	public void endVisit(ParenthesizedExpression node) {
		// The inner expression closes first.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.PostfixExpression)
	 */
	public void endVisit(PostfixExpression node) {
		// The operand closes first.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.PrefixExpression)
	 */
	public void endVisit(PrefixExpression node) {
		// Whatever the operator, the operand has closed before this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.PrimitiveType)
	 */
	public void endVisit(PrimitiveType node) {
		// Leaf node; nothing is traversed between its visit and this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.QualifiedName)
	 */
	public void endVisit(QualifiedName node) {
		// For a.b.c the inner a.b and all simple names close before the outermost name does.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.QualifiedType)
	 */
	public void endVisit(QualifiedType node) {
		// Qualifier type and name close first.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ReturnStatement)
	 */
	public void endVisit(ReturnStatement node) {
		// A bare return reaches here straight after its visit; otherwise it follows the returned
		// expression.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SimpleName)
	 */
	public void endVisit(SimpleName node) {
		// Called as often as visit(SimpleName), so the per-identifier cost doubles across the
		// pair.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SimpleType)
	 */
	public void endVisit(SimpleType node) {
		// Closes after its name.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SingleMemberAnnotation)
	 */
	public void endVisit(SingleMemberAnnotation node) {
		// Closes after the annotation's type name and single value.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SingleVariableDeclaration)
	 */
	public void endVisit(SingleVariableDeclaration node) {
		// Closes after the variable's type, name and any initializer.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.StringLiteral)
	 */
	public void endVisit(StringLiteral node) {
		// No children; the closing pass follows its visit.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SuperConstructorInvocation)
	 */
	public void endVisit(SuperConstructorInvocation node) {
		// The arguments of super(...) have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SuperFieldAccess)
	 */
	public void endVisit(SuperFieldAccess node) {
		// Closes after the optional qualifier and the field name.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SuperMethodInvocation)
	 */
	public void endVisit(SuperMethodInvocation node) {
		// Arguments and name have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SwitchCase)
	 */
	public void endVisit(SwitchCase node) {
		// A label's statements are not its children, so this closes right after the label's
		// expression, before those statements are visited.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SwitchStatement)
	 */
	public void endVisit(SwitchStatement node) {
		// Every label and statement of the switch has closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.SynchronizedStatement)
	 */
	public void endVisit(SynchronizedStatement node) {
		// Lock expression and guarded block have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TagElement)
	 */
	public void endVisit(TagElement node) {
		// Nested fragments and tags close first.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TextElement)
	 */
	public void endVisit(TextElement node) {
		// No children; follows its visit directly.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ThisExpression)
	 */
	public void endVisit(ThisExpression node) {
		// Closes after the optional qualifier.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.ThrowStatement)
	 */
	public void endVisit(ThrowStatement node) {
		// The thrown expression has closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TryStatement)
	 */
	public void endVisit(TryStatement node) {
		// Body, clauses and finally block have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
	 */
	public void endVisit(TypeDeclaration node) {
		// All members, nested types included, have closed, so this is where a type's whole
		// contents have been seen.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclarationStatement)
	 */
	public void endVisit(TypeDeclarationStatement node) {
		// Runs after endVisit of the wrapped local TypeDeclaration.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeLiteral)
	 */
	public void endVisit(TypeLiteral node) {
		// Closes after its type.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeParameter)
	 */
	public void endVisit(TypeParameter node) {
		// Name and bounds have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.VariableDeclarationExpression)
	 */
	public void endVisit(VariableDeclarationExpression node) {
		// Every fragment closes before this.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.VariableDeclarationStatement)
	 */
	public void endVisit(VariableDeclarationStatement node) {
		// Type and fragments have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.VariableDeclarationFragment)
	 */
	public void endVisit(VariableDeclarationFragment node) {
		// Closes after the name and initializer; the parent declaration closes later.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.WhileStatement)
	 */
	public void endVisit(WhileStatement node) {
		// Condition and body have closed.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.WildcardType)
	 */
	public void endVisit(WildcardType node) {
		// Any bound closes first.
		for (int i = 0; i < analyzers.length; i++) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * Initializes the set of assistants and analyzers from the context supplied
	 * 
	 * @param newContext --
	 *            the context to be used by the engine to create the set of
	 *            analyzers
	 */
	protected void setContext(AnalysisContext newContext) {
		// The field is assigned before the lists are read, so a null newContext makes the next
		// line throw NullPointerException with context already set to null.
		context = newContext;
		// The raw list has to hold CompilationUnitAnalysisAssistant instances; toArray with a
		// typed array throws ArrayStoreException for an element of another type.
		List lst = newContext.getAnalysisAssistantsForTarget();
		// The array is separate from the list, so later changes to the context's list do not reach
		// the assistants; three entries give length three, and an empty list gives a zero-length
		// array, which makes the assistant loops do nothing.
		assistants = (CompilationUnitAnalysisAssistant[])lst.toArray(new CompilationUnitAnalysisAssistant[lst.size()]);
		// The same local is reused for the analyzers list, which follows the same type rule as the
		// assistants.
		lst = newContext.getAnalyzersForTarget();
		// Assigned last, so an exception between the two conversions leaves the new assistants
		// alongside the previous analyzers, or a null analyzers array when setContext runs from
		// the constructor.
		analyzers = (CompilationUnitAnalyzer[])lst.toArray(new CompilationUnitAnalyzer[lst.size()]);
	}
}
