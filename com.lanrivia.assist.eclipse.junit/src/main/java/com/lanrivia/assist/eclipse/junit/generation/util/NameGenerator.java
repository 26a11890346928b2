/*
 * Hands out unique names for generated test code so that they don't clash with existing ones.
 * Member names are collected from a Java model type, an AST declaration or a binding into one set;
 * the generators then add numbered suffixes until a name is free, and record each name they
 * return. Local variable names live in a separate set that clearLocalVariableNames empties, and by
 * default they must also avoid member names. The fixture and result names are only stored and
 * returned.
 */
package com.lanrivia.assist.eclipse.junit.generation.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class NameGenerator {

	/**
	 * Holds the next number to try for one base name, starting at 1.
	 */
	public static class Counter {
		private int value;

		public Counter() {
			value = 1;
		}

		public int getValue() {
			return value;
		}

		public void increment() {
			++value;
		}
	}

	/**
	 * Reads fields and methods from the Java model. A JavaModelException on the field lookup is
	 * ignored, so methods are still read. Superclasses are not visited here.
	 */
	public void addExistingMemberNames(IType type) {
		if (type == null) {
			return;
		}
		try {
			IField[] field = type.getFields();
			for (int i = 0; i < field.length; i++) {
				memberNames.add(field[i].getElementName());
			}
		} catch (JavaModelException exception) {
		}
		try {
			IMethod[] method = type.getMethods();
			for (int i = 0; i < method.length; i++) {
				memberNames.add(method[i].getElementName());
			}
		} catch (JavaModelException exception) {
		}
	}

	/**
	 * Each fragment of a field declaration such as "int a, b;" adds its own name. Other body
	 * declarations, such as nested types or initializers, add nothing.
	 */
	public void addExistingMemberNames(TypeDeclaration type) {
		if (type == null) {
			return;
		}
		List members = type.bodyDeclarations();
		int memberCount = members.size();
		for (int i = 0; i < memberCount; i++) {
			BodyDeclaration member = (BodyDeclaration) members.get(i);
			if (member instanceof FieldDeclaration) {
				List fragments = ((FieldDeclaration) member).fragments();
				int fragmentCount = fragments.size();
				for (int j = 0; j < fragmentCount; j++) {
					memberNames
							.add(((VariableDeclarationFragment) fragments
									.get(j)).getName().getIdentifier());
				}
			} else if (member instanceof MethodDeclaration) {
				memberNames.add(((MethodDeclaration) member).getName()
						.getIdentifier());
			}
		}
	}

	public void addExistingMemberNames(ITypeBinding type) {
		if (type == null) {
			return;
		}
		IVariableBinding[] field = type.getDeclaredFields();
		for (int i = 0; i < field.length; i++) {
			memberNames.add(field[i].getName());
		}
		IMethodBinding[] method = type.getDeclaredMethods();
		for (int i = 0; i < method.length; i++) {
			memberNames.add(method[i].getName());
		}
		// Walks up the superclass chain by recursion and stops at the null check when
		// getSuperclass returns null.
		addExistingMemberNames(type.getSuperclass());
	}

	/**
	 * Member names and their counters are kept, so only locals are reset.
	 */
	public void clearLocalVariableNames() {
		localNames.clear();
		localCounterMap.clear();
	}

	public void addLocalVariableName(String variableName) {
		localNames.add(variableName);
	}

	public void addLocalVariableNames(String[] variableName) {
		for (int i = 0; i < variableName.length; i++) {
			localNames.add(variableName[i]);
		}
	}

	public boolean hasLocalVariableName(String variableName) {
		return localNames.contains(variableName);
	}

	public boolean getAllowLocalHiding() {
		return allowLocalHiding;
	}

	public void setAllowLocalHiding(boolean value) {
		allowLocalHiding = value;
	}

	public String getFixtureName() {
		return fixtureName;
	}

	public void setFixtureName(String value) {
		fixtureName = value;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String value) {
		resultName = value;
	}

	/**
	 * The counter is kept per base name across calls. For "x" with insertCounter false it tries
	 * "x", then "x2", "x3"; with insertCounter true it starts at "x1".
	 */
	public String generateFieldName(String baseName, boolean insertCounter) {
		Counter baseCounter = (Counter) memberCounterMap.get(baseName);
		if (baseCounter == null) {
			baseCounter = new Counter();
			memberCounterMap.put(baseName, baseCounter);
		}
		String name;
		do {
			int maxNumber = baseCounter.getValue();
			if (insertCounter || maxNumber > 1) {
				name = new StringBuffer(String.valueOf(baseName)).append(
						maxNumber).toString();
			} else {
				name = baseName;
			}
			// The counter advances on every try, including names already taken, so a later call
			// for the same base starts past them.
			baseCounter.increment();
		} while (memberNames.contains(name));
		memberNames.add(name);
		return name;
	}

	/**
	 * The counter is looked up by the fixture method name, not by the built "test" name, so it is
	 * shared with generateFieldName and generateMethodName calls that use the same string. For
	 * "add" it yields "testAdd_1", then "testAdd_2". An empty name throws
	 * StringIndexOutOfBoundsException at charAt(0).
	 */
	public String generateTestMethodName(String fixtureMethodName) {
		Counter baseCounter = (Counter) memberCounterMap.get(fixtureMethodName);
		if (baseCounter == null) {
			baseCounter = new Counter();
			memberCounterMap.put(fixtureMethodName, baseCounter);
		}
		String baseName = new StringBuffer("test").append(
				Character.toUpperCase(fixtureMethodName.charAt(0))).append(
				fixtureMethodName.substring(1)).append("_").toString();
		String name;
		do {
			name = new StringBuffer(String.valueOf(baseName)).append(
					baseCounter.getValue()).toString();
			baseCounter.increment();
		} while (memberNames.contains(name));
		memberNames.add(name);
		return name;
	}

	public String generateMethodName(String baseName) {
		Counter baseCounter = (Counter) memberCounterMap.get(baseName);
		if (baseCounter == null) {
			baseCounter = new Counter();
			memberCounterMap.put(baseName, baseCounter);
		}
		String name;
		do {
			int maxNumber = baseCounter.getValue();
			if (maxNumber > 1) {
				name = new StringBuffer(String.valueOf(baseName)).append(
						maxNumber).toString();
			} else {
				name = baseName;
			}
			baseCounter.increment();
		} while (memberNames.contains(name));
		memberNames.add(name);
		return name;
	}

	public String generateLocalVariableName(String baseName) {
		return generateLocalVariableName(baseName, false);
	}

	/**
	 * Same numbering as generateFieldName, but checked against local names and, unless hiding is
	 * allowed, member names too. The result is added only to the local set.
	 */
	public String generateLocalVariableName(String baseName, boolean forceIndex) {
		Counter counter = (Counter) localCounterMap.get(baseName);
		if (counter == null) {
			counter = new Counter();
			localCounterMap.put(baseName, counter);
		}
		String variableName;
		do {
			int index = counter.getValue();
			if (forceIndex || index > 1) {
				variableName = (new StringBuffer(String.valueOf(baseName))).append(index)
						.toString();
			} else {
				variableName = baseName;
			}
			counter.increment();
		} while (localNames.contains(variableName) || (!allowLocalHiding && memberNames.contains(variableName)));
		localNames.add(variableName);
		return variableName;
	}

	private HashSet memberNames;

	private HashMap memberCounterMap;

	private boolean allowLocalHiding;

	private HashSet localNames;

	private HashMap localCounterMap;

	private String fixtureName;

	private String resultName;

	public NameGenerator() {
		memberNames = new HashSet();
		memberCounterMap = new HashMap();
		allowLocalHiding = false;
		localNames = new HashSet();
		localCounterMap = new HashMap();
	}
}
