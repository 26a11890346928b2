/*
 * Wraps a MessageFormat pattern whose {0}, {1}, … placeholders are filled from tokens to append a
 * new assertion to a test method.
 */
package com.lanrivia.assist.eclipse.junit.model.existing;

import java.text.MessageFormat;

import org.eclipse.jdt.core.JavaModelException;

public class AssertionTemplate {
	private String template;

	public AssertionTemplate(String template) {
		this.template = template;
	}
	
	public String toString() {
		return template;
	}
	
	public boolean equals(Object object) {
		return ((AssertionTemplate) object).toString().equals(toString());
	}
	
	/**
	 * Hashes the same string that equals compares.
	 */
	public int hashCode() {
		return template.hashCode();
	}

	public ExistingUnitTestAssertion createAssertion(ExistingUnitTest testMethod, String[] tokens) throws JavaModelException {
		// The tokens replace the placeholders in index order.
		return testMethod.appendAssertion(MessageFormat.format(template, tokens));
	}

}
