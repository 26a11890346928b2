/*
 * Turns design-by-contract conditions written in Javadoc comments into JDT Expression nodes in one
 * compilation unit's AST. The constructor keeps the unit's source text, its AST and the source
 * text of each import name. Later calls cut Javadoc text out of that source by node offsets, pass
 * it to a DBCParser to extract invariant or precondition tags, and parse each tag's condition as
 * an expression against the same AST and imports. Conditions that fail to parse are traced and
 * dropped, so the returned arrays can be shorter than the tag lists.
 */
package com.lanrivia.eclipse.analysis.dataflow.util;

import com.lanrivia.assist.eclipse.analysis.dbc.DBCParser;
import com.lanrivia.assist.eclipse.analysis.dbc.DBCTag;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingException;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Helper class to parse DBC expressions from Javadoc comments into AST
 * Expressions that can be used in data flow analyses.
 */
public class DBCExpressionParser {

	/**
	 * Node offsets index into this text, so it must be the text the CompilationUnit was parsed
	 * from.
	 */
	private String compilationUnitSource;

	/**
	 * Every parsed expression is created in this AST.
	 */
	private AST ast;

	private String[] imports;

	private JavadocPreferences preferences;

	private DBCParser parser = new DBCParser();

	public DBCExpressionParser(CompilationUnit compilationUnit, String compilationUnitSource, JavadocPreferences preferences) {
		this.compilationUnitSource = compilationUnitSource;
		this.preferences = preferences;
		ast = compilationUnit.getAST();
		// parseImports calls getSource, which reads compilationUnitSource, so that field must be
		// set before this line runs.
		imports = parseImports(compilationUnit);
	}

	/**
	 * Collects invariants from the type's own Javadoc first, then from each field's Javadoc in
	 * declaration order; other members are skipped, and nothing parsed gives an empty array.
	 */
	public Expression[] parseInvariants(AbstractTypeDeclaration declaration) {
		// Type invariants
		Javadoc javadoc = declaration.getJavadoc();
		ArrayList expressions = new ArrayList();
		if (javadoc != null) {
			DBCTag[] invariants = parser.parseJavadoc(preferences, getSource(javadoc)).getInvariants();
			parse(invariants, expressions);
		}

		// Field invariants
		List bodyDeclarations = declaration.bodyDeclarations();
		for (Iterator i = bodyDeclarations.iterator(); i.hasNext();) {
			BodyDeclaration bodyDeclaration = (BodyDeclaration) i.next();
			if (bodyDeclaration instanceof FieldDeclaration) {
				javadoc = bodyDeclaration.getJavadoc();
				if (javadoc != null) {
					DBCTag[] invariants = parser.parseJavadoc(preferences, getSource(javadoc)).getInvariants();
					parse(invariants, expressions);	
				}
			}
		}
		
		return (Expression[])expressions.toArray(new Expression[expressions.size()]);
	}
	
	/**
	 * Preconditions come only from the method's own Javadoc; without one, an empty array is
	 * returned and the parser is never called.
	 */
	public Expression[] parsePreconditions(MethodDeclaration declaration) {
		Javadoc javadoc = declaration.getJavadoc();
		if (javadoc == null) {
			return new Expression[0];
		} else {
			ArrayList expressions = new ArrayList();
			DBCTag[] preconditions = parser.parseJavadoc(preferences, getSource(javadoc)).getPreconditions();
			parse(preconditions, expressions);
			return (Expression[])expressions.toArray(new Expression[expressions.size()]);
		}
	}
	
	/**
	 * Parses each condition in this unit's AST with its imports; a condition that throws
	 * ASTParsingException is traced and skipped, and later tags are still tried.
	 */
	private void parse(DBCTag[] tags, ArrayList expressions) {
		for (int j = 0, count = tags.length; j < count; j++) {
			try {
				expressions.add(ASTParsingUtilities.parseExpression(ast, imports, tags[j].getCondition(), 
																    0, false));
			} catch (ASTParsingException exception) {
				Tracer.trace("com.lanrivia.eclipse.analysis.dataflow/debug/incompleteInformation", 
						 	 new StringBuffer("Could not parse \"").
						 	 append(tags[j].getCondition()).append("\"").toString(),
						 	 exception);
			}
		}
	}
	
	/**
	 * Each entry is the source text of the import's name node only, so on-demand and static
	 * markers are not part of the string.
	 */
	private String[] parseImports(CompilationUnit compilationUnit) {
		List importDeclarations = compilationUnit.imports();
		int count = importDeclarations.size();
		String[] imports = new String[count];
		for (int i = 0; i < count; i++) {
			ImportDeclaration importDeclaration = (ImportDeclaration) importDeclarations.get(i);
			imports[i] = getSource(importDeclaration.getName());
		}
		
		return imports;
	}
	
	/**
	 * Cuts a node's text out by start position and length; start 120 and length 15 gives
	 * characters 120 to 134, so the node must come from this unit.
	 */
	private String getSource(ASTNode node) {
		int startIndex = node.getStartPosition();
		int endIndex = startIndex + node.getLength();
		
		return compilationUnitSource.substring(startIndex, endIndex);
	}
}
