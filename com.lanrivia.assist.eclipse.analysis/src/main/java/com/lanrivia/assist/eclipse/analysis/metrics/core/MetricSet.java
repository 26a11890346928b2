/*
 * A metric set stored as preferences plus metadata, convertible to and from XML. toXML writes the
 * name, description, locked, active and resourceFilterEnabled values and a resourceFilter child
 * holding the converted filter. It adds the preferences, serialized by Preferences.store, as
 * character data. fromXML reads these parts back in any order and binds the new set to the
 * MetricManager singleton. copy duplicates the same settings under a new name and also carries the
 * from-plugin flag.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter;
import com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilterXMLConverter;
import com.lanrivia.assist.eclipse.analysis.util.PreferencesUtilities;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.Preferences;

public class MetricSet extends AnalysisItemSet
{
   
// -----------------------------------------------------------------------------------------------
// Constructor
// -----------------------------------------------------------------------------------------------
   
   public MetricSet(AnalysisManager manager, String name, Preferences preferences)
   { 
      super(manager, name, preferences); 
   }
   
// -----------------------------------------------------------------------------------------------
// Copying
// -----------------------------------------------------------------------------------------------
   
   public AnalysisItemSet copy(String newName)
   {
      // The copy shares this set's manager and gets preferences produced by
      // PreferencesUtilities.copy.
      MetricSet result = new MetricSet(getAnalysisManager(), newName, 
                                       PreferencesUtilities.copy(preferences)); 
      result.setDescription(getDescription());
      result.setModifiable(isModifiable());
      result.setActive(isActive());
      result.setFromPlugin(isFromPlugin());
      result.setResourceFilterEnabled(isResourceFilterEnabled());
      result.setAnalysisResourceFilter(getAnalysisResourceFilter());
      // Called after all the setters, so the copy starts in the unchanged state whatever the
      // setters recorded.
      result.markHasNotChanged();
      return result;
   }
   
// -----------------------------------------------------------------------------------------------
// XML Conversion
// -----------------------------------------------------------------------------------------------
   
   public XMLElement createXMLStructure()
   {
      XMLElement result = new XMLElement("metricSet");
      result.setValue("name", getName());
      result.setValue("description", getDescription());
      // Stored as the inverse of modifiable; fromXML negates it back.
      result.setValue("locked", !isModifiable());
      result.setValue("active", isActive());
      result.setValue("resourceFilterEnabled", isResourceFilterEnabled());
      result.addChild(getResourceFilterXML());
      return result;
   }
   
   public XMLElement toXML()
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream(300);
      // If storing fails, the error is logged and the element is still built from whatever bytes
      // were written, possibly none.
      try { preferences.store(out, null); } 
      catch (IOException exception) { 
         Logger.log("Failed to convert MetricSet to XML: " + name, exception);
      }
      
      XMLElement result = createXMLStructure();
      // The preferences text follows the structure children, so the resourceFilter element comes
      // first.
      result.addChild(new XMLCharData(out.toString(), true));
      return result;
   }
   
   private XMLElement getResourceFilterXML()
   {
      XMLElement result = new XMLElement("resourceFilter");
      result.addChild(AnalysisResourceFilterXMLConverter.toXML(resourceFilter));    
      return result;
   }
   
   public static MetricSet fromXML(XMLElement xmlRepresentation) throws Exception
   {
      boolean modifiable = true;
      boolean active = true;
      Preferences preferences = null;
      AnalysisResourceFilter resourceFilter = null;
      
      // Any other tag is rejected before children are read;
      // MetricSetImporter.canImportAnalysisItemSet checks the same tag name.
      if (!xmlRepresentation.getTagName().equals("metricSet")) {
         throw new IllegalArgumentException(
                      "Unexpected XML tag:\n  expected metricSet\n  but found " +
                      xmlRepresentation.getTagName());
      }
      
      XMLNode[] children = xmlRepresentation.getChildren();
      for (int i = 0; i < children.length; i++) {
         XMLNode child = children[i];
         // Only the first character-data child is loaded as preferences. Later ones go to the else
         // branch and are ignored because they are not elements.
         if (child instanceof XMLCharData && preferences == null) {
            // The bytes use the platform default charset, which matches the default-charset string
            // produced by toXML.
            ByteArrayInputStream in = new ByteArrayInputStream(((XMLCharData) child).getData().getBytes());
            preferences = new Preferences();
            preferences.load(in);
         }
         else {
            if (child instanceof XMLElement && 
					 ((XMLElement) child).getTagName().equals("resourceFilter")) 
            {
               XMLNode[] grandchildren = ((XMLElement) child).getChildren();
               // A resourceFilter element is used only when it has exactly one child and that
               // child is an element; otherwise the filter stays null.
               if (grandchildren.length == 1 && grandchildren[0] instanceof XMLElement) {
                  resourceFilter = AnalysisResourceFilterXMLConverter.fromXML(
																			(XMLElement) grandchildren[0]);
               }
            }
         }      
      }
      // A document without character data yields an empty Preferences object.
      if (preferences == null) preferences = new Preferences();
      
      // Missing attributes default to unlocked and active here, and to a disabled filter below.
      modifiable = !xmlRepresentation.getBooleanValue("locked", false); 
      active = xmlRepresentation.getBooleanValue("active", true);
      
      MetricSet result = new MetricSet(MetricManager.getInstance(), 
                                       xmlRepresentation.getValue("name"), preferences);
      result.setDescription(xmlRepresentation.getValue("description"));
      result.setModifiable(modifiable);
      result.setActive(active);
      result.setResourceFilterEnabled(xmlRepresentation.getBooleanValue(
																			"resourceFilterEnabled", false));
      // Without a usable filter element, the filter set by the constructor is kept.
      if (resourceFilter != null) result.setAnalysisResourceFilter(resourceFilter);
      return result;
   }   
}
