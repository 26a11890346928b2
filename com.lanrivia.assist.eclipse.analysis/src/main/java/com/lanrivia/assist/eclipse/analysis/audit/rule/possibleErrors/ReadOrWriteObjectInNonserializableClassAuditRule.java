package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.List;
import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reports a class that is not Serializable yet declares readObject, writeObject or both, with a
 * distinct violation for each case.
 */
public class ReadOrWriteObjectInNonserializableClassAuditRule 
	extends CompilationUnitAuditRule {
	
	protected static final String NONSERIALIZEABLECLASS_VIOLATION_ID = 
		"com.lanrivia.assist.eclipse.analysis.nonserializableClassDeclaresReadObjectOrWriteObject.nonSerializeableClass";
	protected static final String SOLOREADOBJECT_VIOLATION_ID = 
		"com.lanrivia.assist.eclipse.analysis.nonserializableClassDeclaresReadObjectOrWriteObject.soloReadObject";
	protected static final String SOLOWRITEOBJECT_VIOLATION_ID = 
		"com.lanrivia.assist.eclipse.analysis.nonserializableClassDeclaresReadObjectOrWriteObject.soloWriteObject";
	protected static final String IGNORESIGNATURE_PREFERENCE_SUFFIX = ".ignoreSignature";
	
	protected static final String SERIALIZABLE_CLASS_NAME = "java.io.Serializable";
	protected static final String OUTPUTSTREAM_CLASS_NAME = "java.io.ObjectOutputStream";
	protected static final String INPUTSTREAM_CLASS_NAME = "java.io.ObjectInputStream";
	protected static final String READ_METHOD_NAME = "readObject";
	protected static final String WRITE_METHOD_NAME = "writeObject";


	/**
	 * Returns whether the audit will deviate from the definition 
	 * of the <code>readObject</code> and <code>writeObject</code> 
	 * methods to 
	 * allow methods that are <b>named</b> <code>readObject</code> and 
	 * <code>writeObject</code> but do <b>not</b> have one parameter 
	 * of type  <code>java.io.ObjectInputStream</code> or 
	 * <code>java.io.ObjectOutputStream</code>, respectively.
	 * <p>
	 * Default is <code>false</code>.
	 * 
	 * @return <code>true</code> if signature detection should be ignored; 
	 * and <code>false</code> if signature detection should not be ignored
	 */
	public boolean getIgnoreSignature() {
		// The preference name is the rule identifier plus ".ignoreSignature", e.g. "x.rule"
		// becomes "x.rule.ignoreSignature". It must match the name built in setIgnoreSignature.
		String preferenceName = 
			new StringBuffer(String.valueOf(getPreferenceIdentifier()))
				.append(IGNORESIGNATURE_PREFERENCE_SUFFIX)
				.toString();
		// Ensure we have a default value
		getPreferenceStore().setDefault(preferenceName, false);
		return getPreferenceStore().getBoolean(preferenceName);
	}
	
	/**
	 * Sets whether the audit will deviate from the definition 
	 * of the <code>readObject</code> and <code>writeObject</code> 
	 * methods to 
	 * allow methods that are <b>named</b> <code>readObject</code> and 
	 * <code>writeObject</code> but do <b>not</b> have one parameter 
	 * of type  <code>java.io.ObjectInputStream</code> or 
	 * <code>java.io.ObjectOutputStream</code>, respectively.
	 * <p>
	 * Default is <code>false</code>.
	 * 
	 * @param ignoreSignature <code>true</code> if signature detection should be ignored; 
	 * and <code>false</code> if signature detection should not be ignored
	 */
	public void setIgnoreSignature(boolean ignoreSignature) {
		// This is built the same way as in getIgnoreSignature. Changing only one of the two would
		// split the setting.
		String preferenceName = 
			new StringBuffer(String.valueOf(getPreferenceIdentifier()))
				.append(IGNORESIGNATURE_PREFERENCE_SUFFIX)
				.toString();
		getPreferenceStore().setValue(preferenceName, ignoreSignature);
	}	
	
	/**
	 * Returns the audit rule specific AST visitor
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new ReadOrWriteObjectInNonserializableClassCodeAuditor(this, context, this);
	}
	
	/**
	 * There is one record per type declaration being visited. Nested types get their own record,
	 * so their methods do not mark the enclosing type.
	 */
	protected static class AnalysisRecord {
		protected boolean readMethod = false;
		protected boolean writeMethod = false;
	}
	
	public static class ReadOrWriteObjectInNonserializableClassCodeAuditor extends AbstractCodeAuditor {

		final ReadOrWriteObjectInNonserializableClassAuditRule rule;
		
		public ReadOrWriteObjectInNonserializableClassCodeAuditor(
				ReadOrWriteObjectInNonserializableClassAuditRule rule,
				AnalysisContext context,
				AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			// Stack depth follows type nesting (TypeDeclaration, EnumDeclaration and
			// AnonymousClassDeclaration): a record is pushed on visit and popped on endVisit.
			methodRecords = new Stack();
		}		
		

		/**
		 * Holds the analysis results until the audit has gathered all the information
		 * its going to get about the type, e.g., after we've seen all the methods and
		 * fields declared on the type.
		 */
		private Stack methodRecords;

		/**
		 * <p>
		 * The JavaDoc in <code>java.io.Serializable</code> states that if a method 
		 * is declared by a class:
		 * </p>
		 * <i>
		 * "private void readObject(ObjectInputStream stream) throws IOException, 
		 *  ClassNotFoundException"
		 * </i>
		 * or
		 * <i> 
		 * "private void writeObject(ObjectOutputStream stream) throws IOException"
		 * </i>
		 * <p>
		 * then the method should be used when serializing that object.  If the
		 * class does not declare the method, then a generic serialization mechanism
		 * will be used.
		 * </p>
		 * <p>
		 * Furthermore, classes that do <b>not</b> implement <code>java.io.Serializable</code>
		 * do <b>not</b> need to have <code>readObject</code> or <code>writeObject</code> 
		 * methods.
		 * </p>
		 * <p>
		 * Report a violation when a <b>non-Serializable</b> <code>class</code> declares both
		 * <code>readObject</code> and <code>writeObject</code> methods.  Report a 
		 * separate violation if only one is declared (<code>readObject</code> or 
		 * <code>writeObject</code>, respectively).
		 */		
		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
		 */
		public boolean visit(MethodDeclaration node) {
			SimpleName name = node.getName();
			String identifier = name.getIdentifier();
			// The name is checked first, so the preference read and binding resolution happen only
			// for readObject and writeObject.
			if (identifier.equals(READ_METHOD_NAME)) { // Quick, non-expensive check based just on name
				// Only the name and the parameter decide a match. Return type, modifiers and
				// throws clause are not checked.
				if (rule.getIgnoreSignature() || 
					matchParameterType(node, INPUTSTREAM_CLASS_NAME)) {
					// Marks the record of the innermost type being visited. Anonymous classes and
					// enums have their own record, so their methods do not count toward it.
					AnalysisRecord record = (AnalysisRecord) methodRecords.peek();
					record.readMethod = true;
				}
			}
			else if (identifier.equals(WRITE_METHOD_NAME)) { // Quick, non-expensive check based just on name
				if (rule.getIgnoreSignature() || 
					matchParameterType(node, OUTPUTSTREAM_CLASS_NAME)) {
					AnalysisRecord record = (AnalysisRecord) methodRecords.peek();
					record.writeMethod = true;					
				}
			}
			return true;
		}
		
		protected boolean matchParameterType(MethodDeclaration node, String paramTypeName) {
			List params = node.parameters();
			// Exactly one parameter is required, so readObject() or readObject(ObjectInputStream,
			// int) never match.
			if (params.size() != 1 ) {
				return false;
			}
			SingleVariableDeclaration param = (SingleVariableDeclaration) params.get(0);
			// Extra dimensions are brackets after the parameter name, as in "ObjectInputStream
			// s[]", and they make the parameter an array.
			if (param.getExtraDimensions() > 0) {
				return false;
			}
			Type type = param.getType();
			if ((type.isArrayType() || type.isPrimitiveType())) {
				return false;
			}
			// The comparison uses the fully qualified name, so a same-named class in another
			// package does not match.
			ITypeBinding binding = type.resolveBinding();
			String fqn = ASTNodeUtilities.getFullyQualifiedName(binding);
			return paramTypeName.equals(fqn);
		}				

		
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public boolean visit(TypeDeclaration node) {
			// Returning true lets the methods and nested types inside be visited.
			methodRecords.push(new AnalysisRecord());
			return true;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.TypeDeclaration)
		 */
		public void endVisit(TypeDeclaration node) {
			// The record is popped before the Serializable check so the stack stays balanced when
			// returning early.
			AnalysisRecord record = (AnalysisRecord) methodRecords.pop();
			// A type matching java.io.Serializable by isTypeOrSubtype is not reported.
			if (ITypeBindingUtilities.isTypeOrSubtype(node.resolveBinding(), SERIALIZABLE_CLASS_NAME)) {
				return;
			}
			// Both methods give one combined violation, only one gives the matching solo
			// violation, and neither gives none.
			if (record.readMethod) {
				if (record.writeMethod) {
					createNonSerializeableClassViolation(node);
				}
				else {
					createSoloReadObjectViolation(node);
				}
			}
			else if (record.writeMethod) {
				createSoloWriteObjectViolation(node);
			}			
		}	
		
		public boolean visit(AnonymousClassDeclaration node) {
			methodRecords.push(new AnalysisRecord());
			return true;
		}

		public void endVisit(AnonymousClassDeclaration node) {
			methodRecords.pop();
		}

		public boolean visit(EnumDeclaration node) {
			methodRecords.push(new AnalysisRecord());
			return true;
		}

		public void endVisit(EnumDeclaration node) {
			methodRecords.pop();
		}

		public void createNonSerializeableClassViolation(ASTNode node) {
			// The range covers the whole type declaration, and no message parameters are passed.
			int sp = node.getStartPosition();
			int ep = sp + node.getLength();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						NONSERIALIZEABLECLASS_VIOLATION_ID, 
						getContext(), 
						sp, 
						ep, 
						AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}

		public void createSoloReadObjectViolation(ASTNode node) {
			int sp = node.getStartPosition();
			int ep = sp + node.getLength();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						SOLOREADOBJECT_VIOLATION_ID, 
						getContext(), 
						sp, 
						ep, 
						AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}
		
		public void createSoloWriteObjectViolation(ASTNode node) {
			int sp = node.getStartPosition();
			int ep = sp + node.getLength();
			AuditViolationImpl violation = 
				new AuditViolationImpl(
						SOLOWRITEOBJECT_VIOLATION_ID, 
						getContext(), 
						sp, 
						ep, 
						AbstractAuditRule.EMPTY_PARAMETERS);
			addViolation(violation);
		}		
	}
}
