package com.lanrivia.assist.eclipse.analysis.audit.core;

import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.Comparator;
import java.util.HashSet;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An audit series presentation descriptor describes an audit series presentation,
 * which is created in response to data from an audit series.
 */
public class AuditSeriesPresentationDescriptor
{
   /** Configuration element from which the presentation is instantiated */
   private IConfigurationElement configurationElement;

   /** Presentation type identifier */
   private String identifier;

   /** Presentation name */
   private String name;

   /** Presentation description */
   private String description;

   /** Presentation icon path */
   private String imagePath;

   /** Presentation class name */
   private String className;
   
   /** Wizard page class name */
   private String pageClassName;

   // Set of descriptors whose presentations failed to instantiate
   private static final HashSet FailedSet = new HashSet();

   // Constant for class extension tag
   public static final String CLASS_ATTRIBUTE_TAG = "class";

   // Constant to sort descriptors by name
   public static final Comparator SORT_BY_NAME = new Comparator()
   {
      public int compare(Object object1, Object object2)
      {
         String name1 = ((AuditSeriesPresentationDescriptor)object1).getName();
         String name2 = ((AuditSeriesPresentationDescriptor)object2).getName();
         // Case-insensitive, so names differing only in case compare equal. Both names must be
         // non-null.
         return name1.compareToIgnoreCase(name2);
      }
   };

   /**
    * Return the presentation's identifier
    */
   public String getIdentifier()
   {
      return identifier;
   }

   /**
    * Set the presentation's identifier
    */
   public void setIdentifier(String newIdentifier)
   {
      this.identifier = newIdentifier;
   }

   /**
    * Return the presentation's name
    */
   public String getName()
   {
      return name;
   }

   /**
    * Set the presentation's name
    */
   public void setName(String newName)
   {
      this.name = newName;
   }

   /**
    * Return the presentation's description, or its name if no description is set
    */
   public String getDescription()
   {
      if (description == null)
         return getName();
      return description;
   }

   /**
    * Set the presentation's description
    */
   public void setDescription(String newDescription)
   {
      this.description = newDescription;
   }

   /**
    * Return the presentation's icon path
    */
   public String getImagePath()
   {
      return imagePath;
   }

   /**
    * Set the presentation's icon path
    */
   public void setImagePath(String path)
   {
      imagePath = path;
   }

   /**
    * Return the presentation's class name
    */
   public String getClassName()
   {
      return className;
   }

   /**
    * Set the presentation's class name
    */
   public void setClassName(String name)
   {
      className = name;
   }

   /**
    * Return the presentation's wizard page class name
    */
   public String getPageClassName()
   {
      return pageClassName;
   }

   /**
    * Set the presentation's wizard page class name
    */
   public void setPageClassName(String name)
   {
      pageClassName = name;
   }

   /**
    * Return the configuration element from which we can get an instance of the presentation
    */
   public IConfigurationElement getConfigurationElement()
   {
      return configurationElement;
   }

   /**
    * Set the configuration element from which we can get an instance of the presentation
    */
   public void setConfigurationElement(IConfigurationElement element)
   {
      configurationElement = element;
   }

   /**
    * Create a new presentation object, or return null if it can't be instantiated.
    */
   public AuditSeriesPresentation createPresentation()
   {
      // Without a class name the plain base presentation is used, and no extension is created.
      if (className == null)
      {
         AuditSeriesPresentation presentation = new AuditSeriesPresentation();
         presentation.setDescriptor(this);
         return presentation;
      }

      try
      {
         // A configuration element is required whenever a class name is set. Any failure,
         // including a ClassCastException for a class of the wrong type, is caught below and turns
         // into null.
         AuditSeriesPresentation presentation =
            (AuditSeriesPresentation) configurationElement.createExecutableExtension(CLASS_ATTRIBUTE_TAG);
         presentation.setDescriptor(this);
         return presentation;
      }
      catch (Throwable exception)
      {
         // Each descriptor's failure is logged only once, and later failures return null silently.
         // This class has no equals, so membership is by identity.
         if (! FailedSet.contains(this))
         {
            FailedSet.add(this);
            PrintStringWriter writer = new PrintStringWriter();
            writer.print("Failed to instantiate audit series presentation: ");
            writer.println(getIdentifier());
            writer.println();
            writer.println("Descriptor contains:");
            writer.println("   name = " + name);
            writer.println("   description = " + description);
            Logger.log(writer.toString(), exception);
         }
         // Callers must handle a null presentation.
         return null;
      }
   }
}
