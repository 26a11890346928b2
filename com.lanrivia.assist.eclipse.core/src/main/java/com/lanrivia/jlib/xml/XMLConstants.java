package com.lanrivia.jlib.xml;

import java.text.SimpleDateFormat;

/**
 * Provides a central location to contain XML-related constants
 * such as true, false, and the format for dates.
 */
public interface XMLConstants {
	
    
    /**
     * The XML attribute string that represents a true value.
     */
    String TRUE_VALUE = "true";
    
    /**
     * The XML attribute string that represents a false value.
     */
    String FALSE_VALUE = "false";
    
    /**
     * The date/time format used in XML values.
     */
	SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss zzz");
}
