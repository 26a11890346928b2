package com.lanrivia.assist.eclipse.analysis.ui;

import com.lanrivia.common.support.CodeProSupport;
import com.lanrivia.common.ui.support.ISupport;

import java.io.PrintWriter;

import org.eclipse.ui.about.ISystemSummarySection;

/**
 * Writes the product information and installation location for CodePro.
 */
public class CodeProSystemSummary implements ISystemSummarySection
{
	private ISupport support;

	public CodeProSystemSummary()
	{
		this(CodeProSupport.getInstance());
	}

	/**
	 * This constructor allows the support object to be supplied.
	 * 
	 * @param support required
	 */
	protected CodeProSystemSummary(ISupport support)
	{
		// write() dereferences support, so it must not be null. The constructor does not check
		// this.
		this.support = support;
	}

	/**
	 * @see org.eclipse.ui.about.ISystemSummarySection#write(java.io.PrintWriter)
	 */
	public void write(PrintWriter writer)
	{
		// Output is the product info, a blank line, an "Installation Location:" heading, then the
		// location.
		writer.println(support.getPrefPageInfo());
		writer.println();
		writer.println("Installation Location:");
		writer.println(support.getInstallationLocation());
	}
}
