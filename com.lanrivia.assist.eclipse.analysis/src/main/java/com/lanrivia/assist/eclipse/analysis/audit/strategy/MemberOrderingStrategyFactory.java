/*
 * Turns a rule name into a ready strategy. Every recognised name except plain alphabetical yields
 * a ChainedOrderingStrategy whose last link is an AlphabeticalOrderStrategy. Members are therefore
 * grouped by the earlier links and then compared by name inside each group. Each call builds new
 * instances, so the state they keep belongs to one caller.
 */
package com.lanrivia.assist.eclipse.analysis.audit.strategy;

public class MemberOrderingStrategyFactory {

	/**
	 * ignoreFields goes to every strategy in a chain, so all links skip the same member kinds.
	 */
	public static IMemberOrderingStrategy getStrategyFor(String ruleName, boolean ignoreFields) {

		// Plain alphabetical stands alone with its default InAnyOrderStrategy as next link, so
		// names are compared across all members without any grouping.
		if (MemberOrderingStrategy.ALPHABETICAL.equals(ruleName)) {
			return new AlphabeticalOrderStrategy(ignoreFields);
		}
		else if (MemberOrderingStrategy.FIELDS_FIRST.equals(ruleName)) {
			// In the two-link chains, the grouping strategy resets the alphabetical link each time
			// it sees a new group, so names only need to be sorted within each group.
			return new ChainedOrderingStrategy(new FieldsFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.CONSTRUCTORS_FIRST.equals(ruleName)) {
			return new ChainedOrderingStrategy(new ConstructorsFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.PUBLIC_TO_PRIVATE.equals(ruleName)) {
			return new ChainedOrderingStrategy(new PublicFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.PRIVATE_TO_PUBLIC.equals(ruleName)) {
			return new ChainedOrderingStrategy(new PrivateFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.FIELDS_FIRST_PUBLIC_TO_PRIVATE.equals(ruleName)) {
			// Three-link chains nest the groups. Here members are grouped fields first, each group
			// is split public, protected, private, and names are compared inside each such
			// subgroup.
			return new ChainedOrderingStrategy(new FieldsFirstStrategy(ignoreFields),
											   new PublicFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.FIELDS_FIRST_PRIVATE_TO_PUBLIC.equals(ruleName)) {
			return new ChainedOrderingStrategy(new FieldsFirstStrategy(ignoreFields),
											   new PrivateFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.CONSTRUCTORS_FIRST_PUBLIC_TO_PRIVATE.equals(ruleName)) {
			return new ChainedOrderingStrategy(new ConstructorsFirstStrategy(ignoreFields),
											   new PublicFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.CONSTRUCTORS_FIRST_PRIVATE_TO_PUBLIC.equals(ruleName)) {
			return new ChainedOrderingStrategy(new ConstructorsFirstStrategy(ignoreFields),
											   new PrivateFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.PUBLIC_TO_PRIVATE_FIELDS_FIRST.equals(ruleName)) {
			return new ChainedOrderingStrategy(new PublicFirstStrategy(ignoreFields),
											   new FieldsFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.PRIVATE_TO_PUBLIC_FIELDS_FIRST.equals(ruleName)) {
			return new ChainedOrderingStrategy(new PrivateFirstStrategy(ignoreFields),
											   new FieldsFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.PUBLIC_TO_PRIVATE_CONSTRUCTORS_FIRST.equals(ruleName)) {
			return new ChainedOrderingStrategy(new PublicFirstStrategy(ignoreFields),
											   new ConstructorsFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else if (MemberOrderingStrategy.PRIVATE_TO_PUBLIC_CONSTRUCTORS_FIRST.equals(ruleName)) {
			return new ChainedOrderingStrategy(new PrivateFirstStrategy(ignoreFields),
											   new ConstructorsFirstStrategy(ignoreFields),
											   new AlphabeticalOrderStrategy(ignoreFields));
		}
		else {
			// A null or unrecognised rule name ends here. The result never reports a problem and
			// does not use ignoreFields.
			return new InAnyOrderStrategy();
		}
	}
}
