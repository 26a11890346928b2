/*
 * Supplies the metrics side of the analysis framework: the inherited AnalysisManager logic is
 * driven by the preference prefix, storage location type, extension point and tag names, importer
 * and file name returned here. A single shared instance is created lazily by getInstance. Writer
 * descriptors contributed through the metricResultWriters extension point are read on first
 * request and cached for the life of the instance, and lookup by id or file extension searches
 * that cache.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.core;

import com.lanrivia.assist.eclipse.analysis.CodeProAnalysisPlugin;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSetImporter;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisManager;
import com.lanrivia.assist.eclipse.analysis.general.storage.StorageLocationType;
import com.lanrivia.assist.eclipse.analysis.metrics.storage.MetricStorageLocationType;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Preferences;

/**
 * The analysis manager of the code metrics: it knows the metrics, metric sets and metric results,
 * and the contributed metric result writers.
 */
public class MetricManager extends AnalysisManager
{
   /**
    * Created on the first call to getInstance; access goes through that synchronized method, so
    * only one instance is made.
    */
   private static MetricManager Instance;

   /**
    * Null until getMetricResultWriterDescriptors first runs, then fixed; guarded by the instance
    * lock.
    */
   private MetricResultWriterDescriptor[] writerDescriptors;

   public static final String PREFERENCE_PREFIX = "com.lanrivia.assist.eclipse.analysis.metrics";

   public static synchronized MetricManager getInstance()
   {
      if (Instance == null) {
         Instance = new MetricManager();
      }
      return Instance;
   }

   /**
    * Protected so that the shared instance comes from getInstance, while subclasses can still be
    * made.
    */
   protected MetricManager()
   {
      super();
   }

// -----------------------------------------------------------------------------------------------
// AnalysisManager
// -----------------------------------------------------------------------------------------------

   /**
    * Return a new metric set that is active and modifiable, as a new audit rule set is.
    */
   public AnalysisItemSet createNewAnalysisItemSet(String name)
   {
      // Each set gets its own new Preferences object, so its settings are not shared with other
      // sets.
      AnalysisItemSet set = new MetricSet(this, name, new Preferences());
      set.setModifiable(true);
      set.setActive(true);
      return set;
   }

   /**
    * Return a new metric set in which exactly the metrics that are enabled by default are enabled.
    */
   public AnalysisItemSet createDefaultAnalysisItemSet(String name)
   {
      AnalysisItemSet set = createNewAnalysisItemSet(name);
      AnalysisItem[] items = set.getAnalysisItems();
      for (int i = 0; i < items.length; i++) {
         // Every item is set explicitly, so whatever enabled state createNewAnalysisItemSet gave
         // it is overridden either way.
         items[i].setEnabled(items[i].isEnabledByDefault());
      }
      // Done after the setEnabled loop so that whatever those calls marked as changed is cleared
      // and the new default set does not look edited.
      set.markHasNotChanged();
      return set;
   }

   protected String getPreferencePrefix() { return PREFERENCE_PREFIX; }

   protected StorageLocationType getStorageLocationType() { return new MetricStorageLocationType(); }

   protected String getAnalysisItemGroupExtensionName() { return "metricGroups"; }

   protected String getAnalysisItemGroupTagName() { return "metricGroup"; }

   protected String getAnalysisItemDescriptorExtensionPointName() { return "metrics"; }

   protected String getAnalysisItemDescriptorTagName() { return "metricDescriptor"; }

   protected String getAnalysisItemContributorExtensionPointName() { return "metricContributors"; }

   protected AnalysisItemSetImporter getAnalysisItemSetImporter() { return MetricSetImporter.getInstance(); }

   protected String getAnalysisItemSetFileName() { return "metricSets.xml"; }

   protected String getAnalysisItemSetDirectoriesExtensionPointName() { return "metricSets"; }

   protected String getAnalysisItemSetDirectoriesTagName() { return "metricSetDirectory"; }

// -----------------------------------------------------------------------------------------------
// Contributed writers
// -----------------------------------------------------------------------------------------------

   public synchronized MetricResultWriterDescriptor[] getMetricResultWriterDescriptors()
   {
      if (writerDescriptors == null) {
         ArrayList result = new ArrayList();
         // With no such extension point an empty array is cached, and later calls return it
         // without looking again.
         IExtensionPoint extensionPoint = CodeProAnalysisPlugin.getExtensionPoint("metricResultWriters");
         if (extensionPoint != null) {
            IExtension[] extensions = extensionPoint.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
               IConfigurationElement[] elements = extensions[i].getConfigurationElements();
               for (int j = 0; j < elements.length; j++) {
                  // Only elements named writer become descriptors; other elements in the extension
                  // are skipped.
                  if ("writer".equals(elements[j].getName())) {
                     result.add(new MetricResultWriterDescriptor(elements[j]));
                  }
               }
            }
         }
         writerDescriptors = (MetricResultWriterDescriptor[]) result.toArray(new MetricResultWriterDescriptor[result.size()]);
      }
      return writerDescriptors;
   }

   /**
    * Return the writer with the specified id (the full id or the short id), or else the first
    * writer whose file extension is the specified text (such as "xml"), or <code>null</code>.
    */
   public MetricResultWriterDescriptor getMetricResultWriterDescriptor(String id)
   {
      // The id pass runs over all writers before the extension pass, so an id match wins even if
      // an earlier writer uses that text as its extension: asking for xml returns a writer whose
      // short id is xml before the first writer with the extension xml.
      MetricResultWriterDescriptor[] descriptors = getMetricResultWriterDescriptors();
      for (int i = 0; i < descriptors.length; i++) {
         if (descriptors[i].getId().equals(id) || descriptors[i].getShortId().equals(id)) return descriptors[i];
      }
      for (int i = 0; i < descriptors.length; i++) {
         if (descriptors[i].getFileExtension().equals(id)) return descriptors[i];
      }
      return null;
   }
}
