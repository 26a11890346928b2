/*
 * Decides whether a Java source file can get generated tests, then drives generation for each type
 * in it. getBidFor turns the resource into a compilation unit and rejects files that fail to parse
 * or have compile errors. It then keeps each top-level type that preferences allow and that some
 * type generator bids on, in a map keyed by TypeDescriptor. generateTestFor accepts only the
 * CompilationUnitTestGenerationBid made by getBidFor, so getBidFor must run first. It passes each
 * stored type bid to that bid's generator, with one shared services object and one progress unit
 * per type.
 */
package com.lanrivia.assist.eclipse.junit.generation.core;

import com.lanrivia.assist.eclipse.analysis.util.ASTCache;
import com.lanrivia.assist.eclipse.analysis.util.CompilationUnitUtilities;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNode;
import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Generates tests for a compilation unit by invoking test generators for each type in the
 * compilation unit.
 */
public class CompilationUnitTestGenerator implements ResourceTestGenerator {

	public CompilationUnitTestGenerator() {
		super();
	}

	/**
	 * Every refusal comes back as a NO_INTEREST bid carrying a reason, built with the String
	 * constructor, instead of an exception. Only JavaModelException is caught here.
	 */
	public ResourceTestGenerationBid getBidFor(ResourceDescriptor resourceDescriptor) {
		IJavaElement element = JavaCore.create(resourceDescriptor.getResource());
		if (!(element instanceof ICompilationUnit)) {
			return new ResourceTestGenerationBid(this, "Not a Java source file");
		}
		try {
			TestGenerationManager manager = TestGenerationManager.getInstance();

			ICompilationUnit compilationUnit = (ICompilationUnit) element;

			// A new cache of size 10 is made on each call, so nothing is reused across bids. A
			// null AST is treated as a parse failure.
			CompilationUnit ast = new ASTCache(10).get(compilationUnit);
			// Parse errors?
			if (ast == null) {
				return new ResourceTestGenerationBid(this, "Could not parse source");
			}
			// Compilation errors?
			int numErrors = CompilationUnitUtilities.getErrorCount(ast);
			if (numErrors > 0) {
				return new ResourceTestGenerationBid(this, "Compilation unit contains " + numErrors
						+ " compilation errors");
			}
			// Collect the highest bid for each target type in this compilation unit
			IType[] types = compilationUnit.getAllTypes();
			// getAllTypes also returns nested types, but getTargetType searches only top-level
			// declarations. A nested type therefore maps to null and is dropped by
			// shouldGenerateTestsFor. For a unit with Outer and Outer.Inner, only Outer can get a
			// bid.
			int numTypes = types.length;
			HashMap bidMap = new HashMap(numTypes);
			for (int i = 0; i < numTypes; i++) {
				IType type = types[i];
				AbstractTypeDeclaration targetType = getTargetType(ast, type);
				if (shouldGenerateTestsFor(targetType)) {
					TypeDescriptor typeDescriptor = new TypeDescriptor(type, targetType);
					TypeTestGenerationBid bid = manager.getHighestBidFor(typeDescriptor);
					// Types whose highest bid is NO_INTEREST are left out, so the map only holds
					// types that some generator will handle.
					if (bid.getInterestLevel() != InterestLevel.NO_INTEREST) {
						bidMap.put(typeDescriptor, bid);
					}
				}
			}
			// If there are no tests to generate for these types, bid to do nothing
			if (bidMap.isEmpty()) {
				return new ResourceTestGenerationBid(this, "Cannot generate tests for any types");
			}
			// This bid is always HIGH_INTEREST, whatever the interest levels of the individual
			// type bids.
			return new CompilationUnitTestGenerationBid(this, bidMap);

		} catch (JavaModelException exception) {
			Logger.log("Could not access types in " + element.getElementName(), exception);

			return new ResourceTestGenerationBid(this, "Could not access types");
		}
	}

	/**
	 * For each type bid generate tests. The compilation unit is marked as done even if an exception
	 * is thrown.
	 * 
	 * @see com.lanrivia.assist.eclipse.junit.generation.core.ResourceTestGenerator#generateTestFor(ResourceTestGenerationBid,
	 *      ResourceDescriptor, TestGenerationOptions, TestGenerationResult, IProgressMonitor)
	 */
	public TestGenerationResult generateTestFor(ResourceTestGenerationBid bid, ResourceDescriptor resourceDescriptor,
			TestGenerationOptions options, TestGenerationResult result, IProgressMonitor monitor) {
		// If cancelled before starting, the result is returned untouched and the unit is never
		// added or marked.
		if (monitor.isCanceled()) {
			return result;
		}

		// Only the bid made by getBidFor carries the type bid map needed below.
		if (!(bid instanceof CompilationUnitTestGenerationBid)) {
			Logger.log("Invalid type of bid received when generating tests for a compilation unit");
			return result;
		}
		// The cast relies on the resource still resolving to a compilation unit, as getBidFor
		// checked.
		ICompilationUnit compilationUnit = (ICompilationUnit) JavaCore.create(resourceDescriptor.getResource());
		// Create an ASTCache to use for all the types in this bid
		TypeTestGenerationServices services = new TypeTestGenerationServices(options, result, new ASTCache(20));

		HashMap bidMap = ((CompilationUnitTestGenerationBid) bid).getBidMap();

		String taskName = "Generating tests for " + resourceDescriptor.getResource().getFullPath();
		// Each type bid gets one unit of work through its own SubProgressMonitor, so three types
		// give a task of three units.
		monitor.beginTask(taskName, bidMap.size());

		try {
			// The unit is registered and marked in progress before any type generator runs. The
			// finally block below then marks it done on both normal return and exception.
			result.addICompilationUnit(compilationUnit);
			result.updateICompilationUnitStatus(compilationUnit, TestGenNode.IN_PROGRESS_STATUS);
			Iterator iterator = bidMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				TypeDescriptor typeDescriptor = (TypeDescriptor) mapEntry.getKey();
				TypeTestGenerationBid typeBid = (TypeTestGenerationBid) mapEntry.getValue();
				// HashMap iteration gives no fixed order, so types are generated in an unspecified
				// sequence.
				typeBid.getGenerator().generateTestFor(typeBid, typeDescriptor, services,
						new SubProgressMonitor(monitor, 1));
			}
			return result;
		} catch (RuntimeException exception) {
			throw exception;
		} finally {
			result.updateICompilationUnitStatus(compilationUnit, TestGenNode.DONE_STATUS);
			monitor.done();
		}
	}

	/**
	 * Types are matched by fully qualified name against the AST's top-level declarations.
	 */
	public static AbstractTypeDeclaration getTargetType(CompilationUnit ast, IType type) {
		return findType(ast, type.getFullyQualifiedName());
	}

	/**
	 * Returns the top-level type declaration with the specified name, or <code>null</code> if not
	 * found.
	 */
	private static AbstractTypeDeclaration findType(CompilationUnit ast, String qualifiedTypeName) {
		List types = ast.types();
		int count = types.size();
		for (int i = 0; i < count; i++) {
			AbstractTypeDeclaration decl = (AbstractTypeDeclaration) types.get(i);
			String name = decl.resolveBinding().getQualifiedName();
			if (name.equals(qualifiedTypeName)) {
				// Found it
				return decl;
			}
		}
		// Not found
		return null;
	}

	/**
	 * Null and local types are rejected. Classes are split into abstract and concrete, each with
	 * its own preference. Enums and annotations have their own preferences, and any other
	 * declaration kind is refused.
	 */
	protected static boolean shouldGenerateTestsFor(AbstractTypeDeclaration targetType) {
		if (targetType == null) {
			return false;
		}

		// Avoid local types
		if (targetType.isLocalTypeDeclaration()) {
			return false;
		}
		TestGenerationPreferences preferences = TestGenerationPreferences.getDefault();
		if (targetType instanceof TypeDeclaration) {
			if (Modifier.isAbstract(targetType.getModifiers())) {
				return preferences.shouldGenerateAbstractClass(targetType.getModifiers());
			}
			return preferences.shouldGenerateConcreteClass(targetType.getModifiers());
		}
		if (targetType instanceof EnumDeclaration) {
			return preferences.shouldGenerateEnum(targetType.getModifiers());
		}
		if (targetType instanceof AnnotationTypeDeclaration) {
			return preferences.shouldGenerateAnnotation(targetType.getModifiers());
		}
		return false;
	}

	/**
	 * Bid returned by getBidFor when at least one type in the unit has a generator interested in
	 * it.
	 */
	public static class CompilationUnitTestGenerationBid extends ResourceTestGenerationBid {

		/**
		 * Maps TypeDescriptor keys to TypeTestGenerationBid values. The map passed to the
		 * constructor is stored directly, not copied.
		 */
		private HashMap bidMap;

		public CompilationUnitTestGenerationBid(CompilationUnitTestGenerator generator, HashMap bidMap) {
			super(generator, InterestLevel.HIGH_INTEREST);
			this.bidMap = bidMap;
		}

		/**
		 * Return the required extension for all types for this compilation unit.
		 * 
		 * @return an array of {@link com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension}
		 */
		public JavaTestFrameworkExtension[] getRequiredExtensions() {
			// Merges this bid's own extensions with those of every type bid. The set removes
			// duplicates, so an extension needed by two types appears once.
			HashSet extensionsSet = new HashSet();
			addAll(extensionsSet, super.getRequiredExtensions());
			Iterator iterator = bidMap.values().iterator();
			while (iterator.hasNext()) {
				TypeTestGenerationBid bid = (TypeTestGenerationBid) iterator.next();
				addAll(extensionsSet, bid.getRequiredExtensions());
			}
			JavaTestFrameworkExtension[] extensions = new JavaTestFrameworkExtension[extensionsSet.size()];
			return (JavaTestFrameworkExtension[]) extensionsSet.toArray(extensions);
		}

		/**
		 * Returns the stored map itself, so callers see and share the same instance.
		 */
		public HashMap getBidMap() {
			return bidMap;
		}

		private void addAll(HashSet extensionSet, JavaTestFrameworkExtension[] extensions) {
			for (int i = 0; i < extensions.length; i++) {
				extensionSet.add(extensions[i]);
			}
		}
	}
}
