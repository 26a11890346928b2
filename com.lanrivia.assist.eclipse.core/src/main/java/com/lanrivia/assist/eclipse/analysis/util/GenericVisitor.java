/*
 * Funnels the typed visit and endVisit callbacks of the JDT ASTVisitor into two overridable hooks,
 * so a subclass can treat the node kinds listed here through one code path. When ASTNode.accept
 * walks a tree, it calls visit for the node, visits the children only if that call returned true,
 * and then always calls endVisit. The hooks therefore see nodes in pre-order and post-order, and
 * they hold no state of their own. Javadoc is the one kind whose visit also asks the superclass
 * whether doc comments should be entered.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import org.eclipse.jdt.core.dom.*;

/**
 * An AST visitor that hands every node to one pair of hooks: each visit answers
 * {@link #visitNode(ASTNode)} and each endVisit calls {@link #endVisitNode(ASTNode)}. Subclasses
 * override the hooks, or single visit methods where they need one node type.
 */
public class GenericVisitor extends ASTVisitor {

	/**
	 * Same as passing false: ASTVisitor's no-argument constructor leaves Javadoc tags unvisited,
	 * so visit(Javadoc) returns false and doc comment children are skipped.
	 */
	public GenericVisitor() {
		super();
	}

	/**
	 * With true, the superclass check in visit(Javadoc) passes, and the tags, text elements and
	 * member or method references inside doc comments reach visitNode.
	 */
	public GenericVisitor(boolean visitJavadocTags) {
		super(visitJavadocTags);
	}

	/**
	 * Answers whether the children of the node are visited; true by default.
	 */
	protected boolean visitNode(ASTNode node) {
		// Returning false prunes only the children of this node. For example, a subclass answering
		// false for a MethodDeclaration skips its parameters and body, but endVisitNode still
		// fires for that declaration, because JDT calls endVisit whatever visit returned.
		return true;
	}

	/**
	 * Called after the node and its children were visited; does nothing by default.
	 */
	protected void endVisitNode(ASTNode node) {
	}

	/**
	 * Javadoc is entered only when the visitor was made to visit Javadoc tags.
	 */
	public boolean visit(Javadoc node) {
		// The superclass check runs first and short-circuits. With the default constructor it
		// returns false, so visitNode never sees the Javadoc node. endVisit(Javadoc) still calls
		// endVisitNode, which leaves the two hooks unbalanced for this node kind. A subclass that
		// pushes in visitNode and pops in endVisitNode must allow for that.
		return super.visit(node) && visitNode(node);
	}

	/**
	 * Each overload upcasts its node to ASTNode and forwards it. A subclass that overrides one
	 * typed method instead replaces the hook for that node kind, unless it calls super.
	 */
	public boolean visit(AnnotationTypeDeclaration node) { return visitNode(node); }
	public boolean visit(AnnotationTypeMemberDeclaration node) { return visitNode(node); }
	/**
	 * Anonymous class bodies hang under a ClassInstanceCreation, so visitNode sees the creation
	 * first and then this declaration, before the members of the body.
	 */
	public boolean visit(AnonymousClassDeclaration node) { return visitNode(node); }
	public boolean visit(ArrayAccess node) { return visitNode(node); }
	public boolean visit(ArrayCreation node) { return visitNode(node); }
	public boolean visit(ArrayInitializer node) { return visitNode(node); }
	public boolean visit(ArrayType node) { return visitNode(node); }
	public boolean visit(AssertStatement node) { return visitNode(node); }
	public boolean visit(Assignment node) { return visitNode(node); }
	public boolean visit(Block node) { return visitNode(node); }
	/**
	 * Line and block comments are not children of other nodes. They reach these methods only when
	 * a caller accepts the visitor on a comment taken from the compilation unit's comment list.
	 */
	public boolean visit(BlockComment node) { return visitNode(node); }
	/**
	 * Literals have no children, so the value visitNode returns for them does not change what is
	 * traversed.
	 */
	public boolean visit(BooleanLiteral node) { return visitNode(node); }
	public boolean visit(BreakStatement node) { return visitNode(node); }
	public boolean visit(CaseDefaultExpression node) { return visitNode(node); }
	public boolean visit(CastExpression node) { return visitNode(node); }
	public boolean visit(CatchClause node) { return visitNode(node); }
	public boolean visit(CharacterLiteral node) { return visitNode(node); }
	public boolean visit(ClassInstanceCreation node) { return visitNode(node); }
	/**
	 * When the walk starts from a compilation unit, this is the first call to visitNode, and the
	 * matching endVisit is the last call to endVisitNode.
	 */
	public boolean visit(CompilationUnit node) { return visitNode(node); }
	public boolean visit(ConditionalExpression node) { return visitNode(node); }
	public boolean visit(ConstructorInvocation node) { return visitNode(node); }
	public boolean visit(ContinueStatement node) { return visitNode(node); }
	public boolean visit(CreationReference node) { return visitNode(node); }
	public boolean visit(Dimension node) { return visitNode(node); }
	public boolean visit(DoStatement node) { return visitNode(node); }
	public boolean visit(EmptyStatement node) { return visitNode(node); }
	public boolean visit(EnhancedForStatement node) { return visitNode(node); }
	public boolean visit(EnhancedForWithRecordPattern node) { return visitNode(node); }
	public boolean visit(EnumConstantDeclaration node) { return visitNode(node); }
	public boolean visit(EnumDeclaration node) { return visitNode(node); }
	public boolean visit(ExportsDirective node) { return visitNode(node); }
	public boolean visit(ExpressionMethodReference node) { return visitNode(node); }
	public boolean visit(ExpressionStatement node) { return visitNode(node); }
	public boolean visit(FieldAccess node) { return visitNode(node); }
	public boolean visit(FieldDeclaration node) { return visitNode(node); }
	public boolean visit(ForStatement node) { return visitNode(node); }
	public boolean visit(GuardedPattern node) { return visitNode(node); }
	public boolean visit(IfStatement node) { return visitNode(node); }
	public boolean visit(ImportDeclaration node) { return visitNode(node); }
	public boolean visit(InfixExpression node) { return visitNode(node); }
	public boolean visit(Initializer node) { return visitNode(node); }
	public boolean visit(InstanceofExpression node) { return visitNode(node); }
	public boolean visit(IntersectionType node) { return visitNode(node); }
	public boolean visit(JavaDocRegion node) { return visitNode(node); }
	public boolean visit(JavaDocTextElement node) { return visitNode(node); }
	public boolean visit(LabeledStatement node) { return visitNode(node); }
	public boolean visit(LambdaExpression node) { return visitNode(node); }
	public boolean visit(LineComment node) { return visitNode(node); }
	public boolean visit(MarkerAnnotation node) { return visitNode(node); }
	/**
	 * MemberRef, MethodRef, MethodRefParameter and TagElement occur only inside doc comments, so
	 * they are reached only when visit(Javadoc) let the walk in.
	 */
	public boolean visit(MemberRef node) { return visitNode(node); }
	public boolean visit(MemberValuePair node) { return visitNode(node); }
	public boolean visit(MethodDeclaration node) { return visitNode(node); }
	public boolean visit(MethodInvocation node) { return visitNode(node); }
	public boolean visit(MethodRef node) { return visitNode(node); }
	public boolean visit(MethodRefParameter node) { return visitNode(node); }
	public boolean visit(Modifier node) { return visitNode(node); }
	public boolean visit(ModuleDeclaration node) { return visitNode(node); }
	public boolean visit(ModuleModifier node) { return visitNode(node); }
	public boolean visit(ModuleQualifiedName node) { return visitNode(node); }
	public boolean visit(NameQualifiedType node) { return visitNode(node); }
	public boolean visit(NormalAnnotation node) { return visitNode(node); }
	public boolean visit(NullLiteral node) { return visitNode(node); }
	public boolean visit(NullPattern node) { return visitNode(node); }
	public boolean visit(NumberLiteral node) { return visitNode(node); }
	public boolean visit(OpensDirective node) { return visitNode(node); }
	public boolean visit(PackageDeclaration node) { return visitNode(node); }
	public boolean visit(ParameterizedType node) { return visitNode(node); }
	public boolean visit(ParenthesizedExpression node) { return visitNode(node); }
	public boolean visit(PatternInstanceofExpression node) { return visitNode(node); }
	public boolean visit(PostfixExpression node) { return visitNode(node); }
	public boolean visit(PrefixExpression node) { return visitNode(node); }
	public boolean visit(PrimitiveType node) { return visitNode(node); }
	public boolean visit(ProvidesDirective node) { return visitNode(node); }
	public boolean visit(QualifiedName node) { return visitNode(node); }
	public boolean visit(QualifiedType node) { return visitNode(node); }
	public boolean visit(RecordDeclaration node) { return visitNode(node); }
	public boolean visit(RecordPattern node) { return visitNode(node); }
	public boolean visit(RequiresDirective node) { return visitNode(node); }
	public boolean visit(ReturnStatement node) { return visitNode(node); }
	/**
	 * Simple names are leaves and usually the most frequent node kind, so each call here is
	 * followed at once by endVisit(SimpleName) with no other hook in between.
	 */
	public boolean visit(SimpleName node) { return visitNode(node); }
	public boolean visit(SimpleType node) { return visitNode(node); }
	public boolean visit(SingleMemberAnnotation node) { return visitNode(node); }
	public boolean visit(SingleVariableDeclaration node) { return visitNode(node); }
	public boolean visit(StringLiteral node) { return visitNode(node); }
	public boolean visit(SuperConstructorInvocation node) { return visitNode(node); }
	public boolean visit(SuperFieldAccess node) { return visitNode(node); }
	public boolean visit(SuperMethodInvocation node) { return visitNode(node); }
	public boolean visit(SuperMethodReference node) { return visitNode(node); }
	public boolean visit(SwitchCase node) { return visitNode(node); }
	public boolean visit(SwitchExpression node) { return visitNode(node); }
	public boolean visit(SwitchStatement node) { return visitNode(node); }
	public boolean visit(SynchronizedStatement node) { return visitNode(node); }
	public boolean visit(TagElement node) { return visitNode(node); }
	public boolean visit(TagProperty node) { return visitNode(node); }
	public boolean visit(TextBlock node) { return visitNode(node); }
	public boolean visit(TextElement node) { return visitNode(node); }
	public boolean visit(ThisExpression node) { return visitNode(node); }
	public boolean visit(ThrowStatement node) { return visitNode(node); }
	public boolean visit(TryStatement node) { return visitNode(node); }
	public boolean visit(TypeDeclaration node) { return visitNode(node); }
	/**
	 * A local class gives two nested calls: visitNode receives the TypeDeclarationStatement and
	 * then the TypeDeclaration it wraps. A subclass counting types should pick one of the two, or
	 * it will count the class twice.
	 */
	public boolean visit(TypeDeclarationStatement node) { return visitNode(node); }
	public boolean visit(TypeLiteral node) { return visitNode(node); }
	public boolean visit(TypeMethodReference node) { return visitNode(node); }
	public boolean visit(TypeParameter node) { return visitNode(node); }
	public boolean visit(TypePattern node) { return visitNode(node); }
	public boolean visit(UnionType node) { return visitNode(node); }
	public boolean visit(UsesDirective node) { return visitNode(node); }
	public boolean visit(VariableDeclarationExpression node) { return visitNode(node); }
	public boolean visit(VariableDeclarationFragment node) { return visitNode(node); }
	public boolean visit(VariableDeclarationStatement node) { return visitNode(node); }
	public boolean visit(WhileStatement node) { return visitNode(node); }
	public boolean visit(WildcardType node) { return visitNode(node); }
	public boolean visit(YieldStatement node) { return visitNode(node); }

	/**
	 * The endVisit overloads fire in post-order. For the Assignment a = b, the hooks run as
	 * visitNode(a = b), visitNode(a), endVisitNode(a), visitNode(b), endVisitNode(b),
	 * endVisitNode(a = b). Each endVisitNode therefore closes the most recently opened node whose
	 * children are finished.
	 */
	public void endVisit(AnnotationTypeDeclaration node) { endVisitNode(node); }
	public void endVisit(AnnotationTypeMemberDeclaration node) { endVisitNode(node); }
	public void endVisit(AnonymousClassDeclaration node) { endVisitNode(node); }
	public void endVisit(ArrayAccess node) { endVisitNode(node); }
	public void endVisit(ArrayCreation node) { endVisitNode(node); }
	public void endVisit(ArrayInitializer node) { endVisitNode(node); }
	public void endVisit(ArrayType node) { endVisitNode(node); }
	public void endVisit(AssertStatement node) { endVisitNode(node); }
	public void endVisit(Assignment node) { endVisitNode(node); }
	public void endVisit(Block node) { endVisitNode(node); }
	public void endVisit(BlockComment node) { endVisitNode(node); }
	public void endVisit(BooleanLiteral node) { endVisitNode(node); }
	public void endVisit(BreakStatement node) { endVisitNode(node); }
	public void endVisit(CaseDefaultExpression node) { endVisitNode(node); }
	public void endVisit(CastExpression node) { endVisitNode(node); }
	public void endVisit(CatchClause node) { endVisitNode(node); }
	public void endVisit(CharacterLiteral node) { endVisitNode(node); }
	public void endVisit(ClassInstanceCreation node) { endVisitNode(node); }
	/**
	 * When the walk starts from the unit, this runs last, after every child has been closed. It is
	 * the place where a subclass can finish results gathered during the walk.
	 */
	public void endVisit(CompilationUnit node) { endVisitNode(node); }
	public void endVisit(ConditionalExpression node) { endVisitNode(node); }
	public void endVisit(ConstructorInvocation node) { endVisitNode(node); }
	public void endVisit(ContinueStatement node) { endVisitNode(node); }
	public void endVisit(CreationReference node) { endVisitNode(node); }
	public void endVisit(Dimension node) { endVisitNode(node); }
	public void endVisit(DoStatement node) { endVisitNode(node); }
	public void endVisit(EmptyStatement node) { endVisitNode(node); }
	public void endVisit(EnhancedForStatement node) { endVisitNode(node); }
	public void endVisit(EnhancedForWithRecordPattern node) { endVisitNode(node); }
	public void endVisit(EnumConstantDeclaration node) { endVisitNode(node); }
	public void endVisit(EnumDeclaration node) { endVisitNode(node); }
	public void endVisit(ExportsDirective node) { endVisitNode(node); }
	public void endVisit(ExpressionMethodReference node) { endVisitNode(node); }
	public void endVisit(ExpressionStatement node) { endVisitNode(node); }
	public void endVisit(FieldAccess node) { endVisitNode(node); }
	public void endVisit(FieldDeclaration node) { endVisitNode(node); }
	public void endVisit(ForStatement node) { endVisitNode(node); }
	public void endVisit(GuardedPattern node) { endVisitNode(node); }
	public void endVisit(IfStatement node) { endVisitNode(node); }
	public void endVisit(ImportDeclaration node) { endVisitNode(node); }
	public void endVisit(InfixExpression node) { endVisitNode(node); }
	public void endVisit(Initializer node) { endVisitNode(node); }
	public void endVisit(InstanceofExpression node) { endVisitNode(node); }
	public void endVisit(IntersectionType node) { endVisitNode(node); }
	public void endVisit(JavaDocRegion node) { endVisitNode(node); }
	public void endVisit(JavaDocTextElement node) { endVisitNode(node); }
	/**
	 * Unlike visit(Javadoc), this has no superclass check. It reaches endVisitNode even when the
	 * doc comment was not entered and visitNode never saw it.
	 */
	public void endVisit(Javadoc node) { endVisitNode(node); }
	public void endVisit(LabeledStatement node) { endVisitNode(node); }
	public void endVisit(LambdaExpression node) { endVisitNode(node); }
	public void endVisit(LineComment node) { endVisitNode(node); }
	public void endVisit(MarkerAnnotation node) { endVisitNode(node); }
	public void endVisit(MemberRef node) { endVisitNode(node); }
	public void endVisit(MemberValuePair node) { endVisitNode(node); }
	public void endVisit(MethodDeclaration node) { endVisitNode(node); }
	public void endVisit(MethodInvocation node) { endVisitNode(node); }
	public void endVisit(MethodRef node) { endVisitNode(node); }
	public void endVisit(MethodRefParameter node) { endVisitNode(node); }
	public void endVisit(Modifier node) { endVisitNode(node); }
	public void endVisit(ModuleDeclaration node) { endVisitNode(node); }
	public void endVisit(ModuleModifier node) { endVisitNode(node); }
	public void endVisit(ModuleQualifiedName node) { endVisitNode(node); }
	public void endVisit(NameQualifiedType node) { endVisitNode(node); }
	public void endVisit(NormalAnnotation node) { endVisitNode(node); }
	public void endVisit(NullLiteral node) { endVisitNode(node); }
	public void endVisit(NullPattern node) { endVisitNode(node); }
	public void endVisit(NumberLiteral node) { endVisitNode(node); }
	public void endVisit(OpensDirective node) { endVisitNode(node); }
	public void endVisit(PackageDeclaration node) { endVisitNode(node); }
	public void endVisit(ParameterizedType node) { endVisitNode(node); }
	public void endVisit(ParenthesizedExpression node) { endVisitNode(node); }
	public void endVisit(PatternInstanceofExpression node) { endVisitNode(node); }
	public void endVisit(PostfixExpression node) { endVisitNode(node); }
	public void endVisit(PrefixExpression node) { endVisitNode(node); }
	public void endVisit(PrimitiveType node) { endVisitNode(node); }
	public void endVisit(ProvidesDirective node) { endVisitNode(node); }
	public void endVisit(QualifiedName node) { endVisitNode(node); }
	public void endVisit(QualifiedType node) { endVisitNode(node); }
	public void endVisit(RecordDeclaration node) { endVisitNode(node); }
	public void endVisit(RecordPattern node) { endVisitNode(node); }
	public void endVisit(RequiresDirective node) { endVisitNode(node); }
	public void endVisit(ReturnStatement node) { endVisitNode(node); }
	/**
	 * This follows the SimpleName visit directly, because a name has no children to walk in
	 * between.
	 */
	public void endVisit(SimpleName node) { endVisitNode(node); }
	public void endVisit(SimpleType node) { endVisitNode(node); }
	public void endVisit(SingleMemberAnnotation node) { endVisitNode(node); }
	public void endVisit(SingleVariableDeclaration node) { endVisitNode(node); }
	public void endVisit(StringLiteral node) { endVisitNode(node); }
	public void endVisit(SuperConstructorInvocation node) { endVisitNode(node); }
	public void endVisit(SuperFieldAccess node) { endVisitNode(node); }
	public void endVisit(SuperMethodInvocation node) { endVisitNode(node); }
	public void endVisit(SuperMethodReference node) { endVisitNode(node); }
	public void endVisit(SwitchCase node) { endVisitNode(node); }
	public void endVisit(SwitchExpression node) { endVisitNode(node); }
	public void endVisit(SwitchStatement node) { endVisitNode(node); }
	public void endVisit(SynchronizedStatement node) { endVisitNode(node); }
	public void endVisit(TagElement node) { endVisitNode(node); }
	public void endVisit(TagProperty node) { endVisitNode(node); }
	public void endVisit(TextBlock node) { endVisitNode(node); }
	public void endVisit(TextElement node) { endVisitNode(node); }
	public void endVisit(ThisExpression node) { endVisitNode(node); }
	public void endVisit(ThrowStatement node) { endVisitNode(node); }
	public void endVisit(TryStatement node) { endVisitNode(node); }
	/**
	 * For a local class, this runs before the endVisit of the TypeDeclarationStatement that wraps
	 * it, mirroring the order of the two visit calls.
	 */
	public void endVisit(TypeDeclaration node) { endVisitNode(node); }
	public void endVisit(TypeDeclarationStatement node) { endVisitNode(node); }
	public void endVisit(TypeLiteral node) { endVisitNode(node); }
	public void endVisit(TypeMethodReference node) { endVisitNode(node); }
	public void endVisit(TypeParameter node) { endVisitNode(node); }
	public void endVisit(TypePattern node) { endVisitNode(node); }
	public void endVisit(UnionType node) { endVisitNode(node); }
	public void endVisit(UsesDirective node) { endVisitNode(node); }
	public void endVisit(VariableDeclarationExpression node) { endVisitNode(node); }
	/**
	 * Fragments close in source order inside their statement. For int x = 1, y; the hooks run as
	 * visitNode(statement), then the primitive type, then fragment x with its name and literal,
	 * then fragment y, and endVisitNode(statement) comes last.
	 */
	public void endVisit(VariableDeclarationFragment node) { endVisitNode(node); }
	public void endVisit(VariableDeclarationStatement node) { endVisitNode(node); }
	public void endVisit(WhileStatement node) { endVisitNode(node); }
	public void endVisit(WildcardType node) { endVisitNode(node); }
	/**
	 * The endVisit overloads take no part in pruning. Whatever visitNode returned, each node that
	 * JDT reaches gets exactly one call here, so cleanup placed in endVisitNode runs for the
	 * pruned nodes too.
	 */
	public void endVisit(YieldStatement node) { endVisitNode(node); }
}
