/*
 * Counts a type's constructors into four visibility slots and sums such counts across instances.
 * addDataForType reads the methods of a JDT type and adds one to the slot of each constructor.
 * FACTORY builds a fresh instance whose slots are the per-index sums of the given instances, so
 * the counts for a scope can be formed from the counts for its parts.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.collector;

import com.lanrivia.assist.eclipse.analysis.engine.data.DataFactory;
import com.lanrivia.assist.eclipse.analysis.engine.data.DataObject;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.eclipse.debug.Logger;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The number of constructors declared in zero or more types, by visibility: 0 public, 1
 * protected, 2 package, 3 private.
 */
public class ConstructorData extends DataObject
{
   /**
    * Indexed 0 public, 1 protected, 2 package, 3 private; getConstructorCount throws for any index
    * outside 0 to 3.
    */
   protected int[] constructorCounts = new int[4];

   public ConstructorData(ScopedDataHolder owner)
   {
      super(owner);
   }

   public int getConstructorCount(int visibility)
   {
      return constructorCounts[visibility];
   }

   public void addDataForType(IType type)
   {
      // Snapshot taken before this type is read, so that if reading fails midway, the counts added
      // for this type are undone and the counts from earlier types are kept.
      int[] previousCounts = (int[]) constructorCounts.clone();
      try {
         IMethod[] methods = type.getMethods();
         for (int i = 0; i < methods.length; i++) {
            if (methods[i].isConstructor()) {
               int flags = methods[i].getFlags();
               // Package visibility is the fallback when none of public, protected or private is
               // set.
               if (Flags.isPublic(flags)) constructorCounts[0]++;
               else if (Flags.isProtected(flags)) constructorCounts[1]++;
               else if (Flags.isPrivate(flags)) constructorCounts[3]++;
               else constructorCounts[2]++;
            }
         }
      } catch (JavaModelException e) {
         constructorCounts = previousCounts;
         Logger.log(e);
      }
   }

   public DataFactory getFactory()
   {
      return FACTORY;
   }

   public static final DataFactory FACTORY = new DataFactory() {
      public DataObject fromData(ScopedDataHolder owner, DataObject[] dataObjects)
      {
         ConstructorData newData = new ConstructorData(owner);
         for (int i = 0; i < dataObjects.length; i++) {
            for (int j = 0; j < newData.constructorCounts.length; j++) {
               // Example: [1,0,2,0] and [0,1,0,1] give [1,1,2,1]; every element must be a
               // ConstructorData or the cast fails, and an empty array gives all zeros.
               newData.constructorCounts[j] += ((ConstructorData) dataObjects[i]).constructorCounts[j];
            }
         }
         return newData;
      }
   };
}
