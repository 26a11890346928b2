/*
 * Checks each property element of a Hibernate .hbm.xml mapping file against the Java field of the
 * same name, and reports a violation when the mapped type does not fit the field's type. The Java
 * class is found by taking the mapping file's name up to its first dot and adding ".java" in the
 * same folder. That file is parsed once per document, the first time a property needs it, and the
 * parse is dropped in endVisit(XMLDocument). Allowed Hibernate types for each Java type come from
 * the rule's javaTypesMap, and the auditor reads it both to accept a type and to offer up to three
 * replacement values in the quick fix.
 */
package com.lanrivia.eclipse.analysis.audit.rule.hibernate;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.resolution.ResolutionParameterNames;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.rule.XMLFileAuditor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.jlib.xml.XMLAttribute;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * An audit rule to check if the types contained in property tags in a .hbm.xml 
 * file map to corresponding java types.  Quick fixes are also included to assist
 * the user when needed.
 * <p>
 * 
 * Example: in sample.hbm.xml:
 * <code> &ltproperty name="foobar" type="char"/> </code>
 * 
 * Since "foobar" is declared in sample.java as an <code>integer</code>,
 * a <code>char</code> is probably not the mapping the user intended.
 * A quick fix will be supplied that will yield:
 * <code> &ltproperty name="foobar" type="integer"/> </code> 
 */

public class MapHibernatePropertyTypeAuditRule extends XMLFileAuditRule {
	
	protected static final String VIOLATION_ID =
		"com.lanrivia.assist.eclipse.hibernate.invalidPropertyTypeMapping.incorrectTypeMapping";
	
	/**
	 * Maps a Java type name, either primitive or fully qualified, to its accepted Hibernate type
	 * names; the first entry is the one offered first as a replacement. It is built lazily by
	 * getJavaTypesMap and rebuilt each time an auditor is constructed.
	 */
	private HashMap javaTypesMap ;

	/*
	 * @see Rule#createAnalyzer(AnalysisContext)
	 */
	public Analyzer createAnalyzer(AnalysisContext context) {
		return new MapHibernatePropertyTypeCodeAuditor(this, context, this);
	}

	/*
	 * @see Rule#isAppropriateFor(AnalysisTarget)
	 */
	public boolean isAppropriateFor(AnalysisTarget target) {
		return	super.isAppropriateFor(target) &&
				target.getName().endsWith(".hbm.xml");
	}
	
	public HashMap getJavaTypesMap() {
		if (javaTypesMap == null) {
			javaTypesMap = createJavaTypesMap();
		}
		return javaTypesMap;
	}

	private HashMap createJavaTypesMap() {
		HashMap map = new HashMap();
		map.put("int", new String[] {"integer"});
		map.put("java.lang.Integer", new String[] {"integer"});
		map.put("long", new String[] {"long"});
		map.put("java.lang.Long", new String[] {"long"});
		map.put("short", new String[] {"short"});
		map.put("java.lang.Short", new String[] {"short"});
		map.put("float", new String[] {"float"});
		map.put("java.lang.Float", new String[] {"float"});
		map.put("double", new String[] {"double"});
		map.put("java.lang.Double", new String[] {"double"});
		map.put("char", new String[] {"character"});
		map.put("java.lang.Character", new String[] {"character"});
		map.put("byte", new String[] {"byte"});
		map.put("java.lang.Byte", new String[] {"byte"});
		map.put("boolean", new String[] {"boolean","yes_no","true_false"});
		map.put("java.lang.Boolean", new String[] {"boolean","yes_no","true_false"});
		map.put("java.lang.String", new String[] {"string","text"});
		map.put("java.util.Date", new String[] {"date","time","timestamp"});
		map.put("java.util.Calendar", new String[] {"calendar","calendar_date"});
		map.put("java.math.BigDecimal", new String[] {"big_decimal"});
		map.put("java.util.Locale", new String[] {"locale"});
		map.put("java.util.TimeZone", new String[] {"timezone"});
		map.put("java.util.Currency", new String[] {"currency"});
		map.put("java.lang.Class", new String[] {"class"});
		map.put("java.sql.Clob", new String[] {"clob"});
		map.put("java.sql.Blob", new String[] {"blob"});
		return map;
	}
	
	/**
	 * Returns a new list, so callers may change it freely. A Java type with no entry, such as
	 * "java.util.List", yields an empty list, and any type written in the mapping then fails
	 * checkType.
	 */
	public ArrayList typesForName(String name) {
		HashMap map = getJavaTypesMap();
		ArrayList attributes = new ArrayList(); 
		String[] names = (String[])map.get(name);
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				attributes.add(names[i]);
			}
		}
		names = (String[])map.get(".*");
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				attributes.add(names[i]);
			}
			return attributes;
		}
		return attributes;
	}
	
	/**
	 * A code auditor which will detect and produce violations when a property
	 * type is mapped to a type that conflicts with the corresponding java property 
	 * type.
	 */
	public static class MapHibernatePropertyTypeCodeAuditor
		extends XMLFileAuditor
		implements ResolutionParameterNames
	{
		private CompilationUnit classParsed;
		private String className;
		final MapHibernatePropertyTypeAuditRule rule;

		public MapHibernatePropertyTypeCodeAuditor(final MapHibernatePropertyTypeAuditRule rule, final AnalysisContext context, final AnalysisItem item) {
			super(context, item);
			this.rule = rule;
			// Rebuilds the shared map on the rule, so every auditor starts from the full table
			// created by createJavaTypesMap.
			this.rule.javaTypesMap = this.rule.createJavaTypesMap();		
		}
	
		/**
		 * Clears the cached parse so the next mapping document parses its own matching Java file
		 * rather than reusing this one.
		 */
		public void endVisit(XMLDocument doc) {
			className = null;			
			classParsed = null;
		}
		
		public boolean visit(XMLElement element) {
			
			if (element.getTagName().equals("property")) {
				XMLAttribute[] ats = element.getAttributes();
				XMLAttribute at = null;
				// Both values start as empty strings, so a property without a name attribute is
				// looked up under "". A property without a type attribute leaves at null and is
				// never reported. If an attribute appears twice, the last occurrence wins.
				String name = "";
				String type = "";
				
				for (int i=0;i< ats.length; i++) {
					if (ats[i].getKey().equals("name")){
						name = ats[i].getValue();
					}
					else if (ats[i].getKey().equals("type")) {
						type = ats[i].getValue();
						at = ats[i];
					}
				}

				// The result is null when no matching Java file or field exists; in that case the
				// property is accepted without any check.
				String correspondingType = getCorrespondType(name);
				if ((correspondingType != null) && (at != null) &&
					(!checkType (correspondingType,type))) {
					createViolation(name, correspondingType, at);
				}
				return true;
			}
			return true;
		}
		
		/*
		 * Parse the java file that has the same base name as the mapping file
		 */
		private CompilationUnit parseJava(){
			IJavaElement type = null;
			IFile file = (IFile)getContext().getCurrentTarget().getResource();

			String name = file.getName();
			// The base name runs up to the first dot, so "sample.hbm.xml" becomes "sample" and the
			// lookup is for "sample.java" in the same folder.
			className = name.substring(0,name.indexOf('.'));
			name = className;
			name = name.concat(".java");
			type = JavaCore.create(file.getParent().findMember(name));
			// Only an existing compilation unit is parsed. Any other member, or no member at all,
			// gives null, and the next property element will try again.
			if (type instanceof ICompilationUnit && type.exists()) {
				return ASTParsingUtilities.parse((ICompilationUnit)type, true,
						getAuditContext().getSafeProgressMonitor());
			}
			return null;
		}

		/*
		 * Go through java file and get attribute which correspond to the one
		 * whose name is matched
		 */
		private String getCorrespondType(String name){

			// The parse is cached in classParsed, so every property in one document shares a
			// single AST.
			if (classParsed == null) {
				classParsed = parseJava();
			}
			if (classParsed == null) {
				return null;
			}
			List typeDeclarations = classParsed.types();
			for (int i = 0; i < typeDeclarations.size(); i++) {
				// Enum and annotation declarations are skipped; only fields of class and interface
				// declarations are searched.
				if (!(typeDeclarations.get(i) instanceof TypeDeclaration))
					continue;
				FieldDeclaration[] fields = ((TypeDeclaration)typeDeclarations.get(i)).getFields();
				for (int j=0;j<fields.length;j++){
					List fragments = fields[j].fragments();
					Iterator iter = fragments.iterator();
					while (iter.hasNext()){
						VariableDeclarationFragment element = (VariableDeclarationFragment)iter.next();
						if (element.getName().getIdentifier().equals(name)){
							IVariableBinding binding=element.resolveBinding();
							// An unresolved binding is reported as incomplete, and the search
							// moves on to the remaining fragments instead of ending.
							if (binding == null) {
								addIncompleteBindingsViolation();
								continue;
							}
							// Yields the qualified name of the field's declared type, such as
							// "int", "java.lang.String" or "byte[]", which is the key form used by
							// javaTypesMap.
							return binding.getType().getQualifiedName();
						}
					}
				}
			}
			return null;
		}

		/*
		 * Check if two type matched each other
		 */
		private boolean checkType (String correspondingType, String type){
			// byte[] has no entry in the type table, so the "binary" mapping for it is accepted
			// here.
			if (type.equals("binary")&&correspondingType.equals("byte[]"))
				return true;
			// For example, with a boolean field the list is boolean, yes_no and true_false, so
			// type="yes_no" passes while type="char" fails.
			ArrayList map = rule.typesForName(correspondingType);
			Iterator iter = map.iterator();
			while (iter.hasNext()){
				String name = (String) iter.next();
				if (name.equals(type))
					return true;
			}
			return false;
		}
		
		private void createViolation(String name, String correspondingType, XMLAttribute at) {
			// The violation covers exactly as many characters as the attribute value, starting one
			// position past its value source position.
			int start = at.getValueSourcePosition()+1;
			int end = start+at.getValue().length();
			
			AuditViolationImpl violation = new AuditViolationImpl(VIOLATION_ID,
					getContext(), start, end, new String[] {name});
			String[] types = (String[])rule.javaTypesMap.get(correspondingType);
			violation.setResolutionParameter("replacementStart", new Integer(start));
			// For the value "char" at start 100, the violation spans 100 to 104, while the
			// replacement end is given as 103.
			violation.setResolutionParameter("replacementEnd", new Integer(end-1));
			// A byte[] field always gets the single suggestion "binary", which matches the special
			// case accepted in checkType.
			if (correspondingType.equals("byte[]")) {
				violation.setResolutionParameter(
						VIOLATION_ID +
								".correctTypeMapping1" +
								".replacementText",
						"binary");
				violation.setResolutionParameter("recommendationParam1",
						"binary");
			}
			else {
				// Types with no table entry get no suggestions. Otherwise the first one to three
				// table entries become numbered suggestions; for example, java.util.Date yields
				// date, time and timestamp.
				if(types != null && types.length>0){
					violation.setResolutionParameter(
							VIOLATION_ID +
									".correctTypeMapping1" +
									".replacementText",
							types[0]);
					violation.setResolutionParameter("recommendationParam1",
							types[0]);
					if (types.length>1) {
						violation.setResolutionParameter(
								VIOLATION_ID +
										".correctTypeMapping2" +
										".replacementText",
								types[1]);
						violation.setResolutionParameter("recommendationParam2",
								types[1]);
						if (types.length>2){
							violation.setResolutionParameter(
									VIOLATION_ID +
											".correctTypeMapping3" +
											".replacementText",
									types[2]);
							violation.setResolutionParameter("recommendationParam3",
									types[2]);
						}
					}				
				}
			}
			addViolation(violation);
		}
	}
}
