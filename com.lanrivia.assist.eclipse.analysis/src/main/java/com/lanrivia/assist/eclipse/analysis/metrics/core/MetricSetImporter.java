/*
 * A singleton importer that tells the generic AnalysisItemSet import code which list tag, item
 * tag, attribute names, category value and XML file name belong to metric sets. It hands the
 * conversion of each accepted element to MetricSet.fromXML.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetAccessor;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetImporter;
import com.lanrivia.jlib.xml.XMLElement;

/**
 * A factory for converting a MetricSet XML representation into an
 * actual MetricSet object.
 */
public class MetricSetImporter implements AnalysisItemSetImporter
{
// -----------------------------------------------------------------------------------------------
// Attributes
// ----------------------------------------------------------------------------------------------- 
   
   protected static final MetricSetImporter UniqueInstance = new MetricSetImporter();
 
// -----------------------------------------------------------------------------------------------
// Constructors
// -----------------------------------------------------------------------------------------------
   
   private MetricSetImporter() {}
   
   /**
    * Returns the single instance created eagerly at class load; the private constructor allows no
    * other.
    */
   public static MetricSetImporter getInstance() { return UniqueInstance; }
   
// -----------------------------------------------------------------------------------------------
// AnalysisItemSetImporter Interface Methods
// -----------------------------------------------------------------------------------------------
   
   public String getAnalysisItemSetListTag() { return "metricSets"; }
   
   public boolean canImportAnalysisItemSet(XMLElement candidateTag)
   {
      // Matches the tag that MetricSet.fromXML requires, so accepted elements pass its tag check.
      return candidateTag.getTagName().equals("metricSet");
   }
   
   public String getDefaultSetAttributeName() { return "default"; }
   
   public String getDynamicSetAttributeName() { return "dynamic"; }
   
   public String getForceDefaultSetAttributeName() { return "forceDefault"; }
   
   public String getCategoryTagValue() { return "codepro.code.metric"; }
   
   public String getXMLFileTagValue() { return "metric.xml"; }
   
   public AnalysisItemSet fromXML(XMLElement xmlRepresentation,
			                         AnalysisItemSetAccessor analysisItemSetAccessor)
			throws Exception
	{
		// The accessor is not used; each set is built by MetricSet.fromXML, which binds it to
		// MetricManager.getInstance().
		return MetricSet.fromXML(xmlRepresentation);
	}   
}
