/*
 * Bids on and generates tests for classes annotated with javax.persistence.Entity, using the
 * ejb3unit framework extension. getBidFor decides whether this generator wants a type. A
 * high-interest bid lists the extension as required, and every other outcome is a bid that carries
 * a reason string. generateTestFor installs the extension in the project, then hands the type to
 * an EntityBeanTestWriter and records the written test in the shared result from the services.
 */
package com.lanrivia.eclipse.junit.ejb3.core;

import com.lanrivia.assist.eclipse.junit.generation.core.InterestLevel;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeDescriptor;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerationBid;
import com.lanrivia.assist.eclipse.junit.generation.core.TypeTestGenerator;
import com.lanrivia.assist.eclipse.junit.generation.framework.InstallationStatus;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.results.DeveloperTestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenNode;
import com.lanrivia.assist.eclipse.junit.generation.type.TypeTestGenerationServices;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.junit.ejb3.framework.EJB3UnitExtension;
import com.lanrivia.eclipse.junit.ejb3.writer.EntityBeanTestWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class EntityBeanTestGenerator implements TypeTestGenerator {
	public TypeTestGenerationBid getBidFor(TypeDescriptor typeDescriptor) {
		JavaTestFrameworkExtension frameworkExtension
			= JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension("ejb3unit");
		// The lookup by "ejb3unit" must return this plugin's extension class; anything else,
		// including null, yields a rejecting bid.
		if (!(frameworkExtension instanceof EJB3UnitExtension)) return new TypeTestGenerationBid(this, "Ejb3Unit is incorrectly configured");

		EJB3UnitExtension extension = (EJB3UnitExtension)frameworkExtension;
		if (!extension.isEnabled()) return new TypeTestGenerationBid(this, new StringBuffer(String.valueOf(extension.getName())).append(" is not enabled").toString());
		ITypeBinding targetTypeBinding = typeDescriptor.getTypeBinding();
		IAnnotationBinding[] annotations = targetTypeBinding.getAnnotations();
		// An Entity annotation with an ERROR installation status does not bid. The loop then ends
		// with the "Not an Entity Bean" reason, so that message also covers an extension that
		// cannot be installed.
		for (int j = 0; j<annotations.length; j++) {
			if (ITypeBindingUtilities.isType(annotations[j].getAnnotationType(), "javax.persistence", "Entity")) {
				InstallationStatus status = extension.getInstallationStatus(typeDescriptor.getJavaProject());
				if (status.getStatus() != InstallationStatus.ERROR) {
					TypeTestGenerationBid bid = new TypeTestGenerationBid(this, InterestLevel.HIGH_INTEREST);
					bid.addRequiredExtension(frameworkExtension);
					return bid;
				}
			}
		}
		return new TypeTestGenerationBid(this, "Not an Entity Bean");
	}

	public TestGenerationResult generateTestFor(TypeTestGenerationBid bid, TypeDescriptor typeDescriptor, TypeTestGenerationServices services, IProgressMonitor monitor) {
		TestGenerationResult generationResults = services.getTestResult();
		// Cancellation, or a missing or disabled extension, returns the shared result untouched
		// before the type is recorded or the task begun.
		if (monitor.isCanceled()) return generationResults;

		JavaTestFrameworkExtension frameworkExtension
			= JavaTestFrameworkManager.getInstance().getJavaTestFrameworkExtension("ejb3unit");
		if (!(frameworkExtension instanceof EJB3UnitExtension)) return generationResults;
		EJB3UnitExtension extension = (EJB3UnitExtension)frameworkExtension;
		if (!extension.isEnabled()) return generationResults;
		try {
			// There are two work units: installation gets one through the sub-monitor, and the
			// writer gets the parent monitor for the rest.
			monitor.beginTask(new StringBuffer("Generating test for ").append(typeDescriptor.getTypeBinding().getQualifiedName()).toString(), 2);
			generationResults.addIType(typeDescriptor.getType());
			generationResults.updateITypeStatus(typeDescriptor.getType(), TestGenNode.IN_PROGRESS_STATUS);
			InstallationStatus status = extension.installIn(typeDescriptor.getJavaProject(), new SubProgressMonitor(monitor, 1));
			// An install failure is recorded as an error issue on the type, and the finally block
			// still marks the type done.
			if (status.getStatus() == InstallationStatus.ERROR) {
				generationResults.addIssueToType(new DeveloperTestGenerationIssue(typeDescriptor.getJavaProject(), IStatus.ERROR, "The EJB3 Unit Extension could not be installed", "The EJB3 Unit Extension could not be installed"));
				return generationResults;
			}			

			TestGenerationPreferences preferences = services.getOptions().getPreferences();
			UnitTestWriter unitTestWriter = createUnitTestWriter(preferences);
			// The cast depends on createUnitTestWriter returning an EntityBeanTestWriter; an
			// override that returns another writer type would throw ClassCastException here.
			EntityBeanTestWriter writer = (EntityBeanTestWriter)unitTestWriter;
			writer.setTestGenerationResult(generationResults);
			generationResults.addNewTest(writer.writeTestCase(typeDescriptor.getCompilationUnit(), typeDescriptor.getTypeDeclaration(), services.getTestResult(), monitor));

			return generationResults;
		} finally {
			// Runs on every exit once the task has begun, including exceptions, so the type is
			// never left marked in progress.
			generationResults.updateITypeStatus(typeDescriptor.getType(), TestGenNode.DONE_STATUS);
			monitor.done();
		}
	}
	
	public String getUserGeneratorName() {
		return "EJB3";
	}
	
	public UnitTestWriter createUnitTestWriter(TestGenerationPreferences preferences) {
		return new EntityBeanTestWriter(preferences);
	}	
}
