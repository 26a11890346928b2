/*
 * Reports three kinds of member-ordering problems inside type bodies. The first is a main method
 * followed by other members. The second is members that share a name but are not next to each
 * other. The third is members that break the order of a configurable ordering strategy. Each
 * setting is stored in the preference store under the rule's identifier plus a suffix, and the
 * auditor reads it through the rule while visiting. The auditor keeps four parallel stacks with
 * one frame per type body, pushed in each visit and popped in the matching endVisit. Member checks
 * look only at the top frame, so every member is judged against its own enclosing type.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.strategy.IMemberOrderingStrategy;
import com.lanrivia.assist.eclipse.analysis.audit.strategy.MemberOrderingStrategy;
import com.lanrivia.assist.eclipse.analysis.audit.strategy.MemberOrderingStrategyFactory;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * An audit rule that checks the order of the members declared in a type.
 *
 */
public class TypeMemberOrderingAuditRule extends CompilationUnitAuditRule {
    /**
     * Each suffix is appended to the rule's preference identifier to form a preference key. The
     * main, grouping and ordering suffixes also form the identifiers of the violations this rule
     * reports.
     */
    protected static final String MAIN_SHOULD_BE_LAST_PREFERENCE_SUFFIX = ".mainShouldBeLast";
    protected static final String GROUP_MEMBERS_BY_NAME_PREFERENCE_SUFFIX = ".groupMembersByName";
    protected static final String ORDER_ALL_MEMBERS_PREFERENCE_SUFFIX = ".orderAllMembers";
    protected static final String ORDER_ALL_MEMBERS_RULE_NAME_PREFERENCE_SUFFIX = ".orderAllMembersRuleName";
    private static final String IGNORE_ORDER_DEPENDENT_MEMBERS_PREFERENCE_SUFFIX = ".ignoreOrderDependentMembers";

    public TypeMemberOrderingAuditRule() {
        super();
    }
    
    public int getDefaultSeverity() {
        return LOW_SEVERITY;
    }
    
    /**
     * Every boolean setting here defaults to true, so main-last, grouping and ordering checks are
     * all on until turned off.
     */
    public boolean getMainShouldBeLast() {
        return getBooleanPreference(MAIN_SHOULD_BE_LAST_PREFERENCE_SUFFIX, true);
    }
    
    public void setMainShouldBeLast(boolean value) {
        setBooleanPreference(MAIN_SHOULD_BE_LAST_PREFERENCE_SUFFIX, value, true);
    }
    
    public boolean getGroupMembersByName() {
        return getBooleanPreference(GROUP_MEMBERS_BY_NAME_PREFERENCE_SUFFIX, true);
    }
    
    public void setGroupMembersByName(boolean value) {
        setBooleanPreference(GROUP_MEMBERS_BY_NAME_PREFERENCE_SUFFIX, value, true);
    }

    public boolean getOrderAllMembers() {
        return getBooleanPreference(ORDER_ALL_MEMBERS_PREFERENCE_SUFFIX, true);
    }
    
    public void setOrderAllMembers(boolean value) {
        setBooleanPreference(ORDER_ALL_MEMBERS_PREFERENCE_SUFFIX, value, true);
    }

    /**
     * The default is registered before reading, so an unset key yields the alphabetical strategy
     * name. That name is passed to the strategy factory and is also shown as the last argument of
     * ordering violations.
     */
    public String getOrderAllMembersRuleName() {
        String preferenceName = getPreferenceIdentifier() + ORDER_ALL_MEMBERS_RULE_NAME_PREFERENCE_SUFFIX;
        getPreferenceStore().setDefault(preferenceName, MemberOrderingStrategy.ALPHABETICAL);
        return getPreferenceStore().getString(preferenceName);
    }
    
    public void setOrderAllMembersRuleName(String ruleName) {
        String preferenceName = getPreferenceIdentifier() + ORDER_ALL_MEMBERS_RULE_NAME_PREFERENCE_SUFFIX;
        getPreferenceStore().setValue(preferenceName, ruleName);
    }

    public boolean getIgnoreOrderDependentMembers() {
        return getBooleanPreference(IGNORE_ORDER_DEPENDENT_MEMBERS_PREFERENCE_SUFFIX, true);
    }
    
    public void setIgnoreOrderDependentMembers(boolean ignore) {
        setBooleanPreference(IGNORE_ORDER_DEPENDENT_MEMBERS_PREFERENCE_SUFFIX, ignore, true);
    }
    
    /**
     * The rule is passed twice: as the rule the auditor reads settings from, and as the analysis
     * item.
     */
    public Analyzer createAnalyzer(AnalysisContext context) {
		return new TypeMemberOrderingCodeAuditor(this, context, this);
	}

	public static class TypeMemberOrderingCodeAuditor extends AbstractCodeAuditor {
	    /**
	     * The four stacks move together, and index i of each belongs to the same enclosing type
	     * body; a visit that pushes one must push all four.
	     */
	    private Stack strategyStack;                            // Elements are IMemberOrderingStrategy
	    private Stack mainStack;                                // Elements are MethodDeclaration
	    /**
	     * Top is true while a main-not-last violation may still be reported for the current type.
	     * It is cleared after the first report, so each type body reports at most once.
	     */
	    private BooleanStack shouldReportMainNotLast;           // Elements are Boolean
	    /**
	     * Top holds the member names already seen in the current type, in declaration order and
	     * with repeats, for the grouping check.
	     */
	    private Stack nameStack;                                // Elements are ArrayList of String
	    final TypeMemberOrderingAuditRule rule;
	    
	    public TypeMemberOrderingCodeAuditor(TypeMemberOrderingAuditRule rule, AnalysisContext context, AnalysisItem item) {
	        super(context, item);
	        this.rule = rule;
	        strategyStack       = new Stack();
	        mainStack           = new Stack();
	        shouldReportMainNotLast = new BooleanStack();
	        nameStack           = new Stack();
        }
	    
        /**
         * A declaration whose parent is a class, enum or annotation type is itself a member of
         * that parent. It is therefore checked against the parent's frame before its own frame is
         * pushed. Declarations with any other parent, such as a compilation unit or an anonymous
         * class, skip these checks.
         */
        public boolean visit(AnnotationTypeDeclaration node) {
            int nodeType = node.getParent().getNodeType();
            if (   nodeType == ASTNode.TYPE_DECLARATION
            	|| nodeType == ASTNode.ANNOTATION_TYPE_DECLARATION
            	|| nodeType == ASTNode.ENUM_DECLARATION) {
                checkMainIsLast();
                String name = node.getName().getIdentifier();
                checkGroupedByName(name, node);                
    	        checkAllMembersOrder(name, node);
            }
            // Settings are read again at each type entry. A null main entry means no main method
            // has been seen yet in this body.
            strategyStack.push(MemberOrderingStrategyFactory.getStrategyFor(rule.getOrderAllMembersRuleName(), rule.getIgnoreOrderDependentMembers()));
            mainStack.push(null);
            shouldReportMainNotLast.push(rule.getMainShouldBeLast());
            nameStack.push(new ArrayList());
            return true;
        }
        
        /**
         * Popping all four stacks restores the enclosing type's frame, so the members that follow
         * a nested type are checked against the outer type again.
         */
        public void endVisit(AnnotationTypeDeclaration node) {
            strategyStack.pop();
            mainStack.pop();
            shouldReportMainNotLast.pop();
            nameStack.pop();
        }
	    
        /**
         * An anonymous class is an expression, not a named member, so it gets only a fresh frame
         * and no member checks of its own.
         */
        public boolean visit(AnonymousClassDeclaration node) {
            strategyStack.push(MemberOrderingStrategyFactory.getStrategyFor(rule.getOrderAllMembersRuleName(), rule.getIgnoreOrderDependentMembers()));
            mainStack.push(null);
            shouldReportMainNotLast.push(rule.getMainShouldBeLast());
            nameStack.push(new ArrayList());
            return true;
        }
        
        public void endVisit(AnonymousClassDeclaration node) {
            strategyStack.pop();
            mainStack.pop();
            shouldReportMainNotLast.pop();
            nameStack.pop();
        }
        
        /**
         * Same handling as annotation types: the check applies as a member of an enclosing type,
         * then a new frame is pushed.
         */
        public boolean visit(EnumDeclaration node) {
            int nodeType = node.getParent().getNodeType();
            if (   nodeType == ASTNode.TYPE_DECLARATION
            	|| nodeType == ASTNode.ANNOTATION_TYPE_DECLARATION
            	|| nodeType == ASTNode.ENUM_DECLARATION) {
                checkMainIsLast();
                String name = node.getName().getIdentifier();
                checkGroupedByName(name, node);                
    	        checkAllMembersOrder(name, node);
            }
            strategyStack.push(MemberOrderingStrategyFactory.getStrategyFor(rule.getOrderAllMembersRuleName(), rule.getIgnoreOrderDependentMembers()));
            mainStack.push(null);
            shouldReportMainNotLast.push(rule.getMainShouldBeLast());
            nameStack.push(new ArrayList());
            return true;
        }
        
        public void endVisit(EnumDeclaration node) {
            strategyStack.pop();
            mainStack.pop();
            shouldReportMainNotLast.pop();
            nameStack.pop();
        }
	    
        /**
         * Any non-main member proves that a recorded main is not last. Every fragment name is
         * checked for grouping, but ordering uses only the first fragment's name. For example,
         * "int b, a;" is ordered as "b".
         */
        public boolean visit(FieldDeclaration node) {
            checkMainIsLast();
            Iterator fragments = node.fragments().iterator();
            String name = null;
            while (fragments.hasNext()) {
                VariableDeclarationFragment fragment = (VariableDeclarationFragment)fragments.next();
                if (name == null) {
                    name = fragment.getName().getIdentifier();
                }
                checkGroupedByName(fragment.getName().getIdentifier(), node);
            }
            checkAllMembersOrder(name, node);
            return true;
        }
	    
        /**
         * Initializers have no name, so they take no part in grouping and pass null to the
         * ordering strategy.
         */
        public boolean visit(Initializer node) {
            checkMainIsLast();
            checkAllMembersOrder(null, node);
            return true;
        }
	    
        /**
         * A main method replaces the null placeholder on top (pop then push keeps the stack depth)
         * and does not itself trigger the check. For example, in main() followed by foo(),
         * visiting foo finds main on the stack and reports at main's source range.
         */
        public boolean visit(MethodDeclaration node) {
            if ( ASTNodeUtilities.isMainMethod(node) ) {
                mainStack.pop();
                mainStack.push(node);
            } else {
                checkMainIsLast();
            }
	        String name = node.getName().getIdentifier();
            checkGroupedByName(name, node);
	        checkAllMembersOrder(name, node);
            return true;
        }
        
        /**
         * Member types are checked like fields and methods, so a nested class declared after main
         * also triggers the main-not-last report.
         */
        public boolean visit(TypeDeclaration node) {
            int nodeType = node.getParent().getNodeType();
            if (   nodeType == ASTNode.TYPE_DECLARATION
            	|| nodeType == ASTNode.ANNOTATION_TYPE_DECLARATION
            	|| nodeType == ASTNode.ENUM_DECLARATION) {
                checkMainIsLast();
                String name = node.getName().getIdentifier();
                checkGroupedByName(name, node);                
    	        checkAllMembersOrder(name, node);
            }
            strategyStack.push(MemberOrderingStrategyFactory.getStrategyFor(rule.getOrderAllMembersRuleName(), rule.getIgnoreOrderDependentMembers()));
            mainStack.push(null);
            shouldReportMainNotLast.push(rule.getMainShouldBeLast());
            nameStack.push(new ArrayList());
            return true;
        }
        
        public void endVisit(TypeDeclaration node) {
            strategyStack.pop();
            mainStack.pop();
            shouldReportMainNotLast.pop();
            nameStack.pop();
        }
	    
        /**
         * The violation spans the main method's own source range and names it. Clearing the flag
         * stops every later member in the same body from reporting again.
         */
        private void checkMainIsLast() {
            MethodDeclaration mainMethod = (MethodDeclaration)mainStack.peek();
            if (shouldReportMainNotLast.peek() && (mainMethod != null)) {
                addViolation(new AuditViolationImpl(
                        rule.getPreferenceIdentifier() + MAIN_SHOULD_BE_LAST_PREFERENCE_SUFFIX,
                        getContext(),
                        mainMethod.getStartPosition(), mainMethod.getStartPosition() + mainMethod.getLength(),
                        new String[]{mainMethod.getName().getIdentifier()}));
                shouldReportMainNotLast.replaceTop(false);
            }
        }
        
        /**
         * The grouping rule passes when a repeated name directly continues the run of its earlier
         * namesakes at the end of the list.
         */
        private void checkGroupedByName(String thisName, ASTNode thisNode) {
            if (!rule.getGroupMembersByName()) {
                return;
            }
            ArrayList nameList = (ArrayList)nameStack.peek();
            Iterator names = nameList.iterator();
            // An empty list skips the loop, and the name is simply recorded.
            while (names.hasNext()) {
                String name = (String)names.next();
                if (thisName.equals(name)) {
                    // After the first earlier occurrence, the run of equal names is skipped. If
                    // that run reaches the end, this member is adjacent and no violation is
                    // reported. For example, with list [bar, foo, foo], adding foo passes. With
                    // list [foo, bar], adding foo hits bar and is reported.
                    do {
                        if (!names.hasNext()) {
                            nameList.add(thisName);
                            return;
                        }
                        name = (String)names.next();
                    } while (thisName.equals(name));
                    addViolation(new AuditViolationImpl(
                            rule.getPreferenceIdentifier() + GROUP_MEMBERS_BY_NAME_PREFERENCE_SUFFIX,
                            getContext(),
                            thisNode.getStartPosition(), thisNode.getStartPosition() + thisNode.getLength(),
                            new String[]{thisName}));
                    break;
                }
            }
            nameList.add(thisName);
        }
        
        /**
         * The strategy holds the last in-order member and decides whether this member may follow
         * it.
         */
        private void checkAllMembersOrder(String thisName, ASTNode thisNode) {
            if (rule.getOrderAllMembers()) {
                IMemberOrderingStrategy memberOrderingStrategy = (IMemberOrderingStrategy)strategyStack.peek();
                if (memberOrderingStrategy.outOfOrder(thisName, thisNode)) {
    		        // The substitute label only affects the message; the strategy already received
    		        // the null name.
    		        if (thisName == null) {
    		            thisName = "The initializer";
    		        }
                    addViolation(new AuditViolationImpl(
                            rule.getPreferenceIdentifier() + ORDER_ALL_MEMBERS_PREFERENCE_SUFFIX,
                            getContext(),
                            thisNode.getStartPosition(), thisNode.getStartPosition() + thisNode.getLength(),
                            new String[]{thisName, memberOrderingStrategy.getReason(), rule.getOrderAllMembersRuleName()}));
                } else {
                    // Only members that are in order become current. An out-of-order member is
                    // skipped, so the next member is still compared with the last accepted one.
                    memberOrderingStrategy.setCurrent(thisName, thisNode);
                }
            }
        }

	}

}
