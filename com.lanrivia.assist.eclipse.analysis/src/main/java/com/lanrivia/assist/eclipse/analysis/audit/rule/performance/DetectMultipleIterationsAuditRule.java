package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableInformation;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;
import com.lanrivia.assist.eclipse.core.util.IntStack;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Flags a collection or array variable that is read inside two or more loops where neither loop
 * encloses the other, since its elements are then walked more than once.
 */
public class DetectMultipleIterationsAuditRule extends CompilationUnitAuditRule
{
	// **** Unique ID constants
	protected static final String MULTIPLEITERATIONS_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.detectMultipleIterations.multipleIterations"; //$NON-NLS-1$
	
	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}
	
	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new DetectMultipleIterationsCodeAuditor(this, context, this);
	}
	
	/**
	 * Shared by all instances and filled lazily, so the class is looked up by name only once. Two
	 * threads may both look it up, but they store the same class.
	 */
	static Class cachedAssistantClass;
	
	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class c = cachedAssistantClass;
		if(c == null) {
			try {
				c = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedAssistantClass = c;
		}
		context.createAnalysisAssistant(c);
	}
	
	// **** Analyzer (also a VariableScopeListener)
	public static class DetectMultipleIterationsCodeAuditor extends AbstractCodeAuditor implements VariableScopeListener
	{
		protected VariableScope currentScope;                           // Current VariableScope in enteringScope/exitingScope
		protected int maxLoopId;                                        // Used to generate new loop ids
		protected IntStack loopIds;                                     // Used to store loop ids as nesting occurs
		protected Map loopParents;									    // Maps loop ids to parent loop ids
		protected SortedMap collectionReferences;						// Maps defining names to List<CollectionReferenceRecord>
		
		public DetectMultipleIterationsCodeAuditor(DetectMultipleIterationsAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			loopIds = new IntStack();
			loopParents = new HashMap();
			registerForNotification(context);
			// Definitions are ordered by source start offset. Two definition nodes that start at
			// the same offset compare equal and share one list. Keys that are not ASTNodes compare
			// as equal to everything.
			collectionReferences = new TreeMap(new Comparator() {
				public int compare(Object o1, Object o2)
				{
					try {
						ASTNode n1 = (ASTNode) o1;
						ASTNode n2 = (ASTNode) o2;
						return n1.getStartPosition() - n2.getStartPosition();
					} catch(ClassCastException e) {
						return 0;
					}
				}
			});
		}
		
		protected void registerForNotification(AnalysisContext context)
		{
			Class c = cachedAssistantClass;
			if(c == null) {
				try {
					c = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
				} catch(ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedAssistantClass = c;
			}
			VariableInformationAssistant assistant = (VariableInformationAssistant) context.createAnalysisAssistant(c);
			assistant.addScopeListener(this);
		}
		
		/**
		 * Removes the listener that registerForNotification added.
		 */
		public void analysisEnded()
		{
			AnalysisContext context = this.context;
			Class c = cachedAssistantClass;
			if(c == null) {
				try {
					c = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
				} catch(ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedAssistantClass = c;
			}
			VariableInformationAssistant assistant = (VariableInformationAssistant) context.createAnalysisAssistant(c);
			assistant.removeScopeListener(this);
		}
		
		public Analyzer getAnalyzer()
		{
			return this;
		}
		
		// **** VariableScopeListener methods
		
		public void enteringScope(VariableScope scope)
		{
			// Set before beginLoop, so references inside the loop are resolved against the loop's
			// own scope.
			currentScope = scope;
			if(scope.isLoopScope()) {
				beginLoop();
			}
		}
		
		public void exitingScope(VariableScope scope)
		{
			if(scope.isLoopScope()) {
				endLoop();
			}
			// After the loop's id is popped, the enclosing scope becomes current again.
			currentScope = scope.getOuterScope();
		}
		
		public void variableDefined(VariableScope scope, SimpleName variable)
		{
		}
		
		// **** Loop tracking methods
		
		protected void beginLoop()
		{
			// Ids grow in visit order, so a loop's id is always higher than its enclosing loop's
			// id. For example, loops 1 { 2 { 3 } } 4 give parents 1->0, 2->1, 3->2 and 4->0.
			maxLoopId++;
			loopParents.put(new Integer(maxLoopId), new Integer(loopIds.peek()));
			loopIds.push(maxLoopId);
		}
		
		protected void endLoop()
		{
			loopIds.pop();
		}
		
		// **** Analysis methods
		
		public boolean visit(CompilationUnit node)
		{
			// reset the analyzer.
			maxLoopId = 0;
			// Each compilation unit starts over at root id 0, meaning "not in a loop". The root
			// stays on the stack, so beginLoop always has a parent to peek.
			loopIds = new IntStack();
			loopIds.push(maxLoopId);
			collectionReferences.clear();
			loopParents.clear();
			return true;
		}
		
		public void endVisit(CompilationUnit node)
		{
			// Keys come in source order, so violations are added in the order the definitions
			// appear in the file.
			Iterator keys = collectionReferences.keySet().iterator();
			while(keys.hasNext()) {
				ASTNode collectionDef = (ASTNode) keys.next();
				List refs = (List) collectionReferences.get(collectionDef);
				Set loops = new HashSet();
				Iterator iter = refs.iterator();
				// Compile set of loop ids in which the collection is referenced
				while(iter.hasNext()) {
					CollectionReferenceRecord record = (CollectionReferenceRecord) iter.next();
					loops.add(new Integer(record.loopId));
				}
				// Compare each pair of loop ids to look for parent-child relationships
				if(loops.size() > 1) {
					// Sorted, the ids are in visit order. When each loop lies inside the one before
					// it, all are nested, so comparing neighbours finds any unrelated pair. One
					// unrelated pair is enough to report.
					Integer[] ids = (Integer[]) loops.toArray(new Integer[loops.size()]);
					Arrays.sort(ids);
					for(int i = 0; i < ids.length - 1; i++) {
						Integer loopA = ids[i];
						Integer loopB = ids[i+1];
						if(loopA.intValue() > loopB.intValue()) { // Ensure loopA is a lower number than loopB
							loopA = loopB;
							loopB = ids[i];
						}
						// Walking up the parent chain always ends, because every chain reaches
						// root 0, which is below any recorded id. For {2,3} with 3->2, loopB
						// reaches 2, so the loops are nested. For {2,4} with 4->0, loopB reaches
						// 0, which is not 2, so they are separate.
						while(loopB.intValue() > loopA.intValue()) {
							loopB = (Integer) loopParents.get(loopB); // Traverse loopB back until it meets loopA
						}
						if(loopB.intValue() != loopA.intValue()) {
							// This means that loopA and loopB are not related, so report a violation
							createMultipleIterationsViolation(collectionDef, refs);
							// At most one violation is reported per definition.
							break;
						}
					}
				}
			}
		}
		
		// **** ASTNode visitor methods
		
		public boolean visit(ArrayAccess node)
		{
			// If the node is the left-hand side of an assignment, ignore it,
			//  because this is an array definition, not a reference.
			ASTNode parent = node;
			ASTNode child = node;
			// Walks up through enclosing expressions. child is the node directly below parent. The
			// walk stops at the first Assignment or at the first node that is not an expression.
			// So a[i] = x is skipped, while x = a[i] is recorded.
			while((parent = parent.getParent()) instanceof Expression) {
				if(parent instanceof Assignment) {
					Assignment assign = (Assignment) parent;
					if(assign.getLeftHandSide() == child) {
						return true;
					} else {
						break;
					}
				} else {
					child = parent;
				}
			}
			Expression arrayExpr = node.getArray();
			if(arrayExpr instanceof SimpleName) {
				SimpleName arrayDef = findOuterDefinition((SimpleName) arrayExpr, currentScope);
				if(arrayDef != null) {
					updateLoopReferences(arrayDef, node);
				}
			}
			return true;
		}
		
		public boolean visit(EnhancedForStatement node)
		{
			Expression expr = node.getExpression();
			if(expr instanceof SimpleName) {
				SimpleName varDef = findOuterDefinition((SimpleName) expr, currentScope);
				if(varDef != null) {
					updateLoopReferences(varDef, node);
				}
			}
			return true;
		}
		
		public boolean visit(MethodInvocation node)
		{
			// Iterator calls are checked first. The collection-accessor check runs only when the
			// call is not recognized as next() or nextElement().
			ASTNode collectionVariable = findCollectionFromIteratorReference(node);
			if(collectionVariable == null) {
				collectionVariable = findCollectionFromCollectionReference(node);
			}
			if(collectionVariable != null) {
				updateLoopReferences(collectionVariable, node);
			}
			return true;
		}
		
		public boolean visit(SuperMethodInvocation node)
		{
			return true;
		}
		
		// **** Handles recognized collection access methods (i.e. List.get(int), Map.get(Object), etc.)
		protected ASTNode findCollectionFromCollectionReference(MethodInvocation invoke)
		{
			SimpleName name = invoke.getName();
			IMethodBinding methodBinding = (IMethodBinding) name.resolveBinding();
			if(methodBinding == null) {
				// No binding available: report incomplete bindings and give up.
				addIncompleteBindingsViolation();
				return null;
			}
			if(!recognizedCollectionAccessMethod(methodBinding.getDeclaringClass(), name.getIdentifier())) {
				return null;
			}
			Expression collExpr = invoke.getExpression();
			if(!(collExpr instanceof SimpleName)) {
				return null;
			}
			return findOuterDefinition((SimpleName) collExpr, currentScope);
		}
		
		// **** Handles recognized iterator methods (i.e. Iterator.next(), Enumeration.nextElement(), etc.)
		protected ASTNode findCollectionFromIteratorReference(MethodInvocation invoke)
		{
			IMethodBinding methodBinding = invoke.resolveMethodBinding();
			if(methodBinding == null) {
				return null;
			}
			if(!recognizedIterationMethod(methodBinding.getDeclaringClass(), methodBinding.getName())) {
				return null;
			}
			Expression varExpr = invoke.getExpression();
			if(!(varExpr instanceof SimpleName)) {
				return null;
			}
			SimpleName var = (SimpleName) varExpr;
			VariableScope varScope = currentScope.getScopeDefining(var);
			if(varScope == null) {
				return null;
			}
			VariableInformation varInfo = varScope.getStateFor(var);
			// The iterator is traced back only through a plain assignment (it = c.iterator()) or a
			// declaration initializer. Any other source stops the search.
			SimpleName varAssign = varInfo.getLastAssignment();
			if(varAssign == null) {
				return null;
			}
			ASTNode parent = varAssign.getParent();
			if(parent instanceof Assignment) {
				Expression expr = ((Assignment) parent).getRightHandSide();
				if(expr instanceof MethodInvocation) {
					return findCollectionFromIteratorCreation((MethodInvocation) expr);
				}
			} else if(parent instanceof VariableDeclarationFragment) {
				Expression expr = ((VariableDeclarationFragment) parent).getInitializer();
				if(expr instanceof MethodInvocation) {
					return findCollectionFromIteratorCreation((MethodInvocation) expr);
				}
			}
			return null;
		}
		
		// **** Handles recognized iterator creation methods (i.e. Collection.iterator(), Vector.elements(), etc.)
		protected ASTNode findCollectionFromIteratorCreation(MethodInvocation convInvoke)
		{
			SimpleName conversionName = convInvoke.getName();
			IMethodBinding convBinding = (IMethodBinding) conversionName.resolveBinding();
			if(convBinding == null) {
				return null;
			}
			if(recognizedConversionMethod(convBinding.getDeclaringClass(), conversionName.getIdentifier())) {
				Expression collExpr = convInvoke.getExpression();
				if(collExpr instanceof SimpleName) {
					return findOuterDefinition((SimpleName) collExpr, currentScope);
				}
			}
			return null;
		}
		
		// **** Finds outermost definition for a variable
		protected SimpleName findOuterDefinition(SimpleName variableName, VariableScope localScope)
		{
			// Returns a definition only if it lies outside the current loop body. A collection
			// assigned inside the loop is a different value on each pass, so its uses are not
			// tracked together.
			VariableScope scope = localScope.getScopeDefining(variableName);
			if(scope == null) {
				return null;
			}
			VariableInformation info = scope.getStateFor(variableName);
			SimpleName variableDef;
			if(scope.getKind() == 0) {
				// The definition is outside the rule scope.
				variableDef = null;
			} else if(scope.getKind() == 1) {
				// The definition is the parameter definition
				variableDef = info.getVariableName();
			} else {
				// The definition is the last assignment
				variableDef = info.getLastAssignment();
			}
			if(variableDef == null) {
				return null;
			} else if(localScope.declaredOutsideLoopBody(variableDef)) {
				return variableDef;
			} else {
				return null;
			}
		}
		
		// **** Returns true if a type/method combination is an acceptable iterator method
		protected boolean recognizedIterationMethod(ITypeBinding typeBinding, String methodName)
		{
			if(methodName.equals("nextElement")) {
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Enumeration")) return true;
			} else if(methodName.equals("next")) {
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Iterator")) return true;
			}
			// Add more acceptable types/methods as necessary
			return false;
		}
		
		// **** Returns true if a type/method combination is an acceptable conversion method to an iterator
		protected boolean recognizedConversionMethod(ITypeBinding typeBinding, String methodName)
		{
			if(methodName.equals("elements")) {
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Vector")) return true;
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Hashtable")) return true;
			}
			if(methodName.equals("iterator")) {
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Collection")) return true;
			}
			// Add more acceptable types/methods as necessary
			return false;
		}
		
		// **** Returns true if a type/method combination is an acceptable collection accessor method
		protected boolean recognizedCollectionAccessMethod(ITypeBinding typeBinding, String methodName)
		{
			if(methodName.equals("get")) {
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.List")) return true;
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Map")) return true;
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Vector")) return true;
				if(ITypeBindingUtilities.isTypeOrSubtype(typeBinding, "java.util.Hashtable")) return true;
			}
			// Add more acceptable types/methods as necessary
			return false;
		}
		
		// **** Handles storing a reference to a collection variable
		protected void updateLoopReferences(ASTNode defNode, ASTNode refNode)
		{
			// Id 0 is the root pushed in visit(CompilationUnit). References outside any loop are
			// ignored, so recorded ids are always 1 or higher.
			int loopId = loopIds.peek();
			if(loopId == 0) {
				return;
			}
			List refs = (List) collectionReferences.get(defNode);
			if(refs == null) {
				collectionReferences.put(defNode, refs = new ArrayList());
			}
			refs.add(new CollectionReferenceRecord(refNode, loopId));
		}
		
		/**
		 * The violation covers only the defining name. The individual reference records are not
		 * part of it.
		 */
		public void createMultipleIterationsViolation(ASTNode node, List records)
		{
			int startIndex = node.getStartPosition();
			int endIndex = startIndex + node.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(
				MULTIPLEITERATIONS_VIOLATION_ID,
				getContext(),
				startIndex,
				endIndex,
				AbstractAuditRule.EMPTY_PARAMETERS
			);
			addViolation(violation);
		}
		
		final DetectMultipleIterationsAuditRule rule;
		
		/**
		 * One use of a collection, paired with the innermost loop that contains it.
		 */
		protected class CollectionReferenceRecord
		{
			protected ASTNode referenceNode;
			protected int loopId;
			
			protected CollectionReferenceRecord(ASTNode ref, int loop)
			{
				referenceNode = ref;
				loopId = loop;
			}
		}
	}
}
