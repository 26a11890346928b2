/*
 * Bids on and generates tests for classes annotated with javax.ejb.Stateful or
 * javax.ejb.Stateless, using the ejb3unit extension. getBidFor returns either a high-interest bid
 * that requires the extension or a bid carrying a rejection reason. generateTestFor installs the
 * extension and then runs an EJB3TestCaseGenerator, whose EJB3UnitTestGenerator selects interface
 * methods and builds the fixture. It adds the generated tests to the shared result.
 */
package com.lanrivia.eclipse.junit.ejb3.core;

import com.lanrivia.assist.eclipse.junit.generation.core.InterestLevel;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationOptions;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerationBid;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.framework.InstallationStatus;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNode;
import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.junit.ejb3.framework.EJB3UnitExtension;
import com.lanrivia.eclipse.junit.ejb3.writer.EJB3UnitTestWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class SessionBeanTestGenerator implements TypeTestGenerator {
	public TypeTestGenerationBid getBidFor(TypeDescriptor typeDescriptor) {
		JavaTestFrameworkExtension frameworkExtension
			= JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension("ejb3unit");
		// Any object other than this plugin's extension class, including null, counts as
		// misconfiguration.
		if (!(frameworkExtension instanceof EJB3UnitExtension)) return new TypeTestGenerationBid(this, "Ejb3Unit is incorrectly configured");

		EJB3UnitExtension extension = (EJB3UnitExtension)frameworkExtension;
		if (!extension.isEnabled()) return new TypeTestGenerationBid(this, new StringBuffer(String.valueOf(extension.getName())).append(" is not enabled").toString());
		ITypeBinding targetTypeBinding = typeDescriptor.getTypeBinding();
		IAnnotationBinding[] annotations = targetTypeBinding.getAnnotations();
		for (int j = 0; j<annotations.length; j++) {
			// Either session annotation qualifies. If its install status is ERROR it is skipped,
			// so a real session bean can still end with "Not a Session Bean".
			if (ITypeBindingUtilities.isType(annotations[j].getAnnotationType(), "javax.ejb", "Stateful")
					|| ITypeBindingUtilities.isType(annotations[j].getAnnotationType(), "javax.ejb", "Stateless")) {
				InstallationStatus status = extension.getInstallationStatus(typeDescriptor.getJavaProject());
				if (status.getStatus() != InstallationStatus.ERROR) {
					TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
					bid.addRequiredExtension(frameworkExtension);
					return bid;
				}
			}
		}
		return new TypeTestGenerationBid(this, "Not a Session Bean");
	}

	public TestGenerationResult generateTestFor(TypeTestGenerationBid bid, TypeDescriptor typeDescriptor, TypeTestGenerationServices services, IProgressMonitor monitor) {
		TestGenerationResult generationResults = services.getTestResult();
		// These early exits leave the result unchanged and skip the try block, so no task is begun
		// and no status is set.
		if (monitor.isCanceled()) return generationResults;

		JavaTestFrameworkExtension frameworkExtension
			= JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension("ejb3unit");
		if (!(frameworkExtension instanceof EJB3UnitExtension)) return generationResults;
		EJB3UnitExtension extension = (EJB3UnitExtension)frameworkExtension;
		if (!extension.isEnabled()) return generationResults;
		try {
			monitor.beginTask(new StringBuffer("Generating test for ").append(typeDescriptor.getTypeBinding().getQualifiedName()).toString(), 2);
			generationResults.addIType(typeDescriptor.getType());
			generationResults.updateITypeStatus(typeDescriptor.getType(), TestGenNode.IN_PROGRESS_STATUS);
			// Installation uses one of the two work units. On ERROR the method returns without
			// recording an issue, and the finally block still marks the type done.
			InstallationStatus status = extension.installIn(typeDescriptor.getJavaProject(), new SubProgressMonitor(monitor, 1));
			if (status.getStatus() == InstallationStatus.ERROR) return generationResults;

			TestGenerationOptions options = services.getOptions();
			TestGenerationPreferences preferences = options.getPreferences();
			UnitTestWriter unitTestWriter = createUnitTestWriter(preferences);
			// The case generator shares the writer and the result object, so its tests are tracked
			// in the same result this method returns.
			EJB3TestCaseGenerator generator = new EJB3TestCaseGenerator(options, unitTestWriter, generationResults);
			// Gets the parent monitor for the remaining work and the method filter from the
			// options.
			generator.generateTestCase(typeDescriptor.getCompilationUnit(), typeDescriptor.getTypeDeclaration(), options.getFilter(), monitor);
			generationResults.addNewTests(generator.getGeneratedTests());

			return generationResults;
		} finally {
			generationResults.updateITypeStatus(typeDescriptor.getType(), TestGenNode.DONE_STATUS);
			monitor.done();
		}
	}

	public String getUserGeneratorName() {
		return "EJB3";
	}
	
	/**
	 * Session beans use EJB3UnitTestWriter, which reaches the case generator through its
	 * constructor.
	 */
	public UnitTestWriter createUnitTestWriter(TestGenerationPreferences preferences) {
		return new EJB3UnitTestWriter(preferences);
	}
}
