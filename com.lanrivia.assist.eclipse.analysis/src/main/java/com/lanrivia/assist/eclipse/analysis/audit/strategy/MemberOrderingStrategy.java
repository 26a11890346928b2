/*
 * Abstract base for every ordering strategy, joining the checking and chaining interfaces and
 * holding the one flag that decides whether fields, enum constants and initializers take part. It
 * also defines the rule names that the factory matches and that getReason returns. A compound name
 * such as "Fields First/Public to Private" names the outer grouping first.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;

public abstract class MemberOrderingStrategy implements IMemberOrderingStrategy, IStrategyChain {

	private boolean ignoreOrderDependentMembers;
	
	public MemberOrderingStrategy(boolean ignoreFields) {
		this.ignoreOrderDependentMembers = ignoreFields;
	}

	/**
	 * When the flag is set, these member kinds return true. The callers shown then neither compare
	 * nor record them, so those members never affect the result.
	 */
	protected boolean shouldIgnore(ASTNode node) {
		if (ignoreOrderDependentMembers) {
			if (node instanceof FieldDeclaration ||
				node instanceof EnumConstantDeclaration ||
				node instanceof Initializer) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each name is both a factory key and a reason string, so changing a value changes both the
	 * accepted rule name and the reported reason.
	 */
	public static final String ALPHABETICAL					 	= "Alphabetical";
	public static final String FIELDS_FIRST						= "Fields First";
	public static final String CONSTRUCTORS_FIRST				= "Constructors First";
	public static final String PUBLIC_TO_PRIVATE				= "Public to Private";
	public static final String PRIVATE_TO_PUBLIC				= "Private to Public";
	public static final String FIELDS_FIRST_PUBLIC_TO_PRIVATE	= "Fields First/Public to Private";
	public static final String FIELDS_FIRST_PRIVATE_TO_PUBLIC	= "Fields First/Private to Public";
	public static final String CONSTRUCTORS_FIRST_PUBLIC_TO_PRIVATE	= "Constructors First/Public to Private";
	public static final String CONSTRUCTORS_FIRST_PRIVATE_TO_PUBLIC = "Constructors First/Private to Public";
	public static final String PUBLIC_TO_PRIVATE_FIELDS_FIRST	= "Public to Private/Fields First";
	public static final String PRIVATE_TO_PUBLIC_FIELDS_FIRST	= "Private to Public/Fields First";
	public static final String PUBLIC_TO_PRIVATE_CONSTRUCTORS_FIRST	= "Public to Private/Constructors First";
	public static final String PRIVATE_TO_PUBLIC_CONSTRUCTORS_FIRST = "Private to Public/Constructors First";

}
