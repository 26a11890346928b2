package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;
import com.lanrivia.eclipse.util.ExtensionPointUtilities;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

/**
 * A singleton that coordinates all the test generation activities in the product. Clients can discover what test
 * generators and contributors are installed. They can also get test generators from the manager based on the interest
 * level for generating tests on resources and types.
 */
public class TestGenerationManager {
	/**
	 * Each array stays null until its getter first runs, is then built once from the extension
	 * registry and reused, so extensions added later are not seen by this instance.
	 */
	private ResourceTestGenerator[] resourceGenerators;
	private TypeTestGenerator[]     typeGenerators;
	private TestGenerationContributor[] contributors;

	/**
	 * Prevent creation by hiding the visibility of the constructor.
	 */
	private TestGenerationManager() { /* nothing */ }

	/**
	 * Created eagerly at class load; the empty constructor leaves all registry discovery to the
	 * first getter call.
	 */
	private static final TestGenerationManager UniqueInstance = new TestGenerationManager();

	/**
	 * Get the single instance of the manager.
	 * 
	 * @return the test generation manager singleton
	 */
	public static TestGenerationManager getInstance() {
		return UniqueInstance;
	}

	/**
	 * Get the resource test generators that are installed in this instance of the product.
	 * 
	 * @return a possibly empty sequence of generators
	 * @see #getHighestBidFor(ResourceDescriptor)
	 */
	public ResourceTestGenerator[] getResourceGenerators() {
		// Discovery runs only on first access; an empty result is still a non-null array, so it is
		// cached too.
		if ( resourceGenerators == null )
			resourceGenerators = discoverResourceGenerators();
		return resourceGenerators;
	}

	/**
	 * Get the resource test generator with the highest bid for a specific resource. If there are multiple generators
	 * with the same amount of interest then the first one found is returned. If there are no bids higher than no
	 * interest than this method returns a bid with the interest level set to NO_INTEREST.
	 * 
	 * @param resourceDescriptor
	 *            the descriptor containing the information needed in order to generate the test code
	 * @return The bid with the highest interest
	 */
	public ResourceTestGenerationBid getHighestBidFor(final ResourceDescriptor resourceDescriptor) {
		PrintStringWriter writer = null;
		// The writer exists only when bidding tracing is on; every later use of it sits behind the
		// same tracing check.
		if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") ) {
			writer = new PrintStringWriter();
			writer.println();
			writer.print("Bidding for resource ");
			writer.println( resourceDescriptor.getResource().getFullPath() );
		}
		ResourceTestGenerator[] generators = getResourceGenerators();
		if ( generators.length == 0 ) {
			if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") ) {
				writer.print("   no test generators found");
				Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding", writer.toString());
			}
			// Interest level 0 decodes as "no interest". The generator is null here, so callers
			// must check the level before using it.
			return new ResourceTestGenerationBid(null, InterestLevel.NO_INTEREST, "No test generators found");
		}

		// The first bid seeds the winner, and the loop replaces it only on a strictly higher
		// level. With levels 1, 2, 2 the generator at index 1 wins and later ties never displace
		// it.
		ResourceTestGenerationBid highestBid = generators[0].getBidFor(resourceDescriptor);
		if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") )
			traceBid(writer, highestBid, "bid");
		for ( int index = 1; index < generators.length; ++index ) {
			ResourceTestGenerationBid currentBid = generators[index].getBidFor(resourceDescriptor);
			if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") )
				traceBid(writer, currentBid, "bid");
			// Strict comparison keeps the earliest generator on ties, so the order in which
			// extensions are discovered decides the winner.
			if ( currentBid.getInterestLevel() > highestBid.getInterestLevel() )
				highestBid = currentBid;
		}
		// The whole bidding transcript goes out as a single trace entry.
		if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") ) {
			writer.println();
			traceBid(writer, highestBid, "winning bid");
			Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding", writer.toString());
		}
		return highestBid;
	}

	/**
	 * Get the type test generators that are installed in this instance of the product.
	 * 
	 * @return a possibly empty sequence of generators
	 * @see #getHighestBidFor(TypeDescriptor)
	 */
	public TypeTestGenerator[] getTypeGenerators() {
		if ( typeGenerators == null )
			typeGenerators = discoverTypeGenerators();
		return typeGenerators;
	}

	/**
	 * Get the type test generator with the highest bid for a specific type. If there are multiple generators with the
	 * same amount of interest then the first one found is returned. If there are no bids higher than no interest than
	 * this method returns a bid with the interest level set to NO_INTEREST.
	 * 
	 * @param typeDescriptor
	 *            the descriptor containing the information needed in order to generate the test code
	 * @return The bid with the highest interest
	 */
	public TypeTestGenerationBid getHighestBidFor(final TypeDescriptor typeDescriptor) {
		PrintStringWriter writer = null;
		if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") ) {
			writer = new PrintStringWriter();
			writer.print("Bidding for type ");
			// Same bidding scheme as the resource overload: the first bid seeds the winner and
			// ties keep the earlier generator.
			writer.println( typeDescriptor.getTypeBinding().getQualifiedName() );
		}
		TypeTestGenerator[] generators = getTypeGenerators();
		if ( generators.length == 0 ) {
			if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") ) {
				writer.print("   no test generators found");
				Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding", writer.toString());
			}
			return new TypeTestGenerationBid(null, InterestLevel.NO_INTEREST, "No test generators found");
		}

		// Needs at least one generator, which the length check above guarantees.
		TypeTestGenerationBid highestBid = generators[0].getBidFor(typeDescriptor);
		if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") )
			traceBid(writer, highestBid, "bid");
		
		for ( int index = 1; index < generators.length; ++index ) {
			TypeTestGenerationBid currentBid = generators[index].getBidFor(typeDescriptor);
			if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") )
				traceBid(writer, currentBid, "bid");
			// A strict greater-than keeps the first of several equally interested generators.
			if ( currentBid.getInterestLevel() > highestBid.getInterestLevel() )
				highestBid = currentBid;
		}
		
		if ( Tracer.isTracing("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding") ) {
			writer.println();
			traceBid(writer, highestBid, "winning bid");
			Tracer.trace("com.lanrivia.assist.eclipse.junit/debug/testGenerator/bidding", writer.toString());
		}
		
		return highestBid;
	}

	/**
	 * Get the test generation contributors that are installed in this instance of the product.
	 * 
	 * @return a possibly empty sequence of contributors
	 */
	public TestGenerationContributor[] getContributors() {
		if ( contributors == null )
			contributors = discoverContributors();
		return contributors;
	}

	/* ===== UTILITIES ===== */

	/**
	 * Discover and instantiate the installed test generators.
	 */
	private ResourceTestGenerator[] discoverResourceGenerators() {
		final java.util.List generatorList = new java.util.ArrayList();

		// All three discovery methods read this same extension point and keep only the elements
		// whose name matches their kind.
		IExtensionPoint point = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.junit",
		                                                                  "test_generation");
		// With no extension point registered, the result is an empty array, not null.
		if ( point != null ) {
			IExtension[] extensions = point.getExtensions();
			for ( int index = 0; index < extensions.length; ++index ) {
				IConfigurationElement[] elements = extensions[index].getConfigurationElements();
				for ( int elementIndex = 0; elementIndex < elements.length; ++elementIndex )
					if ( elements[elementIndex].getName().equals("resourceGenerator") ) {
						try {
							IConfigurationElement element = elements[elementIndex];
							ResourceTestGenerator generator = (ResourceTestGenerator)element.createExecutableExtension("class");
							generatorList.add(generator);
						} catch ( Exception e ) {
							Logger.log( "Could not create test generator of class "
									                + elements[elementIndex].getAttribute("class"), e);
						}
					}
			}
		}

		// Array order follows extension order, then element order within each extension, which
		// sets bidding priority.
		return (ResourceTestGenerator[])generatorList.toArray(new ResourceTestGenerator[generatorList.size()]);
	}

	/**
	 * Discover and instantiate the installed test generators.
	 */
	private TypeTestGenerator[] discoverTypeGenerators() {
		final java.util.List generatorList = new java.util.ArrayList();

		final IExtensionPoint point = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.junit",
		                                                                        "test_generation");
		if ( point != null ) {
			final IExtension[] extensions = point.getExtensions();
			for ( int index = 0; index < extensions.length; ++index ) {
				final IConfigurationElement[] elements = extensions[index].getConfigurationElements();
				for ( int elementIndex = 0; elementIndex < elements.length; ++elementIndex )
					if ( elements[elementIndex].getName().equals("typeGenerator") ) {
						try {
							final IConfigurationElement element = elements[elementIndex];
							final TypeTestGenerator generator = (TypeTestGenerator)element.createExecutableExtension("class");
							generatorList.add(generator);
						} catch ( Exception e ) {
							Logger.log( "Could not create test generator of class "
									                + elements[elementIndex].getAttribute("class"), e);
						}
					}
			}
		}

		return (TypeTestGenerator[])generatorList.toArray(new TypeTestGenerator[generatorList.size()]);
	}

	/**
	 * Discover and instantiate the installed contributors.
	 */
	private TestGenerationContributor[] discoverContributors() {
		final java.util.List contributorList = new java.util.ArrayList();

		IExtensionPoint point = ExtensionPointUtilities.getExtensionPoint("com.lanrivia.assist.eclipse.junit",
		                                                                  "test_generation");
		if ( point != null ) {
			IExtension[] extensions = point.getExtensions();
			for ( int index = 0; index < extensions.length; ++index ) {
				IConfigurationElement[] elements = extensions[index].getConfigurationElements();
				for ( int elementIndex = 0; elementIndex < elements.length; ++elementIndex )
					if ( elements[elementIndex].getName().equals("contributor") ) {
						try {
							IConfigurationElement element = elements[elementIndex];
							TestGenerationContributor contributor = (TestGenerationContributor)element.createExecutableExtension("class");
							// The id and name attributes are copied in before the contributor is
							// added. If either setter throws, the contributor is logged and
							// dropped.
							contributor.setId(element.getAttribute("id"));
							contributor.setName(element.getAttribute("name"));
							contributorList.add(contributor);
						} catch ( Exception e ) {
							Logger.log( "Could not create contributor of class "
									                + elements[elementIndex].getAttribute("class"), e);
						}
					}
			}
		}

		return (TestGenerationContributor[])contributorList
		                .toArray(new TestGenerationContributor[contributorList.size()]);
	}
	/**
	 * The bid's generator must be non-null. The no-generators bid, whose generator is null, is
	 * returned before any bid is traced.
	 */
	private void traceBid(PrintStringWriter writer, ResourceTestGenerationBid bid, String name) {
		writer.print("   ");
		writer.print(name);
		writer.print(": ");
		writer.println( decodeInterestLevel(bid.getInterestLevel()) );
		if ( bid.getExplanation() != null ) {
			writer.print("      ");
			writer.println( bid.getExplanation() );
		}
		writer.print("      ");
		// The generator's class name identifies which extension made the bid.
		writer.println( bid.getGenerator().getClass().getName() );
	}

	private void traceBid(PrintStringWriter writer, TypeTestGenerationBid bid, String name) {
		writer.print("   ");
		writer.print(name);
		writer.print(": ");
		writer.println( decodeInterestLevel(bid.getInterestLevel()) );
		if ( bid.getExplanation() != null ) {
			writer.print("      ");
			writer.println( bid.getExplanation() );
		}
		writer.print("      ");
		writer.println( bid.getGenerator().getClass().getName() );
	}
	/**
	 * Maps interest levels 0, 1 and 2 to readable text. Any other value prints as "?" and is not
	 * rejected.
	 */
	private String decodeInterestLevel(int level) {
		switch ( level ) {
			case InterestLevel.NO_INTEREST :
				return "no interest";
			case InterestLevel.MILD_INTEREST :
				return "mild interest";
			case InterestLevel.HIGH_INTEREST :
				return "high interest";
			default :
				return "?";
		}
	}
}
