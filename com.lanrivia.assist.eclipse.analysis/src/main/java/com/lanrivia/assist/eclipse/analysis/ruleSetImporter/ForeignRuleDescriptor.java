/*
 * Names one rule of a foreign tool by a program id and a rule id and carries a map of extra
 * properties. Equality, ordering and hashing all use only the key "progId:ruleId".
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import java.util.Map;
import java.util.TreeMap;

public class ForeignRuleDescriptor implements Comparable {
	
	private String ruleId, progId;
	
	/**
	 * Defaults to a TreeMap, so property names must be mutually comparable; a map passed to the
	 * constructor or setter is stored as given.
	 */
	private Map properties;
	
	public ForeignRuleDescriptor(String ruleId, String progId){
		this(ruleId, progId, new TreeMap());
	}
	
	public ForeignRuleDescriptor(String ruleId, String progId, Map properties){
		this.ruleId = ruleId;
		this.progId = progId;
		this.properties = properties;
	}
	
	public Map getProperties() {
		return properties;
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}

	public String getRuleID() {
		return ruleId;
	}

	/**
	 * Changing ruleId or progId changes the key, so neither may change while the descriptor sits
	 * in a TreeSet, a hash set or a map key.
	 */
	public void setRuleID(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getProgID() {
		return progId;
	}

	public void setProgID(String progId) {
		this.progId = progId;
	}
	
	public Object getProperty(String property){
		return properties.get(property);
	}
	
	public void setProperty(String property, Object value){
		properties.put(property, value);
	}
	
	public boolean hasProperty(String property){
		return properties.containsKey(property);
	}
	
	public String getKey(){
		return progId+":"+ruleId;
	}

	/**
	 * Two descriptors with equal keys but different properties compare as 0, so a TreeSet keeps
	 * only the first one added.
	 */
	public int compareTo(Object o) {
		return getKey().compareTo( ((ForeignRuleDescriptor) o).getKey());
	}

	public boolean equals(Object o){
		if(this==o){
			return true;
		}
		
		if(!(o instanceof ForeignRuleDescriptor)){
			return false;
		}
		
		ForeignRuleDescriptor frd = (ForeignRuleDescriptor) o;
		return getKey().equals(frd.getKey());
	}
	
	public int hashCode(){
		return getKey().hashCode();
	}
	
	/**
	 * Example: progId "FB" and ruleId "A" with no properties print as FB*A*{}.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(progId+"*"+ruleId+"*");
		sb.append(properties);
		return sb.toString();
	}
}
