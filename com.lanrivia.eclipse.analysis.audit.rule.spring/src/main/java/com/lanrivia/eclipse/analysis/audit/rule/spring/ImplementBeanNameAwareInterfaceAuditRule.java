/*
 * Reports a low-severity violation on each class that is registered as a Spring bean but is not a
 * subtype of BeanNameAware. The bean class names come from a SpringAssistant. Its class is looked
 * up by name and cached in a static field shared by the rule and its auditor, then registered with
 * the analysis context. The auditor's constructor registers it, fetches the assistant instance and
 * sets its context before any visiting. Each type declaration is then matched by qualified name
 * against the assistant's list. Declarations whose binding cannot be resolved are reported as
 * incomplete bindings instead.
 */
package com.lanrivia.eclipse.analysis.audit.rule.spring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Checks that classes declared as Spring beans implement the BeanNameAware interface.
 * 
 */
public class ImplementBeanNameAwareInterfaceAuditRule extends CompilationUnitAuditRule
{
	protected static final String VIOLATION_ID = "com.lanrivia.assist.eclipse.spring.implementBeanNameAwareInterface.interfaceNotImplemented";
	protected static final String BEANNAMEAWARE_INTERFACE_NAME = "org.springframework.beans.factory.BeanNameAware";
	/**
	 * Static, so the first successful lookup serves every later rule and auditor instance.
	 */
	private static Class springAssistantClass;

	public int getDefaultSeverity()
	{
		return LOW_SEVERITY;
	}
	
    /** 
     * {@inheritDoc}
     */
    public void createAnalysisAssistants(AnalysisContext context)
    {
		// The assistant class is looked up by name and cached.
		if(springAssistantClass == null) {
			try
			{
				springAssistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.spring.SpringAssistant");
			}
			catch (ClassNotFoundException e)	
			{
				// NoClassDefFoundError is unchecked, so the failure propagates without a throws
				// clause.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		context.createAnalysisAssistant(springAssistantClass);
    }

	/**
	 * {@inheritDoc}
	 */
	public Analyzer createAnalyzer(AnalysisContext context)
	{
			return new ImplementBeanNameAwareInterfaceCodeAuditor(this, context, this);
	}

	/**
	 * The Analyzer for this rule.
	 */
	public static class ImplementBeanNameAwareInterfaceCodeAuditor extends AbstractCodeAuditor
	{		
		final ImplementBeanNameAwareInterfaceAuditRule rule;
		private SpringAssistant assistant;
		
		public ImplementBeanNameAwareInterfaceCodeAuditor(ImplementBeanNameAwareInterfaceAuditRule rule, AnalysisContext context, AnalysisItem analysisItem)
		{
			super(context, analysisItem);
			this.rule = rule;
			
			if(springAssistantClass == null) {
				try
				{
					springAssistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.spring.SpringAssistant");
				}
				catch (ClassNotFoundException e)	
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			context.createAnalysisAssistant(springAssistantClass);
			
			if(springAssistantClass == null) {
				try
				{
					springAssistantClass = Class.forName("com.lanrivia.eclipse.analysis.audit.rule.spring.SpringAssistant");
				}
				catch (ClassNotFoundException e)	
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			
			// The cast relies on the context returning an instance of the class registered just
			// above.
			assistant = (SpringAssistant)context.getAnalysisAssistant(springAssistantClass);
			assistant.setContext(context);
		}
		
		public boolean visit(TypeDeclaration node)
		{
			ITypeBinding binding = node.resolveBinding();
			// Without a binding there is no qualified name to match, so the declaration is
			// reported as incomplete and visiting continues.
			if (binding == null) {
				addIncompleteBindingsViolation();
				return true;
			}
			// The list holds the raw `class` attribute values of the project's bean definitions,
			// so the match is exact string equality, e.g. "com.acme.Foo" matches only a type whose
			// qualified name is exactly that.
			List beans = assistant.getBeans();
			if(!beans.contains(binding.getQualifiedName()))
			{
				return true;
			}
			// A type that reaches this check is listed as a bean, so it is flagged only when
			// BeanNameAware is neither the type nor one of its supertypes.
			if(!ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), BEANNAMEAWARE_INTERFACE_NAME))
			{
				createViolation(node.getName());
			}
			return true;
		}

		private void createViolation(SimpleName className)
		{
			// The span covers just the type's simple name, and that identifier is passed as the
			// violation's message parameter.
			int startPosition = className.getStartPosition();
			int endPosition = startPosition + className.getLength();
			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID, 
					getContext(), 
					startPosition, 
					endPosition, 
					new String [] {className.getIdentifier()});		
			addViolation(violation);
		}
	}
}
