package com.lanrivia.assist.eclipse.junit.model.blank;

import com.lanrivia.assist.eclipse.junit.model.existing.AssertionTemplate;

/**
 * Container to hold data required for generating assertions 
 * 
 */
public class BlankAssertion 
{
	// The assertion template
	private AssertionTemplate assertionTemplate ;
	
	// Constructor.
	public BlankAssertion(AssertionTemplate assertionTemplate)
	{
		// The template is stored as given; null is not rejected here and the getter returns it
		// unchanged.
		this.assertionTemplate = assertionTemplate ;
	}
	
	// Return the assertion template.
	public AssertionTemplate getAssertionTemplate() { return assertionTemplate ; }
}
