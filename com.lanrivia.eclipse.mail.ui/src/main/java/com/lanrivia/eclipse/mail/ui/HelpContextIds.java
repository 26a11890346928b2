/*
 * Help context identifiers for this plug-in, each built by appending a page-specific suffix to the
 * shared PREFIX.
 */
package com.lanrivia.eclipse.mail.ui;

public interface HelpContextIds {
    public final static String PREFIX = "com.lanrivia.assist.eclipse."; //$NON-NLS-1$

    public static final String MAIL_PREFERENCE_PAGE = PREFIX + "mail_preference_page_context";
}
