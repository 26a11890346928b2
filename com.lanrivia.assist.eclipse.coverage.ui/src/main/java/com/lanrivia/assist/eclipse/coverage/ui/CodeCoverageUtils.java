/*
 * Helpers for the coverage UI: adding the coverage ruler column to a Java editor, sending EMMA log
 * output to the Eclipse log, drawing a checkerboard image, and reading methods and fields by
 * reflection. The ruler helpers reach the editor's ruler through invoke. invoke finds a method by
 * name in the class and its superclasses and makes it accessible, so a non-public getVerticalRuler
 * can be called. CodeProCoverageUIPlugin calls createCoverageRuler only after hasCoverageRuler
 * returns false, which keeps one coverage column per editor.
 */
package com.lanrivia.assist.eclipse.coverage.ui;

import com.lanrivia.assist.eclipse.coverage.ui.ruler.CodeCoverageRulerColumn;
import com.vladium.logging.ILogLevels;
import com.vladium.logging.Logger;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class CodeCoverageUtils
{
	/**
	 * Scans the ruler's decorator columns and returns true at the first CodeCoverageRulerColumn.
	 */
	public static boolean hasCoverageRuler(IEditorPart editor)
	{
		CompositeRuler ruler = getVerticalRuler(editor);
		for (Iterator i = ruler.getDecoratorIterator(); i.hasNext();)
		{
			IVerticalRulerColumn column = (IVerticalRulerColumn) i.next();
			if (column instanceof CodeCoverageRulerColumn)
				return true;
		}
		return false;
	}

	public static void createCoverageRuler(JavaEditor javaEditor)
	{
		CompositeRuler parentRuler = getVerticalRuler(javaEditor);
		// An editor whose ruler is not a CompositeRuler gets no coverage column.
		if (parentRuler == null)
			return;
		CodeCoverageRulerColumn codeCoverageRuler = new CodeCoverageRulerColumn(javaEditor);
		parentRuler.addDecorator(50, codeCoverageRuler);
	}

	private static CompositeRuler getVerticalRuler(IEditorPart editor)
	{
		// Reflection reaches getVerticalRuler even when it is not public; any ruler type other
		// than CompositeRuler yields null.
		IVerticalRuler ruler = (IVerticalRuler) invoke(editor, "getVerticalRuler");
		if (ruler instanceof CompositeRuler)
			return (CompositeRuler) ruler;
		return null;
	}


	/**
	 * EMMA keeps its loggers on a stack per thread (inherited by the threads it starts): the logger pushed
	 * here sends the lines EMMA writes at INFO and below on this thread to the Eclipse log.
	 */
	public static void initEmma()
	{
		final EmmaLogger emmaLogger = new EmmaLogger();
		Logger.push(Logger.create(ILogLevels.INFO, new PrintWriter(System.out, true)
		{
			public void println(String message)
			{
				emmaLogger.log(ILogLevels.INFO, "emma", message); //$NON-NLS-1$
			}
		}, "emma", null)); //$NON-NLS-1$
	}

	/**
	 * Maps EMMA levels to Eclipse severities: SEVERE becomes ERROR, WARNING stays WARNING, and
	 * every other level becomes INFO. Each message is logged under the coverage plug-in id.
	 */
	static class EmmaLogger
	{
		public void log(int level, String component, String message)
		{
			log(level, component, message, null);
		}

		public void log(int level, String component, String message, Throwable throwable)
		{
			int severity = IStatus.INFO;
			if (level == ILogLevels.SEVERE)
				severity = IStatus.ERROR;
			else if (level == ILogLevels.WARNING)
				severity = IStatus.WARNING;

			com.lanrivia.eclipse.debug.Logger.log(new Status(severity,
				"com.lanrivia.assist.eclipse.coverage", IStatus.OK, message, throwable));
		}
	}


	/**
	 * Creates a two-color checkerboard image of the given size.
	 */
	public static Image createCheckeredImage(Display display, Color color1, Color color2, int width, int height)
	{
		RGB[] palette = new RGB[2];
		palette[0] = new RGB(color1.getRed(), color1.getGreen(), color1.getBlue());
		palette[1] = new RGB(color2.getRed(), color2.getGreen(), color2.getBlue());

		PaletteData data = new PaletteData(palette);
		// One bit per pixel, so each pixel holds palette index 0 or 1.
		ImageData image = new ImageData(width, height, 1, data);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// (x + y) % 2 alternates colors along rows and columns: (0,0) and (1,1) get
				// color1, while (1,0) and (0,1) get color2.
				image.setPixel(x, y, (x + y) % 2);
			}
		}

		// The caller owns the returned Image and must dispose it.
		return new Image(display, image);
	}


	public static Object invoke(Object targetObject, String methodName)
	{
		return invokeVarArgs(targetObject, methodName, null);
	}

	/**
	 * A null args means a no-argument call. Checked exceptions, including
	 * InvocationTargetException from a failing target, are wrapped in RuntimeException.
	 */
	public static Object invokeVarArgs(Object targetObject, String methodName, Object[] args)
	{
		if (args == null)
		{
			args = new Object[0];
		}
		// Only instance methods are searched, matched by name and argument count.
		Method method = lookupMethod(targetObject.getClass(), methodName, args, false);
		if (method == null)
		{
			throw new RuntimeException(new StringBuffer("Unable to locate method ").append(methodName).toString());
		}
		try
		{
			return method.invoke(targetObject, args);
		}
		catch (Throwable t)
		{
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

	/**
	 * Reads a field of any visibility declared on the object's class or a superclass; a missing
	 * field raises RuntimeException.
	 */
	public static Object getField(Object baseObject, String fieldName)
	{
		Field field = lookupField(baseObject.getClass(), fieldName, false);
		if (field == null)
			throw new RuntimeException(new StringBuffer("Unable to locate field ").append(fieldName).toString());
		try
		{
			return field.get(baseObject);
		}
		catch (Throwable t)
		{
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

	/**
	 * Matches on name, static flag and parameter count only, not parameter types, so among
	 * overloads of the same arity the one getDeclaredMethods lists first wins. The subclass is
	 * searched before its superclasses, and null comes back when no superclass is left.
	 */
	private static Method lookupMethod(Class<?> clazz, String methodName, Object[] params, boolean isStatic)
	{
		Method[] methods = clazz.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method method = methods[i];
			if ((method.getName().equals(methodName)) && (Modifier.isStatic(method.getModifiers()) == isStatic) && (method.getParameterTypes().length == params.length))
			{
				try
				{
					// A SecurityException from setAccessible is ignored and the method is still
					// returned.
					if (!method.isAccessible())
					{
						method.setAccessible(true);
					}
				}
				catch (SecurityException e)
				{
				}
				return method;
			}
		}
		Class<?> superClass = clazz.getSuperclass();
		if (superClass == null)
		{
			return null;
		}
		return lookupMethod(superClass, methodName, params, isStatic);
	}

	/**
	 * Walks up to superclasses on NoSuchFieldException unless ignoreSuperClass is set; a
	 * SecurityException ends the search with null.
	 */
	private static Field lookupField(Class<?> clazz, String fieldName, boolean ignoreSuperClass)
	{
		Field field = null;
		try
		{
			field = clazz.getDeclaredField(fieldName);
		}
		catch (SecurityException e)
		{
			return null;
		}
		catch (NoSuchFieldException e)
		{
			if ((ignoreSuperClass) || (clazz.getSuperclass() == null))
			{
				return null;
			}
			return lookupField(clazz.getSuperclass(), fieldName, ignoreSuperClass);
		}
		try
		{
			if (!field.isAccessible())
			{
				field.setAccessible(true);
			}
		}
		catch (SecurityException e)
		{
		}
		return field;
	}
}
