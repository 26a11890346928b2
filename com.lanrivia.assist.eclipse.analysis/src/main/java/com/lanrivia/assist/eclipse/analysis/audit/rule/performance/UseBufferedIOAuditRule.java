package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPDeclarationAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * A CompilationUnitAuditRule that recommends the use of buffered IO
 * implementations.
 * It finds creations of instances of InputStream, OutputStream, Reader, Writer,
 * and all of their subclasses. Any creations that are not buffered themselves,
 * do not wrap a buffered stream and are not wrapped by a buffered stream are
 * reported together with the buffered type that could be used instead.
 * 
 */
public class UseBufferedIOAuditRule extends CompilationUnitAuditRule {
    /** Creates a new instance of UseBufferedIOAuditRule */
    public UseBufferedIOAuditRule() {
        // The superclass's no-argument constructor does all setup; this rule keeps no state of its
        // own.
        super();
    }
    
    /**
     * The UseBufferedIOAuditRule is applicable to Java compilation units
     * and JSP declarations.
     */
    public boolean isAppropriateFor(AnalysisTargetType targetType) {
        // Any other target type makes the rule inapplicable, so no analyzer runs for it.
        if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
            !(targetType instanceof JSPDeclarationAnalysisTargetType)) return false;
        return true;
    }
    
    /** Reinforces the above method. */
    public boolean isAppropriateFor(AnalysisTarget target) {
        if (!(target instanceof CompilationUnitAnalysisTarget) &&
        !(target instanceof JSPDeclarationAnalysisTarget)) return false;
        return true;
    }
    
    /** Returns the implementation of the Analyzer interface for this rule. */
    public Analyzer createAnalyzer(AnalysisContext context) {
        // The rule is passed twice, once as the owning rule and once as the analysis item for the
        // auditor's base class.
        return new UseBufferedIOCodeAuditor(this, context, this);
    }
    
        
    // ******************************************************************
    // *** INNER CLASSES **********************************************
    // ******************************************************************
    
    /**
     * All instances of I/O classes are tracked by their instantiated types.
     * Values passed into a creation are linked to the created value, so that
     * buffering can be found through the chain of wrapped and wrapping streams.
     * Creations that remain unbuffered when their scope is left are reported.
     * 
     * The instantiated types must be specified for checking. See Value.TYPE_MAP
     * for details on which types are searched for.
     */
    public static class UseBufferedIOCodeAuditor extends AbstractCodeAuditor {
        final UseBufferedIOAuditRule rule;
        private ExecutionContext executionContext;
        /** Creates a new instance of UseBufferedIOCodeAuditor */
        public UseBufferedIOCodeAuditor(UseBufferedIOAuditRule rule, AnalysisContext context, AnalysisItem item) {
            super(context, item);
            this.rule = rule;
            
            // create default scoping block so that all sub-trees are under one
            // execution context
            enterScope();
        }
        
        public void endVisit(Assignment node) {
            // Child nodes are visited before endVisit, so any value for the right-hand side is
            // already keyed by that expression node here.
            Value value = executionContext.getValue(node.getRightHandSide());
            if (value != null) {
                // Only a field access, qualified name or simple name yields a binding; other
                // left-hand sides, such as array elements, leave the value untracked.
                IVariableBinding binding = getBinding(node.getLeftHandSide());
                if (binding != null) executionContext.associate(binding, value);
            }
        }
        
        public void endVisit(CastExpression node) {
            Value value = executionContext.getValue(node.getExpression());
            if (value != null) executionContext.associate(node, value);
        }
        
        public void endVisit(ClassInstanceCreation node) {
            // find type
            ITypeBinding type = node.resolveTypeBinding();
            
            // if unknown, error in type resolution so quit
            if (type == null) return;
            
            // get the values passed into this creation for nested buffering
            List arguments = node.arguments();
            int argumentCount = arguments.size();
            Value[] argumentValues = new Value[argumentCount];
            // Untracked arguments, such as a file name or buffer size, give null entries; forType
            // skips them.
            for (int i = 0; i < argumentCount; i++)
                argumentValues[i] = executionContext.getValue((Expression) arguments.get(i));
            
            // create a value of this type
            Value value = Value.forType(type, argumentValues);
            
            // associate the value with this creation
            if (value != null) executionContext.associate(node, value);
        }
        
        public void endVisit(FieldAccess node) {
            // The binding may be null. HashMap.get(null) then returns null, because associate is
            // never called with a null binding in this class.
            IVariableBinding binding = ASTNodeUtilities.resolveFieldBinding(node);
            Value value = executionContext.getValue(binding);
            if (value != null) executionContext.associate(node, value);
        }
        
        public boolean visit(FieldDeclaration node) {
            // Creations in a field initializer are judged and reported when this declaration ends,
            // apart from method bodies.
            enterScope();
            return true;
        }
        
        public void endVisit(FieldDeclaration node) {
            exitScope();
        }
        
        public boolean visit(Initializer node) {
            enterScope();
            return true;
        }
        
        public void endVisit(Initializer node) {
            exitScope();
        }
        
        public boolean visit(MethodDeclaration node) {
            // Each method gets a fresh scope. Lookups never consult outer contexts, so values
            // recorded outside the method are not seen inside it.
            enterScope();
            
            // add parameters to scope to establish that they are usable and should
            // be reported if the creations are unbuffered
            List parameters = node.parameters();
            int parameterCount = parameters.size();
            SingleVariableDeclaration declaration;
            IVariableBinding binding;
            Value value;
            for (int i = 0; i < parameterCount; i++) {
                declaration = (SingleVariableDeclaration) parameters.get(i);
                binding = declaration.resolveBinding();
                // An unresolved parameter stops registration of it and every later parameter, but
                // the body is still visited.
                if (binding == null) return true;
                // A parameter value is never keyed by a creation node, so it is never reported
                // itself. It can still buffer what it is passed to. For example, a
                // BufferedInputStream parameter passed to new InputStreamReader(in) makes that
                // reader buffered.
                value = Value.forType(binding.getType(), Value.EMPTY_LIST);
                if (value != null) executionContext.associate(binding, value);
            }
            
            return true;
        }
        
        public void endVisit(MethodDeclaration node) {
            exitScope();
        }
        
        public void endVisit(ParenthesizedExpression node) {
            // pass the value of the inner expression through to the parentheses
            Value value = executionContext.getValue(node.getExpression());
            if (value != null) executionContext.associate(node, value);
        }
        
        public void endVisit(QualifiedName node) {
            // find associated value for the name
            IBinding binding = node.resolveBinding();
            Value value;
            
            // if a binding was found and it is a variable, then the qualified name could
            // be for a constant or variable, but only the later could have an associated
            // value anyway so checking the context is safe regardless
            if (binding instanceof IVariableBinding) {
                value = executionContext.getValue((IVariableBinding) binding);
                if (value != null) executionContext.associate(node, value);
            }
        }
        
        public void endVisit(SimpleName node) {
            // find associated value for the name
            IBinding binding = node.resolveBinding();
            Value value;
            
            // if a binding was found and it is a variable, then the simple name could
            // be for a constant or variable, but only the later could have an associated
            // value anyway so checking the context is safe regardless
            if (binding instanceof IVariableBinding) {
                value = executionContext.getValue((IVariableBinding) binding);
                if (value != null) executionContext.associate(node, value);
            }
        }
        
        public void endVisit(VariableDeclarationFragment node) {
            // associate the value of the initializer with the declared variable
            Value value = executionContext.getValue(node.getInitializer());
            if (value != null)  {
                IVariableBinding binding = node.resolveBinding();
                if (binding != null) executionContext.associate(binding, value);
            }
        }
        
        private void enterScope() {
            // The new context chains to the current one. The constructor's call creates the root,
            // whose outer context is null.
            executionContext = new ExecutionContext(executionContext);
        }
        
        private void exitScope() {
            // report any unbuffered creations
            ArrayList unbufferedCreations = executionContext.getUnbufferedCreations();
            int count = unbufferedCreations.size();
            ClassInstanceCreation creation;
            Value value;
            for (int i = 0; i < count; i++) {
                creation = (ClassInstanceCreation) unbufferedCreations.get(i);
                // The key came from this context's map, so the value cannot be null.
                value = executionContext.getValue(creation);
                reportViolation(creation, value.getTypeName(), value.getBufferedTypeName());
            }
            // The inner scope's map is dropped, so its creations are never reported a second time
            // by an outer scope.
            executionContext = executionContext.getOuterContext();
        }
        
        private IVariableBinding getBinding(Expression expression) {
            // find the variable binding for the expression
            if (expression instanceof FieldAccess) {
                FieldAccess fieldAccess = (FieldAccess) expression;
                return ASTNodeUtilities.resolveFieldBinding(fieldAccess);
            } else if (expression instanceof QualifiedName) {
                IBinding binding = ((QualifiedName) expression).resolveBinding();
                if (binding instanceof IVariableBinding) return (IVariableBinding) binding;
            } else if (expression instanceof SimpleName) {
                IBinding binding = ((SimpleName) expression).resolveBinding();
                if (binding instanceof IVariableBinding) return (IVariableBinding) binding;
            }
            return null;
        }
        
        private void reportViolation(ClassInstanceCreation node, String unbufferedTypeName, String bufferedTypeName) {
            // The end offset is exclusive. For example, start 120 and length 25 give 145.
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();
            
            // The message parameters are the unbuffered type first, then the suggested buffered
            // type. The resolution parameters below repeat them.
            AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.useBufferedIO.unbuffered",
            getContext(), startIndex, endIndex, new String[] { unbufferedTypeName, bufferedTypeName });
            violation.setResolutionParameter("recommendationParam1", unbufferedTypeName);
            violation.setResolutionParameter("recommendationParam2", bufferedTypeName);
            addViolation(violation);
        }
    }
    
    /** Maps variables and AST nodes to their values. */
    public static class ExecutionContext {
        private ExecutionContext outerContext;
        /**
         * Keys mix variable bindings and AST nodes. One Value is often stored under several keys:
         * the creation node, a variable, and names or parentheses that refer to it.
         */
        private HashMap valueMap = new HashMap();
        
        /** Creates a new instance of ExecutionContext */
        public ExecutionContext(ExecutionContext outerContext) {
            this.outerContext = outerContext;
        }
        
        /** Returns the execution context immediately above this one in the hierarchy. */
        public ExecutionContext getOuterContext() {
            return outerContext;
        }
        
        /** Associates a value with a variable. */
        public void associate(IVariableBinding binding, Value value) {
            valueMap.put(binding, value);
        }
        
        /** Associates a value with an AST node. */
        public void associate(ASTNode node, Value value) {
            valueMap.put(node, value);
        }
        
        /** Retrieves the value for the variable. */
        public Value getValue(IVariableBinding binding) {
            return (Value) valueMap.get(binding);
        }
        
        /** Retrieves the value for the AST node. */
        public Value getValue(ASTNode node) {
            return (Value) valueMap.get(node);
        }
        
        /** Returns all unbuffered creations. */
        public ArrayList getUnbufferedCreations() {
            // Only creation-node keys are counted, so a value also stored under a variable or name
            // is reported once.
            ArrayList unbufferedCreations = new ArrayList();
            Object key;
            Value value;
            Iterator keys = valueMap.keySet().iterator();
            while (keys.hasNext()) {
                key = keys.next();
                if (key instanceof ClassInstanceCreation) {
                    value = (Value) valueMap.get(key);
                    if (!value.isBuffered()) unbufferedCreations.add(key);
                }
            }
            return unbufferedCreations;
        }
        
        /** Returns all unbuffered values. */
        public ArrayList getUnbufferedValues() {
            // A Value stored under several keys appears once per key in this list.
            ArrayList unbufferedValues = new ArrayList();
            Value value;
            Iterator values = valueMap.values().iterator();
            while (values.hasNext()) {
                value = (Value) values.next();
                if (!value.isBuffered()) unbufferedValues.add(value);
            }
            return unbufferedValues;
        }
    }
    
    /** Captures type information of values. */
    public static class Value {
        private ITypeBinding type;
        private String rootTypeName;
        private String bufferedTypeName;
        private boolean isBuffered;
        private ArrayList innerValues;
        private ArrayList outerValues;
        
        /** Creates a new instance of Value. */
        private Value(ITypeBinding type, String rootTypeName, String bufferedTypeName, boolean isBuffered) {
            this.type = type;
            this.rootTypeName = rootTypeName;
            this.bufferedTypeName = bufferedTypeName;
            this.isBuffered = isBuffered;
        }
        
        /**
         * A convenience constant that represents the empty list of Value instances,
         * so that calls to forType() can use it rather than re-instantiate common
         * list types.
         */
        public static final Value[] EMPTY_LIST = new Value[0];
        
        /** The types from which instances with unbuffered values can be derived. */
        private static String[][] TYPE_MAP = new String[][] {
            // class, buffered class
            { "java.io.InputStream", "java.io.BufferedInputStream" },
            { "java.io.OutputStream", "java.io.BufferedOutputStream" },
            { "java.io.Reader", "java.io.BufferedReader" },
            { "java.io.Writer", "java.io.BufferedWriter" },
        };
        
        /**
         * Returns an instance of a Value that represents the type, if the type is
         * a tracked type, and returns null otherwise.
         * The non-null supplied argument values are linked as inner values of the
         * new Value, and the new Value as their outer value.
         */
        public static Value forType(ITypeBinding type, Value[] argumentValues) {
            // if type matches any of the roots, then create a Value for it
            for (int i = 0; i < Value.TYPE_MAP.length; i++) {
                // The first row whose root type matches wins. For example, FileInputStream matches
                // the InputStream row, gets BufferedInputStream as its suggestion and is not
                // inherently buffered.
                String rootTypeName = Value.TYPE_MAP[i][0];
                String bufferedTypeName = Value.TYPE_MAP[i][1];
                
                // if there is a root type match, then the value is an instance of a specific type
                // that needs to be investigated for buffered usage; otherwise, null is returned
                if (ITypeBindingUtilities.isTypeOrSubtype(type, rootTypeName)) {
                    // is it buffered?
                    boolean isBuffered = ITypeBindingUtilities.isTypeOrSubtype(type, bufferedTypeName);
                    
                    // create the Value instance
                    Value value = new Value(type, rootTypeName, bufferedTypeName, isBuffered);
                    
                    // associate any values passed in to this creation
                    for (int j = 0; j < argumentValues.length; j++) {
                        // The two links go both ways. For new BufferedReader(new FileReader(f)),
                        // the FileReader value gets the BufferedReader as its outer value and so
                        // counts as buffered.
                        if (argumentValues[j] != null) {
                            value.addInnerValue(argumentValues[j]);
                            argumentValues[j].addOuterValue(value);
                        }
                    }
                    return value;
                }
            }
            // Types outside TYPE_MAP get no Value, so they are never associated, linked or
            // reported.
            return null;
        }
        
        /** Returns the type that this value instantiates. */
        public ITypeBinding getType() {
            return type;
        }
        
        /** Returns the name of the type that this value instantiates. */
        public String getTypeName() {
            // This is the fully qualified name of the instantiated type, not the root type, and is
            // used as the first message parameter.
            return ASTNodeUtilities.getFullyQualifiedName(type);
        }
        
        public String getRootTypeName() {
            return rootTypeName;
        }
        
        public String getBufferedTypeName() {
            return bufferedTypeName;
        }
        
        /** Returns true if the value is associated with a buffered stream instance. */
        public boolean isBuffered() {
            // A value counts as buffered if it is of a buffered type, or if a buffered type is
            // reachable purely inward or purely outward through the wrapping links.
            if (isInherentlyBuffered() || isBufferedByInner() || isBufferedByOuter()) return true;
            return false;
        }
        
        /** Tracks a value that was passed to this value's creation. */
        public void addInnerValue(Value value) {
            // The list is created lazily; null means nothing was passed to this creation.
            if (innerValues == null) innerValues = new ArrayList();
            innerValues.add(value);
        }
        
        /** Tracks a value whose creation this value was passed to. */
        public void addOuterValue(Value value) {
            if (outerValues == null) outerValues = new ArrayList();
            outerValues.add(value);
        }
        
        /** Returns true if this value is of a buffered stream type. */
        private boolean isInherentlyBuffered() {
            return isBuffered;
        }
        
        /**
         * Returns true if any of the inner values or their inner values, any value that
         * was passed to the creation of this value, is inherently buffered, i.e., this
         * stream instance wraps an instance of a buffered stream.
         */
        private boolean isBufferedByInner() {
            // if nothing was wrapped, then not buffered by an inner value
            if (innerValues == null) return false;
            
            Value value;
            int count = innerValues.size();
            for (int i = 0; i < count; i++) {
                value = (Value) innerValues.get(i);
                
                // if inner value is inherently buffered then value is considered buffered
                if (value.isInherentlyBuffered() || value.isBufferedByInner()) return true;
            }
            return false;
        }
        
        /**
         * Returns true if any of the outer values or their outer values, any value whose
         * creation this value was passed to, is inherently buffered, i.e., this stream
         * instance is wrapped by an instance of a buffered stream.
         */
        private boolean isBufferedByOuter() {
            // if not used in a wrapping expression, then not buffered by an outer value
            if (outerValues == null) return false;
            
            Value value;
            int count = outerValues.size();
            for (int i = 0; i < count; i++) {
                value = (Value) outerValues.get(i);
                
                // if outer value is inherently buffered then value is considered buffered
                if (value.isInherentlyBuffered() || value.isBufferedByOuter()) return true;
            }
            return false;
        }
        
    }
}
