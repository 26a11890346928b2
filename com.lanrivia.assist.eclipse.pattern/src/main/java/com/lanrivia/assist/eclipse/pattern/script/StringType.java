/*
 * Script type named string for java.lang.String values, exposing derived fields: emptiness, case
 * changes, escape encoding and decoding, plural and singular forms, identifier and camel-case
 * conversions and integer normalisation. definesField and getField must list the same names, and
 * both defer to Type for anything else. isEmpty yields a boolean value and every other field here
 * yields a string value.
 */
package com.lanrivia.assist.eclipse.pattern.script;

import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

/**
 * StringType is a type for script variables bound to java String objects
 */
public class StringType extends Type {
	public StringType() {
		super("string");
	}
public boolean isValid(Object value) {
	return (value instanceof String);
}
public boolean definesField(String fieldName) {
	// Names here must match getField exactly, including the spellings asValidIdentitifer and
	// asUppercaseIdentitifer.
	if("isEmpty".equals(fieldName) 
		|| "asValidIdentitifer".equals(fieldName) 
		|| "decoded".equals(fieldName) 
		|| "encoded".equals(fieldName) 
		|| "asLowercase".equals(fieldName) 
		|| "asUppercase".equals(fieldName) 
		|| "withInitialLowercase".equals(fieldName) 
		|| "withInitialUppercase".equals(fieldName) 
		|| "plural".equals(fieldName) 
		|| "singular".equals(fieldName) 
		|| "asUppercaseIdentitifer".equals(fieldName) 
		|| "asUpperCamelCase".equals(fieldName) 
		|| "asLowerCamelCase".equals(fieldName) 
		|| "asInteger".equals(fieldName)) {
		return true;
	}
	return super.definesField(fieldName);
}
public TypedValue getField(String fieldName, Object value) throws EvaluationException {
	if("isEmpty".equals(fieldName)) {
		int length = ((String)value).length();
		return new TypedValue(TypeManager.BOOLEAN_TYPE, (length == 0) ? Boolean.TRUE : Boolean.FALSE);
	} else if("asValidIdentitifer".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, this.asValidIdentifier((String)value));
	} else if("decoded".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, StringUtilities.decodeEscapes((String)value));
	} else if("encoded".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, StringUtilities.encodeEscapes((String)value));
	} else if("asLowercase".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, ((String) value).toLowerCase());
	} else if("asUppercase".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, ((String) value).toUpperCase());
	} else if("withInitialLowercase".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, this.withInitialLowercase((String)value));
	} else if("withInitialUppercase".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, this.withInitialUppercase((String)value));
	} else if("plural".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, StringUtilities.pluralize((String)value));
	} else if("singular".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, StringUtilities.singularize((String)value));	
	} else if("asUppercaseIdentitifer".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, this.asUppercaseIdentifier((String)value));	
	} else if("asUpperCamelCase".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, this.asCamelCase((String)value, true));	
	} else if("asLowerCamelCase".equals(fieldName)) {
		return new TypedValue(TypeManager.STRING_TYPE, this.asCamelCase((String)value, false));	
	} else if("asInteger".equals(fieldName)) {
		// The normalised number comes back as a string value, not an integer value.
		return new TypedValue(TypeManager.STRING_TYPE, this.asInteger((String)value));	
	}
	return super.getField(fieldName, value);
}
protected String asInteger(String string) {
	// Empty and unparsable input, including text outside int range, both give "0". For example,
	// "007" gives "7" and "12a" gives "0".
	if(string.length() == 0) {
		return "0";
	}
	String intString;
	try {
		intString = Integer.toString(Integer.parseInt(string));
	} catch (NumberFormatException e) {
		intString = "0";
	}
	return intString;
}
protected String asValidIdentifier(String string) {
	int uniqueIndex = 0;
	int length = string.length();
	// Leading characters that cannot start a Java identifier are skipped, and after that every
	// non-identifier character is dropped, so "3rd place!" gives "rdplace".
	while(uniqueIndex < length && !Character.isJavaIdentifierStart(string.charAt(uniqueIndex))) {
		uniqueIndex++;
	}
	// Also reached for the empty string.
	if(uniqueIndex >= length) {	// No legal identifier can be found
		return "";				
	}
	
	StringBuffer validIdentifier = new StringBuffer();
	validIdentifier.append(string.charAt(uniqueIndex));
	uniqueIndex++;
	while(uniqueIndex < length) {
		if(Character.isJavaIdentifierPart(string.charAt(uniqueIndex))) {
			validIdentifier.append(string.charAt(uniqueIndex));
		}
		uniqueIndex++;
	}
	return validIdentifier.toString();
}
protected String	withInitialLowercase(String string) {
	if(string.length() == 0) {
		return string;
	}
	StringBuffer newString = new StringBuffer();
	// Only the first character changes: "URL" becomes "uRL".
	newString.append(Character.toLowerCase(string.charAt(0)));
	newString.append(string.substring(1));
	return newString.toString();
}
protected String	withInitialUppercase(String string) {
	if(string.length() == 0) {
		return string;
	}
	StringBuffer newString = new StringBuffer();
	// Only the first character changes: "hello world" becomes "Hello world".
	newString.append(Character.toUpperCase(string.charAt(0)));
	newString.append(string.substring(1));
	return newString.toString();
}
protected String asUppercaseIdentifier(String string) {
	int uniqueIndex = 0;
	int length = string.length();
	while(uniqueIndex < length && !Character.isJavaIdentifierStart(string.charAt(uniqueIndex))) {
		uniqueIndex++;
	}
	if(uniqueIndex >= length) {	// No legal identifier can be found
		return "";				
	}
	
	StringBuffer validIdentifier = new StringBuffer();
	validIdentifier.append(Character.toUpperCase(string.charAt(uniqueIndex)));
	uniqueIndex++;
	// the first character is valid, so whitespace after it must also become an underscore
	boolean lastCharakterWasValid = true;
	// Whitespace becomes one underscore only after a kept character, so runs of spaces collapse.
	// Other invalid characters are dropped without an underscore, so "my field-name" gives
	// "MY_FIELDNAME".
	while(uniqueIndex < length) {
		if(Character.isJavaIdentifierPart(string.charAt(uniqueIndex))) {
			validIdentifier.append(Character.toUpperCase(string.charAt(uniqueIndex)));
			lastCharakterWasValid = true;
		} else if(lastCharakterWasValid && Character.isWhitespace(string.charAt(uniqueIndex))) {
			validIdentifier.append('_');
			lastCharakterWasValid = false;
		}
		uniqueIndex++;
	}
	return validIdentifier.toString();
}
protected String	asCamelCase(String string, boolean capFirstLetter) {
	// capFirstLetter affects only the first kept character. Later letters are capitalised only
	// right after whitespace and otherwise keep their case. "hello big world" gives
	// "HelloBigWorld" or "helloBigWorld", "my URL" gives "myURL" in lower form, and "foo-bar"
	// gives "foobar".
	boolean capNextLetter = capFirstLetter;
	int uniqueIndex = 0;
	int length = string.length();
	while(uniqueIndex < length && !Character.isJavaIdentifierStart(string.charAt(uniqueIndex))) {
		uniqueIndex++;
	}
	if(uniqueIndex >= length) {	// No legal identifier can be found
		return "";				
	}
	
	StringBuffer validIdentifier = new StringBuffer();
	if(capNextLetter) {
		validIdentifier.append(Character.toUpperCase(string.charAt(uniqueIndex)));
	}
	else {
		validIdentifier.append(Character.toLowerCase(string.charAt(uniqueIndex)));
	}
	capNextLetter = false;
	uniqueIndex++;
	while(uniqueIndex < length) {
		if(Character.isJavaIdentifierPart(string.charAt(uniqueIndex))) {
			if(capNextLetter) {
				validIdentifier.append(Character.toUpperCase(string.charAt(uniqueIndex)));
			} else {
				validIdentifier.append(string.charAt(uniqueIndex));
			}
			capNextLetter = false;
		} else if(Character.isWhitespace(string.charAt(uniqueIndex))) {
			capNextLetter = true;
		}
		uniqueIndex++;
	}
	return validIdentifier.toString();
}
}
