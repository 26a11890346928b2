/*
 * Walks an entity class's syntax tree and builds an EntityInfo describing it. Visiting the type
 * declaration creates the EntityInfo, and because a parent is visited before its children, it
 * exists before the field and method visits use it. Fields and getters carrying OneToOne,
 * OneToMany, ManyToOne or ManyToMany each add a MappingInfo. For a OneToMany getter,
 * EntityMethodVisitor finds the field it returns. Annotated getters also trigger a recursive
 * search through the target type's fields and method parameters for other Entity classes, and
 * those names become the used-beans list. Annotation names are compared as written in source, so
 * only unqualified names such as OneToMany match.
 */
package com.lanrivia.eclipse.junit.ejb3.visitor;

import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.eclipse.junit.ejb3.model.EntityInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class EntityVisitor extends ASTVisitor {
	
	/**
	 * Compared with getMapping's result; the values equal EntityInfo's constants.
	 */
	public static int ONE_TO_ONE = 1, ONE_TO_MANY = 2, MANY_TO_ONE = 3, MANY_TO_MANY = 4;
	
	private EntityInfo entityInfo;
	
	// a list of used entities in this entity
	ArrayList usedBeans = new ArrayList();
	
	public EntityVisitor(TestGenerationResult generationResults, ICompilationUnit compilationUnit) {
	
	}
	
	
	/* visit the top-level source object */
	public boolean visit(TypeDeclaration node) {
        // Each type declaration reached starts a fresh EntityInfo, which needs resolved bindings.
        entityInfo = new EntityInfo(node.resolveBinding().getQualifiedName());
        return true;
    }
	
	// flags char fields, so that a generated Id value can use only 1 char
	public boolean visit(FieldDeclaration node){
		if (node.getType().isPrimitiveType()) {
            PrimitiveType type = (PrimitiveType) node.getType();
            if (type.getPrimitiveTypeCode().equals(PrimitiveType.CHAR)) {
                entityInfo.setCharacterField(true);
            }
        }
		
		// look for mapping and embedded id annotations
		List modifiers = node.modifiers();
		Iterator iterator = modifiers.iterator();

		// iterate through field annotations
		while (iterator.hasNext()) {

			IExtendedModifier m = (IExtendedModifier) iterator.next();

			// modifiers() also holds keywords such as private, so only annotation entries are
			// examined.
			if (m.isAnnotation()) {
				String annotationName = ((Annotation) m).getTypeName()
						.getFullyQualifiedName();

				if (isEntityMappingAnnotation(annotationName)) {
					entityInfo.setNeedsGenerator(true);
					EntityInfo.MappingInfo mapping = entityInfo.new MappingInfo();
					
					int mappingType = getMapping(annotationName);
					mapping.setMapping(mappingType);
					
					// For a parameterized field such as Set<Order>, the generic declaration is
					// recorded as the collection class and the last type argument becomes the
					// mapped class, so Map<String, Order> maps to Order.
					ITypeBinding fieldBinding = node.getType().resolveBinding();
					if (fieldBinding.isParameterizedType()) {
						mapping.setCollectionClassName(fieldBinding.getTypeDeclaration().getQualifiedName());
						ITypeBinding[] fieldArguments = fieldBinding.getTypeArguments();
						fieldBinding = fieldArguments[fieldArguments.length - 1];
					}
					// Only the first fragment's name is recorded: for Set<Order> a, b; the field
					// name is a.
					if (mappingType == ONE_TO_MANY)
						mapping.setFieldName(((VariableDeclarationFragment) node.fragments().get(0)).getName().getIdentifier());
					mapping.setMappingClassName(fieldBinding.getQualifiedName());
					entityInfo.addMapping(mapping);
				}
				// idName receives the simple name of the field's type, not the field's own name.
				if( isEmbeddedIdAnnotation(annotationName)){
					List variables = node.fragments();
					Iterator i = variables.iterator();
					while (i.hasNext()) {
						VariableDeclarationFragment vdFragment = (VariableDeclarationFragment) i.next();
						vdFragment.getName().getIdentifier();
					}
					entityInfo.setEmbeddedId(true);
					entityInfo.setIdName( node.getType().resolveBinding().getName());
				}
			}
		}
		// False skips the field's initializers and inner nodes.
		return false;
	}


	// records the mappings declared by annotated methods
	public boolean visit(MethodDeclaration node) {
		// look for mapping annotations
		List modifiers = node.modifiers();
		Iterator iterator = modifiers.iterator();

		// iterate through method annotations
		while (iterator.hasNext()) {

			IExtendedModifier m = (IExtendedModifier) iterator.next();

			if (m.isAnnotation()) {
				String annotationName = ((Annotation) m).getTypeName()
						.getFullyQualifiedName();

				if (isEntityMappingAnnotation(annotationName)) {
					entityInfo.setNeedsGenerator(true);
					int mappingType = getMapping(annotationName);
					EntityInfo.MappingInfo mapping = entityInfo.new MappingInfo();
					mapping.setMapping(mappingType);
					
					// The getter body is scanned for the field it returns, which becomes the
					// mapping's field name.
					if (mappingType == ONE_TO_MANY) {
						EntityMethodVisitor visitor = new EntityMethodVisitor();
						node.getBody().accept(visitor);
						mapping.setFieldName(visitor.getFieldName());
					}
					
					ITypeBinding binding = node.resolveBinding().getReturnType();
					
					// Every type argument overwrites the mapped class name, so the last one wins.
					// Each one also rebuilds the used-beans list, so the list from the last
					// argument is the one kept.
					if (binding.isParameterizedType()) {
						mapping.setCollectionClassName(binding.getTypeDeclaration().getQualifiedName());
						
						ITypeBinding[] bindings = binding.getTypeArguments();
						for (int i = 0; i < bindings.length; i++) {
							mapping.setMappingClassName(bindings[i].getQualifiedName());
							fillUsedBeansList(bindings[i]);
						}
					// not parameterized
					} else {
						mapping.setMappingClassName(binding.getQualifiedName());
						fillUsedBeansList(binding);
					}
					entityInfo.addMapping(mapping);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Matches only the exact unqualified name EmbeddedId.
	 */
	private boolean isEmbeddedIdAnnotation(String annotation){
		if(annotation.equals("EmbeddedId"))
			return true;
		return false;
	}
	
	private boolean isEntityMappingAnnotation(String annotation) {
		if (annotation.equals("OneToMany")
				|| annotation.equals("ManyToOne")
				|| annotation.equals("OneToOne")
				|| annotation.equals("ManyToMany")) {
			return true;
		}
		return false;
	}

	/**
	 * Each mapping annotation gets its own code. Any other name gives -1, the same value as
	 * UNASSIGNED.
	 */
	private int getMapping(String mapping) {
		if(mapping.equals("OneToMany"))
			return ONE_TO_MANY;
		if(mapping.equals("ManyToOne"))
			return MANY_TO_ONE;
		if(mapping.equals("OneToOne"))
			return ONE_TO_ONE;
		if(mapping.equals("ManyToMany"))
			return MANY_TO_MANY;
		return -1;
	}
	
	/**
	 * Recurses over three binding kinds. A type binding's declared fields are searched only if it
	 * is an Entity class. For a field, the type is searched, or for a parameterized type its first
	 * type argument, so List<Order> gives Order and Map<K,V> gives K. For a method, its parameter
	 * types are searched. A name is added before recursing into its type, and the contains check
	 * stops cycles: if A refers to B and B refers back to A, A is already listed and is not
	 * searched again.
	 */
	private void findUsedBeans(IBinding binding){
		// check class type of entity
		if(binding instanceof ITypeBinding){
			ITypeBinding typeBinding = (ITypeBinding)binding;
			
			if (typeBinding.isClass() && isEntity(typeBinding)) {
				IVariableBinding[] variables= typeBinding.getDeclaredFields();
				for (int i= 0; i < variables.length; i++) {
					findUsedBeans(variables[i]);
				}
			}
		}
		if(binding instanceof IVariableBinding){
			IVariableBinding variable = (IVariableBinding)binding;
			
			// if parameterized(List, Set)
			ITypeBinding type;
			if(variable.getType().isParameterizedType())
				type = variable.getType().getTypeArguments()[0];
			else
				type = variable.getType();

			if (isEntity(type)) {
				String entityName = type.getQualifiedName();

				// if the entity isn't already in the arrayList then add
				if (!usedBeans.contains(entityName)) {
					usedBeans.add(entityName);
					
					// find if that entity uses any entities
					findUsedBeans(type);
				}
			}
		}
		// find the parameter types of methods used by this entity
		if(binding instanceof IMethodBinding){

			ITypeBinding[] parameters = ((IMethodBinding)binding).getParameterTypes();
			for (int i = 0; i < parameters.length; i++) {
				if (isEntity(parameters[i])) {
					String entityName = parameters[i].getQualifiedName();

					// if the entity isn't already in the arrayList then add
					if (!usedBeans.contains(entityName)) {
						usedBeans.add(entityName);
						findUsedBeans(parameters[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Matches the annotation's simple name Entity on the given type.
	 */
	private boolean isEntity(ITypeBinding binding) {
		IAnnotationBinding[] annotations = binding.getAnnotations();
		for (int i = 0; i < annotations.length; i++) {
			if (annotations[i].getName().equals("Entity")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts a new list on every call, then collects entities reachable from the mapped type's
	 * fields and method parameters. For example, mapping Order from Customer, where Order holds a
	 * Customer field, yields Customer, which is then removed because it names the entity being
	 * visited.
	 */
	private void fillUsedBeansList(ITypeBinding binding) {
		usedBeans = new ArrayList();
		ITypeBinding type = binding;

		IVariableBinding[] variables = type.getDeclaredFields();
		// process the fields of the entity
		for (int i = 0; i < variables.length; i++) {
			findUsedBeans(variables[i]);
		}
		IMethodBinding[] methods = type.getDeclaredMethods();
		// process parameter types of the methods in the entity
		for (int i = 0; i < methods.length; i++) {
			findUsedBeans(methods[i]);
		}
		
		// do not add the variable type of the entity to be generated
		// must iterate in order to remove();
		Iterator iterator = usedBeans.iterator();
		boolean found = false;
		Object string = "";
		// The contains checks mean the entity's own name appears at most once, so stopping at the
		// first match and removing it by equality clears it.
		while (iterator.hasNext() && !found) {
			string = iterator.next();
			if (string.equals(entityInfo.getClassName())) {
				found = true;
			}
		}
		if (found) {
			usedBeans.remove(string);
		}
		
		entityInfo.setUsedBeans(usedBeans);
	}

	/**
	 * @return the entityInfo
	 */
	public EntityInfo getEntityInfo() {
		return entityInfo;
	}
	
	
	/**
	 * Empty until an annotated getter is processed; after that it is the list built by the latest
	 * fillUsedBeansList call.
	 */
	public ArrayList getUsedBeans(){
		return usedBeans;
	}
}
