/*
 * Gathers accessor facts about one class from its JDT bindings. It records which methods read a
 * field and which method parameters write one, and links each TypeInfo to its superclass's
 * TypeInfo. The add methods and returnsNonField fill two maps, keyed by field and method binding
 * keys, with FieldInfo and MethodInfo nodes. getGetter and getSetter then walk this type and its
 * ancestors and pick the first candidate by METHOD_SORTER. getSetterMap and getFieldReturnedBy
 * answer from this type's own maps only. The field set is built once at construction from the
 * superclass's set plus this type's declared fields.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import com.lanrivia.assist.eclipse.core.util.Bag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Modifier;

public class TypeInfo {

  /**
   * Per-field record of getter MethodInfos and setter (method, parameter index) pairs; both sets
   * are created lazily and stay null while empty.
   */
  public static class FieldInfo {

    private IVariableBinding fieldBinding;
    private HashSet getters;
    private HashSet setters;

    public FieldInfo(IVariableBinding field) {
      this.fieldBinding = field;
    }

    public IVariableBinding getVariableBinding() {
      return this.fieldBinding;
    }

    public void addGetter(MethodInfo method) {
      if (this.getters == null) {
        this.getters = new HashSet();
      }
      this.getters.add(method);
    }

    /**
     * The same method with a different index makes a separate entry, since MethodParameter
     * equality includes the index.
     */
    public void addSetter(MethodInfo method, int index) {
      if (this.setters == null) {
        this.setters = new HashSet();
      }
      this.setters.add(new MethodParameter(method, index));
    }

    private static final IMethodBinding[] EMPTY_METHOD_LIST= new IMethodBinding[0];

    /**
     * Collapses setter entries to distinct method bindings, so a method that writes the field
     * through two parameters appears once; returns the shared empty array when no setter was
     * recorded.
     */
    public IMethodBinding[] getSetters() {
      HashSet methods;
      Iterator iter;

      if (this.setters == null) {
        return EMPTY_METHOD_LIST;
      }

      methods= new HashSet();
      iter= this.setters.iterator();
      while (iter.hasNext()) {
        methods.add(((MethodParameter) iter.next()).getMethodInfo().getMethodBinding());
      }
      return (IMethodBinding[]) methods.toArray(new IMethodBinding[methods.size()]);
    }

    public void addGettersToList(ArrayList list) {
      if (this.getters != null) {
        list.addAll(this.getters);
      }
    }

    public void addSettersToList(ArrayList list) {
      if (this.setters != null) {
        list.addAll(this.setters);
      }
    }

    /**
     * Matches on binding keys, so a binding object other than the stored one still matches; if one
     * method writes the field through several parameters, whichever comes first in HashSet order
     * is returned.
     */
    public MethodParameter getMethodParameter(IMethodBinding binding) {
      Iterator iter;
      MethodParameter field;

      if (this.setters == null) {
        return null;
      }

      iter= this.setters.iterator();
      while (iter.hasNext()) {
        field= (MethodParameter) iter.next();
        if (field.getMethodInfo().getMethodBinding().getKey().equals(binding.getKey())) {
          return field;
        }
      }
      return null;
    }
  }

  /**
   * Per-method record of the fields it was registered as returning, plus a flag marking that it
   * also returns something other than a field.
   */
  public static class MethodInfo {

    private IMethodBinding methodBinding;
    private boolean returnsNonField= false;
    private HashSet returnedFields;

    public MethodInfo(IMethodBinding binding) {
      this.methodBinding= binding;
    }

    public IMethodBinding getMethodBinding() {
      return this.methodBinding;
    }

    public void returnsNonField() {
      this.returnsNonField= true;
    }

    /**
     * Gives a field only when exactly one was registered and returnsNonField was never called; a
     * method registered for fields a and b yields null.
     */
    public FieldInfo getReturnedField() {
      if (!this.returnsNonField && this.returnedFields != null && this.returnedFields.size() == 1) {
        return (FieldInfo) this.returnedFields.iterator().next();
      }
      return null;
    }

    public void addReturnedField(FieldInfo field) {
      if (this.returnedFields == null) {
        this.returnedFields= new HashSet();
      }

      this.returnedFields.add(field);
    }
  }

  public static class MethodParameter {

    private MethodInfo method;
    private int index;

    public MethodParameter(MethodInfo method, int index) {
      this.method= method;
      this.index= index;
    }

    public MethodInfo getMethodInfo() {
      return this.method;
    }

    public int getIndex() {
      return this.index;
    }

    /**
     * Two entries are equal only when they share the same MethodInfo and the same parameter index.
     */
    public boolean equals(Object object) {
      MethodParameter param;

      if (!(object instanceof MethodParameter)) {
        return false;
      }

      param= (MethodParameter) object;
      if (getMethodInfo().equals(param.getMethodInfo())) {
        if (getIndex() == param.getIndex()) {
          return true;
        }
      }

      return false;
    }

    /**
     * Hashes on the method alone, which agrees with equals because equal entries always share a
     * method.
     */
    public int hashCode() {
      return getMethodInfo().hashCode();
    }
  }

  private ITypeBinding typeBinding;
  private TypeInfo superclassInfo;
  private HashSet fieldBindings;
  /**
   * Both maps are null until the first add or returnsNonField call, and readers check for that.
   */
  private HashMap fieldInfoMap;
  private HashMap methodInfoMap;

  /**
   * The superclass info's field set is copied once here, so it must already be filled in when this
   * object is built.
   */
  public TypeInfo(TypeInfo superclass, ITypeBinding tb) {
    this.superclassInfo= superclass;
    this.typeBinding= tb;

    computeFieldBindings();
  }

  public TypeInfo getSuperclassInfo() {
    return this.superclassInfo;
  }

  public ITypeBinding getTypeBinding() {
    return this.typeBinding;
  }

  public HashSet getFieldBindings() {
    return this.fieldBindings;
  }

  /**
   * Searches inherited fields as well; if a field hides an inherited one with the same name,
   * either may be returned because HashSet order is unspecified.
   */
  public IVariableBinding getField(String name) {
    Iterator iter;
    IVariableBinding field;

    iter= this.fieldBindings.iterator();
    while (iter.hasNext()) {
      field= (IVariableBinding) iter.next();
      if (field.getName().equals(name)) {
        return field;
      }
    }
    return null;
  }

  /**
   * Collects getters from this type and then each ancestor, and returns the one with the fewest
   * parameters and widest visibility. Arrays.sort is stable, so on a tie a getter from this type
   * wins over one from a superclass.
   */
  public IMethodBinding getGetter(final IVariableBinding field) {
    MethodInfo[] getters;
    ArrayList getterList;

    getterList= new ArrayList();
    addGetters(field, getterList);
    if (getterList.isEmpty()) {
      return null;
    }

    getters= (MethodInfo[]) getterList.toArray(new MethodInfo[getterList.size()]);
    Arrays.sort(getters, new Comparator() {
      public int compare(Object obj1, Object obj2) {
        return METHOD_SORTER.compare(((MethodInfo) obj1).getMethodBinding(), ((MethodInfo) obj2).getMethodBinding());
      }
    });

    return getters[0].getMethodBinding();
  }

  /**
   * Works like getGetter over the setter entries, so a method that sets the field through several
   * parameters is simply considered more than once.
   */
  public IMethodBinding getSetter(final IVariableBinding field) {
    MethodParameter[] setters;
    ArrayList setterList;

    setterList= new ArrayList();
    addSetters(field, setterList);
    if (setterList.isEmpty()) {
      return null;
    }

    setters= (MethodParameter[]) setterList.toArray(new MethodParameter[setterList.size()]);
    Arrays.sort(setters, new Comparator() {
      public int compare(Object obj1, Object obj2) {
        return METHOD_SORTER.compare(((MethodParameter) obj1).getMethodInfo().getMethodBinding(), ((MethodParameter) obj2).getMethodInfo().getMethodBinding());
      }
    });

    return setters[0].getMethodInfo().getMethodBinding();
  }

  /**
   * Looks only at fields registered in this type's own map and counts each constructor once per
   * field whose setters include it. The first element of the bag's count-sorted unique
   * constructors is mapped to its fields by parameter position. The result holds at most one entry
   * and is empty when no constructor setter is found; ordinary setter methods do not change it.
   */
  public HashMap getSetterMap(IVariableBinding[] fields) {
    int count= fields.length;
    HashMap map;
    FieldInfo info;
    IMethodBinding constructor;
    IMethodBinding[] setters;
    IMethodBinding[] best;
    Bag bestBag;
    Bag settersByCount;
    boolean[] flags= new boolean[count];
    ArrayList fieldList= new ArrayList(count);
    IVariableBinding[] fieldBindings;
    map= new HashMap();

    settersByCount= new Bag();
    bestBag= new Bag();

    if (this.fieldInfoMap != null) {
      for (int lcv= 0; lcv < count; lcv++) {
        // Fields never passed to addSetter or addGetter have no entry and are skipped.
        info= (FieldInfo) this.fieldInfoMap.get(fields[lcv].getKey());
        flags[lcv]= false;
        if (info != null) {
          fieldList.add(fields[lcv]);
          setters= info.getSetters();
          for (int idx= 0; idx < setters.length; idx++) {
            // constructors are collected apart from ordinary setter methods
            if (setters[idx].isConstructor()) {
              bestBag.add(setters[idx]);
            } else {
              flags[lcv]= true;
              settersByCount.add(setters[idx]);
            }
          }
        }
      }
    }

    if (!bestBag.isEmpty()) {
      best= new IMethodBinding[bestBag.getNumberOfUniqueElements()];
      bestBag.getUniqueElementsSortedByCount(best);
      constructor= best[0];
      fieldBindings= getFieldsSetBy(constructor);

      // remove field bindings set by the constructor from field list
      for (int lcv= 0; lcv < fieldBindings.length; lcv++) {
        fieldList.remove(fieldBindings[lcv]);
      }
      map.put(constructor, fieldBindings);
      return map;
    }

    return map;
  }

  /**
   * Slot i holds the field recorded as set by parameter i of the method, and slots with no
   * recorded field stay null. Every recorded index must be below the method's parameter count.
   */
  private IVariableBinding[] getFieldsSetBy(IMethodBinding method) {
    int count= method.getParameterTypes().length;
    IVariableBinding[] inputs= new IVariableBinding[count];
    Iterator iter;
    FieldInfo info;
    MethodParameter param;

    if (this.fieldInfoMap != null) {
      iter= this.fieldInfoMap.values().iterator();
      while (iter.hasNext()) {
        info= (FieldInfo) iter.next();
        param= info.getMethodParameter(method);
        if (param != null) {
          inputs[param.getIndex()]= info.getVariableBinding();
        }
      }
    } else {
      return inputs;
    }
    return inputs;
  }

  /**
   * Looks only in this type's map, without walking to the superclass; null unless the method has
   * exactly one returned field and no non-field return.
   */
  public IVariableBinding getFieldReturnedBy(IMethodBinding method) {
    MethodInfo info;
    FieldInfo field;

    if (this.methodInfoMap != null) {
      info= (MethodInfo) this.methodInfoMap.get(method.getKey());
      if (info != null) {
        field= info.getReturnedField();
        if (field != null) {
          return field.getVariableBinding();
        }
      }
    }

    return null;
  }

  /**
   * Links both ways: the field lists the method as a getter, and the method lists the field as
   * returned. Repeated calls reuse the existing nodes found by key.
   */
  public void addGetter(IVariableBinding field, IMethodBinding method) {
    FieldInfo fieldInfo;
    MethodInfo methodInfo;

    if (this.fieldInfoMap == null) {
      this.fieldInfoMap= new HashMap();
    }
    fieldInfo= (FieldInfo) this.fieldInfoMap.get(field.getKey());
    if (fieldInfo == null) {
      fieldInfo= new FieldInfo(field);
      this.fieldInfoMap.put(field.getKey(), fieldInfo);
    }

    if (this.methodInfoMap == null) {
      this.methodInfoMap= new HashMap();
    }
    methodInfo= (MethodInfo) this.methodInfoMap.get(method.getKey());
    if (methodInfo == null) {
      methodInfo= new MethodInfo(method);
      this.methodInfoMap.put(method.getKey(), methodInfo);
    }

    fieldInfo.addGetter(methodInfo);
    methodInfo.addReturnedField(fieldInfo);
  }

  /**
   * Once set, the flag permanently stops getReturnedField from reporting a field for this method.
   */
  public void returnsNonField(IMethodBinding method) {
    MethodInfo methodInfo;

    if (this.methodInfoMap == null) {
      this.methodInfoMap= new HashMap();
    }
    methodInfo= (MethodInfo) this.methodInfoMap.get(method.getKey());
    if (methodInfo == null) {
      methodInfo= new MethodInfo(method);
      this.methodInfoMap.put(method.getKey(), methodInfo);
    }

    methodInfo.returnsNonField();
  }

  /**
   * Unlike addGetter, only the field side records the link; the MethodInfo is still registered so
   * that both maps share one node per method.
   */
  public void addSetter(IVariableBinding field, IMethodBinding method, int index) {
    FieldInfo fieldInfo;
    MethodInfo methodInfo;

    if (this.fieldInfoMap == null) {
      this.fieldInfoMap= new HashMap();
    }
    fieldInfo= (FieldInfo) this.fieldInfoMap.get(field.getKey());
    if (fieldInfo == null) {
      fieldInfo= new FieldInfo(field);
      this.fieldInfoMap.put(field.getKey(), fieldInfo);
    }

    if (this.methodInfoMap == null) {
      this.methodInfoMap= new HashMap();
    }
    methodInfo= (MethodInfo) this.methodInfoMap.get(method.getKey());
    if (methodInfo == null) {
      methodInfo= new MethodInfo(method);
      this.methodInfoMap.put(method.getKey(), methodInfo);
    }

    fieldInfo.addSetter(methodInfo, index);
  }

  /**
   * Appends this type's getters before the superclass chain's, which sets the tie order in
   * getGetter.
   */
  private void addGetters(IVariableBinding field, ArrayList getters) {
    FieldInfo fieldInfo;

    if (this.fieldInfoMap != null) {
      fieldInfo= (FieldInfo) this.fieldInfoMap.get(field.getKey());
      if (fieldInfo != null) {
        fieldInfo.addGettersToList(getters);
      }
    }

    if (this.superclassInfo != null) {
      this.superclassInfo.addGetters(field, getters);
    }
  }

  private void addSetters(IVariableBinding field, ArrayList setters) {
    FieldInfo fieldInfo;

    if (this.fieldInfoMap != null) {
      fieldInfo= (FieldInfo) this.fieldInfoMap.get(field.getKey());
      if (fieldInfo != null) {
        fieldInfo.addSettersToList(setters);
      }
    }

    if (this.superclassInfo != null) {
      this.superclassInfo.addSetters(field, setters);
    }
  }

  /**
   * Starts from a copy of the superclass set so that adding declared fields never changes the
   * superclass's own set.
   */
  private void computeFieldBindings() {
    IVariableBinding[] fields;
    if (this.superclassInfo == null) {
      this.fieldBindings= new HashSet();
    } else {
      this.fieldBindings= new HashSet(this.superclassInfo.getFieldBindings());
    }

    fields= this.typeBinding.getDeclaredFields();

    for (int lcv= 0; lcv < fields.length; lcv++) {
      this.fieldBindings.add(fields[lcv]);
    }
  }

  /**
   * Orders by parameter count and then by visibility. A zero-argument method precedes a
   * one-argument one, and for two one-argument methods a public one (0) precedes a private one
   * (3), since 0 - 3 = -3.
   */
  public static final Comparator METHOD_SORTER= new Comparator() {
    public int compare(Object obj1, Object obj2) {
      IMethodBinding binding1= (IMethodBinding) obj1;
      IMethodBinding binding2= (IMethodBinding) obj2;
      int count1;
      int count2;

      // first order is by number of parameters
      count1= binding1.getParameterTypes().length;
      count2= binding2.getParameterTypes().length;

      if (count1 != count2) {
        return count1 - count2;
      } else {
        // order by visibility
        return getVisibility(binding1) - getVisibility(binding2);
      }
    }

    // Ranks public 0, protected 1, package-private 2 and private 3, so wider visibility sorts
    // first.
    private int getVisibility(IMethodBinding method) {
      int modifiers;

      modifiers= method.getModifiers();

      if (Modifier.isPublic(modifiers)) {
        return 0;
      } else if (Modifier.isProtected(modifiers)) {
        return 1;
      } else if (Modifier.isPrivate(modifiers)) {
        return 3;
      } else {
        // default
        return 2;
      }
    }
  };
}
