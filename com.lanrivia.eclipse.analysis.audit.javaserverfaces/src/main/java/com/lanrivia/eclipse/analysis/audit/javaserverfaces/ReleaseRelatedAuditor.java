/*
 * Base for audits of JSF tag handlers' release methods. A class counts as interesting only when
 * its binding is a subtype of UIComponentTagBase, and a method counts only when it is a
 * parameterless void release. On entering such a class it records the instance fields chosen by
 * isFieldToRelease, and subclasses read them through getFieldsToRelease while visiting.
 * StringMethodAuditor calls leaveInterestingType only for types that tryEnterInterestingType
 * accepted, so each save is matched by a restore.
 */
package com.lanrivia.eclipse.analysis.audit.javaserverfaces;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public abstract class ReleaseRelatedAuditor extends StringMethodAuditor
{
  /**
   * Null outside any accepted type; otherwise holds the fields of the innermost accepted type.
   */
  private FieldDeclaration [] fieldsToRelease;
  /**
   * Stack of the arrays belonging to enclosing accepted types; the bottom entry is the null that
   * was held before the outermost type was entered.
   */
  private final ArrayList enclosingFieldsToRelease = new ArrayList();

  public ReleaseRelatedAuditor(final AnalysisContext context, final AnalysisItem item)
  {
    super(context, item);
  }

  protected boolean tryEnterInterestingType(final TypeDeclaration node)
  {
    // Without a binding the subtype test cannot run, so the type is reported as incompletely bound
    // and skipped along with its contents.
    ITypeBinding typeBinding = node.resolveBinding();
    if (typeBinding == null)
    {
      addIncompleteBindingsViolation();
      return false;
    }

    boolean result = ITypeBindingUtilities.isSubtype(
      typeBinding, JSFConstants.JAVAX_FACES_WEBAPP_UICOMPONENT_TAG_BASE);
    if (result)
    {
      Collection fields = new ArrayList();
      Iterator itr = node.bodyDeclarations().iterator();
      while (itr.hasNext())
      {
        BodyDeclaration decl = (BodyDeclaration) itr.next();
        if (decl instanceof FieldDeclaration)
        {
          FieldDeclaration field = (FieldDeclaration) decl;
          if (isFieldToRelease(field))
          {
            fields.add(field);
          }
        }
      }

      // A nested tag handler replaces this array, and leaving it restores the array of the
      // enclosing handler.
      enclosingFieldsToRelease.add(fieldsToRelease);
      fieldsToRelease = new FieldDeclaration[fields.size()];
      fields.toArray(fieldsToRelease);

      return result;
    }

    return result;
  }

  protected void leaveInterestingType(final TypeDeclaration node)
  {
    // Falls back to null if nothing was saved.
    fieldsToRelease = enclosingFieldsToRelease.isEmpty() ? null
      : (FieldDeclaration[]) enclosingFieldsToRelease.remove(enclosingFieldsToRelease.size() - 1);
    super.leaveInterestingType(node);
  }

  public FieldDeclaration[] getFieldsToRelease()
  {
    return fieldsToRelease;
  }

  /**
   * Replaces the String-returning test: the method must be declared void and take no parameters,
   * and this is checked from the syntax alone, without resolving bindings. For example, void
   * release() matches, while void release(int x) and String release() do not.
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

      if ((returnType instanceof PrimitiveType) == false)
      {
        return false;
      }

      PrimitiveType type = (PrimitiveType) returnType;
      if (type.getPrimitiveTypeCode() != PrimitiveType.VOID)
      {
        return false;
      }

      if (node.parameters().size() == 0)
      {
        return true;
      }
    }

    return false;
  }

  protected boolean isInterestingMethodName(final String methodName)
  {
    return JSFConstants.RELEASE.equals(methodName);
  }

  /**
   * Keeps fields that are neither static nor final and are of reference or array type. For
   * example, private String label qualifies, while private int count and private final List items
   * do not. A declaration of several variables is counted once.
   */
  protected static boolean isFieldToRelease(final FieldDeclaration node)
  {
    if (((node.getModifiers() & Modifier.STATIC) != 0))
    {
      return false;
    }

    if ((node.getModifiers() & Modifier.FINAL) != 0)
    {
      return false;
    }

    Type type = node.getType();
    if (type instanceof PrimitiveType)
    {
      return false;
    }

    return true;
  }
}
