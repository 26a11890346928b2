/*
 * Hands out one shared Token per distinct string, so callers can compare tokens by identity. Each
 * Token keeps its string as a byte array. Single-byte characters never reach 0xFF, so a marker
 * can't be mistaken for one, and two arrays match only when their strings do.
 */
package com.lanrivia.assist.eclipse.analysis.util;

import java.util.HashMap;

public class TokenTable
{
	protected HashMap table = new HashMap();
	
	
	public Token getToken( String string )
	{
		// A new probe Token is built on every call; it is kept only when no equal token is stored
		// yet.
		Token token = new Token( string );
		Token sharedToken = (Token) table.get( token );
		if ( sharedToken == null )
		{
			sharedToken = token;
			table.put( token, token );
		}
		return sharedToken;
	}
	
	public class Token
	{
		//	Warning.  This class does not code for problems with
		//	surrogate pairs.
		private byte[] value;
		
		
		public Token( String string )
		{
			initializeFrom( string );
		}
		
		public boolean equals( Object object )
		{
			if ( !(object instanceof Token) )
				return false;
			byte[] otherValue = ((Token) object).value;
			int length = value.length;
			if ( otherValue.length != length )
				return false;
			for ( int i = 0; i < length; i++ )
			{
				if ( value[ i ] != otherValue[ i ] )
					return false;
			}
			return true;
		}
		
		/**
		 * Short arrays pack their bytes by shifting eight bits per byte: "ab" gives 97 * 256 + 98
		 * = 24930. Longer ones OR the first byte, the two middle bytes and the last byte at shifts
		 * 21, 14, 7 and 0. Tokens that agree in those four bytes get the same hash, and equals
		 * tells them apart.
		 */
		public int hashCode()
		{
			int length = value.length;
			if ( length < 4 )
			{
				int hash = 0;
				for ( int i = 0; i < length; i++ )
				{
					hash = ( hash << 8 ) + value[ i ];
				}
				return hash;
			}
			else
			{
				int middle = length / 2;
				return
					( value[ 0 ] << 21 ) |
					( value[ middle - 1 ] << 14 ) | 
					( value[ middle ] << 7 ) |
					( value[ length - 1 ] )
				;
			}
		}
		
		private void initializeFrom( String string )
		{
			// The array size must match the rule below: one byte for chars under 255, three bytes
			// (0xFF marker, high, then low) for the rest.
			int byteCount = getByteCount( string );
			value = new byte[ byteCount ];
			
			int length = string.length();
			int byteIndex = 0;
			for ( int i = 0; i < length; i++ )
			{
				char currentChar = string.charAt( i );
				if ( currentChar < 255 )
					value[ byteIndex++ ] = (byte) currentChar;
				else
				{
					value[ byteIndex++ ] = (byte) 0xFF;
					value[ byteIndex++ ] = (byte) ( currentChar >> 8 );
					value[ byteIndex++ ] = (byte) ( currentChar & 0x00FF );
				}
			}
		}
		
		private int getByteCount( String string )
		{
			int count = 0;
			int length = string.length();
			for ( int i = 0; i < length; i++ )
			{
				if ( string.charAt( i ) < 255 )
					count++;
				else
					count += 3;
			}
			return count;
		}
	}
}
