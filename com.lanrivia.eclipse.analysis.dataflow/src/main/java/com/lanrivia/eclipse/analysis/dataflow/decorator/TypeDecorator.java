/*
 * Runs dataflow decoration over one Java type declaration (class, enum, annotation type or
 * anonymous class) and its members, as a JDT AST visitor. Each visit method hands the declaration
 * to decorateType, which marks the node so it is decorated once, records it as the current type
 * and seeds the shared currentStates with 'this' variables and field values. It then calls the
 * registered helpers and processes members in a fixed order: static before instance, with methods
 * ordered by CallGraphVisitor. Each member is walked by a MemberDecorator, either once or along up
 * to MAX_PATH_COUNT flow paths when path-sensitive analysis is on. Nested types get their own
 * TypeDecorator seeded from currentStates, and implied invocations registered through
 * addImpliedInvocation affect both the method ordering and each walk.
 */
package com.lanrivia.eclipse.analysis.dataflow.decorator;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.analysis.dataflow.decoration.MethodDecoration;
import com.lanrivia.eclipse.analysis.dataflow.decoration.TypeDecoration;
import com.lanrivia.eclipse.analysis.dataflow.state.VariableStates;
import com.lanrivia.eclipse.analysis.dataflow.util.CallGraphVisitor;
import com.lanrivia.eclipse.analysis.dataflow.util.DataflowExtensionManager;
import com.lanrivia.eclipse.analysis.dataflow.util.TypeInfoManager;
import com.lanrivia.eclipse.analysis.dataflow.values.ReferenceValueSet;
import com.lanrivia.eclipse.analysis.dataflow.variables.ThisVariable;
import com.lanrivia.eclipse.analysis.dataflow.variables.Variable;
import com.lanrivia.eclipse.analysis.dataflow.variables.VariableMap;
import com.lanrivia.eclipse.analysis.flowpath.builder.FlowPathCoordinator;
import com.lanrivia.eclipse.analysis.flowpath.builder.FlowPathOptions;
import com.lanrivia.eclipse.analysis.flowpath.core.FlowPath;
import com.lanrivia.eclipse.analysis.flowpath.predicate.FlowPathPredicate;
import com.lanrivia.eclipse.analysis.flowpath.selector.AbstractFlowPathSelector;
import com.lanrivia.eclipse.analysis.flowpath.selector.NewDecisionPointFlowPathSelector;
import com.lanrivia.eclipse.analysis.utilities.ast.ASTPrinter;
import com.lanrivia.eclipse.analysis.utilities.ast.ExpressionUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class TypeDecorator extends ASTVisitor {
	
	/**
	 * Loaded once at construction from DataflowExtensionManager; each helper's preDecorate runs
	 * for a named type after 'this' is set up and before any member is decorated.
	 */
	private TypeDecoratorHelper[] helpers;
	
	/**
	 * Upper bound on flow paths walked per method in path-sensitive mode; the selector may offer
	 * more, but the loop stops after this many.
	 */
	private static final int MAX_PATH_COUNT = 16;

/**
 * Pairs an invoked method with the predicate passed to MemberDecorator.presumeReturn; stored in
 * impliedInvocations under the invoking method.
 */
public static class ImpliedInvocation {
	private MethodDeclaration invokedMethod;
	private FlowPathPredicate predicate;
	
	public ImpliedInvocation(MethodDeclaration invokedMethod, FlowPathPredicate predicate) {
		super();
		this.invokedMethod = invokedMethod;
		this.predicate = predicate;
	}
	
	public MethodDeclaration getInvokedMethod() {
		return invokedMethod;
	}
	
	public FlowPathPredicate getPredicate() {
		return predicate;
	}
}

/**
 * Splits a type's body declarations into buckets in a single pass, keeping source order within
 * each bucket until the three method lists are reordered by CallGraphVisitor.sortMethods.
 */
public static class MemberSorter {
	/**
	 * static final fields initialized with a constant expression
	 */
	public ArrayList staticFinalFields = new ArrayList(); // ArrayList<VariableDeclarationFragment>;

	/**
	 * other static fields and static initializers
	 */
	public ArrayList staticFieldsAndInitializers = new ArrayList(); // ArrayList<VariableDeclarationFragment|Initializer>
	public ArrayList staticMethods = new ArrayList(); // ArrayList<MethodDeclaration>
	public ArrayList instanceFieldsAndInitializers = new ArrayList(); // ArrayList<FieldDeclaration|Initializer>
	public ArrayList constructors = new ArrayList();  // ArrayList<MethodDeclaration>
	public ArrayList instanceMethods = new ArrayList();  // ArrayList<MethodDeclaration>
	public ArrayList innerTypes = new ArrayList(); // ArrayList<AbstractTypeDeclaration>

	public MemberSorter(ITypeBinding declaringType, List members) {
		int count = members.size();
		for (int i = 0; i < count; i++) {
			BodyDeclaration member = (BodyDeclaration)members.get(i);
			if (member instanceof FieldDeclaration) {
				FieldDeclaration field = (FieldDeclaration)member;
				// Static fields are split per fragment because each fragment has its own
				// initializer, while an instance field is kept as one FieldDeclaration.
				if (Modifier.isStatic(field.getModifiers())) {
					List fragments = field.fragments();
					int fragCount = fragments.size();
					for (int j = 0; j < fragCount; j++) {
						VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.get(j);
						// For "static final int A = 1, B = f();", A goes to staticFinalFields if
						// isConstantExpression accepts its initializer, and B, having a
						// non-constant initializer, goes to staticFieldsAndInitializers.
						if (Modifier.isFinal(field.getModifiers()) && fragment.getInitializer() != null && ExpressionUtilities.isConstantExpression(fragment.getInitializer())) {
							staticFinalFields.add(fragment);
						} else {
							staticFieldsAndInitializers.add(fragment);
						}
					}
				} else {
					instanceFieldsAndInitializers.add(member);
				}
			} else if (member instanceof Initializer) {
				if (Modifier.isStatic(((Initializer)member).getModifiers())) {
					staticFieldsAndInitializers.add(member);
				} else {
					instanceFieldsAndInitializers.add(member);
				}
			} else if (member instanceof MethodDeclaration) {
				MethodDeclaration methodDecl = (MethodDeclaration)member;
				if (methodDecl.isConstructor()) {
					constructors.add(methodDecl);
				} else if (Modifier.isStatic(methodDecl.getModifiers())) {
					staticMethods.add(methodDecl);
				} else {
					instanceMethods.add(methodDecl);
				}
			} else if (member instanceof AbstractTypeDeclaration) {
				innerTypes.add(member);
			}
		}
			
		// Each method list is replaced by the list sortMethods returns, ordered by calls within
		// declaringType.
		constructors = CallGraphVisitor.sortMethods(declaringType, constructors);
		staticMethods = CallGraphVisitor.sortMethods(declaringType, staticMethods);
		instanceMethods = CallGraphVisitor.sortMethods(declaringType, instanceMethods);
	}

}
	
	/**
	 * The decorator of the compilation unit containing the visited types.
	 */
	private CompilationUnitDecorator 	compilationUnitDecorator;
	
	/**
	 * current states of variables at the end of the most recent statement
	 */
	private VariableStates currentStates; 

	/**
	 * type binding of the currently visited type
	 */
	private ITypeBinding	currentType;
	
	/**
	 * type declaration of the currently visited type
	 */
	private AbstractTypeDeclaration	currentTypeDeclaration;

	/**
	 * Set only while an anonymous class is being decorated; currentTypeDeclaration is null in that
	 * case.
	 */
	private AnonymousClassDeclaration	currentAnonymousClassDeclaration;

	/**
	 * The object that determines flow paths through methods in currentType
	 */
	private FlowPathCoordinator flowPathCoordinator;
	
	/**
	 * maps invoking methods to the implied invocations presumed for them
	 */
	private HashMap impliedInvocations = new HashMap();

/**
 * Starts from an empty VariableStates, as for a top-level type.
 */
public TypeDecorator(CompilationUnitDecorator compilationUnitDecorator) {
	this(compilationUnitDecorator, new VariableStates());
}

/**
 * The decorator's own states are built from initialStates; decorateMembers uses this to pass the
 * outer type's states to a nested type.
 */
public TypeDecorator(CompilationUnitDecorator compilationUnitDecorator, VariableStates initialStates) {
	this.compilationUnitDecorator = compilationUnitDecorator;
	this.currentStates = new VariableStates(initialStates);
	helpers = DataflowExtensionManager.getInstance().getTypeDecoratorHelpers();
}

public CompilationUnitDecorator getCompilationUnitDecorator() {
	return compilationUnitDecorator;
}

public DataflowOptions getDataflowOptions() {
	return compilationUnitDecorator.getDataflowOptions();
}

public TypeInfoManager getTypeInfoManager() {
	return compilationUnitDecorator.getTypeInfoManager();
}

public VariableMap getVariableMap() {
	return compilationUnitDecorator.getVariableMap();
}

public ITypeBinding getCurrentType() {
	return currentType;
}

public AbstractTypeDeclaration getCurrentTypeDeclaration() {
	return currentTypeDeclaration;
}

public AnonymousClassDeclaration getAnonymousClassDeclaration() {
	return currentAnonymousClassDeclaration;
}

/**
 * One entry per invoking method, so a second call for the same method replaces the first. To
 * affect call-graph ordering, entries must exist before decorateMembers runs, for example when
 * added from a helper's preDecorate.
 */
public void addImpliedInvocation(MethodDeclaration invokingMethod, MethodDeclaration invokedMethod, FlowPathPredicate predicate) {
	impliedInvocations.put(invokingMethod, new ImpliedInvocation(invokedMethod, predicate));
}

/**
 * Returns false so the visitor never descends itself; members and nested types are reached only
 * through decorateMembers.
 */
public boolean visit(AnnotationTypeDeclaration node) {
	decorateType((ITypeBinding)node.resolveBinding(), node, null, node.bodyDeclarations());
	return false;
}

public boolean visit(AnonymousClassDeclaration node) {
	decorateType((ITypeBinding)node.resolveBinding(), null, node, node.bodyDeclarations());
	return false;
}

public boolean visit(EnumDeclaration node) {
	decorateType((ITypeBinding)node.resolveBinding(), node, null, node.bodyDeclarations());
	return false;
}

public boolean visit(TypeDeclaration node) {
	decorateType((ITypeBinding)node.resolveBinding(), node, null, node.bodyDeclarations());
	return false;
}

/**
 * An anonymous class has no AbstractTypeDeclaration, so it is never marked and is decorated again
 * on each visit.
 */
private boolean isDecoratedWithTypeDecoration(AbstractTypeDeclaration typeDeclaration) {
	if (typeDeclaration == null) {
		return false;
	}
	return typeDeclaration.getProperty("com.lanrivia.property.dataflow.decoration") instanceof TypeDecoration;
}

private void decorateWithTypeDecoration(AbstractTypeDeclaration typeDeclaration) {
	if (typeDeclaration != null) {
		typeDeclaration.setProperty("com.lanrivia.property.dataflow.decoration", TypeDecoration.getInstance());
	}
}

@SuppressWarnings("unchecked")
private void decorateType(
		ITypeBinding type, 
		AbstractTypeDeclaration typeDecl, 
		AnonymousClassDeclaration anonDecl, 
		List bodyDecl) {

	// With no binding, the type is traced and skipped entirely.
	if (type == null) {
		Tracer.trace(
				"com.lanrivia.eclipse.analysis.dataflow/debug/internalError", 
				new StringBuffer("Could not compute binding for the type ")
					.append(typeDecl != null ? (Object)typeDecl.getName() : anonDecl)
					.toString());

		return;
	}
				
	// A non-null currentType means this decorator was re-entered while decorating another type;
	// nested types are meant to use their own instance.
	if (this.currentType != null) {
		Tracer.trace(
				"com.lanrivia.eclipse.analysis.dataflow/debug/internalError", 
				new StringBuffer("Attempting to visit type ")
					.append(type.getQualifiedName())
					.append(" while visiting type ")
					.append(this.currentType.getQualifiedName())
					.toString());
		
		throw new IllegalStateException("Nested types");
	}
	
	if (isDecoratedWithTypeDecoration(typeDecl)) {
		// Type has already been decorated
		return;
	}

	// The mark is set before decorating, so a later visit of the same node returns at the check
	// above.
	decorateWithTypeDecoration(typeDecl);
	
	this.currentType = type;
	this.currentTypeDeclaration = typeDecl;
	this.currentAnonymousClassDeclaration = anonDecl;
	
	// The finally block resets the current-type fields even on failure, so a later visit does not
	// trip the nested-type check.
	try {
		//-- Initialize 'this' variable(s) (for this and all enclosing instances)
		initializeThis();
		
		// The loop condition skips helpers for anonymous classes, whose typeDecl is null.
		for (int i = 0; typeDecl != null && i < helpers.length; i ++) {
			helpers[i].preDecorate(this, typeDecl);
		}
		
		//-- Decorate members (fields, methods, and initializers)
		decorateMembers(bodyDecl);
	
	} finally {
		this.currentType = null;
		this.currentTypeDeclaration = null;
		this.currentAnonymousClassDeclaration = null;
	}
}

/**
 * For Inner declared in Outer declared in Top, 'this' variables are set for Inner, then Outer,
 * then Top, following getDeclaringClass until it returns null.
 */
private void initializeThis() {
	// Add a "this" for the innermost enclosing instance
	initializeThis(this.currentType);

	// Add a "this" for each outer enclosing instance
	ITypeBinding declaringType = this.currentType.getDeclaringClass();
	while (declaringType != null) {
		initializeThis(declaringType);
		declaringType = declaringType.getDeclaringClass();
	}
}

/**
 * Registers a ThisVariable in the variable map and gives it its non-null reference value in
 * currentStates.
 */
private void initializeThis(ITypeBinding type) {
	Variable thisVariable = new ThisVariable(type);
	getVariableMap().setThis(type, thisVariable);
	ReferenceValueSet thisValue = (ReferenceValueSet)thisVariable.getNonNullValue();
	thisVariable.setValue(this.currentStates, thisValue);
		
	// Set the fields declared in this type and all its superclasses to their universal values.
	ITypeBinding withInSuperType = type;
	// Walks the superclass chain until getSuperclass returns null, covering inherited fields too.
	while (withInSuperType != null) {
		IVariableBinding[] fields = withInSuperType.getDeclaredFields();
		
		for (int i = 0; i < fields.length; i++) {	
			IVariableBinding field = fields[i];

			// skip static and final fields
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}

			Variable fieldVar = thisValue.getField(field);
			// Each instance field reached through 'this' starts at its universal value in
			// currentStates.
			fieldVar.setValue(this.currentStates, fieldVar.getUniversalValue());
		}
		withInSuperType = withInSuperType.getSuperclass();
	}

}

/**
 * Order: static finals (state carried forward), static fields and initializers, static methods,
 * instance fields and initializers, constructors with instance methods, then nested types.
 */
@SuppressWarnings("unchecked")
private void decorateMembers(List members) {
	// Decorate static members first, then instance members, then nested types.

	MemberSorter sorter = new MemberSorter(this.currentType, members);

	// Decorate static final fields
	decorateMembers(sorter.staticFinalFields, false);

	// Decorate static fields and initializers
	decorateMembers(sorter.staticFieldsAndInitializers, true);

	// Decorate static methods
	CallGraphVisitor callGraphVisitor = new CallGraphVisitor(currentType);
	// Implied invocations are added before sorting so they count as call edges in the ordering.
	addImpliedInvocations(callGraphVisitor);
	ArrayList sortedList = callGraphVisitor.sortMethods(sorter.staticMethods);

	// Presumed pass: each method starts from currentStates and its end states are discarded.
	decorateMembers(sortedList, true);

	// Decorate instance fields and initializers
	decorateMembers(sorter.instanceFieldsAndInitializers, true);

	// Decorate constructors and instance methods
	ArrayList methods = new ArrayList();
	// Constructors and instance methods are combined into one list so the call graph can order
	// them relative to each other.
	methods.addAll(sorter.constructors);
	methods.addAll(sorter.instanceMethods);

	// A fresh visitor is used, so static-method edges are not reused; the implied invocations are
	// added again.
	callGraphVisitor = new CallGraphVisitor(currentType);
	addImpliedInvocations(callGraphVisitor);
	sortedList = callGraphVisitor.sortMethods(methods);

	decorateMembers(sortedList, true);
	
	// Decorate nested type declarations
	for (int i = 0, nestedTypeCount = sorter.innerTypes.size(); i < nestedTypeCount; i++) {
		// At this point currentStates reflects 'this' setup and static final fields only, since
		// every other pass discarded its results.
		TypeDecorator typeDecorator = new TypeDecorator(this.compilationUnitDecorator, this.currentStates);
		ASTNode type = (ASTNode)sorter.innerTypes.get(i);
		// accept dispatches to the new decorator's visit method, whose currentType is null, so the
		// nested-type check passes.
		type.accept(typeDecorator);
	}
}

private void addImpliedInvocations(CallGraphVisitor callGraphVisitor) {
	Iterator it = impliedInvocations.entrySet().iterator();
	while (it.hasNext()) {
		Map.Entry entry = (Map.Entry)it.next();
		callGraphVisitor.addImpliedInvocation(
				(MethodDeclaration)entry.getKey(), 
				((ImpliedInvocation)entry.getValue()).getInvokedMethod());
	}	
}

/**
 * With presume false, currentStates becomes each member's end states, so a later static final
 * field sees earlier ones; with presume true, every member starts from the same currentStates.
 */
private void decorateMembers(ArrayList members, boolean presume) {
	int cnt = members.size();
	for (int i = 0; i < cnt; i++) {
		ASTNode member = (ASTNode)members.get(i);
		if (canBeDecorated(member)) {
			if (presume) {
				decorateMember(member);
			} else {
				currentStates = decorateMember(member);
			}
		}
	}
}

private boolean canBeDecorated(ASTNode member) {
	if (member instanceof MethodDeclaration) {
		// Abstract and native methods have no body and are skipped.
		if (((MethodDeclaration)member).getBody() == null) {
			return false;
		}
	}
	return true;
}

private VariableStates decorateMember(ASTNode member) {
	return decorateMemberNew(member);
}

/**
 * Path-sensitive methods are walked once per selected path, each walk starting from currentStates,
 * and currentStates is returned unchanged; other members are walked once and that walk's end
 * states are returned.
 */
private VariableStates decorateMemberNew(ASTNode member) {
	try {
		if (member instanceof MethodDeclaration 
				&& this.getDataflowOptions().getPathSensitive()) {
			
			// Created lazily and then reused for every method this decorator handles.
			if (flowPathCoordinator == null) {
				FlowPathOptions options = new FlowPathOptions();
				options.setRecognizeSwitchLabels(true);
				flowPathCoordinator = new FlowPathCoordinator(options);
			}
			FlowPath[] paths = flowPathCoordinator.getFlowPaths((MethodDeclaration)member);
			MethodDecoration methodDecoration = new MethodDecoration(
					(MethodDeclaration)member, 
					paths);
			// The MethodDecoration is stored on the node before walking and read back after each
			// path.
			member.setProperty("com.lanrivia.property.dataflow.decoration", methodDecoration);

			AbstractFlowPathSelector pathMgr = new NewDecisionPointFlowPathSelector(paths);
			int count = 0;
			// The loop ends when the selector returns null or after MAX_PATH_COUNT paths; a method
			// offering 40 paths has only its first 16 walked.
			for (FlowPath path = pathMgr.getNextFlowPath(); 
					path != null && count < MAX_PATH_COUNT; 
					path = pathMgr.getNextFlowPath(), count++) {

				MemberDecorator walkabout = new MemberDecorator(
						this, 
						path, 
						currentStates);
				
				decorateMember(member, walkabout);

				// Reports whether the MethodDecoration judged the walked path valid, before the
				// selector is asked for the next path.
				pathMgr.pathTested(path, 
						((MethodDecoration)member.getProperty("com.lanrivia.property.dataflow.decoration"))
							.isValidPath(path));
			}
			return currentStates;
			
		} else {
			
			MemberDecorator walkabout = new MemberDecorator(
					this, 
					currentStates);
			
			decorateMember(member, walkabout);
	
			return walkabout.getCurrentStates();
		}

	} catch (Exception e) {
		ASTPrinter printer = new ASTPrinter();
		member.accept(printer);
		PrintStringWriter message = new PrintStringWriter();
		message.print("Could not decorate ");
		message.print(member);
		message.print(" in ");
		message.print(this.currentType.getQualifiedName());
		message.println(":");
		message.println();
		message.print(printer.getResult());
		Logger.log(message.toString(), e);
		return currentStates;
	}
}

private void decorateMember(ASTNode member, MemberDecorator walkabout) {
	try {
		// Looked up by the member node; a hit makes the walk presume a return from the invoked
		// method under the stored predicate before visiting.
		ImpliedInvocation impliedInvocation = (ImpliedInvocation)impliedInvocations.get(member);
		if (impliedInvocation != null) {
			walkabout.presumeReturn(
					impliedInvocation.getInvokedMethod(), 
					impliedInvocation.getPredicate());
		}
		member.accept(walkabout);
	} catch (Error e) {
		Tracer.trace(
				"com.lanrivia.eclipse.analysis.dataflow/debug/internalError",
				new StringBuffer("Failed to decorate type ")
					.append(ASTNodeUtilities.getEnclosingTypeDeclaration(member).getName())
					.append(" at node ")
					.append(member)
					.toString(),
				e);
		throw e;
	} catch (RuntimeException e) {
		// RuntimeExceptions are traced and rethrown; decorateMemberNew then logs them and
		// continues with the next member.
		Tracer.trace(
				"com.lanrivia.eclipse.analysis.dataflow/debug/internalError",
				new StringBuffer("Failed to decorate type ")
					.append(ASTNodeUtilities.getEnclosingTypeDeclaration(member).getName())
					.append(" at node ")
					.append(member)
					.toString(),
				e);

		throw e;
	}
}
}
