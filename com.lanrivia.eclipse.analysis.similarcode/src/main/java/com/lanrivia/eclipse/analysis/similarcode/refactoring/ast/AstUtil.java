/*
 * Static helpers for the refactoring cases that read and edit JDT syntax trees. They name a
 * method's class, add imports, copy a node's source text, and find enclosing methods and types.
 * Range queries parse a unit or take a parsed one, let AstSelectionTuner collect the top nodes
 * inside a character range, and can shrink that set to one region. flatten runs AstFlattener over
 * each given node and collects all results into one list.
 */
package com.lanrivia.eclipse.analysis.similarcode.refactoring.ast;

import com.lanrivia.eclipse.analysis.similarcode.refactoring.IMatchedRegion;
import com.lanrivia.eclipse.analysis.similarcode.refactoring.MatchedRegion;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Helper class.
 */
public class AstUtil
{
	public static String getMethodClassQualifiedName( MethodDeclaration method )
	{
		// The method must be declared directly in a TypeDeclaration, or this cast throws
		// ClassCastException.
		TypeDeclaration type = (TypeDeclaration)method.getParent();
		CompilationUnit cu = (CompilationUnit)method.getRoot();
		String pack = cu.getPackage() == null ? null : cu.getPackage().getName().toString();
		String name = type.getName().toString();
		
		// With no package declaration only the simple name is returned, for example "Foo" rather
		// than "pkg.Foo".
		return pack == null ? name : pack + "." + name;
	}

	public static void addImport( CompilationUnit cu, String className )
	{		
		List imports = cu.imports();
		for( int i=0; i<imports.size(); i++ )
		{
			ImportDeclaration id = (ImportDeclaration)imports.get( i );
			String name = id.getName().toString();
			// Only an exact match of the dotted name counts, so an on-demand import of the same
			// package still lets a single-type import be added.
			if( name.equals( className ) )
			{
				return;
			}
		}

		AST ast = cu.getAST();
		ImportDeclaration importDeclaration = ast.newImportDeclaration();
		// "java.util.List" is split into {"java", "util", "List"}, which newName turns into a
		// qualified name.
		String[] split = className.split( "\\." ); 
		Name name = ast.newName( split );
		importDeclaration.setName( name );
		
		imports.add( importDeclaration );
	}
	
	public static String getSimpleNameByQualified( String qualified )
	{
		int pos = qualified.lastIndexOf( '.' );
		// For "a.b.Foo" the last dot is at index 3, giving "Foo"; a name without dots comes back
		// unchanged.
		return pos < 0 ? qualified : qualified.substring( pos + 1 );
	}
	
	
	public static String getNodeSource(ICompilationUnit cu, ASTNode node)
	{
		String source = null;
		try
		{
			source = cu.getSource();
		}
		catch( JavaModelException e )
		{
			// The checked model exception is wrapped so callers need no throws clause.
			throw new RuntimeException( e );
		}
		// The node's offsets must refer to the current text of this unit, or the substring is
		// wrong or goes out of range.
		return source.substring( node.getStartPosition(), node.getStartPosition() + node.getLength() );
	}
	
	public static ASTNode[] getTopNodesInRange( ICompilationUnit cu, CompilationUnit unit, int start, int length )
	{
		AstSelectionTuner selectionTuner = new AstSelectionTuner( cu, start, length );
		unit.accept( selectionTuner );
		List nodesList = selectionTuner.getNodeList();
		ASTNode[] nodesArray = new ASTNode[nodesList.size()];
		nodesList.toArray( nodesArray );
		return nodesArray;
	}

	public static ASTNode[] getTopNodesInRange( ICompilationUnit cu, int start, int length )
	{
		CompilationUnit unit = AstParser.parseCompilationUnitNode( cu );
		return getTopNodesInRange( cu, unit, start, length );
	}

	public static void show( ICompilationUnit cu, ASTNode[] nodes )
	{
		System.out.println( "Nodes [" + nodes.length + "]:" );
		for( int i=0; i<nodes.length; i++ )
		{
			ASTNode n = nodes[i];
			String str = getNodeSource( cu, n );
			System.out.println( "  node: " + str + " " + n.getStartPosition() + " [" + n.getLength() + "]" );
		}
	}

	public static MethodDeclaration getEnclosingMethod( ASTNode node )
	{
		// Returns the node itself if it is a method declaration, otherwise the nearest ancestor
		// that is one, or null when there is none.
		while( node!=null && !( node instanceof MethodDeclaration ) ) 
		{
			node = node.getParent();
		}
		return (MethodDeclaration)node;
	}

	public static TypeDeclaration getEnclosingClass( ASTNode node )
	{
		while( node!=null && !( node instanceof TypeDeclaration ) ) 
		{
			node = node.getParent();
		}
		return (TypeDeclaration)node;
	}

	public static int getMinStart( ASTNode[] nodes )
	{
		int min = -1;
		for( int i=0; i<nodes.length; i++ )
		{
			// A negative min marks that no node has been seen, so an empty array returns -1.
			if( min < 0 || nodes[i].getStartPosition() < min )
			{
				min = nodes[i].getStartPosition();
			}
		}
		return min;
	}

	public static int getMaxEnd( ASTNode[] nodes )
	{
		int max = -1;
		for( int i=0; i<nodes.length; i++ )
		{
			int end = nodes[i].getStartPosition() + nodes[i].getLength();
			// For nodes at 10 with length 5 and at 30 with length 8 the ends are 15 and 38, so the
			// result is 38.
			if( max < 0 || end > max )
			{
				max = end;
			}
		}
		return max;
	}

	public static IMatchedRegion getTopNodesRegionInRange( ICompilationUnit cu, int start, int length )
	{
		ASTNode[] statements = getTopNodesInRange( cu, start, length );
		if( statements.length == 0 )
		{
			// An empty selection yields a zero region at offset 0.
			return new MatchedRegion(0,0); 
		}
		int startPos = getMinStart( statements );
		int endPos = getMaxEnd( statements );
		// Continuing the example above, start 10 and end 38 give a region of offset 10 and length
		// 28.
		return new MatchedRegion( startPos, endPos - startPos ); 
	}

	public static List flatten( ASTNode[] nodes )
	{
		AstFlattener flattener = new AstFlattener();
		for( int i=0; i<nodes.length; i++ )
		{
			nodes[i].accept( flattener );
		}
		return flattener.getNodeList();
	}

	public static ExpressionStatement createMethodInvocation( AST ast, TypeDeclaration type, String methodName )
	{
		MethodInvocation newMethodInvocation = ast.newMethodInvocation();
		String fullyQualifiedName = type.getName().getFullyQualifiedName();
		// The qualifier is built from the type's name node, so the statement reads like
		// "Foo.methodName();" with no arguments.
		Name newName = ast.newName( fullyQualifiedName.split("\\.") );
		newMethodInvocation.setExpression( newName );
		newMethodInvocation.setName( ast.newSimpleName( methodName ) );
		return ast.newExpressionStatement( newMethodInvocation );
	}

	public static void dump( String message, ASTNode[] nodes )
	{
		System.out.println( message );
		for( int i=0;i<nodes.length; i++ )
		{
			ASTNode node = nodes[i];
			System.out.print( "  node: " + node.getClass().getName() + " // " + node.toString() );
		}
	}

	/**
	 * Return method name qualified by simple class name. It is usefull if we prefer
	 *    to use short but still readable method name.
	 */
	public static String getFullMethodName( MethodDeclaration method )
	{
		String qualifiedClassName = getEnclosingClass( method ).getName().toString(); 
		// For class Foo and method bar the result is "Foo.bar".
		String fullMethodName = getSimpleNameByQualified( qualifiedClassName )  + "." + method.getName().toString();
		return fullMethodName;
	}

}
