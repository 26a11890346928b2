/*
 * Builds the labels of the dead code view. The text strikes out dead elements and marks entry
 * points and elements with dead descendants, and owner draw paints an overlay icon. Dead code and
 * entry point status always come from the DeadCodeView given to the constructor.
 */
package com.lanrivia.eclipse.deadcode.ui;

import com.lanrivia.eclipse.deadcode.DeadCodeUIPlugin;
import com.lanrivia.eclipse.deadcode.ui.utils.IOwnerDrawProvider;
import com.lanrivia.eclipse.deadcode.ui.utils.IRichLabelProvider;
import com.lanrivia.eclipse.deadcode.ui.utils.IRichTextDecorator;
import com.lanrivia.eclipse.deadcode.ui.utils.StyledString;
import com.lanrivia.eclipse.deadcode.ui.utils.StyledString.Style;

import java.util.ArrayList;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

final class DeadCodeLabelProvider extends JavaElementLabelProvider implements IRichLabelProvider, IOwnerDrawProvider
{
	
	
	/**
	 * Rich text decorators that getRichTextLabel applies in insertion order; add and remove edit
	 * this list.
	 */
	ArrayList decs = new ArrayList();
	
	public DeadCodeLabelProvider(DeadCodeView view)
	{
		this.view = view;
	}
	
	public void add(IRichTextDecorator decorator)
	{
		decs.add(decorator);
	}

	public void remove(IRichTextDecorator decorator)
	{
		decs.remove(decorator);
	}
	
	private DeadCodeView view;
	
	
	public StyledString getRichTextLabel(Object object)
	{
		String simpleName = getText(object);
		
		StyledString s = new StyledString(simpleName); 

		if(object instanceof IJavaElement)
		{
			IJavaElement element = (IJavaElement)object;
			if(view.isDeadCode(element))
			{
				Style deadCode = new Style(null, null);
				deadCode.setStrikeout(true);
				String elementName = element.getElementName();
				// Only the element name at the start of the label is struck out, leaving any
				// suffix unstyled. When the name is empty, the whole label text is used instead.
				if(elementName.length() != 0)
				{
					s.colorize(0, elementName.length(), deadCode);
				}
				else 
				{
					s.colorize(0, simpleName.length(), deadCode);
				}
			}
		}
		
		// Each decorator receives the previous one's output, so the order in which they were added
		// changes the result.
		for(int i=0;i<decs.size();i++)
		{
			IRichTextDecorator  deco = (IRichTextDecorator)decs.get(i);
			s = deco.decorateRichText(s);
		}

		if(view.isEntryPoint(object))
		{
			Style entryPointStyle = new Style("com.lanrivia.deadcode.entryPoint", null); 
			s.append("(entry point)", entryPointStyle);
		}
		
		if(view.hasDeadCodeChilds(object) )
		{
			Style deadCode = new Style("com.lanrivia.deadcode.deadCode", null); 
			s.append(" (contains dead code)", deadCode);
		}
		
		return s;
	}
	
	/**
	 * Created once when the class loads and shared by all instances. extraPaint draws it 2 pixels
	 * right and 10 down from the item's drawing origin.
	 */
	public static Image ovr = DeadCodeUIPlugin.imageDescriptorFromPlugin(DeadCodeUIPlugin.PLUGIN_ID,"/icons/deadcode_ovr.gif").createImage();
	
	public void extraPaint(Object obj, Event event)
	{
		if(view.isDeadCode((IJavaElement) obj) || view.hasDeadCodeChilds(obj))
		{
				
				
			event.gc.drawImage(ovr, event.x+2, event.y+10);
		}
	}
}
