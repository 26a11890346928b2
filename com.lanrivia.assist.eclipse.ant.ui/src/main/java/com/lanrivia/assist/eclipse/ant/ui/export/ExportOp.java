package com.lanrivia.assist.eclipse.ant.ui.export;

import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

/**
 * One operation of an export set: a child node of the set's export target. Its type is found
 * from the node's tag; the type's factory names, describes, edits and converts it.
 */
public class ExportOp
{
   private final XMLNode _node;

   public ExportOp(XMLNode node)
   {
      _node = node;
   }

   public XMLNode getNode()
   {
      return _node;
   }

   /** The type whose identifier is the node's tag, or the unknown type. */
   public ExportOpType getType()
   {
      return ExportOpType.getTypeFor(_node);
   }

   public String getName()
   {
      return getType().getFactory().getNameFor(this);
   }

   public String getShortDescription()
   {
      return getType().getFactory().getShortDescriptionFor(this);
   }

   /**
    * Answers the operation that replaces this one in the export set: a new operation written by
    * the factory from this one's model when the factory asks for a conversion (e.g. an element
    * under an old task name), else this operation.
    */
   public ExportOp convert(ExportSet exportSet)
   {
      if (!(_node instanceof XMLElement))
         return this;
      IExportOpFactory factory = getType().getFactory();
      try
      {
         if (!factory.shouldConvert(exportSet, (XMLElement) _node))
            return this;
         Object model = factory.createModel(exportSet, _node);
         return new ExportOp(factory.createNode(exportSet, model));
      }
      catch (XMLException ex)
      {
         Logger.log("Could not convert export operation " + getName(), ex);
         return this;
      }
   }
}
