package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.jlib.xml.XMLElement;

/**
 * Base of the export operation factories: holds the type the factory was registered for.
 */
public abstract class ExportOpFactory implements IExportOpFactory
{
   private ExportOpType _type;

   public void init(ExportOpType type)
   {
      _type = type;
   }

   public ExportOpType getType()
   {
      return _type;
   }

   /** Whether operations of this type can be edited through the factory's wizard. */
   public boolean isEditable()
   {
      return true;
   }

   public String getNameFor(ExportOp op)
   {
      return getType().getName();
   }

   /** An element still under another tag (an old task name) is rewritten under the type's id. */
   public boolean shouldConvert(ExportSet exportSet, XMLElement elem)
   {
      return !elem.getTagName().equals(getType().getIdentifier());
   }
}
