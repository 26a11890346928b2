package com.lanrivia.eclipse.analysis.dataflow.util;

import com.lanrivia.assist.eclipse.core.util.SimpleStack;
import com.lanrivia.eclipse.analysis.utilities.binding.IMethodBindingUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Records which target-type methods each member calls, then orders methods so that callees come
 * before their callers.
 */
public class CallGraphVisitor extends ASTVisitor {

	/**
	 * Raw keys are compared so that any parameterization of the target type matches.
	 */
	private String targetTypeKey;
	/**
	 * Holds the enclosing field, initializer or method. Every visit pushes and its endVisit pops,
	 * so peek() is the innermost member.
	 */
	private SimpleStack memberStack = new SimpleStack();
	/**
	 * Maps an invoking BodyDeclaration to a HashSet of the IMethodBindings it calls.
	 */
	private HashMap invocationMap = new HashMap();

	public CallGraphVisitor(ITypeBinding targetType) {
		this.targetTypeKey = ITypeBindingUtilities.getRawKey(targetType);
	}
	
	/**
	 * Returns a list of methods sorted so that the methods that are invoked first are
	 * early in the list, as much as possible.  Methods that are invoked in a cycle will
	 * be grouped together (either forwards or backwards).  This can be used to provide
	 * the author with methods ordered logically, statements that are listed early will
	 * tend to mutate state values before statements listed later use those values.
	 */
	public static ArrayList sortMethods(ITypeBinding targetType, ArrayList methodList) {
		CallGraphVisitor visitor = new CallGraphVisitor(targetType);
		return visitor.sortMethods(methodList);
	}
	
	/**
	 * Adds a call edge not visible in the AST. It must be added before sortMethods, which filters
	 * and consumes the map.
	 */
	public void addImpliedInvocation(MethodDeclaration invokingMethod, MethodDeclaration invokedMethod) {
		addInvocation(invokingMethod, invokedMethod.resolveBinding());
	}
	
	public ArrayList sortMethods(ArrayList methodList) {
		// internally we only visit methods to get the call graph
		int methodCount = methodList.size();
		ArrayList unsortedMethods = new ArrayList(methodCount);
		ArrayList methodBindings = new ArrayList(methodCount);   // the unsorted method bindings
		for (int i = 0; i < methodCount; i++) {
			MethodDeclaration method = (MethodDeclaration) methodList.get(i);
			// Visiting fills invocationMap before it is filtered.
			method.accept(this);
			unsortedMethods.add(method);
			methodBindings.add(method.resolveBinding());
		}
		// remove any invocations that are not related to the given set of methods
		filterInvocationMap(methodBindings);
		// walk the list of methods building a new ordered list
		ArrayList sortedMethods = new ArrayList(methodCount);
		// repeat until all the unsortedMethods are placed into sortedMethods
		while (!unsortedMethods.isEmpty()) {
			// look for an unsorted node that can be removed.
			boolean found = false;
			// Each pass takes every method with no remaining callees, in list order, and strips it
			// from all callee sets. A method freed earlier in the same pass can be taken later in
			// it. For example, [a, b] where a calls b gives b, then a.
			Iterator methods = unsortedMethods.iterator();
			while (methods.hasNext()) {
				MethodDeclaration method = (MethodDeclaration) methods.next();
				IMethodBinding methodBinding = method.resolveBinding();
				// only consider invocationMap entries that are related to the methods in the methodList
				HashSet invokedMethods = (HashSet) invocationMap.get(method);
				if (invokedMethods == null || invokedMethods.isEmpty()) {
					// have node without any targets
					sortedMethods.add(method);
					methods.remove();
					found = true;
					// remove this node from any entries
					Iterator callerLists = invocationMap.values().iterator();
					while (callerLists.hasNext()) {
						invokedMethods = (HashSet) callerLists.next();
						invokedMethods.remove(methodBinding);
					}
				}
			}
			// No progress means each remaining method still calls another remaining one, or calls
			// into a cycle. They are appended in their current order and the loop ends.
			if (!found) {
				// all of the remaining methods are involved with a cycle
				sortedMethods.addAll(unsortedMethods);
				unsortedMethods.clear();
			}
		}
		return sortedMethods;
	}
	
	public boolean visit(ConstructorInvocation node) {
		IMethodBinding invokedConstructor = node.resolveConstructorBinding();
		// Only this(...) calls reach here; they are recorded only when the constructor's class
		// matches the target.
		if (invokedConstructor != null && ITypeBindingUtilities.getRawKey(invokedConstructor.getDeclaringClass()).equals(targetTypeKey)) {
			BodyDeclaration member = (BodyDeclaration) memberStack.peek();
			addInvocation(member, invokedConstructor);
		}
		return true;
	}
	
	public boolean visit(FieldDeclaration node) {
		memberStack.push(node);
		return true;
	}
	
	public void endVisit(FieldDeclaration node) {
		memberStack.pop();
	}
	
	public boolean visit(Initializer node) {
		memberStack.push(node);
		return true;
	}
	
	public void endVisit(Initializer node) {
		memberStack.pop();
	}
	
	public boolean visit(MethodDeclaration node) {
		memberStack.push(node);
		return true;
	}
	
	public void endVisit(MethodDeclaration node) {
		memberStack.pop();
	}
	
	public boolean visit(MethodInvocation node) {
		IMethodBinding invokedMethod = node.resolveMethodBinding();
		if (invokedMethod != null) {
			String typeKey = ITypeBindingUtilities.getRawKey(invokedMethod.getDeclaringClass());
			if (typeKey != null && typeKey.equals(targetTypeKey)) {
				BodyDeclaration member = (BodyDeclaration) memberStack.peek();
				if (member instanceof MethodDeclaration) {
					IMethodBinding invokingMethod = ((MethodDeclaration) member).resolveBinding();
					if (invokingMethod != null) {
						String memberKey = IMethodBindingUtilities.getRawKey(invokingMethod);
						String invokedKey = IMethodBindingUtilities.getRawKey(invokedMethod);
						// Direct recursion is skipped; otherwise a recursive method would never
						// empty its callee set and would fall into the cycle group.
						if (memberKey.equals(invokedKey)) {
							// don't add method invoking itself
							return true;
						}
					}
				}
				// Calls from field and initializer members are recorded too, keyed by that member.
				addInvocation(member, invokedMethod);
			}
		}
		return true;
	}
	
	private void addInvocation(BodyDeclaration invokingMember, IMethodBinding invokedMethod) {
		HashSet invokedMethods = (HashSet) invocationMap.get(invokingMember);
		if (invokedMethods == null) {
			invokedMethods = new HashSet();
			invocationMap.put(invokingMember, invokedMethods);
		}
		invokedMethods.add(invokedMethod);
	}
	
	/**
	 * Drops callees outside the methods being sorted, so calls to other target methods don't block
	 * ordering. Membership uses equals() on the bindings.
	 */
	private void filterInvocationMap(ArrayList methodBindings) {
		Iterator sets = invocationMap.values().iterator();
		while (sets.hasNext()) {
			Iterator bindings = ((HashSet) sets.next()).iterator();
			while (bindings.hasNext()) {
				IMethodBinding binding = (IMethodBinding) bindings.next();
				if (!methodBindings.contains(binding)) {
					bindings.remove();
				}
			}
		}
	}
	
}
