/*
 * Collects resource infos into per-package builders keyed by the name of each file's package
 * declaration, then build turns them into a PackageGrouping over unmodifiable maps. Files whose
 * package declarations cannot be read, or that declare no package, are left out of every package.
 * Because the key is only the name, files from different projects that declare the same package
 * share one builder.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.PackageGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ResourceGrouping;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.PackageInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.internal.pieces.builders.PackageInfoBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.JavaModelException;

public class PackageGroupingBuilder implements GroupingBuilder {

  private Map /* String -> PackageInfoBuilder */ packages = new HashMap();
  
  public PackageGroupingBuilder() {
    super();
  }
  
  public void add(SimilarCodeResourceInfo resourceInfo) {
    IPackageDeclaration[] decl;
    try {
      // A JavaModelException here is passed to swallow and the file is skipped, so one unreadable
      // file does not stop the rest from being grouped.
      decl = resourceInfo.getJavaModel().getPackageDeclarations();
    } catch (JavaModelException e) {
      SimilarCodeAnalyzer.swallow(e, "Could not get package declarations from resource " + resourceInfo);
      return;
    }
    
    if (decl.length == 0) {
      return;
    }
    
    // Only the first declaration is used; in valid Java a compilation unit has at most one.
    String packageName = decl[0].getElementName();
    
    PackageInfoBuilder builder = (PackageInfoBuilder)packages.get(packageName);
    if (builder == null) {
      builder = new PackageInfoBuilder(packageName);
      packages.put(packageName, builder);
    }
    
    builder.add(resourceInfo);
  }
  
  public PackageGrouping build(ResourceGrouping resourceGrouping) {
    Map packagesInfo = new HashMap();
    Map fileToPackageMap = new HashMap();
    
    for (Iterator iter = packages.entrySet().iterator(); iter.hasNext();) {
      Map.Entry item = (Map.Entry)iter.next();
      PackageInfoBuilder builder = (PackageInfoBuilder)item.getValue();
      PackageInfo info = builder.build();
      packagesInfo.put(builder.getPackage(), info);

      // Every file the built info reports is mapped back to that info, giving the reverse lookup
      // that PackageGrouping.getPackage(file) reads.
      SimilarCodeResourceInfo[] files = info.getFilesWithMatches();  
      
      for (int i = 0; i < files.length; i++) {
        SimilarCodeResourceInfo fileInfo = files[i];
        fileToPackageMap.put(fileInfo, info);
      }
    }
    
    return new PackageGrouping(resourceGrouping, 
                               Collections.unmodifiableMap(packagesInfo), 
                               Collections.unmodifiableMap(fileToPackageMap));
  }
}
