package com.lanrivia.assist.eclipse.analysis.audit.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This class provides a context for searching a type's inheritance hierarchy.
 * This class can be used to find fields, methods or interfaces with matching
 * types.
 */
public class InheritanceContext {

  /**
   * The type under examination.
   */
  protected ITypeBinding type;

  /**
   * Caches the type's superclasses.
   */
  protected ITypeBinding[] superclasses;

  /**
   * Caches the type's super interfaces.
   */
  protected ITypeBinding[] superinterfaces;

  /**
   * Build a new instance of the <code>InheritanceContext</code>class.
   *
   * @param type the type whose inheritance hierarchy is examined
   */
  public InheritanceContext(ITypeBinding type) {
    // The superclass and super-interface arrays start null and are filled on the first lookup,
    // then reused for the life of this instance, so the type must be non-null before any lookup
    // runs.
    this.type = type;
  }

  /**
   * Attempt to find an <code>IVariableBinding</code> that matches the given
   * field in some field of the types inheritance hierarchy.  The cost of this
   * check is the time each type's declared fields. If no match is found then
   * return null.
   *
   * @param field A field declaration to compare
   * @param isStatic whether the field is a static field or not.
   * @return the matching <code>IVariableBinding</code> or null if none is
   *         found
   */
  public IVariableBinding findMatching(final VariableDeclarationFragment field, final boolean isStatic) {
    // Only superclasses are searched, nearest first, so the closest declaration with this name
    // wins; the examined type itself and its interfaces are not searched.
    String targetName = field.getName().getIdentifier();

    ITypeBinding[] superclasses = getSuperclasses();

    for (int i = 0; i < superclasses.length; i++) {
    	IVariableBinding[] inheritedFields;
    	int j;
    	// If any superclass's fields cannot be resolved, the whole search ends with null, even
    	// when a later superclass would have matched.
    	try
    	{
    		inheritedFields = superclasses[i].getDeclaredFields();
    		 j=0;
    	}
    	catch (RuntimeException e)
    	{
    		// The declared fields could not be resolved; give up the search.
			return null;
    	}

      for (; j < inheritedFields.length; j++) {
        IVariableBinding inheritedField = inheritedFields[j];
        // A match needs the same name and the same static-ness; the field's declared type is not
        // compared, so a field of another type still matches.
        if (inheritedField.getName().equals(targetName)
            && Flags.isStatic(inheritedField.getModifiers()) == isStatic) {
          return inheritedField;
        }
      }
    }

    return null;
  }

  /**
   * Attempt to find an <code>IMethodBinding</code> that matches the given
   * method in some method of the types inheritance hierarchy. The cost of
   * this check is the time each type's declared methods. no match is found
   * then return null.
   *
   * @param method A method declaration to compare.
   * @return the matching <code>IMethodBinding</code> or null if none is
   *         found
   */
  public IMethodBinding findMatching(final MethodDeclaration method) {
    // Searches superclasses nearest first and returns the first method with the same name and
    // parameter types; the examined type and its interfaces are skipped.
    return findMatching(method, getSuperclasses());
  }

  /**
   * Attempt to find all <code>IMethodBinding</code> that matches the given
   * method in some method of the types inheritance hierarchy. The cost of
   * this check is the time each type's declared methods. If no match is
   * found then return a zero length array.
   *
   * @param method A method declaration to compare.
   * @return the matching <code>IMethodBinding</code> objects, or a zero
   *         length array if none is found
   */
  public IMethodBinding[] findAllMatching(final MethodDeclaration method) {
    // At most one binding per superclass, in nearest-first order, so index 0 holds the closest
    // declaration.
    return findAllMatching(method, getSuperclasses());
  }

  /**
   * Attempt to find an <code>IMethodBinding</code> that matches the given
   * method in some method of a super interface's inheritance hierarchy. The
   * cost of this check is the time each super interface's declared methods.
   * If no method match is found then return null.
   *
   * @param method A method declaration to compare
   * @return the matching <code>IMethodBinding</code> or null if none is
   *         found
   */
  public IMethodBinding findMatchingInInterface(final MethodDeclaration method) {
    // The super interfaces include those reached through superclasses and through other
    // interfaces; they come from a hash set, so when several declare the method, which one is
    // returned is not fixed.
    return findMatching(method, getSuperinterfaces());
  }

  /**
   * Attempt to find an <code>IMethodBinding</code> that matches the given
   * method in some method of a named interface's inheritance hierarchy. The
   * cost of this check is the time each interface's declared methods. If no
   * method match is found then return null.
   *
   * @param method A method declaration to compare.
   * @param interfaceName A given interface's name.
   * @return the matching <code>IMethodBinding</code> or null if none is
   *         found
   */
  public IMethodBinding findMatchingInNamedInterface(final MethodDeclaration method, final String interfaceName) {
    // The named interface may be any super interface, direct or inherited, but only its own
    // declared methods are searched, not those of its super-interfaces.
    ITypeBinding type = interfaceNamed(interfaceName);
    if (type == null) return null;
    
    return findMatching(method, type);
  }

  /**
   * The first match in array order wins. Constructors never match, return type and modifiers are
   * ignored, and parameters must agree in count, order and binding.
   */
  private IMethodBinding findMatching(final MethodDeclaration method, final ITypeBinding[] types) {
    String targetName = method.getName().getIdentifier();
    ITypeBinding[] targetParameters = getParameterTypes(method);

    for (int i = 0; i < types.length; i++) {
      IMethodBinding[] inheritedMethods = types[i].getDeclaredMethods();

      for (int j = 0; j < inheritedMethods.length; j++) {
        IMethodBinding inheritedMethod = inheritedMethods[j];

        if (!inheritedMethod.isConstructor()
            && inheritedMethod.getName().equals(targetName)) {
          ITypeBinding[] parameterTypes = inheritedMethod.getParameterTypes();

          if (equal(parameterTypes, targetParameters)) {
            return inheritedMethod;
          }
        }
      }
    }

    return null;
  }

  /**
   * Collects matches from every type in order; when nothing matches the result is a zero-length
   * array, never null.
   */
  private IMethodBinding[] findAllMatching(final MethodDeclaration method, final ITypeBinding[] types) {
    ArrayList matching = new ArrayList();
    String targetName = method.getName().getIdentifier();
    ITypeBinding[] targetParameters = getParameterTypes(method);

    for (int i = 0; i < types.length; i++) {
      addMatchingMethod(matching, targetName, targetParameters, types[i]);
    }

    return (IMethodBinding[]) matching.toArray(new IMethodBinding[matching.size()]);
  }

  private void addMatchingMethod(final ArrayList matching, final String targetName, final ITypeBinding[] targetParameters, final ITypeBinding type) {
    IMethodBinding[] inheritedMethods = type.getDeclaredMethods();

    for (int j = 0; j < inheritedMethods.length; j++) {
      IMethodBinding inheritedMethod = inheritedMethods[j];

      if (!inheritedMethod.isConstructor()
          && inheritedMethod.getName().equals(targetName)) {
        ITypeBinding[] parameterTypes = inheritedMethod.getParameterTypes();

        if (equal(parameterTypes, targetParameters)) {
          matching.add(inheritedMethod);
          // A type cannot declare two methods with the same name and parameter types, so the scan
          // stops at the first hit and each type adds at most one entry.
          break;
        }
      }
    }
  }

  /**
   * Attempt to find an <code>IMethodBinding</code> that matches the given
   * method declaration in some method declared by the given type. The cost
   * of this check is the time the type's declared methods. If no method
   * match is found then return null.
   *
   * @param method A method declaration to compare
   * @param type the type whose declared methods are searched
   * @return the matching <code>IMethodBinding</code> or null if none is
   *         found
   */
  public IMethodBinding findMatching(final MethodDeclaration method, final ITypeBinding type) {
    // Looks only at methods declared by this one type; methods it inherits are not consulted.
    String targetName = method.getName().getIdentifier();
    ITypeBinding[] targetParameters = getParameterTypes(method);

    IMethodBinding[] inheritedMethods = type.getDeclaredMethods();

    for (int j = 0; j < inheritedMethods.length; j++) {
      IMethodBinding inheritedMethod = inheritedMethods[j];

      if (!inheritedMethod.isConstructor()
          && inheritedMethod.getName().equals(targetName)) {
        ITypeBinding[] parameterTypes = inheritedMethod.getParameterTypes();

        if (equal(parameterTypes, targetParameters)) {
          return inheritedMethod;
        }
      }
    }

    return null;
  }

  /**
   * Returns a boolean value indicating if the type represented by the
   * specified <code>ITypeBinding</code> is a super interface of the given
   * type.
   *
   * @param typeBinding The <code>ITypeBinding</code> supposedly implemented
   *            by the given type.
   * @return true if the <code>ITypeBinding</code> represents a type
   *         implemented by the given type; false otherwise.
   */
  public boolean typeImplements(final ITypeBinding typeBinding) {
    // The set includes interfaces reached through superclasses and super-interfaces, so indirect
    // implementation also returns true.
    superinterfaces = getSuperinterfaces();

    for (int i = 0; i < superinterfaces.length; i++) {
      if (typeBinding.equals(superinterfaces[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns a boolean value indicating the interface represented by the
   * fully-qualified interface name is a super interface of the given type.
   *
   * @param interfaceName The fully-qualified interface name<code>String</code>
   *            supposedly implemented by the given type.
   * @return true if the fully-qualified interface name<code>String</code>
   *         represents an interface implemented by the given type; false
   *         otherwise.
   */
  public boolean typeImplements(final String interfaceName) {
    superinterfaces = getSuperinterfaces();

    for (int i = 0; i < superinterfaces.length; i++) {
      if (interfaceName.equals(superinterfaces[i].getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns an ITypeBinding representing the super interface specified by the
   * given fully-qualified interface name.
   *
   * @param interfaceName The fully-qualified interface name<code></code>.
   * @return An ITypeBinding representing the super interface or null if none
   */
  public ITypeBinding interfaceNamed(final String interfaceName) {
    // If more than one super interface has this name, which one is returned depends on hash set
    // iteration order.
    superinterfaces = getSuperinterfaces();

    for (int i = 0; i < superinterfaces.length; i++) {
      if (interfaceName.equals(superinterfaces[i].getName())) {
        return superinterfaces[i];
      }
    }

    return null;
  }

  /**
   * Returns a boolean value indicating if the type represented by the
   * specified <code>ITypeBinding</code> is a super class of the given type.
   *
   * @param typeBinding The <code>ITypeBinding</code> supposedly extended by
   *            the given type.
   * @return true if the <code>ITypeBinding</code> represents a type extended
   *         by the given type; false otherwise.
   */
  public boolean typeExtends(final ITypeBinding typeBinding) {
    // The chain excludes the examined type itself, so passing the type's own binding returns
    // false.
    superclasses = getSuperclasses();

    for (int i = 0; i < superclasses.length; i++) {
      if (typeBinding.equals(superclasses[i])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns a boolean value indicating if the class represented by the
   * fully-qualified class name is a super class of the given type.
   *
   * @param className The fully-qualified class name <code>String</code>
   *            supposedly extended by the given type.
   * @return true if the class type name<code>String</code> represents a
   *         class type extended by the given type; false otherwise.
   */
  public boolean typeExtends(final String className) {
    superclasses = getSuperclasses();

    for (int i = 0; i < superclasses.length; i++) {
      if (className.equals(superclasses[i].getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns a boolean value indicating if the type represented by the
   * specified <code>ITypeBinding</code> is either a super class or super
   * interface of the given type.
   *
   * @param typeBinding An <code>ITypeBinding</code> represent the type
   *            that is either a super class of super interface to be checked
   *            for inheritence.
   * @return true if the <code>ITypeBinding</code> represents a type from
   *         which the given type inherits; false otherwise.
   */
  public boolean typeInheritsFrom(final ITypeBinding typeBinding) {
    // typeExtends runs first; the super-interface set is computed only when no superclass matches.
    if (!typeExtends(typeBinding) && !typeImplements(typeBinding)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns a boolean value indicating if the type represented by the
   * specified fully-qualified name is either a super class or super
   * interface of the given type.
   *
   * @param typeName A <code>String</code> representing the fully-qualified
   *            name of a type that is either a super class or super interface
   *            to be checked for inheritence.
   * @return true if the fully-qualified name<code>String</code> represents
   *         a type from which the given type inherits; false otherwise.
   */
  public boolean typeInheritsFrom(final String typeName) {
    if (!typeExtends(typeName) && !typeImplements(typeName)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns a boolean value indicating if the type represented by the
   * specified type name is the same type represented by the given
   * <code>ITypeBinding</code>or is a super class or super interface of the
   * given type.
   *
   * @param typeBinding An <code>ITypeBinding</code> representing the type
   *            to be checked for instanceof.
   * @return true if the <code>ITypeBinding</code> represents the same type
   *         given by the <code>ITypeBinding</code> or from which the given
   *         type inherits; false otherwise.
   */
  public boolean typeInstanceof(final ITypeBinding typeBinding) {
    // Unlike typeInheritsFrom, the examined type itself also counts as a match.
    if (!type.equals(typeBinding)
        && !typeInheritsFrom(typeBinding)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns a boolean value indicating if the type represented by the
   * specified type name is the same type represented by the given fully-qualified
   * class name or is a super class or super interface of the given type.
   *
   * @param typeName A <code>String</code> representing the fully-qualified
   *            name of a type to be checked for instanceof.
   * @return true if the <code>String</code> represents the same type
   *         given by the <code>String</code> or from which the given type
   *         inherits; false otherwise.
   */
  public boolean typeInstanceof(final String typeName) {
    // Compares against the examined type's getName(), so typeName must be in the same form that
    // getName() returns.
    if (!type.getName().equals(typeName)
        && !typeInheritsFrom(typeName)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns the type under examination's superclasses.
   *
   * @return the type under examination's superclasses.
   */
  protected ITypeBinding[] getSuperclasses() {
    // A null field means not yet computed; an empty array is a valid cached result, for example
    // for an interface, whose superclass is null.
    if (superclasses == null) {
      superclasses = computeSuperclasses();
    }

    return superclasses;
  }

  /**
   * Returns the type under examination's super interfaces.
   *
   * @return the type under examination's super interfaces.
   */
  protected ITypeBinding[] getSuperinterfaces() {
    if (superinterfaces == null) {
      superinterfaces = computeSuperinterfaces();
    }

    return superinterfaces;
  }

  /**
   * Performs the work of computing the type under examination's superclasses.
   *
   * @return the type under examination's superclasses.
   */
  protected ITypeBinding[] computeSuperclasses() {
    ArrayList superclassList = new ArrayList();

    // Nearest first: for C extends B, with B extending Object, the result is [B, Object].
    for (ITypeBinding superclass = type.getSuperclass(); superclass != null; superclass = superclass.getSuperclass()) {
      superclassList.add(superclass);
    }

    return (ITypeBinding[]) superclassList.toArray(new ITypeBinding[superclassList.size()]);
  }

  /**
   * Performs the work of computing the type under examination's super
   * interfaces.
   *
   * @return the type under examination's super interfaces.
   */
  protected ITypeBinding[] computeSuperinterfaces() {
    // A set so that an interface reached by several paths, such as one implemented by both the
    // type and a superclass, is kept once; the resulting array has no defined order.
    Set superInterfaceList = new HashSet();
    ITypeBinding[] superInterfaces = type.getInterfaces();

    for (int i = 0; i < superInterfaces.length; i++) {
      addSuperinterfaces(superInterfaceList, superInterfaces[i]);
    }

    // Computing the interfaces also fills the superclass cache as a side effect.
    superclasses = getSuperclasses();

    for (int i = 0; i < superclasses.length; i++) {
      superInterfaces = superclasses[i].getInterfaces();

      for (int j = 0; j < superInterfaces.length; j++) {
        addSuperinterfaces(superInterfaceList, superInterfaces[j]);
      }
    }

    return (ITypeBinding[]) superInterfaceList.toArray(new ITypeBinding[superInterfaceList.size()]);
  }

  /**
   * Adds the given <code>ITypeBinding</code> represent an interface to the
   * given list of interfaces that is expanding due to the recursive gathering
   * of interfaces from the super interface hierarchy.
   *
   * @param interfaces The expanded set of discovered interfaces.
   * @param currentInterface the interface to be added to the list of found
   *            interfaces.
   */
  protected void addSuperinterfaces(final Set interfaces, final ITypeBinding currentInterface) {
    // The interface is added before its own super-interfaces, so the set ends up holding the whole
    // transitive closure; entries reached through shared ancestors collapse to one.
    interfaces.add(currentInterface);

    ITypeBinding[] superInterfaces = currentInterface.getInterfaces();

    for (int i = 0; i < superInterfaces.length; i++) {
      addSuperinterfaces(interfaces, superInterfaces[i]);
    }
  }

  /**
   * Returns an array of <code>ITypeBinding</code> objects representing the
   * given method declaration's parameter types.
   *
   * @param method A method declaration.
   * @return an array of <code>ITypeBinding</code> representing the given
   *         method declaration's parameter types.
   */
  protected ITypeBinding[] getParameterTypes(final MethodDeclaration method) {
    // Binding resolution must be enabled for the AST. A parameter type that cannot be resolved
    // contributes null, which equals no inherited parameter binding, so such a method finds no
    // match.
    ArrayList typeList = new ArrayList();
    List parameterList = method.parameters();

    for (int i = 0; i < parameterList.size(); i++) {
      SingleVariableDeclaration parameter = (SingleVariableDeclaration) parameterList.get(i);

      typeList.add(parameter.getType().resolveBinding());
    }

    return (ITypeBinding[]) typeList.toArray(new ITypeBinding[typeList.size()]);
  }

  /**
   * Returns a boolean value indicating if the two given arrays of
   * <code>ITypeBinding</code>objects represent the same types in the same
   * order.
   *
   * @param firstBindings an <code>ITypeBinding</code> of bindings
   * @param secondBindings another <code>ITypeBinding</code> of bindings
   * @return true if both arrays yield identical <code>ITypeBinding</code>.
   *         objects when each respective object is compared.
   */
  protected boolean equal(final ITypeBinding[] firstBindings, final ITypeBinding[] secondBindings) {
    // Two zero-length arrays are equal, so methods without parameters match by name alone.
    if (firstBindings.length != secondBindings.length) {
      return false;
    }

    for (int i = 0; i < firstBindings.length; i++) {
      // Position matters: (int, String) does not equal (String, int).
      if (!firstBindings[i].equals(secondBindings[i])) {
        return false;
      }
    }

    return true;
  }

}
