/*
 * Holds what was learned about one entity class: its qualified name, id details, flags for
 * generated tests, a list of MappingInfo records for its relationship fields or getters, and the
 * qualified names of other entities it reaches. EntityVisitor fills one instance per type
 * declaration it visits, adding mappings while it walks fields and methods. The getters hand back
 * the live lists, so callers that change them change this object's state.
 */
package com.lanrivia.eclipse.junit.ejb3.model;

import java.util.ArrayList;

public class EntityInfo {
	/**
	 * Relationship codes, equal to EntityVisitor's own constants; UNASSIGNED matches the -1 that
	 * EntityVisitor.getMapping returns for an unknown annotation name.
	 */
	public static int ONE_TO_ONE = 1, ONE_TO_MANY = 2, MANY_TO_ONE = 3, MANY_TO_MANY = 4, UNASSIGNED = -1;
	
	private String className;
	/**
	 * EntityVisitor sets needsGenerator once any relationship annotation is found, and embeddedId
	 * when a field carries EmbeddedId.
	 */
	private boolean needsGenerator = false, embeddedId = false;
	private String idName;
	private boolean characterField = false;
	
	private ArrayList mappingList;
	private ArrayList usedBeans;

	public EntityInfo(String className) {
		this.className = className;
		mappingList = new ArrayList();
		usedBeans = new ArrayList();
	}
	
	public String getIdName(){
		return idName;
	}
	public void setIdName(String name){
		idName = name;
	}
	public String getClassName() {
		return className;
	}
	public ArrayList getMappingList() {
		return mappingList;
	}
	public void addMapping(MappingInfo mapping) {
		mappingList.add(mapping);
	}

	public boolean isNeedsGenerator() {
		return needsGenerator;
	}

	public void setNeedsGenerator(boolean needsGenerator) {
		this.needsGenerator = needsGenerator;
	}

	public boolean isEmbeddedId() {
		return embeddedId;
	}

	public void setEmbeddedId(boolean embeddedId) {
		this.embeddedId = embeddedId;
	}

	public void addUsedBean(String usedBean) {
		usedBeans.add(usedBean);
	}

	/**
	 * Replaces the list reference itself, so later addUsedBean calls append to the caller's list.
	 */
	public void setUsedBeans(ArrayList usedBeans) {
		this.usedBeans = usedBeans;
	}
	
	public ArrayList getUsedBeans() {
		return usedBeans;
	}
	public boolean isCharacterField() {
		return characterField;
	}
	public void setCharacterField(boolean characterField) {
		this.characterField = characterField;
	}
	
	/**
	 * An inner, non-static class, so instances are made through an owner, as in entityInfo.new
	 * MappingInfo(). The mapping code starts as UNASSIGNED, and collectionClassName stays null
	 * unless the mapped type is parameterized.
	 */
	public class MappingInfo {
		private int mapping = UNASSIGNED;
		private String mappingClassName = null, collectionClassName = null;
		private String fieldName;
		
		/**
		 * @return the mapping
		 */
		public int getMapping() {
			return mapping;
		}
		/**
		 * @param mapping the mapping to set
		 */
		public void setMapping(int mapping) {
			this.mapping = mapping;
		}
		/**
		 * @return the mappingClassName
		 */
		public String getMappingClassName() {
			return mappingClassName;
		}
		/**
		 * @param beanName the mappingClassName to set
		 */
		public void setMappingClassName(String beanName) {
			this.mappingClassName = beanName;
		}
		
		/**
		 * @return the fieldName
		 */
		public String getFieldName() {
			return fieldName;
		}
		/**
		 * @param fieldName the fieldName to set
		 */
		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}
		/**
		 * @return the collectionClassName
		 */
		public String getCollectionClassName() {
			return collectionClassName;
		}
		/**
		 * @param collectionType the collectionClassName to set
		 */
		public void setCollectionClassName(String collectionType) {
			this.collectionClassName = collectionType;
		}
		
	}
}
