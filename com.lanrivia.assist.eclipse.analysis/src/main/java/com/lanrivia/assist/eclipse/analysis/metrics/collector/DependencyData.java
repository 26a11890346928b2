/*
 * Holds the coupling figures of one package or project and merges them across scopes.
 * addDataForPackage and addDataForProject overwrite every field from a dependency analysis and the
 * package or project information. The getters derive abstractness, instability and normalized
 * distance from the stored counts, and FACTORY sums the counts and unites the type lists of
 * several instances into one.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.dependency.core.PackageInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.ProjectInformation;
import com.lanrivia.assist.eclipse.analysis.dependency.core.TypeInformation;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.util.IncrementalDependencyAnalysis;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * The couplings of a package or project with the code outside it, as found by a dependency
 * analysis: afferent couplings (Ca, the packages or projects that reference it), efferent
 * couplings (Ce, its types that reference types outside it), and its abstractness (A), from which
 * the instability I = Ce / (Ca + Ce) and the normalized distance A + I - 1 follow.
 */
public class DependencyData extends DataObject
{
   protected int afferentCouplings;
   protected int efferentCouplings;
   protected int typeCount;
   /**
    * Stored as a count, abstractness times typeCount, so that merged data averages abstractness
    * weighted by type count: 4 types at 0.5 and 6 types at 0.0 sum to 2.0 over 10, giving 0.2
    * rather than 0.25.
    */
   protected double abstractTypeCount;
   /**
    * These start as empty arrays, so the getters and FACTORY can read them before any data is
    * added.
    */
   protected TypeInformation[] externalReferencingTypes = new TypeInformation[0];
   protected TypeInformation[] typesWithExternalReferences = new TypeInformation[0];
   protected TypeInformation[] externallyReferencedTypes = new TypeInformation[0];

   public DependencyData(ScopedDataHolder owner)
   {
      super(owner);
   }

   public void addDataForPackage(IncrementalDependencyAnalysis analysis, PackageInformation packageInfo)
   {
      // Each call replaces the previous values instead of adding to them.
      afferentCouplings = analysis.getNumberOfAfferentCouplings(packageInfo);
      efferentCouplings = packageInfo.getNumberOfEfferentCouplings();
      typeCount = packageInfo.getNumberOfTypes();
      // A scope with no types stores 0, so getAbstractness also reports 0 for it.
      abstractTypeCount = typeCount == 0 ? 0.0 : packageInfo.getAbstractness() * typeCount;
      externalReferencingTypes = analysis.getReferencesToTypesIn(packageInfo);
      typesWithExternalReferences = packageInfo.getTypesWithExternalReferences();
      externallyReferencedTypes = packageInfo.getExternallyReferencedTypes();
   }

   public void addDataForProject(IncrementalDependencyAnalysis analysis, ProjectInformation projectInfo)
   {
      afferentCouplings = analysis.getNumberOfAfferentCouplings(projectInfo);
      efferentCouplings = projectInfo.getNumberOfEfferentCouplings();
      typeCount = projectInfo.getNumberOfTypes();
      abstractTypeCount = typeCount == 0 ? 0.0 : projectInfo.getAbstractness() * typeCount;
      externalReferencingTypes = analysis.getReferencesToTypesIn(projectInfo);
      typesWithExternalReferences = projectInfo.getTypesWithExternalReferences();
      externallyReferencedTypes = projectInfo.getExternallyReferencedTypes();
   }

   public int getAfferentCouplings() { return afferentCouplings; }

   public int getEfferentCouplings() { return efferentCouplings; }

   public TypeInformation[] getExternalReferencingTypes() { return externalReferencingTypes; }

   public TypeInformation[] getTypesWithExternalReferences() { return typesWithExternalReferences; }

   public TypeInformation[] getExternallyReferencedTypes() { return externallyReferencedTypes; }

   public double getAbstractness()
   {
      // Divides the stored count back by typeCount; 0 when there are no types, which avoids a
      // division by zero.
      return typeCount == 0 ? 0.0 : abstractTypeCount / typeCount;
   }

   /**
    * Return Ce / (Ca + Ce), or 0 when there are no couplings.
    */
   public double getInstability()
   {
      int total = afferentCouplings + efferentCouplings;
      // Example: Ca 3 and Ce 1 give 1 / 4 = 0.25.
      return total == 0 ? 0.0 : (double) efferentCouplings / total;
   }

   /**
    * Return A + I - 1: 0 on the main sequence, -1 for concrete stable code, 1 for abstract
    * unstable code.
    */
   public double getNormalizedDistance()
   {
      // Example: abstractness 0.2 and instability 0.25 give 0.2 + 0.25 - 1 = -0.55.
      return getAbstractness() + getInstability() - 1.0;
   }

   public DataFactory getFactory()
   {
      return FACTORY;
   }

   /**
    * Adds up the couplings and types, and joins the type lists.
    */
   public static final DataFactory FACTORY = new DataFactory() {
      public DataObject fromData(ScopedDataHolder owner, DataObject[] dataObjects)
      {
         DependencyData newData = new DependencyData(owner);
         // Linked sets drop types equal to one already added, while keeping the order in which
         // they were first seen.
         LinkedHashSet referencing = new LinkedHashSet();
         LinkedHashSet withReferences = new LinkedHashSet();
         LinkedHashSet referenced = new LinkedHashSet();
         for (int i = 0; i < dataObjects.length; i++) {
            DependencyData oldData = (DependencyData) dataObjects[i];
            // Couplings are summed as they stand, so a coupling reported by more than one part is
            // counted once for each part.
            newData.afferentCouplings += oldData.afferentCouplings;
            newData.efferentCouplings += oldData.efferentCouplings;
            newData.typeCount += oldData.typeCount;
            newData.abstractTypeCount += oldData.abstractTypeCount;
            referencing.addAll(Arrays.asList(oldData.externalReferencingTypes));
            withReferences.addAll(Arrays.asList(oldData.typesWithExternalReferences));
            referenced.addAll(Arrays.asList(oldData.externallyReferencedTypes));
         }
         // toArray given an array of the exact size fills and returns that typed array, so the
         // cast to TypeInformation[] holds.
         newData.externalReferencingTypes = (TypeInformation[]) referencing.toArray(new TypeInformation[referencing.size()]);
         newData.typesWithExternalReferences = (TypeInformation[]) withReferences.toArray(new TypeInformation[withReferences.size()]);
         newData.externallyReferencedTypes = (TypeInformation[]) referenced.toArray(new TypeInformation[referenced.size()]);
         return newData;
      }
   };
}
