package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;

import java.util.HashSet;

/**
 * A resource test generation bid represents a combination of a resource test generator and the
 * level of interest (or disinterest) the generator has. If no tests will be generated for a file,
 * the interest level will be NO_INTEREST.
 * <p>
 * A bid may carry an optional explanation, which may be viewed by users.
 * </p>
 */
public class ResourceTestGenerationBid {

	private ResourceTestGenerator generator;

	private int interestLevel;

	private String explanation;

	/**
	 * Created on the first addRequiredExtension call. Null means no extensions, and the getter
	 * then returns the shared empty array.
	 */
	private HashSet requiredExtensions;

	/**
	 * Constructor for showing interest (or no interest) in generating tests for a file.
	 */
	public ResourceTestGenerationBid(ResourceTestGenerator generator, int interestLevel) {
		// The explanation is null when a bid is created this way.
		this(generator, interestLevel, null);
	}

	/**
	 * Constructor for showing NO interest in generating tests for a file. The generator is telling
	 * us why it won't generate the tests.
	 */
	public ResourceTestGenerationBid(ResourceTestGenerator generator, String explanation) {
		// A bid built from an explanation alone always has NO_INTEREST.
		this(generator, InterestLevel.NO_INTEREST, explanation);
	}

	/**
	 * Constructor for showing interest with an explanation why this level was reached.
	 */
	public ResourceTestGenerationBid(ResourceTestGenerator generator, int interestLevel, String explanation) {
		super();
		// Every constructor delegates here, so the 0 to 2 range is always enforced. For example, 3
		// or -1 throws.
		if (interestLevel < InterestLevel.NO_INTEREST || interestLevel > InterestLevel.HIGH_INTEREST) {
			throw new IllegalArgumentException("Invalid interest level: " + interestLevel);
		}
		this.generator = generator;
		this.interestLevel = interestLevel;
		this.explanation = explanation;
	}

	/**
	 * @return the generator making the bid.
	 */
	public ResourceTestGenerator getGenerator() {
		return generator;
	}

	/**
	 * @return the current level of interest for this bid.
	 */
	public int getInterestLevel() {
		return interestLevel;
	}

	public String getExplanation() {
		return explanation;
	}

	/**
	 * @return all required extensions to generate tests using this bid
	 */
	public JavaTestFrameworkExtension[] getRequiredExtensions() {
		if (requiredExtensions == null) {
			return JavaTestFrameworkExtension.EMPTY_ARRAY;
		}
		JavaTestFrameworkExtension[] extensions = new JavaTestFrameworkExtension[requiredExtensions.size()];
		// A new array is built on each call, so callers may modify it without affecting the bid.
		return (JavaTestFrameworkExtension[]) requiredExtensions.toArray(extensions);
	}

	/**
	 * Adds a required extension to this bid.
	 * 
	 * @param extension
	 */
	public void addRequiredExtension(JavaTestFrameworkExtension extension) {
		if (requiredExtensions == null) {
			requiredExtensions = new HashSet();
		}
		requiredExtensions.add(extension);
	}
}
