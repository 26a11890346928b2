package com.lanrivia.assist.eclipse.analysis.audit.rule.potentialRefactoring;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableInformation;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScope;
import com.lanrivia.assist.eclipse.analysis.general.util.VariableScopeListener;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Audit rule that looks for fields that are only referenced by methods
 * defined in an inner class. This code smell is suggesting that
 * a field could be a local variable of a method within the inner class.
 */
public class FieldOnlyUsedInInnerClassAuditRule extends CompilationUnitAuditRule
{
	//---------------------------------------------------------------------------------------------
	// Localizable Strings for messages
	//---------------------------------------------------------------------------------------------

	protected static final String LOCALIZEFIELD_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.fieldOnlyUsedInInnerClass.localizeField"; //$NON-NLS-1$

	//---------------------------------------------------------------------------------------------
	// FieldOnlyUsedInInnerClassAuditRule Implementation
	//---------------------------------------------------------------------------------------------

	/**
	 * Instantiate a new analyzer for this rule.
	 */
	@SuppressWarnings("unchecked")
	public Analyzer createAnalyzer(AnalysisContext analysisContext)
	{
		return new FieldOnlyUsedInInnerClassCodeAuditor(this, analysisContext, this);
	}

	/**
	 * Caches the loaded assistant class for both the rule and its auditors, so Class.forName runs
	 * only while this is still null.
	 */
	@SuppressWarnings("unchecked")
	static Class variableInformationAssistantClass = null;

	public void createAnalysisAssistants(AnalysisContext context)
	{
		Class clazz = variableInformationAssistantClass;
		if(clazz == null) {
			try {
				clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
			}
			catch (ClassNotFoundException ex) {
				// A missing class becomes an Error, so callers never have to handle a checked
				// exception.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			variableInformationAssistantClass = clazz;
		}

		context.createAnalysisAssistant(clazz);
	}

	//---------------------------------------------------------------------------------------------
	// Code auditor inner class
	//---------------------------------------------------------------------------------------------

	/**
	 * Performs the Field Only Used In Inner Class audit inside of a given AST.
	 */
	public static class FieldOnlyUsedInInnerClassCodeAuditor extends AbstractCodeAuditor
		implements VariableScopeListener
	{
		final FieldOnlyUsedInInnerClassAuditRule auditRule;
		private int scopeDepth;
		/**
		 * Kind 0 scopes collected while inside one outermost scope; null between outermost scopes.
		 */
		private ArrayList scopes;

		/**
		 * Initialize a new Field Only Used In Inner Class auditor.
		 */
		public FieldOnlyUsedInInnerClassCodeAuditor(FieldOnlyUsedInInnerClassAuditRule auditRule, AnalysisContext analysisContext, AnalysisItem parent)
		{
			super(analysisContext, parent);

			this.scopeDepth = 0;
			this.auditRule = auditRule;

			// Registering in the constructor makes scope events reach this auditor for the whole
			// analysis; analysisEnded removes the listener again.
			registerForNotification(analysisContext);
		}

		@SuppressWarnings("unchecked")
		protected void registerForNotification(AnalysisContext analysisContext)
		{
			Class clazz = variableInformationAssistantClass;
			if(clazz == null) {
				try {
					clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
				}
				catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
				variableInformationAssistantClass = clazz;
			}

			VariableInformationAssistant variableInformationAssistant = (VariableInformationAssistant) analysisContext.createAnalysisAssistant(clazz);
			variableInformationAssistant.addScopeListener(this);
		}

		@SuppressWarnings("unchecked")
		public void analysisEnded()
		{
			// stop listening for the scope events
			AnalysisContext analysisContext = this.context;
			
			Class clazz = variableInformationAssistantClass;
			if(clazz == null) {
				try {
					clazz = Class.forName("com.lanrivia.assist.eclipse.analysis.general.assistant.VariableInformationAssistant");
				}
				catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
				variableInformationAssistantClass = clazz;
			}

			VariableInformationAssistant variableInformationAssistant = (VariableInformationAssistant) analysisContext.createAnalysisAssistant(clazz);
			// Without this, the assistant would keep calling this auditor after its analysis has
			// ended.
			variableInformationAssistant.removeScopeListener(this);
		}

		//-----------------------------------------------------------------------------------------
		// AbstractCodeAuditor implementation
		//-----------------------------------------------------------------------------------------

		/**
		 * Return an analyzer for this analysis target.
		 *
		 * @return an analyzer for this analysis target
		 */
		public Analyzer getAnalyzer()
		{
			return this;
		}

		//-----------------------------------------------------------------------------------------
		// VariableScopeListener implementation
		//-----------------------------------------------------------------------------------------

		public void enteringScope(VariableScope scope)
		{
			// if top level scope, create new ArrayList
			if (this.scopeDepth == 0)
			{
				// Only the outermost scope starts a new list, so nested scopes add to the same
				// one.
				this.scopes = new ArrayList();
			}
			this.scopeDepth++;
		}

		public void variableDefined(VariableScope scope, SimpleName variable)
		{
			// nothing
		}

		public void exitingScope(VariableScope scope)
		{
			int kind = scope.getKind();

			// save off finished scopes of kind 0 for later checking
			if(kind == 0) {
				// Scopes of any other kind are dropped and never checked.
				this.scopes.add(scope);
			}

			this.scopeDepth--;
			// process scopes once we have exited all scopes
			if (this.scopeDepth == 0)
			{
				// Checking waits until the outermost scope closes, so every kept scope is checked
				// once, after all nested scopes have been exited.
				for (int i = 0, n = this.scopes.size(); i < n; i++)
				{
					checkScope((VariableScope)this.scopes.get(i));
				}
				// The next outermost scope gets a fresh list.
				this.scopes = null;
			}
		}

		/**
		 * For each private, non-static variable defined in the scope, this collects the enclosing
		 * type of every assignment and reference. A violation is reported only when exactly one
		 * type uses the field and that type is not the declaring class. A field with no uses, or
		 * used by two or more types, is not reported.
		 */
		private void checkScope(VariableScope scope)
		{
			Iterator iter = scope.getDefinedVariables();
			while(iter.hasNext()) {
				VariableInformation info = (VariableInformation)iter.next();
				if(!info.isPrivate() || info.isStatic()) continue;
	
				SimpleName variableName = info.getVariableName();
				IVariableBinding varBinding = (IVariableBinding)variableName.resolveBinding();
				// Unresolved names cannot be compared by declaring class, so they are skipped.
				if(varBinding == null) continue;
				
				ITypeBinding declaringClass = varBinding.getDeclaringClass();
				// A set makes many uses inside the same type count as one type.
				Set referencingClasses = new HashSet();
				SimpleName[] names = info.getAssignments();
				for(int i = 0; i < names.length; i++) {
					SimpleName assign = names[i];
					Object referencingClass = ASTNodeUtilities.getEnclosingTypeBinding(assign);
					// Remove case where field is assigned a value at declaration.
					if(assign.getParent() instanceof VariableDeclarationFragment && declaringClass.equals(referencingClass)) continue;
					// Because the declaration's own initializer is skipped, a field initialized
					// where it is declared but used only in one inner class is still reported.
					referencingClasses.add(referencingClass);
				}
				names = info.getReferences();
				for(int i = 0; i < names.length; i++) {
					Object referencingClass = ASTNodeUtilities.getEnclosingTypeBinding(names[i]);
					referencingClasses.add(referencingClass);
				}
				if(referencingClasses.size() == 1) {
					ITypeBinding referencingClass = (ITypeBinding)referencingClasses.iterator().next();
					if(!declaringClass.equals(referencingClass)) {
						createLocalizeFieldViolation(variableName, referencingClass.getName());
					}
				}
			}
		}

		/**
		 * Creates an audit violation for a field that is only used in an inner class.
		 *
		 * @param	fieldName
		 *				the name of the field.
		 */
		public void createLocalizeFieldViolation(SimpleName fieldName, String className)
		{
			int startIndex = fieldName.getStartPosition();
			int endIndex = startIndex + fieldName.getLength();

			// Anonymous classes have an empty name, so the message shows a quoted placeholder for
			// them instead.
			AuditViolationImpl violation =
				new AuditViolationImpl(LOCALIZEFIELD_VIOLATION_ID, getContext(),
					startIndex, endIndex, new String[] { fieldName.getIdentifier(), className.length()==0 ? "\"anonymous\"" : className });

			addViolation(violation);
		}
	}
}
