/*
 * Flags instances of listed closeable types that are not closed in the scope where they were
 * created. The auditor keeps a map from a variable or field binding to the creation last assigned
 * to it. Each do, for, while, method, initializer or field declaration pushes a fresh map. A
 * zero-argument close() on a tracked name removes its entry. Reassigning the name reports the old
 * entry, and leaving the scope reports every entry still left. A creation that is not stored in a
 * name is reported at once, and a close outside a finally block can also be reported, depending on
 * a preference.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.possibleErrors;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * The type list says which created types are tracked, and the rule is on by default.
 */
public class CloseWhereCreatedAuditRule extends AuditRuleWithTypeList {

  protected final static String CLOSE_MUST_BE_IN_FINALLY = ".closeMustBeInFinally"; //$NON-NLS-1$

/**
 * Get the default typelist information. 
 * @return TypeInfo[] The types in the list.
 */
public TypeInfo[] getDefaultTypes() {
  // Used only as the rule's default list. Matching a creation against it is done by
  // getIncludingType, which is called from isCheckedType.
  return new TypeInfo[] {
      new TypeInfo("java.io.InputStream*"), //$NON-NLS-1$
      new TypeInfo("java.io.OutputStream*"), //$NON-NLS-1$
      new TypeInfo("java.io.Reader*"), //$NON-NLS-1$
      new TypeInfo("java.io.Writer*"), //$NON-NLS-1$
      new TypeInfo("java.net.Socket*"), //$NON-NLS-1$
      new TypeInfo("java.nio.channels.Channel*"), //$NON-NLS-1$
      new TypeInfo("java.sql.Connection*"), //$NON-NLS-1$
  };
}

/**
 * The setDefault call runs on every read, so a store that never saved this key still returns true.
 * The key is the rule's preference identifier followed by the suffix constant.
 */
public boolean getCloseMustBeInFinally() {
  String property = getPreferenceIdentifier() + CLOSE_MUST_BE_IN_FINALLY;
  getPreferenceStore().setDefault(property, true);
  return getPreferenceStore().getBoolean(property);
}

/**
 * Writes to the same key that getCloseMustBeInFinally reads, so later analyzers see the new value.
 */
public void setCloseMustBeInFinally(boolean value) {
  String property = getPreferenceIdentifier() + CLOSE_MUST_BE_IN_FINALLY;
  getPreferenceStore().setValue(property, value);
}

public boolean isEnabledByDefault() {
  return true;
}

/**
 * Accepts whole compilation units and JSP declarations, both of which can hold fields and methods
 * that this auditor scopes.
 */
public boolean isAppropriateFor(AnalysisTargetType targetType) {
  if (targetType instanceof CompilationUnitAnalysisTargetType
      || targetType instanceof JSPDeclarationAnalysisTargetType) {
    return true;
  }

  return false;
}

public boolean isAppropriateFor(AnalysisTarget target) {
  if (target instanceof CompilationUnitAnalysisTarget
      || target instanceof JSPDeclarationAnalysisTarget) {
    return true;
  }

  return false;
}

/**
 * Create the analyzer used to apply this rule.
 * 
 * @param context
 *            An AnalysisContext.
 * @return Analyzer A non-<code>null</code>Analyzer for this rule.
 */
public Analyzer createAnalyzer(AnalysisContext context) {
  // The rule is passed twice: once as the source of the type list and preference, and once as the
  // analysis item the violations belong to.
  return new CloseWhereCreatedCodeAuditor(this, context, this);
}

//-- NESTED CLASS -----------------------------------------------------------
public static class CloseWhereCreatedCodeAuditor extends AbstractCodeAuditor {

  /**
   * Holds the innermost scope's open creations, keyed by binding. It is null before the first
   * scope is entered and after the outermost scope is left.
   */
  private HashMap creationMap;
  /**
   * Acts as a stack of the maps of enclosing scopes, with the newest at the end. Only creationMap
   * itself is searched, so a close in an inner or outer scope does not clear an entry.
   */
  private ArrayList mapStack;
  /**
   * Set while inside a tracked creation, so a checked creation nested in its arguments is not
   * tracked separately. The endVisit of that creation clears it.
   */
  private boolean inCheckedCreation;
  /**
   * Holds the creation that set inCheckedCreation, so endVisit clears the flag only when that same
   * node ends and not when a nested creation ends.
   */
  private ClassInstanceCreation checkedCreation;
  final CloseWhereCreatedAuditRule rule;

  public CloseWhereCreatedCodeAuditor(CloseWhereCreatedAuditRule theRule,
      AnalysisContext theContext,
      AnalysisItem theItem) {
    super(theContext, theItem);
    rule = theRule;
    mapStack = new ArrayList();
    inCheckedCreation = false;
  }

  /**
   * This visit runs before the right-hand side is visited. So in x = new FileReader(f), with x
   * already tracked, the earlier creation is reported as not closed and removed. The new creation
   * is then stored by visit(ClassInstanceCreation).
   */
  public boolean visit(Assignment node) {
    IBinding binding = getBinding(node);
    if (binding != null) {
      ClassInstanceCreation creation = (ClassInstanceCreation) creationMap.get(binding);
      if (creation != null) {
        reportViolation(creation);
        creationMap.remove(binding);
      }
    }

    return true;
  }

  /**
   * Only a creation stored straight into a name or field can be tracked. Anything else, such as
   * passing it as an argument or returning it, is reported immediately. Returning true lets the
   * visitor still reach nested creations, but the flag makes them ignored.
   */
  public boolean visit(ClassInstanceCreation node) {
    if (!inCheckedCreation && isCheckedType(node)) {
      inCheckedCreation = true;
      checkedCreation = node;
      ASTNode parent = node.getParent();
      if (parent instanceof Assignment) {
        IBinding binding = getBinding((Assignment) parent);
        // The left-hand side is neither a Name nor a FieldAccess, for example an array element, so
        // there is nothing to track and the creation is reported now.
        if (binding == null) {
          reportViolation(node);
        } else {
          creationMap.put(binding, node);
        }
      } else if (parent instanceof VariableDeclarationFragment) {
        IBinding binding = getBinding(((VariableDeclarationFragment) parent).getName());
        if (binding == null) {
          reportViolation(node);
        } else {
          creationMap.put(binding, node);
        }
      } else {
        reportViolation(node);
      }

    }
    return true;
  }

  public void endVisit(ClassInstanceCreation node) {
    if (node == checkedCreation) {
      inCheckedCreation = false;
      checkedCreation = null;
    }
  }

  /**
   * Each scope-opening node pairs enterScope in visit with exitScope in endVisit. This keeps the
   * push and pop on mapStack balanced for do, field declaration, for, initializer, method and
   * while nodes.
   */
  public boolean visit(DoStatement node) {
    enterScope();
    return true;
  }

  public void endVisit(DoStatement node) {
    exitScope();
  }

  public boolean visit(FieldDeclaration node) {
    enterScope();
    return true;
  }

  public void endVisit(FieldDeclaration node) {
    exitScope();
  }

  public boolean visit(ForStatement node) {
    enterScope();
    return true;
  }

  public void endVisit(ForStatement node) {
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
    enterScope();
    return true;
  }

  public void endVisit(MethodDeclaration node) {
    exitScope();
  }

  /**
   * Only the name and the argument count are checked, not the method's binding. Any zero-argument
   * close() on a tracked receiver therefore counts as closing it.
   */
  public boolean visit(MethodInvocation node) {
    if (node.getName().getIdentifier().equals("close") //$NON-NLS-1$
        && node.arguments().size() == 0) {
      // An unqualified close() has a null expression. getBinding then returns null, so it never
      // matches a tracked entry.
      IBinding binding = getBinding((Expression) node.getExpression());
      if (binding != null && creationMap.containsKey(binding)) {
        creationMap.remove(binding);
        // The entry is removed first, so a close outside finally gives only the notInFinally
        // violation and never a notClosed one as well.
        if (rule.getCloseMustBeInFinally()) {
          if (!isInFinally(node)) {
            int startIndex = node.getStartPosition();
            int endIndex = startIndex + node.getLength();

            AuditViolationImpl violation = 
              new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.closeWhereCreated.notInFinally",  //$NON-NLS-1$
                getContext(),
                startIndex,
                endIndex,
                AbstractAuditRule.EMPTY_PARAMETERS);
            addViolation(violation);
          }
        }
      }
    }

    return true;
  }

  public boolean visit(WhileStatement node) {
    enterScope();
    return true;
  }

  public void endVisit(WhileStatement node) {
    exitScope();
  }

  /**
   * The first scope finds creationMap null and pushes nothing. Nested scopes push the enclosing
   * map so exitScope can restore it.
   */
  private void enterScope() {
    if (creationMap != null) {
      mapStack.add(creationMap);
    }
    creationMap = new HashMap();
  }

  /**
   * Every creation still in the map was neither closed nor reassigned in this scope, so each one
   * is reported before the map is dropped.
   */
  private void exitScope() {
    Iterator values = creationMap.values().iterator();
    while (values.hasNext()) {
      reportViolation((ClassInstanceCreation) values.next());
    }

    //--reset maps
    if (mapStack.isEmpty()) {
      // The outermost scope has ended and nothing is left to restore. This sets the state back to
      // its initial null.
      creationMap = null;
    } else {
      creationMap = (HashMap) mapStack.remove(mapStack.size() - 1);
    }
  }

  /**
   * A creation counts as checked when its resolved type matches an entry in the rule's type list.
   */
  private boolean isCheckedType(ClassInstanceCreation node) {
    ITypeBinding binding = node.resolveTypeBinding();
    TypeInfo typeInfo = rule.getIncludingType(binding);
    if (typeInfo != null) {
      return true;
    }
    return false;
  }

  private IBinding getBinding(Assignment assignment) {
    Expression expression = (Expression) assignment.getLeftHandSide();
    return getBinding(expression);
  }

  /**
   * Only simple or qualified names and field accesses have a binding to key the map by. Other
   * expressions give null, and callers treat null as untrackable.
   */
  private IBinding getBinding(Expression expression) {
    if (expression instanceof Name) {
      return ((Name) expression).resolveBinding();
    } else if (expression instanceof FieldAccess) {
      return ASTNodeUtilities.resolveFieldBinding((FieldAccess) expression);
    } else {
      return null;
    }
  }

  /**
   * Walks up the ancestors of the close call. It stops at the first anonymous class or type
   * declaration, so a finally block outside a local or anonymous class does not count.
   */
  private boolean isInFinally(ASTNode node) {
    ASTNode child = node;
    ASTNode parent = node.getParent();

    while (parent != null) {
      // A Block whose parent is a TryStatement may be the try body or the finally block. Only the
      // finally block returns true, and the try body lets the walk go on upward.
      if (parent instanceof Block
          && parent.getParent() instanceof TryStatement) {
        TryStatement tryStatement = (TryStatement) parent.getParent();
        if (parent == tryStatement.getFinally()) {
          return true;
        }
      } else if (parent instanceof AnonymousClassDeclaration
          || parent instanceof TypeDeclaration) {
        return false;
      }

      child = parent;
      parent = child.getParent();
    }
    return false;
  }

  /**
   * The violation covers the whole creation expression, and its one parameter is the created
   * type's fully qualified name.
   */
  private void reportViolation(ClassInstanceCreation node) {
    int startIndex = node.getStartPosition();
    int endIndex = startIndex + node.getLength();

    AuditViolationImpl violation = 
      new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.closeWhereCreated.notClosed",  //$NON-NLS-1$
        getContext(),
        startIndex,
        endIndex,
        new String[] {ASTNodeUtilities.getFullyQualifiedName(node.resolveTypeBinding())});
    addViolation(violation);
  }
}

}
