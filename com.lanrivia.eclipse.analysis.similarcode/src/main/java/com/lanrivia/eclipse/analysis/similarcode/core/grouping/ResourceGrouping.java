/*
 * Maps each IFile to the SimilarCodeResourceInfo built for it, and serves lookups by file or as a
 * fresh array of all infos.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public class ResourceGrouping {

  private Map /* IFile -> SimilarCodeResourceInfo */ fileToResourceInfo;
  
  public ResourceGrouping(Map fileToResourceInfo) {
    // Read-only view over the caller's map: writes through this object fail, but later changes to
    // the passed map still show here.
    this.fileToResourceInfo = Collections.unmodifiableMap(fileToResourceInfo);
  }
  
  public Map getFileToResourceInfo() {
    return fileToResourceInfo;
  }
  
  public SimilarCodeResourceInfo getInfo(IFile file) {
    return (SimilarCodeResourceInfo)fileToResourceInfo.get(file);
  }
  
  public SimilarCodeResourceInfo[] getAllResourceInfos() {
    return (SimilarCodeResourceInfo[])fileToResourceInfo.values().toArray(new SimilarCodeResourceInfo[fileToResourceInfo.values().size()]);
  }
}
