package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.BooleanStack;
import com.lanrivia.eclipse.analysis.audit.utils.JavaASTUtils;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Provides conveniences for deciding whether we're doing things inside a method
 * whose return type is java.lang.String.  This is sort of the basic structure
 * for writing audits related to Java Server Faces.
 */
public abstract class StringMethodAuditor extends AbstractCodeAuditor
{
  /**
   * Compared with equals against the resolved qualified name, so it must be the exact fully
   * qualified name.
   */
  private static final Object STRING_FQN = "java.lang.String";

  private JavaServerFacesAssistant assistant;

  // For checking one's own state
  private BooleanStack insideInterestingClass = new BooleanStack();
  /**
   * Each enclosing declaration has one entry here. Every visit pushes and its endVisit pops, so
   * peek reflects the innermost type or method.
   */
  private BooleanStack insideInterestingMethod = new BooleanStack();

  public StringMethodAuditor(final AnalysisContext context, final AnalysisItem item)
  {
    super(context,item);

    // Every auditor instance repeats this setContext on the shared assistant.
    assistant = (JavaServerFacesAssistant) context.getAnalysisAssistant(JavaServerFacesAssistant.class);
    assistant.setContext(context);

    // Set up dummy values to simplify the code
    insideInterestingClass.push(false);
    insideInterestingMethod.push(false);
  }

  // ===========================================================================
  // VISITING
  // ===========================================================================

  // The following declarations are treated as dead ends: their contents are
  // not visited and they never count as interesting.

  public boolean visit(final AnnotationTypeDeclaration node)
  {
    // JDT still calls endVisit when visit returns false. The pushes here must stay paired with the
    // pops below.
    insideInterestingClass.push(false);
    insideInterestingMethod.push(false);
    return false;
  }
  public void endVisit(final AnnotationTypeDeclaration node)
  {
    insideInterestingClass.pop();
    insideInterestingMethod.pop();
  }

  public boolean visit(final AnonymousClassDeclaration node)
  {
    insideInterestingClass.push(false);
    insideInterestingMethod.push(false);
    return false;
  }
  public void endVisit(final AnonymousClassDeclaration node)
  {
    insideInterestingClass.pop();
    insideInterestingMethod.pop();
  }

  public boolean visit(final EnumDeclaration node)
  {
    insideInterestingClass.push(false);
    insideInterestingMethod.push(false);
    return false;
  }
  public void endVisit(final EnumDeclaration node)
  {
    insideInterestingClass.pop();
    insideInterestingMethod.pop();
  }

  public boolean visit(final TypeDeclaration node)
  {
    // Runs before the push, so isInsideInterestingClass still reports the enclosing type here.
    boolean isInteresting = tryEnterInterestingType(node);
    insideInterestingClass.push(isInteresting);
    insideInterestingMethod.push(false);
    // Returning false skips all members, so types nested in an uninteresting class are never
    // examined.
    return isInteresting;
  }
  public void endVisit(final TypeDeclaration node)
  {
    // leaveInterestingType runs before the pop, while isInsideInterestingClass still returns true.
    if (insideInterestingClass.peek())
    {
      leaveInterestingType(node);
    }
    insideInterestingClass.pop();
    insideInterestingMethod.pop();
  }

  /**
   * A method outside an interesting class, or one that fails isInterestingMethod, pushes false so
   * endVisit can pop. Its body is not visited.
   */
  public boolean visit(final MethodDeclaration node)
  {
    if (insideInterestingClass.peek())
    {
      if (isInterestingMethod(node))
      {
        insideInterestingMethod.push(true);
        // If this returns false the body is skipped, but the method stays marked interesting, so
        // leaveInterestingMethod still runs.
        return enterInterestingMethod(node);
      }
    }

    insideInterestingMethod.push(false);
    return false;
  }

  public void endVisit(final MethodDeclaration node)
  {
    if (insideInterestingMethod.peek())
    {
      leaveInterestingMethod(node);
    }
    insideInterestingMethod.pop();
  }

  // ===========================================================================
  // PROTECTED METHODS:
  // ===========================================================================

  /**
   * Should check to see if this is a class that contains code that we may
   * want to visit. Cached data should be emptied when the interesting class
   * is left.
   */
  protected abstract boolean tryEnterInterestingType(final TypeDeclaration node);

  protected boolean isInsideInterestingClass()
  {
    return insideInterestingClass.peek();
  }

  protected void leaveInterestingType(final TypeDeclaration node)
  {
    // Nothing to do
  }

  /**
   * The default rule is that the name matches, the declared return type resolves to
   * java.lang.String and the method has no parameters.
   */
  protected boolean isInterestingMethod(final MethodDeclaration node)
  {
    String methodName = node.getName().getIdentifier();
    if (isInterestingMethodName(methodName))
    {
      Type returnType = ASTNodeUtilities.getReturnType(node);

      if (returnType == null)
      {
        return false;
      }

      // An unresolved return type is reported as incomplete bindings and the method counts as
      // uninteresting.
      ITypeBinding returnTypeBinding = returnType.resolveBinding();
      if (returnTypeBinding == null)
      {
        addIncompleteBindingsViolation();
        return false;
      }
      String qualifiedReturnType = returnTypeBinding.getQualifiedName();
      if (STRING_FQN.equals(qualifiedReturnType))
      {
        List parameters = node.parameters();
        int paramCount = parameters.size();
        if (paramCount == 0)
        {
          return true;
        }
      }
    }
    return false;
  }

  protected abstract boolean isInterestingMethodName(final String methodName);

  /**
   * Called before fall through and handling declarations in the method
   */
  protected boolean enterInterestingMethod(final MethodDeclaration node)
  {
    return true;
  }

  /**
   * Called after fall through and handling declarations in the method
   */
  protected void leaveInterestingMethod(final MethodDeclaration node)
  {
    // Nothing to do
  }

  protected boolean isInsideInterestingMethod()
  {
    return insideInterestingMethod.peek();
  }

  /**
   * Create a violation and record it
   */
  protected AuditViolationImpl createViolation(
    final String id, final ASTNode node, final String [] data)
  {
    int startIndex = node.getStartPosition();
    // The end offset is exclusive. Example: start 120 and length 15 give 135.
    int endIndex = startIndex + node.getLength();

    data[0] = JavaASTUtils.getTypeNameSafely(node);
    data[1] = JavaASTUtils.getMethodNameSafely(node);

    AuditViolationImpl violation = new AuditViolationImpl(
      id, getContext(), startIndex, endIndex, data);

    addViolation(violation);
    return violation;
  }

  protected JavaServerFacesAssistant getAssistant()
  {
    return assistant;
  }
}
