package com.lanrivia.assist.eclipse.ant.jar;

import org.eclipse.jdt.internal.ui.jarpackager.JarPackageOp;

/**
 * The description of a jar to export from an Ant task: JDT's jar package data, which reports a
 * jar location it cannot write by throwing instead of asking through a shell.
 */
public class JarPackageData extends JarPackageOp.Model
{
}
