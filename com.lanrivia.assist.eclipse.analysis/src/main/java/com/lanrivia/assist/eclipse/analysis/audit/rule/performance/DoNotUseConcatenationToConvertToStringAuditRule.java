/*
 * Flags string concatenations whose only literal text is the empty string, such as "" + count,
 * where + is used just to turn a value into a String. The rule creates one auditor per analysis
 * context. The auditor's visit examines each InfixExpression, gathers facts about its operands in
 * ConcatenationProperties, and reports a violation over the whole expression. When no operand is
 * an array, the violation also carries replacement text from makeReplacementString. That method
 * rebuilds the expression from the source text around each operand, split at the first + outside
 * comments, and turns the first convertible operand into an explicit conversion.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.performance;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.StringLiteral;

public class DoNotUseConcatenationToConvertToStringAuditRule extends CompilationUnitAuditRule {
	
	
	/**
	 * Accepts compilation units and JSP expressions and rejects every other target type.
	 */
	public boolean isAppropriateFor( AnalysisTargetType targetType )
	{
		if ( !( targetType instanceof CompilationUnitAnalysisTargetType ) &&
					 !( targetType instanceof JSPExpressionAnalysisTargetType ) )
			return false;
		
		return true;
	}

	/**
	 * Repeats the type check above for concrete targets, so both questions give the same answer
	 * for matching kinds.
	 */
	public boolean isAppropriateFor( AnalysisTarget target )
	{
		if ( !( target instanceof CompilationUnitAnalysisTarget ) &&
			   !( target instanceof JSPExpressionAnalysisTarget ) )
			return false;
		
		return true;
	}

	public Analyzer createAnalyzer( AnalysisContext context )
	{
		// The rule is passed twice: once as the rule the auditor keeps, and once as the
		// AnalysisItem handed to the base constructor.
		return new DoNotUseConcatenationToConvertToStringCodeAuditor( this, context, this );
	}

	public static class DoNotUseConcatenationToConvertToStringCodeAuditor extends AbstractCodeAuditor {

		final DoNotUseConcatenationToConvertToStringAuditRule rule;

		////////////////////////////////////////////////////////////////////////
		//
		// Constructors
		//
		////////////////////////////////////////////////////////////////////////

		public DoNotUseConcatenationToConvertToStringCodeAuditor( DoNotUseConcatenationToConvertToStringAuditRule rule,
																  AnalysisContext context, AnalysisItem item )
		{
			super( context, item );
			this.rule = rule;
		}
		
		////////////////////////////////////////////////////////////////////////
		//
		// Instance Methods
		//
		////////////////////////////////////////////////////////////////////////
		
		public boolean visit( InfixExpression node )
		{
			// JDT stores a chain like a + b + c as one InfixExpression with extended operands, so
			// this list holds every operand of the chain in source order.
			List operands = getOperandList( node );
			ConcatenationProperties props = new ConcatenationProperties( operands );
			
			// Reports only a String-typed + whose literals are all empty and which has at least
			// one non-literal operand. So "" + n is flagged, while "n=" + n and "" + "" are not.
			// Returning true lets nested infix expressions be visited too.
			if ( isConcatenation( node )        &&
			     props.containsEmptyString()     &&
			     props.containsNonString()       &&
			     !props.containsNonEmptyString() ) {
				// Array operands get a separate message ID and no replacement text.
				if ( props.containsArray() )
					addViolation ( makeConcatenationAndArrayViolation( node ) );
				else
					addViolation ( makeConcatenationViolation( node, operands ) );
			}
			return true;
		}
		
		public List getOperandList( InfixExpression node )
		{
			// Left and right come first, then the extended operands. Keeping source order matters
			// because getOperandsAndSourceFragments pairs each operand with the text between it
			// and the next one.
			List allOperands = new ArrayList();
			allOperands.add ( node.getLeftOperand() );
			allOperands.add ( node.getRightOperand() );
			allOperands.addAll( node.extendedOperands() );
			return allOperands;
		}
		
		public boolean isConcatenation( InfixExpression node )
		{
			// Both tests are needed because numeric addition uses the same PLUS operator; only a
			// String-typed result counts as concatenation.
			if ( 
				( node.getOperator() ).equals( InfixExpression.Operator.PLUS ) &&
				 ( ITypeBindingUtilities.isTypeOrSubtype( node.resolveTypeBinding(), "java.lang.String" ) ) ) {
				return true;
			}
			return false;
		}
		
		public List getOperandsAndSourceFragments( List operands )
		{
			ArrayList operandsAndFragments = new ArrayList();
			
			Iterator it = operands.iterator();
			Expression current = null;
			Expression next = (Expression) it.next();
			String sourceAfterPreviousPlus = "";
			
			while ( it.hasNext() ) {
				current = next;
				next = (Expression) it.next();
				String splitString[] = splitOnPlusOperator( getSourceBetween( current, next ) );
				operandsAndFragments.add( new OperandWithFragments( sourceAfterPreviousPlus, getSource( current ), splitString[0] ) );
				sourceAfterPreviousPlus = splitString[1];
			}
			
			// The last operand has no + after it, so its trailing text is empty.
			operandsAndFragments.add( new OperandWithFragments( sourceAfterPreviousPlus, getSource( next ), "" ) );
			
			return operandsAndFragments;
		}

		/**
		 * If no + is found, both halves stay empty, so the text between those two operands is
		 * dropped.
		 */
		private String[] splitOnPlusOperator( String fragment )
		{
			String[] splitStrings = { "", "" };
			int plusIndex = getIndexOfPlusOperator( fragment );
			if ( plusIndex >= 0 ) {
				splitStrings[ 0 ] = fragment.substring( 0, plusIndex  );
				splitStrings[ 1 ] = fragment.substring( plusIndex + 1, fragment.length() );
			}
			return splitStrings;
		}
		
		private int getIndexOfPlusOperator( String fragment ) {
			boolean inBlockComment = false;
			boolean inEoLComment = false;
			int length = fragment.length();
			for ( int index = 0; index < length; ++index ) {
				char currentChar = fragment.charAt( index );
				if ( ( !inBlockComment ) && ( !inEoLComment ) ) {
					if ( currentChar == '+' ) {
						return index;
					} else if ( currentChar == '/' ) {
						if ( index + 1 < length ) {
							if ( fragment.charAt( index + 1 ) == '/' ) {
								inEoLComment = true;
								index++;
							} else if ( fragment.charAt( index + 1 ) == '*' ) {
								inBlockComment = true;
								index++;
							}
						}
					}
				} else if ( ( inBlockComment ) && ( currentChar == '*' ) ) {
					if ( ( index + 1 < length ) && ( fragment.charAt( index + 1 ) == '/' ) ) {
						inBlockComment = false;
						index++;
					}
				} else if ( ( inEoLComment ) &&
						    ( ( currentChar == '\r' ) || ( currentChar == '\n' ) ) ) {
					inEoLComment = false;
				}
			}
			return -1;
		}
		
		/**
		 * Drops empty String literals and converts only the first non-literal operand (or a leading
		 * numeric sum, wrapped whole in String.valueOf(...)), and only if
		 * no non-empty literal precedes it: a primitive becomes String.valueOf(...), anything else
		 * gets .toString() appended. With int i and j, "" + i + j becomes " String.valueOf(i) +
		 * j".
		 */
		public String makeReplacementString( List operands )
		{
			List operandsAndFragments = getOperandsAndSourceFragments( operands );
			
			boolean hasFixedSomething = false;
			// numericRun counts the leading operands that are not String-typed. With two or more,
			// as in i + j + "", that run is added before any conversion, so it is wrapped whole.
			// Traced through: first becomes "String.valueOf(i", j's entry becomes "j)", the empty
			// literal is removed, and the joined text reads String.valueOf(i + j).
			int numericRun = 0;
			while ( ( numericRun < operands.size() ) &&
					!ITypeBindingUtilities.isTypeOrSubtype( ( (Expression) operands.get( numericRun ) ).resolveTypeBinding(), "java.lang.String" ) )
				numericRun++;
			if ( numericRun > 1 ) {
				OperandWithFragments first = (OperandWithFragments) operandsAndFragments.get( 0 );
				OperandWithFragments last = (OperandWithFragments) operandsAndFragments.get( numericRun - 1 );
				first.operand = "String.valueOf(" + first.operand;
				last.operand = last.operand + ")";
				hasFixedSomething = true;
			}
			ListIterator operIt = operands.listIterator();
			ListIterator fragIt = operandsAndFragments.listIterator();
			
			while ( operIt.hasNext() ) {
				Expression currentOperand = (Expression) operIt.next();
				OperandWithFragments currentWithFrags = (OperandWithFragments) fragIt.next();
				
				// An empty literal is removed along with its fragments. A non-empty literal sets
				// hasFixedSomething, so operands after it are left as written because the
				// expression is already a String by then.
				if ( currentOperand instanceof StringLiteral ) {
					if ( ( (StringLiteral) currentOperand ).getLiteralValue().length() == 0 )
						fragIt.remove();
					else
						hasFixedSomething = true;
				} else if ( ( currentOperand.resolveTypeBinding().isPrimitive() ) &&
							( !hasFixedSomething ) ) {
					currentWithFrags.operand = new StringBuffer( "String.valueOf(" ).append( currentWithFrags.operand ).append( ")" ).toString();
					hasFixedSomething = true;
				} else if ( ( !hasFixedSomething ) ) {
					String operand = currentWithFrags.operand;
					currentWithFrags.operand = new StringBuffer( String.valueOf( operand ) ).append( ".toString()" ).toString();
					hasFixedSomething = true;
				}
			}
			
			StringBuffer fixedString = new StringBuffer();
			ListIterator correctedParts = operandsAndFragments.listIterator();
			
			// Remaining entries are joined by single + signs; the fragments restore the original
			// spacing and comments around each operand.
			fixedString.append( correctedParts.next() );
			while ( correctedParts.hasNext() ) {
				fixedString.append( '+' ).append( correctedParts.next() );
			}
			return fixedString.toString();
		}
		
		public AuditViolationImpl makeConcatenationAndArrayViolation( InfixExpression node )
		{
			// The violation spans the whole infix expression, from its start offset to start plus
			// length.
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.analysis.audit.rule.performance.doNotUseConcatenationToConvertToString.concatenationAndArray", getContext(),
				node.getStartPosition(), node.getStartPosition() + node.getLength(), AbstractAuditRule.EMPTY_PARAMETERS
				);
			return violation;
		}
		
		public AuditViolationImpl makeConcatenationViolation( InfixExpression node, List operands )
		{
			AuditViolationImpl violation = new AuditViolationImpl(
				"com.lanrivia.assist.eclipse.analysis.audit.rule.performance.doNotUseConcatenationToConvertToString.concatenation", getContext(), 
				node.getStartPosition(), node.getStartPosition() + node.getLength(), AbstractAuditRule.EMPTY_PARAMETERS
				);
			// The rebuilt text is attached as the "replacementText" resolution parameter for the
			// same span.
			violation.setResolutionParameter( "replacementText", makeReplacementString( operands ) );
			return violation;
		}

		/**
		 * Holds one operand's source with the text before and after it. makeReplacementString
		 * rewrites operand in place, and toString reassembles the three pieces in order.
		 */
		protected class OperandWithFragments
		{
			protected String operand;
			protected String sourceBefore;
			protected String sourceAfter;
			protected OperandWithFragments( String before, String operand, String after )
			{
				this.operand = operand;
				this.sourceBefore = before;
				this.sourceAfter = after;
			}
			public String toString()
			{
				return new StringBuffer( String.valueOf( sourceBefore ) ).append( operand ).append( sourceAfter ).toString();
			}
		}

		/**
		 * In the case where the operands to a concatenation expression is processed
		 * once, this class keeps track of some of the properties cared about after doing that
		 * work into the singular location.
		 */
		private class ConcatenationProperties
		{
			private boolean hasArray = false;
			private boolean hasEmptyString = false;
			private boolean hasNonEmptyString = false;
			private boolean hasNonString = false;
			
			ConcatenationProperties( List operands )
			{
				Iterator it = operands.iterator();
				while ( it.hasNext() ) {
					// Each operand passes through ASTNodeUtilities.unwrap before the literal and
					// array tests.
					Expression current = ASTNodeUtilities.unwrap( (Expression) it.next() );
					if ( current instanceof StringLiteral ) {
						if ( ( (StringLiteral) current ).getLiteralValue().length() == 0 ) {
							hasEmptyString = true;
						} else {
							hasNonEmptyString = true;
						}
					} else {
						// Any operand that is not a string literal counts as non-string, even when
						// its type is String. A null type binding is never treated as an array.
						hasNonString = true;
						ITypeBinding binding = current.resolveTypeBinding();
						if ( ( binding != null ) && ( binding.isArray() ) )
							hasArray = true;
					}
				}
			}
			
			public boolean containsArray()
			{
				return hasArray;
			}
			
			public boolean containsEmptyString()
			{
				return hasEmptyString;
			}
			
			public boolean containsNonEmptyString()
			{
				return hasNonEmptyString;
			}
			
			public boolean containsNonString()
			{
				return hasNonString;
			}
			
		} // private class ConcatenationProperties
		
	} // public static class DoNotUseConcatenationToConvertToStringCodeAuditor

}
