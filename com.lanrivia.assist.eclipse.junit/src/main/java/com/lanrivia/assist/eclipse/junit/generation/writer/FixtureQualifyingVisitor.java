/*
 * Rewrites names in a block of code so that it reads the test fixture instead of the target
 * class's own members. Calls with no receiver get the fixture name as a prefix. Field names
 * declared by the target type become fixture.field, a call to the field's accessor, or a
 * reflective valueOf…Field helper call. Every change goes into the shared edit list as a
 * DeferredEdit (offset, length, replacement) and the AST itself is left untouched. Each helper
 * name used is also recorded in the writer's privateVariableAccessors.
 */
package com.lanrivia.assist.eclipse.junit.generation.writer;

import com.lanrivia.assist.eclipse.junit.generation.parser.VariableInformation;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter.DeferredEdit;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

class FixtureQualifyingVisitor extends ASTVisitor {
	
	/**
	 * Supplies the local-variable name generator, the unit test case that describes the target
	 * type, and the set that collects the names of reflective helpers the generated code calls.
	 */
	final UnitTestWriter writer;
	
	private final String fixtureName;
	/**
	 * Raw list of DeferredEdit objects that the caller shares; this visitor only appends to it.
	 */
	private final ArrayList editList;
	
	FixtureQualifyingVisitor(UnitTestWriter writer, ArrayList editList, String fixtureName) {
		this.writer = writer;
		this.editList = editList;
		this.fixtureName = fixtureName;
	}

	public boolean visit(MethodInvocation method) {
		if (method.getExpression() == null) {
			// A zero-length edit at the call's start inserts "fixture." before it. Only positive
			// offsets are prefixed: JDT reports -1 for nodes with no source range, and a call at
			// offset 0 is skipped as well.
			if (method.getStartPosition() > 0) {
				editList.add(new DeferredEdit(method.getStartPosition(), 0, new StringBuffer(String.valueOf(fixtureName)).append(".").toString()));
			}
		}
		// Returning true visits the arguments too, so names inside them are rewritten as well.
		return true;
	}

	public boolean visit(FieldAccess access) {
		// just do the qualifier as the node itself cannot be private or protected
		access.getExpression().accept(this);
		return false;	// don't go any further
	}
	
	/**
	 * For a.b.c the loop walks down to the leftmost simple name a and visits only that one. In
	 * items.length, for example, only items can become fixture.items.
	 */
	public boolean visit(QualifiedName name) {
		// don't go any further as we are only interested in outer-most name
		Name qualifier = name.getQualifier();
		while (qualifier instanceof QualifiedName) {
			qualifier = ((QualifiedName)qualifier).getQualifier();
		}
		qualifier.accept(this);
		return false;	
	}
	
	public boolean visit(SimpleName n) {
		// leave the name of an invoked method alone
		ASTNode parent = n.getParent();
		// The name child of a MethodInvocation is left as is, so foo() is never turned into
		// foo.fixture or rewritten as a field.
		if (parent instanceof MethodInvocation) {
			MethodInvocation invocation = (MethodInvocation) n.getParent();
			if (invocation.getName() == n ) {
				return true;
			}
		}
		// skip any names that we know are local variables
		String name = n.getIdentifier();
		// Matching is by identifier alone, so a local variable shadows any field that has the same
		// name.
		if (writer.nameGenerator.hasLocalVariableName(name)) {
			return true;
		}
		// Qualify fields of the target type with the fixture name, or read
		// private fields through an accessor method or reflection.
		IVariableBinding[] fields = writer.unitTestCase.getTargetTypeBinding().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			IVariableBinding binding = fields[i] ;
			if (binding.getName().equals(name)) {
				// check for private access
				if (Modifier.isPrivate(binding.getModifiers())) {
					VariableInformation fieldInfo = writer.unitTestCase.getTargetTypeInfo().getField(name);
					// The accessor comes from the parsed field information. When that information
					// is missing, the code falls back to the reflective helpers.
					IMethodBinding accessorMethod = (fieldInfo == null) ? null : fieldInfo.getAccessorMethod();
					if (accessorMethod != null) {
						// The name is replaced by a bare call with no receiver; a field count with
						// accessor getCount becomes getCount().
						editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer(String.valueOf(accessorMethod.getName())).append("()").toString()));
					} else {
						// The generic helper is recorded for every reflective read, primitive ones
						// included.
						writer.privateVariableAccessors.add("valueOfField");	// $codepro.audit.disable duplicateStringLiterals
						// Each of the eight primitive types maps to its own typed helper. For an
						// int field count and fixture named fixture, the name becomes
						// valueOfIntField(fixture, "count").
						if (binding.getType().isPrimitive()) {
							String typeName = binding.getType().getName();
							if (typeName.equals("boolean")) {			// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfBooleanField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfBooleanField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							} else if (typeName.equals("byte")) {	// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfByteField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfByteField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							} else if (typeName.equals("char")) {	// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfCharField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfCharField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							} else if (typeName.equals("short")) {	// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfShortField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfShortField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							} else if (typeName.equals("int")) {	// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfIntField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfIntField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							} else if (typeName.equals("long")) {	// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfLongField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfLongField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							} else if (typeName.equals("float")) {	// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfFloatField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfFloatField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							} else if (typeName.equals("double")) {	// $codepro.audit.disable duplicateStringLiterals
								writer.privateVariableAccessors.add("valueOfDoubleField");			// $codepro.audit.disable duplicateStringLiterals
								editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("valueOfDoubleField(").append(fixtureName).append(", \"").append(name).append("\")").toString()));
							}
						} else {
							// Reference types are read through the generic helper and cast to the
							// field's qualified type, for example ((java.lang.String)
							// valueOfField(fixture, "name")).
							editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer("((").append(binding.getType().getQualifiedName()).append(") valueOfField(").append(fixtureName).append(", \"").append(name).append("\"))").toString()));
						}
					}
				} else {
					// A non-private field is read directly through the fixture, so count becomes
					// fixture.count.
					editList.add(new DeferredEdit(n.getStartPosition(), n.getLength(), new StringBuffer(String.valueOf(fixtureName)).append(".").append(name).toString()));
				}
			}
		}
		return true;
	}
}
