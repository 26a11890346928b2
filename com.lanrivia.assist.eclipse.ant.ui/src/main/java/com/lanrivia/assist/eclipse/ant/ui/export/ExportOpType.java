package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.assist.eclipse.ant.ui.CodeProAntUIPlugin;
import com.lanrivia.assist.eclipse.ant.ui.export.optypes.UnknownOpFactory;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A kind of export operation, contributed to the extension point
 * <code>com.lanrivia.assist.eclipse.ant.ui.exportOpTypes</code>: its identifier is the Ant task
 * name that the operation's element carries in the export set, its factory models and edits it.
 */
public class ExportOpType
{
   public static final String EXTENSION_POINT_ID = CodeProAntUIPlugin.PLUGIN_ID + ".exportOpTypes";

   /** The type of nodes that no contributed type claims. */
   public static final ExportOpType UNKNOWN =
      new ExportOpType("unknown", "Unknown", UnknownOpFactory.INSTANCE, null);

   private static ExportOpType[] s_types;

   private final String _id;
   private final String _name;
   private final IExportOpFactory _factory;
   private final ImageDescriptor _image;

   public ExportOpType(String id, String name, IExportOpFactory factory, ImageDescriptor image)
   {
      _id = id;
      _name = name;
      _factory = factory;
      _image = image;
      factory.init(this);
   }

   public String getIdentifier()
   {
      return _id;
   }

   public String getName()
   {
      return _name;
   }

   public IExportOpFactory getFactory()
   {
      return _factory;
   }

   public ImageDescriptor getImageDescriptor()
   {
      return _image;
   }

   public boolean isEditable()
   {
      return !(_factory instanceof ExportOpFactory) || ((ExportOpFactory) _factory).isEditable();
   }

   public String toString()
   {
      return _name;
   }

   /** The contributed types, in the order of the registry. */
   public static synchronized ExportOpType[] getTypes()
   {
      if (s_types == null)
      {
         List types = new ArrayList();
         IConfigurationElement[] elements =
            Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
         for (int i = 0; i < elements.length; i++)
         {
            IConfigurationElement each = elements[i];
            try
            {
               IExportOpFactory factory = (IExportOpFactory) each.createExecutableExtension("class");
               String icon = each.getAttribute("icon");
               ImageDescriptor image = (icon == null) ? null
                  : AbstractUIPlugin.imageDescriptorFromPlugin(each.getContributor().getName(), icon);
               types.add(new ExportOpType(each.getAttribute("id"), each.getAttribute("name"), factory, image));
            }
            catch (CoreException ex)
            {
               Logger.log("Could not create export operation type " + each.getAttribute("id"), ex);
            }
         }
         s_types = (ExportOpType[]) types.toArray(new ExportOpType[types.size()]);
      }
      return s_types;
   }

   /**
    * The type of the given export set node: the type named by the element's tag, or by the tag's
    * task name before the "codepro." prefix was introduced ("PropertyPrompt", or the name with
    * its first letter upper-cased), else {@link #UNKNOWN}.
    */
   public static ExportOpType getTypeFor(XMLNode node)
   {
      if (!(node instanceof XMLElement))
         return UNKNOWN;
      String tag = ((XMLElement) node).getTagName();
      String newTag = tag;
      if (tag.equals("PropertyPrompt"))
         newTag = "codepro.prompt";
      else if (tag.length() > 0 && Character.isUpperCase(tag.charAt(0)))
         newTag = "codepro." + Character.toLowerCase(tag.charAt(0)) + tag.substring(1);
      ExportOpType[] types = getTypes();
      for (int i = 0; i < types.length; i++)
      {
         String id = types[i].getIdentifier();
         if (id.equals(tag) || id.equals(newTag))
            return types[i];
      }
      return UNKNOWN;
   }
}
