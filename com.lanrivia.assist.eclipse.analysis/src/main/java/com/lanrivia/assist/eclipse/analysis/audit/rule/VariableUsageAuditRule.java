package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableInformation;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;

import java.util.ArrayList;

import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Contains the rules analysis for checking for things like
 * variables that are not used, variables that are not
 * referenced, and variables that shadow fields.
 */
public class VariableUsageAuditRule extends CompilationUnitAuditRule
{
	
	/**
	 * the preference suffix for the checked for parameters that are never used
	 */
	protected static final String PARAMETER_NOT_USED_PREFERENCE_SUFFIX = ".parameterNotUsed"; //$NON-NLS-1$
	
	/**
	 * the preference suffix for the checked for parameters that are never referenced
	 */
	protected static final String PARAMETER_NOT_REFERENCED_PREFERENCE_SUFFIX = ".parameterNotReferenced"; //$NON-NLS-1$
	
	/**
	 * the preference suffix for the checked for parameters that shadow fields
	 */
	protected static final String PARAMETER_SHADOWS_PREFERENCE_SUFFIX = ".parameterShadows"; //$NON-NLS-1$
	
	/**
	 * the preference suffix for the checked for variables that are never used
	 */
	protected static final String VARIABLE_NOT_USED_PREFERENCE_SUFFIX = ".variableNotUsed"; //$NON-NLS-1$
	
	/**
	 * the preference suffix for the checked for variables that are never referenced
	 */
	protected static final String VARIABLE_NOT_REFERENCED_PREFERENCE_SUFFIX = ".variableNotReferenced"; //$NON-NLS-1$
	
	/**
	 * the preference suffix for the checked for variables that shadow fields
	 */
	protected static final String VARIABLE_SHADOWS_PREFERENCE_SUFFIX = ".variableShadows"; //$NON-NLS-1$
	
	/**
	 * Lazily loaded class of the variable information assistant.
	 */
	static Class assistantClass;
	
	/**
	 * Whether or not the rule reports parameters that are not used.
	 * @return boolean
	 */
	public boolean getParameterNotUsed()
	{
		final String preferenceName =  getPreferenceIdentifier() +
			PARAMETER_NOT_USED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule reports parameters that are not used.
	 * @param reported whether to report unused parameters.
	 */
	public void setParameterNotUsed(final boolean reported)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			PARAMETER_NOT_USED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, reported);
	}

	/**
	 * Whether or not the rule reports parameters that are not referenced.
	 * @return boolean
	 */
	public boolean getParameterNotReferenced()
	{
		final String preferenceName = 
			getPreferenceIdentifier() + PARAMETER_NOT_REFERENCED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule reports parameters that are unreferenced.
	 * @param reported whether to report unreferenced parameters.
	 */
	public void setParameterNotReferenced(final boolean reported)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			PARAMETER_NOT_REFERENCED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, reported);
	}

	/**
	 * Whether or not the rule reports parameters that shadow fields.
	 * @return boolean
	 */
	public boolean getParameterShadowed()
	{
		final String preferenceName = 
			getPreferenceIdentifier() + PARAMETER_SHADOWS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule reports parameters that shadow fields.
	 * @param reported whether to report shadowing parameters.
	 */
	public void setParameterShadowed(final boolean reported)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			PARAMETER_SHADOWS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, reported);
	}

	/**
	 * Whether or not the rule reports variables that are not used.
	 * @return boolean
	 */
	public boolean getVariableNotUsed()
	{
		final String preferenceName =  getPreferenceIdentifier() +
			VARIABLE_NOT_USED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule reports unused variables.
	 * @param reported whether to report unused variables.
	 */
	public void setVariableNotUsed(final boolean reported)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			VARIABLE_NOT_USED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, reported);
	}

	/**
	 * Whether or not the rule reports variables that are unreferenced.
	 * @return boolean
	 */
	public boolean getVariableNotReferenced()
	{
		final String preferenceName = 
			getPreferenceIdentifier() + VARIABLE_NOT_REFERENCED_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule reports unreferenced variables.
	 * @param reported whether to report unreferenced variables.
	 */
	public void setVariableNotReferenced(final boolean reported)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			VARIABLE_NOT_REFERENCED_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, reported);
	}

	/**
	 * Whether or not the rule reports variables that shadow fields.
	 * @return boolean
	 */
	public boolean getVariableShadowed()
	{
		final String preferenceName = 
			getPreferenceIdentifier() + VARIABLE_SHADOWS_PREFERENCE_SUFFIX;
		getPreferenceStore().setDefault(preferenceName, true);
		return getPreferenceStore().getBoolean(preferenceName);
	}

	/**
	 * Sets whether or not this rule reports variables that shadow fields.
	 * @param reported whether to report shadowing variables.
	 */
	public void setVariableShadowed(final boolean reported)
	{
		final String preferenceName =  getPreferenceIdentifier() +
			VARIABLE_SHADOWS_PREFERENCE_SUFFIX;
		getPreferenceStore().setValue(preferenceName, reported);
	}
	
	
	
	/**
	 * By default this rule is enabled
	 * @return true 
	 */
	public boolean isEnabledByDefault() 
	{
		return true;
	}

	
    /**
     * Asks the context for the variable information assistant. The class is looked up by name once
     * and kept in assistantClass, which registerForNotification and analysisEnded also fill, so
     * whichever runs first does the lookup.
     */
    public void createAnalysisAssistants(AnalysisContext context) 
    {

    	{
			Class theClass = VariableUsageAuditRule.assistantClass;
    		if (theClass == null)
    		{
    			try
    			{	
    				// The chained assignment fills the shared static cache and the local together.
    				// A failed lookup becomes NoClassDefFoundError, an unchecked Error, so callers
    				// need no throws clause.
    				theClass = VariableUsageAuditRule.assistantClass = 
	       Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant"); //$NON-NLS-1$
    			}
    			catch (ClassNotFoundException ex)
    			{
    				throw new NoClassDefFoundError(ex.getMessage());
    			}
    		}
		    context.createAnalysisAssistant(theClass);
    	}

    }

        
	
	/**
	 * Create the analyzer associated with this rule.
	 * @param context the context for the analyzer.
	 * @return the analyzer for the rule.
	 */
	public Analyzer createAnalyzer(final AnalysisContext context)
	{	
		// The rule is passed both as the rule whose preferences are read and as the analysis item.
		return new VariableUsageCodeAuditor(this, context, this);

	}

	
	/**
	 * The analyzer for reporting on variable usage in the
	 * compilation unit.
   	 */
	public static class VariableUsageCodeAuditor 
	extends AbstractCodeAuditor
	implements VariableScopeListener
	{
		/**
		 * scopeDepth counts scopes entered but not yet exited. scopes holds the exited scopes of
		 * the current outermost scope and is null between batches.
		 */
		private int scopeDepth; 
		private java.util.ArrayList scopes; // VariableScope's
		final VariableUsageAuditRule rule;
		 
		/**
		 * Create the analyzer with the context.
		 * @param rule the rule for this context
		 * @param context the context to use for access to the compilation unit.
		 */
		public VariableUsageCodeAuditor(final VariableUsageAuditRule rule, final AnalysisContext context,
			AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			scopeDepth = 0;
			// Registration comes last so that rule and scopeDepth are already set before this
			// listener can receive any scope callback.
			registerForNotification(context);
		}
	

		/**
		 * @return this analyzer
		 */
		public Analyzer getAnalyzer()
		{
			return this;

		}
		
		/* (non-Javadoc)
		 * @see com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener#enteringScope(com.lanrivia.assist.eclipse.analysis.general.util.VariableScope)
		 */
		public void enteringScope(VariableScope scope) 
		{
			scopeDepth += 1;
		}

		/* (non-Javadoc)
		 * @see com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener#exitingScope(com.lanrivia.assist.eclipse.analysis.general.util.VariableScope)
		 */
		public void exitingScope(VariableScope scope)
		{
			// The list is created on the first exit of each batch, because it is reset to null
			// once the batch has been checked.
			if (scopes == null)
				scopes = new ArrayList();
			
			// Inner scopes exit before the scopes holding them, so the batch is ordered innermost
			// first. For a method body with one nested block, the block is added, then the body,
			// and both are checked when depth returns to 0.
			scopes.add(scope);
			scopeDepth -= 1;
			// Scopes are collected and checked once the outermost scope is exited.
			if (scopeDepth == 0)
			{
				int scopeCount = scopes.size();
				for (int i = 0; i < scopeCount; ++i)
				{
					checkScope((VariableScope)scopes.get(i));
				}
				scopes = null;				
			}

		}

		/**
		 * Chooses preferences and message words by scope kind. Kind 2 uses the variable settings
		 * and kind 1 the parameter settings. Any other kind turns both checks off, so it never
		 * yields a usage violation.
		 */
		private void checkScope(final VariableScope scope)
		{
			boolean notUsed;
			boolean notReferenced;
			String varText;
			String verbText;
			if (scope.getKind() == 2)
			{
				notUsed = rule.getVariableNotUsed();
				notReferenced = rule.getVariableNotReferenced();
				varText = "Variable"; //$NON-NLS-1$
				verbText = "variable" ; //$NON-NLS-1$
			}
			else if (scope.getKind() == 1)
			{
				notUsed = rule.getParameterNotUsed();
				notReferenced = rule.getParameterNotReferenced();
				varText = "Parameter"; //$NON-NLS-1$
				verbText = "parameter"; //$NON-NLS-1$
			}
			else
			{
				notUsed = false;
				notReferenced = false;
				varText = "Field"; //$NON-NLS-1$
				verbText = "field"; //$NON-NLS-1$
			}

			if (notUsed)
			{
				SimpleName[] names = scope.getNeitherAssignedNorReferenced();
				for (int i = 0; i < names.length; ++i)
				{
					SimpleName name = names[i];
					String source = getSource(name);
					String varName = name.getIdentifier();
					// The violation covers only the identifier inside the node's source. For
					// example, with the node starting at 120 and the identifier at offset 0 of its
					// source, the range is 120 to 120 plus the name length.
					int start = name.getStartPosition() + source.indexOf(varName);
					int end = start + varName.length();
					final String varKind = varText;
					final String verb = verbText;
					// Message parameters are, in order: the capitalized kind word, the name, and
					// the lower-case kind word.
					addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.variableUsage.declaredButNotUsed", //$NON-NLS-1$
						getContext(), start, end, new String[] {varKind, varName, verb}));
				}
			}
			
			if (notReferenced)
			{
				SimpleName[] names = scope.getUnreferenced();
				for (int i = 0; i < names.length; ++i)
				{
					SimpleName name = names[i];
					String source = getSource(name);
					String varName = name.getIdentifier();
					int start = name.getStartPosition() + source.indexOf(varName);
					int end = start + varName.length();
					final String varKind = varText;
					final String verb = verbText;
					addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.variableUsage.assignedButNotReferenced", //$NON-NLS-1$
						getContext(), start, end, new String[] {varKind, varName, verb}));
				}
			}
			
		}

		
		/* (non-Javadoc)
		 * @see com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener#variableDefined(com.lanrivia.assist.eclipse.analysis.general.util.VariableScope, org.eclipse.jdt.core.dom.SimpleName)
		 */
		public void variableDefined(VariableScope scope, SimpleName name)
		{
			// Only a name the scope already has state for can shadow anything. A name with no
			// state is ignored.
			String varName = name.getIdentifier();
			VariableInformation info = scope.getStateFor(name);
			if (info != null)
			{
				// Only a name defined in a kind 0 scope counts as shadowed,
				// and an instance one is not shadowed from a static scope.
				
				VariableScope scopeDefining = scope.getScopeDefining(name);
				if (scopeDefining.getKind() != 0)
					return;
				if (!info.isStatic() && scope.isStatic())
					return;
				
				boolean report;
				String varText;
				String verbText;
				// The kind tested here is the scope receiving the new definition, not the scope
				// holding the field. A kind 0 scope leaves report false, so a definition there is
				// never reported as shadowing.
				if (scope.getKind() == 2)
				{
					report= rule.getVariableShadowed();
					varText = "Variable"; //$NON-NLS-1$
					verbText = "variable"; //$NON-NLS-1$
				}
				else if (scope.getKind() == 1)
				{
					report = rule.getParameterShadowed();
					varText = "Parameter"; //$NON-NLS-1$
					verbText = "parameter"; //$NON-NLS-1$
				}
				else
				{
					report = false;
					varText = "Field"; //$NON-NLS-1$
					verbText = "field"; //$NON-NLS-1$
				}

				if (report)
				{
					String source = getSource(name);
					// The range is computed the same way as in checkScope: node start plus the
					// identifier's offset within the node source.
					int start = name.getStartPosition() + source.indexOf(varName);
					int end = start + varName.length();
					final String varKind = varText;
					final String verb = verbText;
					addViolation(new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.variableUsage.shadowsField", //$NON-NLS-1$
						getContext(), start, end, new String[] {varKind, varName, verb}));
				}
			}
			
		}

		
		/**
		 * Register this analyzer as a scope listener with the variable
		 * information assistant of the given context.
		 * 
		 * @param context the context supplying the assistant.
		 */
		protected void registerForNotification(final AnalysisContext context)
		{
	        // This can run from the constructor before createAnalysisAssistants, so it resolves
	        // and caches the class itself when the cache is still empty.
	        Class analysisClass = VariableUsageAuditRule.assistantClass;
	        if (analysisClass == null)
	        {
				try 
				{ 
					analysisClass = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant"); //$NON-NLS-1$
				} 
				catch (ClassNotFoundException ex) 
				{
					throw new NoClassDefFoundError(ex.getMessage()); 
				}
				VariableUsageAuditRule.assistantClass = analysisClass;
	        }
	        VariableInformationAssistant assistant = 
	          (VariableInformationAssistant)context.createAnalysisAssistant(analysisClass);
			// analysisEnded removes this listener through the same context call with the same
			// class. Both places must keep using one class.
			assistant.addScopeListener(this);
		}

		
		/**
		 * Perform final processing when the analysis is over.
		 */
		public void analysisEnded()
		{
			AnalysisContext context = this.context;
			Class analysisClass = VariableUsageAuditRule.assistantClass;
	        if (analysisClass == null)
	        {
				try 
				{ 
					analysisClass = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant"); //$NON-NLS-1$
				} 
				catch (ClassNotFoundException ex) 
				{
					throw new NoClassDefFoundError(ex.getMessage()); 
				}
				VariableUsageAuditRule.assistantClass = analysisClass;
	        }
	        VariableInformationAssistant assistant = 
	          (VariableInformationAssistant)context.createAnalysisAssistant(analysisClass);
			assistant.removeScopeListener(this);
		}
		
	}
	

}
