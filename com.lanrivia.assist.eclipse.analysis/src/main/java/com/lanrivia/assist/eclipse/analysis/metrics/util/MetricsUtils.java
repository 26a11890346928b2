package com.lanrivia.assist.eclipse.analysis.metrics.util;

/**
 * Formatting helpers for metric values
 */

public class MetricsUtils {

    private MetricsUtils() {}

    /**
     * Groups digits in threes: 1234567 gives "1,234,567" and -123456 gives "-123,456". Up to three
     * characters, such as "-12", are returned unchanged.
     */
    public static String printInt(long l) {
	String s = Long.toString(l);
	if (s.length() <= 3) { return s; }
	StringBuffer buf = new StringBuffer();
	int len = s.length();
	char ch;
	for (int i = 0; i < len; i++) {
	    // no separator directly after a leading minus sign
	    if (i > 0 && (len - i) % 3 == 0 && s.charAt(i - 1) != '-') {
		buf.append(',');
	    }
	    ch = s.charAt(i);
	    buf.append(ch);
	}
	return buf.toString();
    }

    public static String printDouble(double d) {
	return printDouble(d, 2);
    }

    /**
     * Digits are rounded half up: 2.789 with 2 digits gives "2.79", and -0.5 gives "-0.50".
     */
    public static String printDouble(double d, int digits) {
	// Half a unit of the last digit shown is added, so the digits taken below are the rounded ones.
	double dabs = Math.abs(d) + 0.5 / Math.pow(10.0, digits);
	long i = (long) dabs;
	double fract = dabs - i;
	// Only infinities or magnitudes past the long range reach this, and they fall back to
	// Double.toString.
	if (fract <= -1.0 || fract >= 1.0) { return Double.toString(d); }
	StringBuffer buf = new StringBuffer();
	if (d < 0.0) {
	    buf.append('-');
	}
	buf.append(printInt(i));
	if (digits > 0) {
	    buf.append('.');
	    for (int j = 0; j < digits; j++) {
		fract *= 10.0;
		i = (long) fract;
		fract -= i;
		buf.append(i);
	    }
	}
	return buf.toString();
    }

    /**
     * Percent with at most one truncated decimal, dropped when it is zero: 0.1234 gives "12.3%"
     * and 0.5 gives "50%".
     */
    public static String printRatio(double ratio) {
	String ratioString = Double.toString(ratio * 100.0);
	// Tiny magnitudes print in scientific notation; their truncated percent is zero.
	if (ratioString.indexOf('E') >= 0 && Math.abs(ratio) < 1.0) { ratioString = (ratio < 0.0 ? "-" : "") + "0.0"; }
	int dotPos = ratioString.indexOf('.');
	// With no dot, such as "Infinity" or "NaN", the text is returned without "%".
	if (dotPos < 0) { return ratioString; }
	if (dotPos + 1 < ratioString.length()) {
	    if (ratioString.charAt(dotPos + 1) == '0') { return ratioString.substring(0, dotPos)
		    + '%'; }
	    return ratioString.substring(0, dotPos + 1 + 1) + '%';
	}
	return ratioString.substring(0, dotPos) + '%';
    }
}
