package com.lanrivia.eclipse.analysis.dataflow.values;

import com.lanrivia.eclipse.analysis.dataflow.type.EnumTypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSet;
import com.lanrivia.eclipse.analysis.dataflow.type.TypeSetFactory;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Static factory for value sets keyed by a type binding. Primitive bindings are matched by name to
 * boolean, integer or float value sets. A null binding or any non-primitive binding goes through
 * createValueSet, which picks the reference subclass.
 */
public class ValueSetFactory {

	/**
	 * Built once when the class loads, at the JLS3 language level, and shared by every caller.
	 */
	public static final AST TYPE_SOURCE = AST.newAST(AST.JLS3);


	/**
	 * Do not create any instances.
	 */
	private ValueSetFactory() {
	}


	/**
	 * Creates and returns a value which represents the default value of the specified type.
	 *
	 * @param typeBinding
	 * the type of the value, <code>null</code> is allowed
	 *
	 * @return
	 * {@link BooleanValueSet#FALSE_VALUE} if <code>type</code> is <code>boolean</code>, <br>
	 * an {@link IntegerValueSet} containing value <code>'\0'</code> if <code>type</code> is
	 * <code>char</code>, <br>
	 * a {@link FloatValueSet} containing the value <code>0f</code> if
	 * <code>type</code> is <code>float</code>, <br>
	 * a {@link FloatValueSet} containing the value <code>0d</code> if
	 * <code>type</code> is <code>double</code>, <br>
	 * an {@link IntegerValueSet} containing the value <code>0</code> if <code>type</code> is <code>byte</code>, <br>
	 * an {@link IntegerValueSet} containing the value <code>0</code> if <code>type</code> is <code>short</code>, <br>
	 * an {@link IntegerValueSet} containing the value <code>0</code> if <code>type</code> is <code>int</code>, <br>
	 * an {@link IntegerValueSet} containing the value <code>0</code> if <code>type</code> is <code>long</code>, or <br>
	 * a {@link ReferenceValueSet} containing the <code>null</code> value and referencing the specified
	 * type for any non-primitive types, including <code>null</code>
	 */
	public static ValueSet createDefaultValue( ITypeBinding typeBinding ) {
		// A null binding is handled like a reference type, so callers need not check it. This test
		// must come before getName, which the primitive branch calls on the binding.
		if ( (typeBinding == null) || !typeBinding.isPrimitive() ) {
			ReferenceValueSet result = createValueSet( typeBinding );
			result.becomeDefaultValue();

			return result;
		}

		// For a primitive binding the name is its keyword, so these comparisons cover the eight
		// value-carrying primitives. Any other primitive name, such as void, falls through to
		// null.
		String typeName = typeBinding.getName();
		if ( typeName.equals( "boolean" ) ) {
			// Returns the shared constant, not a new set.
			return BooleanValueSet.FALSE_VALUE;
		} else if ( typeName.equals( "byte" ) ) {
			return IntegerValueSet.forByte( (byte) 0 );
		} else if ( typeName.equals( "char" ) ) {
			return IntegerValueSet.forChar( '\0' );
		} else if ( typeName.equals( "short" ) ) {
			return IntegerValueSet.forShort( (short) 0 );
		} else if ( typeName.equals( "int" ) ) {
			return IntegerValueSet.forInt( (int) 0 );
		} else if ( typeName.equals( "long" ) ) {
			return IntegerValueSet.forLong( (long) 0 );
		} else if ( typeName.equals( "float" ) ) {
			return FloatValueSet.forFloat( 0.0f );
		} else if ( typeName.equals( "double" ) ) {
			return FloatValueSet.forDouble( 0.0 );
		} else {
			return null;
		}
	}


	/**
	 * declaringNode must be non-null, since its AST is asked for java.lang.Class. The cast holds
	 * because createValueSet builds a ClassValueSet for java.lang.Class. The represented class is
	 * then set to the type passed in.
	 */
	public static ClassValueSet createClass( ASTNode declaringNode, ITypeBinding type ) {
		ClassValueSet result = (ClassValueSet) createNonNullValue( declaringNode.getAST().resolveWellKnownType(
				"java.lang.Class" ) );
		result.setRepresentedClass( TypeSetFactory.createTypeSet( type ) );

		return result;
	}


	/**
	 * Creates and returns a value which represents no known values of the specified type.
	 *
	 * @param typeBinding
	 * the type of the value, <code>null</code> is allowed
	 *
	 * @return
	 * {@link BooleanValueSet#EMPTY_VALUE} if <code>type</code> is <code>boolean</code>, <br>
	 * an {@link IntegerValueSet} not containing any values if <code>type</code> is <code>char</code>,
	 * <br>
	 * a {@link FloatValueSet} not containing any values if <code>type</code> is <code>float</code>, <br>
	 * a {@link FloatValueSet} not containing any values if <code>type</code> is <code>double</code>, <br>
	 * an {@link IntegerValueSet} not containing any values if <code>type</code> is <code>byte</code>,
	 * <br>
	 * an {@link IntegerValueSet} not containing any values if <code>type</code> is <code>short</code>,
	 * <br>
	 * an {@link IntegerValueSet} not containing any values if <code>type</code> is <code>int</code>,
	 * <br>
	 * an {@link IntegerValueSet} not containing any values if <code>type</code> is <code>long</code>,
	 * or <br>
	 * a {@link ReferenceValueSet} not containing any values and referencing the specified type for any
	 * non-primitive types,
	 * including <code>null</code>
	 */
	public static ValueSet createEmptyValue( ITypeBinding typeBinding ) {
		// Same dispatch as createDefaultValue. Null and reference bindings get a reference set
		// emptied by becomeEmptyValue.
		if ( (typeBinding == null) || !typeBinding.isPrimitive() ) {
			ReferenceValueSet result = createValueSet( typeBinding );
			result.becomeEmptyValue();

			return result;
		}

		String typeName = typeBinding.getName();
		if ( typeName.equals( "boolean" ) ) {
			// Boolean empty is a shared constant; the numeric empties below are fresh instances.
			return BooleanValueSet.EMPTY_VALUE;
		} else if ( typeName.equals( "byte" ) ) {
			return new IntegerValueSet( IntegerValueSet.TYPE_BYTE );
		} else if ( typeName.equals( "char" ) ) {
			return new IntegerValueSet( IntegerValueSet.TYPE_CHAR );
		} else if ( typeName.equals( "short" ) ) {
			return new IntegerValueSet( IntegerValueSet.TYPE_SHORT );
		} else if ( typeName.equals( "int" ) ) {
			return new IntegerValueSet( IntegerValueSet.TYPE_INT );
		} else if ( typeName.equals( "long" ) ) {
			return new IntegerValueSet( IntegerValueSet.TYPE_LONG );
		} else if ( typeName.equals( "float" ) ) {
			return new FloatValueSet( FloatValueSet.TYPE_FLOAT );
		} else if ( typeName.equals( "double" ) ) {
			return new FloatValueSet( FloatValueSet.TYPE_DOUBLE );
		} else {
			return null;
		}
	}


	/**
	 * Creates and returns a value which represents all values of the specified type except
	 * <code>null</code>, if the type is a reference type.
	 * <BLOCKQUOTE>
	 *
	 * <p>
	 * <I>For the following discussion, assume the following declaration:</I>
	 *
	 * <BLOCKQUOTE><PRE>
	 * class A {
	 *     public void methodTaking( B1 type ) {
	 *         ...
	 *     }
	 *
	 *     public abstract B2 methodReturning( String name );
	 * }
	 * </PRE></BLOCKQUOTE>
	 *
	 * <p>
	 * <I>&nbsp;and assume that <code>B2</code> is a subclass of <code>B1</code>.</I>
	 * <BR>&nbsp;
	 *
	 * <p>
	 * </BLOCKQUOTE>
	 * Any value which corresponds to an argument to a method (or an unknown variable or location) can
	 * have any type which can be assigned to a variable of the argument's type.&nbsp;
	 * For example, within the implementation of the method <code>methodTaking(B1)</code> within type
	 * <code>A</code>, the argument of an unknown instance of type <code>B1</code> (possibly even
	 * <code>B2</code>) can actually be used.
	 *
	 * <p>
	 * A value displayed as a return value from a method (or subroutine) call has the same requirements
	 * described above.&nbsp;
	 * This implies that the value of the statement <code>new A().methodReturning()</code>, even though
	 * the return type of the method call is the class type <code>B2</code>, can be any value that
	 * could be assigned to
	 * a variable of type <code>B1</code> -- the value can be <i>{ instanceof B2, not null }</i>,
	 * <i>{ instanceof B1, not B2, not null }</i>, </i>{ instanceof X, not null }</i>,
	 * where <i>X</i> is any subclass of <code>B1</code>, or
	 * <i>{ instanceof B1, not null }</i> (but not <i>{ instanceof C, not null }</i>, where <code>C</code>
	 * is a <b>super</b>class of <code>B1</code>).
	 *
	 * <p>
	 * For this reason, <code>ValueSetFactory</code> can create not just values which include all (including
	 * <code>null</code>) instances of the specified type, but it can also create values which include not
	 * all values.&nbsp;
	 * In this case, these values inclue all reference values of type <code>B1</code> (and any descendant
	 * of <code>B1</code>), but exclude <code>null</code>.
	 *
	 * @param typeBinding
	 * the type of the value, <code>null</code> is allowed
	 *
	 * @return
	 * {@link BooleanValueSet#ANY_VALUE} if <code>type</code> is <code>boolean</code>, <br>
	 * an {@link IntegerValueSet} containing char values if <code>type</code> is <code>char</code>, <br>
	 * a {@link FloatValueSet} containing all float values if <code>type</code>
	 * is <code>float</code>,
	 * <br>
	 * a {@link FloatValueSet} containing all double values if <code>type</code>
	 * is <code>double</code>,
	 * <br>
	 * an {@link IntegerValueSet} containing all byte values if <code>type</code> is <code>byte</code>, <br>
	 * an {@link IntegerValueSet} containing all short values if <code>type</code> is <code>short</code>,
	 * <br>
	 * an {@link IntegerValueSet} containing all int values if <code>type</code> is <code>int</code>, <br>
	 * an {@link IntegerValueSet} containing all long values if <code>type</code> is <code>long</code>, or
	 * <br>
	 * a {@link ReferenceValueSet} containing all reference values but not the <code>null</code> value and
	 * referencing the specified type for any non-primitive types, including <code>null</code>
	 */
	public static ValueSet createNonNullValue( ITypeBinding typeBinding ) {
		// Only the reference branch differs from createUniversalValue. Primitives have no null, so
		// each primitive branch returns the same set as the universal case.
		if ( (typeBinding == null) || !typeBinding.isPrimitive() ) {
			ReferenceValueSet result = createValueSet( typeBinding );
			result.becomeNonNullValue();

			return result;
		}

		String typeName = typeBinding.getName();
		if ( typeName.equals( "boolean" ) ) {
			// A boolean cannot be null, so non-null here means both true and false.
			return BooleanValueSet.ANY_VALUE;
		} else if ( typeName.equals( "byte" ) ) {
			return IntegerValueSet.forByte();
		} else if ( typeName.equals( "char" ) ) {
			return IntegerValueSet.forChar();
		} else if ( typeName.equals( "short" ) ) {
			return IntegerValueSet.forShort();
		} else if ( typeName.equals( "int" ) ) {
			return IntegerValueSet.forInt();
		} else if ( typeName.equals( "long" ) ) {
			return IntegerValueSet.forLong();
		} else if ( typeName.equals( "float" ) ) {
			return FloatValueSet.forFloat();
		} else if ( typeName.equals( "double" ) ) {
			return FloatValueSet.forDouble();
		} else {
			return null;
		}
	}


	/**
	 * Creates and returns a reference value which represents all values of the specified type set except
	 * <code>null</code>.&nbsp;
	 * Primitive types are not handled specially here.
	 *
	 * @param typeBinding
	 * the type of the value, <code>null</code> is allowed.&nbsp;
	 * This type is used to determine which kind of reference value is created.
	 * @param typeSet
	 * the set of types of the referenced values
	 *
	 * @return
	 * a {@link ReferenceValueSet} containing all reference values but not the <code>null</code> value and
	 * referencing the specified type set
	 */
	public static ValueSet createNonNullValue( ITypeBinding typeBinding, TypeSet typeSet ) {
		// Primitive bindings are not dispatched here. An int binding yields a reference set from
		// the general branch of createValueSet. The binding only picks the subclass, and the given
		// type set then replaces the one createValueSet chose.
		ReferenceValueSet result = createValueSet( typeBinding );
		result.setType( typeSet );
		result.becomeNonNullValue();

		return result;
	}


	/**
	 * Creates and returns a value which represents all known values of the specified type.
	 * <BLOCKQUOTE>
	 *
	 * <p>
	 * <I>For the following discussion, assume the following declaration:</I>
	 *
	 * <BLOCKQUOTE><PRE>
	 * class A {
	 *     public void methodTaking( B1 type ) {
	 *         ...
	 *     }
	 *
	 *     public abstract B2 methodReturning( String name );
	 * }
	 * </PRE></BLOCKQUOTE>
	 *
	 * <p>
	 * <I>&nbsp;and assume that <code>B2</code> is a subclass of <code>B1</code>.</I>
	 * <BR>&nbsp;
	 *
	 * <p>
	 * </BLOCKQUOTE>
	 * Any value which corresponds to an argument to a method (or an unknown variable or location) can
	 * have any type which can be assigned to a variable of the argument's type.&nbsp;
	 * For example, within the implementation of the method <code>methodTaking(B1)</code> within type
	 * <code>A</code>, the argument of an unknown instance of type <code>B1</code> (possibly even
	 * <code>B2</code>) can actually be used.
	 *
	 * <p>
	 * A value displayed as a return value from a method (or subroutine) call has the same requirements
	 * described above.&nbsp;
	 * This implies that the value of the statement <code>new A().methodReturning()</code>, even though
	 * the return type of the method call is the class type <code>B2</code>, can be any value that
	 * could be assigned to
	 * a variable of type <code>B1</code> -- the value can be <i>{ instanceof B2, not null }</i>,
	 * <i>{ instanceof B1, not B2, not null }</i>, </i>{ instanceof X, not null }</i>,
	 * where <i>X</i> is any subclass of <code>B1</code>, or
	 * <i>{ instanceof B1, not null }</i> (but not <i>{ instanceof C, not null }</i>, where <code>C</code>
	 * is a <b>super</b>class of <code>B1</code>).
	 *
	 * @param typeBinding
	 * the type of the value, <code>null</code> is allowed
	 *
	 * @return
	 * {@link BooleanValueSet#ANY_VALUE} if <code>type</code> is <code>boolean</code>, <br>
	 * an {@link IntegerValueSet} containing char values if <code>type</code> is <code>char</code>, <br>
	 * a {@link FloatValueSet} containing all float values if <code>type</code>
	 * is <code>float</code>,
	 * <br>
	 * a {@link FloatValueSet} containing all double values if <code>type</code>
	 * is <code>double</code>,
	 * <br>
	 * an {@link IntegerValueSet} containing all byte values if <code>type</code> is <code>byte</code>, <br>
	 * an {@link IntegerValueSet} containing all short values if <code>type</code> is <code>short</code>,
	 * <br>
	 * an {@link IntegerValueSet} containing all int values if <code>type</code> is <code>int</code>, <br>
	 * an {@link IntegerValueSet} containing all long values if <code>type</code> is <code>long</code>, or
	 * <br>
	 * a {@link ReferenceValueSet} containing all reference values including the <code>null</code> value and
	 * referencing the specified type for any non-primitive types, including <code>null</code>
	 */
	public static ValueSet createUniversalValue( ITypeBinding typeBinding ) {
		// Unlike createNonNullValue, the reference set here keeps null as a possible value.
		if ( (typeBinding == null) || !typeBinding.isPrimitive() ) {
			ReferenceValueSet result = createValueSet( typeBinding );
			result.becomeUniversalValue();

			return result;
		}

		String typeName = typeBinding.getName();
		if ( typeName.equals( "boolean" ) ) {
			return BooleanValueSet.ANY_VALUE;
		} else if ( typeName.equals( "byte" ) ) {
			return IntegerValueSet.forByte();
		} else if ( typeName.equals( "char" ) ) {
			return IntegerValueSet.forChar();
		} else if ( typeName.equals( "short" ) ) {
			return IntegerValueSet.forShort();
		} else if ( typeName.equals( "int" ) ) {
			return IntegerValueSet.forInt();
		} else if ( typeName.equals( "long" ) ) {
			return IntegerValueSet.forLong();
		} else if ( typeName.equals( "float" ) ) {
			return FloatValueSet.forFloat();
		} else if ( typeName.equals( "double" ) ) {
			return FloatValueSet.forDouble();
		} else {
			return null;
		}
	}


	/**
	 * stringType must be java.lang.String, since only then does createValueSet build a
	 * StringValueSet; any other binding fails the cast. The result holds exactly the literal and
	 * is non-null, e.g. "abc" gives the set {"abc"} with no unknown values.
	 */
	public static StringValueSet createLiteralValue( ITypeBinding stringType, String literalValue ) {
		StringValueSet result = (StringValueSet) createNonNullValue( stringType );
		result.addKnownValue( literalValue );
		result.setHasUnknownValues( false );
		return result;
	}


	/**
	 * Chooses the ReferenceValueSet subclass from the binding and gives it a type set. The null
	 * check comes first because every later test dereferences the binding.
	 */
	private static ReferenceValueSet createValueSet( ITypeBinding typeBinding ) {
		ReferenceValueSet result;

		if ( typeBinding == null ) {
			result = new ReferenceValueSet();
			result.setType( TypeSetFactory.createTypeSet( typeBinding, true ) );
		} else if ( typeBinding.isArray() ) {
			result = new ArrayValueSet();
			result.setType( TypeSetFactory.createTypeSet( typeBinding, false ) );
		} else if ( ITypeBindingUtilities.isType( typeBinding, "java.lang", "Class" ) ) {
			result = new ClassValueSet();
			result.setType( TypeSetFactory.createTypeSet( typeBinding, false ) );

			/* If this is a parameterized type, then we can generate the element type */
			if ( typeBinding.isParameterizedType() ) {
				ITypeBinding[] typeArguments = typeBinding.getTypeArguments();
				// Only a single type argument is used. With zero, several or a null array, the
				// represented class stays unset.
				if ( (typeArguments != null) && (typeArguments.length == 1) ) {
					((ClassValueSet) result).setRepresentedClass( TypeSetFactory.createTypeSet( typeArguments[0], true ) );
				}
			}
		} else if ( ITypeBindingUtilities.isType( typeBinding, "java.lang", "String" ) ) {
			result = new StringValueSet( typeBinding );
			result.setType( TypeSetFactory.createTypeSet( typeBinding, false ) );
		} else {
			// The type set is built before the value set because its kind decides the subclass: an
			// EnumTypeSet gets an EnumValueSet, anything else a plain ReferenceValueSet.
			TypeSet typeSet = TypeSetFactory.createTypeSet( typeBinding, true );

			if ( typeSet instanceof EnumTypeSet ) {
				result = new EnumValueSet();
			} else {
				result = new ReferenceValueSet();
			}
			result.setType( typeSet );
		}

		return result;
	}

}
