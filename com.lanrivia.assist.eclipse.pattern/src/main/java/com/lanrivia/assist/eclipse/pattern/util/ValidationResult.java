/*
 * Holds a validation outcome (valid, warning or error) with an optional message; the static
 * factories build instances and the is-methods test the status code.
 */
package com.lanrivia.assist.eclipse.pattern.util;

public class ValidationResult {

	protected int status;
	protected String message;
	protected static final int VALID_STATUS = 0;
	protected static final int WARNING_STATUS = 1;
	protected static final int ERROR_STATUS = 2;
	
	/**
	 * Every valid() call returns this one shared instance, whose message is null.
	 */
	protected static final ValidationResult ValidResult = new ValidationResult(VALID_STATUS, null); 
	
	protected ValidationResult(int status, String message)
	{
		this.status = status;
		this.message = message;
	}
	
	public static ValidationResult valid()
	{
		return ValidResult;
	}
	
	public static ValidationResult warning(String message)
	{
		return new ValidationResult(WARNING_STATUS, message);
	}
	
	public static ValidationResult error(String message)
	{
		return new ValidationResult(ERROR_STATUS, message);
	}
	
	public boolean isValid()
	{
		// The literal 0 here is the same value as VALID_STATUS.
		if (status == 0)
			return true;
		else
			return false;
	}
	
	public boolean isWarning()
	{
		if (status == WARNING_STATUS)
			return true;
		else
			return false;
	}
	
	public boolean isError()
	{
		if (status == ERROR_STATUS)
			return true;
		else
			return false;
	}
	
	public String getMessage()
	{
		return message;
	}	
}
